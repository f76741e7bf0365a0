// Stand-in for Jetpack Compose's runtime: the composer the app's composables call (groups, slots, changed*,
// remember, restart scopes, layout nodes), turned into plain Android views. Remembered values are kept per group
// position; a write to a state recomposes the whole content (ComposeRuntimeState.kt), and each pass re-adds the kept
// views into the host's root.
//
// How UI functions emit views (for the Compose UI stand-in):
//  - composer.emitView(factory) { view -> update }: a leaf view, made by factory(context) once per group position
//    (the group key is the factory's class, so one call site keeps its view across passes), update runs every pass.
//  - composer.emitGroup(factory, update) { children }: a container; it is emptied each pass and the children
//    composed inside are added to it.
//  - composer.context, consume(local), rememberedValue()/updateRememberedValue(v) as the app uses them; a
//    remembered RememberObserver gets onForgotten() when its group leaves the composition (dismiss dialogs there).
//    provide(local, value) { content } is how screens provide a local. A Glance composition sets composer.applier.
//  - Layout nodes of the app (startReusableNode; createNode(factory) or useNode; NodeUpdater.set(composer,
//    setter, value) = setter.invoke(node, value), every pass; children; end(true)): the node is what factory.invoke()
//    returns. A ViewNode gets createView(context) once, after its setters ran, and updateView(view) every pass; a
//    NodeParent (non-view trees, e.g. Glance emittables) gets addChild/clearChildren.
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface Composer
interface UiComposer : Composer

/** The Composer.Empty marker's type, as ComposerMarkers.Empty is read. */
interface SlotMarker

object ComposerEmpty { @JvmField val Empty: EmptyMarker = EmptyMarker.EMPTY }
object ComposerMarkers { @JvmField val Empty: SlotMarker = EmptyMarker.EMPTY }
object ComposerDefaults { @JvmField val EMPTY: EmptyMarker = EmptyMarker.EMPTY }

/** Told when a remembered value leaves the composition. */
interface RememberObserver { fun onForgotten() }

/** A layout node that shows as one Android view. */
abstract class ViewNode {
    @JvmField var view: View? = null
    abstract fun createView(context: Context): View
    open fun updateView(view: View) {}
}

/** A node of a non-view tree (the children of a parent node are re-added each pass). */
interface NodeParent {
    fun clearChildren()
    fun addChild(child: Any)
}

open class ScopeUpdate { @JvmField var block: Any? = null }
/** endRestartGroup's result: the block that re-runs the group (whole-content recomposition makes it a record only). */
class RestartScope : ScopeUpdate() {
    @JvmField var update: Any? = null
}

internal class Group(@JvmField val key: Int) {
    @JvmField val slots = ArrayList<Any?>()
    @JvmField val children = ArrayList<Group>()
    @JvmField var scope: RestartScope? = null
    @JvmField var node: Any? = null

    fun forget() {
        // Slots are forgotten first in stored order, then children, then the node; Compose sends
        // forgets in reverse order of remembering.
        for (s in slots) (s as? RememberObserver)?.onForgotten()
        for (c in children) c.forget()
        (node as? RememberObserver)?.onForgotten()
    }
}

open class ComposerImpl(@JvmField val context: Context) : Composer, UiComposer {
    private class Frame(val group: Group, val inserting: Boolean, val hash: Long, val isNode: Boolean) {
        var slot = 0
        var child = 0
        var pending = false
        var pushed = false
        var read = false
    }

    @JvmField var inserting = false
    @JvmField var compoundKeyHash = 0L
    /** Glance checks the applier's kind; views need none. */
    @JvmField var applier: Any? = null
    @JvmField var locals: Map<LocalKey, Any?> = emptyMap()
    private val root = Group(0)
    private val frames = ArrayList<Frame>()
    private val parents = ArrayList<Any>()
    private val pendingNodes = ArrayList<Frame>()

    /** One pass over content into target (a ViewGroup or a NodeParent), keeping the slots of the last pass. */
    fun compose(target: Any, content: () -> Unit) {
        frames.clear(); parents.clear(); pendingNodes.clear()
        clearChildren(target)
        parents.add(target)
        frames.add(Frame(root, root.children.isEmpty() && root.slots.isEmpty(), 0L, false))
        inserting = frames[0].inserting
        compoundKeyHash = 0L
        content()
        trim(frames.removeAt(0))
    }

    fun dispose() { root.forget(); root.children.clear(); root.slots.clear() }

    private fun top() = frames[frames.size - 1]

    private fun startGroup(key: Int, isNode: Boolean = false) {
        val f = top()
        val children = f.group.children
        var g = children.getOrNull(f.child)
        var fresh = false
        if (g == null || g.key != key) {
            // A group further on with the same key moved up (an earlier sibling left); else a new one goes in here.
            val i = (f.child + 1 until children.size).firstOrNull { children[it].key == key }
            if (i != null) { g = children.removeAt(i); children.add(f.child, g) }
            else { g = Group(key); children.add(f.child, g); fresh = true }
        }
        f.child++
        val h = (compoundKeyHash.rotateLeft(3)) xor key.toLong()
        frames.add(Frame(g, f.inserting || fresh, compoundKeyHash, isNode))
        inserting = f.inserting || fresh
        compoundKeyHash = h
    }

    private fun endGroupInternal() {
        val f = frames.removeAt(frames.size - 1)
        if (f.isNode) {
            flushNodes()
            if (f.pushed) parents.removeAt(parents.size - 1)
        }
        trim(f)
        inserting = top().inserting
        compoundKeyHash = f.hash
    }

    private fun trim(f: Frame) {
        val g = f.group
        while (g.children.size > f.child) g.children.removeAt(g.children.size - 1).forget()
        while (g.slots.size > f.slot) (g.slots.removeAt(g.slots.size - 1) as? RememberObserver)?.onForgotten()
    }

    // Nodes attach when their first child shows up or they end, so the setters have run before createView.
    private fun flushNodes() {
        for (f in pendingNodes) {
            val node = f.group.node ?: continue
            val shown: Any = if (node is ViewNode) (node.view ?: node.createView(context).also { node.view = it }) else node
            insert(shown)
            if (node is ViewNode) node.updateView(shown as View)
            clearChildren(shown)
            parents.add(shown)
            f.pushed = true
        }
        pendingNodes.clear()
    }

    private fun insert(child: Any) {
        val parent = parents[parents.size - 1]
        if (child is View && parent is ViewGroup) {
            (child.parent as? ViewGroup)?.removeView(child)
            parent.addView(child)
        } else if (parent is NodeParent) parent.addChild(child)
    }

    private fun clearChildren(target: Any) {
        if (target is ViewGroup) target.removeAllViews() else if (target is NodeParent) target.clearChildren()
    }

    /** A leaf view; see the top of this file. */
    fun <V : View> emitView(factory: (Context) -> V, update: (V) -> Unit): V = emit(factory, update, null)

    /** A container of the views content emits; see the top of this file. */
    fun <V : ViewGroup> emitGroup(factory: (Context) -> V, update: (V) -> Unit, content: () -> Unit): V = emit(factory, update, content)

    private fun <V : View> emit(factory: (Context) -> V, update: (V) -> Unit, content: (() -> Unit)?): V {
        flushNodes()
        startGroup(factory.javaClass.name.hashCode())
        val f = top()
        @Suppress("UNCHECKED_CAST")
        val v = (f.group.node as? V) ?: factory(context).also { f.group.node = it }
        insert(v)
        update(v)
        if (content != null) {
            clearChildren(v)
            parents.add(v)
            content()
            flushNodes()
            parents.removeAt(parents.size - 1)
        }
        endGroupInternal()
        return v
    }

    fun startRestartGroup(key: Int) = startGroup(key)
    /**
     * Always returns a scope here, unlike Compose, which returns null when the group read no
     * state.
     */
    fun endRestartGroup(): RestartScope? {
        val g = top().group
        endGroupInternal()
        return g.scope ?: RestartScope().also { g.scope = it }
    }
    fun startReplaceGroup(key: Int) = startGroup(key)
    fun startReplaceableGroup(key: Int) = startGroup(key)
    /** Closes a node when isNode, else a group. */
    fun endGroup(isNode: Boolean) = endGroupInternal()
    fun endNode(isNode: Boolean) = endGroupInternal()

    // Every pass rebuilds the views, so no body is skipped.
    fun shouldExecute(parametersChanged: Int, changed: Boolean) = true
    fun getSkipping() = false
    fun getDefaultsInvalid() = true
    fun startDefaults() = startGroup(-127)
    fun endDefaults() = endGroupInternal()
    fun skipToGroupEnd() {
        val f = top()
        f.slot = f.group.slots.size
        f.child = f.group.children.size
    }
    /**
     * Compose's skipCurrentGroup passes over the current group; here it only marks the current
     * node for attaching, and the group's slots and children are not skipped.
     */
    fun skipCurrentGroup() = useNode()

    fun rememberedValue(): Any? {
        val f = top()
        val slots = f.group.slots
        if (f.slot >= slots.size) slots.add(EmptyMarker.EMPTY)
        f.read = true
        return slots[f.slot++]
    }

    /** Replaces the slot just read; without a read (code that knows it is inserting) it adds one. */
    fun updateRememberedValue(value: Any?) {
        val f = top()
        val slots = f.group.slots
        if (!f.read) { slots.add(f.slot++, value); return }
        f.read = false
        val old = slots[f.slot - 1]
        if (old !== value) (old as? RememberObserver)?.onForgotten()
        slots[f.slot - 1] = value
    }

    private fun changedSlot(differs: (Any?) -> Boolean, value: Any?): Boolean {
        val old = rememberedValue()
        top().read = false
        if (old !== EmptyMarker.EMPTY && !differs(old)) return false
        top().group.slots[top().slot - 1] = value
        return true
    }
    fun changed(value: Any?) = changedSlot({ it != value }, value)
    fun changedInstance(value: Any?) = changedSlot({ it !== value }, value)
    fun changedInt(value: Int) = changed(value)
    fun changedBoolean(value: Boolean) = changed(value)

    fun consume(local: LocalKey): Any? = if (locals.containsKey(local)) locals[local] else local.defaultValue(this)
    fun currentLocalMap(): LocalsMap = LocalsMap(locals)
    fun currentLocals(): LocalsMap = LocalsMap(locals)

    /** Runs content with local read back as value. */
    fun provide(local: LocalKey, value: Any?, content: () -> Unit) {
        val saved = locals
        locals = saved + (local to value)
        try { content() } finally { locals = saved }
    }

    fun startReusableNode() = startGroup(125, true)
    fun createNode() = startReusableNode()
    fun createNode(factory: Function0<*>) {
        val f = top()
        f.group.node = factory.invoke()
        useNode()
    }
    fun apply(factory: Function0<*>) = createNode(factory)
    fun useNode() {
        val f = top()
        if (!f.pending) { f.pending = true; pendingNodes.add(f) }
    }
    /** Runs setter on the current node (Updater.set's last step). */
    fun updateGroup(value: Any?, setter: Function2<Any?, Any?, *>) { setter.invoke(top().group.node, value) }
}

/** The composer the host creates: one object under every name the code casts to. */
class UiComposerImpl(context: Context) : ComposerImpl(context) {
    fun shouldRender(parametersChanged: Int, changed: Boolean) = shouldExecute(parametersChanged, changed)
    fun end(isNode: Boolean) = endGroup(isNode)
}

object NodeUpdater {
    @JvmStatic fun set(composer: UiComposer, setter: Function2<Any?, Any?, *>, value: Any?) = (composer as ComposerImpl).updateGroup(value, setter)
    @JvmStatic fun updateKeyHash(composer: UiComposer) {}
}

object Updater {
    @JvmStatic fun set(composer: Composer, setter: Function2<Any?, Any?, *>, value: Any?) = (composer as ComposerImpl).updateGroup(value, setter)
}

object Updaters {
    @JvmStatic fun set(composer: UiComposer, setter: Function2<Any?, Any?, *>, value: Any?) = (composer as ComposerImpl).updateGroup(value, setter)
    @JvmStatic fun markUpdated(composer: UiComposer) {}
    @JvmStatic fun resourceString(args: Array<out Any?>, id: Int) = ResourceStrings.getString(args, id)
}

object Composables {
    @JvmStatic fun invalidApplier(): Nothing = throw IllegalStateException("Invalid applier")
}

object ChangedFlags {
    /** A restarted group's flags: each parameter known static (bit 2 of its 3-bit slot) counts as unchanged. */
    @JvmStatic fun update(flags: Int): Int {
        var r = flags and 1
        for (i in 0 until 10) {
            val shift = 1 + 3 * i
            var slot = (flags ushr shift) and 7
            if (slot and 4 != 0) slot = 1
            r = r or (slot shl shift)
        }
        return r
    }
}

/** Restart block of CommonUtils.renderDrawable; the stand-in recomposes whole contents, so it is only kept. */
class DrawableRecompose(@JvmField val owner: Any?, @JvmField val changed: Int, @JvmField val kind: Int, @JvmField val drawable: Any?)
