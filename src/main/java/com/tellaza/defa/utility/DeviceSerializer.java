/*
 * Turns a Device into a Gson JSON object with a fixed set of keys, one per getter, so the output
 * names and their order are decided here rather than by the Device fields. Each value goes through
 * the serialization context, so nested values such as the notifications follow the Gson rules
 * registered for their types, and a null getter value is written as JSON null rather than being
 * left out.
 */
package com.tellaza.defa.utility;

import com.tellaza.defa.model.Device;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DeviceSerializer implements JsonSerializer<Device> {
  @Override
  public JsonElement serialize(Device device, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject obj = new JsonObject();
        obj.add("id", context.serialize(device.getId()));
        obj.add("alias", context.serialize(device.getAlias()));
        obj.add("family", context.serialize(device.getFamily()));
        obj.add("serialNumber", context.serialize(device.getSerialNumber()));
        obj.add("tested", context.serialize(device.isTested()));
        // The offline flag and every value after it are written under keys that start with
        // "transient".
        obj.add("transientOffline", context.serialize(device.isOffline()));
        obj.add("transientApiVersion", context.serialize(device.getApiVersion()));
        obj.add("transientBuildNumber", context.serialize(device.getBuildNumber()));
        obj.add("transientHardwareVersion", context.serialize(device.getHardwareVersion()));
        obj.add("transientUpgradeAvailable", context.serialize(device.isUpgradeAvailable()));
        obj.add("transientNotifications", context.serialize(device.getNotifications()));
    return obj;
  }
}
