// The month with the year's seasons: ContentLambda's month header and seasons list, put on screen for the
// selected place.
package unnamed

import java.time.LocalDate
import java.time.ZoneId

/** The month with its header and day grid, then this year's equinoxes and solstices at the place. */
fun CalendarScreen(place: Place, composer: Composer, changed: Int) {
    val c = composer as ComposerImpl
    c.startRestartGroup(1932613889)
    val zone = ZoneId.of(place.zone)
    // Both remembers are keyed on the place. Choosing another place resets them to today in that
    // place's zone.
    val selected = c.remember(key(place)) { LocalDate.now(zone) }
    val month = c.remember(key(place)) { LocalDate.now(zone).withDayOfMonth(1) }
    c.screen {
        // The 2 and 3 pick ContentLambda's month and seasons branches.
        ContentLambda(zone, selected, month, 2).invoke(c, 0)
        val day = selected.getValue() as LocalDate
        // The phase is taken at local noon of the selected day, not at midnight.
        c.text("${time(day.atStartOfDay(zone).toInstant().toEpochMilli(), zone, "d MMMM")} \u00b7 " +
            CommonUtils.moonPhase(day.atTime(12, 0).atZone(zone).toInstant().toEpochMilli()).name)
        c.text(CommonUtils.localize("Saisons", "Seasons"), true)
        ContentLambda(ObserverLocation(place.latitude, place.longitude), month, zone, 3).invoke(c, 0)
    }
    c.endRestartGroup()
}
