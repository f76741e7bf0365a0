// Stand-in for Jetpack Compose UI / foundation internals that the app's node, layout and
// pointer files extend or read: Modifier.Node and its kinds, measure/placement values, semantics,
// hit testing, fling tables, text ranges. The view stand-in (ComposeUiViews.kt) lays out with Android
// views, so these are plain values that let those files run.
package unnamed

import kotlin.math.ln

// Modifier.Node under its several names; one class tree so the casts and instanceof checks hold.
open class ChainNode() {
    constructor(kindMask: Int) : this() { this.kindMask = kindMask }
    @JvmField var kindMask = 0
    @JvmField var childKindMask = 0
    @JvmField var child: ChainNode? = null
    @JvmField var attached = false
    @JvmField var selfNode: ChainNode = this
    open fun onAttach() {}
    open fun onDetach() {}
}
open class NodeBase : ChainNode()
open class ModifierNodeBase : NodeBase()
open class BaseNode : NodeBase()
open class DelegatingNode : NodeBase() { @JvmField var delegate: ChainNode? = null }
open class NodeDelegate : NodeBase()
class SourceNode : NodeBase() {
    @JvmField var source: NodeSource? = null
    @JvmField var enabled = false
}
open class NodeSource

interface TraversableNode { fun traverseKey(): Any? }
object TraverseKeys { @JvmField val DEFAULT: Any = "TraverseKey" }
interface SemanticsNode { fun applySemantics(config: SemanticsConfig) }
interface DrawNode { fun drawContent(drawer: ContentDrawer) }
interface LocalsReaderNode
interface PointerInputNode {
    fun interceptsOutOfBounds(): Boolean
    fun sharesWithSiblings(): Boolean
}
interface PointerIconSpec

// Node kind 16 (pointer input) handler of a coordinator's hit test.
interface NodeKindHandler {
    fun hasMatchingNode(node: ChainNode?): Boolean
    fun getNodeKind(): Int
    fun isRelevantFor(node: LayoutNodeKey): Boolean
    fun propagateEvent(node: LayoutNodeKey, position: Long, result: HitTestRecord, pointerType: Int, isInLayer: Boolean)
    fun visitLocalDescendants(result: HitTestRecord, node: LayoutNodeKey): Boolean
}
// Only layout-aware kinds (bit 7) start a traversal at the coordinator's own node.
object NodeKinds { @JvmStatic fun includesSelf(mask: Int) = mask and 128 != 0 }
object TraversalUtils {
    @JvmStatic fun pop(stack: GrowableArray?): ChainNode? = if (stack == null || stack.size == 0) null else stack.removeAt(stack.size - 1) as ChainNode?
}
// Compose's MutableVector (area 2 names, written here for the node traversal and layout files that use them).
open class ItemVector(@JvmField var content: Array<Any?>) {
    @JvmField var size = 0
    fun add(element: Any?): Boolean {
        if (size == content.size) content = content.copyOf(maxOf(16, size * 2))
        content[size++] = element
        return true
    }
    fun add(index: Int, element: Any?) {
        add(null)
        System.arraycopy(content, index, content, index + 1, size - index - 1)
        content[index] = element
    }
    fun remove(element: Any?): Boolean {
        val i = (0 until size).firstOrNull { content[it] == element } ?: return false
        removeAt(i)
        return true
    }
    fun removeAt(index: Int): Any? {
        val r = content[index]
        System.arraycopy(content, index + 1, content, index, size - index - 1)
        content[--size] = null
        return r
    }
}
class GrowableArray(content: Array<Any?>) : ItemVector(content)
class VectorList(@JvmField val vector: ItemVector) : AbstractList<Any?>() {
    override val size get() = vector.size
    override fun get(index: Int) = vector.content[index]
}
class HitTestRecord {
    @JvmField var hitDepth = -1
    @JvmField val values = Values()
    class Values { @JvmField var size = 0 }
}

// Semantics: a key/value configuration, as Compose keeps it.
open class SemanticsKey(@JvmField val name: String) { override fun toString() = name }
class Key(name: String) : SemanticsKey(name)
class SemanticsConfig {
    private val map = LinkedHashMap<SemanticsKey, Any?>()
    fun set(key: SemanticsKey, value: Any?) { map[key] = value }
    fun getOrNull(key: SemanticsKey): Any? = map[key]
}
object SemanticsKeys { @JvmField val SELECTION = SemanticsKey("Selected") }
object HandlerKeys { @JvmField val key = Key("GetTextLayoutResult") }
// The delegated-property references of the semantics properties, read by index.
// The semantics properties' delegated-property references (read by index) and their owner class.
object SemanticsDelegates { @JvmField val DELEGATES = arrayOfNulls<PropertyRef>(32) }
class ReferenceOwner
class Box(@JvmField val label: String?, @JvmField val action: Any?)
class Handler
class ParentNode(@JvmField val config: SemanticsConfig)
open class Role(@JvmField val value: Int)
interface IndicationSource
interface InteractionSource { fun tryEmit(interaction: Any?): Boolean }
class InteractionTracker : InteractionSource { override fun tryEmit(interaction: Any?) = true }

// Clickable node: keeps its arguments; the click itself goes through the view's listener.
abstract class ClickableNodeBase(
    @JvmField val interactionSource: InteractionSource?, @JvmField val indication: IndicationSource?,
    @JvmField val enabledByDefault: Boolean, @JvmField val focusable: Boolean, @JvmField val label: String?,
    @JvmField val role: Role?, @JvmField val onClick: Any?,
) : DelegatingNode() {
    abstract fun configureSemantics(config: SemanticsConfig)
}

// Measure and placement values (MeasureScope, Measurable, Placeable, MeasureResult).
interface MeasuringNode { fun measure(scope: MeasureContext, measurable: ChildMeasurable, constraints: Long): LayoutResult }
interface ChildMeasurable { fun measure(constraints: Long): PlaceableItem }
interface MeasureContext {
    fun roundToPx(dp: Float): Int
    fun layout(width: Int, height: Int, lines: Map<*, *>, place: Function1<Any?, Any?>): LayoutResult
}
open class LayoutResult(@JvmField val width: Int, @JvmField val height: Int, @JvmField val lines: Map<*, *>, private val place: Function1<Any?, Any?>?) {
    /**
     * Calls the placement block with null where Compose passes its placement scope as the
     * receiver.
     */
    fun placeChildren() { place?.invoke(null) }
}
open class PlaceableItem {
    @JvmField var width = 0
    @JvmField var height = 0
    @JvmField var apparentOffset = 0L
    @JvmField var position = 0L
    open fun placeAt(position: Long, zIndex: Float, layerBlock: Function1<Any?, Any?>?) { this.position = position }
}
class PlaceAction(@JvmField val width: Int, @JvmField val height: Int, @JvmField val placeable: PlaceableItem) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? { placeable.placeAt(0L, 0f, null); return Unit }
}
interface PlacementArea { fun trackPlacement(placeable: PlaceableItem) }
open class AlignmentLine
class WidthAlignmentLine : AlignmentLine()
class HeightAlignmentLine : AlignmentLine()
class DpValue(@JvmField val value: Float) {
    override fun equals(other: Any?) = other is DpValue && other.value == value
    override fun hashCode() = value.hashCode()
    override fun toString() = DpFormatter.format(value)
    companion object { @JvmStatic fun compare(a: Float, b: Float) = a.compareTo(b) }
}
object DpFormatter { @JvmStatic fun format(value: Float) = if (value.isNaN()) "Dp.Unspecified" else "$value.dp" }
// Minimum touch target (48 dp) and its centring lines.
object TouchDefaults {
    @JvmField val minimumSize = CompositionDefault(DpValue(48f))
    @JvmField val widthLine = WidthAlignmentLine()
    @JvmField val heightLine = HeightAlignmentLine()
}
// A node reads a composition local outside composition: its default value.
class CompositionDefault(@JvmField val defaultValue: Any?)
/**
 * This always gives the local's default and never a provided value, whereas Compose reads the
 * value provided above the node in the composition.
 */
object LocalReader { @JvmStatic fun currentValueOf(node: Any?, local: Any?): Any? = (local as? CompositionDefault)?.defaultValue }

// Coordinators and the layout delegates of a layout node (LayoutRunnable, SortComparator).
open class LayoutCoordinator : PlaceableItem(), ChildMeasurable {
    @JvmField var wrappedBy: WrappingCoordinator? = null
    @JvmField var placementScope: PlacementArea? = null
    @JvmField var placedUnderFrame = false
    @JvmField var headNode: ChainNode? = null
    private var result = LayoutResult(0, 0, emptyMap<Any, Any>(), null)
    /**
     * includeSelf is ignored and the stored head node comes back either way, whereas Compose's
     * coordinator picks its head node by the flag.
     */
    fun headNode(includeSelf: Boolean): ChainNode? = headNode
    fun measureResult() = result
    /**
     * Returns itself unmeasured, keeping whatever width and height were set, whereas Compose's
     * measure runs the node against the constraints.
     */
    override fun measure(constraints: Long): PlaceableItem = this
}
open class WrappingCoordinator : LayoutCoordinator()
class NodeChain { @JvmField val inner = WrappingCoordinator(); @JvmField val tailCoordinator: LayoutCoordinator = inner }
enum class UsageKind { InMeasureBlock, InLayoutBlock, NotUsed }
class AlignmentState { @JvmField var usedDuringParentLayout = false; @JvmField var previousUsedDuringParentLayout = false }
class LookaheadPass { @JvmField var placed = false; fun setPlaced(placed: Boolean) { this.placed = placed } }
class MeasureDelegate(@JvmField val layoutState: NodeLayoutState) {
    @JvmField var constraints = 0L
    @JvmField var layerBlock: Function1<Any?, Any?>? = null
    @JvmField var lastPosition = 0L
    @JvmField var lastZIndex = 0f
    @JvmField var zIndex = 0f
    @JvmField var placeOrder = Int.MAX_VALUE
    @JvmField var previousPlaceOrder = Int.MAX_VALUE
    @JvmField var placedByParent = false
    @JvmField var measuredByParent = UsageKind.NotUsed
    @JvmField val alignmentState = AlignmentState()
    fun innerCoordinator() = layoutState.node.nodeChain.inner
    fun markUnplaced() { placedByParent = false }
}
class NodeLayoutState(@JvmField val node: UiNode) {
    @JvmField var pendingCount = 0
    @JvmField var lookaheadActive = false
    @JvmField val lookaheadDelegate = LookaheadPass()
    @JvmField val measureDelegate = MeasureDelegate(this)
    fun outerCoordinator(): LayoutCoordinator = node.nodeChain.inner
}
class NodeSet : HashSet<Any?>()
interface ComposeHost { fun getPlacementScope(): PlacementArea }
object NodeOwners { @JvmStatic fun requireOwner(node: Any?): Any = node as? ComposeHost ?: error("LayoutNode should be attached to an owner") }
object IntOffsets {
    @JvmStatic fun plus(a: Long, b: Long): Long =
        ((a shr 32).toInt() + (b shr 32).toInt()).toLong() shl 32 or (((a.toInt() + b.toInt()).toLong()) and 0xffffffffL)
}
class LayoutHolderRegistry { private val holders = HashMap<Any?, Any?>(); fun getLayoutNodeToHolder(): MutableMap<Any?, Any?> = holders }

// Offsets packed in a long, x in the high and y in the low 32 bits, as float bits.
object PointMath { @JvmStatic fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL) }
object Points {
    @JvmStatic fun x(packed: Long) = Float.fromBits((packed shr 32).toInt())
    @JvmStatic fun y(packed: Long) = Float.fromBits(packed.toInt())
}

// Fling: the deceleration exponent of Android's scroller (ln 0.78 / ln 0.9) and its results.
object DecelerationDefaults { @JvmField val DECELERATION_RATE = (ln(0.78) / ln(0.9)).toFloat() }
/**
 * All 101 entries stay 0 here, whereas Compose fills its fling spline table when the class loads.
 */
object SplineTable { @JvmField val values = FloatArray(101) }
class TrajectoryResult(@JvmField val initialVelocity: Float, @JvmField val distance: Float, @JvmField val duration: Long)
class Easing(@JvmField val distanceCoefficient: Float, @JvmField val velocityCoefficient: Float)

// Text ranges packed as start in the high and end in the low 32 bits.
object SelectionRange {
    @JvmField val ZERO = 0
    @JvmStatic fun equal(a: Long, b: Long) = a == b
    @JvmStatic fun format(range: Long) = "TextRange(${(range shr 32).toInt()}, ${range.toInt()})"
}

// Lazy-list item animator and the scroll handle of VisibilityState.
class ItemAnimator(@JvmField val kind: Int = 0) {
    @JvmField var attachedNode: Any? = null
    @JvmField val disappearingItems: MutableList<Any?> = ArrayList()
    fun reset() { disappearingItems.clear() }
}
class ScrollHandle
object FrameTimes { @JvmField val INITIAL = Long.MIN_VALUE }

// Popup and window-insets values.
enum class InheritPolicy { Inherit, SecureOn, SecureOff }
interface InsetsProvider {
    fun getLeft(density: ScreenDensity, direction: Direction): Int
    fun getTop(density: ScreenDensity): Int
    fun getRight(density: ScreenDensity, direction: Direction): Int
    fun getBottom(density: ScreenDensity): Int
}
class InsetValues(@JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int) {
    companion object { @JvmField val NONE = InsetValues(0, 0, 0, 0) }
}

// The text toolbar (ActionModeCallbackHelper): its menu request, the ActionMode callbacks and the guarded show task.
interface ResultSource
class MenuRequest
class MenuCallback
class ModeAction(@JvmField val helper: Any?, @JvmField val kind: Int) : Function0<Any?> { override fun invoke(): Any? = Unit }
class Debouncer(@JvmField val action: ModeAction)
open class ScopeMutex
class ShowMenuTask(@JvmField val helper: Any?, @JvmField val request: MenuRequest?, @JvmField val completion: Any?, @JvmField val kind: Int) :
    Function2<Any?, Any?, Any?> { override fun invoke(scope: Any?, continuation: Any?): Any? = Unit }
// Runs the task under the mutex as a suspend block (scope, continuation).
class LockedTask(@JvmField val mutex: ScopeMutex, @JvmField val task: ShowMenuTask, @JvmField val completion: Any?, @JvmField val kind: Int) :
    Function2<Any?, Any?, Any?> { override fun invoke(scope: Any?, continuation: Any?): Any? = task.invoke(scope, continuation) }

// A composed modifier's tint (ModifierFactory): the local holding it and the draw action built from it.
class ColorHolder(@JvmField val tint: Long)
object Locals { @JvmField val COLOR_HOLDER = LocalKey { ColorHolder(FloatUtils.DEFAULT_VALUE) } }
class ColorDrawAction(@JvmField val tint: Long, @JvmField val source: Any?, @JvmField val enabled: Boolean) : Function1<Any?, Any?> {
    override fun invoke(scope: Any?): Any? = Unit
}

// Text selection (CommonUtils' boundary function): a selectable's layout and its word boundary at an offset.
class SelectableInfo(@JvmField val textLayoutResult: Any?)
interface TextLayoutResult { fun getWordBoundary(offset: Int): Long }

// MotionDurationScale's context key.
object ContextKeys { @JvmField val SCALE_PROVIDER: ContextKey = object : ContextKey {} }

// material3 slider helpers (SliderState): the nearest step of the range, and its drag callbacks.
object MathUtils { @JvmStatic fun lerp(start: Float, stop: Float, fraction: Float) = start + (stop - start) * fraction }
object SliderUtils {
    @JvmStatic fun snapToStep(value: Float, steps: FloatArray, min: Float, max: Float): Float =
        steps.map { MathUtils.lerp(min, max, it) }.minByOrNull { Math.abs(it - value) } ?: value
}
class IndexedCallback(@JvmField val state: Any?, @JvmField val kind: Int) : Function1<Any?, Any?> { override fun invoke(p1: Any?): Any? = Unit }
class SliderDragHandler(@JvmField val state: Any?)
