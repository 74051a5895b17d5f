package com.cynorel.rmp.utils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * The API sends numbers as JSON numbers or as strings: "12" reads as 12, while "" and null read as
 * null. Written back as a plain number.
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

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
        String value = in.nextString().trim();
        try {
            return value.isEmpty() ? null : new BigDecimal(value).intValue();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
