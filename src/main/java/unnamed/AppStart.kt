package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import fr.sydetia.almanach.AlmanachApp
import fr.sydetia.almanach.data.AlmanachDb
import fr.sydetia.almanach.data.AlmanachDb_Impl
import java.util.Locale

/** AlmanachApp's lazies: 0 the database, 1 the repository, 2 the settings store, 3 the widget store. */
class AppLazyFactory(private val app: AlmanachApp, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // The database file is "almanach.db" in the app's database directory.
        0 -> AlmanachDb_Impl().init(app, "almanach.db")
        // Reading app.database forces the database lazy first, so the repository always gets an
        // opened database.
        1 -> AppRepository(app.database.value as AlmanachDb)
        2 -> app.settings
        else -> WidgetPrefs(app).prefs
    }
}

/** The app's strings, read through the context AlmanachApp stores at start. */
object ResourceStrings {
    /**
     * Must be set before the first getString: the !! below throws otherwise.
     */
    @JvmField var appContext: Context? = null

    /**
     * With no arguments the string does not go through the formatter, so a bare "%" in it is kept
     * as is.
     */
    @JvmStatic fun getString(args: Array<out Any?>, id: Int): String =
        if (args.isEmpty()) appContext!!.getString(id) else appContext!!.getString(id, *args)

    @JvmStatic fun format(args: Array<out Any?>, id: Int) = getString(args, id)
}

object Strings {
    @JvmStatic fun getString(args: Array<out Any?>, id: Int) = ResourceStrings.getString(args, id)
    @JvmStatic fun format(args: Array<out Any?>, id: Int) = ResourceStrings.getString(args, id)
    @JvmStatic fun resource(args: Array<out Any?>, id: Int) = ResourceStrings.getString(args, id)
    // Compose's stringResource.
    @JvmStatic fun stringResource(composer: Composer, id: Int) = StringResources.string(composer, id)
}

object AppUtils {
    @JvmStatic fun getString(args: Array<out Any?>, id: Int) = ResourceStrings.getString(args, id)
    // kotlin's getProgressionLastElement: the last value start + k·step not past end.
    @JvmStatic fun progressionLastElement(start: Int, end: Int, step: Int) = (start..end step step).last
}

/** The app follows the system's language: the code keeps no language setting. */
object LocaleContexts {
    /**
     * The configuration is copied, so the context's own one is left unchanged. The locale is the
     * default one at the time of the call.
     */
    @JvmStatic fun wrap(context: Context): Context =
        context.createConfigurationContext(Configuration(context.resources.configuration).apply { setLocale(Locale.getDefault()) })
}

class WidgetPrefs(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE)
}
