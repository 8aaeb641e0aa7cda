/*
 * Turns an OkHttp response body into an object of the target type. The target comes from an
 * explicit Type, from an explicit Class, or from the type argument of an anonymous subclass.
 * convertResponse resolves that target and sends it to one of three parsers: one for classes, one
 * for parameterized types and one for any other Type. A missing body gives null, and every parse
 * failure is rethrown as a ResultException that carries the JSON-syntax toast code and message,
 * the request, the response and the cause.
 */
package com.lanvifen.http.okgoclient.rx.convert;

import com.lanvifen.http.okgoclient.constant.NetworkCode;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.rx.entity.ErrorEntity;
import com.lanvifen.http.okgoclient.rx.entity.HttpResult;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import com.lzy.okgo.convert.Converter;
import lib.common.data.json.JsonConverter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConvert<T> implements Converter<T> {
    private Class<T> clazz;
    /**
     * Target type; if no constructor set it, convertResponse fills it in from the generic
     * superclass on first use and keeps it for later calls.
     */
    private Type type;

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * With no argument the instance must be an anonymous subclass such as new
     * JsonConvert<Foo>(){}; otherwise the generic superclass is not a ParameterizedType and the
     * cast in convertResponse throws.
     */
    public JsonConvert() {
    }


    private ResultException createResultException(Response response, Throwable throwable) {
        return ResultException.createResultException(NetworkCode.TOAST_CODE_JSON_SYNTAX, NetworkCode.TOAST_MESSAGE_JSON_SYNTAX, response.request(), response, throwable);
    }

    /**
     * String, JSONObject and JSONArray are built from the whole body text. Any other class is
     * streamed through JsonConverter, and the response is closed after a successful read. For
     * example, String.class returns the raw body, while Foo.class yields a Foo bean.
     */
    @SuppressWarnings("unchecked")
    private T parseClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null)
            return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        if (rawType == String.class) {
            try {
                return (T) body.string();
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        } else if (rawType == JSONObject.class) {
            try {
                return (T) new JSONObject(body.string());
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        } else if (rawType == JSONArray.class) {
            try {
                return (T) new JSONArray(body.string());
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        } else {
            try {
                T data = (T) JsonConverter.fromJson(jsonReader, rawType);
                response.close();
                return data;
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        }
    }

    /**
     * Only the raw type and the first type argument are examined. HttpResult<ErrorEntity> is read
     * through a TypeToken built for that exact type, and every other parameterized type, such as
     * HttpResult<Foo> or List<Foo>, goes to JsonConverter unchanged.
     */
    @SuppressWarnings("unchecked")
    private T parseParameterizedType(Response response, ParameterizedType type) throws Exception {
        if (type == null)
            return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        Type rawType = type.getRawType();                     //获取外层最原始类型
        Type typeArgument = type.getActualTypeArguments()[0]; //获取最原始类型中泛型的类型
        if (rawType == HttpResult.class) {
            if (typeArgument == ErrorEntity.class) {
                try {
                    HttpResult<ErrorEntity> data = (HttpResult<ErrorEntity>) JsonConverter.fromJson(jsonReader, new TypeToken<HttpResult<ErrorEntity>>() {
                    }.getType());
                    response.close();
                    return (T) data;
                } catch (Throwable throwable) {
                    throw createResultException(response, throwable);
                }
            } else {
                try {
                    T data = (T) JsonConverter.fromJson(jsonReader, type);
                    response.close();
                    return data;
                } catch (Throwable throwable) {
                    throw createResultException(response, throwable);
                }
            }
        } else {
            try {
                T data = (T) JsonConverter.fromJson(jsonReader, type);
                response.close();
                return data;
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        }
    }

    /**
     * Fallback for types that are neither a Class nor parameterized, such as generic-array,
     * wildcard or type-variable types; the whole type is handed to JsonConverter.
     */
    @SuppressWarnings("unchecked")
    private T parseType(Response response, Type type) throws Exception {
        if (type == null)
            return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        try {
            T data = (T) JsonConverter.fromJson(jsonReader, type);
            response.close();
            return data;
        } catch (Throwable throwable) {
            throw createResultException(response, throwable);
        }
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // An explicit Class is used only when no Type was given. Otherwise the target is read from
        // the subclass's type argument, so new JsonConvert<List<Foo>>(){} resolves to List<Foo>
        // and reaches the parameterized parser.
        if (type == null) {
            if (clazz == null) {
                Class<?> aClass = getClass();
                Type genericSuperclass = aClass.getGenericSuperclass();
                ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
                type = parameterizedType.getActualTypeArguments()[0];
            } else {
                return parseClass(response, clazz);
            }
        }

        // A resolved Type that is a plain Class still takes the class parser, so String,
        // JSONObject and JSONArray keep their text-based handling.
        if (type instanceof ParameterizedType) {
            return parseParameterizedType(response, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return parseClass(response, (Class<?>) type);
        } else {
            return parseType(response, type);
        }
    }
}
