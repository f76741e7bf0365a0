/*
 * Saves the places and the settings into a zip holding two JSON entries, and restores both from
 * such a zip. Export reads the DAO and one settings snapshot, then writes only the zip on the IO
 * dispatcher; exportTo reports the outcome in a toast. Import reads every entry and parses both
 * texts before it writes anything. It then replaces the forecasts and places tables and afterwards
 * clears and refills the settings store. importFrom runs under the caller's continuation through
 * callSuspend.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.widget.Toast
import fr.sydetia.almanach.AlmanachApp
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Both entry names are shared by export and import; an import whose zip lacks either one fails
 * with an IOException.
 */
private const val PLACES = "places.json"
private const val SETTINGS = "settings.json"

/**
 * The backup section's state: a zip of the places and the settings, written by the export and read back by the import
 * (SuspendStateMachine 20). Settings keep their type next to their value, as the store tells Int from Long.
 */
class ImagePickerState(context: Context) {
    /**
     * The application must be an AlmanachApp, or this cast throws when the state is built.
     */
    private val app = context.applicationContext as AlmanachApp
    private val dao get() = app.getRepository().forecastDao

    /**
     * Places and the settings snapshot are read on the calling dispatcher; only opening and
     * writing the zip moves to IO.
     */
    suspend fun export(uri: Uri) {
        // The keys "lat", "lon" and "zoneId" must match the ones importFrom reads.
        val places = JSONArray(dao.getAll().map {
            JSONObject().put("id", it.id).put("name", it.name).put("detail", it.detail).put("lat", it.latitude).put("lon", it.longitude)
                .put("zoneId", it.zone).put("isCurrent", it.isCurrent).put("sortOrder", it.sortOrder)
        })
        val settings = JSONObject()
        // Each value is saved as [type name, value]: an Int 3 becomes ["Int",3], and import maps
        // "Int" back with toInt.
        for ((key, value) in app.settings.data.first().asMap()) settings.put(key.name, JSONArray().put(value::class.simpleName).put(value))
        withContext(Dispatchers.IO) {
            // A null stream becomes an IOException carrying the uri, which exportTo shows as the
            // failure toast.
            ZipOutputStream(app.contentResolver.openOutputStream(uri) ?: throw IOException(uri.toString())).use { zip ->
                for ((name, text) in listOf(PLACES to places, SETTINGS to settings)) {
                    zip.putNextEntry(ZipEntry(name)); zip.write(text.toString().toByteArray()); zip.closeEntry()
                }
            }
        }
    }

    /** The export's result (ZipExportAction 15): the document chosen for the zip, null when the user backed out. */
    fun exportTo(scope: CoroutineScope, context: Context, uri: Uri?) {
        // A null uri does nothing and shows no toast.
        if (uri != null) scope.launch {
            val text = try {
                export(uri); context.getString(R.string.backup_done)
            } catch (e: Exception) {
                // Any exception lands here; a null message is formatted as an empty string.
                context.getString(R.string.backup_export_failed, e.message ?: "")
            }
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }

    /** Replaces the places and the settings with the zip's. All of it is read first: a bad or partial file changes nothing. */
    fun importFrom(uri: Uri, continuation: Continuation): Any? = callSuspend(continuation) {
        // Every entry is read whole into memory; names other than the two are ignored, and for a
        // repeated name the last one wins.
        val texts = withContext(Dispatchers.IO) {
            ZipInputStream(app.contentResolver.openInputStream(uri) ?: throw IOException(uri.toString())).use { zip ->
                generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().decodeToString() }
            }
        }
        fun text(name: String) = texts[name] ?: throw IOException("$name missing")
        val places = JSONArray(text(PLACES)).let { a ->
            (0 until a.length()).map { a.getJSONObject(it) }.map {
                // A missing key or a value of the wrong type throws here, before any write, so the
                // stored data is left as it was.
                Place(it.getLong("id"), it.getString("name"), it.getString("detail"), it.getDouble("lat"), it.getDouble("lon"),
                    it.getString("zoneId"), it.getBoolean("isCurrent"), it.getInt("sortOrder"))
            }
        }
        val json = JSONObject(text(SETTINGS))
        val settings = json.keys().asSequence().associate { name ->
            val (type, value) = json.getJSONArray(name).let { it.getString(0) to it.get(1) }
            // JSON hands numbers back as whichever Number fits, so each is converted to its saved
            // type: a Long saved as 5 comes back as an Integer and leaves as 5L. An unknown type
            // name keeps the value as text.
            PreferencesKey(name) to when (type) {
                "Int" -> (value as Number).toInt()
                "Long" -> (value as Number).toLong()
                "Float" -> (value as Number).toFloat()
                "Double" -> (value as Number).toDouble()
                "Boolean" -> value as Boolean
                else -> value.toString()
            }
        }
        // Forecasts are cleared along with places because their rows are keyed by place ids that
        // the backup replaces; places keep the ids saved in the file.
        dao.database.perform(false, true) { c ->
            c.prepare("DELETE FROM forecasts").use { it.step() }
            c.prepare("DELETE FROM places").use { it.step() }
            for (p in places) c.prepare("INSERT INTO places (id, name, detail, lat, lon, zoneId, isCurrent, sortOrder) VALUES (?,?,?,?,?,?,?,?)")
                .use { dao.placeAdapter.bind(it, p); it.step() }
        }
        // Every current key is removed first, so a setting missing from the backup is not left
        // over.
        app.settings.edit { prefs ->
            prefs.asMap().keys.forEach { prefs.setUnchecked(it, null) }
            settings.forEach { (key, value) -> prefs.setUnchecked(key, value) }
        }
        Unit
    }
}

typealias Importer = ImagePickerState
