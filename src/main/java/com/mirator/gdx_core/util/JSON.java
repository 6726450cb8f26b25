/*
 * Provides static helpers to build JSON objects from key/value pairs, convert json-simple arrays
 * to Java lists, and parse strings into arrays without returning null.
 */
package com.mirator.gdx_core.util;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Esta clase facilita el acceso al parseo de JSON's y la creación de objetos JSON
 *
 */
@SuppressWarnings("unused")
public class JSON {
    public static JSONObject toJSON(Object... objects)
    {
        JSONObject json = new JSONObject();
        // Arguments are read as key, value pairs, and a trailing unpaired element is ignored. For
        // example, toJSON("a",1,"b") gives {"a":1}. A pair with a null key is skipped.
        for(int i = 0;i+1 < objects.length;i+=2)
        {
            if(objects[i] != null) json.put(objects[i], objects[i+1]);

        }
        return json;
    }

    public static ArrayList<String> fromJSONArray(JSONArray jsonArray){
        ArrayList list = new ArrayList<>();
        // Elements are copied without any type check into a list declared as String.
        for (Object obj : jsonArray) {
            list.add(obj);
        }
        return list;
    }

    public static ArrayList<Integer> intsFromJSONArray(JSONArray jsonArray){
        ArrayList<Integer> list = new ArrayList<>();
        // json-simple parses whole numbers as Long, so each element is cast to Long and then
        // narrowed with intValue.
        for (Long obj : ((Iterable<Long>)jsonArray)) {
            list.add(obj.intValue());
        }
        return list;
    }

    public static JSONArray fromString(String str)
    {
        // Null input, unparsable text, or JSON that is not an array all return a new empty array,
        // never null.
        if(str == null)return new JSONArray();
        Object obj = JSONValue.parse(str);
        if(obj == null || !(obj instanceof JSONArray))return new JSONArray();
        return (JSONArray) obj;
    }
}
