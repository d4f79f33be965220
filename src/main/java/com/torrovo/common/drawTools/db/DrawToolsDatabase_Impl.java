/*
 * Room database implementation for a single table, line. The nested delegate creates, drops,
 * validates and opens the schema, and createOpenHelper wires that delegate into the SQLite helper
 * together with the schema hashes. lineDao lazily builds one shared DAO for callers. On open, the
 * delegate stores the live database and starts invalidation tracking before user callbacks run. No
 * auto migrations are declared, and the only required converters are the ones DrawDaoImpl reports.
 */
package com.torrovo.common.drawTools.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.DrawDao;
import unnamed.DrawDaoImpl;

public final class DrawToolsDatabase_Impl extends DrawToolsDatabase {

    /**
     * Volatile so that the unlocked read in lineDao sees a fully built DAO that another thread
     * wrote under the lock.
     */
    public volatile DrawDao drawDao;

    /**
     * Schema callbacks driven by RoomOpenHelper; createOpenHelper constructs it with version 1.
     */
    public class SchemaDelegate extends RoomOpenHelper.Delegate {
        public SchemaDelegate(int version) {
            super(version);
        }

        @Override // unnamed.OpenHelperCallback.Delegate
        public void createAllTables(SupportSQLiteDatabase db) {
            // Four columns form the composite primary key, so rows with the same pairName,
            // accountCd and businessType are told apart only by createTime; points is the only
            // nullable column.
            db.execSQL("CREATE TABLE IF NOT EXISTS `line` (`color` INTEGER NOT NULL, `fillColor` INTEGER NOT NULL, `lineStyle` INTEGER NOT NULL, `lineWidth` INTEGER NOT NULL, `pairName` TEXT NOT NULL, `businessType` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lineType` TEXT NOT NULL, `isLock` INTEGER NOT NULL, `points` TEXT, `accountCd` TEXT NOT NULL, PRIMARY KEY(`pairName`, `accountCd`, `businessType`, `createTime`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // This hash must equal the first hash passed to RoomOpenHelper in
            // createOpenHelper. Any schema change has to update both together.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b2c9d253f9f59544c3673400ceac7199')");
        }

        @Override // unnamed.OpenHelperCallback.Delegate
        public void dropAllTables(SupportSQLiteDatabase db) {
            // Drops the table, then lets each registered callback react to the destructive
            // migration; a null callback list is skipped.
            db.execSQL("DROP TABLE IF EXISTS `line`");
            List list = DrawToolsDatabase_Impl.this.mCallbacks;
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ((RoomDatabase.Callback) it.next()).onDestructiveMigration(db);
                }
            }
        }

        @Override // unnamed.OpenHelperCallback.Delegate
        public void onCreate(SupportSQLiteDatabase db) {
            List list = DrawToolsDatabase_Impl.this.mCallbacks;
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ((RoomDatabase.Callback) it.next()).onCreate(db);
                }
            }
        }

        @Override // unnamed.OpenHelperCallback.Delegate
        public void onOpen(SupportSQLiteDatabase db) {
            // The database is stored and the invalidation tracker initialised before user
            // callbacks run, so an onOpen callback already works against a ready database.
            DrawToolsDatabase_Impl.this.mDatabase = db;
            DrawToolsDatabase_Impl.this.internalInitInvalidationTracker(db);
            List list = DrawToolsDatabase_Impl.this.mCallbacks;
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ((RoomDatabase.Callback) it.next()).onOpen(db);
                }
            }
        }

        @Override // unnamed.OpenHelperCallback.Delegate
        public void onPostMigrate(SupportSQLiteDatabase db) {
        }

        @Override // unnamed.OpenHelperCallback.Delegate
        public void onPreMigrate(SupportSQLiteDatabase db) {
            // Full-text-search sync triggers are dropped before migration steps run against the
            // tables.
            DBUtil.dropFtsSyncTriggers(db);
        }

        @Override // unnamed.OpenHelperCallback.Delegate
        public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            // The fourth Column argument is the column's position in the primary key, with 0
            // meaning not part of it: pairName 1, accountCd 2, businessType 3, createTime 4,
            // matching the PRIMARY KEY order in createAllTables.
            HashMap hashMap = new HashMap(11);
            hashMap.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, 1));
            hashMap.put("fillColor", new TableInfo.Column("fillColor", "INTEGER", true, 0, null, 1));
            hashMap.put("lineStyle", new TableInfo.Column("lineStyle", "INTEGER", true, 0, null, 1));
            hashMap.put("lineWidth", new TableInfo.Column("lineWidth", "INTEGER", true, 0, null, 1));
            hashMap.put("pairName", new TableInfo.Column("pairName", "TEXT", true, 1, null, 1));
            hashMap.put("businessType", new TableInfo.Column("businessType", "TEXT", true, 3, null, 1));
            hashMap.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 4, null, 1));
            hashMap.put("lineType", new TableInfo.Column("lineType", "TEXT", true, 0, null, 1));
            hashMap.put("isLock", new TableInfo.Column("isLock", "INTEGER", true, 0, null, 1));
            hashMap.put("points", new TableInfo.Column("points", "TEXT", false, 0, null, 1));
            hashMap.put("accountCd", new TableInfo.Column("accountCd", "TEXT", true, 2, null, 1));
            // Empty foreign-key and index sets: the table is expected to have neither.
            HashSet hashSet = new HashSet(0);
            HashSet hashSet2 = new HashSet(0);
            TableInfo expected = new TableInfo("line", hashMap, hashSet, hashSet2);
            TableInfo found = TableInfo.read(db, "line");
            // The expected description is compared with the one read from the file, so any drift
            // in column type, nullability or key order fails and reports both descriptions.
            if (expected.equals(found)) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
            return new RoomOpenHelper.ValidationResult(false, "line(com.torrovo.common.drawTools.db.Line).\n Expected:\n" + expected + "\n Found:\n" + found);
        }
    }

    @Override
    public androidx.room.InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so there are no shadow tables and no views; only line is tracked
        // for invalidation.
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new androidx.room.InvalidationTracker(this, hashMap, hashMap2, "line");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The first hash is the identity hash that createAllTables writes into room_master_table;
        // the second is passed as the legacy hash.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(new RoomOpenHelper(config, new SchemaDelegate(1), "b2c9d253f9f59544c3673400ceac7199", "7595db5cbefc3cdb103e484aa6030ae2")).build());
    }

    @Override
    public List getAutoMigrations(Map map) {
        // No auto migrations exist, so the incoming spec map is ignored.
        return new ArrayList();
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Maps the DAO class to the converters its implementation declares, for Room to check
        // against the configured ones.
        hashMap.put(DrawDao.class, DrawDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override // com.torrovo.common.drawTools.db.DrawToolsDatabase
    public DrawDao lineDao() {
        DrawDao drawDao;
        // Double-checked locking: the fast path skips synchronisation once the DAO exists, and the
        // second null check under the lock stops two threads from each creating one.
        if (this.drawDao != null) {
            return this.drawDao;
        }
        synchronized (this) {
            if (this.drawDao == null) {
                this.drawDao = new DrawDaoImpl(this);
            }
            drawDao = this.drawDao;
        }
        return drawDao;
    }
}
