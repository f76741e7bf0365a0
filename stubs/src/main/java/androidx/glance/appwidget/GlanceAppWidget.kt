// Stand-in for Glance's GlanceAppWidget: composes a widget's content into emittables with the Compose stand-in
// and pushes them as RemoteViews of res/layout/widget_info (title, two lines, the rest as rows), with the first
// background, text colours and click action found in the tree.
package androidx.glance.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.widget.RemoteViews
import unnamed.Applier
import unnamed.BackgroundElement
import unnamed.ButtonAction
import unnamed.Composition
import unnamed.ContainerEmittable
import unnamed.EmittableBox
import unnamed.EmittableNode
import unnamed.EmittableText
import unnamed.FloatUtils
import unnamed.ItemData
import unnamed.ModifierChain
import unnamed.R

abstract class GlanceAppWidget {
    /** The composable content of one widget, invoked as (composer, changed). */
    abstract fun content(context: Context, appWidgetId: Int): Function2<Any?, Any?, Any?>

    /**
     * Composes synchronously on the caller's thread and posts four text fields. Glance's own
     * update is a suspend function taking a GlanceId and translates the whole tree.
     */
    fun update(context: Context, appWidgetId: Int) {
        val root = EmittableBox()
        val composition = Composition(context, root, content(context, appWidgetId))
        composition.composer.applier = Applier()
        try {
            composition.compose()
        } finally {
            composition.dispose()
        }
        // Pushed from the main thread: a host that applies RemoteViews in-process then never shows half an update.
        val views = remoteViews(context, root)
        Handler(Looper.getMainLooper()).post { AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views) }
    }

    private fun remoteViews(context: Context, root: EmittableBox): RemoteViews {
        // A line is a text, or the texts of a row joined by spaces.
        val lines = ArrayList<Pair<String, ItemData?>>()
        var background: Long? = null
        var action: ButtonAction? = null
        fun walk(node: EmittableNode, row: MutableList<EmittableText>?) {
            background = background ?: (node.modifier as? ModifierChain)?.find<BackgroundElement>()?.color
            if (node is EmittableBox) action = action ?: node.action
            if (node is EmittableText) {
                action = action ?: node.action
                if (row != null) row.add(node) else lines.add(node.text to node.style)
            }
            if (node is ContainerEmittable) {
                val inner = row ?: if (node is EmittableBox) null else ArrayList()
                node.children.forEach { walk(it, inner) }
                if (row == null && inner != null && inner.isNotEmpty()) lines.add(inner.joinToString(" ") { it.text } to inner[0].style)
            }
        }
        walk(root, null)
        val views = RemoteViews(context.packageName, R.layout.widget_info)
        val fields = intArrayOf(R.id.widget_title, R.id.widget_line, R.id.widget_line2, R.id.widget_rows)
        for ((i, id) in fields.withIndex()) {
            val shown = if (i < 3) listOfNotNull(lines.getOrNull(i)) else lines.drop(3)
            views.setTextViewText(id, shown.joinToString("\n") { it.first })
            val style = shown.firstOrNull()?.second ?: continue
            style.color?.let { views.setTextColor(id, it) }
            if (style.fontSize > 0f) views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, style.fontSize)
        }
        background?.let { views.setInt(R.id.widget_root, "setBackgroundColor", FloatUtils.toArgb(it)) }
        action?.let {
            views.setOnClickPendingIntent(R.id.widget_root,
                PendingIntent.getActivity(context, 0, it.intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        }
        return views
    }

    companion object {
        @JvmField val `$stable` = 0
    }
}
