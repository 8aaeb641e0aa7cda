/*
 * Resolves host names for OkHttp by querying a fixed resolver at DNS_POD through the qiniu
 * DnsManager, then appending the system resolver's answers, so the custom addresses are tried
 * first. When the custom path is unavailable, returns nothing or throws IOException, only the
 * system lookup is returned. The single INSTANCE is built once; if DNS_POD cannot be parsed, the
 * manager stays null and every lookup goes straight to Dns.SYSTEM.
 */
package com.lanvifen.http.okgoclient.dns;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

import static com.lanvifen.http.okgoclient.constant.HostConstants.DNS_POD;
import static com.lanvifen.http.okgoclient.constant.HostConstants.HOST_LANVIFEN;

public class PodDns implements Dns {

    public static final PodDns INSTANCE = new PodDns();

    private DnsManager dnsManager;

    /**
     * A failure to parse DNS_POD is only printed, so the constructor never throws and the static
     * INSTANCE is always created.
     */
    private PodDns(){
        try {
            // 设置 DNS 服务器的IP地址
            IResolver[] udpIr = new IResolver[]{
                    new Resolver(InetAddress.getByName(DNS_POD))
            };
            // NetworkInfo.normal describes the network the manager assumes it is querying on.
            dnsManager = new DnsManager(NetworkInfo.normal, udpIr);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        if (dnsManager == null) {
            // Reached only when the constructor failed, so the custom resolver is skipped
            // entirely.
            return Dns.SYSTEM.lookup(host);
        }
        try {
            //使用自定义 DNS 获取 IP
            String[] ips = dnsManager.query(host);
            //如果获不到 IP，使用 OKHttp 的默认域名解析
            if (ips == null || ips.length == 0) {
                return Dns.SYSTEM.lookup(host);
            }
            List<InetAddress> inetAddresses = new ArrayList<>();
            for (String ip : ips) {
                InetAddress[] addresses = InetAddress.getAllByName(ip);
                // For matching hosts, IPv4 addresses are placed ahead of IPv6 within the addresses
                // parsed from each returned IP string; IPv4 ones end up reversed, e.g. [v4a, v6,
                // v4b] becomes [v4b, v4a, v6].
                if (host.contains(HOST_LANVIFEN)) {
                    List<InetAddress> tmp = new ArrayList<>();
                    for (InetAddress address : addresses) {
                        if (address instanceof Inet4Address) {
                            tmp.add(0, address);
                        } else {
                            tmp.add(address);
                        }
                    }
                    inetAddresses.addAll(tmp);
                } else {
                    inetAddresses.addAll(Arrays.asList(addresses));
                }
            }
            //追加系统 DNS 的解析结果
            try {
                // A system lookup failure is swallowed here, so the custom answers are still
                // returned on their own.
                inetAddresses.addAll(Dns.SYSTEM.lookup(host));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return inetAddresses;
        } catch (IOException e) {
            // Catches UnknownHostException from getAllByName as well, since it is an IOException,
            // and falls through to the system lookup.
            e.printStackTrace();
        }
        //如果抛出异常，使用 OkHttp 默认的 DNS
        return Dns.SYSTEM.lookup(host);
    }
}
