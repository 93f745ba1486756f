package com.zenvolor.util.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.zenvolor.util.comparing.AlphanumericComparator;
import com.zenvolor.util.formatting.StringUtil;
import com.zenvolor.util.tuple.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * Never returns null: a null object and an object without keys both yield an empty array, so
	 * callers can iterate the result directly.
	 */
	public static String[] getNames(JSONObject object) {
		if (object == null) {
			return new String[0];
		} else {
			String[] ret = JSONObject.getNames(object);
			if (ret == null) {
				return new String[0];
			}
			return ret;
		}
	}

	/**
	 * Matches the bare prefix or the prefix followed by an underscore, so prefix "a" selects "a"
	 * and "a_1" but not "ab".
	 */
	public static List<String> getNamesWithPrefix(JSONObject object, String prefixWithoutUnderscore) {
		List<String> l = new ArrayList<String>();
		for (String s : getNames(object)) {
			if (s.startsWith(prefixWithoutUnderscore) &&

			(s.length() == prefixWithoutUnderscore.length() ||

			s.charAt(prefixWithoutUnderscore.length()) == '_')) {

				l.add(s);
			}
		}
		return l;
	}

	/**
	 * Only text that starts with '{' and ends with '}' is parsed; anything else, and any parse
	 * error, gives null instead of an exception.
	 */
	public static JSONObject parseObject(String jsonObject) {
		if (isJSONObject(jsonObject)) {
			try {
				return new JSONObject(jsonObject);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Same contract as parseObject for arrays: null unless the text is bracketed and parses.
	 */
	public static JSONArray parseArray(String jsonArray) {
		if (isJSONArray(jsonArray)) {
			try {
				return new JSONArray(jsonArray);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Paths are '/'-separated; a step under an array must be written as "[n]", e.g.
	 * "items/[2]/name". A blank path or null object gives null, "/" gives the object itself, and a
	 * missing step gives null.
	 */
	public static Object getObjectFromJsonByPath(JSONObject jsonObject, String path) throws JSONException {
		if (StringUtils.isBlank(path) || jsonObject == null) {
			return null;
		}
		path = path.trim();

		if ("/".equals(path)) {
			return jsonObject;
		}

		Pair<String, String> stepAndRemainingTrace = splitPath(path);

		Object stepObject = jsonObject.opt(stepAndRemainingTrace.getLeft());

		// not found
		if (stepObject == null) {
			return null;
		}

		// found object at path
		if (stepAndRemainingTrace.getRight() == null) {
			return stepObject;
		}

		// must be json object or array to walk the path further
		if (stepObject instanceof JSONObject) {
			return getObjectFromJsonByPath((JSONObject) stepObject, stepAndRemainingTrace.getRight());
		} else if (stepObject instanceof JSONArray) {
			return getObjectFromJsonByPath((JSONArray) stepObject, stepAndRemainingTrace.getRight());
		} else {
			throw new JSONException("Invalid type of property '" + stepAndRemainingTrace.getLeft() + "' ("
					+ stepObject.getClass().getName() + "): " + stepObject.toString());
		}
	}

	/**
	 * The first step must have the form "[n]". A non-numeric index throws NumberFormatException,
	 * and an index out of range gives null through opt.
	 */
	public static Object getObjectFromJsonByPath(JSONArray jsonArray, String path) throws JSONException {
		if (StringUtils.isBlank(path) || jsonArray == null) {
			return null;
		}
		path = path.trim();

		Pair<String, String> stepAndRemainingTrace = splitPath(path);

		if (!isJSONArray(stepAndRemainingTrace.getLeft())) {
			throw new IllegalArgumentException("Wrong syntax for array index: " + stepAndRemainingTrace.getLeft());
		}

		String arrayIndexString = stepAndRemainingTrace.getLeft().substring(1,
				stepAndRemainingTrace.getLeft().length() - 1);

		int arrayIndex = Integer.parseInt(arrayIndexString);

		Object stepObject = jsonArray.opt(arrayIndex);

		// not found
		if (stepObject == null) {
			return null;
		}

		// found object at path
		if (stepAndRemainingTrace.getRight() == null) {
			return stepObject;
		}

		// must be json object or array to walk the path further
		if (stepObject instanceof JSONObject) {
			return getObjectFromJsonByPath((JSONObject) stepObject, stepAndRemainingTrace.getRight());
		} else if (stepObject instanceof JSONArray) {
			return getObjectFromJsonByPath((JSONArray) stepObject, stepAndRemainingTrace.getRight());
		} else {
			throw new JSONException("Invalid type of array item '" + arrayIndex + "' ("
					+ stepObject.getClass().getName() + "): " + stepObject.toString());
		}
	}

	/**
	 * Treats the literal strings "", "null" and "undefined" as absent as well as a missing key or
	 * JSON null, since such values can arrive as text.
	 */
	public static boolean isValueUndefinedOrNull(JSONObject object, String key) {
		if (object == null || object.isNull(key)) {
			return true;
		}

		Object attr = object.opt(key);
		return attr instanceof String && ("".equals(attr) || "null".equals(attr) || "undefined".equals(attr));
	}

	/**
	 * Fetches the parameter as a JSON array and returns its items as strings
	 * 
	 * @param jsonObject
	 * @param parameterName
	 * @return
	 * @throws JSONException
	 */
	public static List<String> getStringListFromJsonParameter(JSONObject jsonObject, String parameterName)
			throws JSONException {
		return getStringListFromJsonArray(getJsonArrayFromParameter(jsonObject, parameterName));
	}

	/**
	 * Never returns null: blank input gives an empty array, and text that does not parse as an
	 * array is wrapped as a single string item, so "a" becomes ["a"].
	 */
	public static JSONArray getJsonArrayFromString(String value) {
		if (StringUtils.isBlank(value)) {
			return new JSONArray();
		}
		String myValue = StringUtil.unescapeXml(value.trim());
		try {
			return new JSONArray(myValue);
		} catch (JSONException e) {
			JSONArray a = new JSONArray();
			a.put(myValue);
			return a;
		}
	}

	public static JSONArray getJsonArrayFromCollection(Collection collection) {
		JSONArray a = new JSONArray();
		for (Object o : collection) {
			a.put(o);
		}
		return a;
	}

	public static JSONArray getJsonArrayFromList(List list) {
		return getJsonArrayFromCollection(list);
	}

	/**
	 * Never returns null: null or unparseable text gives an empty object.
	 */
	public static JSONObject getJsonObjectFromString(String value) {
		if (value != null) {
			String myValue = value.trim();
			try {
				return new JSONObject(myValue);
			} catch (JSONException e) {
				return new JSONObject();
			}
		} else {
			return new JSONObject();
		}
	}

	/**
	 * A real array value is returned as is; otherwise the string form goes through
	 * getJsonArrayFromString, so a missing key becomes an empty array and a plain string becomes a
	 * one-item array.
	 */
	public static JSONArray getJsonArrayFromParameter(JSONObject jsonObject, String parameterName) {
		if (jsonObject == null) {
			// handle null JSONObjects like an empty string, which is also
			// converted into an empty JSONArray down below
			return new JSONArray();
		} else if (jsonObject.optJSONArray(parameterName) != null) {
			return jsonObject.optJSONArray(parameterName);
		} else if (jsonObject.optString(parameterName) != null) {
			return getJsonArrayFromString(jsonObject.optString(parameterName));
		} else {
			return new JSONArray();
		}
	}

	/**
	 * If the json array at a specified index contains no JSON Object (although a String was put into the json array), a JSON
	 * Object is parsed and returned.
	 * 
	 * @param array
	 * @param index
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject getJsonObjectAtIndex(JSONArray array, int index) throws JSONException {
		if (array == null) {
			return null;
		} else if (array.optJSONObject(index) != null) {
			return array.optJSONObject(index);

		} else if (array.optString(index) != null && StringUtils.isNotBlank(array.getString(index))) {
			return getJsonObjectFromString(array.getString(index));
		} else {
			return null;
		}
	}

	/**
	 * Throws JSONException at the first item that getString rejects instead of skipping it.
	 */
	public static List<String> getStringListFromJsonArray(JSONArray jsonArray) throws JSONException {
		if (jsonArray == null) {
			return Collections.emptyList();
		}
		List<String> list = new ArrayList<String>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonArray.getString(i));
		}
		return list;
	}

	/**
	 * Duplicate strings collapse, and iteration order is not that of the array.
	 */
	public static Set<String> getStringSetFromJsonArray(JSONArray jsonArray) throws JSONException {
		if (jsonArray == null) {
			return Collections.emptySet();
		}
		Set<String> set = new HashSet<String>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			set.add(jsonArray.getString(i));
		}
		return set;
	}

	/**
	 * Every item must be a JSON object, otherwise getJSONObject throws.
	 */
	public static List<JSONObject> getJSONObjectListFromJsonArray(JSONArray jsonArray) throws JSONException {
		if (jsonArray == null) {
			return Collections.emptyList();
		}
		List<JSONObject> list = new ArrayList<JSONObject>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonArray.getJSONObject(i));
		}
		return list;
	}

	public static List<Long> getLongListFromJsonArray(JSONArray jsonArray) throws JSONException {
		if (jsonArray == null) {
			return Collections.emptyList();
		}
		List<Long> list = new ArrayList<Long>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonArray.getLong(i));
		}
		return list;
	}

	/**
	 * Parses the XML-unescaped string value of the given key as a JSON object; returns an empty JSON object if it is
	 * missing or not parseable.
	 * 
	 * @param json
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject getJsonObjectFromJson(JSONObject json, String key) throws JSONException {
		if (json == null) {
			return new JSONObject();
		}
		String value = StringUtil.unescapeXml(json.optString(key, "{}"));

		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * Utility function to split a trace element by the first / character
	 * 
	 * @param path
	 * @return
	 */
	private static Pair<String, String> splitPath(String path) {
		String[] array = path.split("/", 2);
		// support for relative paths by first / occurrence
		if (StringUtils.isEmpty(array[0])) {
			array = path.substring(1).split("/", 2);
		}
		if (array.length == 2) {
			return Pair.of(array[0], array[1]);
		} else if (array.length == 1) {
			return Pair.of(array[0], null);
		} else {
			throw new RuntimeException("Invalid length of split array for trace '" + path + "':" + array.length);
		}
	}

	/**
	 * Gets a list of objects from a given json array, where the provided key and value are contained. The key value has to be
	 * of type String and the equality check is with String.equals method. If the key is not existing in some object of the
	 * array, they are excluded from the list. Items that are not JSON objects are excluded as well.
	 * 
	 * @param array
	 * @param key
	 * @param value
	 * @return
	 */
	public static Collection<JSONObject> getJsonObjectsFromJsonArrayThatHaveKeyValuePair(JSONArray array, String key,
			String value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject item = array.getJSONObject(i);
				if (value.equals(item.getString(key))) {
					l.add(item);
				}
			} catch (Exception e) {
				// simply exclude this object
			}
		}

		return l;
	}

	/**
	 * Returns a JSONArray, sorted by provided key;
	 * @param array
	 * @param keys
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray getSortedByKeys(JSONArray array, final String... keys) throws JSONException {
		List<JSONObject> list = getJSONObjectListFromJsonArray(array);
		// A new comparator is built on each compare call; its three false flags set its options.
		Comparator<JSONObject> comp = new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject o1, JSONObject o2) {
				AlphanumericComparator<String> tempComp = new AlphanumericComparator<String>(false, false, false);
				for(String key : keys) {
					String key1 = o1.optString(key);
					String key2 = o2.optString(key);
					
					int res = tempComp.compare(key1, key2);
					
					if(res != 0) {
						return res; 
					}
				}
				
				return 0;
			}
		};
		Collections.sort(list, comp);
		return getJsonArrayFromList(list);
	}

	/**
	 * Gets the JSON array from a request parameter which content may contain XML special characters, that are escaped.
	 * @param paramContent
	 * @return
	 */
	public static JSONArray getJsonArrayFromComplexRequestParameter(String paramContent) {
		// getJsonArrayFromString never returns null, so the block below never runs; object text
		// ends up in the array only through that method.
		String unescaped = StringUtil.unescapeXml(paramContent);
		// getJsonArrayFromString unescapes on its own, so it gets the text as it came.
		JSONArray jArray = getJsonArrayFromString(paramContent);
		if (jArray == null) {
			jArray = new JSONArray();
			JSONObject jObject = parseObject(unescaped);
			if (jObject != null) {
				jArray.put(jObject);
			}
		}
		return jArray;
	}

	public static Map<String, Object> getMapFromJsonObject(JSONObject obj) throws JsonParseException,
			JsonMappingException, IOException {
		return JacksonUtil.getDefaultMapper().readValue(obj.toString(), new TypeReference<HashMap<String, Object>>() {
		});
	}

	/**
	 * Only returns the parameter object, if the parameter is of correct type and all the attributes are set
	 * 
	 * @param params
	 * @param containedAttributes
	 * @return
	 */
	public static JSONObject getParametersAndVerifyAttributes(Object params, String... containedAttributes) {
		if (!(params instanceof JSONObject)) {
			return null;
		}
		JSONObject p = (JSONObject) params;
		for (String name : containedAttributes) {
			if (!p.has(name)) {
				return null;
			}
		}
		return p;
	}
	
	/**
	 * By using this method string or boolean values can be written to a json object
	 * @param json
	 * @param key
	 * @param value
	 */
	public static void putStringOrBooleanValue(JSONObject json, String key, String value) throws JSONException {
		// Do nothing on invalid input
		if (json == null || StringUtils.isBlank(key)) { 
			return;
		}
		
		if ("true".equals(value) || "false".equals(value)) {
			json.put(key, Boolean.parseBoolean(value));
		} else {
			json.put(key, value);
		}
	}
	
	
	/**
	 * Checks if a json object is null or lenght is 0.
	 * @param objectToTest
	 * @return
	 */
	public static boolean isNullOrEmpty(JSONObject objectToTest) {
		return objectToTest == null || objectToTest.length() == 0;
	}
	
	public static boolean isNullOrEmpty(JSONArray arrayToTest) {
		return arrayToTest == null || arrayToTest.length() == 0;
	}
	
	
	/**
	 * Either argument may be returned unchanged or be mutated, so callers cannot count on getting
	 * a new object. On a key collision both values are read through getString, which throws for
	 * non-string values.
	 */
	public static JSONObject concatJsonObjectsWithoutArrays (JSONObject toAppendTo, JSONObject toAppend, String collisionPrefix ) throws JSONException {
		
		if (isNullOrEmpty(toAppendTo) && isNullOrEmpty(toAppend))
			return new JSONObject();
		
		if (isNullOrEmpty(toAppendTo))
			return toAppend;
		
		if (isNullOrEmpty(toAppend))
			return toAppendTo;
		
		
		Iterator<String> iterator = toAppend.keys();
		while( iterator.hasNext() ){
		    String key = iterator.next();
		    
		    if( toAppendTo.has(key) ) {
		        String oldValue = toAppendTo.getString(key);
		        String newValue = toAppend.getString(key);
			   
		        //newValue is already contained in oldValue -> continue
		        if (oldValue.contains(newValue))
		        	continue;
		        
		        
		        //old value already starts with collisionPrefix
		        if (oldValue.startsWith(collisionPrefix)) {
		        	// Keeps only the text between the first and second ':' of a prefixed value,
		        	// e.g. "P: x" adds "x" to the list. A prefixed value with no ':' throws
		        	// ArrayIndexOutOfBoundsException.
		        	if (newValue.startsWith(collisionPrefix)) {
		        		toAppendTo.put(key, oldValue + ", " + newValue.split(":")[1].trim() );
		        	}
		        	else {
		        		toAppendTo.put(key, oldValue + ", " + newValue );
		        	}
		        }
		        else {
		        	// The first collision turns the value into "prefix: old, new", and later
		        	// collisions append ", new" to it.
		        	if (newValue.startsWith(collisionPrefix)) {
		        		toAppendTo.put(key, collisionPrefix+": " + oldValue + ", " + newValue.split(":")[1].trim() );
		        	} 
		        	else {
		        		toAppendTo.put(key, collisionPrefix+": " + oldValue + ", " + newValue );
		        	}
		        }
		    }
			else { 
				toAppendTo.put(key, toAppend.get(key));
			}
		}
		
		return toAppendTo;
	}
	
	
	/**
	 * Checks if a string is enclosed in square brackets like a JSON Array
	 * @param jsonArray
	 * @return
	 */
	public static boolean isJSONArray(String jsonArray){
		return jsonArray != null && jsonArray.startsWith("[") && jsonArray.endsWith("]");
	}
	
	/**
	 * Checks if a string is enclosed in curly braces like a JSON Object
	 * @param jsonObject
	 * @return
	 */
	public static boolean isJSONObject(String jsonObject){
		return jsonObject != null && jsonObject.startsWith("{") && jsonObject.endsWith("}");
	}
	
	/**
	 * Checks for json objects within a string that should represent a json object or array and returns the
	 * converted JSONObject or JSONArray respectively (not as string).
	 * Always calls unescapeXml before parsing!
	 * @param jsonAsString 
	 * @return JSONObject, JSONArray or string of the original jsonAsString (in case of a parsing error)
	 */
	public static Object getJsonEntityFromString(String jsonAsString) {
	    
        Object value;
        // handle JSONObjects
        if (isJSONObject(jsonAsString)) {
            try {
                value = new JSONObject(StringUtil.unescapeXml(jsonAsString.trim()));
            } catch (JSONException e) {
                value = jsonAsString;
            }
            
       // handle JSONArrays
        } else if (isJSONArray(jsonAsString)) {
            try {    
                value = new JSONArray(StringUtil.unescapeXml(jsonAsString.trim()));
            } catch (JSONException e) {
                value = jsonAsString;
            }
        
       // other values are returned unchanged
        } else {
            value = jsonAsString;
        }
        
        return value;
    }
}
