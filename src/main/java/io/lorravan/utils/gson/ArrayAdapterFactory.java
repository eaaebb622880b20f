/*
 * Lets Gson read a List whose JSON may be either a single object or an array of objects, and
 * yields a list in both cases. The factory only answers for the raw type List with a plain class
 * as its element type. The adapter it builds reads each element with a fresh default Gson, so
 * elements go through Gson's standard mapping and not through this factory.
 */
package io.lorravan.utils.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArrayAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        TypeAdapter<T> result = null;

        try {
            // For List<Foo> the type is a ParameterizedType whose first argument is Foo.class. A
            // raw List, or an element type such as List<Bar>, makes a cast throw; the catch then
            // leaves the result null, so Gson falls back to its other adapters.
            if (type.getRawType() == List.class) {
                Type[] typeArguments = ((ParameterizedType) type.getType())
                        .getActualTypeArguments();
                result = (TypeAdapter<T>) new ArrayAdapter(
                        (Class<?>) typeArguments[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public class ArrayAdapter<T> extends TypeAdapter<List<T>> {
        private Class<T> adapterclass;

        public ArrayAdapter(Class<T> adapterclass) {
            this.adapterclass = adapterclass;
        }

        @Override
        public void write(JsonWriter out, List<T> value) throws IOException {

        }

        @Override
        public List<T> read(JsonReader in) throws IOException {
            List<T> list = new ArrayList<T>();
            Gson gson = new Gson();
            // A lone object gives a one-element list and an array gives one entry per element. Any
            // other token, such as null or a string, is skipped and an empty list comes back.
            if (in.peek() == JsonToken.BEGIN_OBJECT) {
                list.add(gson.<T>fromJson(in, adapterclass));
            } else if (in.peek() == JsonToken.BEGIN_ARRAY) {
                in.beginArray();
                while (in.hasNext()) {
                    list.add(gson.<T>fromJson(in, adapterclass));
                }
                in.endArray();
            } else {
                in.skipValue();
            }
            return list;
        }

    }


}
