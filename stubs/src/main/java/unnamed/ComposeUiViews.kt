// Stand-in for Jetpack Compose UI / foundation / material3 as views: what the composables emit becomes plain Android
// views through the composer's emitView (ComposeRuntime.kt): layout nodes and columns/rows/flow rows/boxes become
// LinearLayout or FrameLayout (ScrollView under verticalScroll), text a TextView, a clickable a view with an
// OnClickListener (a Button where it has a label), a slider a SeekBar, a switch a CompoundButton, a dialog an
// android.app.AlertDialog, drawing a view whose onDraw hands its Canvas to the draw block (DrawArea).
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import kotlinx.coroutines.launch

/** A view that draws a modifier's draw block behind its content. */
private interface DrawHost { var drawBlock: Function1<Any?, Any?>? }

private class NodeLayout(context: Context) : LinearLayout(context), DrawHost {
    override var drawBlock: Function1<Any?, Any?>? = null
        set(v) { field = v; setWillNotDraw(v == null); invalidate() }
    override fun onDraw(canvas: Canvas) { super.onDraw(canvas); drawBlock?.invoke(PathCanvas(canvas, width, height, resources.displayMetrics.density)) }
}

private class BoxLayoutView(context: Context) : FrameLayout(context), DrawHost {
    var childGravity = Gravity.TOP or Gravity.START
    override var drawBlock: Function1<Any?, Any?>? = null
        set(v) { field = v; setWillNotDraw(v == null); invalidate() }
    override fun onDraw(canvas: Canvas) { super.onDraw(canvas); drawBlock?.invoke(PathCanvas(canvas, width, height, resources.displayMetrics.density)) }
}

/** A ScrollView whose children go into one inner column, as the composer adds them one by one. */
private class ScrollingColumn(context: Context) : ScrollView(context) {
    val inner = NodeLayout(context).also { it.orientation = LinearLayout.VERTICAL; super.addView(it, -1, LayoutParams(-1, -2)) }
    override fun addView(child: View) = inner.addView(child)
    override fun addView(child: View, params: ViewGroup.LayoutParams) = inner.addView(child, params)
    override fun removeView(view: View) = if (view === inner) super.removeView(view) else inner.removeView(view)
    override fun removeAllViews() = inner.removeAllViews()
}

/** In the tree while its dialog shows: the children composed into it go into the dialog's content. */
private class DialogAnchor(context: Context) : FrameLayout(context), RememberObserver {
    val content = LinearLayout(context).also { it.orientation = LinearLayout.VERTICAL; it.setPadding(48, 24, 48, 24) }
    var onDismiss: Any? = null
    val dialog: AlertDialog = AlertDialog.Builder(context).setView(content).create().also { d ->
        d.setOnDismissListener { if (shown) { shown = false; runAction(onDismiss) } }
    }
    var shown = false
    init { visibility = GONE }
    fun show() { if (!shown) { shown = true; dialog.show() } }
    override fun addView(child: View) = content.addView(child)
    override fun removeView(view: View) = content.removeView(view)
    override fun removeAllViews() = content.removeAllViews()
    override fun onForgotten() { if (shown) { shown = false; dialog.dismiss() } }
}

/** Runs a click or dismiss action under whichever function shape the caller built it. */
@Suppress("UNCHECKED_CAST")
internal fun runAction(action: Any?) {
    when (action) {
        is Function0<*> -> action.invoke()
        is Function1<*, *> -> (action as Function1<Any?, Any?>).invoke(null)
        is Runnable -> action.run()
    }
}

/** A composable slot: (composer, changed), or (scope, composer, changed) for scoped content. */
@Suppress("UNCHECKED_CAST")
internal fun composeSlot(slot: Any?, composer: Any?, scope: Any? = null) {
    // ComposableContent is both a Function2 and a Function3, which kotlin's function-type casts reject: call it directly.
    if (slot is ComposableContent) {
        if (slot.block is Function3<*, *, *, *>) slot.invoke(scope, composer, 0) else slot.invoke(composer, 0)
    } else if (slot is Function3<*, *, *, *>) (slot as Function3<Any?, Any?, Any?, Any?>).invoke(scope, composer, 0)
    else if (slot is Function2<*, *, *>) (slot as Function2<Any?, Any?, Any?>).invoke(composer, 0)
}

private fun px(view: View, dp: Float) = Math.round(dp * view.resources.displayMetrics.density)
private fun argb(color: Long) = FloatUtils.toArgb(color)
private fun specified(color: Long) = color != 0L && color != FloatUtils.DEFAULT_VALUE

/** Applies what the view layer needs of a modifier: padding, size, weight, background, border, click, draw block. */
internal fun applyModifier(v: View, modifier: Any?) {
    val elements = (modifier as? ModifierChain)?.elements() ?: emptyList()
    var pad = intArrayOf(0, 0, 0, 0)
    var w = ViewGroup.LayoutParams.WRAP_CONTENT
    var h = ViewGroup.LayoutParams.WRAP_CONTENT
    var weight = 0f
    var background: GradientDrawable? = null
    var radius: OutlineShape? = null
    for (e in elements) when (e) {
        is PaddingElement -> pad = intArrayOf(pad[0] + px(v, e.start), pad[1] + px(v, e.top), pad[2] + px(v, e.end), pad[3] + px(v, e.bottom))
        is SizeElement -> {
            if (!e.width.isNaN()) w = px(v, e.width)
            if (!e.height.isNaN()) h = px(v, e.height)
            if (e.fillWidth > 0f) w = ViewGroup.LayoutParams.MATCH_PARENT
            if (e.fillHeight > 0f) h = ViewGroup.LayoutParams.MATCH_PARENT
        }
        is WeightModifier -> weight = e.weight
        is ClipElement -> radius = e.shape
        is BackgroundElement -> background = (background ?: GradientDrawable()).also { it.setColor(argb(e.color)); radius = e.shape?.takeIf { s -> s.radiusDp > 0 || s.percent > 0 } ?: radius }
        is BorderElement -> background = (background ?: GradientDrawable()).also { it.setStroke(px(v, e.width), argb((e.brush as? SolidFill)?.color ?: 0L)) }
        is ClickElement -> { v.isEnabled = e.enabled; v.setOnClickListener { runAction(e.onClick) } }
        is DrawElement -> (v as? DrawHost)?.drawBlock = e.block
        is TapElement -> v.setOnTouchListener { view, ev ->
            if (ev.actionMasked == android.view.MotionEvent.ACTION_UP) { e.onTap.invoke(Offset(PointMath.pack(ev.x, ev.y))); view.performClick() }
            true
        }
    }
    v.setPadding(pad[0], pad[1], pad[2], pad[3])
    background?.let { bg ->
        radius?.let { r -> bg.cornerRadius = if (r.percent > 0) 1000f * r.percent / 50f else px(v, r.radiusDp).toFloat() }
        v.background = bg
    }
    val parent = v.parent
    v.layoutParams = if (parent is LinearLayout) {
        if (weight > 0f) {
            if (parent.orientation == LinearLayout.HORIZONTAL) LinearLayout.LayoutParams(0, h, weight) else LinearLayout.LayoutParams(w, 0, weight)
        } else LinearLayout.LayoutParams(w, h)
    } else if (parent is FrameLayout) FrameLayout.LayoutParams(w, h, (parent as? BoxLayoutView)?.childGravity ?: -1) else ViewGroup.LayoutParams(w, h)
}

/** Spacing and gravity of a column, row or box. */
private fun applyPolicy(v: View, policy: MeasureRules?) {
    val spacing = policy?.arrangement?.spacing ?: 0f
    if (v is LinearLayout) {
        if (spacing > 0f) {
            v.dividerDrawable = GradientDrawable().also { it.setSize(px(v, spacing), px(v, spacing)) }
            v.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        } else v.showDividers = LinearLayout.SHOW_DIVIDER_NONE
        policy?.alignment?.let { v.gravity = it.gravity }
    } else if (v is BoxLayoutView) policy?.alignment?.let { v.childGravity = it.gravity }
}

/** Compose's LayoutNode under its names: created by the composer with its factory, shown as a view group. */
open class LayoutNodeKey : ViewNode() {
    @JvmField var id = 0
    @JvmField val nodes = NodeChain()
    @JvmField var measurePolicy: MeasureRules? = null
    @JvmField var modifier: Any? = null
    @JvmField var locals: Any? = null
    @JvmField var keyHash = 0
    /**
     * The body is empty, so nothing is added to result, whereas Compose's LayoutNode hit test
     * records the pointer-input nodes under the position.
     */
    fun hitTest(position: Long, result: HitTestRecord, pointerType: Int, isInLayer: Boolean) {}

    override fun createView(context: Context): View = when {
        (modifier as? ModifierChain)?.find<ScrollElement>() != null -> ScrollingColumn(context)
        measurePolicy?.orientation == -1 -> BoxLayoutView(context)
        else -> NodeLayout(context).also { it.orientation = if (measurePolicy?.orientation == 0) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL }
    }

    override fun updateView(view: View) {
        applyModifier(view, modifier)
        applyPolicy(if (view is ScrollingColumn) view.inner else view, measurePolicy)
    }

    companion object { @JvmField val factory: NodeFactory = NodeFactory { UiNode() } }
}
class UiNode : LayoutNodeKey() {
    @JvmField val nodeChain = nodes
    @JvmField val layoutState = NodeLayoutState(this)
    fun placeOrder() = layoutState.measureDelegate.placeOrder
    fun onChildOrderChanged() {}
    fun invalidateLayer() { view?.invalidate() }
    // The views keep the children; the layout-node side has none of its own.
    fun children() = ItemVector(arrayOfNulls(0))
    fun childList(): Any = VectorList(children())
    companion object { @JvmField val FACTORY: NodeFactory = LayoutNodeKey.factory }
}
fun interface NodeFactory : Function0<Any?>
fun interface NodeSetter : Function2<Any?, Any?, Any?>
private fun setter(apply: (LayoutNodeKey, Any?) -> Unit) = NodeSetter { node, value -> apply(node as LayoutNodeKey, value); Unit }

object LayoutConstants {
    @JvmField val setMeasurePolicy = setter { n, v -> n.measurePolicy = v as MeasureRules? }
    @JvmField val setModifier = setter { n, v -> n.modifier = v }
    @JvmField val setLocalMap = setter { n, v -> n.locals = v }
    @JvmField val setKeyHash = setter { n, v -> n.keyHash = v as Int }
    @JvmField val columnStart = HorizontalAlignment(Gravity.START)
    @JvmField val rowTop = VerticalAlignment(Gravity.TOP)
    @JvmField val rowCenter = VerticalAlignment(Gravity.CENTER_VERTICAL)
    @JvmField val boxTopStart = BoxAlignment(Gravity.TOP or Gravity.START)
    @JvmField val boxCenter = BoxAlignment(Gravity.CENTER)
}
object UiConstants {
    @JvmField val setMeasurePolicy = LayoutConstants.setMeasurePolicy
    @JvmField val setModifier = LayoutConstants.setModifier
    @JvmField val setLocals = LayoutConstants.setLocalMap
    @JvmField val setKeyHash = LayoutConstants.setKeyHash
    @JvmField val boxAlignment = LayoutConstants.boxTopStart
    @JvmField val rowAlignment = VerticalAlign(Gravity.CENTER_VERTICAL)
}

/** The UI functions the composables call. */
internal object Views {
    fun text(composer: Any?, text: CharSequence?, modifier: Any?, color: Long, fontSize: Long, weight: TextWeight?, family: FontChoice?,
             align: TextAlignment?, maxLines: Int, style: TextStyle?) {
        (composer as ComposerImpl).emitView({ TextView(it) }, { tv ->
            tv.text = text
            // Unspecified, the colour is the surrounding content colour (a Surface's), else the view's own.
            listOf(color, style?.color ?: 0L, composer.consume(ContentColorLocal.current) as Long).firstOrNull(::specified)?.let { tv.setTextColor(argb(it)) }
            val size = if (fontSize ushr 32 != 0L) fontSize else style?.fontSize ?: 0L
            if (size ushr 32 != 0L) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUnits.value(size))
            val w = weight ?: style?.weight
            // Weight comes down to two faces, bold from 600 up and normal below, whereas Compose
            // renders each FontWeight.
            tv.typeface = Typeface.create((family ?: style?.family)?.typeface ?: Typeface.DEFAULT, if ((w?.weight ?: 400) >= 600) Typeface.BOLD else Typeface.NORMAL)
            when (align?.value) { 3 -> tv.gravity = Gravity.CENTER_HORIZONTAL; 2, 6 -> tv.gravity = Gravity.END }
            if (maxLines > 0) tv.maxLines = maxLines
            applyModifier(tv, modifier)
        })
    }

    fun column(composer: Any?, modifier: Any?, policy: MeasureRules, content: () -> Unit) {
        (composer as ComposerImpl).emitGroup({ NodeLayout(it) }, { v ->
            v.orientation = if (policy.orientation == 0) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            applyModifier(v, modifier); applyPolicy(v, policy)
        }, content)
    }

    fun box(composer: Any?, modifier: Any?) {
        (composer as ComposerImpl).emitView({ BoxLayoutView(it) }, { v -> applyModifier(v, modifier) })
    }

    fun button(composer: Any?, onClick: Any?, modifier: Any?, enabled: Boolean, label: CharSequence?, content: Any?) {
        (composer as ComposerImpl).emitView({ Button(it).also { b -> b.isAllCaps = false } }, { b ->
            // A slot that shows a string resource is the button's word.
            b.text = label ?: (content as? SlotText)?.text(composer) ?: ""
            b.isEnabled = enabled
            b.setOnClickListener { runAction(onClick) }
            applyModifier(b, modifier)
            // Where the modifier sets no padding, Compose's button padding keeps the word clear of the button's edges.
            if ((modifier as? ModifierChain)?.find<PaddingElement>() == null) b.setPadding(px(b, 12f), px(b, 8f), px(b, 12f), px(b, 8f))
        })
        if (content != null && content !is SlotText) composeSlot(content, composer)
    }

    fun divider(composer: Any?, modifier: Any?) {
        (composer as ComposerImpl).emitView({ View(it) }, { v ->
            v.setBackgroundColor(0x1F000000)
            applyModifier(v, modifier)
            v.layoutParams = v.layoutParams.also { it.width = ViewGroup.LayoutParams.MATCH_PARENT; it.height = px(v, 1f) }
        })
    }
}

// material3's Text under its three names: Java calls each holder's static, inherited from Texts.
open class Texts {
    companion object {
        @JvmStatic fun text(text: String?, modifier: Any?, color: Long, fontSize: Long, weight: TextWeight?, family: FontChoice?, letterSpacing: Long,
                            align: TextAlignment?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, style: TextStyle?,
                            composer: Composer, changed: Int, changed1: Int, defaults: Int) =
            Views.text(composer, text, modifier, color, fontSize, weight, family, align, maxLines, style)
    }
}
class Text : Texts()
/** material3's LocalContentColor: what a text with no colour of its own is drawn in; unspecified (0) by default. */
object ContentColorLocal { @JvmField val current = LocalKey { 0L } }
class TextUi : Texts()

object StringResources {
    @JvmStatic fun string(composer: Composer, id: Int): String = (composer as ComposerImpl).context.getString(id)
    @JvmStatic fun format(id: Int, args: Array<Any?>, composer: Composer): String = (composer as ComposerImpl).context.getString(id, *args)
}

object BoxLayout {
    @JvmStatic fun measurePolicy(alignment: Alignment?, propagateMinConstraints: Boolean) = BoxPolicy(alignment)
    @JvmStatic fun box(modifier: Any?, composer: Composer, changed: Int) = Views.box(composer, modifier)
}
object Spacers { @JvmStatic fun spacer(composer: Composer, modifier: Any?) = Views.box(composer, modifier) }

object Scaffolds {
    @JvmStatic fun styledContent(padding: ContentPadding?, style: ContentStyle?, content: Function2<Any?, Any?, Any?>, composer: Composer, changed: Int) {
        content.invoke(composer, 0)
    }
}

/** material3 Surface: a column on color whose content is drawn in contentColor; Scaffold: the top bar above the content, in one column. */
object Surface {
    @JvmStatic fun surface(modifier: Any?, color: Long, contentColor: Long, composer: Composer, content: () -> Unit) =
        (composer as ComposerImpl).provide(ContentColorLocal.current, contentColor) { Views.column(composer, UiUtils.background(modifier, color, null), ColumnPolicy(null, null), content) }
    @JvmStatic fun scaffold(modifier: Any?, topBar: Any?, bottomBar: Any?, snackbarHost: Any?, fab: Any?, fabPosition: Int, containerColor: Long,
                            contentColor: Long, insets: Any?, content: Any?, composer: Composer, changed: Int, defaults: Int) {
        Views.column(composer, Sizing.fillMaxSize.then(modifier as? Modifier), ColumnPolicy(null, null)) {
            if (topBar != null) composeSlot(topBar, composer)
            // The content always gets zero padding and the top bar just sits above it in the
            // column. snackbarHost, fab and insets are never shown or applied, whereas material3's
            // Scaffold measures the bars and passes their space to the content as padding.
            composeSlot(content, composer, ContentPadding(0f, 0f))
            if (bottomBar != null) composeSlot(bottomBar, composer)
        }
    }
}

/** material3 ListItem: its slots one under the other. */
object Card {
    @JvmStatic fun listItem(headline: Any?, overline: Any?, supporting: Any?, trailing: Any?, tonalElevation: Float, colors: Any?, shadow: Any?,
                            composer: Composer, changed: Int, defaults: Int) {
        Views.column(composer, PaddingModifiers.padding(null, 16f, 8f), ColumnPolicy(null, null)) {
            // trailing goes under the other slots here, whereas material3's ListItem puts it at
            // the end of the row.
            for (slot in listOf(overline, headline, supporting, trailing)) if (slot != null) composeSlot(slot, composer)
        }
    }
}

object UiHelpers {
    @JvmStatic fun clip(m: Any?, shape: OutlineShape) = m.chain(ClipElement(shape))
    /** CallbackToFutureAdapter.getFuture (ViewUtils.launchAsync 1 / asyncDefault 2): the future of third, run on the executor
     *  (first) or as a suspend block in the context (first) on the dispatcher (second). */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun async(r: AsyncRunnable): Deferred = Deferred().also { d ->
        val run = { block: () -> Any? -> try { d.delegate.complete(block()) } catch (e: Throwable) { d.delegate.completeExceptionally(e) } }
        if (r.kind == 1) (r.first as java.util.concurrent.Executor).execute { run { (r.third as Function0<Any?>).invoke() } }
        else kotlinx.coroutines.CoroutineScope((r.first as kotlin.coroutines.CoroutineContext) + (r.second as kotlin.coroutines.CoroutineContext)).launch(
            block = { try { d.delegate.complete((r.third as suspend kotlinx.coroutines.CoroutineScope.() -> Any?)(this)) } catch (e: Throwable) { d.delegate.completeExceptionally(e) } })
    }
    // Mask bit 1 leaves enabled at its default, true.
    @JvmStatic fun clickable(m: Any?, enabled: Boolean, label: String?, onClick: Any?, mask: Int) = m.chain(ClickElement(mask and 1 != 0 || enabled, onClick))
    @JvmStatic fun applyCallback(m: Any?, callback: Function1<Any?, Any?>) = m.chain(CallbackElement(callback))

    /** FlowRow: a row of the items content emits (a plain LinearLayout here). */
    @JvmStatic fun flowRow(modifier: Any?, horizontal: ColumnArrangement?, vertical: ColumnArrangement?, alignment: Any?, maxItems: Int, maxLines: Int,
                           content: Any?, composer: Composer, changed: Int, defaults: Int) {
        // There is no wrapping, because a LinearLayout keeps every item on one line, and maxItems
        // and maxLines are ignored. Compose's FlowRow starts a new line when the items run out of
        // width.
        Views.column(composer, modifier, RowPolicy(horizontal, null)) { composeSlot(content, composer) }
    }

    @JvmStatic fun divider(composer: Composer, changed: Int) = Views.divider(composer, null)
    // The app's composables under this holder (ContentParts.kt).
    @JvmStatic fun entryList(model: ScreenModel, items: List<*>, palette: UiPalette?, composer: Composer, changed: Int) = entryList(model, items, composer)
    @JvmStatic fun zoneSection(model: ScreenModel, zone: java.time.ZoneId, palette: UiPalette?, composer: Composer, changed: Int) = zoneSection(zone, composer)
}

object UiUtils {
    // kotlin's listOf and throwIndexOverflow under this holder.
    @JvmStatic fun listOf(vararg items: Any?): List<Any?> = items.asList()
    @JvmStatic fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")
    @JvmStatic fun background(m: Any?, color: Long, shape: OutlineShape?) = m.chain(BackgroundElement(color, shape))
    @JvmStatic fun withDrawAction(m: Any?, block: Function1<Any?, Any?>) = m.chain(DrawElement(block))
    @JvmStatic fun divider(modifier: Any?, thickness: Float, color: Long, composer: Composer, changed: Int) = Views.divider(composer, modifier)
    // The sky chart's projection (SkyChart.kt).
    @JvmStatic fun project(offsetX: FloatState, offsetY: FloatState, centerX: Float, radius: Float, centerY: Float, azimuth: Double, altitude: Double) =
        SkyMath.project(offsetX, offsetY, centerX, radius, centerY, azimuth, altitude)
    @JvmStatic fun isInside(width: Float, height: Float, packed: Long) = SkyMath.isInside(width, height, packed)
}

/** material3 Button / OutlinedButton; mask bit 4 leaves enabled at its default, true. */
object ButtonKt {
    @JvmStatic fun Button(onClick: Any?, modifier: Any?, enabled: Boolean, shape: Any?, colors: Any?, elevation: Any?, border: Any?,
                          interaction: Any?, padding: ContentPadding?, content: Any?, composer: Composer, changed: Int, defaults: Int) =
        Views.button(composer, onClick, modifier, defaults and 4 != 0 || enabled, null, content)
    @JvmStatic fun OutlinedButton(onClick: Any?, modifier: Any?, enabled: Boolean, shape: Any?, colors: Any?, border: Any?, padding: Any?,
                                  content: Any?, composer: Composer, changed: Int) = Views.button(composer, onClick, modifier, enabled, null, content)
}

/** material3 Slider: a SeekBar over the range in 1000 steps, as wide as its row. */
object Sliders {
    @JvmStatic fun slider(value: Float, onChange: Function1<Any?, Any?>, modifier: Any?, enabled: Boolean, range: ValueRange, steps: Any?, colors: Any?,
                          composer: Composer, changed: Int, defaults: Int) {
        val on = defaults and 8 != 0 || enabled
        (composer as ComposerImpl).emitView({ SeekBar(it).also { s -> s.max = 1000 } }, { s ->
            val span = range.end - range.start
            s.setOnSeekBarChangeListener(null)
            // steps is ignored, so any of the 1000 positions can be picked, whereas material3
            // snaps the value to its steps. For example, range 0..10 at value 2.5 gives progress
            // 250, and an empty range gives 0.
            s.progress = if (span == 0f) 0 else Math.round((value - range.start) / span * 1000f)
            s.isEnabled = on
            s.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) onChange.invoke(range.start + span * progress / 1000f)
                }
                override fun onStartTrackingTouch(bar: SeekBar) {}
                override fun onStopTrackingTouch(bar: SeekBar) {}
            })
            applyModifier(s, Sizing.fillMaxWidth(modifier, 1f))
        })
    }
}

/** material3 Switch: a CompoundButton reporting the new checked state. */
object Toggles {
    @JvmStatic fun toggle(checked: Boolean, onChange: Function1<Any?, Any?>?, modifier: Any?, enabled: Boolean, colors: Any?, composer: Composer, changed: Int, defaults: Int) {
        (composer as ComposerImpl).emitView({ Switch(it) }, { s ->
            s.setOnCheckedChangeListener(null)
            s.isChecked = checked
            s.isEnabled = defaults and 8 != 0 || enabled
            s.setOnCheckedChangeListener { _, isChecked -> onChange?.invoke(isChecked) }
            applyModifier(s, modifier)
        })
    }
}

/** material3 IconButton: a Button showing its icon. */
object Widgets {
    @JvmStatic fun listOf(vararg items: Any?): List<Any?> = items.asList()
    // The app's back and forward arrows (month and day headers): an icon is its description here.
    @JvmField val leadingIcon: Any = "\u2039"
    @JvmField val trailingIcon: Any = "\u203a"
    @JvmStatic fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")
    /**
     * enabled is never read, so the button stays clickable, unlike material3's IconButton.
     */
    @JvmStatic fun iconButton(changed: Int, composer: Composer, onClick: Function0<Any?>, icon: Any?, modifier: Any?, colors: Any?, interaction: Any?, enabled: Boolean) {
        (composer as ComposerImpl).emitView({ Button(it) }, { b ->
            b.text = icon?.toString()
            b.contentDescription = icon?.toString()
            b.setOnClickListener { onClick.invoke() }
            applyModifier(b, modifier)
        })
    }
}

/** material3 AlertDialog (ThemeFactory.showDialog): an android.app.AlertDialog whose content the slots compose; it closes when its
 * group leaves. */
internal object Dialogs {
    fun showDialog(onDismiss: Any?, confirmButton: Any?, modifier: Any?, dismissButton: Any?, title: Any?, text: Any?, composer: Composer) {
        // The dialog has its own surface: its texts take the dialog's text colour, not the screen's content colour.
        (composer as ComposerImpl).emitGroup({ DialogAnchor(it) }, { a -> a.onDismiss = onDismiss }) { composer.provide(ContentColorLocal.current, 0L) {
            for (slot in listOf(title, text)) if (slot != null) composeSlot(slot, composer)
            Views.column(composer, null, RowPolicy(null, null)) {
                if (dismissButton != null) composeSlot(dismissButton, composer)
                if (confirmButton != null) composeSlot(confirmButton, composer)
            }
        } }.show()
    }
}

// Drawing: DrawScope over an android.graphics.Canvas; sizes and offsets packed as two floats (x high, y low).
class CanvasRef(@JvmField val nativeCanvas: Canvas)
class DrawContext(private val canvas: CanvasRef) { fun getCanvas() = canvas }
object CanvasAdapter { @JvmStatic fun toNativeCanvas(canvas: CanvasRef): Canvas = canvas.nativeCanvas }
class PathHolder(@JvmField val path: Path)
object PathFactory { @JvmStatic fun newPath() = PathHolder(Path()) }
class StrokeStyle(@JvmField val width: Float, @JvmField val miter: Float, @JvmField val cap: Int, @JvmField val join: Int, @JvmField val defaults: Int)

open class DrawArea(canvas: Canvas, private val width: Int, private val height: Int) {
    private val context = DrawContext(CanvasRef(canvas))
    fun getDrawContext() = context
    fun getSize(): Long = PointMath.pack(width.toFloat(), height.toFloat())

    fun paint(color: Long, stroke: StrokeStyle? = null) = Paint(Paint.ANTI_ALIAS_FLAG).also { p ->
        p.color = argb(color)
        if (stroke != null) { p.style = Paint.Style.STROKE; p.strokeWidth = stroke.width }
    }

    fun drawLine(color: Long, start: Long, end: Long, strokeWidth: Float) =
        context.getCanvas().nativeCanvas.drawLine(Points.x(start), Points.y(start), Points.x(end), Points.y(end), paint(color).also { it.strokeWidth = strokeWidth })

    companion object {
        // The DrawScope $default helpers: a default mask bit means the whole area / the centre / a fill.
        @JvmStatic fun drawRectDefault(area: DrawArea, color: Long, topLeft: Long, defaults: Int) {
            val x = if (defaults and 2 != 0) 0f else Points.x(topLeft)
            val y = if (defaults and 2 != 0) 0f else Points.y(topLeft)
            area.context.getCanvas().nativeCanvas.drawRect(x, y, area.width.toFloat(), area.height.toFloat(), area.paint(color))
        }
        @JvmStatic fun drawPathDefault(area: DrawArea, path: PathHolder, color: Long, style: StrokeStyle?, defaults: Int) =
            area.context.getCanvas().nativeCanvas.drawPath(path.path, area.paint(color, if (defaults and 8 != 0) null else style))
        // The defaults mask is not read, so center and radius are used as passed, whereas
        // DrawScope defaults them to the area's centre and half its smaller side.
        @JvmStatic fun drawCircleDefault(area: DrawArea, color: Long, radius: Float, center: Long, defaults: Int) =
            area.context.getCanvas().nativeCanvas.drawCircle(Points.x(center), Points.y(center), radius, area.paint(color))
    }
}
/**
 * drawContent is empty here, whereas in Compose it draws the modified node's own content at that
 * point.
 */
open class ContentDrawScope(canvas: Canvas, width: Int, height: Int) : DrawArea(canvas, width, height) { fun drawContent() {} }
/** The draw scope the views hand to draw blocks: every DrawScope name, with the density for toPx. */
class PathCanvas(canvas: Canvas, width: Int, height: Int, private val density: Float) : ContentDrawScope(canvas, width, height) {
    fun toPx(dp: Float) = dp * density
    companion object {
        @JvmStatic fun drawPath(scope: PathCanvas, path: DrawPath, paintStyle: Any?) =
            scope.getDrawContext().getCanvas().nativeCanvas.drawPath(path.path, scope.paint(0xFF000000L shl 32))
        // The path shifted by start (or end, mirrored) along x.
        @JvmStatic fun drawPathMirrored(scope: PathCanvas, path: DrawPath, start: Float, end: Float) = drawShifted(scope, path, -end)
        @JvmStatic fun drawPathPlain(scope: PathCanvas, path: DrawPath, start: Float, end: Float) = drawShifted(scope, path, start)
        private fun drawShifted(scope: PathCanvas, path: DrawPath, dx: Float) {
            val c = scope.getDrawContext().getCanvas().nativeCanvas
            c.save(); c.translate(dx, 0f); c.drawPath(path.path, scope.paint(0xFF000000L shl 32)); c.restore()
        }
    }
}
interface ContentDrawer { fun drawChildren() }

/** The draw block of CommonUtils.renderDrawable: the drawable fills the area. */
class DrawableDrawAction(@JvmField val drawable: Drawable, @JvmField val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(scope: Any?): Any? {
        val area = scope as DrawArea
        val size = area.getSize()
        drawable.setBounds(0, 0, Points.x(size).toInt(), Points.y(size).toInt())
        drawable.draw(area.getDrawContext().getCanvas().nativeCanvas)
        return Unit
    }
}

// rememberLauncherForActivityResult: the contract's intent goes out through the activity, whose result hook hands the
// parsed result (a Uri) to the callback.
interface ResultContract {
    fun createIntent(context: Context, input: Any?): Intent
    fun parseResult(resultCode: Int, intent: Intent?): Any?
}
/** The document contracts (area 9 name, written here for the launcher): 0 creates a document, 1 opens one. */
class ProducerHolder(@JvmField val kind: Int) : ResultContract {
    override fun createIntent(context: Context, input: Any?): Intent =
        if (kind == 0) Intent(Intent.ACTION_CREATE_DOCUMENT).setType("application/zip").addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_TITLE, input as? String)
        else Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, (input as? Array<*>)?.map { it.toString() }?.toTypedArray() ?: arrayOf("*/*"))
    override fun parseResult(resultCode: Int, intent: Intent?): Any? = if (resultCode == Activity.RESULT_OK) intent?.data else null
}
/** ManagedActivityResultLauncher as ZipExportAction launches it. */
interface DocumentLauncher { fun launch(input: Any?) }
class ActivityLauncher(private val activity: BaseActivity, private val contract: ResultContract, @JvmField var callback: Function1<Any?, Any?>?) : StateValue(null), DocumentLauncher {
    /**
     * The request code runs from 1 to 32768 and comes from the contract's hash, whereas androidx
     * gives each launcher its own key through the activity result registry.
     */
    private val requestCode = (contract.hashCode() and 0x7fff) + 1
    override fun launch(input: Any?) {
        activity.resultHooks[requestCode] = { code, data -> callback?.invoke(contract.parseResult(code, data)) }
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode)
    }
}
object Inputs {
    @JvmStatic fun rememberLauncher(contract: ResultContract, callback: Function1<Any?, Any?>, composer: Composer, changed: Int): StateValue {
        val c = composer as ComposerImpl
        val kept = c.rememberedValue() as? ActivityLauncher
        if (kept != null) { kept.callback = callback; return kept }
        var ctx = c.context
        while (ctx !is BaseActivity) ctx = (ctx as ContextWrapper).baseContext
        return ActivityLauncher(ctx, contract, callback).also { c.updateRememberedValue(it) }
    }
    // The backup section's rows and import dialog (ViewUtils.ImagePickerSection); the rows show their labels.
    @JvmField val pickerIcon: Any? = null
    @JvmField val pickerLabel: Any? = R.string.backup_export
    @JvmField val pickerTint: Any? = null
    @JvmField val galleryIcon: Any? = null
    @JvmField val galleryLabel: Any? = R.string.backup_import
    @JvmField val galleryTint: Any? = null
    @JvmField val dialogTitle: Any = SlotText(R.string.backup_import_title)
    @JvmField val dialogText: Any = SlotText(R.string.backup_import_text)
    /** InfoCard's trailing slot when none is given. */
    @JvmField val defaultFold: Function2<Any?, Any?, Any?>? = null
}

/** A slot showing a string resource. */
class SlotText(private val id: Int) : Function2<Any?, Any?, Any?> {
    fun text(composer: ComposerImpl): String = composer.context.getString(id)
    override fun invoke(composer: Any?, changed: Any?): Any? {
        Views.text(composer, text(composer as ComposerImpl), null, 0L, 0L, null, null, null, 0, null)
        return Unit
    }
}

/** material3 TextField (the places search): an EditText that reports each edit. */
object TextFields {
    @JvmStatic fun textField(value: String, onValueChange: Function1<Any?, Any?>, hint: String?, composer: Composer) {
        (composer as ComposerImpl).emitView({ ctx -> android.widget.EditText(ctx).also { e ->
            e.isSingleLine = true
            e.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                @Suppress("UNCHECKED_CAST")
                override fun afterTextChanged(s: android.text.Editable) { (e.tag as? Function1<Any?, Any?>)?.invoke(s.toString()) }
            })
        } }, { e ->
            e.tag = null
            if (e.text.toString() != value) e.setText(value)
            e.hint = hint
            (composer.consume(ContentColorLocal.current) as Long).takeIf(::specified)?.let { e.setTextColor(argb(it)); e.setHintTextColor(argb(it) and 0x99FFFFFF.toInt()) }
            e.tag = onValueChange
            applyModifier(e, Sizing.fillMaxWidth(null, 1f))
        })
    }
}

/** The picker row: icon tint aside, a clickable line with its label. */
object ImageStrip {
    @JvmStatic fun item(icon: Any?, modifier: Any?, label: Any?, tint: Any?, trailing: Any?, supporting: Any?, composer: Composer, changed: Int, defaults: Int) {
        val c = composer as ComposerImpl
        Views.text(c, if (label is Int) c.context.getString(label) else label?.toString(), modifier, 0L, 0L, null, null, null, 0, null)
    }
}
