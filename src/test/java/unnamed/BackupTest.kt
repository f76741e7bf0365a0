/*
 * Tests the backup round trip through ImagePickerState: export writes the saved places and
 * settings to a zip at a content Uri, and importFrom reads one back. Each Uri is backed by a file
 * in filesDir through Robolectric's content resolver shadow, so the import reads the bytes that
 * export wrote. Input that is not a full backup must throw IOException and leave the places
 * untouched.
 */
package unnamed

import android.net.Uri
import fr.sydetia.almanach.AlmanachApp
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The backup zip, written to and read from documents the run provides. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private val app = RuntimeEnvironment.getApplication() as AlmanachApp
    private val dao get() = app.getRepository().forecastDao
    private val backup = ImagePickerState(app)

    private fun document(name: String): Uri {
        val file = File(app.filesDir, name)
        val uri = Uri.parse("content://documents/$name")
        // The output and input suppliers share one file, so a Uri can be written and later read.
        // Opening the output stream creates the file.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri
    }

    /**
     * importFrom receives the runBlocking continuation itself, so whatever result or exception it
     * ends with comes straight back to the caller.
     */
    private fun restore(uri: Uri) = runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { backup.importFrom(uri, it) } }
    private fun names() = runBlocking { dao.getAll().map { it.name } }
    private fun settings() = runBlocking { AppSettings.from(app.settings.data.first()) }
    private fun place(name: String) = Place(0, name, "", 45.0, 5.0, "Europe/Paris", 0, 65)

    @Test fun importRestoresExportedPlacesAndSettings() {
        val zip = document("backup.zip")
        runBlocking {
            val id = dao.insert(place("Lyon"))
            app.settings.edit { it.setUnchecked(AppSettings.THEME, "DARK"); it.setUnchecked(AppSettings.SELECTED_PLACE, id) }
            backup.export(zip)
            // After the export the state is changed on purpose: Lyon is gone, Oslo is added and
            // the theme is light, so the restore has to overwrite all three.
            dao.delete(id)
            dao.insert(place("Oslo"))
            app.settings.edit { it.setUnchecked(AppSettings.THEME, "LIGHT") }
        }
        restore(zip)
        assertEquals(listOf("Lyon"), names())
        assertEquals(ThemeMode.DARK, settings().theme)
        // The selection is checked against the id of the one row left after restore, whatever id
        // that row got.
        assertEquals(runBlocking { dao.getAll().single().id }, settings().selectedPlaceId)
    }

    @Test fun badOrPartialZipChangesNothing() {
        runBlocking { dao.insert(place("Lyon")) }
        val text = document("notes.txt").also { File(app.filesDir, "notes.txt").writeText("not a zip") }
        val partial = document("partial.zip").also {
            ZipOutputStream(File(app.filesDir, "partial.zip").outputStream()).use { z -> z.putNextEntry(ZipEntry("places.json")); z.write("[]".toByteArray()) }
        }
        for (uri in listOf(text, partial)) {
            assertThrows(IOException::class.java) { restore(uri) }
            assertEquals(listOf("Lyon"), names())
        }
    }
}
