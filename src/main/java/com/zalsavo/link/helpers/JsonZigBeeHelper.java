package com.zalsavo.link.helpers;

import com.zalsavo.link.dto.ZbArrayDto;
import com.zalsavo.link.enums.ZclAttributeType;
import com.zalsavo.link.model.zigbee.ZclStructElement;
import com.zalsavo.link.util.Base64;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Json-related helper methods for ZigBee messages.
 *
 */
public class JsonZigBeeHelper {

    /**
     * Parses JSON-serialised {@link ZbArrayDto} in form of a {@link com.google.gson.JsonObject}.
     *
     * @param jsonZbArray JSON object containing serialized {@link ZbArrayDto}
     * @return {@link ZbArrayDto} deserialized from JSON.
     */
    public static ZbArrayDto deserializeJsonZbArray(final JsonObject jsonZbArray) {
        // Expects an int valueType and a values array; either key missing throws
        // NullPointerException.
        final int valueType = jsonZbArray.get("valueType").getAsInt();
        // A values entry that is not an array throws ClassCastException here.
        final JsonArray jsonValues = (JsonArray) jsonZbArray.get("values");
        final List<Object> values = new ArrayList<>();

        // Every element is decoded with the one array-wide valueType.
        for (JsonElement jsonElement : jsonValues) {
            values.add(getJsonDeserializedValue(jsonElement, valueType));
        }

        // The element type is resolved from the same integer used for each value.
        return new ZbArrayDto(values, ZclAttributeType.getByIntValue(valueType));
    }

    /**
     * Parses JSON-serialised {@link ZclStructElement}s in form of a {@link com.google.gson.JsonArray}.
     *
     * @param jsonZbStruct JSON array containing serialized {@link ZclStructElement}
     * @return list of {@link ZclStructElement} deserialized from JSON.
     */
    public static List<ZclStructElement> deserializeJsonZbStruct(final JsonArray jsonZbStruct) {
        final List<ZclStructElement> deserializedZbStruct = new ArrayList<>();

        for (JsonElement jsonElement : jsonZbStruct) {
            // Each element is an object carrying its own type and value.
            final ZclAttributeType elementType =
                    ZclAttributeType.getByIntValue(jsonElement.getAsJsonObject().get("type").getAsInt());
            final ZclStructElement zclStructElement = new ZclStructElement(elementType,
                    getJsonDeserializedValue(jsonElement.getAsJsonObject().get("value"), elementType.getType()));

            deserializedZbStruct.add(zclStructElement);
        }

        return deserializedZbStruct;
    }

    /**
     * Parses JSON value conforming to a certain ZigBee type.
     *
     * @param jsonElement JSON element with serialized data
     * @param type        ZigBee type in form of an integer for which the JSON element is to be parsed
     * @return Java object companion for the ZigBee type.
     */
    public static Object getJsonDeserializedValue(final JsonElement jsonElement, final Integer type) {
        // A null type returns null before the switch; case groups return Integer, Boolean, Long,
        // the Base64.decode result, String, ZbArrayDto or a struct list.
        if (type == null) {
            return null;
        }

        switch (ZclAttributeType.getByIntValue(type)) {
            case ZCL_TYPE_8BIT:
            case ZCL_TYPE_8BIT_ENUM:
            case ZCL_TYPE_8BITMAP:
            case ZCL_TYPE_16BIT:
            case ZCL_TYPE_16BITMAP:
            case ZCL_TYPE_USHORT:
            case ZCL_TYPE_SHORT:
            case ZCL_TYPE_SBYTE:
            case ZCL_TYPE_BYTE:
            case ZCL_TYPE_16BIT_ENUM: {
                return jsonElement.getAsInt();
            }
            case ZCL_TYPE_BOOL: {
                return jsonElement.getAsBoolean();
            }
            case ZCL_TYPE_IEEEADDR:
            case ZCL_TYPE_UINT32:
            case ZCL_TYPE_32BITMAP:
            case ZCL_TYPE_32BIT:
            case ZCL_TYPE_INT:
            case ZCL_TYPE_UTC_TIME: {
                return jsonElement.getAsLong();
            }
            case ZCL_TYPE_OCTET_STRING:
            case ZCL_TYPE_LONG_OCTET_STRING: {
                return Base64.decode(jsonElement.getAsString());
            }
            case ZCL_TYPE_CHAR_STRING: {
                return jsonElement.getAsString();
            }
            case ZCL_TYPE_SET:
            case ZCL_TYPE_BAG:
            case ZCL_TYPE_ARRAY: {
                // Recurses, so nested arrays and structs are decoded to whatever depth the JSON
                // holds.
                return deserializeJsonZbArray(jsonElement.getAsJsonObject());
            }
            case ZCL_TYPE_STRUCT: {
                return deserializeJsonZbStruct(jsonElement.getAsJsonArray());
            }
        }

        // Types with no case here return null.
        return null;
    }

}
