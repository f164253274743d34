// Stand-in for DivKit's DatabaseOpenHelper (not the real library): only its Database, which runs
// statements on a platform SQLite database.
package com.yandex.div.storage.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseOpenHelper {
    final class Database {
        public final SQLiteDatabase db;

        public Database(SQLiteDatabase db) {
            this.db = db;
        }

        public void execSQL(String sql) {
            db.execSQL(sql);
        }
    }
}
