/*
 * Uploads one local file to OSS in two steps. First a GET to the caller's URL, carrying a freshly
 * generated SHK, returns an encrypted upload order; then a multipart POST sends the file and the
 * order's fields to the order's address. upload records the URL, tag, caller params and key in
 * instance fields, ossGet builds the order request and starts the timer, getOSSOrder decrypts and
 * parses the reply, and ossUpLoad posts the file and retries failed posts. Results go to the
 * OSSFileUploadCallback with the key and the milliseconds since the order request began.
 */
package com.lanvifen.http.okgoclient.service;

import android.text.TextUtils;

import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.interfaces.CallBack;
import com.lanvifen.http.common.interfaces.ProgressCallBack;
import com.lanvifen.http.okgoclient.interfaces.OSSFileUploadCallback;
import com.lanvifen.http.okgoclient.utils.AESUtils;
import com.lanvifen.http.okgoclient.utils.CharUtils;
import com.lanvifen.http.okgoclient.utils.FileUtils;
import com.google.gson.annotations.SerializedName;

import lib.common.data.json.JsonConverter;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OSSFileUploaderService {

    /**
     * Passed to CharUtils.generatingSHK when ossGet makes a new SHK for each order request.
     */
    public static final String OSS_EXPIRATION_TIME = "300";
    public static final String FILE_NOT_EXISTS = "文件不存在";
    private static final String FILE_KEY_OSS = "file";
    /**
     * Values for lastNum, which defaultSuffix uses only when the file path gives no suffix.
     */
    public static final int FILE_ZIP = 0;
    public static final int FILE_IMAGE = 1;
    public static final int FILE_AUDIO = 2;
    public static final int FILE_VIDEO = 3;
    public static final int FILE_OTHERS = 4;
    /**
     * mRetry starts at 0 on each upload and rises once per failed post. The file is sent up to 4
     * times (1 + 3 retries) before onFailure.
     */
    public static final int UPLOAD_RETRY_COUNT = 3;
    private OSSFileUploadCallback mCb;
    private Map<String, String> mParams;
    private String mUrl;
    /**
     * Holds the SHK of the latest order request and is read again to decrypt that request's reply.
     */
    private String mSaveOssKey = "";
    /**
     * mWhere, tag, mUrl, mParams and mStart are overwritten by each upload, so one instance serves
     * one upload at a time, and callbacks of an earlier upload report the newer values.
     */
    private int mWhere, mRetry;
    private Object tag;
    private long mStart;

    /**
     * mParams starts as an empty map, but upload replaces it with the caller's map, which may be
     * null; getOSSOrder checks for that.
     */
    public OSSFileUploaderService(OSSFileUploadCallback callback) {
        this.mCb = callback;
        this.mRetry = 0;
        mParams = new HashMap<>();
    }

    /**
     * OSS上传文件
     */
    public void upload(String url, boolean enc, Map<String, String> p, String filePath, final int lastNum, int key) {
        // Uses the URL as the request tag.
        upload(url, url, enc, p, filePath, lastNum, key);
    }

    /**
     * OSS上传文件
     *
     * @param key 上传位置, 主要用来区分具体的上传
     */
    public void upload(String url, Object tag, boolean enc, Map<String, String> p, final String filePath, final int lastNum, int key) {
        // An empty path is a caller error and throws, while a path to a missing file is reported
        // as a failure with code -1 and a duration of 0. Both checks run before any field is set,
        // so a rejected call leaves the previous upload's state untouched.
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("check your Params file key or file path!");
        }
        if (!FileUtils.isFileExists(filePath)) {
            if (mCb != null) {
                mCb.onFailure(url, -1, FILE_NOT_EXISTS, key, 0);
            }
            return;
        }
        this.tag = tag;
        this.mWhere = key;
        // Reset here so each upload gets its own retries.
        this.mRetry = 0;
        this.mUrl = url;
        this.mParams = p;
        ossGet(OSS_EXPIRATION_TIME, filePath, enc, lastNum);
    }

    /**
     * Merges the order parameters with the caller's params. putAll runs last, so a caller entry
     * with the same name, e.g. file_type, replaces the value ossGet set.
     */
    private void getOSSOrder(Map<String, String> p, boolean enc, final OSSOrderCallback cb) {
        if (p == null)
            p = new HashMap<>();
        if (cb == null)
            throw new IllegalArgumentException("OSS callback can not be null!");
        Map<String, String> params = new HashMap<>(p);
        if (mParams != null)
            params.putAll(mParams);
        HttpProxy.getInstance().get(mUrl, tag, params, enc, new CallBack() {

            @Override
            public void onError(int code, Throwable e) {
                if (mCb != null) {
                    mCb.onFailure(mUrl, code, e.getMessage(), mWhere, System.currentTimeMillis() - mStart);
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // The reply is decrypted with a key that CharUtils.getChar16 builds from the
                    // SHK sent with this request, so mSaveOssKey must still hold that SHK when the
                    // reply arrives. A decrypt failure reports the raw reply as the message; a
                    // JSON failure reports Oss order error.
                    String decrypt = AESUtils.decrypt(result, CharUtils.getChar16(mSaveOssKey));
                    try {
                        OssFileInfoEntity ossFileInfoEntity = JsonConverter.fromJson(decrypt, OssFileInfoEntity.class);
                        // orderReceived runs inside the inner try, so an exception thrown while
                        // starting the upload is also reported as Oss order error.
                        cb.orderReceived(ossFileInfoEntity);
                    } catch (Exception e1) {
                        if (mCb != null) {
                            mCb.onFailure(mUrl, -1, "Oss order error", mWhere, System.currentTimeMillis() - mStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCb != null) {
                        mCb.onFailure(mUrl, -1, result, mWhere, System.currentTimeMillis() - mStart);
                    }
                }
            }

            @Override
            public void onStart() {
                // Fires for the order request; the upload request's own onStart is not forwarded.
                if (mCb != null)mCb.onStart(mWhere);
            }

            @Override
            public void onCacheSuccess(String result) {
                try {
                    // A cached reply goes through the same decrypt, parse and upload steps as a
                    // network reply.
                    String decrypt = AESUtils.decrypt(result, CharUtils.getChar16(mSaveOssKey));
                    try {
                        OssFileInfoEntity ossFileInfoEntity = JsonConverter.fromJson(decrypt, OssFileInfoEntity.class);
                        cb.orderReceived(ossFileInfoEntity);
                    } catch (Exception e1) {
                        if (mCb != null) {
                            mCb.onFailure(mUrl, -1, "Oss order error", mWhere, System.currentTimeMillis() - mStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCb != null) {
                        mCb.onFailure(mUrl, -1, result, mWhere, System.currentTimeMillis() - mStart);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void ossGet(String expirationTime, final String filePath, boolean enc, final int lastNum) {
        // file_type is the path's suffix in lower case or, when the path has none, a default
        // chosen by lastNum, e.g. FILE_IMAGE gives jpg.
        String lastName = FileUtils.getFileSuffix(filePath);
        if (lastName == null || lastName.length() <= 0) {
            lastName = defaultSuffix(lastNum);
        } else {
            lastName = lastName.toLowerCase();
        }
        String shk = CharUtils.generatingSHK(expirationTime);
        mSaveOssKey = shk;
        // The timer starts here, so each duration reported later covers both the order request and
        // the upload.
        mStart = System.currentTimeMillis();
        Map<String, String> p = new HashMap<>();
        p.put("SHK", shk);
        p.put("file_type", lastName);
        p.put("product", "lanvifen");
        // The SHK is both sent to the server and used to decrypt the reply. If it is empty, no
        // request is made and the callback gets a failure with a null URL and a duration of 0.
        if (!TextUtils.isEmpty(mSaveOssKey)) {
            getOSSOrder(p, enc, new OSSOrderCallback() {
                @Override
                public void orderReceived(OssFileInfoEntity entity) {
                    ossUpLoad(entity.getOssAddr(), entity.getPolicy(), entity.getOSSAccessKeyId(), entity.getSuccess_action_status(), entity.getKey(), entity
                            .getSignature(), entity.getContent_Type(), filePath);
                    if (mCb != null) {
                        // Reported right after the upload is started, not after it finishes; the
                        // address is the order's ossAddr and key joined by a slash.
                        mCb.onOssOrder(entity.getOssAddr() + "/" + entity.getKey(), mWhere);
                    }
                }
            });
        } else {
            if (mCb != null) {
                mCb.onFailure(null, -1, "Upload to oss failed with empty osskey", mWhere, 0);
            }
        }
    }

    /**
     * 上传文件
     *
     * @param filePath 文件地址
     */
    private void ossUpLoad(final String url, String policy, String OSSAccessKeyId, String success_action_status, String key, String Signature, String Content_Type, final String
            filePath) {
        // The POST goes to the order's address with a trailing slash, and the same finalUrl is
        // reported on success and on final failure.
        final String finalUrl = url + "/";
        HashMap<String, Object> map = new HashMap<>();
        map.put("policy", policy);
        map.put("OSSAccessKeyId", OSSAccessKeyId);
        map.put("success_action_status", success_action_status);
        map.put("key", key);
        map.put("Signature", Signature);
        map.put("Content-Type", Content_Type);
        // The file goes into the form under the name file, next to the signed fields from the
        // order.
        map.put("file", new File(filePath));

        HttpProxy.getInstance().upload(finalUrl, tag, null, map, false, new ProgressCallBack() {

            @Override
            public void onError(int code, Throwable e) {
                // Each retry posts again with the same order fields and file; the retry is started
                // before mRetry is raised.
                if (mRetry < UPLOAD_RETRY_COUNT) {
                    ossUpLoad(url, policy, OSSAccessKeyId, success_action_status, key, Signature, Content_Type, filePath);
                    mRetry++;
                } else if (mCb != null) {
                    mCb.onFailure(finalUrl, code, e.getMessage(), mWhere, System.currentTimeMillis() - mStart);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (mCb != null) {
                    mCb.onSuccess(finalUrl, result, mWhere, System.currentTimeMillis() - mStart);
                }
            }

            // A cached reply is reported as a success in the same way as a network reply.
            @Override
            public void onCacheSuccess(String result) {
                if (mCb != null) {
                    mCb.onSuccess(finalUrl, result, mWhere, System.currentTimeMillis() - mStart);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(float progress, long currentBytes, long totalBytes) {
                if (mCb != null) {
                    // The fraction is scaled to a percentage, e.g. 0.25 is reported as 25.
                    mCb.onLoading(progress * 100, mWhere);
                }
            }
        });
    }

    /**
     * FILE_ZIP, FILE_IMAGE and FILE_VIDEO map to zip, jpg and mp4; FILE_AUDIO, FILE_OTHERS and any
     * other value fall to wav.
     */
    private String defaultSuffix(int lastNum) {
        String suf = "wav";
        switch (lastNum) {
            case FILE_ZIP:
                suf = "zip";
                break;
            case FILE_IMAGE:
                suf = "jpg";
                break;
            case FILE_VIDEO:
                suf = "mp4";
                break;
        }
        return suf;
    }

    /**
     * Lets ossGet pass the upload step to getOSSOrder, which calls it once the order reply has
     * been decrypted and parsed.
     */
    private interface OSSOrderCallback {
        void orderReceived(OssFileInfoEntity entity);
    }

    /**
     * Fields of the decrypted order reply as filled by JsonConverter; SerializedName maps
     * Content_Type to the JSON name Content-Type, and the other fields use their own names.
     */
    public class OssFileInfoEntity implements Serializable {
        private String ossAddr;
        private String policy;
        private String OSSAccessKeyId;
        private String success_action_status;
        private String key;
        private String Signature;
        @SerializedName("Content-Type")
        private String Content_Type;

        public String getContent_Type() {
            return Content_Type;
        }

        public String getKey() {
            return key;
        }

        public String getOSSAccessKeyId() {
            return OSSAccessKeyId;
        }

        public String getOssAddr() {
            return ossAddr;
        }

        public String getPolicy() {
            return policy;
        }

        public String getSignature() {
            return Signature;
        }

        public String getSuccess_action_status() {
            return success_action_status;
        }

        public void setContent_Type(String content_Type) {
            Content_Type = content_Type;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setOSSAccessKeyId(String OSSAccessKeyId) {
            this.OSSAccessKeyId = OSSAccessKeyId;
        }

        public void setOssAddr(String ossAddr) {
            this.ossAddr = ossAddr;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        public void setSignature(String signature) {
            Signature = signature;
        }

        public void setSuccess_action_status(String success_action_status) {
            this.success_action_status = success_action_status;
        }

        @Override
        public String toString() {
            return "OssInfoEntity [ossAddr=" + ossAddr + ", policy=" + policy + ", OSSAccessKeyId=" + OSSAccessKeyId + ", success_action_status=" +
                    success_action_status + ", key=" + key + ", Signature=" + Signature + ", Content_Type=" + Content_Type + "]";
        }

    }
}
