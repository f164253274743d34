// Stand-in for the framework SQLite open helper of merged library code (not the real library):
// keeps the name, callback and flags, and puts the database under the no-backup directory when
// asked to.
package L1

import android.content.Context
import E1.s_2
import K1.c_2
import java.io.File

class h_2(
    @JvmField val context: Context,
    @JvmField val name: String,
    @JvmField val callback: s_2,
    @JvmField val useNoBackupDirectory: Boolean,
    @JvmField val allowDataLossOnRecovery: Boolean,
) : c_2 {
    override fun getDatabaseName(): String = name

    override fun getDatabaseFile(): File =
        if (useNoBackupDirectory) File(context.noBackupFilesDir, name) else context.getDatabasePath(name)
}
