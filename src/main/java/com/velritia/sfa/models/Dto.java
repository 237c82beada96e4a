/*
 * Abstract JSON converter. Subclasses supply the single-object fromJson(JSONObject) and toJson(T),
 * and the base builds the string and array variants on top of them. Parse errors in whole-string
 * input propagate, while bad rows inside an array are skipped.
 */
package com.velritia.sfa.models;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Dto<T> {

    /**
     * Any JSONException from a single entity aborts the whole list.
     */
    public String toJson(ArrayList<T> entities) throws JSONException {
        JSONArray array = new JSONArray();
        for (T entity : entities) {
            JSONObject jsonOb = toJson(entity);
            array.put(jsonOb);
        }
        return array.toString();
    }

    public T fromJson(String content) throws JSONException, ParseException {
        JSONObject json = new JSONObject(content);
        return fromJson(json);
    }

    /**
     * A string that is not a JSON array throws here rather than yielding an empty list.
     */
    public ArrayList<T> fromJsonArray(String content) throws JSONException {
        JSONArray array = new JSONArray(content);
        return fromJsonArray(array);
    }

    /**
     * A row that is not an object, or fails to parse, is printed and skipped. The returned list
     * can therefore be shorter than the array, and it is empty for an empty array.
     */
    public ArrayList<T> fromJsonArray(JSONArray array) {
        ArrayList<T> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {

            try {
                JSONObject row = array.getJSONObject(i);
                T newEntity = fromJson(row);
                list.add(newEntity);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return list;
    }


    public abstract T fromJson(JSONObject jobj) throws JSONException, ParseException;

    public abstract JSONObject toJson(T obj) throws JSONException;

}
