package unnamed

import fr.sydetia.almanach.AlmanachApp
import org.json.JSONArray
import org.json.JSONObject

/** What a widget shows: title, current line, summary line (or none), then rows. */
class InfoWidgetData(@JvmField val title: String, @JvmField val line: String, @JvmField val line2: String?, @JvmField val rows: List<String>)

/** The content's input: the loaded data (null shows the empty message), the resolved colours. */
class WidgetData(@JvmField val info: InfoWidgetData?, @JvmField val colors: ProgressData)

/** The placed widget's size in dp from the host's options (0 when the host gave none). */
class WidgetSize(@JvmField val widthDp: Int, @JvmField val heightDp: Int)

class AlmanachWidgetCompanion

/** The widget's coroutines: kind 3 the selected place, kind 2 its forecast. */
class WidgetTasks(private val source: Any, private val arg: Any, completion: Continuation?, private val kind: Int) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    private var label = 0

    override fun create(value: Any?, completion: Continuation) = WidgetTasks(source, arg, completion, kind)

    override fun invoke(p1: Any?, p2: Any?) = (create(p1, p2 as Continuation) as WidgetTasks).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        // A failed resumption rethrows here.
        ResultUtils.throwOnFailure(result)
        // On resumption, label is already 1 and the resumed value is the result.
        if (label == 1) return result
        label = 1
        return callSuspend(this) {
            if (kind == 3) {
                val id = (arg as AppSettings).selectedPlaceId
                // No selected place, or an id no longer stored, gives null.
                if (id == null) null else (source as AlmanachDao).getAll().firstOrNull { it.id == id }
            } else {
                val place = arg as Place
                loadForecast((source as AlmanachApp).getRepository(), place.id, false, place.zoneId(), place.latitude, place.longitude)
            }
        }
    }
}

enum class ColorSchemeMode { SYSTEM, LIGHT, DARK, AMOLED, TRANSPARENT }

/**
 * A widget's look. The screen edits transparency and the corner on its sliders while the colours read alphaPercent
 * and cornerRadius: both pairs come from one value here.
 */
class ColorSchemeConfig @JvmOverloads constructor(
    @JvmField val mode: ColorSchemeMode = ColorSchemeMode.SYSTEM,
    @JvmField val seed: Int? = null,
    @JvmField val primaryOverride: Int? = null,
    @JvmField val surfaceOverride: Int? = null,
    @JvmField val transparency: Int = 0,
    @JvmField val cornerRadius: Int = 16,
    @JvmField val lineWidth: Int = 0,
    @JvmField val visibleIds: Set<String>? = null,
) {
    /**
     * Computed only at construction, so transparency 30 gives alphaPercent 70. copy builds a new
     * object, which keeps both pairs in step.
     */
    @JvmField val alphaPercent = 100 - transparency
    /**
     * pathOpacity is always cornerRadius.
     */
    @JvmField val pathOpacity = cornerRadius

    fun copy(mode: ColorSchemeMode = this.mode, seed: Int? = this.seed, primaryOverride: Int? = this.primaryOverride,
             surfaceOverride: Int? = this.surfaceOverride, transparency: Int = this.transparency, cornerRadius: Int = this.cornerRadius,
             lineWidth: Int = this.lineWidth, visibleIds: Set<String>? = this.visibleIds) =
        ColorSchemeConfig(mode, seed, primaryOverride, surfaceOverride, transparency, cornerRadius, lineWidth, visibleIds)
}

/** Stored form of a ColorSchemeConfig (JSON). */
object WidgetConfigParser {
    /**
     * Null text, bad JSON, a missing key or an unknown mode name all give null.
     */
    @JvmStatic fun parse(text: String?): ColorSchemeConfig? = if (text == null) null else try {
        val o = JSONObject(text)
        fun int(key: String) = if (o.isNull(key)) null else o.getInt(key)
        // lineWidth is stored under "font", so write and parse must keep the same key names.
        ColorSchemeConfig(ColorSchemeMode.valueOf(o.getString("mode")), int("seed"), int("primary"), int("surface"),
            o.getInt("transparency"), o.getInt("corner"), o.getInt("font"),
            o.optJSONArray("visible")?.let { a -> (0 until a.length()).map { a.getString(it) }.toSet() })
    } catch (e: Exception) {
        null
    }

    @JvmStatic fun write(c: ColorSchemeConfig): String = JSONObject().put("mode", c.mode.name).put("seed", c.seed ?: JSONObject.NULL)
        .put("primary", c.primaryOverride ?: JSONObject.NULL).put("surface", c.surfaceOverride ?: JSONObject.NULL)
        .put("transparency", c.transparency).put("corner", c.cornerRadius).put("font", c.lineWidth)
        .put("visible", c.visibleIds?.let { JSONArray(it) } ?: JSONObject.NULL).toString()
}

/** A widget's resolved colours (Compose colour longs) and look. */
class ProgressData(
    @JvmField val scheme: ColorScheme, @JvmField val background: Long, @JvmField val primaryTextColor: Long,
    @JvmField val secondaryTextColor: Long, onSurface: Long, @JvmField val placeholderColor: Long,
    lineWidth: Int, @JvmField val cornerPercent: Int, @JvmField val config: ColorSchemeConfig,
) {
    enum class Font { SANS_SERIF, SERIF, MONOSPACE }

    /**
     * lineWidth is a Font index; an out-of-range value falls back to SANS_SERIF.
     */
    @JvmField val typeface = Font.entries.getOrElse(lineWidth) { Font.SANS_SERIF }
}

/** A line of the widget as the configuration screen lists it. */
class ResultItem(@JvmField val id: String, @JvmField val label: String, @JvmField val text: String?)
