// Stand-in for the SQLite open-helper interface of merged library code (not the real library):
// the database name and the file it lives in.
package K1

import java.io.File

interface c_2 {
    fun getDatabaseName(): String?
    fun getDatabaseFile(): File?
}
