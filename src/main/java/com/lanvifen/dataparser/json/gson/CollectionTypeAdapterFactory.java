/*
 * Gson factory that reads collections leniently. When the JSON has something other than an array
 * where a collection is expected, it logs the mismatch through ParseLogger, consumes the stray
 * value and yields null instead of throwing. Gson asks create for each type, and a null result
 * passes the type on to other factories: this happens for the listed value types, for arrays and
 * for anything that is not a Collection. For collections, the element adapter is fetched from the
 * same Gson and wrapped, then combined with the ObjectConstructor for the concrete collection, and
 * CollectionAdapter reads and writes arrays element by element.
 */
package com.lanvifen.dataparser.json.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import lib.common.data.json.JsonConverter;
import lib.common.data.log.ParseLogger;

public class CollectionTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * Supplies the empty collection instance each read fills.
     */
    private final ConstructorConstructor constructorConstructor;

    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();

        Class<? super T> rawType = typeToken.getRawType();
        //解析到基本类型不管。
        List<Class<?>> list = new ArrayList<>();
        list.add(String.class);
        list.add(Integer.class);
        list.add(Boolean.class);
        list.add(Byte.class);
        list.add(Short.class);
        list.add(Long.class);
        list.add(Double.class);
        list.add(Float.class);
        list.add(Number.class);
        list.add(AtomicInteger.class);
        list.add(AtomicBoolean.class);
        list.add(AtomicLong.class);
        list.add(AtomicLongArray.class);
        list.add(AtomicIntegerArray.class);
        list.add(Character.class);
        list.add(StringBuilder.class);
        list.add(StringBuffer.class);
        list.add(BigDecimal.class);
        list.add(BigInteger.class);
        list.add(URL.class);
        list.add(URI.class);
        list.add(UUID.class);
        list.add(Currency.class);
        list.add(Locale.class);
        list.add(InetAddress.class);
        list.add(BitSet.class);
        list.add(Date.class);
        list.add(GregorianCalendar.class);
        list.add(Calendar.class);
        list.add(Time.class);
        list.add(java.sql.Date.class);
        list.add(Timestamp.class);
        list.add(Class.class);
        if (list.contains(rawType)) {
            return null;
        }
        // Array types are declined whether they are generic, like T[], or plain classes, like
        // String[].class.
        if (!(typeToken.getType() instanceof GenericArrayType) && (!(typeToken.getType() instanceof Class) || !((Class) typeToken.getType()).isArray())) {
            if (!Collection.class.isAssignableFrom(rawType)) {
                return null;
            } else {
                // Resolves the element type, e.g. String for List<String>, or Object for a raw
                // List.
                Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
                // For nested types such as List<List<Integer>> this request comes back into this
                // factory for the inner list.
                TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
                ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);
                return new CollectionTypeAdapterFactory.CollectionAdapter(gson, elementType, elementTypeAdapter, constructor);
            }
        } else {
            return null;
        }
    }

    private static final class CollectionAdapter<E> extends TypeAdapter<Collection<E>> {
        private final TypeAdapter<E> elementTypeAdapter;
        private final Type elementType;
        private final ObjectConstructor<? extends Collection<E>> constructor;

        public CollectionAdapter(Gson context, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
            // The element adapter is wrapped together with the declared element type, and every
            // element read and written goes through the wrapper.
            this.elementTypeAdapter = new RuntimeTypeAdapter<>(context, elementTypeAdapter, elementType);
            this.elementType = elementType;
            this.constructor = constructor;
        }

        @Override
        public Collection<E> read(JsonReader in) throws IOException {
            // Peeks without consuming, so each mismatch branch below can consume exactly that
            // value and leave the reader at the next one for the enclosing object.
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                String s = String.format("client要的是%1$s类型,server给的是%2$s类型，请检查", JsonToken.BEGIN_ARRAY, JsonToken.NULL);
                ParseLogger.logMismatch(s);
                in.nextNull();
                return null;
            }
            //解析到不是期待数据，不对其做解析
            if (token == JsonToken.BEGIN_OBJECT) {
                String s = String.format("client要的是%1$s类型,server给的是%2$s类型，请检查", JsonToken.BEGIN_ARRAY, JsonToken.BEGIN_OBJECT);
                ParseLogger.logMismatch(s);
                // A whole object, with everything nested in it, is skipped rather than just its
                // first token.
                GsonHelper.skipValue(in);
                return null;
            }
            if (token == JsonToken.NUMBER) {
                String s = String.format("client要的是%1$s类型,server给的是%2$s类型，请检查", JsonToken.BEGIN_ARRAY, JsonToken.NUMBER);
                ParseLogger.logMismatch(s);
                in.nextDouble();
                return null;
            }
            //集合泛型解析是个字符串，可能是后台数据类型给的不更，直接再次转换
            if (token == JsonToken.STRING) {
                // Consumes the string before deciding, so both branches leave the reader past the
                // value.
                String s = in.nextString();
                // For example, "[1,2]" is parsed by JsonConverter into the class of a fresh
                // collection with the element type E.
                if (s.startsWith("[") && s.endsWith("]")) {//此为不规范写法，暂时解析到容错
                    ParseLogger.logRecovered(String.format("client要的是%1$s类型,server给的是%2$s类型，请检查", JsonToken.BEGIN_ARRAY, JsonToken.STRING) + "\nvalue:" + s);
                    // The constructed instance serves only for its class, e.g. ArrayList for a
                    // declared List, so the nested text is parsed into that class with the element
                    // type E.
                    return JsonConverter.fromJson(s, TypeToken.getParameterized(constructor.construct().getClass(), elementType).getType());
                } else {
                    String s1 = String.format("client要的是%1$s类型,server给的是%2$s类型，请检查", JsonToken.BEGIN_ARRAY,
                            Boolean.valueOf(s) ? JsonToken.STRING + "_" + JsonToken.BOOLEAN : JsonToken.STRING);
                    ParseLogger.logMismatch(s1 + "\nvalue:" + s);
                }
                return null;
            }
            if (token == JsonToken.NAME) {
                String s = String.format("client要的是%1$s类型,server给的是%2$s类型，请检查", JsonToken.BEGIN_ARRAY, JsonToken.NAME);
                ParseLogger.logMismatch(s);
                // Consumes the property name so the reader moves on past the mismatched token.
                in.nextName();
                return null;
            }
            if (token == JsonToken.BOOLEAN) {
                String s = String.format("client要的是%1$s类型,server给的是%2$s类型，请检查", JsonToken.BEGIN_ARRAY, JsonToken.BOOLEAN);
                ParseLogger.logMismatch(s);
                in.nextBoolean();
                return null;
            }
            // Only BEGIN_ARRAY is expected past the checks above; an end-of-array, end-of-object
            // or end-of-document token makes beginArray throw.
            Collection<E> collection = this.constructor.construct();
            in.beginArray();

            while (in.hasNext()) {
                E instance = this.elementTypeAdapter.read(in);
                // Each element goes through the element adapter, including JSON nulls, which are
                // added as they come back.
                collection.add(instance);
            }

            in.endArray();
            return collection;
        }

        @Override
        public void write(JsonWriter out, Collection<E> collection) throws IOException {
            // A null collection is written as JSON null, not as an empty array.
            if (collection == null) {
                out.nullValue();
            } else {
                out.beginArray();
                Iterator<E> iterator = collection.iterator();

                while (iterator.hasNext()) {
                    E element = iterator.next();
                    this.elementTypeAdapter.write(out, element);
                }

                out.endArray();
            }
        }
    }
}
