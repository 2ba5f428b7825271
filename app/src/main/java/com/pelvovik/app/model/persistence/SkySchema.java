package com.pelvovik.app.model.persistence;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;

/**
 * Holds the schema version and its migration. When the schema is upgraded then increment the {@link #SCHEMA_VERSION}.
 */
public class SkySchema {

    /**
     * Raise this together with a migration step for the old version; Realm runs the migration when
     * the stored version is lower.
     */
    public static final int SCHEMA_VERSION = 1;

    // When upgrading then increment the schema version and write the migration logic.
    private static final RealmMigration sMigration = new RealmMigration() {
        @Override
        public final void migrate(final DynamicRealm realm, final long oldVersion, final long newVersion) {
            realm.getSchema();

            // Only databases still at version 0 take this branch.
            if (oldVersion == 0) {
                // Field type and attributes are prepared here but not applied to any schema.
                Class<Long> fieldType = long.class;
                FieldAttribute[] fieldAttributes = {FieldAttribute.INDEXED};
            }
        }
    };

    public SkySchema() {
    }

    public static RealmMigration getMigration() {
        return sMigration;
    }

}
