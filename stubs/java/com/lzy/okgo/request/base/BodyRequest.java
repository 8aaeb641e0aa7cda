/*
 * Stand-in for OkGo's BodyRequest (com.lzy.okgo.request.base.BodyRequest): params and files as a
 * form or multipart body, or a raw string body.
 */
package com.lzy.okgo.request.base;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    protected final LinkedHashMap<String, File> fileParams = new LinkedHashMap<>();
    protected boolean isMultipart;
    protected String content;
    protected MediaType mediaType;

    protected BodyRequest(String url) {
        super(url);
    }

    public R isMultipart(boolean multipart) {
        isMultipart = multipart;
        return (R) this;
    }

    public R params(String key, File file) {
        // Each key holds one file, so a second file under the same key replaces the first; OkGo
        // keeps a list per key and sends them all.
        if (key != null && file != null) fileParams.put(key, file);
        return (R) this;
    }

    public R upString(String text, MediaType type) {
        content = text;
        mediaType = type;
        return (R) this;
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (content != null) return RequestBody.create(mediaType, content);
        if (fileParams.isEmpty() && !isMultipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) form.add(entry.getKey(), value);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) multipart.addFormDataPart(entry.getKey(), value);
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            File file = entry.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType media = type == null ? OCTET_STREAM : MediaType.parse(type);
            multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(media, file));
        }
        return multipart.build();
    }
}
