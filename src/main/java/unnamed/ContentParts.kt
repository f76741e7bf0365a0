// The app's parts behind ContentLambda's list, form and palette branches (11, 12, 14, 15): the places screen shows
// its search results (12) and saved places (14) through them, the forecast its time zone (15); no screen builds 11.
package unnamed

/** What a tap on an ItemListUi row picks. */
fun interface ListSource { fun select(item: Any?) }

/** The form that the action icon of ContentLambda 11 hands its state's value to. */
fun interface FormModel { fun submit(value: Any?) }

/** The colours handed to the main view model's lists; the views take theirs from the theme. */
class UiPalette

/** The form's action: submits the state's value, then goes back. */
class SubmitAction(private val form: FormModel, private val navigation: Navigation, private val state: MutableValueState) : Function0<Any?> {
    override fun invoke(): Any? {
        // The value is read before popBackStack, while the form's state is still in use.
        form.submit(state.getValue())
        navigation.popBackStack()
        return Unit
    }
}

object AppIcons {
    // An icon is its description here, as Widgets' arrows are.
    @JvmField val actionIcon: Any = "\u2713"
}

object ItemListUi {
    /** The items as "name, region"; a tap picks one and closes the list. */
    @JvmStatic fun itemList(source: ListSource, onDismiss: Function0<Any?>, items: List<*>, composer: Composer, changed: Int) {
        for (r in items) {
            // Every item must be a PlaceResult, or the cast throws.
            r as PlaceResult
            (composer as ComposerImpl).button(if (r.region.isEmpty()) r.name else "${r.name}, ${r.region}") { source.select(r); onDismiss.invoke() }
        }
    }
}

/** The saved places (UiHelpers.entryList): ● marks the selected one, ⌖ the device's location; a tap selects, Remove drops. */
internal fun entryList(model: ScreenModel, items: List<*>, composer: Composer) {
    val c = composer as ComposerImpl
    val vm = model as MainViewModel
    // With no forecast state or no location the id is null, and no row gets the ● mark.
    val selected = (c.collect(vm.selectedForecast, vm.selectedForecast.value) as ForecastState?)?.location?.id
    for (p in items) {
        p as Place
        c.buttons {
            // Marks add up: the selected device-location row starts with "● ⌖ ".
            c.button((if (p.id == selected) "● " else "") + (if (p.isCurrent) "⌖ " else "") + p.name) { vm.selectLocation(p) }
            c.button(c.context.getString(R.string.places_remove)) { vm.remove(p) }
        }
    }
}

/** The time zone that the main view model's times are shown in (UiHelpers.zoneSection). */
internal fun zoneSection(zone: java.time.ZoneId, composer: Composer) = (composer as ComposerImpl).line(zone.id)
