// The app's parts behind ContentLambda's list, form and palette branches (11, 12, 14, 15). Nothing in the first
// commit builds these branches, so they are the plainest form that the calls need: lists of clickable texts.
package unnamed

/** What a tap on an ItemListUi row picks. */
fun interface ListSource { fun select(item: Any?) }

/** The form that the action icon of ContentLambda 11 hands its state's value to. */
fun interface FormModel { fun submit(value: Any?) }

/** The colours handed to the main view model's lists; the views take theirs from the theme. */
class UiPalette

/** The form's action: submits the state's value, then goes back. */
class SubmitAction(private val form: FormModel, private val navigation: Navigation, private val state: MutableValueState) : Callback0 {
    override fun invoke(): Any? {
        form.submit(state.getValue())
        navigation.popBackStack()
        return UnitValue
    }
}

object AppIcons {
    // An icon is its description here, as Widgets' arrows are.
    @JvmField val actionIcon: Any = "\u2713"
}

internal fun ComposerImpl.clickableTexts(items: List<*>, onClick: (Any?) -> Unit) =
    layout(ColumnPolicy(LayoutHelpers.spacedBy(4f), null), null) {
        for (item in items) text((item as? Place)?.name ?: item.toString(), false, UiHelpers.clickable(null, true, null, { onClick(item) }, 0))
    }

object ItemListUi {
    /** The items; a tap picks one and closes the list. */
    @JvmStatic fun itemList(source: ListSource, onDismiss: Callback0, items: List<*>, composer: Composer, changed: Int) =
        (composer as ComposerImpl).clickableTexts(items) { source.select(it); onDismiss.invoke() }
}

/** The saved places; a tap selects one (UiHelpers.entryList). */
internal fun entryList(model: ScreenModel, items: List<*>, composer: Composer) =
    (composer as ComposerImpl).clickableTexts(items) { (model as MainViewModel).selectLocation(it as Place) }

/** The time zone that the main view model's times are shown in (UiHelpers.zoneSection). */
internal fun zoneSection(zone: java.time.ZoneId, composer: Composer) = (composer as ComposerImpl).text(zone.id)
