/*
 * Reads the whole response text, passes it through EkwCommonJsonParser.parse and converts the
 * result into the subclass's type argument. Missing or empty bodies give null, and failures are
 * split between two error types that RxObserver handles differently.
 */
package com.lanvifen.http.okgoclient.rx.convert;

import android.text.TextUtils;

import com.lanvifen.http.okgoclient.constant.NetworkCode;
import com.lanvifen.http.okgoclient.exception.ErrorEntityException;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.utils.EkwCommonJsonParser;

import com.lzy.okgo.convert.Converter;
import lib.common.data.json.JsonConverter;

import java.lang.reflect.ParameterizedType;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The element type is read from the generic superclass, so this must be created as an anonymous
 * subclass such as new LanvifenConvert<Foo>(){}.
 */
public class LanvifenConvert<T> implements Converter<T> {
    private ResultException createResultException(Response response, Throwable throwable) {
        return ResultException.createResultException(NetworkCode.TOAST_CODE_JSON_SYNTAX, NetworkCode.TOAST_MESSAGE_JSON_SYNTAX, response.request(), response, throwable);
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null)
            return null;
        // The whole body is read as text first; an empty string returns null, just as a missing
        // body does.
        String data = body.string();
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // 获取真实的T
            return JsonConverter.fromJson(EkwCommonJsonParser.parse(data),
                    ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        } catch (ErrorEntityException err) {
            // An ErrorEntityException raised inside the try is rethrown as is, so RxObserver
            // routes it to onFailed. Any other failure becomes a JSON-syntax ResultException and
            // reaches onNetError.
            throw err;
        } catch (Throwable err) {
            throw createResultException(response, err);
        }
    }
}
