/*
 * Checks under Robolectric that the running application is AlmanachApp and that a notification
 * channel with id "alerts" is already registered, with its name and description taken from the
 * app's string resources.
 */
package unnamed

import android.app.NotificationManager
import fr.sydetia.almanach.AlmanachApp
import fr.sydetia.almanach.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /** The manifest's application registers the "alerts" channel at start. */
    @Test fun startRegistersAlertsChannel() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AlmanachApp)
        // getNotificationChannel gives null for an unknown id, so a missing channel fails on
        // channel.name before any assertion runs.
        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("alerts")
        assertEquals(app.getString(R.string.channel_alerts_name), channel.name)
        assertEquals(app.getString(R.string.channel_alerts_description), channel.description)
    }
}
