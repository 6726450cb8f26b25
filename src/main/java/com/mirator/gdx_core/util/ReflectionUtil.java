/*
 * Copies an object's public fields into a storage adapter and back by reflection, choosing the
 * adapter's put or get method from each field's type name. Values are stored under the key
 * "SimpleClassName:fieldName". putObject hands each field to execPut, and getObject builds a fresh
 * instance through instantiateFromClass and fills it from the matching getters. Fields whose type
 * name contains "IncrementalChange" are skipped in both directions, and a reflection failure is
 * printed before that field is skipped. setFieldValueOfObject sets one named public field,
 * converting numbers for int and float fields.
 */
package com.mirator.gdx_core.util;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {

    /**
     * getFields returns public fields, inherited ones included; e.g. public int bet on
     * BaseMultiplayerGameSettings is written under "BaseMultiplayerGameSettings:bet" by putInt.
     */
    public void putObject(BaseStorageAdapterImpl preferences, Object o) {
        Field[] fields;
        String baseClassName, baseFieldName;

        fields=o.getClass().getFields();
        baseClassName = o.getClass().getSimpleName();
        for(Field f : fields) {
            try {
                f.setAccessible(true);
                baseFieldName=f.getName();
                execPut(preferences, baseClassName, baseFieldName, f.getType(), f.get(o));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void execPut(BaseStorageAdapterImpl preferences, String baseClassName, String baseFieldName, Class classType, Object object) {
        Class cls = preferences.getClass();
        String suffix = classType.getSimpleName();
        // The first letter is upper-cased and the rest lower-cased, so int gives putInt, long
        // gives putLong and String gives putString.
        String putMethodName = "put" + suffix.substring(0, 1).toUpperCase() + suffix.substring(1).toLowerCase();
        Method method;

        if(suffix.contains("IncrementalChange")) { // fields of IncrementalChange types are not stored
            return;
        }

        try {
            // The method must take exactly (String, field type), so a primitive long field needs
            // putLong(String, long). Only methods declared directly on the adapter's runtime class
            // are found, not inherited ones.
            method = cls.getDeclaredMethod(putMethodName, String.class, classType);
            method.invoke(preferences, baseClassName+":"+baseFieldName, object);
        } catch (NoSuchMethodException e) {
            // A missing put method leaves only this field unstored; putObject's loop goes on with
            // the next field.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Raised when the put method itself throws; the log names the key and the value.
            Gdx.app.log("Reflection", "InvocationTargetException " + String.valueOf(baseClassName
                    + ":" + baseFieldName + "=" + String.valueOf(object)));
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


    }

    /**
     * newInstance needs an accessible no-argument constructor; on failure the trace is printed and
     * null is returned.
     */
    public Object instantiateFromClass(Class cls) {
        Object o = null;

        try {
            o=cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Mirror of putObject: each public field gets the result of get<Type>(key), and Field.set
     * unboxes a returned Long into a long field.
     */
    public Object getObject(BaseStorageAdapterImpl preferences, Class cls) {
        Object o;
        Field[] fields;
        String baseClassName;

        o = instantiateFromClass(cls);
        fields=cls.getFields();
        baseClassName = cls.getSimpleName();
        for(Field f : fields) {
            f.setAccessible(true);
            Object value;
            Class type = f.getType();
            String typeName = type.getSimpleName();
            if(typeName.contains("IncrementalChange")) { // fields of IncrementalChange types are not loaded
                continue;
            }
            // Uses the same naming as execPut, so a float field looks up getFloat and a String
            // field getString.
            String getMethodName = "get" + typeName.substring(0, 1).toUpperCase() + typeName.substring(1).toLowerCase();
            try {
                // The getter is matched by name and a single String parameter only; its return
                // type is first checked when f.set assigns the value.
                value = preferences.getClass().getDeclaredMethod(getMethodName, String.class).invoke(preferences, baseClassName+":"+f.getName());
                f.set(o, value);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Gdx.app.log("ReflectionUtil", e.getMessage() + " " + getMethodName + " " + baseClassName+":"+getMethodName + " " + f.getName());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return o;
    }

    /**
     * Returns true once the field is set, and false for a missing field, denied access or an
     * incompatible value. Example: Double 2.9 for an int field becomes 2, because intValue
     * truncates.
     */
    public boolean setFieldValueOfObject(Object mainObject, Class clazz, String field,
                                         Object value) {
        boolean result = false;
        Field fld = null;
        try {
            fld = clazz.getField(field);
            fld.setAccessible(true);
            // JSON numbers come as Long or Double; an int or float field takes them converted.
            if (value instanceof Number && fld.getType() == int.class) value = ((Number) value).intValue();
            // Long 3 for a float field becomes 3.0f; fields of any other type, long included, take
            // the value unchanged.
            if (value instanceof Number && fld.getType() == float.class) value = ((Number) value).floatValue();
            fld.set(mainObject, value);
            result = true;
        } catch (NoSuchFieldException e) {
            result = false;
        } catch (IllegalAccessException e) {
            result = false;
        } catch (IllegalArgumentException e) {
            result = false;
        }
        return result;
    }
}
