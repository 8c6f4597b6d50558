package com.tellaza.defa.api.bluetooth;

/**
 * Dagger component for the Bluetooth service.
 */

public interface BluetoothComponent {

}
