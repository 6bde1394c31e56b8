/*
 * Concrete Appdb that builds, checks and clears its one table, DBModel, and hands out a single
 * cached DBModelDao_Impl. createOpenHelper gives a RoomOpenHelper a version-2 delegate, which
 * creates the tables on a new file, validates the existing table against the expected columns on
 * open, and passes create, open and destructive-migration events on to the callbacks registered on
 * the builder, such as the seeding callback in Appdb. The identity hash written to
 * room_master_table is the same value passed to RoomOpenHelper, which compares the two when the
 * file opens.
 */
package com.ixnetro.antitheftalarm.Wallpapers.DBHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import dao.DBModelDao;
import dao.DBModelDao_Impl;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Appdb_Impl extends Appdb {
    private volatile DBModelDao dao;

    @Override
    public DBModelDao getDao() {
        DBModelDao daoInstance;
        // Fast path without locking; the volatile field makes a DAO set by another thread visible
        // here, and the synchronized block below creates it at most once.
        if (this.dao != null) {
            return this.dao;
        }
        synchronized (this) {
            if (this.dao == null) {
                this.dao = new DBModelDao_Impl(this);
            }
            daoInstance = this.dao;
        }
        return daoInstance;
    }

    @Override
    public void clearAllTables() {
        // Subject to Room's main-thread check, which the allowMainThreadQueries setting in Appdb
        // relaxes.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `DBModel`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the delete commits, a full WAL checkpoint moves it into the main file, and
            // VACUUM runs only when no outer transaction is still open, since SQLite refuses
            // VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap shadowTables = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // With no shadow or view tables, observers are notified only for changes to DBModel.
        return new InvalidationTracker(this, shadowTables, viewTables, "DBModel");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 2 is the schema version; the two hashes after the delegate are the identity hash and the
        // legacy hash that Room checks against room_master_table.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {

            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // These column definitions must agree with the expected table built in onValidateSchema.
                // Otherwise validation fails on open.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DBModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `Favorite` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 with INSERT OR REPLACE keeps exactly one row holding the
                // identity hash.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '10f20829055850da9c6755a05a0889f4')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops the only table, then forwards to each registered callback's onDestructiveMigration.
                db.execSQL("DROP TABLE IF EXISTS `DBModel`");
                if (Appdb_Impl.this.mCallbacks != null) {
                    int size = Appdb_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Appdb_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs only for a newly created file, after createAllTables; this is where the
                // callback from Appdb starts seeding the image names.
                if (Appdb_Impl.this.mCallbacks != null) {
                    int size = Appdb_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Appdb_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored and the invalidation tracker set up before any callback's onOpen sees it.
                Appdb_Impl.this.mDatabase = db;
                Appdb_Impl.this.internalInitInvalidationTracker(db);
                if (Appdb_Impl.this.mCallbacks != null) {
                    int size = Appdb_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Appdb_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Runs after migrations to remove the sync triggers DBUtil manages for FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each Column gives name, type, not-null flag, primary-key position (0 when not a
                // key), default value and origin; id is the first and only key column and name is
                // the only nullable one.
                HashMap columns = new HashMap(3);
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                columns.put("Favorite", new TableInfo.Column("Favorite", "INTEGER", true, 0, null, 1));
                HashSet foreignKeys = new HashSet(0);
                HashSet indices = new HashSet(0);
                TableInfo expected = new TableInfo("DBModel", columns, foreignKeys, indices);
                TableInfo existing = TableInfo.read(db, "DBModel");
                // Any difference fails, e.g. Favorite created without NOT NULL; the message then
                // shows both the expected and the found table.
                if (expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "DBModel(com.ixnetro.antitheftalarm.Wallpapers.dbModel.DBModel).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }
        }, "10f20829055850da9c6755a05a0889f4", "a5bb5568ece0fb033221e669fd13c4a1");
        // Names the file from the builder configuration and makes the RoomOpenHelper the callback,
        // so the delegate above receives the open, create and upgrade events.
        SupportSQLiteOpenHelper.Configuration openHelperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(openHelperConfiguration);
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No auto migrations; with fallbackToDestructiveMigration set in Appdb, a version change
        // without a migration drops and recreates DBModel.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap typeConverters = new HashMap();
        // Maps the DAO class to the converters it needs, as reported by DBModelDao_Impl.
        typeConverters.put(DBModelDao.class, DBModelDao_Impl.getRequiredConverters());
        return typeConverters;
    }
}
