/*
 * Uploads a list of local files to object storage one at a time and reports per-file and
 * whole-batch results through a Callback. The public upload builds one UploadListTask per path and
 * totals their sizes, then walks the tasks by index. For each usable file it fetches an encrypted
 * upload order from the configured url, decrypts it with the first 16 characters of the task's
 * SHK, and posts the file with the returned form fields. Every completion path, success or
 * failure, ends in nextUpload, so tasks run strictly in sequence with index as the shared cursor.
 * Past the last task, results are split into success and failure lists and delivered, then all
 * state is reset so a new batch can start.
 */
package com.lanvifen.http.okgoclient.service;

import android.text.TextUtils;

import androidx.annotation.FloatRange;

import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.imp.BaseCallBack;
import com.lanvifen.http.common.imp.BaseProgressCallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.utils.AESUtils;
import com.lanvifen.http.okgoclient.utils.CharUtils;
import com.lanvifen.http.okgoclient.utils.FileUtils;

import lib.common.data.json.JsonConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OSSUploadListService {
    /**
     * OSS oss上传失败
     */
    public static final int CODE_OSS_UPLOAD = -2;
    /**
     * 默认加密时间
     */
    public static final String OSS_EXPIRATION_TIME = "300";

    /**
     * Request tag shared by both HTTP calls, so cancel can abort whichever request is in flight.
     */
    private Object tag;
    private String url;
    private Callback callBack;
    /**
     * Cursor into tasks; only nextUpload advances it, and reset puts it back to 0.
     */
    private int index = 0;
    /**
     * Bytes of files whose progress reached currentSize == totalSize; the base that the current
     * file's bytes are added to for batch progress.
     */
    private long uploadSize;
    /**
     * Sum of the task lengths collected in createTasks; the denominator for batch progress.
     */
    private long allTotalSize;
    /**
     * Non-null only while a batch is running; the public upload refuses to start while it is set,
     * and nextUpload and upload stop once it is null.
     */
    private List<UploadListTask> tasks;

    private void _onStart() {
        if (callBack != null) {
            callBack.onStart();
        }
    }

    private void _onLoading(@FloatRange(from = 0.0F, to = 1.0F) float progress) {
        if (callBack != null) {
            callBack.onProgress(progress);
        }
    }

    /**
     * The callback fires first; the flags are then stored on the task so _onFinish can sort it
     * into the failed list.
     */
    private void _onFailed(UploadListTask task, int errorCode, String msg) {
        if (callBack != null) {
            callBack.onFailed(task.getIndex(), task.getPath(), errorCode, msg);
        }
        task.setSuccess(false);
        task.setErrorCode(errorCode);
        task.setErrorMessage(msg);
    }

    private void _onSuccess(UploadListTask task, String url) {
        if (callBack != null) {
            callBack.onSuccess(task.getIndex(), task.getPath(), url);
        }
        task.setSuccess(true);
        task.setUrl(url);
    }

    /**
     * Task flags are always set by _onSuccess and _onFailed, but the success and failure lists are
     * built only when a callback is registered.
     */
    private void _onFinish() {
        if (callBack != null) {
            List<UploadListTask> successList = new ArrayList<>();
            List<UploadListTask> failedList = new ArrayList<>();
            for (UploadListTask task : tasks) {
                if (task.isSuccess()) {
                    successList.add(task);
                } else {
                    failedList.add(task);
                }
            }
            if (callBack != null) {
                callBack.onTotalSuccess(successList);
                callBack.onTotalFailed(failedList);
                callBack.onFinish(successList.size(), tasks.size());
            }
        }
    }

    /**
     * Clearing tasks is what halts the walk: a response arriving later reaches nextUpload or
     * upload and returns at their null check.
     */
    private void reset() {
        index = 0;
        uploadSize = 0;
        allTotalSize = 0;
        tasks = null;
        callBack = null;
    }

    /**
     * The guard keeps a response that arrives after cancel or after the batch finished from
     * restarting the walk.
     */
    private void nextUpload() {
        if (tasks == null) {
            return;
        }
        index++;
        upload();
    }

    /**
     * An empty path gets a bare task with no file-system check. For an existing file
     * "/a/Photo.JPG" the task gets the file length, type "jpg" (suffix lowercased), and a fresh
     * SHK.
     */
    private UploadListTask createTask(int index, String path) {
        UploadListTask task = new UploadListTask(index, path);
        if (TextUtils.isEmpty(path)) {
            return task;
        }
        File file = new File(path);
        boolean isExists = file.exists();
        task.setExists(isExists);
        if (isExists) {
            task.setLength(file.length());
            task.setFileType(FileUtils.getFileSuffix(path).toLowerCase());
            task.setShk(CharUtils.generatingSHK(OSS_EXPIRATION_TIME));
        }
        return task;
    }

    /**
     * allTotalSize is added to, not assigned, so it depends on reset having zeroed it. Example:
     * existing files of 100 and 300 bytes give 400.
     */
    private void createTasks(List<String> pathList) {
        tasks = new ArrayList<>(pathList.size());
        UploadListTask task;
        for (int i = 0; i < pathList.size(); i++) {
            task = createTask(i, pathList.get(i));
            allTotalSize += task.getLength();
            tasks.add(task);
        }
    }

    private void startUpload() {
        _onStart();
        upload();
    }

    /**
     * Tasks skipped here or failed locally recurse synchronously through nextUpload back into
     * upload.
     */
    private void upload() {
        if (tasks == null) {
            return;
        }
        if (index < tasks.size()) {
            UploadListTask task = tasks.get(index);
            if (task == null) {
                nextUpload();
            } else {
                handleTask(task);
            }
        } else {
            // _onFinish must run before reset, because reset nulls both tasks and callBack, which
            // _onFinish reads.
            _onFinish();
            reset();
        }
    }

    /**
     * Both local checks run before any network request; a failure advances to the next task at
     * once.
     */
    private void handleTask(UploadListTask task) {
        if (!task.isExists()) {
            _onFailed(task, CODE_OSS_UPLOAD, "file does not exist，path:\"" + task.getPath() + "\"");
            nextUpload();
            return;
        }
        if (TextUtils.isEmpty(task.getShk())) {
            _onFailed(task, CODE_OSS_UPLOAD, "Upload to oss failed with empty OSS SHK");
            nextUpload();
            return;
        }
        getOSSOrder(task);
    }

    /**
     * The order request carries the SHK, the file type and a fixed product value. Its response
     * body is AES-encrypted JSON of OssFileInfoEntity, decrypted with the SHK's first 16
     * characters. A generated SHK is 30 characters long, so 16 are available.
     */
    private void getOSSOrder(final UploadListTask task) {
        Map<String, String> map = new HashMap<>();
        map.put("SHK", task.getShk());
        map.put("file_type", task.getFileType());
        map.put("product", "lanvifen");
        HttpProxy.getInstance().get(url, tag, map, false, new BaseCallBack() {
            @Override
            public void onError(int code, Throwable throwable) {
                _onFailed(task, code, ((ResultException) throwable).getToast());
                nextUpload();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    OSSFileUploaderService.OssFileInfoEntity entity =
                            JsonConverter.fromJson(AESUtils.decrypt(s, CharUtils.getChar16(task.getShk())), OSSFileUploaderService.OssFileInfoEntity.class);
                    realUpload(task, entity);
                } catch (Exception e) {
                    _onFailed(task, CODE_OSS_UPLOAD, e.getMessage());
                    nextUpload();
                }
            }
        });
    }

    /**
     * The form fields are copied unchanged from the decrypted order, and the local file is sent as
     * the "file" part to the order's ossAddr.
     */
    private void realUpload(final UploadListTask task, final OSSFileUploaderService.OssFileInfoEntity entity) {
        HashMap<String, Object> imap = new HashMap<>();
        imap.put("policy", entity.getPolicy());
        imap.put("OSSAccessKeyId", entity.getOSSAccessKeyId());
        imap.put("success_action_status", entity.getSuccess_action_status());
        imap.put("key", entity.getKey());
        imap.put("Signature", entity.getSignature());
        imap.put("Content-Type", entity.getContent_Type());
        imap.put("file", new File(task.getPath()));
        HttpProxy.getInstance().upload(entity.getOssAddr(), tag, null, imap, false, new BaseProgressCallBack() {
            @Override
            public void onProgress(float progress, long currentSize, long totalSize) {
                // Example: allTotalSize 400, a 100-byte file already finished so uploadSize is
                // 100; the 300-byte file at 150 bytes gives (150 + 100) / 400 = 0.625. When it
                // reaches 300, uploadSize becomes 400 and progress is 1.0.
                float batchProgress = 0;
                if (currentSize != totalSize) {
                    batchProgress = (currentSize + uploadSize) * 1.0f / allTotalSize;
                } else {
                    uploadSize += totalSize;
                    batchProgress = uploadSize * 1.0f / allTotalSize;
                }
                // The clamp keeps the reported value inside the annotated 0 to 1 range.
                if (batchProgress > 1.0f) {
                    batchProgress = 1.0f;
                }
                _onLoading(batchProgress);
            }

            @Override
            public void onError(int code, Throwable throwable) {
                _onFailed(task, code, ((ResultException) throwable).getToast());
                nextUpload();
            }

            @Override
            public void onSuccess(String s) {
                // The result URL is the ossAddr and the key joined by a slash.
                StringBuilder builder = new StringBuilder();
                builder.append(entity.getOssAddr()).append("/").append(entity.getKey());
                _onSuccess(task, builder.toString());
                nextUpload();
            }
        });
    }

    /**
     * Reset runs first, so responses that race with the cancellation find tasks null and stop.
     */
    public void cancel() {
        reset();
        if (tag != null) {
            HttpProxy.getInstance().cancelTag(tag);
        }
    }

    /**
     * Invalid arguments still store tag, url and callback but start nothing and fire no callback.
     * A call made while a batch runs is ignored entirely.
     */
    public void upload(Object tag, String url, List<String> paths, Callback callback) {
        if (tasks != null) {
            return;
        }
        this.tag = tag;
        this.url = url;
        this.callBack = callback;
        if (TextUtils.isEmpty(url) || paths == null || paths.isEmpty()) {
            return;
        }
        createTasks(paths);
        startUpload();
    }

    /**
     * Calls arrive as onStart, then onProgress, onSuccess or onFailed per task, and finally
     * onTotalSuccess, onTotalFailed and onFinish once each, in that order.
     */
    public interface Callback {
        /**
         * 上传开始
         */
        void onStart();

        /**
         * @param progress 上传进度
         */
        void onProgress(@FloatRange(from = 0.0F, to = 1.0F) float progress);

        /**
         * 上传成功
         *
         * @param index 当前任务编号
         * @param path  本地文件路径
         * @param url   请求文件地址
         */
        void onSuccess(int index, String path, String url);

        /**
         * 上传失败
         *
         * @param index     当前任务编号
         * @param path      本地文件路径
         * @param errorCode 错误码
         * @param errorMsg  错误信息
         */
        void onFailed(int index, String path, int errorCode, String errorMsg);

        /**
         * @param taskList 所有上传成功任务
         */
        void onTotalSuccess(List<UploadListTask> taskList);

        /**
         * @param taskList 所有上传失败任务
         */
        void onTotalFailed(List<UploadListTask> taskList);

        /**
         * 任务结束
         *
         * @param successNum 成功请求数量
         * @param totalNum   总请求数量
         */
        void onFinish(int successNum, int totalNum);
    }

    /**
     * No-op implementations of every Callback method, so a subclass overrides only the events it
     * needs.
     */
    public abstract class SingleCallback implements Callback {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(float progress) {

        }

        @Override
        public void onSuccess(int index, String path, String url) {

        }

        @Override
        public void onFailed(int index, String path, int errorCode, String errorMsg) {

        }

        @Override
        public void onTotalSuccess(List<UploadListTask> taskList) {

        }

        @Override
        public void onTotalFailed(List<UploadListTask> taskList) {

        }

        @Override
        public void onFinish(int successNum, int totalNum) {

        }
    }

}
