/*
 * Describes the schema of the AlmanachDb_Impl database to its open delegate: it creates and drops
 * the places and forecasts tables, checks that the tables on disk match the expected columns, and
 * hooks the open and migrate steps. The base class receives version 1 and two hash strings;
 * createTables also writes the first of these into room_master_table. onOpen starts the database's
 * invalidation tracking on every connection that is opened. onPostMigrate runs a foreign key check
 * once migrations finish.
 */
package unnamed;

import fr.sydetia.almanach.data.AlmanachDb_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class AlmanachDbCallback extends OpenDelegate {
    public final AlmanachDb_Impl database;

    public AlmanachDbCallback(AlmanachDb_Impl almanachDbImpl) {
        super(1, "ff77a5915a64fa5780ef9057fe6f9827", "daa618b1c57505a0ece33ad7e641f369");
        this.database = almanachDbImpl;
    }

    @Override // unnamed.OpenDelegate
    public void onCreate(SqlDatabase connection) {
    }

    @Override // unnamed.OpenDelegate
    public void onOpen(SqlDatabase connection) {
        this.database.internalInitInvalidationTracker(connection);
    }

    @Override // unnamed.OpenDelegate
    public void onPreMigrate(SqlDatabase connection) {
    }

    @Override // unnamed.OpenDelegate
    public void onPostMigrate(SqlDatabase connection) {
        DBUtil.foreignKeyCheck(connection);
    }

    @Override // unnamed.OpenDelegate
    public void createTables(SqlDatabase connection) {
        // Place ids come from AUTOINCREMENT, so SQLite never hands out a deleted id again.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `places` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `detail` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `zoneId` TEXT NOT NULL, `isCurrent` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL)");
        // placeId is the only primary key column, so each place holds at most one forecast row,
        // with its JSON text and its fetch, expiry and lastModified values.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `forecasts` (`placeId` INTEGER NOT NULL, `json` TEXT NOT NULL, `fetchedAt` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, `lastModified` TEXT NOT NULL, PRIMARY KEY(`placeId`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42 holding the hash, even when createTables
        // runs again on an existing file.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ff77a5915a64fa5780ef9057fe6f9827')");
    }

    @Override // unnamed.OpenDelegate
    public void dropTables(SqlDatabase connection) {
        // Only the two data tables are dropped; room_master_table and its hash row stay in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `places`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `forecasts`");
    }

    @Override // unnamed.OpenDelegate
    public ValidationResult validateSchema(SqlDatabase connection) {
        // The expected columns follow the CREATE statement: every column gets the same true flag
        // and null default, and only the key column gets position 1. The two empty sets passed to
        // TableInfo mean no foreign keys or indices are expected.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("id", new TableColumn("id", "INTEGER", true, 1, null, 1));
        linkedHashMap.put("name", new TableColumn("name", "TEXT", true, 0, null, 1));
        linkedHashMap.put("detail", new TableColumn("detail", "TEXT", true, 0, null, 1));
        linkedHashMap.put("lat", new TableColumn("lat", "REAL", true, 0, null, 1));
        linkedHashMap.put("lon", new TableColumn("lon", "REAL", true, 0, null, 1));
        linkedHashMap.put("zoneId", new TableColumn("zoneId", "TEXT", true, 0, null, 1));
        linkedHashMap.put("isCurrent", new TableColumn("isCurrent", "INTEGER", true, 0, null, 1));
        linkedHashMap.put("sortOrder", new TableColumn("sortOrder", "INTEGER", true, 0, null, 1));
        TableInfo tableInfo = new TableInfo("places", linkedHashMap, new LinkedHashSet(), new LinkedHashSet());
        TableInfo found = TableInfo.read(connection, "places");
        // The first table that does not match returns at once, so forecasts is never checked when
        // places already fails.
        if (!tableInfo.equals(found)) {
            // The message shows both the expected and the found table descriptions, which lets a
            // mismatch be read off directly.
            return new ValidationResult(false, "places(fr.sydetia.almanach.data.PlaceEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + found);
        }
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        linkedHashMap2.put("placeId", new TableColumn("placeId", "INTEGER", true, 1, null, 1));
        linkedHashMap2.put("json", new TableColumn("json", "TEXT", true, 0, null, 1));
        linkedHashMap2.put("fetchedAt", new TableColumn("fetchedAt", "INTEGER", true, 0, null, 1));
        linkedHashMap2.put("expiresAt", new TableColumn("expiresAt", "INTEGER", true, 0, null, 1));
        linkedHashMap2.put("lastModified", new TableColumn("lastModified", "TEXT", true, 0, null, 1));
        TableInfo tableInfo2 = new TableInfo("forecasts", linkedHashMap2, new LinkedHashSet(), new LinkedHashSet());
        TableInfo found2 = TableInfo.read(connection, "forecasts");
        if (!tableInfo2.equals(found2)) {
            return new ValidationResult(false, "forecasts(fr.sydetia.almanach.data.ForecastEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + found2);
        }
        // Success is returned only when both tables match exactly, and it carries no message.
        return new ValidationResult(true, null);
    }
}
