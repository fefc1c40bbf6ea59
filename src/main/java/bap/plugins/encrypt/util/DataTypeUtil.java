package bap.plugins.encrypt.util;

import com.jayway.jsonpath.DocumentContext;

import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * JSON value types for JsonPath reads.
 */
public class DataTypeUtil {

    /**
     * The type to read the value at path as, so that its toString is JSON text: JSONObject for an
     * object, JSONArray for an array, the value's own class otherwise.
     */
    public static Class<?> getJSONType(DocumentContext context, String path) {
        Object value = context.read(path);
        if (value instanceof Map) {
            return JSONObject.class;
        }
        if (value instanceof List) {
            return JSONArray.class;
        }
        return value == null ? Object.class : value.getClass();
    }
}
