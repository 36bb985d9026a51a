/*
 * Wraps one ORMLite helper over push.db and offers save, query-by-type and delete operations on
 * the push_message table. Each operation gets the DAO through getDao and catches SQLException
 * itself, printing the trace, so callers never see database errors. Writes fail silently and reads
 * fall back to an empty list.
 */
package ir.lanveto.kowsarnet.service.push_service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton that keeps the push messages waiting to be shown or tapped in a local
 * SQLite database, so they survive until their notification is tapped or replaced.
 */
public class PushDataStore {
    private static PushDataStore instance;
    private PushDbHelper dbHelper;

    private PushDataStore() {
        dbHelper = new PushDbHelper(KowsarnetApplication.getAppContext());
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each build a
     * store with its own helper.
     */
    public static synchronized PushDataStore getInstance() {
        if (instance == null) {
            instance = new PushDataStore();
        }
        return instance;
    }

    private Dao<PushMessage, Integer> getDao() throws SQLException {
        return dbHelper.getDao(PushMessage.class);
    }

    /**
     * After the insert the message holds its generated push id.
     */
    public void save(PushMessage message) {
        try {
            getDao().create(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Oldest first. A query error returns an empty list instead of throwing.
     */
    public List<PushMessage> findByType(PushType type) {
        try {
            // Ascending push_id puts the earliest-assigned id first, so ids 3, 9 and 7 come back
            // as 3, 7, 9.
            return getDao().queryBuilder().orderBy("push_id", true).where().eq("type", type).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    public void deleteByType(PushType type) {
        try {
            DeleteBuilder<PushMessage, Integer> deleteBuilder = getDao().deleteBuilder();
            // Removes every stored message of that type in one statement. A type with no rows
            // deletes nothing.
            deleteBuilder.where().eq("type", type);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByIds(List<Integer> pushIds) {
        try {
            // Deletes by primary key, the push_id values that getPushId returns.
            getDao().deleteIds(pushIds);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private class PushDbHelper extends OrmLiteSqliteOpenHelper {
        public PushDbHelper(Context context) {
            // Schema version 1. Raising it makes onUpgrade run on devices that already have the
            // database.
            super(context, "push.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
            try {
                TableUtils.createTable(connectionSource, PushMessage.class);
            } catch (SQLException e) {
                Log.e(PushDbHelper.class.getName(), "Can't create database", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                // An upgrade drops the push_message table, together with all its waiting messages,
                // and rebuilds it empty. The true flag ignores errors when the table is absent.
                TableUtils.dropTable(connectionSource, PushMessage.class, true);
                onCreate(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
                Log.e(PushDbHelper.class.getName(), "Can't create database", e);
            }
        }
    }
}
