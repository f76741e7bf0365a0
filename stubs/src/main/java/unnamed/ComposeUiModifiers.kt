// Stand-in for Jetpack Compose UI / foundation values: modifiers, colours, shapes, text styles, units, arrangements,
// alignments and measure policies. They are plain values; the view stand-in (ComposeUiViews.kt) reads what a view
// needs from them (padding, size, weight, scroll, background, border, click, draw block, orientation, spacing).
package unnamed

import android.graphics.Typeface

// Modifier.Element (CombinedElement) and Modifier.Node elements (NodeElement) share this name.
interface ModifierElement {
    fun all(predicate: Function1<Any?, Any?>): Boolean
    fun any(predicate: Function1<Any?, Any?>): Boolean
    fun foldIn(initial: Any?, operation: Function2<Any?, Any?, Any?>): Any?
}
abstract class ModifierNodeElement : ModifierElement {
    abstract fun create(): NodeBase
    abstract fun update(node: NodeBase)
    override fun all(predicate: Function1<Any?, Any?>) = predicate.invoke(this) == true
    override fun any(predicate: Function1<Any?, Any?>) = predicate.invoke(this) == true
    override fun foldIn(initial: Any?, operation: Function2<Any?, Any?, Any?>) = operation.invoke(initial, this)
}

// Modifier under its names: a chain is the ordered list of its elements; an element is a chain of itself.
interface Modifier : ModifierElement { fun then(other: Modifier?): ViewModifier }
interface UiModifier : Modifier
interface ViewModifier : UiModifier
open class ModifierChain(private val list: List<Any>? = null) : ViewModifier {
    open fun elements(): List<Any> = list ?: listOf(this)
    /**
     * Unlike Compose, where then keeps every modifier except the Modifier companion itself, this
     * stub returns this unchanged when other is any Modifier that is not a ModifierChain. Such a
     * modifier is dropped. Chains are joined into one flat list of elements rather than a nested
     * CombinedModifier pair, though all, any and foldIn still visit elements in the same
     * outer-to-inner order.
     */
    override fun then(other: Modifier?): ModifierChain =
        if (other !is ModifierChain || other.elements().isEmpty()) this else ModifierChain(elements() + other.elements())
    override fun all(predicate: Function1<Any?, Any?>) = elements().all { predicate.invoke(it) == true }
    override fun any(predicate: Function1<Any?, Any?>) = elements().any { predicate.invoke(it) == true }
    override fun foldIn(initial: Any?, operation: Function2<Any?, Any?, Any?>) = elements().fold(initial) { acc, e -> operation.invoke(acc, e) }
    inline fun <reified T> find(): T? = elements().lastOrNull { it is T } as T?
}
object ModifierCompanion : ModifierChain(emptyList())
object BaseModifier : ModifierChain(emptyList())
object EmptyModifier : ModifierChain(emptyList()) { @JvmField val DEFAULT: ModifierElement = this }
class ToStringStep(@JvmField val kind: Int, @JvmField val unused: Byte) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = if ((p1 as String).isEmpty()) p2.toString() else "$p1, $p2"
}

internal fun Any?.chain(element: ModifierChain): ModifierChain = ((this as? ModifierChain) ?: ModifierCompanion).then(element)

// Elements the view layer applies (dp values; NaN = not set).
class PaddingElement(@JvmField val start: Float, @JvmField val top: Float, @JvmField val end: Float, @JvmField val bottom: Float) : ModifierChain()
class SizeElement(@JvmField val width: Float, @JvmField val height: Float, @JvmField val fillWidth: Float, @JvmField val fillHeight: Float) : ModifierChain()
class WeightModifier(@JvmField val weight: Float, @JvmField val fill: Boolean) : ModifierChain()
class ScrollElement(@JvmField val state: ScrollHandle) : ModifierChain()
class BackgroundElement(@JvmField val color: Long, @JvmField val shape: OutlineShape?) : ModifierChain()
class ClipElement(@JvmField val shape: OutlineShape) : ModifierChain()
class BorderElement(@JvmField val width: Float, @JvmField val brush: Brush, @JvmField val shape: OutlineShape) : ModifierChain()
class ClickElement(@JvmField val enabled: Boolean, @JvmField val onClick: Any?) : ModifierChain()
class DrawElement(@JvmField val block: Function1<Any?, Any?>) : ModifierChain()
// pointerInput { detectTapGestures(onTap) }: the tap's Offset goes to onTap (for the app's screens, e.g. the sky chart).
class TapElement(@JvmField val onTap: Function1<Any?, Any?>) : ModifierChain()
object PointerInputs { @JvmStatic fun detectTapGestures(m: Any?, onTap: Function1<Any?, Any?>) = m.chain(TapElement(onTap)) }
// A modifier-node callback (UiHelpers.applyCallback): kept, nothing in the views calls it.
class CallbackElement(@JvmField val callback: Function1<Any?, Any?>) : ModifierChain()

object PaddingModifiers {
    @JvmStatic fun padding(m: Any?, horizontal: Float, vertical: Float) = m.chain(PaddingElement(horizontal, vertical, horizontal, vertical))
    @JvmStatic fun paddingAll(m: Any?, start: Float, top: Float, end: Float, bottom: Float) = m.chain(PaddingElement(start, top, end, bottom))
    // Kotlin's default-argument bridge: mask bit 2 leaves bottom at 0.
    @JvmStatic fun paddingTop(m: Any?, top: Float, bottom: Float, mask: Int) = m.chain(PaddingElement(0f, top, 0f, if (mask and 2 != 0) 0f else bottom))
}
object Sizing {
    @JvmField val fillMaxSize: ViewModifier = SizeElement(Float.NaN, Float.NaN, 1f, 1f)
    @JvmStatic fun fillMaxWidth(m: Any?, fraction: Float) = m.chain(SizeElement(Float.NaN, Float.NaN, fraction, Float.NaN))
    @JvmStatic fun height(m: Any?, dp: Float) = m.chain(SizeElement(Float.NaN, dp, Float.NaN, Float.NaN))
    @JvmStatic fun size(m: Any?, dp: Float) = m.chain(SizeElement(dp, dp, Float.NaN, Float.NaN))
}
object IconDefaults { @JvmField val size = 24f }
object Scrolling {
    @JvmStatic fun verticalScroll(m: Any?, state: ScrollHandle) = m.chain(ScrollElement(state))
    /**
     * The state is kept only with remember in this slot, so it starts over whenever the
     * composition is rebuilt. Compose's rememberScrollState uses rememberSaveable and restores the
     * position after recreation. This stub also takes no initial value.
     */
    @JvmStatic fun rememberScrollState(composer: Any?): ScrollHandle {
        val c = composer as ComposerImpl
        return c.rememberedValue() as? ScrollHandle ?: ScrollHandle().also { c.updateRememberedValue(it) }
    }
}
object LayoutHelpers {
    @JvmField val top = ColumnArrangement(0f)
    @JvmField val start = ColumnArrangement(0f)
    @JvmField val defaultArrangement = ColumnArrangement(0f)
    @JvmField val contentPadding = ContentPadding(24f, 8f)
    @JvmStatic fun spacedBy(dp: Float) = SpacedArrangement(dp, null)
    // The window's insets are the activity's business here; the modifier stays as it is.
    @JvmStatic fun safeAreaPadding(m: Any?) = m.chain(ModifierChain(emptyList()))
    @JvmStatic fun paddingSymmetric(m: Any?, horizontal: Float, vertical: Float) = PaddingModifiers.padding(m, horizontal, vertical)
    @JvmStatic fun paddingAll(m: Any?, all: Float) = m.chain(PaddingElement(all, all, all, all))
    @JvmStatic fun needsLookahead(node: Any?) = false
}
object Arrangement {
    // Arrangement.Center: the free space split evenly before and after the items.
    @JvmStatic fun placeCenter(totalSize: Int, sizes: IntArray, out: IntArray, reverse: Boolean) {
        var pos = (totalSize - sizes.sum()) / 2f
        val order = if (reverse) sizes.indices.reversed() else sizes.indices
        for (i in order) { out[i] = Math.round(pos); pos += sizes[i] }
    }
}
object ColorKt {
    @JvmStatic fun Color(argb: Int): Long = argb.toLong() shl 32
    @JvmStatic fun Color(argb: Long): Long = argb shl 32
}
object ComposedModifierKt {
    // Composed modifiers are already plain elements here.
    @JvmStatic fun materialize(composer: Any?, m: Any?): ModifierChain = m.chain(ModifierChain(emptyList()))
}

// Colour: Compose's sRGB packing, ARGB in the high 32 bits (Unspecified = 0x10).
open class Color(@JvmField val value: Long) {
    override fun equals(other: Any?) = other is Color && other.value == value
    override fun hashCode() = value.hashCode()
}
class FloatUtils(value: Long) : Color(value) {
    companion object {
        @JvmField val DEFAULT_VALUE = 0x10L
        @JvmStatic fun toArgb(color: Long) = (color ushr 32).toInt()
        @JvmStatic fun alphaOf(color: Long) = (toArgb(color) ushr 24) / 255f
        @JvmStatic fun applyAlpha(alpha: Float, color: Long): Long =
            ColorKt.Color((Math.round(alpha.coerceIn(0f, 1f) * 255) shl 24) or (toArgb(color) and 0xffffff))
        @JvmStatic fun withAlpha(alpha: Float, color: Long) = applyAlpha(alpha, color)
    }
}
// material3 ColorScheme: the roles the app's ThemeFactory.createScheme fills.
class ColorScheme(@JvmField val primary: Long, @JvmField val surfaceColor: Long, @JvmField val onSurface: Long, @JvmField val onSurfaceVariant: Long)
open class Brush
class SolidFill(@JvmField val color: Long) : Brush()

// Shapes: a corner radius in dp, or in percent of the smaller side.
open class OutlineShape(@JvmField val radiusDp: Float, @JvmField val percent: Int)
class RoundedShape(radiusDp: Float, percent: Int) : OutlineShape(radiusDp, percent)
object BasicShapes { @JvmField val rectangle = OutlineShape(0f, 0) }
object Shapes {
    @JvmField val circle = RoundedShape(0f, 50)
    @JvmStatic fun roundedPercent(percent: Int) = RoundedShape(0f, percent)
    @JvmStatic fun rounded(dp: Float) = RoundedShape(dp, 0)
}

// Text: units packed with their type (sp = 1) over the float bits, as TextUnit keeps them.
object TextUnits {
    @JvmStatic fun sp(value: Int): Long = (1L shl 32) or (value.toFloat().toRawBits().toLong() and 0xffffffffL)
    @JvmStatic fun value(unit: Long) = Float.fromBits(unit.toInt())
}
class TextWeight(@JvmField val weight: Int) {
    companion object {
        @JvmField val medium = TextWeight(500)
        @JvmField val bold = TextWeight(700)
    }
}
object FontWeights { @JvmField val emphasis = TextWeight(600) }
class FontChoice(@JvmField val typeface: Typeface)
object FontChoices {
    @JvmField val sansSerif = FontChoice(Typeface.SANS_SERIF)
    @JvmField val serif = FontChoice(Typeface.SERIF)
    @JvmField val monospace = FontChoice(Typeface.MONOSPACE)
}
class TextAlignment(@JvmField val value: Int)
open class TextStyle @JvmOverloads constructor(
    @JvmField val color: Long = 0L, @JvmField val fontSize: Long = 0L, @JvmField val weight: TextWeight? = null,
    @JvmField val family: FontChoice? = null,
)
class TextAppearance @JvmOverloads constructor(color: Long = 0L, fontSize: Long = 0L, weight: TextWeight? = null, family: FontChoice? = null) :
    TextStyle(color, fontSize, weight, family)
class ContentStyle(@JvmField val style: TextStyle?)
class ContentPadding(@JvmField val horizontal: Float, @JvmField val vertical: Float)

open class ScreenDensity @JvmOverloads constructor(private val density: Float, private val fontScale: Float = 1f) {
    fun getDensity() = density
    fun spToPx(unit: Long) = TextUnits.value(unit) * fontScale * density
    fun roundToPx(dp: Float) = Math.round(dp * density)
}
enum class Direction { Ltr, Rtl }
enum class LayoutOrientation { Vertical, Horizontal }
object Orientation { @JvmField val Horizontal = LayoutOrientation.Horizontal }

// Arrangements (spacing between children) and alignments (Android gravity).
open class ColumnArrangement(@JvmField val spacing: Float)
open class SpacedArrangement(space: Float, @JvmField val alignment: Any?) : ColumnArrangement(space)
class CardConfig(space: Float, alignment: Any?) : SpacedArrangement(space, alignment)
open class Alignment(@JvmField val gravity: Int)
class BoxAlignment(gravity: Int) : Alignment(gravity)
class HorizontalAlignment(gravity: Int) : Alignment(gravity)
class VerticalAlignment(gravity: Int) : Alignment(gravity)
class VerticalAlign(gravity: Int) : Alignment(gravity) {
    companion object {
        // Glance's Alignment.Vertical names, by its values 0..2.
        @JvmStatic fun verticalName(value: Int) = when (value) { 0 -> "Top"; 1 -> "CenterVertically"; 2 -> "Bottom"; else -> "Vertical(value=$value)" }
    }
}

// Measure policies: which view group a layout node becomes (orientation -1 box, 0 row, 1 column).
open class MeasureRules(@JvmField val orientation: Int, @JvmField val arrangement: ColumnArrangement?, @JvmField val alignment: Alignment?)
class BoxPolicy(alignment: Alignment?) : MeasureRules(-1, null, alignment)
class ColumnPolicy(arrangement: ColumnArrangement?, alignment: Alignment?) : MeasureRules(1, arrangement, alignment)
open class RowPolicy(arrangement: ColumnArrangement?, alignment: Alignment?) : MeasureRules(0, arrangement, alignment)
class RowRules(arrangement: ColumnArrangement?, alignment: Alignment?) : RowPolicy(arrangement, alignment)
object ColumnLayout { @JvmStatic fun measurePolicy(arrangement: ColumnArrangement?, alignment: Alignment?, composer: Any?, changed: Int) = ColumnPolicy(arrangement, alignment) }
object RowLayout { @JvmStatic fun measurePolicy(arrangement: ColumnArrangement?, alignment: Alignment?, composer: Any?, changed: Int) = RowPolicy(arrangement, alignment) }
object RowPolicies { @JvmStatic fun rowPolicy(arrangement: ColumnArrangement?, alignment: Alignment?, composer: Any?, changed: Int) = RowRules(arrangement, alignment) }
object BoxPolicies { @JvmStatic fun cachedPolicy(alignment: Alignment?, propagateMinConstraints: Boolean) = BoxPolicy(alignment) }
