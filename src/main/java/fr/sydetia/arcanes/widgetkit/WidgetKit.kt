/*
 * Draws a home-screen widget from data loaded off the main thread, in colours read from the widget
 * preferences, and trims its rows to the widget's height. content loads the data once, resolves
 * the colours, reads the host's size and returns a lambda. That lambda calls renderSizedContent,
 * which cuts the rows and hands over to renderContent to emit a clickable box of text lines.
 * Refreshes all go through updateAll on a named thread. requestRefresh finds every placed widget
 * of the same kind; the receiver's onUpdate handles the ids the system names and holds its
 * broadcast open until that thread ends.
 */
package fr.sydetia.arcanes.widgetkit

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.GlanceAppWidget
import kotlin.concurrent.thread
import unnamed.BackgroundElement
import unnamed.ButtonAction
import unnamed.ColorSchemeConfig
import unnamed.ComposerImpl
import unnamed.EmittableBox
import unnamed.EmittableText
import unnamed.FloatUtils
import unnamed.InfoWidgetData
import unnamed.ItemData
import unnamed.UiComposer
import unnamed.ViewUtils
import unnamed.WidgetConfigParser
import unnamed.WidgetData
import unnamed.WidgetPrefs
import unnamed.WidgetSize
import unnamed.emitGlanceNode

/** A widget of a title, a current line, a summary line and rows, in the colours configured for it. */
abstract class InfoGlanceWidget : GlanceAppWidget() {
    /** Prefix of the widget's preference keys. */
    abstract fun getKind(): String
    /**
     * Handed to ViewUtils.resolveColorScheme together with the config, when content builds the
     * widget's colours.
     */
    abstract fun getDefaultAccent(): Int
    /**
     * Shown in the title slot, not bold, whenever load returns null.
     */
    abstract fun getEmptyMessage(): String
    /**
     * Set as the click action of the whole box, so a tap anywhere on the widget sends this intent.
     */
    abstract fun launchIntent(context: Context): Intent

    /** Blocks: called off the main thread. */
    abstract fun load(context: Context): InfoWidgetData?

    /** The widget's own config, else the default one, else a new one. */
    fun config(context: Context, appWidgetId: Int): ColorSchemeConfig {
        // Keys are the kind, a colon and the widget id: for kind K and widget 12 the own key is
        // "K:12", the shared one "K:default".
        val prefs = WidgetPrefs(context).prefs
        // The default is tried when the own key is absent or its text parses to null;
        // ColorSchemeConfig() is used when both give nothing.
        return WidgetConfigParser.parse(prefs.getString(getKind() + ":" + appWidgetId, null))
            ?: WidgetConfigParser.parse(prefs.getString(getKind() + ":default", null)) ?: ColorSchemeConfig()
    }

    /**
     * load and config run here, once per call, so data and colours are fixed before the lambda is
     * made; the lambda only trims and draws.
     */
    override fun content(context: Context, appWidgetId: Int): Function2<Any?, Any?, Any?> {
        val data = WidgetData(load(context), ViewUtils.resolveColorScheme(config(context, appWidgetId), context, getDefaultAccent()))
        // A host that never set the size options leaves them at Bundle's 0, which
        // renderSizedContent reads as no size given.
        val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
        val size = WidgetSize(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH), options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT))
        return { composer, changed -> renderSizedContent(size, data, this, composer as UiComposer?, changed as Int) }
    }

    /** Updates every placed widget of this kind. */
    fun requestRefresh(context: Context) {
        // Each APPWIDGET_UPDATE receiver of this package is built by its no-argument constructor
        // only to ask its kind. One without such a constructor makes getDeclaredConstructor throw.
        // A receiver that is not an InfoWidgetReceiver yields null and is dropped.
        val manager = AppWidgetManager.getInstance(context)
        val ids = context.packageManager.queryBroadcastReceivers(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName), 0,
        ).filter {
            (Class.forName(it.activityInfo.name).getDeclaredConstructor().newInstance() as? InfoWidgetReceiver)?.getKind() == getKind()
        }.flatMap { manager.getAppWidgetIds(ComponentName(context, it.activityInfo.name)).asList() }
        // No callback here, as no broadcast waits on this refresh.
        updateAll(context, ids.toIntArray(), null)
    }

    /**
     * The ids are updated one after another on one new thread. done runs in finally, so it is
     * reached even when an update throws; onUpdate relies on this to finish its pending broadcast.
     */
    internal fun updateAll(context: Context, ids: IntArray, done: (() -> Unit)?) {
        // The thread keeps the application context, not the one passed in, which may belong to a
        // receiver.
        val app = context.applicationContext
        thread(name = "widget-" + getKind()) {
            try {
                ids.forEach { update(app, it) }
            } finally {
                done?.invoke()
            }
        }
    }

    companion object {
        @JvmField val `$stable` = 0

        // Rows under a 100 dp high widget have no room; a host that gave no size shows them all.
        @JvmStatic fun renderSizedContent(size: WidgetSize, data: WidgetData, widget: InfoGlanceWidget, composer: UiComposer?, changed: Int): Any {
            // Worked example: at 180 dp, (180 − 100) / 20 keeps 4 rows and 110 dp keeps 0. At 90
            // dp the division gives 0; at 50 dp it gives −2, which maxOf raises to 0. Null info is
            // passed through unchanged so the empty message still shows.
            val info = data.info
            val fits = if (size.heightDp == 0 || info == null) data else
                WidgetData(InfoWidgetData(info.title, info.line, info.line2, info.rows.take(maxOf(0, (size.heightDp - 100) / 20))), data.colors)
            // The composer must be a ComposerImpl: its context is what launchIntent receives.
            return renderContent(fits, (composer as ComposerImpl).context, widget, composer, changed)
        }

        @JvmStatic fun renderContent(data: WidgetData, context: Context, widget: InfoGlanceWidget, composer: UiComposer?, changed: Int): Any {
            val colors = data.colors
            // Null shows every line; otherwise only lines whose id is listed appear. All rows
            // share the id "rows" and so show or hide together, and the empty message uses
            // "title".
            val shown = colors.config.visibleIds
            fun text(value: String?, id: String, color: Long, bold: Boolean) {
                // A null value emits nothing, so a missing current or summary line leaves no gap.
                if (value == null || (shown != null && id !in shown)) return
                emitGlanceNode(composer, ::EmittableText, {
                    it as EmittableText
                    // The colour is stored as a Long and turned into an ARGB int before it is put
                    // into the text style.
                    it.text = value; it.style = ItemData(FloatUtils.toArgb(color), 0f, bold)
                })
            }
            emitGlanceNode(composer, ::EmittableBox, {
                it as EmittableBox
                it.modifier = BackgroundElement(colors.background, null); it.action = ButtonAction(widget.launchIntent(context))
            }) {
                val info = data.info
                if (info == null) {
                    text(widget.getEmptyMessage(), "title", colors.primaryTextColor, false)
                } else {
                    text(info.title, "title", colors.primaryTextColor, true)
                    text(info.line, "current", colors.primaryTextColor, false)
                    text(info.line2, "summary", colors.secondaryTextColor, false)
                    info.rows.forEach { text(it, "rows", colors.secondaryTextColor, false) }
                }
            }
            return Unit
        }
    }
}

/** The provider of an InfoGlanceWidget: updates the widgets the system names. */
abstract class InfoWidgetReceiver : AppWidgetProvider() {
    /**
     * Must equal the kind of the matching InfoGlanceWidget, or that widget's requestRefresh skips
     * this receiver's widgets.
     */
    abstract fun getKind(): String
    abstract fun getGlanceAppWidget(): GlanceAppWidget

    override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        // goAsync keeps the broadcast alive past onUpdate's return; updateAll's done callback
        // finishes it once every id has been updated.
        val pending = goAsync()
        (getGlanceAppWidget() as InfoGlanceWidget).updateAll(context, appWidgetIds) { pending?.finish() }
    }

    companion object {
        @JvmField val `$stable` = 0
    }
}
