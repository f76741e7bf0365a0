// Stand-in for Glance's component buttons (ButtonsKt): a labelled button and a clickable container, as emittables.
package androidx.glance.appwidget.components

import unnamed.ButtonAction
import unnamed.ButtonStyle
import unnamed.EmittableBox
import unnamed.EmittableText
import unnamed.ItemData
import unnamed.emitGlanceNode

/** A button showing text that runs action. */
fun textButton(style: ButtonStyle, action: ButtonAction, text: String, composer: Any?, changed: Int): Any {
    emitGlanceNode(composer, ::EmittableText, {
        it as EmittableText
        it.text = text; it.action = action; it.style = ItemData(style.content)
    })
    return Unit
}

/** A clickable container of what content composes. */
fun clickableBox(action: ButtonAction, content: Any?, style: ButtonStyle, composer: Any?, changed: Int): Any {
    emitGlanceNode(composer, ::EmittableBox, { (it as EmittableBox).action = action }) {
        @Suppress("UNCHECKED_CAST")
        (content as Function2<Any?, Any?, Any?>).invoke(composer, 0)
    }
    return Unit
}
