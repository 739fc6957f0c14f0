/*
 * Describes the local greenDAO database at schema version 1 and its eight entity tables. The
 * constructor registers one DAO config per entity, and newSession builds a DaoSession from those
 * configs, by default with a session identity scope. OpenHelper creates every table on a fresh
 * database. DevOpenHelper drops every table on an upgrade and creates them again, so all stored
 * rows are lost.
 */
package com.elvivik.visioboxplayer.data.dao;

import static android.util.Log.INFO;

import android.content.Context;

import com.elvivik.visioboxplayer.components.log.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number sends an existing database through onUpgrade; with DevOpenHelper, that
     * empties every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // onCreate passes false, so a table that already exists makes creation fail; passing true
        // skips existing tables.
        StartEntityDao.createTable(db, ifNotExists);
        PlaybackEntityDao.createTable(db, ifNotExists);
        SynchronizeEntityDao.createTable(db, ifNotExists);
        SensorValueEntityDao.createTable(db, ifNotExists);
        DataEntityDao.createTable(db, ifNotExists);
        FileEntityDao.createTable(db, ifNotExists);
        FaceEntityDao.createTable(db, ifNotExists);
        VastFileEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists set to true, missing tables are skipped, so dropping also works on a
        // partly created database.
        StartEntityDao.dropTable(db, ifExists);
        PlaybackEntityDao.dropTable(db, ifExists);
        SynchronizeEntityDao.dropTable(db, ifExists);
        SensorValueEntityDao.dropTable(db, ifExists);
        DataEntityDao.dropTable(db, ifExists);
        FileEntityDao.dropTable(db, ifExists);
        FaceEntityDao.dropTable(db, ifExists);
        VastFileEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each class registered here is looked up in DaoSession's constructor. A class left out
        // makes daoConfigMap.get return null, and the clone there throws NullPointerException.
        registerDaoClass(StartEntityDao.class);
        registerDaoClass(PlaybackEntityDao.class);
        registerDaoClass(SynchronizeEntityDao.class);
        registerDaoClass(SensorValueEntityDao.class);
        registerDaoClass(DataEntityDao.class);
        registerDaoClass(FileEntityDao.class);
        registerDaoClass(FaceEntityDao.class);
        registerDaoClass(VastFileEntityDao.class);
    }

    public DaoSession newSession() {
        // With the Session scope, loading the same row twice in this session gives back the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.println(INFO, DaoMaster.class, "Creating tables for schema version %s", SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.println(INFO, DaoMaster.class, "Upgrading schema from version %s to %s by dropping all tables", oldVersion, newVersion);
            dropAllTables(db, true);
            // Calls onCreate straight after the drop, which creates the tables again, empty, and
            // logs as it does on a fresh install.
            onCreate(db);
        }
    }

}
