package com.tellaza.defa.api.bluetooth;

import com.tellaza.defa.AppComponent;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerNullBluetoothComponent implements NullBluetoothComponent {
  public Provider<BluetoothApi> provideBluetoothApiProvider;

  public AppComponent appComponent;

  public DaggerNullBluetoothComponent(Builder builder) {
    initialize(builder);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck memoizes the factory, so provideBluetoothApi runs at most once per component and
    // every request gets that same result.
    this.provideBluetoothApiProvider = DoubleCheck.provider(new NullBluetoothModule_ProvideBluetoothApiFactory(builder.nullBluetoothModule));
    this.appComponent = builder.appComponent;
  }

  public static final class Builder {
    public NullBluetoothModule nullBluetoothModule;

    public AppComponent appComponent;

    public Builder() {
    }
  }

}
