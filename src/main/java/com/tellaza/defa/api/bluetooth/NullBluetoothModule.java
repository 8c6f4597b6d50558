/*
 * Module whose provideBluetoothApi returns null on every call.
 */
package com.tellaza.defa.api.bluetooth;

public class NullBluetoothModule {

  public BluetoothApi provideBluetoothApi() {
    return null;
  }


}
