package unnamed

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

// The lambdas of ViewUtils' settings pieces (SettingsSection, ImagePickerSection, InfoCard, SectionTitle, ThemedContent).
// The stand-in recomposes the whole content, so the restart lambdas (endRestartGroup's block) are records only.

/** collectAsState's initial value while the settings are being read. */
class EmptyInitial

/** SettingsSection's rows: 0 the theme chips, 1 the accent swatches; a click writes the choice to the settings store. */
class SettingsLambda(private val scope: CoroutineScope, private val state: SettingsState, private val value: MutableState, private val kind: Int) : Function2<Any?, Any?, Any?> {
    /**
     * kind 0 shows the theme chips. Any other kind shows the accent swatches.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        val c = composer as ComposerImpl
        val current = value.getValue() as? AppSettings
        if (kind == 0) for (m in ThemeMode.entries) {
            // The strings follow ThemeMode's order. A new mode needs a string here, or the lookup
            // goes out of bounds.
            val name = c.context.getString(listOf(R.string.theme_system, R.string.theme_light, R.string.theme_dark, R.string.theme_amoled)[m.ordinal])
            // Before the settings are read, current is null, so no chip is marked.
            c.button((if (m == current?.theme) "● " else "") + name) { state.set(scope, AppSettings.THEME, m.name) }
        } else AccentPalette.accents.forEachIndexed { i, accent ->
            Views.button(c, { state.set(scope, AppSettings.ACCENT, i) }, UiUtils.background(Sizing.size(ModifierCompanion, 48f), ColorKt.Color(accent.color), Shapes.circle),
                true, if (i == current?.accent) "✓" else "", null)
        }
        return Unit
    }
}

class PartialLambda(@JvmField val state: Any?, @JvmField val changed: Int, @JvmField val kind: Int)
class ThemedLambda(@JvmField val themeState: ThemeState, @JvmField val content: Any?, @JvmField val fonts: List<*>?, @JvmField val changed: Int)
class InfoCardLambda(@JvmField val message: String, @JvmField val action: Any?, @JvmField val color: Any?, @JvmField val changed: Int, @JvmField val defaults: Int, @JvmField val kind: Int)

/** SectionTitle's restart record (title, changed), or (text, 1, 0) the text slot of an InfoCard. */
class TitleLambda(@JvmField val title: String, @JvmField val changed: Int) : Function2<Any?, Any?, Any?> {
    /**
     * The Byte only selects this overload and is dropped.
     */
    constructor(title: String, changed: Int, unused: Byte) : this(title, changed)
    /**
     * Only the title is drawn; changed is not read.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? = (composer as ComposerImpl).line(title)
}

/** A composable slot that shows its content, if it is one (InfoCard 3, ThemedContent 4). */
class LambdaWrapper(@JvmField val content: Any?, @JvmField val kind: Int, unused: Byte) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? { composeSlot(content, composer); return Unit }
}
class GenericLambda(@JvmField val content: Any?, @JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? { composeSlot(content, composer); return Unit }
}
/** ThemedContent's body slot; nothing else calls ThemedContent. */
class ItemLambda(@JvmField val themeState: ThemeState, @JvmField val context: Context, @JvmField val fonts: List<*>?, @JvmField val kind: Int) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * The body slot draws nothing.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = Unit
}

/** ImagePickerSection's rows: launch the export (0) or the import (1) document picker. */
class LaunchAction(private val launcher: StateValue, private val kind: Int) : Function0<Any?> {
    /**
     * The launcher must hold a DocumentLauncher, or the cast throws.
     */
    override fun invoke(): Any? = ZipExportAction(launcher as DocumentLauncher, kind).invoke()
}

/** The opened document's Uri goes to the state that shows the import dialog. */
class ImageLambda(private val state: MutableState, kind: Int) : Function1<Any?, Any?> {
    /**
     * p1 is the chosen Uri, or null when the picker is cancelled, which leaves the dialog closed.
     */
    override fun invoke(p1: Any?): Any? { state.setValue(p1); return Unit }
}
/** Closing the import dialog. */
class UpdateLambda(private val state: MutableState, kind: Int) : Function0<Any?> {
    override fun invoke(): Any? { state.setValue(null); return Unit }
}
class DismissLambda(private val state: MutableState, kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? =
        (composer as ComposerImpl).button(composer.context.getString(android.R.string.cancel)) { state.setValue(null) }
}
/** The import dialog's confirm button: SuspendStateMachine 20 imports the zip (a failure shows its toast). */
class ImageLambdaPreview(private val scope: CoroutineScope, private val pickerState: ImagePickerState, private val uri: Uri,
                         private val context: Context, private val state: MutableState) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? = (composer as ComposerImpl).button(context.getString(R.string.backup_import_confirm)) {
        // The dialog closes before the import is launched, so it is gone while the import runs.
        state.setValue(null)
        CoroutineBuilders.launch(scope, null, null, SuspendStateMachine(pickerState, uri, context, null, 20), 3)
    }
}

