// Stand-in for Glance (androidx.glance): the emittable tree a widget's content composes into with the Compose
// stand-in's composer (nodes through createNode / Updater.set, as ViewUtils.ConfigurableItem does), the Glance
// Text pieces, Button actions and styles, and the names of the snapshot loop. GlanceAppWidget turns the tree into
// RemoteViews.
package unnamed

import android.content.Intent
import java.util.concurrent.atomic.AtomicBoolean

/** Glance's Emittable. */
abstract class EmittableNode {
    abstract var modifier: ModifierElement
    abstract fun copy(): EmittableNode
}

/** Glance's EmittableWithChildren; a node parent of the composer, whose children are re-added each pass. */
abstract class ContainerEmittable(@JvmField val maxDepth: Int, mask: Int) : EmittableNode(), NodeParent {
    val children: MutableList<EmittableNode> = ArrayList()

    override fun clearChildren() = children.clear()

    override fun addChild(child: Any) {
        children.add(child as EmittableNode)
    }

    fun childrenToString() = children.joinToString(",\n") { it.toString().prependIndent("  ") }
}

/** Glance's Box: the root a widget's content composes into, and a clickable container (action). */
class EmittableBox : ContainerEmittable(Int.MAX_VALUE, 0) {
    override var modifier: ModifierElement = EmptyModifier.DEFAULT
    @JvmField var action: ButtonAction? = null

    override fun copy() = EmittableBox().also { box ->
        box.modifier = modifier
        box.action = action
        box.children.addAll(children.map { it.copy() })
    }

    override fun toString() = "EmittableBox(modifier=$modifier, action=$action, children=[\n${childrenToString()}\n])"
}

/** Glance's EmittableText (a Button's text carries its action). */
class EmittableText : EmittableNode() {
    override var modifier: ModifierElement = EmptyModifier.DEFAULT
    @JvmField var text = ""
    @JvmField var style: ItemData? = null
    @JvmField var maxLines = Int.MAX_VALUE
    @JvmField var action: ButtonAction? = null

    override fun copy() = EmittableText().also {
        it.modifier = modifier; it.text = text; it.style = style; it.maxLines = maxLines; it.action = action
    }

    override fun toString() = "EmittableText($text, style=$style, modifier=$modifier, maxLines=$maxLines)"
}

/** Glance's TextStyle: ARGB colour, size in sp (0 = the layout's), bold. */
class ItemData @JvmOverloads constructor(@JvmField val color: Int? = null, @JvmField val fontSize: Float = 0f, @JvmField val bold: Boolean = false) {
    override fun toString() = "TextStyle(color=$color, fontSize=$fontSize, bold=$bold)"
}

/** Glance's action of a button or a clickable box: start the activity of the intent. */
class ButtonAction(@JvmField val intent: Intent)

/** Glance button colours (ARGB). */
class ButtonStyle(@JvmField val background: Int, @JvmField val content: Int)

/** The applier Glance composables expect on the composer (GlanceAppWidget sets it). */
class Applier

/** The remembered constructor of the text emittable. */
object ItemState {
    @JvmField val INSTANCE: Function0<Any?> = object : Function0<Any?> {
        override fun invoke(): Any = EmittableText()
    }
}

/** Node factory handed to composer.apply (kind is its merged-lambda selector). */
class ItemFactory(@JvmField val constructor: Any?, @JvmField val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = (constructor as Function0<*>).invoke()
}

/** Updater.set lambdas of the text emittable: 17 text, 18 modifier, 19 style, 20 max lines. */
class ItemUpdater(@JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any {
        val node = p1 as EmittableText
        when (kind) {
            17 -> node.text = p2 as String
            18 -> node.modifier = p2 as ModifierElement
            19 -> node.style = p2 as ItemData?
            20 -> node.maxLines = p2 as Int
        }
        return Unit
    }
}

/** Restart block of ViewUtils.ConfigurableItem; the stand-in recomposes whole contents, so it is only kept. */
class ConfigurableLambda(
    @JvmField val text: String?, @JvmField val modifier: ModifierElement?, @JvmField val style: ItemData?,
    @JvmField val maxLines: Int, @JvmField val changed: Int, @JvmField val defaults: Int,
)

/** GlanceModifier's companion: the empty modifier. */
object ModifierElements {
    @JvmField val Companion: ModifierElement = EmptyModifier.DEFAULT
}

object HorizontalAlign {
    // Glance's Alignment.Horizontal names, by its values 0..2.
    @JvmStatic fun horizontalName(value: Int) = when (value) { 0 -> "Start"; 1 -> "CenterHorizontally"; 2 -> "End"; else -> "Horizontal(value=$value)" }
}

/** GlobalSnapshotManager's pending flag; the stand-in's states recompose on their own, so nothing sets it. */
object GlobalApplyFlag {
    @JvmField val pending = AtomicBoolean()
}

class CancelRef

/** Emits one Glance node the way ConfigurableItem does: node group, factory on insert, update, children. */
internal fun emitGlanceNode(composer: Any?, factory: () -> EmittableNode, update: (EmittableNode) -> Unit, content: (() -> Unit)? = null) {
    val c = composer as ComposerImpl
    c.createNode()
    if (c.inserting) c.apply(factory) else c.skipCurrentGroup()
    c.updateGroup(null) { node, _ -> update(node as EmittableNode) }
    content?.invoke()
    c.endGroup(true)
}
