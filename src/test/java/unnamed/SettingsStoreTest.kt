/*
 * Checks that settings written through the application's preference store reach its preferences
 * file, by reading them back with a second store built on that same file and decoding them with
 * AppSettings.from.
 */
package unnamed

import fr.sydetia.almanach.AlmanachApp
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    /** A unit written through the app's store is in its file: a second store on that file reads it back. */
    @Test fun settingReadBackFromFile() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as AlmanachApp
        (app.settingsStore.value as PreferenceStore).edit { it.setUnchecked(AppSettings.TEMPERATURE_UNIT, "F"); it.setUnchecked(AppSettings.SELECTED_PLACE, 7L) }
        val file = File(app.filesDir, "datastore/settings.preferences_pb")
        // This store shares no in-memory state with the app's, so the assertions below pass only
        // if the edit above was written to the file.
        val second = PreferenceStore(StoreImpl(file, CommonUtils(0), object : Scope { override val coroutineContext = kotlinx.coroutines.Dispatchers.IO }))
        val settings = AppSettings.from(second.data.first())
        assertEquals(TemperatureUnit.F, settings.units.temperatureUnit)
        assertEquals(7L, settings.selectedPlaceId)
    }
}
