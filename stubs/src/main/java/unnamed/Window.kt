// Stand-in for androidx.window (window bounds and metrics helpers) and androidx.core (ContextCompat,
// WindowCompat, WindowInsetsControllerCompat, HandlerCompat): the called members, each done through the
// Android API it names.
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

interface BoundsHelper {
    fun currentWindowBounds(activity: Activity): Rect

    companion object {
        const val TAG = "BoundsHelper"
    }
}

/** androidx.window DensityCompatHelper, as CommonUtils implements it. */
interface DensityCompatHelper {
    fun density(context: Context): Float
}

/** androidx.window DensityCompatHelper, as WindowMetricsProvider implements it. */
interface DensityResolver {
    fun getDensity2(context: Context): Float
}

interface WindowMetricsCalculator {
    fun computeWindowMetrics(context: Context, densityResolver: DensityResolver): WindowMetrics
}

class WindowBounds(@JvmField val rect: Rect)

class WindowMetrics(@JvmField val bounds: WindowBounds, @JvmField val density: Float) {
    constructor(bounds: Rect, density: Float) : this(WindowBounds(bounds), density)
}

/** From API 30 the platform reports the window bounds itself. */
object BoundsHelperApi30Impl : BoundsHelper {
    override fun currentWindowBounds(activity: Activity): Rect = activity.windowManager.currentWindowMetrics.bounds
}

/** API 29 reads the hidden window configuration; below API 28 the display size is taken. */
object BoundsHelperApi29Impl : BoundsHelper {
    override fun currentWindowBounds(activity: Activity): Rect = try {
        val field = android.content.res.Configuration::class.java.getDeclaredField("windowConfiguration")
        field.isAccessible = true
        val config = field.get(activity.resources.configuration)
        Rect(config.javaClass.getDeclaredMethod("getBounds").invoke(config) as Rect)
    } catch (e: ReflectiveOperationException) {
        BoundsHelperApi16Impl.currentWindowBounds(activity)
    }
}

object BoundsHelperApi16Impl : BoundsHelper {
    @Suppress("DEPRECATION")
    override fun currentWindowBounds(activity: Activity): Rect = Rect().also { activity.windowManager.defaultDisplay.getRectSize(it) }
}

object ContextCompat {
    /**
     * Unlike ContextCompat, this does not answer POST_NOTIFICATIONS below API 33 from whether
     * notifications are enabled, and the platform call needs API 23.
     */
    @JvmStatic fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}

object ContextExecutors {
    /**
     * Context.getMainExecutor needs API 28, while ContextCompat also serves older releases.
     */
    @JvmStatic fun mainExecutor(context: Context): Executor = context.mainExecutor
}

/** Executor posting to a handler; kind is the merged-lambda selector of its callers. */
class HandlerExecutor(@JvmField val handler: Handler, @JvmField val kind: Int) : Executor {
    override fun execute(command: Runnable) {
        if (!handler.post(command)) throw RejectedExecutionException("$handler is shutting down")
    }
}

object HandlerCompatApi28 {
    @JvmStatic fun createAsync(looper: Looper): Handler = Handler.createAsync(looper)
}

object WindowApi29 {
    @JvmStatic fun disableNavigationBarContrast(window: Window) {
        window.isNavigationBarContrastEnforced = false
    }
}

/** WindowInsetsCompat over the platform's WindowInsets, whose type bits it shares. */
class InsetsSnapshot(insets: WindowInsets) {
    @JvmField val impl = Impl(insets)

    class Impl(private val insets: WindowInsets) {
        fun insetsOf(type: Int) = insets.getInsets(type).let { InsetValues(it.left, it.top, it.right, it.bottom) }
        fun isVisibleFor(type: Int) = insets.isVisible(type)
    }
}

/** WindowInsetsControllerCompat: light or dark icons of the system bars. */
abstract class InsetsController {
    abstract fun setLightStatusBars(light: Boolean)
    abstract fun setLightNavigationBars(light: Boolean)
}

@Suppress("DEPRECATION")
open class InsetsControllerLegacy(@JvmField val window: Window) : InsetsController() {
    /**
     * Unlike the androidx controller, this changes no window flags besides the system-UI flag, and
     * it sets that flag below API 23 too.
     */
    override fun setLightStatusBars(light: Boolean) = uiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light)

    override fun setLightNavigationBars(light: Boolean) {
        if (Build.VERSION.SDK_INT >= 26) uiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light)
    }

    protected fun uiFlag(flag: Int, on: Boolean) {
        val decor = window.decorView
        decor.systemUiVisibility = if (on) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }
}

/** From API 30 the appearance flags of the window's WindowInsetsController; the legacy flags are kept in step there. */
open class InsetsControllerApi30(window: Window) : InsetsControllerLegacy(window) {
    override fun setLightStatusBars(light: Boolean) {
        if (Build.VERSION.SDK_INT < 35) uiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light)
        appearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light)
    }

    override fun setLightNavigationBars(light: Boolean) {
        if (Build.VERSION.SDK_INT < 35) uiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light)
        appearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light)
    }

    private fun appearance(flag: Int, light: Boolean) {
        window.insetsController?.setSystemBarsAppearance(if (light) flag else 0, flag)
    }
}

/** API 35 ignores the legacy system-UI flags, so only the appearance is set. */
class InsetsControllerApi35(window: Window) : InsetsControllerApi30(window)

/**
 * Three names met in one: WindowCompat.setDecorFitsSystemWindows (activities), a lenient format that
 * never throws on a template/argument mismatch (ViewUtils), and arch.core's TaskExecutor (MainExecutor's base).
 */
abstract class StringFormatter {
    companion object {
        @Suppress("DEPRECATION")
        @JvmStatic fun setDecorFitsSystemWindows(window: Window, fits: Boolean) {
            if (Build.VERSION.SDK_INT >= 30) {
                window.setDecorFitsSystemWindows(fits)
            } else {
                val decor = window.decorView
                val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                decor.systemUiVisibility = if (fits) decor.systemUiVisibility and flags.inv() else decor.systemUiVisibility or flags
            }
        }

        /** Each %s takes the next argument; arguments left over are appended in square brackets. */
        @JvmStatic fun format(template: String?, vararg args: Any?): String {
            val t = template.toString()
            val sb = StringBuilder(t.length + 16 * args.size)
            var start = 0
            var i = 0
            while (i < args.size) {
                val at = t.indexOf("%s", start)
                if (at == -1) break
                sb.append(t, start, at).append(args[i++])
                start = at + 2
            }
            sb.append(t, start, t.length)
            if (i < args.size) sb.append(args.drop(i).joinToString(", ", " [", "]"))
            return sb.toString()
        }
    }
}
