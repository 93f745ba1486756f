package com.zenvolor.util.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that can be exchanged as JSON.
 */
public interface ExchangableJsonObject {

    /**
     * @return the JSON tree of this object
     */
    ObjectNode toJson();

    /**
     * @return this object as org.json object
     */
    JSONObject toJsonOld() throws JSONException;

    /**
     * @return the JSON text of this object as bytes
     */
    byte[] toBytes() throws JsonProcessingException;
}
