/*
 * Gson adapter for values whose declared type is Object, installed through FACTORY. Reading
 * recurses once per nested array or object value, building the containers bottom-up. Writing hands
 * the value to the adapter Gson picks for its runtime class.
 */
package com.lanvilio.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Adapts values whose static type is Object: reads JSON into lists, maps, strings,
 * doubles and booleans, and writes values with the adapter of their runtime type.
 */
public final class ObjectTypeAdapter extends TypeAdapter<Object> {

  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings("unchecked")
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null for every other raw type lets Gson try its other factories, so declared
      // types keep their own adapters.
      return type.getRawType() == Object.class ? (TypeAdapter<T>) new ObjectTypeAdapter(gson) : null;
    }
  };

  private final Gson gson;

  ObjectTypeAdapter(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Object read(JsonReader in) throws IOException {
    JsonToken token = in.peek();
    Object o;
    switch (token) {
      case BEGIN_ARRAY:
        o=new ArrayList<Object>();
        in.beginArray();
        while (in.hasNext()) {
          ((ArrayList<Object>)o).add(read(in));
        }
        in.endArray();
        break;

      case BEGIN_OBJECT:
        // LinkedTreeMap keeps keys in insertion order. A repeated name replaces the earlier value
        // through put.
        o=new LinkedTreeMap<String, Object>();
        in.beginObject();
        while (in.hasNext()) {
          ((Map<String,Object>)o).put(in.nextName(), read(in));
        }
        in.endObject();
        break;

      case STRING:
        o=in.nextString();
        break;

      case NUMBER:
        // Every JSON number comes back as a Double, so 3 reads as 3.0 and integers above 2^53 lose
        // precision.
        return in.nextDouble();

      case BOOLEAN:
        o=in.nextBoolean();
        break;

      case NULL:
        in.nextNull();
        return null;

      default:
        throw new IllegalStateException();
    }
    return o;
  }

  @Override
  public void write(JsonWriter out, Object value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    TypeAdapter<Object> typeAdapter = (TypeAdapter<Object>) gson.getAdapter(value.getClass());
    // A bare Object resolves back to this adapter. Writing {} here stops write from calling itself
    // forever.
    if (typeAdapter instanceof ObjectTypeAdapter) {
      out.beginObject();
      out.endObject();
      return;
    }

    typeAdapter.write(out, value);

  }
}
