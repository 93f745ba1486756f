package com.zenvolor.util.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a static mapper object that is already configured 
 */
public class JacksonUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(JacksonUtil.class);

	/**
	 * One shared mapper; its configuration must be finished in the static block before
	 * getDefaultMapper hands it out, since it must not change later.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		// prevent jackson from auto closing the target stream
		MAPPER.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

		// Lenient parsing: unquoted field names and comments are accepted on every read through
		// this mapper.
		MAPPER.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		MAPPER.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		MAPPER.configure(MapperFeature.DEFAULT_VIEW_INCLUSION, true);

		// convert single values to lists or arrays
		MAPPER.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		MAPPER.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);

		MAPPER.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true);
		// Absent properties in input are ignored and nulls are left out of output, so a round trip
		// can drop null fields.
		MAPPER.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
		MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);

		// Lets JSONObject and JSONArray values serialize and deserialize as JSON trees instead of
		// as beans.
		MAPPER.registerModule(new JsonOrgModule());

        
		// Only fields are bound: getters, is-getters, setters and creators are ignored, so a
		// computed getter never shows up in output and a constructor is never used to read input.
		MAPPER.setVisibilityChecker(MAPPER.getSerializationConfig().getDefaultVisibilityChecker()
                                                        .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                                                        .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                                                        .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
                                                        .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                                                        .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));

	}


	/**
	 * Creates a java bean object from a JSON-representation
	 * 
	 * @param jsonRepresentation
	 *            As JSON object
	 * @param clazz
	 *            The class of the object
	 * @return
	 */
	public static <T> T fromJson(JSONObject jsonRepresentation, Class<T> clazz) {
		return fromString(jsonRepresentation.toString(), clazz);
	}

	/**
	 * Same as above but converts from a string
	 * 
	 * @param stringRepresentation
	 * @param clazz
	 * @return
	 */
	public static <T> T fromString(String stringRepresentation, Class<T> clazz) {
		try {
			return MAPPER.readValue(stringRepresentation, clazz);
		} catch (JsonProcessingException e) {
			LOGGER.warn(e.getMessage(), e);
			return null;
		} catch (IOException e) {
			LOGGER.warn(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Serializes an object to JSONObject
	 * 
	 * @param objectToSerialize
	 * @return
	 */
	public static JSONObject toJSON(Object objectToSerialize) {
		Writer w = new StringWriter();
		try {
			MAPPER.writeValue(w, objectToSerialize);
			return new JSONObject(w.toString());
		} catch (Exception e) {
			LOGGER.error("Could not serialize the following object to a JSONObject: " + String.valueOf(objectToSerialize), e);
			return null;
		}
	}

	/**
	 * Serializes an object to JSONArray
	 * 
	 * @param objectToSerialize
	 * @return
	 */
	public static JSONArray toJSONArray(Object objectToSerialize) {
		Writer w = new StringWriter();
		try {
			MAPPER.writeValue(w, objectToSerialize);
			return new JSONArray(w.toString());
		} catch (Exception e) {
			LOGGER.error("Could not serialize the following object to a JSONObject: " + String.valueOf(objectToSerialize), e);
			return null;
		}
	}

	/**
	 * Returns a properly configured object mapper
	 * 
	 * @return
	 */
	public static ObjectMapper getDefaultMapper() {
		return MAPPER;
	}

	/**
	 * Returns a new copy of the properly configured object mapper
	 * 
	 * @return
	 */
	public static ObjectMapper getNewMapper() {
		return MAPPER.copy();
	}

	/**
	 * Returns a new ObjectMapper with the preset DateFormat.
	 * 
	 * @param dateFormat
	 * @return
	 */
	public static ObjectMapper getNewDateMapper(DateFormat dateFormat) {
		ObjectMapper dateMapper = JacksonUtil.getNewMapper();
		dateMapper.setDateFormat(dateFormat);
		return dateMapper;
	}

	/**
	 * Serializes the json node to the writer using the configured mapper.
	 * 
	 * @param json
	 * @param writer
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	public static void write(JsonNode json, Writer writer) throws JsonGenerationException, JsonMappingException,
			IOException {
		MAPPER.writeValue(writer, json);
	}

	/**
	 * Converts a JSON string into a JSON node representation using the configured Jackson mapper.
	 * 
	 * @param jsonString
	 * @return
	 */
	public static JsonNode parseJson(String jsonString) throws JsonProcessingException, IOException {
		return MAPPER.readTree(jsonString);
	}

	public static <T extends AbstractExchangeObject> List<T> parseJsonArray(Class<T> clazz, String jsonString)
			throws JsonParseException, JsonMappingException, IOException {
		return MAPPER.readValue(jsonString,
				MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
	}

	public static JsonNode parseJson(JSONObject json) throws JsonProcessingException, IOException {
		return MAPPER.readTree(json.toString());
	}

	public static JsonNode parseJson(JSONArray json) throws JsonProcessingException, IOException {
		return MAPPER.readTree(json.toString());
	}

	/**
	 * A null node gives null; a non-object node throws JSONException.
	 */
	public static JSONObject toObject(JsonNode node) throws JSONException {
		if (node == null) {
			return null;
		}

		return new JSONObject(node.toString());
	}

	/**
	 * Unlike toObject, a null node throws NullPointerException.
	 */
	public static JSONArray toArray(JsonNode node) throws JSONException {
		return new JSONArray(node.toString());
	}

	public static JsonNode toJson(Map<String, Object> values) {
		return MAPPER.valueToTree(values);
	}

	/**
	 * Compares the text form of each direct child only; for object nodes these are the field
	 * values. Scalar nodes always give false.
	 */
	public static boolean containsValue(JsonNode node, String value) {
		if (node.isContainerNode()) {
			for (JsonNode valueNode : node) {
				if (valueNode.asText().equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses a copy so that enabling indentation never touches the shared mapper. Serialization
	 * errors are rethrown unchecked.
	 */
	public static String toPrettyJsonString(Object data) {
		ObjectMapper newMapper = JacksonUtil.getNewMapper();
		newMapper.enable(SerializationFeature.INDENT_OUTPUT);
		try {
			return newMapper.writeValueAsString(data);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String toJsonString(Object data) {
		ObjectMapper newMapper = JacksonUtil.getNewMapper();
		try {
			return newMapper.writeValueAsString(data);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}

}
