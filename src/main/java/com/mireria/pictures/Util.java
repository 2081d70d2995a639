/*
 * Gson asks the factory for every type it adapts; it answers null for anything but int and
 * Integer, so Gson uses its default adapters there, and for those two it returns one adapter that
 * reads loosely and writes normally.
 */
package com.mireria.pictures;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class Util {

    /**
     * Reads the integers that the server sends as numbers, as numeric strings or as empty strings;
     * an empty string or null reads as null, which leaves an int field at 0.
     */
    public static final TypeAdapterFactory UNRELIABLE_INTEGER_FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != Integer.class && type.getRawType() != int.class) {
                return null;
            }
            return (TypeAdapter<T>) new TypeAdapter<Integer>() {
                @Override
                public void write(JsonWriter out, Integer value) throws IOException {
                    out.value(value);
                }

                @Override
                public Integer read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // nextString also accepts a number token and returns its text, so 5, "5" and "
                    // 5 " all parse to 5; a decimal such as "2.5", or other text, throws
                    // NumberFormatException.
                    String value = in.nextString().trim();
                    return value.isEmpty() ? null : Integer.valueOf(value);
                }
            };
        }
    };
}
