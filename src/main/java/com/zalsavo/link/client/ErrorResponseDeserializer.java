/*
 * Builds an ErrorResponse from a JSON object that has an optional numeric code and a defaultMsg
 * string, passing null as the third constructor argument.
 */
package com.zalsavo.link.client;

import com.zalsavo.link.helpers.GsonHelper;
import com.zalsavo.link.model.ErrorResponse;
import com.zalsavo.link.model.ErrorResponse.ErrorCode;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ErrorResponseDeserializer implements JsonDeserializer<ErrorResponse> {

	@Override
	public ErrorResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// Casts directly, so the element must be a JSON object.
		JsonObject obj = (JsonObject)json;
		ErrorCode ec = ErrorCode.Unspecified;
		if (obj.get("code") != null) {
			// The code is a position in ErrorCode's declaration order, e.g. 0 picks the first
			// constant, so it must lie between 0 and the constant count minus one.
			ec = ErrorCode.values()[obj.get("code").getAsInt()];	
		}
		String msg = GsonHelper.getAsString(obj, "defaultMsg");
		
		return new ErrorResponse(ec, msg, null);
	}

}
