// Stand-in for Room's runtime and androidx.sqlite (RoomDatabase, RoomOpenDelegate, SQLiteConnection and
// SQLiteStatement, InvalidationTracker, TableInfo, DBUtil.performSuspending): a small working replacement over
// android.database.sqlite. One connection per database; blocks run on the IO dispatcher, serialized.
package unnamed

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext

/**
 * Opens one SQLiteDatabase per instance and creates or checks the schema in init. The perform
 * method then runs every block under one lock on the IO dispatcher, and afterwards the tracked
 * tables that were written bump TableTracker counts, which observe() turns into flows. init must
 * run before internalInitInvalidationTracker, because the TableTracker constructor reads
 * connection.
 */
abstract class BaseDatabase {
    lateinit var connection: Connection
    lateinit var tracker: TableTracker
    abstract fun createTableTracker(): TableTracker
    abstract fun createSchemaDelegate(): SchemaDelegate
    abstract fun createAutoMigrations(autoMigrationSpecs: LinkedHashMap<Any?, Any?>): List<Any?>
    abstract fun getRequiredTypeConverters(): LinkedHashMap<Any?, Any?>
    abstract fun getAutoMigrationSpecs(): Set<Any?>

    /** Opens [name] in the app's database folder (null: in memory), creating or checking the schema. */
    fun init(context: Context, name: String?): BaseDatabase {
        val db = if (name == null) SQLiteDatabase.create(null) else context.openOrCreateDatabase(name, 0, null)
        connection = Connection(db)
        val delegate = createSchemaDelegate()
        val version = db.version
        inTransaction {
            if (version == 0) {
                delegate.createTables(connection)
                delegate.onCreate(connection)
                db.version = delegate.version
            } else {
                // This stub takes no migrations, so any stored version other than the delegate's
                // stops the open.
                check(version == delegate.version) { "A migration from $version to ${delegate.version} is needed; none is declared." }
                val hash = db.rawQuery("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1", null)
                    .use { if (it.moveToFirst()) it.getString(0) else null }
                check(hash == delegate.identityHash || hash == delegate.legacyHash) {
                    "Identity hash $hash of $name does not match ${delegate.identityHash}: the schema changed without a new version."
                }
                // Room validates the schema after migrations and when no identity hash is stored,
                // not on every open of an existing file as here.
                val result = delegate.validateSchema(connection)
                check(result.isValid) { "Invalid schema: " + result.message }
            }
        }
        delegate.onOpen(connection)
        return this
    }

    /** The tracker starts watching once the database is open. */
    fun internalInitInvalidationTracker(connection: SqlDatabase) {
        // The connection argument is unused, and no triggers are installed as Room does; writes
        // are found in Statement.step instead.
        tracker = createTableTracker()
    }

    fun <R> inTransaction(block: () -> R): R = synchronized(this) {
        val db = connection.db
        db.beginTransaction()
        try {
            block().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    /** Runs [block] on the connection off the caller's thread; the tables it wrote are then reported as changed. */
    suspend fun perform(readOnly: Boolean, inTransaction: Boolean, block: (Connection) -> Any?): Any? =
        withContext(Dispatchers.IO) {
            synchronized(this@BaseDatabase) {
                val result = if (inTransaction) inTransaction { block(connection) } else block(connection)
                if (!readOnly || connection.written.isNotEmpty()) tracker.notify(connection.written)
                connection.written.clear()
                result
            }
        }
}

typealias Database = BaseDatabase
typealias DatabaseTask = (Connection) -> Any?

/** RoomOpenDelegate: creates, drops and validates the tables; the hashes go to room_master_table. */
abstract class SchemaDelegate(@JvmField val version: Int, @JvmField val identityHash: String, @JvmField val legacyHash: String) {
    abstract fun onCreate(connection: SqlDatabase)
    abstract fun onOpen(connection: SqlDatabase)
    abstract fun onPreMigrate(connection: SqlDatabase)
    abstract fun onPostMigrate(connection: SqlDatabase)
    abstract fun createTables(connection: SqlDatabase)
    abstract fun dropTables(connection: SqlDatabase)
    abstract fun validateSchema(connection: SqlDatabase): ValidationResult
}

abstract class OpenDelegate(version: Int, identityHash: String, legacyHash: String) : SchemaDelegate(version, identityHash, legacyHash)

class ValidationResult(@JvmField val isValid: Boolean, @JvmField val message: String?)

open class SqlDatabase(@JvmField val db: SQLiteDatabase) {
    /** Tracked tables written since the last report. */
    @JvmField val written = HashSet<String>()
    @JvmField var tracked: Set<String> = emptySet()
    fun prepare(sql: String): Statement = Statement(this as Connection, sql)
}

class Connection(db: SQLiteDatabase) : SqlDatabase(db)

/** SQLiteStatement: 1-based binds; step() runs a write at once, or moves a query's cursor to its next row. */
class Statement(private val connection: Connection, private val sql: String) : AutoCloseable {
    private val args = HashMap<Int, Any?>()
    private var cursor: Cursor? = null
    private val isQuery = sql.trimStart().take(6).uppercase().let { it == "SELECT" || it == "PRAGMA" }

    fun bindLong(index: Int, value: Long) { args[index] = value }
    fun bindDouble(index: Int, value: Double) { args[index] = value }
    fun bindText(index: Int, value: String) { args[index] = value }

    fun step(): Boolean {
        if (!isQuery) {
            connection.db.compileStatement(sql).use { s ->
                args.forEach { (i, v) ->
                    when (v) { null -> s.bindNull(i); is Long -> s.bindLong(i, v); is Double -> s.bindDouble(i, v); else -> s.bindString(i, v.toString()) }
                }
                s.execute()
            }
            // A tracked table counts as written when its name appears as a whole word anywhere in
            // the write's SQL, so a name that is only mentioned also counts.
            connection.tracked.filterTo(connection.written) { Regex("\\b$it\\b").containsMatchIn(sql) }
            return false
        }
        val c = cursor ?: connection.db.rawQueryWithFactory({ _, driver, table, query ->
            args.forEach { (i, v) ->
                when (v) { null -> query.bindNull(i); is Long -> query.bindLong(i, v); is Double -> query.bindDouble(i, v); else -> query.bindString(i, v.toString()) }
            }
            SQLiteCursor(driver, table, query)
        }, sql, null, "").also { cursor = it }
        return c.moveToNext()
    }

    fun getLong(index: Int): Long = cursor!!.getLong(index)
    fun getDouble(index: Int): Double = cursor!!.getDouble(index)
    fun getText(index: Int): String = cursor!!.getString(index)
    override fun close() { cursor?.close() }
}

/** EntityInsertAdapter: binds an entity's fields to the INSERT statement. */
abstract class InsertAdapter {
    abstract fun bind(statement: Statement, entity: Any?)
}

/** InvalidationTracker: a change count per watched table, bumped after each block that wrote to it. */
class TableTracker(database: BaseDatabase, shadowTables: Map<*, *>, viewTables: Map<*, *>, vararg tableNames: String) {
    private val counts = tableNames.associateWith { MutableStateFlow(0L) }

    init { database.connection.tracked = tableNames.toSet() }

    fun notify(tables: Set<String>) = tables.forEach { counts[it]?.let { c -> c.value++ } }

    /** Emits once at start and again after every change to one of [tables]. */
    fun observe(vararg tables: String): Flow<Unit> = combine(tables.map { counts.getValue(it) }) { }
}

/** TableInfo.Column: the type is compared by SQLite's affinity, as SQLite itself reads it. */
class TableColumn(@JvmField val name: String, @JvmField val type: String, @JvmField val notNull: Boolean,
                  @JvmField val primaryKeyPosition: Int, @JvmField val defaultValue: String?, @JvmField val createdFrom: Int) {
    private val affinity = type.uppercase().let {
        when {
            "INT" in it -> "INTEGER"
            "CHAR" in it || "CLOB" in it || "TEXT" in it -> "TEXT"
            "BLOB" in it || it.isEmpty() -> "BLOB"
            "REAL" in it || "FLOA" in it || "DOUB" in it -> "REAL"
            else -> "NUMERIC"
        }
    }

    /**
     * createdFrom, which Room uses to decide when default values are compared, is ignored here.
     */
    override fun equals(other: Any?) = other is TableColumn && name == other.name && notNull == other.notNull &&
        (primaryKeyPosition > 0) == (other.primaryKeyPosition > 0) && affinity == other.affinity &&
        (defaultValue == null || other.defaultValue == null || defaultValue == other.defaultValue)

    override fun hashCode() = name.hashCode()
    override fun toString() = "Column{name='$name', type='$type', affinity='$affinity', notNull=$notNull, primaryKeyPosition=$primaryKeyPosition, defaultValue='$defaultValue'}"
}

class TableInfo(@JvmField val name: String, @JvmField val columns: Map<*, *>, @JvmField val foreignKeys: Set<*>, @JvmField val indices: Set<*>?) {
    override fun equals(other: Any?) = other is TableInfo && name == other.name && columns == other.columns &&
        foreignKeys == other.foreignKeys && (indices == null || other.indices == null || indices == other.indices)

    override fun hashCode() = name.hashCode()
    override fun toString() = "TableInfo{name='$name', columns=$columns, foreignKeys=$foreignKeys, indices=$indices}"

    companion object {
        /** Reads a table's columns and foreign keys as SQLite reports them (indices are not compared). */
        @JvmStatic fun read(connection: SqlDatabase, table: String): TableInfo {
            val columns = LinkedHashMap<String, TableColumn>()
            connection.db.rawQuery("PRAGMA table_info(`$table`)", null).use {
                while (it.moveToNext()) {
                    val name = it.getString(1)
                    columns[name] = TableColumn(name, it.getString(2) ?: "", it.getInt(3) != 0, it.getInt(5), it.getString(4), 2)
                }
            }
            val keys = LinkedHashSet<String>()
            connection.db.rawQuery("PRAGMA foreign_key_list(`$table`)", null).use {
                // Each key is stored only as from column, referenced table and column, so ON
                // UPDATE and ON DELETE actions are not compared as they are in Room's ForeignKey.
                while (it.moveToNext()) keys += "${it.getString(3)}->${it.getString(2)}.${it.getString(4)}"
            }
            return TableInfo(table, columns, keys, null)
        }
    }
}

/** androidx.sqlite's execSQL. */
object SQLite {
    @JvmStatic fun execSQL(connection: SqlDatabase, sql: String) = connection.db.execSQL(sql)
}

object DBUtil {
    /** Room's foreign-key check after a migration. */
    @JvmStatic fun foreignKeyCheck(connection: SqlDatabase) =
        connection.db.rawQuery("PRAGMA foreign_key_check", null).use {
            // Room's check is given one table; this one covers the whole database and names only
            // the first violating table.
            if (it.moveToFirst()) throw SQLiteConstraintException("Foreign key violation in table ${it.getString(0)}")
        }
}

/** DBUtil.performSuspending(db, isReadOnly, inTransaction, block), called with its continuation first. */
object DatabaseUtils {
    @JvmStatic
    fun performSuspending(continuation: Continuation<*>, block: Function1<*, *>, database: BaseDatabase, readOnly: Boolean, inTransaction: Boolean): Any? {
        @Suppress("UNCHECKED_CAST")
        return suspend { database.perform(readOnly, inTransaction, block as (Connection) -> Any?) }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
    }
}

typealias RoomHelpers = DatabaseUtils
