// Stand-in for io.realm.RealmConfiguration: names the in-memory store (files dir of Realm.init + file name),
// its schema version and migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String key;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder b) {
        // This is always default.realm, so every configuration built in a directory shares one
        // key. Realm's Builder.name can choose another file; this stub has no way to.
        key = new File(b.directory, "default.realm").getAbsolutePath();
        schemaVersion = b.schemaVersion;
        migration = b.migration;
    }

    public static class Builder {
        private final File directory;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            if (Realm.directory == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            directory = Realm.directory;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) throw new IllegalArgumentException("A non-null migration must be provided");
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
