/*
 * Checks for app updates and for a downloadable HTML resource package, downloads and unzips that
 * package, and reports whether it is usable through htmlReadyState. init must run first, because
 * it stores the context, the shared executor and the download service that the check, download and
 * URI methods use. The HTML check sends the stored version. If the server reports an update, the
 * package is downloaded on the executor, the new version is saved and the archive is unzipped into
 * the HTML directory. Otherwise readiness depends on an extracted index.html and a stored flag.
 */
package com.lanvifen.bingo.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.lanvifen.bingo.MyApp;
import com.lanvifen.bingo.entity.ErrorEntityNew;
import com.lanvifen.bingo.entity.HttpResultNew;
import com.lanvifen.bingo.entity.ResourceBean;
import com.lanvifen.bingo.entity.UpdateBean;
import com.lanvifen.bingo.httpPlus.observer.RequestObserver;
import com.lanvifen.bingo.metadata.MetaDataUtils;
import com.lanvifen.bingo.utils.CEmptyUtils;
import com.lanvifen.bingo.utils.CFileUtils;
import com.lanvifen.bingo.utils.CLogger;
import com.lanvifen.bingo.utils.CToastUtils;
import com.lanvifen.bingo.utils.DeviceInfoUtils;
import com.lanvifen.bingo.utils.GlobalPath;
import com.lanvifen.bingo.utils.SpUtils;
import com.lanvifen.bingo.utils.ZipUtils;
import com.lanvifen.http.common.imp.BaseProgressCallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.rx.RxHttps;
import com.lanvifen.http.okgoclient.rx.convert.JsonConvert;
import com.lanvifen.http.okgoclient.service.DownloadService;
import com.lanvifen.http.okgoclient.utils.RxUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.io.File;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class ResourceManager {
    /**
     * Suppressed because the static singleton keeps the Context passed to init for the app's
     * lifetime.
     */
    @SuppressLint("StaticFieldLeak")
    private static class ResourceManagerHolder {
        private static final ResourceManager instance = new ResourceManager();
    }

    private Context context;

    private ExecutorService executors;

    private DownloadService downloadService;

    private ResourceManager() {

    }

    public static ResourceManager getInstance() {
        return ResourceManagerHolder.instance;
    }

    // HTML资源是否准备好
    public final MutableLiveData<Boolean> htmlReadyState = new MutableLiveData<>();

    /**
     * Posts fixed client details plus the device brand and model. The callback runs only when the
     * response code is 0; every failure is just logged, so the caller then gets no callback at
     * all.
     */
    public void checkAppUpdate(Function1<UpdateBean, Unit> callback) {
        RxHttps.getInstance().post("https://api.app.example/comm/version/getversion")
                .params("client_version", "1.0.0")
                .params("os", "android")
                .params("os_type", 1)
                .params("device", DeviceInfoUtils.getDeviceBrand() + "-" + DeviceInfoUtils.getDeviceModel())
                .params("channel", "app_main")
                .converter(new JsonConvert<HttpResultNew<UpdateBean>>() {
                })
                .adapt(new com.lzy.okrx2.adapter.ObservableBody<HttpResultNew<UpdateBean>>())
                .compose(RxUtils.apply())
                .subscribe(new RequestObserver<HttpResultNew<UpdateBean>>() {

                    @Override
                    public void showDialog() {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        CLogger.e("ResourceManager", "APP更新检测接口出错,错误信息=====>" + e.getMessage());
                    }

                    @Override
                    public void onNext(@NonNull HttpResultNew<UpdateBean> response) {
                        if (response.getCode() == 0) {
                            UpdateBean bean = response.getData();
                            callback.invoke(bean);
                        } else {
                            CLogger.e(
                                    "ResourceManager",
                                    "APP更新检测接口出错,错误信息=====>" + response.getMsg()
                            );
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    public void checkHtmlUpdate( @Nullable ZipUtils.UnzipListener listener) {
        // The stored version defaults to 0.0.1 when nothing has been saved, so a fresh install
        // sends that base version.
        final String htmlVersion = SpUtils.getResourceSp(context).getString("htmlVersion", "0.0.1");
        int appMode = (Integer) MetaDataUtils.getMetaDataValue(context, "AppMode");
        // AppMode 0 or 1 requests the debug package; any other value, for example 2, requests
        // publish.
        String type = (appMode == 0 || appMode == 1) ? "debug" : "publish";
        RxHttps.getInstance().post("https://api.app.example/student/res/checkupdate")
                .params("version", htmlVersion)
                .params("type", type)
                .converter(new JsonConvert<HttpResultNew<ResourceBean>>() {
                })
                .adapt(new com.lzy.okrx2.adapter.ObservableBody<HttpResultNew<ResourceBean>>())
                .compose(RxUtils.apply())
                .subscribe(new RequestObserver<HttpResultNew<ResourceBean>>() {
                    // The error hooks below add a toast on top of the base class handling;
                    // htmlReadyState is set to false only in onError.
                    @Override
                    public void printError(Throwable e) {
                        super.printError(e);
                        CToastUtils.showCustomerToast(e.getMessage());
                    }

                    @Override
                    public void onEntityError(ErrorEntityNew errorEntityNew) {
                        super.onEntityError(errorEntityNew);
                        CToastUtils.showCustomerToast(errorEntityNew.getErrorMsg());
                    }

                    @Override
                    public void onResultError(ResultException resultException) {
                        super.onResultError(resultException);
                        CToastUtils.showCustomerToast(resultException.getToastMessage());
                    }

                    // Runs on the executor. downloadFile submits the actual transfer to the
                    // executor again, and its callbacks report back here.
                    private void downloadResource(ResourceBean data, String fileName, String version, ZipUtils.UnzipListener listener) {

                        downloadFile(data.getUrl(), GlobalPath.HTML_DOWNLOAD, new BaseProgressCallBack() {
                            @Override
                            public void onError(int code, Throwable error) {
                                // A failed download marks the package unusable but leaves the
                                // stored version unchanged, so the next check sends the old
                                // version again.
                                htmlReadyState.postValue(false);
                                CLogger.e("ResourceManager",
                                        "前端资源包下载错误,错误信息=====>" + error.getMessage() + "   ,错误码=====>" + code);
                            }

                            @Override
                            public void onProgress(float progress, long current, long total) {
                                CLogger.e("ResourceManager", "前端资源包下载进度=====>" + progress);
                            }

                            @Override
                            public void onStart() {
                                CLogger.e("ResourceManager", "前端资源包开始下载,文件名=====>" + fileName);
                            }

                            @Override
                            public void onSuccess(@NotNull String savePath) {
                                // The new version is saved before unzipping, so it stays recorded
                                // even if extraction later fails. The archive is unpacked from the
                                // download directory into the HTML directory with an empty key,
                                // and this path posts nothing to htmlReadyState.
                                SpUtils.getResourceSp(context).edit().putString("htmlVersion", version).apply();
                                CLogger.e("ResourceManager",
                                        "前端资源包下载成功,版本=====>" + version + " \n 存放路径=====>" + savePath);
                                unzipFile(GlobalPath.HTML_DOWNLOAD, fileName, GlobalPath.HTML_PATH, "", listener);
                            }
                        });
                    }

                    @Override
                    public void onNext(@NonNull HttpResultNew<ResourceBean> response) {
                        final ResourceBean data = response.getData();
                        if (response.getCode() == 0 && data != null) {
                            // An is_update value of 1 means download; any other value falls back
                            // to checking the files already extracted.
                            if(data.is_update()==1){
                                String fileName = CFileUtils.getFileNameFromUrl(data.getUrl());
                                final String version = response.getData().getVersion();
                                // The download is moved onto the shared executor instead of
                                // running inside the response callback.
                                executors.submit(() -> {
                                            downloadResource(data, fileName, version, listener);
                                        }
                                );
                            }
                            else {
                                boolean htmlCanUse = SpUtils.getResourceSp(context).getBoolean("htmlCanUse", false);
                                // Both the extracted index.html and the htmlCanUse flag are
                                // required; the flag reads as false when it was never stored.
                                if(CFileUtils.isFileExists(GlobalPath.HTML_PATH + "index.html")&&htmlCanUse){
                                    htmlReadyState.postValue(true);
                                    CLogger.e("ResourceManager", "前端资源包最新,无需更新, 当前版本=====>" + SpUtils.getResourceSp(context).getString("htmlVersion", ""));
                                }
                                else {
                                    htmlReadyState.postValue(false);
                                    // When either is missing, the stored version is reset to 0.0.1
                                    // and the flag is cleared, so the next check sends the base
                                    // version.
                                    SpUtils.getResourceSp(context).edit().putString("htmlVersion", "0.0.1").putBoolean("htmlCanUse",false).apply();
                                    CLogger.e("ResourceManager", "前端资源不存在解压的文件或不能使用");
                                }

                            }
                        }
                        else {
                            // A non-zero code or empty data also leaves the package marked
                            // unusable.
                            htmlReadyState.postValue(false);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        htmlReadyState.postValue(false);
                        CLogger.e("ResourceManager", "前端资源包校验错误, 错误信息=====>" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

    private void startDownload(String url, String path, String fileName, BaseProgressCallBack callBack) {
        downloadService.start(url, path, fileName, callBack);
    }

    /**
     * Derives the file name from the URL, makes sure the target directory exists and deletes any
     * earlier file of that name so the download starts fresh, then queues the transfer on the
     * executor. Failures before queuing, including an empty file name, report code 1001
     * synchronously on the calling thread.
     */
    public void downloadFile(String url, String downloadPath, BaseProgressCallBack callBack) {
        String fileName = CFileUtils.getFileNameFromUrl(url);
        try {
            File file = new File(downloadPath);
            if (!file.exists()) {
                // mkdir creates only the last path element, so the parent of downloadPath has to
                // exist already.
                boolean mkdir = file.mkdir();
                CLogger.e("ResourceManager", "资源文件夹创建结果：" + (mkdir ? "创建成功" : "已存在"));
            }
            if (CEmptyUtils.isNotEmpty(fileName)) {
                File resource = new File(downloadPath, fileName);
                if (resource.exists()) {
                    boolean deleteResult = resource.delete();
                    CLogger.e("ResourceManager", "下载文件已存在,文件删除结果：" + deleteResult);
                }
                executors.submit(() -> startDownload(url, downloadPath, fileName, callBack));
            } else {
                CLogger.e("ResourceManager", "资源下载出错,错误信息=====>文件名为空");
                callBack.onError(1001, new Throwable("资源获取出错"));
            }
        } catch (Exception e) {
            CLogger.e("ResourceManager", "资源下载出错,错误信息=====>" + e.getMessage());
            callBack.onError(1001, new Throwable("资源获取出错"));
        }
    }

    /**
     * 获取文件的fileUri
     */
    public String getFileUri(String filePath, String fileName) {
        // Builds the content URI with FileProvider, whose authority is the package name plus
        // .provider (for package com.demo that is com.demo.provider). Returns an empty string when
        // the directory or the file does not exist.
        File dir = new File(filePath);
        if(dir.exists()){
            File file = new File(filePath, fileName);
            if (file.exists()) {
                Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                return fileUri.toString();
            }
        }
        return "";
    }

    /**
     * Must run before the HTML check, downloads and getFileUri, which all use these three fields.
     */
    public void init(Context context) {
        this.context = context;
        executors = MyApp.getInstance().executors;
        downloadService = DownloadService.getInstance();
    }

    public void unzipFile(String filePath, String fileName, String targetPath, String key, @Nullable ZipUtils.UnzipListener listener) {
        // Extraction is handed to ZipUtils together with the shared executor used for downloads.
        ZipUtils.unzipFile(filePath, fileName, targetPath, key, listener, executors);
    }
}
