/*
 * Runs the in-app upgrade flow from a server UpdateBean. showUpdateDialog either opens a
 * new-version dialog or, when no update is flagged, deletes the leftover package. Pressing upgrade
 * compares the MD5 of the package saved under GlobalPath.PACKAGE_PATH with the server hash. A
 * match opens an install dialog; otherwise DownService starts a download, asking first when not on
 * Wi-Fi. The URL, hash and file name are static, so showUpdateDialog must set them before any
 * listener runs. When forceUpdate is set, each way out of the flow ends with
 * MyApp.getInstance().finishAll().
 */
package com.lanvifen.bingo.update;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lanvifen.bingo.MyApp;
import com.lanvifen.bingo.R;
import com.lanvifen.bingo.entity.UpdateBean;
import com.lanvifen.bingo.utils.CFileUtils;
import com.lanvifen.bingo.utils.CLogger;
import com.lanvifen.bingo.utils.CToastUtils;
import com.lanvifen.bingo.utils.GlobalPath;
import com.lanvifen.bingo.utils.MD5Util;
import com.lanvifen.bingo.utils.NetWorkUtil;
import com.lanvifen.bingo.widget.LoadingPopup;
import com.lanvifen.bingo.widget.NetworkWarningDialog;
import com.lanvifen.bingo.widget.UpdateVersionDialog;

import io.reactivex.annotations.Nullable;

import java.io.File;

public class AppUpdater {

    private UpdateVersionDialog newVersionDialog;//检测到新版本的对话框
    private UpdateVersionDialog installDialog;//进行安装确认的对话框
    private Context context;
    /**
     * Set only in the update branch of showUpdateDialog. The listeners read it to decide whether
     * leaving the flow calls finishAll and whether the install dialog can be cancelled.
     */
    private boolean forceUpdate;//是否强制更新

    /**
     * Static, so the values from the last showUpdateDialog call with an update are shared by every
     * instance.
     */
    private static String downloadUrl;
    private static String packageMd5;
    private static String apkFileName;
    /**
     * When the caller passes null, a download on mobile data starts without asking.
     */
    private LoadingPopup mobileTipDialog = null;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * The listeners given to the dialog are field initializers, so they already exist when this
     * method runs.
     */
    public void showUpdateDialog(Activity activity, UpdateBean bean, @Nullable LoadingPopup mobileTipDialog, boolean showLatestToast) {
        this.mobileTipDialog = mobileTipDialog;
        if (bean.is_update() == 1) {
            downloadUrl = bean.getContent().getPackage_url();
            packageMd5 = bean.getContent().getPackage_md5();
            // Must match the name DownService saves under, or the MD5 check and the install would
            // look at a different file.
            apkFileName = "lanvifen_efly.apk";
            newVersionDialog = new UpdateVersionDialog(activity, cancelClickListener, updateClickListener);
            newVersionDialog.setTitle("检测到新版本");
            newVersionDialog.setContent(bean.getContent().getDesc());
            try {
                // Forced updates pass 1 to setCancelVisibility and set no cancel label; optional
                // updates pass 2 with a later-reminder label. Both block outside touches and the
                // back key, so the user must pick a button.
                if (bean.getContent().is_force() == 1) {
                    newVersionDialog.setCancelVisibility(1);
                    newVersionDialog.setConfirmText("马上升级");
                    newVersionDialog.setCanceledOnTouchOutside(false);
                    newVersionDialog.setCancelable(false);
                    forceUpdate = true;
                } else {
                    newVersionDialog.setCancelVisibility(2);
                    newVersionDialog.setConfirmText("马上升级");
                    newVersionDialog.setCancelText("稍后提醒");
                    newVersionDialog.setCanceledOnTouchOutside(false);
                    newVersionDialog.setCancelable(false);
                    forceUpdate = false;
                }

                // The show is skipped when the activity is finishing. Any exception while setting
                // up is printed, and no dialog appears.
                if (newVersionDialog != null && !activity.isFinishing()) {
                    newVersionDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            deleteOldApk();
            if (showLatestToast) {
                CToastUtils.showCustomerToast("已经是最新版本");
            }
        }
    }

    private View.OnClickListener updateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 判断下载下来的MD5值 和后台给的MD5值是否一样
            String downloadPathMd5 = MD5Util.getFileMD5(new File(GlobalPath.PACKAGE_PATH, apkFileName));
            // A hash match means an earlier download finished intact, so installing is offered
            // without downloading again.
            if (packageMd5.equals(downloadPathMd5)) {
                /// 弹出安装框
                installDialog = new UpdateVersionDialog(context, installCancelListener, installClickListener);
                installDialog.setTitle("检测到新版本");
                installDialog.setContent("已下载最新版本，是否马上安装？");
                installDialog.setCancelVisibility(2);
                installDialog.setConfirmText("安装");
                installDialog.setCancelText("取消");
                installDialog.setCanceledOnTouchOutside(false);
                // The back key can dismiss the install dialog only for optional updates.
                installDialog.setCancelable(!forceUpdate);
                installDialog.show();
            } else {
                CLogger.e("更新", "onClick: --------------------------->");
                ///本地文件不一致的，需要重新下载
                if (NetWorkUtil.checkNetWork(context)) {
                    if (NetWorkUtil.isWifi(context.getApplicationContext())) {
                        startDownloadService();
                    } else {
                        //当处于非WIFI网络情况下，升级可能产生流量，是否继续
                        if (mobileTipDialog != null) {
                            mobileTipDialog.confirmWithButtons(new NetworkWarningDialog.NetworkDialogListener() {
                                @Override
                                public void onConfirm() {
                                    startDownloadService();
                                }

                                @Override
                                public void onCancel() {
                                    if (forceUpdate) {
                                        MyApp.getInstance().finishAll();
                                    }
                                }
                            }, "当前处于非WIFI网络情况下，\n升级可能产生流量，是否继续?", "暂不升级", "直接升级");
                        } else {
                            startDownloadService();
                        }
                    }
                } else {
                    CToastUtils.showCustomerToast(context.getString(R.string.no_net_hint));
                    return;
                }
            }
            // Reached after the install dialog opens, a download starts, or the mobile-data prompt
            // is shown.
            newVersionDialog.cancel();
        }
    };


    /**
     * The service is started only when it is not already running, so repeated taps do not launch a
     * second download. On a forced update, finishAll runs in both branches and the download is
     * left to the service.
     */
    private void startDownloadService() {
        // 启动下载服务
        if (!isDownloadServiceRunning()) {
            CLogger.e("更新", "onClick: ------------1---------------urlServer>" + downloadUrl);
            Intent intent = new Intent(context, DownService.class);
            intent.putExtra("url", downloadUrl);
            context.startService(intent);
            CToastUtils.showCustomerToast("开始下载");
            if (forceUpdate) {
                MyApp.getInstance().finishAll();
            }
        } else {
            CLogger.e("更新", "onClick: -------------------2-------->");
            if (forceUpdate) {
                CLogger.e("更新", "onClick: --------------3------------->");
                MyApp.getInstance().finishAll();
            }
        }
    }

    /**
     * 删除原有的apk包
     */
    private void deleteOldApk() {
        // Concatenates with no separator, so this matches the File(PACKAGE_PATH, apkFileName) used
        // elsewhere only when PACKAGE_PATH ends with a separator.
        String apkPath = GlobalPath.PACKAGE_PATH + "lanvifen_efly.apk";
        if (CFileUtils.isFileExists(apkPath)) {
            CFileUtils.deleteFile(apkPath);
        }
    }

    /**
     * 取消更新按钮点击回调
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            newVersionDialog.cancel();
        }
    };

    /**
     * 安装按钮点击回调
     */
    private View.OnClickListener installClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            installDialog.cancel();
            //进行安装
            File apkFile = new File(GlobalPath.PACKAGE_PATH, apkFileName);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", apkFile);
                intent.setData(contentUri);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
            if (forceUpdate) {
                MyApp.getInstance().finishAll();
            }

        }
    };

    /**
     * 安装取消按钮点击回调
     */
    private View.OnClickListener installCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            installDialog.cancel();
            // Declining to install a forced update also ends through finishAll.
            if (forceUpdate) {
                MyApp.getInstance().finishAll();
            }
        }
    };

    /**
     * 检测服务是否正在运行
     *
     * @return 服务正在运行 true 否则false
     */
    private boolean isDownloadServiceRunning() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Matches running services by DownService's class name; if the manager is null, the
            // service counts as not running.
            for (ActivityManager.RunningServiceInfo runningServiceInfo : am.getRunningServices(Integer.MAX_VALUE)) {
                if (DownService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
