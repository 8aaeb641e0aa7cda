/*
 * Downloads the update package in a started service, shows progress in a single notification with
 * id 100, then launches the system installer. onCreate creates the notification channel and a base
 * builder. onStartCommand sets titles and calls startDownload; when no URL arrives, it shows a
 * failure notification and stops. Download callbacks post whole percentages to ProgressHandler,
 * which updates the shared progressBuilder and posts the notification again. Success installs the
 * file and stops the service; failure updates the notification and stops.
 */
package com.lanvifen.bingo.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.lanvifen.bingo.CommonWebViewAct;
import com.lanvifen.bingo.R;
import com.lanvifen.bingo.httpPlus.NetworkRequestWrapper;
import com.lanvifen.bingo.httpPlus.callback.DownloadCallback;
import com.lanvifen.bingo.utils.CLogger;
import com.lanvifen.bingo.utils.CToastUtils;
import com.lanvifen.bingo.utils.GlobalPath;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownService extends Service {

    NotificationManager notificationManager;

    NotificationCompat.Builder progressBuilder;
    PendingIntent pendingIntent;

    private String downloadUrl;//下载地址
    private final String logTag = getClass().getName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // 获取系统的通知栏
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //创建渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+, a notification whose channel does not exist is not shown. Creating the
            // channel again with the same id is harmless. The sound is cleared so progress updates
            // stay silent.
            NotificationChannel channel = new NotificationChannel("lanvifen_efly_update", "版本更新", NotificationManager.IMPORTANCE_HIGH);
            //关闭通知声音
            channel.setSound(null, null);
            channel.setDescription("应用内下载新的安装包时显示下载进度");
            notificationManager.createNotificationChannel(channel);
        }

        Intent notificationIntent = new Intent();
        notificationIntent.setClass(this, CommonWebViewAct.class);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31+. Tapping the notification opens
        // CommonWebViewAct.
        pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        progressBuilder = new NotificationCompat.Builder(this, "lanvifen_efly_update");
        progressBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        progressBuilder.setContentText("正在下载");
        progressBuilder.setAutoCancel(true);
        progressBuilder.setContentIntent(pendingIntent);
        progressBuilder.setWhen(System.currentTimeMillis());
        // The maximum of 100 matches the percent values ProgressHandler passes.
        progressBuilder.setProgress(100, 0, false);
        progressBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        progressBuilder.setOngoing(false);
        progressBuilder.setSmallIcon(R.mipmap.ic_launcher);
        progressBuilder.setChannelId("lanvifen_efly_update");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            downloadUrl = intent.getStringExtra("url");
            if (downloadUrl != null) {
                progressBuilder.setContentTitle("E辅来版本升级");
                progressBuilder.setTicker("E辅来版本升级");
                showProgressNotification();
                //下载APK
                startDownload();
            } else {
                progressBuilder.setContentTitle("下载地址错误，下载失败");
                progressBuilder.setTicker("E辅来版本升级");
                progressBuilder.setContentText("下载失败");
                showProgressNotification();
                stopSelf();
            }
        } else {
            progressBuilder.setContentTitle("下载地址错误，下载失效");
            progressBuilder.setTicker("下载地址错误，下载失败");
            progressBuilder.setContentText("下载失败");
            showProgressNotification();
            stopSelf();
        }
        // If the process is killed before stopSelf, the system restarts the service with the last
        // intent, which starts the download again from here.
        return START_REDELIVER_INTENT;
    }

    /**
     * Static, and holds the service through a weak reference, so queued messages do not keep the
     * service alive. msg.what is -1 for a network error or a percent, and any value of 100 or more
     * counts as complete.
     */
    private static class ProgressHandler extends Handler {

        private final WeakReference<DownService> serviceRef;

        ProgressHandler(DownService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownService service = serviceRef.get();
            switch (msg.what) {
                case -1:
                    service.progressBuilder.setContentText("网络错误，下载失败");
                    break;
                default:
                    if (msg.what >= 100) {
                        CLogger.d("devlog", "----------------100% progress---------------");
                        service.progressBuilder.setContentText("下载完成");
                        service.progressBuilder.setProgress(100, 100, false);
                    } else {
                        CLogger.e("进度p", "进度p——>" + msg.what);
                        service.progressBuilder.setContentText("进度(" + msg.what + "%) : ");
                        service.progressBuilder.setProgress(100, msg.what, false);
                    }
            }
            service.showProgressNotification();
            if (msg.what >= 100) {
                CLogger.d("devlog", "----------------100% progress show---------------");
            }
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Created on the thread running onStartCommand, so handleMessage runs on that thread's
        // looper whichever thread the download callbacks use.
        ProgressHandler handler = new ProgressHandler(DownService.this);

        //下载的文件名
        String fileName = "lanvifen_efly.apk";

        // The directory and file name must match AppUpdater's, which hashes and installs that same
        // path.
        final String packagePath = GlobalPath.PACKAGE_PATH;

        NetworkRequestWrapper requestWrapper = new NetworkRequestWrapper(DownService.this);
        requestWrapper.download(downloadUrl, downloadUrl, packagePath, fileName, new DownloadCallback() {

            @Override
            public void onStart() {
                CLogger.e(logTag, "start download apk update");
            }

            @Override
            public void onSuccess(String fileAbsPath, long contentLen) {
                CLogger.e(logTag, "download apk update success");
                handler.sendEmptyMessage(100);
                //进行安装
                installApk(new File(packagePath, fileName).getPath());
                // Removes the progress notification once the installer has been launched.
                notificationManager.cancel(100);
                stopSelf();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, long contentLen) {
                CLogger.e(logTag, "download apk update failed, errCode=" + errorCode + " msg=" + errorMsg);
                progressBuilder.setContentTitle("下载失败");
                progressBuilder.setTicker("下载失败");
                progressBuilder.setContentText("下载失败");
                showProgressNotification();
                stopSelf();
            }

            @Override
            public void onLoading(float progress) {
                // progress is a fraction that is multiplied by 100 and truncated: 0.456 gives 45,
                // and 1.0 gives 100, which the handler shows as complete.
                handler.sendEmptyMessage((int) (progress * 100));
            }
        });
    }

    ///安装系列操作，安卓为后台服务向前台发送 Intent 进行安装
    private void installApk(String packagePath) {
        File file = new File(packagePath);
        // On API 26+, the toast tells the user that installs from unknown sources must be allowed;
        // the installer is started either way.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                startInstall(file);
            } else {
                CToastUtils.showCustomerToast("需要[允许安装未知来源的应用]才能完成升级");
                startInstall(file);
            }
        }else {
            startInstall(file);
        }

    }


    ///Android日常开发中，
    ///我们经常有需求需要启动另一个应用，比如获取照片时，需要启动图库，安装更新，打开网页等跳转操作。
    ///该页面为开启具体方法。
    private void startInstall(File file) {

        ///Android 7.0（API 24）及以上通过 FileProvider 提供文件 Uri
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M ){
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            // A service has no activity task, so NEW_TASK is needed to start the installer. The
            // read grant lets the installer open the content Uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(DownService.this, getPackageName() + ".provider", file);
            intent.setData(contentUri);
            startActivity(intent);
        }else {
            Intent intent = new Intent();
            ///安卓后台服务向前台发送 Intent 进行安装
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
        }

    }


    /**
     * 显示下载进度通知
     */
    private void showProgressNotification() {
        // Every update reuses id 100 and the one builder, so the notification is replaced each
        // time and shows the builder's latest title, text and progress.
        notificationManager.notify(100, progressBuilder.build());
    }
}
