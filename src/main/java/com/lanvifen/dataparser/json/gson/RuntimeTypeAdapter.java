/*
 * Wraps the adapter for the declared type. read always uses that adapter; write chooses between it
 * and the adapter Gson has for the value's actual class.
 */
package com.lanvifen.dataparser.json.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Writes an element with the adapter of its runtime class where that is more specific than the
 * declared element type; reads with the declared adapter.
 */
final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {
    private final Gson context;
    private final TypeAdapter<T> delegate;
    private final Type type;

    RuntimeTypeAdapter(Gson context, TypeAdapter<T> delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter<T> chosen = delegate;
        // Only a non-null value whose declared type is Object, a type variable or a plain class is
        // considered; parameterized types keep the delegate.
        if (value != null && (type == Object.class || type instanceof TypeVariable<?> || type instanceof Class<?>)) {
            Type runtimeType = value.getClass();
            // When the classes match, nothing more specific exists.
            if (runtimeType != type) {
                TypeAdapter<T> runtimeAdapter = (TypeAdapter<T>) context.getAdapter(TypeToken.get(runtimeType));
                // A custom runtime adapter wins; a reflective one is taken only if the delegate is
                // reflective too. Example: declared Animal with a custom adapter and a Dog value
                // with only a reflective one keeps Animal's adapter.
                if (!(runtimeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)
                        || delegate instanceof ReflectiveTypeAdapterFactory.Adapter) {
                    chosen = runtimeAdapter;
                }
            }
        }
        chosen.write(out, value);
    }
}
