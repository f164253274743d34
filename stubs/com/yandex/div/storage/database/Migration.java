// Stand-in for DivKit's storage Migration (not the real library): only the member the app
// implements.
package com.yandex.div.storage.database;

public interface Migration {
    void migrate(DatabaseOpenHelper.Database database);
}
