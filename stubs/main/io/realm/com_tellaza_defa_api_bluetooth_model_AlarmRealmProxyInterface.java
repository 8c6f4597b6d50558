// Stand-in for the accessor interface Realm generates for the app's Alarm model (realmGet$/realmSet$ per field).
package io.realm;

import java.util.Date;

public interface com_tellaza_defa_api_bluetooth_model_AlarmRealmProxyInterface {
    String realmGet$id();

    void realmSet$id(String value);

    int realmGet$type();

    void realmSet$type(int value);

    String realmGet$headline();

    void realmSet$headline(String value);

    String realmGet$message();

    void realmSet$message(String value);

    boolean realmGet$read();

    void realmSet$read(boolean value);

    String realmGet$iconTag();

    void realmSet$iconTag(String value);

    Date realmGet$timestamp();

    void realmSet$timestamp(Date value);
}
