package net.alnetro.linkus.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public final class JsonUtils {
    /***
     * Using Gson to find the corresponding target entity object, in which the json string should be created using Gson.
     * 
     * @param json json string
     * @param classOfT bean class
     * @return bean object, or null for a null or empty json string
     * @throws JsonSyntaxException
     */
    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        T bean = null;
        if (null != json && !"".equals(json)) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            bean = gson.fromJson(json, classOfT);
        }
        return bean;
    }

    public static String toJson(Object bean) {
        String json = "";
        if (null != bean) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            json = gson.toJson(bean);
        }
        return json;
    }
    
    /**
     * Parses json into an object of the given type, or returns null for an empty string or null type.
     */
    public static Object fromJsonType(String json, Type type) throws JsonSyntaxException{
    	Object bean = null;
    	// Unlike fromJson, a null json gets past this check and goes to Gson.
    	if (!"".equals(json) && null != type) {
    		GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            bean = gson.fromJson(json, type);
		}
		return bean;
    }
    
    /**
     * Passing the type keeps generic element types, such as those in lists, that getClass would
     * lose.
     */
    public static String toJsonType(Object bean, Type type){
    	String json = "";
        if (null != bean && null != type) {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            json = gson.toJson(bean, type);
        }
        return json;
    }
    
}
