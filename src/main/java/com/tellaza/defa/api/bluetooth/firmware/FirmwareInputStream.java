/*
 * Marker interface with no methods; ZippedApplicationInputStream implements it.
 */
package com.tellaza.defa.api.bluetooth.firmware;

public interface FirmwareInputStream {
}
