/*
 * Fills objects from json-simple data by reflection and converts arrays between JSON and Java
 * forms. objectFromJson creates an instance and passes each JSON key and value to ReflectionUtil.
 * arraylistOfObjectsFromJson applies objectFromJson to each element.
 */
package com.mirator.gdx_core.util;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class JSONReflection {

    private static ReflectionUtil reflectionUtil = new ReflectionUtil();

    /**
     * Only public fields are found by getField. The method returns true after assigning the field.
     * A missing field, or any other exception, returns false. A null value also returns false,
     * because the log call throws before the assignment and that exception is caught.
     */
    public static boolean set(Object o, String name, Object value)
    {

        Class clazz = o.getClass();

        while (clazz != null)
        {
            try {
                Field field = clazz.getField(name);

                Gdx.app.log("JSONReflection", "set "+name+"("+field.getType().getSimpleName()+")"+" " +
                        " to "+value+"("+value.getClass().getSimpleName()+")");
                field.setAccessible(true);
                field.set(o, value);
                return true;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e)
            {
                e.printStackTrace();
                break;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T> T objectFromJson(Class<T> clazz, Object source)
    {
        // The source must be a JSONObject. Each key is passed unchanged as the field name,
        // together with its raw parsed value.
        T object = (T) reflectionUtil.instantiateFromClass(clazz);
        JSONObject json = (JSONObject)source;
        for (Object key : json.keySet())
        {
            Object value = json.get(key);
            reflectionUtil.setFieldValueOfObject(object, clazz, (String)key, value);
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> arraylistOfObjectsFromJson(Class clazz, Object source)
    {
        // The source must be a JSONArray of JSONObjects. The result keeps array order.
        JSONArray array = (JSONArray)source;
        ArrayList<T> list = new ArrayList<>();
        for (Object object : array)
        {
            list.add((T)objectFromJson(clazz, object));
        }
        return list;
    }

    public static Integer[] numbersArray2IntArray(JSONArray jsonArray)
    {
        int size = jsonArray.size();
        Integer[] array = new Integer[size];
        for (int i = 0; i < size; i++)
            array[i] = ((Long)jsonArray.get(i)).intValue();
        return array;
    }

    public static List<String> stringsArray2StringList(JSONArray array)
    {
        List<String> list = new ArrayList<>();
        int size = array.size();
        for (int i = 0; i < size; i++)
            list.add((String)array.get(i));
        return list;
    }

    public static JSONArray longArray2JSONArray(final long[] array)
    {
        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < array.length; i++)
            jsonArray.add(array[i]);
        return jsonArray;
    }
}
