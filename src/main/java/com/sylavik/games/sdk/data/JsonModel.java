/*
 * Base for models parsed from JSON: fromJsonString parses the text and hands the object to
 * fromJsonObject, which subclasses override to read their fields.
 */
package com.sylavik.games.sdk.data;

import org.json.JSONObject;

public class JsonModel implements JsonParsable {
    @Override
    public void fromJsonString(String json) {
        // Null input leaves the model unchanged. Malformed JSON is caught and printed, which also
        // leaves fields as they were.
        if (json == null) return;
        try{
            fromJsonObject(new JSONObject(json));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void fromJsonObject(JSONObject obj) {

    }

    @Override
    public String toJsonString() {
        // Passing null to orEmpty means this always yields "{}".
        return orEmpty(null).toString();
    }

    public JSONObject orEmpty(JSONObject obj){
        return obj == null ? new JSONObject() : obj;
    }

}
