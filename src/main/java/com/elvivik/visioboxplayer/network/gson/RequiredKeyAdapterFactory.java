/*
 * Gson factory that wraps the delegate adapter for every type so that, after reading, each field
 * annotated JsonRequired is checked. A null required array is replaced by an empty array of its
 * component type; any other null required reference makes read throw IllegalArgumentException, and
 * primitive fields are never checked. Writing passes straight through.
 */
package com.elvivik.visioboxplayer.network.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.elvivik.visioboxplayer.data.responses.JsonRequired;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class RequiredKeyAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {

        // The delegate is the adapter Gson would use without this factory, so reading and writing
        // are unchanged apart from the check.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);

        return new TypeAdapter<T>() {
            private <T> void validateNullValue(T t, Field field) {
                // Lets reflection read and write private fields.
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                Object fieldValue;
                try {
                    fieldValue = field.get(t);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }

                if (!fieldType.isPrimitive() && fieldValue == null) {
                    if (fieldType.isArray()) {
                        // Example: a null String[] field becomes new String[0], so callers can
                        // iterate without a null check.
                        Object array = Array.newInstance(fieldType.getComponentType(), 0);
                        try {
                            field.set(t, array);
                        } catch (IllegalAccessException e) {
                            throw new IllegalArgumentException(field + " is null");
                        }
                    } else {
                        throw new IllegalArgumentException(field + " is null");
                    }
               }
            }

            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {
                T t = delegate.read(in);
                if (t != null) {
                    // Only fields declared on the runtime class itself are visited, not inherited
                    // ones; a null result, as from JSON null, is returned unchecked.
                    Field[] fields = t.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if (field.isAnnotationPresent(JsonRequired.class)) {
                            validateNullValue(t, field);
                        }
                    }
                }
                return t;
            }
        };
    }
}
