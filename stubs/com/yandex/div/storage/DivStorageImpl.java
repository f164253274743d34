// Stand-in for DivKit's DivStorageImpl (not the real library): only c, the migration step, which
// drops the storage's tables and creates them anew.
package com.yandex.div.storage;

import com.yandex.div.storage.database.DatabaseOpenHelper;

public final class DivStorageImpl {
    private DivStorageImpl() {
    }

    public static void c(DatabaseOpenHelper.Database database) {
        database.execSQL("DROP TABLE IF EXISTS div_data");
        database.execSQL("DROP TABLE IF EXISTS template_usages");
        database.execSQL("DROP TABLE IF EXISTS template_references");
        database.execSQL("CREATE TABLE div_data (layout_id TEXT PRIMARY KEY, group_id TEXT NOT NULL, card_data BLOB NOT NULL, metadata BLOB)");
        database.execSQL("CREATE TABLE template_usages (group_id TEXT NOT NULL, template_id TEXT NOT NULL, template_hash TEXT NOT NULL, PRIMARY KEY (group_id, template_id))");
        database.execSQL("CREATE TABLE template_references (template_hash TEXT PRIMARY KEY, template_data BLOB NOT NULL)");
    }
}
