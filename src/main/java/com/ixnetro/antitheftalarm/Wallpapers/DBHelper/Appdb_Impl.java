package com.ixnetro.antitheftalarm.Wallpapers.DBHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import dao.DBModelDao;
import dao.DBModelDao_Impl;
import h1.g_2;
import h1.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Appdb_Impl extends Appdb {
    private volatile DBModelDao dao;

    /**
     * The DAO is created lazily under the instance lock, so each database hands out a single DAO.
     */
    @Override
    public DBModelDao getDao() {
        DBModelDao daoInstance;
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
    protected InvalidationTracker g() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // Invalidation is tracked only for the DBModel table. The empty maps mean there are no
        // shadow tables and no views.
        return new InvalidationTracker(this, hashMap, hashMap2, "DBModel");
    }

    @Override
    protected h_2 h(DatabaseConfiguration configuration) {
        // The 2 given to the delegate is the schema version stored with this hash pair.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {

            @Override
            public void a(g_2 db) {
                // These column definitions must agree with the expected table built in g.
                // Otherwise validation fails on open.
                db.p("CREATE TABLE IF NOT EXISTS `DBModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `Favorite` INTEGER NOT NULL)");
                db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema identity hash. It must equal the first hash string
                // passed to the helper below, so a schema change has to update both together.
                db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '10f20829055850da9c6755a05a0889f4')");
            }

            @Override
            public void b(g_2 db) {
                // Drops the only table, then forwards to each registered callback's b.
                db.p("DROP TABLE IF EXISTS `DBModel`");
                if (Appdb_Impl.this.g != null) {
                    int size = Appdb_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) Appdb_Impl.this.g.get(i)).b(db);
                    }
                }
            }

            @Override
            public void c(g_2 db) {
                if (Appdb_Impl.this.g != null) {
                    int size = Appdb_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) Appdb_Impl.this.g.get(i)).a(db);
                    }
                }
            }

            @Override
            public void d(g_2 db) {
                // The database is stored and v is run before any callback's c sees it.
                Appdb_Impl.this.a = db;
                Appdb_Impl.this.v(db);
                if (Appdb_Impl.this.g != null) {
                    int size = Appdb_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) Appdb_Impl.this.g.get(i)).c(db);
                    }
                }
            }

            @Override
            public void e(g_2 db) {
            }

            @Override
            public void f(g_2 db) {
                g1.c_2.a(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult g(g_2 db) {
                // Expected shape has three columns: id (nonzero key position 1, not null), name
                // (nullable text) and Favorite (not null). It has no foreign keys and no indices.
                // Any difference from the table read from db fails with both shapes in the
                // message.
                HashMap hashMap = new HashMap(3);
                hashMap.put("id", new g1.g_2.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap.put("name", new g1.g_2.a_2("name", "TEXT", false, 0, null, 1));
                hashMap.put("Favorite", new g1.g_2.a_2("Favorite", "INTEGER", true, 0, null, 1));
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                g1.g_2 expected = new g1.g_2("DBModel", hashMap, hashSet, hashSet2);
                g1.g_2 existing = g1.g_2.a(db, "DBModel");
                if (expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "DBModel(com.ixnetro.antitheftalarm.Wallpapers.dbModel.DBModel).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }
        }, "10f20829055850da9c6755a05a0889f4", "a5bb5568ece0fb033221e669fd13c4a1");
        h_2.b_2 openHelperConfiguration = h_2.b_2.a(configuration.b).c(configuration.c).b(openHelper).a();
        return configuration.a.a(openHelperConfiguration);
    }

    @Override
    public List<f1.b_2> j(Map<Class<? extends f1.a_2>, f1.a_2> map) {
        // No auto-migrations are supplied, and none are declared as required below.
        return Arrays.asList(new f1.b_2[0]);
    }

    @Override
    public Set<Class<? extends f1.a_2>> o() {
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> p() {
        HashMap hashMap = new HashMap();
        // Maps the DAO to the type converters it requires.
        hashMap.put(DBModelDao.class, DBModelDao_Impl.getRequiredConverters());
        return hashMap;
    }
}
