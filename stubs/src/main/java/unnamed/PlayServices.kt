// Stand-in for Google Play services common: Wrappers/PackageManagerWrapper, the ConnectionTracker's
// ServiceConnection and its API 29 bindService form.
package unnamed

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import java.util.concurrent.Executor

/** PackageManagerWrapper; the static a(context) is Wrappers.packageManager. */
class ew2(@JvmField val a: Context) {
    companion object {
        @JvmStatic fun a(context: Context) = ew2(context)
    }
}

interface k33 : ServiceConnection

object o4 {
    @JvmStatic fun u(context: Context, intent: Intent, executor: Executor, connection: k33): Boolean =
        context.bindService(intent, 4225, executor, connection) // the flags of the plain form in CommonUtils.bindTracked
}
