// Stand-in for Jetpack Compose foundation / material3 internals the merged lambda files touch: interactions, taps,
// drags, scrolling and flings, bring-into-view, the MutatorMutex copies, popups and the DrawScope helpers of borders,
// indications and paths. The view stand-in scrolls, clicks and draws with Android views, so these are plain values that
// let those files run.
package unnamed

import android.graphics.Path
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job

// Interactions and the sources they are emitted to.
open class Interaction
class CancelInteraction : Interaction()
class ExitInteraction : Interaction()
class ReleaseEvent : Interaction()
class HoverEvent : Interaction()
interface InteractionSink { fun emit(interaction: Any?, continuation: Any?): Any? }
fun interface Completion { fun run() }
class HighlightState(@JvmField val hovered: ValueState, @JvmField val focused: ValueState)

// Taps, drags and transitions.
class PressScope
class PointerInput(@JvmField val position: Long)
class TapGestureBlock(@JvmField val target: Any?, @JvmField val onPress: Any?, @JvmField val scope: Any?, @JvmField val completion: Any?) {
    @JvmField var pressScope: PressScope? = null
    @JvmField var offset = 0L
    fun invokeSuspend(result: Any?): Any? = Unit
}
class TransitionRunner(@JvmField val onStart: Function1<Any?, Any?>?, @JvmField val onEnd: Function1<Any?, Any?>?)
interface Animator { fun animate(runner: TransitionRunner, continuation: Any?): Any? }
class GestureScope
class DragScope
interface DragHandler { fun invoke(action: Any?, continuation: Any?): Any? }
class DragController(@JvmField val dragScope: DragScope) { @JvmField var currentScope: GestureScope? = null }
class DragFlag(@JvmField var dragging: Boolean) { fun setValue(value: Boolean) { dragging = value } }
class DragState(@JvmField val mutex: PriorityMutationGuard, @JvmField val dragScope: DragScope) { @JvmField val isDragging = DragFlag(false) }
// MutatorMutex.mutate's body: the block run on its receiver, as a suspend block (scope, continuation).
class MutateBlock(@JvmField val priority: Priority, @JvmField val mutex: PriorityMutationGuard, @JvmField val block: Any?,
                  @JvmField val receiver: Any?, @JvmField val completion: Any?) : Function2<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, continuation: Any?): Any? = (block as Function2<Any?, Any?, Any?>).invoke(receiver, continuation)
}
// Merged small lambdas: 7 drops a cancelled bring-into-view request from its queue; 27 is a drag action.
class TwoArgAction(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        if (kind == 7) (first as BringIntoViewQueue).items.remove(second)
        return Unit
    }
}

// Bring-into-view: requests queued on the scroller by their bounds.
data class Bounds(@JvmField val left: Float, @JvmField val top: Float, @JvmField val right: Float, @JvmField val bottom: Float) {
    fun intersect(other: Bounds) = Bounds(maxOf(left, other.left), maxOf(top, other.top), minOf(right, other.right), minOf(bottom, other.bottom))
}
class Coordinates
fun interface BoundsCallback : Function0<Any?>
class BoundsProvider(@JvmField val node: BringIntoViewNode, @JvmField val coordinates: Coordinates?, @JvmField val callback: BoundsCallback?) : Function0<Any?> {
    override fun invoke(): Any? = callback?.invoke()
}
class ViewRequest(@JvmField val bounds: BoundsProvider, @JvmField val continuation: CancellableCont)
class BringIntoViewQueue { @JvmField val items = ItemVector(arrayOfNulls(16)) }
class BringIntoViewScroller {
    @JvmField val requests = BringIntoViewQueue()
    @JvmField var isAnimating = false
    // The views scroll themselves: queued requests are answered at once.
    fun launchAnimation(delay: Long) {
        while (requests.items.size > 0) (requests.items.removeAt(0) as ViewRequest).continuation.resumeWith(Unit)
    }
}
class BringIntoViewNode { @JvmField val scroller = BringIntoViewScroller() }
object ContentInViewNode { @JvmStatic fun isFullyVisible(scroller: BringIntoViewScroller, bounds: Bounds, a: Long, b: Long, defaults: Int) = true }

// Scrolling, key scrolling and flings.
class ScrollDelta(@JvmField val reversed: Boolean, @JvmField val amount: Long)
interface ScrollDispatcher { fun dispatch(source: Int, offset: Long): Long }
class KeyScrollState(@JvmField val orientation: LayoutOrientation)
open class ScrollLogic(@JvmField val orientation: LayoutOrientation, @JvmField val reverse: Boolean) {
    @JvmField var scrollScope: Any? = null
    fun reverseIfNeeded(value: Float) = if (reverse) -value else value
    fun toOffset(value: Float) = if (orientation == LayoutOrientation.Horizontal) PointMath.pack(value, 0f) else PointMath.pack(0f, value)
    fun toFloat(offset: Long) = if (orientation == LayoutOrientation.Horizontal) Points.x(offset) else Points.y(offset)
    open fun performScroll(scope: Any?, offset: Long, source: Int): Long = offset
}
class ScrollHost(@JvmField val logic: ScrollLogic)
interface FlingTarget
class MotionSpec
class FlingTask(@JvmField val velocity: Float, @JvmField val target: FlingTarget?, @JvmField val spec: MotionSpec?, @JvmField val completion: Any?) :
    Function2<Any?, Any?, Any?> { override fun invoke(scope: Any?, continuation: Any?): Any? = Unit }

// Offset (boxed): packed x high, y low; copy's mask bit 1 keeps x, bit 2 keeps y.
class Offset(@JvmField val packedValue: Long) {
    companion object {
        @JvmStatic fun times(factor: Float, offset: Long) = PointMath.pack(Points.x(offset) * factor, Points.y(offset) * factor)
        @JvmStatic fun copy(offset: Long, value: Float, defaults: Int) =
            if (defaults and 1 != 0) PointMath.pack(Points.x(offset), value) else PointMath.pack(value, Points.y(offset))
    }
}

// MutatorMutex (foundation) and its material3 copy: the current mutator and the lock it runs under.
enum class MutationPriority { Default, UserInput, PreventUserInput }
typealias Priority = MutationPriority
class PriorityMutation(@JvmField val priority: MutationPriority, @JvmField val job: Job)
class MutationInterruptedError(message: String) : java.util.concurrent.CancellationException(message)
class PriorityMutationGuard {
    @JvmField val currentMutator = AtomicReference<Any?>(null)
    @JvmField val mutex: SuspendLock = MutexImpl()
    // A new mutation of at least the running one's priority replaces and cancels it.
    fun tryMutate(mutation: PriorityMutation) {
        while (true) {
            val old = currentMutator.get() as PriorityMutation?
            if (old != null && mutation.priority < old.priority) throw java.util.concurrent.CancellationException("Current mutation had a higher priority")
            if (currentMutator.compareAndSet(old, mutation)) { old?.job?.cancel(MutationInterruptedError("Mutation interrupted")); return }
        }
    }
}
enum class SimpleMutationPriority { Default, UserInput, PreventUserInput }
class SimpleMutation(@JvmField val job: Job)
class SimpleMutationGuard {
    @JvmField val currentMutator = AtomicReference<Any?>(null)
    @JvmField val mutex: SuspendLock = MutexImpl()
}

// Popups.
interface PositionProvider
interface PopupLayout {
    fun setPositionProvider(provider: PositionProvider?)
    fun updatePosition()
}

// Drawing nodes and helpers: paths, outlines, indication rectangles, graphics layers.
class DrawPath(@JvmField val path: Path)
class CanvasNode(@JvmField val paintStyle: Any?)
class CanvasElement(@JvmField val paintStyle: Any?)
class OffsetDrawNode(@JvmField val mirrored: Boolean, @JvmField val start: Float, @JvmField val end: Float)
class ShapeHolder(@JvmField val shape: OutlineShape)
class GraphicsLayer
class LayerRecord(@JvmField val key: Any?, @JvmField val layer: GraphicsLayer)
class LayerCollector { @JvmField val layers: MutableList<LayerRecord> = ArrayList() }
object DrawHelpers {
    /**
     * Draws a plain rectangle from the origin and ignores shape, unlike Compose, which draws the
     * shape's outline.
     */
    @JvmStatic fun drawOutline(scope: ContentDrawScope, shape: OutlineShape, brush: Brush, alpha: Float, style: Any?, defaults: Int) =
        drawRect(scope, brush, 0L, 0L, alpha, style, defaults)
    @JvmStatic fun drawRect(scope: ContentDrawScope, brush: Brush, topLeft: Long, size: Long, alpha: Float, style: Any?, defaults: Int) {
        // Only a SolidFill draws, and size, alpha and style are ignored; Compose draws any Brush
        // with them.
        if (brush is SolidFill) DrawArea.drawRectDefault(scope, brush.color, topLeft, defaults or 2)
    }
}
