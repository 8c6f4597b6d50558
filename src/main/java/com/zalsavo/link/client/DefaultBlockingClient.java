/*
 * Supplies the shared JSON-RPC plumbing for blocking clients: one Gson instance with custom
 * adapters, and a short form of sendJsonRpcCommand that forwards to the full form that subclasses
 * implement. The adapters write byte arrays as Base64 strings and ZclAttributeType and ZbStatus as
 * integer codes. They also turn read-attributes status records into DTOs whose value decoding
 * depends on the record's type field. Because gson is built in a static block, every adapter is
 * registered before any caller can reach it.
 */
package com.zalsavo.link.client;

import com.zalsavo.link.dto.JsonRpcDto;
import com.zalsavo.link.dto.JsonRpcResponseDto;
import com.zalsavo.link.dto.jsonrpc.command.bundle.response.ReadAttributesResponseStatusRecordDto;
import com.zalsavo.link.enums.ZbStatus;
import com.zalsavo.link.enums.ZclAttributeType;
import com.zalsavo.link.helpers.JsonZigBeeHelper;
import com.zalsavo.link.util.Base64;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class DefaultBlockingClient implements IBlockingClient {
	
	@Override
	public JsonRpcResponseDto sendJsonRpcCommand(int serieNr, JsonRpcDto jsonRpcRequest) throws ClientException {
		// Passes JsonRpcResponseDto as the response type and Object as the result type, so the
		// result comes back as whatever Gson builds for Object rather than a specific DTO; callers
		// needing a typed result use the four-argument overload.
		return sendJsonRpcCommand(serieNr, jsonRpcRequest,  new TypeToken<JsonRpcResponseDto>(){}, new TypeToken<Object>(){});
	}

	
	/**
	 * Final and static, so every subclass shares this one configured instance and it cannot be
	 * replaced after the static block runs.
	 */
	public static final Gson gson;
	
	static {
		GsonBuilder gbld = new GsonBuilder();
		gbld.registerTypeAdapter(byte[].class, new ByteArrayToBase64TypeAdapter());
		gbld.registerTypeAdapter(ReadAttributesResponseStatusRecordDto.class, new ReadAttributesResponseStatusRecordDtoTypeAdapter());
		gbld.registerTypeAdapter(ZclAttributeType.class, new ZclAttributeTypeTypeAdapter());
		gbld.registerTypeAdapter(ZbStatus.class, new ZbStatusTypeAdapter());
		gson = gbld.create();
	}
	
	/**
	 * Sends the attribute type as its integer code in both directions instead of the enum constant
	 * name Gson would use by default.
	 */
	public static class ZclAttributeTypeTypeAdapter implements JsonSerializer<ZclAttributeType>, JsonDeserializer<ZclAttributeType> {

		/**
		 * Private, so only the enclosing class's static block creates instances.
		 */
		private ZclAttributeTypeTypeAdapter() {}

		@Override
		public ZclAttributeType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			return ZclAttributeType.getByIntValue(json.getAsInt());
		}

		@Override
		public JsonElement serialize(ZclAttributeType src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.getType());
		}
		
	}
	
	/**
	 * Registered only as a deserializer, so writing these records still uses Gson's default
	 * reflection.
	 */
	public static class ReadAttributesResponseStatusRecordDtoTypeAdapter implements JsonDeserializer<ReadAttributesResponseStatusRecordDto> {

		private ReadAttributesResponseStatusRecordDtoTypeAdapter() {}

		@Override
		public ReadAttributesResponseStatusRecordDto deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			JsonObject obj = json.getAsJsonObject();
			// The type field is optional: when it is absent, typeValue stays null, the value is
			// decoded without a type code and the record's type is null.
			Integer typeValue = null;
			if (obj.get("type") != null) {
				typeValue = obj.get("type").getAsInt();
			}
			// The type code is read first and passed along so the helper can choose how to
			// interpret the raw value element.
			Object value =  JsonZigBeeHelper.getJsonDeserializedValue(obj.get("value"), typeValue); 
			// id and status must be present; if either is missing, get returns null and the
			// getAsInt call on it fails.
			return new ReadAttributesResponseStatusRecordDto(obj.get("id").getAsInt(), 
					ZbStatus.getByCode(obj.get("status").getAsInt()), 
					typeValue != null ? ZclAttributeType.getByIntValue(typeValue) : null, 
					value);
		}
		
	}
	
	/**
	 * Replaces Gson's default for byte[], a JSON array of numbers, with one Base64 string, which
	 * is how ClusterSpecificCmdDto payloads are written.
	 */
	public static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
		  private ByteArrayToBase64TypeAdapter() {}

		  public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		    return Base64.decode(json.getAsString());
		  }

		  public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
		    return new JsonPrimitive(Base64.encodeToString(src, false));
		  }
	}
	
	/**
	 * Writes ZbStatus as its numeric code and reads it back with getByCode, the same lookup the
	 * record adapter uses for its status field.
	 */
	public static class ZbStatusTypeAdapter implements JsonSerializer<ZbStatus>, JsonDeserializer<ZbStatus> {
		  private ZbStatusTypeAdapter() {}

		  public ZbStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		    return ZbStatus.getByCode(json.getAsInt());
		  }

		  public JsonElement serialize(ZbStatus src, Type typeOfSrc, JsonSerializationContext context) {
		    return new JsonPrimitive(src.getCode());
		  }
	}
}
