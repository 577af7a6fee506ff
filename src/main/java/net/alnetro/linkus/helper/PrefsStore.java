/*
 * Persists strings and Gson-serialized objects in one private SharedPreferences file named after
 * the app package. Objects are stored under their class's simple name, and lists under a
 * caller-chosen key with an explicit Type. Every write uses commit, which blocks until the value
 * is stored. Reads go through JsonUtils, so a missing entry comes back as null.
 */
package net.alnetro.linkus.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class PrefsStore {

    /***
     * Stores the object as json under its class's simple name.
     * @param context
     * @param obj
     */
    public static void saveObject(Context context, Object obj) {
        if (context == null || obj == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String json = gson.toJson(obj);
        // Classes with the same simple name in different packages use this same key and overwrite
        // each other's entry.
        String classSimpleName = obj.getClass().getSimpleName();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(classSimpleName, json);
        editor.commit();
    }

    /**
     * Loads an object stored under its class's simple name.
     * @param context 
     * @param classOfT 
     */
    public static <T> T loadObject(Context context, Class<T> classOfT) {
        if (null == context) {
            return null;
        }
        String json = "";
        SharedPreferences prefs = null;
        if (null != context) {
            prefs = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            // A missing entry yields "", which fromJson turns into null.
            json = prefs.getString(classOfT.getSimpleName(), "");
        }
        return JsonUtils.fromJson(json, classOfT);
    }

    /***
     * @param context
     * @param key
     * @return the stored string, or "" if absent
     */
    public static String getString(Context context, String key) {
        // context is used without a null check, so a null context throws here, in putString and in
        // both list methods.
        final SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
    
    public static void putString(Context context,String key,String value) {
    	final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(key, value);
    	editor.commit();
	}
    
    /**
     * type should describe an ArrayList, since the parsed object is cast to one. An absent key
     * reads as an empty string and yields null.
     */
    public static <T> ArrayList<T> getList(Context context,String key,Type type){
    	String json = getString(context, key);
    	return (ArrayList<T>) JsonUtils.fromJsonType(json, type);
    }
    
    /**
     * A null list or a null type stores an empty string, which getList then reads back as null.
     */
    public static <T> void putList(Context context,String key,ArrayList<T> list,Type type){
    	String json = JsonUtils.toJsonType(list, type);
    	putString(context, key, json);
    }
}
