package lib.common.data.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ReflectionAccessFilter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.stream.JsonReader;
import com.lanvifen.dataparser.json.gson.CollectionTypeAdapterFactory;

import java.lang.reflect.Type;
import java.util.Collections;

import lib.common.data.log.ParseLogger;

/**
 * The app's one Gson helper. Collections are read through CollectionTypeAdapterFactory, so a
 * server value that is not an array is logged and read as null instead of failing the whole parse.
 */
public final class JsonConverter {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new CollectionTypeAdapterFactory(new ConstructorConstructor(
                    Collections.emptyMap(), true, Collections.<ReflectionAccessFilter>emptyList())))
            .create();

    private JsonConverter() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return the object, the text itself for String.class, or null for null or malformed JSON
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (clazz == String.class) {
            return (T) json;
        }
        return fromJson(json, (Type) clazz);
    }

    /** @return the object, or null for null or malformed JSON */
    public static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            ParseLogger.logMismatch(e.getMessage() + "\nvalue:" + json);
            return null;
        }
    }

    /** Reads one value; null for an empty document, and malformed JSON throws. */
    public static <T> T fromJson(JsonReader reader, Type type) {
        return GSON.fromJson(reader, type);
    }
}
