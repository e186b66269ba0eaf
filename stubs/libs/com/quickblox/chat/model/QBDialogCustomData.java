// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.chat.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Free fields of a dialog. In JSON it is a plain object of its fields; numbers read back from JSON
 * are Integer when whole, so the typed getters give what was put.
 */
@JsonAdapter(QBDialogCustomData.Adapter.class)
public class QBDialogCustomData implements Serializable {

    private LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    public void put(String name, Object value) {
        fields.put(name, value);
    }

    public void putBoolean(String name, Boolean value) {
        fields.put(name, value);
    }

    public void putString(String name, String value) {
        fields.put(name, value);
    }

    public void putInteger(String name, Integer value) {
        fields.put(name, value);
    }

    public void putArray(String name, List<?> value) {
        fields.put(name, value);
    }

    public Object get(String name) {
        return fields.get(name);
    }

    public String getString(String name) {
        Object value = fields.get(name);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String name) {
        Object value = fields.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            return Integer.valueOf((String) value);
        }
        return null;
    }

    public Boolean getBoolean(String name) {
        Object value = fields.get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return null;
    }

    public List<?> getArray(String name) {
        Object value = fields.get(name);
        return value instanceof List ? (List<?>) value : null;
    }

    /** Reads and writes the fields as a flat JSON object. */
    public static class Adapter extends TypeAdapter<QBDialogCustomData> {

        private static final Gson GSON = new Gson();

        @Override
        public void write(JsonWriter out, QBDialogCustomData value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            JsonObject object = new JsonObject();
            for (Map.Entry<String, Object> field : value.fields.entrySet()) {
                object.add(field.getKey(), GSON.toJsonTree(field.getValue()));
            }
            GSON.toJson(object, out);
        }

        @Override
        public QBDialogCustomData read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            if (!element.isJsonObject()) {
                return null;
            }
            QBDialogCustomData data = new QBDialogCustomData();
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                data.fields.put(field.getKey(), toJava(field.getValue()));
            }
            return data;
        }

        private static Object toJava(JsonElement element) {
            if (element == null || element.isJsonNull()) {
                return null;
            }
            if (element.isJsonArray()) {
                ArrayList<Object> list = new ArrayList<>();
                for (JsonElement item : (JsonArray) element) {
                    list.add(toJava(item));
                }
                return list;
            }
            if (element.isJsonObject()) {
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    map.put(entry.getKey(), toJava(entry.getValue()));
                }
                return map;
            }
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                BigDecimal number = primitive.getAsBigDecimal();
                try {
                    return number.intValueExact();
                } catch (ArithmeticException notAnInt) {
                    return number.doubleValue();
                }
            }
            return primitive.getAsString();
        }
    }
}
