/*
 * Dagger module that supplies the default Realm, a Gson configured for Realm model classes, and
 * the device and journal repositories built from those two. Dagger fills each repository
 * provider's Realm and Gson parameters by calling provideRealm and provideRealmGson, so every
 * repository works on whatever those methods return.
 */
package com.tellaza.defa.storage.repository;

import com.tellaza.defa.model.Device;
import com.tellaza.defa.utility.DeviceSerializer;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Module;
import dagger.Provides;

import io.realm.Realm;
import io.realm.RealmObject;

@Module
public class RepositoryModule {

    @Provides
    public Realm provideRealm() {
        // Realm must already be initialised with a default configuration before the first
        // injection, or this call fails.
        return Realm.getDefaultInstance();
    }

    @Provides
    public DeviceRepository provideDeviceRepository(Realm realm, Gson gson) {
        return new DeviceRepository(realm, gson);
    }

    @Provides
    public JournalRepository provideJournalRepository(Realm realm, Gson gson) {
        return new JournalRepository(realm, gson);
    }

    @Provides
    public Gson provideRealmGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                // Skips fields declared on RealmObject itself, so only the model subclass's own
                // fields reach the JSON.
                return fieldAttributes.getDeclaringClass().equals(RealmObject.class);
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });
        // Device objects are written by DeviceSerializer rather than by Gson's reflective field
        // mapping.
        builder.registerTypeAdapter(Device.class, new DeviceSerializer());
        // Null fields appear as JSON null instead of being dropped from the output.
        builder.serializeNulls();
        return builder.create();
    }

}
