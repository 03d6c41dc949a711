// Stand-in for the MidaTix pen SDK's core (com.midatix.blesdk), missing here: only the members this app calls.
package com.midatix.blesdk.dao.db;

import android.database.sqlite.SQLiteDatabase;

/** The SDK's one database, shared by its repositories: opened on the first open, closed on the last close. */
public class DBManager {
    private static final DBManager INSTANCE = new DBManager();
    private SQLiteDatabase database;
    private int openCount;

    public static DBManager getInstance() {
        return INSTANCE;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount++ == 0) {
            database = SQLiteDatabase.create(null);
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            database.close();
            database = null;
        }
    }
}
