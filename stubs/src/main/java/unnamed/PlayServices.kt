// Stand-in for Google Play services common: Wrappers/PackageManagerWrapper, the ConnectionTracker's
// ServiceConnection and its API 29 bindService form.
package unnamed

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import java.util.concurrent.Executor

class PackageManagerWrapper(@JvmField val context: Context)

object Wrappers {
    @JvmStatic fun packageManager(context: Context) = PackageManagerWrapper(context)
}

object BindServiceApi29 {
    @JvmStatic fun bindService(context: Context, intent: Intent, executor: Executor, connection: ServiceConnection): Boolean =
        context.bindService(intent, 4225, executor, connection) // the flags of the plain form in CommonUtils.bindTracked
}
