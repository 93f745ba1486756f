/*
 * Converts subclasses to and from JSON through one shared Jackson mapper from JacksonUtil, with
 * static factories that read JsonNode trees, strings, org.json objects, byte arrays and maps into
 * a requested subclass. The text written by toString is the hub of the instance methods:
 * toJsonOld, toMap, clone, equals and hashCode all derive from it. Any change in how the mapper
 * writes an object therefore changes copying, equality and hashing together.
 */
package com.zenvolor.util.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for objects that are exchanged as JSON, serialized and parsed with Jackson.
 */
public abstract class AbstractExchangeObject implements ExchangableJsonObject, Cloneable {
    public static <X extends ExchangableJsonObject> X fromJson(
            Class<X> clazz, JsonNode json) throws JsonProcessingException {
        return getMapper().treeToValue(json, clazz);
    }
    
    public static <X extends ExchangableJsonObject> X fromJson(
            Class<X> clazz, String json) throws JsonProcessingException, IOException {
        return getMapper().readValue(json, clazz);
    }
    
    public static <X extends ExchangableJsonObject> X fromJson(Class<X> clazz, JSONObject json)
            throws JsonProcessingException, IOException {
        // The org.json object is written out as text and reparsed, not converted tree to tree.
        return getMapper().readValue(json.toString(), clazz);
    }
    
    public static <X extends ExchangableJsonObject> X fromJsonString(
            Class<X> clazz, String jsonString) throws JsonProcessingException, IOException {
        return getMapper().readValue(jsonString, clazz);
    }
    
    public static <X extends ExchangableJsonObject> X fromBytes(
            Class<X> clazz, byte[] bytes) throws JsonProcessingException, IOException {
        return getMapper().readValue(bytes, clazz);
    }
    
    public static <X extends ExchangableJsonObject> X fromMap(
            Class<X> clazz, Map<String, ? extends Object> objectMap) throws IllegalArgumentException {
        return getMapper().convertValue(objectMap, clazz);
    }
    
    /**
     * Every read and write here goes through this mapper, so its settings decide the property
     * names, the output order and the handling of unknown fields for all methods.
     */
    private static ObjectMapper getMapper() {
        return JacksonUtil.getDefaultMapper();
    }

    @Override
    public ObjectNode toJson() {
        return getMapper().valueToTree(this);
    }
    
    @Override
    public JSONObject toJsonOld() throws JSONException {
        // A Jackson failure inside toString arrives here as a RuntimeException and is rethrown as
        // JSONException.
        try {
            return new JSONObject(toString());
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }
    
    @Override
    public String toString() throws RuntimeException {
        try {
            return getMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeTo(Writer writer) throws IOException {
        getMapper().writeValue(writer, this);
    }
    
    public String toString(Class<?> viewClass) throws RuntimeException {
        try {
            // Output holds only the properties that the Jackson view rules admit for viewClass.
            return getMapper().writerWithView(viewClass).writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public byte[] toBytes() throws JsonProcessingException {
        return getMapper().writeValueAsBytes(this);
    }
    
    public Map<String, Object> toMap() throws JsonParseException, JsonMappingException, IOException, RuntimeException
    {
        // The object is serialized and then parsed back, so nested objects return as plain maps,
        // lists and boxed values, not as their original types.
        return getMapper().readValue(toString(), new TypeReference<HashMap<String,Object>>(){});
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is made by serializing and reparsing as the runtime class, so only properties
        // the mapper both writes and reads survive. Any failure becomes a RuntimeException, not
        // CloneNotSupportedException.
        try {
            return AbstractExchangeObject.fromJson(getClass(), toString());
        } catch (Exception e) {
            throw new RuntimeException("Could not clone by converting to String and parsing it", e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The argument passes this check when its class is this object's class or a subclass of
        // it.
        if(obj == null || ! getClass().isAssignableFrom(obj.getClass())) {
            return false;
        }

        // Compares serialized forms, so equality depends on property order in the output and
        // stays in step with hashCode.
        return toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so a change to any serialized property
        // changes the hash.
        return toString().hashCode();
    }
}
