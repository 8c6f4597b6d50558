/*
 * Wires a WebViewActivity presenter with a BluetoothApi that comes from NullBluetoothModule, whose
 * method returns null. The builder creates a module when none is set and requires an AppComponent.
 * inject combines that app component with the value from the DoubleCheck-wrapped provider.
 */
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

    this.provideBluetoothApiProvider = DoubleCheck.provider(new NullBluetoothModule_ProvideBluetoothApiFactory(builder.nullBluetoothModule));
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(com.tellaza.defa.activity.webview.WebViewActivity activity) {
    // The cast means inject throws ClassCastException unless the app component given to the
    // builder is a DaggerAppComponent.
    activity.presenter = DaggerBluetoothComponent.newWebViewPresenter((com.tellaza.defa.DaggerAppComponent) appComponent, provideBluetoothApiProvider.get());
  }

  public static final class Builder {
    public NullBluetoothModule nullBluetoothModule;

    public AppComponent appComponent;

    public Builder() {
    }

    public Builder nullBluetoothModule(NullBluetoothModule module) {
      this.nullBluetoothModule = module;
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = appComponent;
      return this;
    }

    public NullBluetoothComponent build() {
      if (nullBluetoothModule == null) {
        nullBluetoothModule = new NullBluetoothModule();
      }
      // A missing app component fails here at build time rather than later in inject.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerNullBluetoothComponent(this);
    }
  }

}
