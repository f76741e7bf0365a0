/*
 * Fills the almanac home screen widget. load reads the settings and picks a place through the DAO.
 * It fetches that place's forecast and turns it into a headline, a high/low line and up to five
 * rows: a sunrise/sunset line, then one row per following day. Each Blocking.run call blocks the
 * calling thread until its task finishes. A missing place or a failed forecast returns null
 * instead of data. The kind, default accent and empty message are fixed when the object is built
 * and only returned by the overrides.
 */
package fr.sydetia.almanach.widget;

import android.content.Context;
import android.content.Intent;

import fr.sydetia.almanach.AlmanachApp;
import fr.sydetia.almanach.MainActivity;
import fr.sydetia.almanach.R;
import fr.sydetia.almanach.data.AlmanachDb;
import fr.sydetia.arcanes.widgetkit.InfoGlanceWidget;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import kotlin.coroutines.EmptyCoroutineContext;

import unnamed.Accent;
import unnamed.AccentPalette;
import unnamed.AlmanachWidgetCompanion;
import unnamed.AppSettings;
import unnamed.Blocking;
import unnamed.DailyForecast;
import unnamed.Forecast;
import unnamed.ForecastResult;
import unnamed.Formats;
import unnamed.GrowableList;
import unnamed.InfoWidgetData;
import unnamed.ListBuilders;
import unnamed.ParseFailure;
import unnamed.Place;
import unnamed.ResourceStrings;
import unnamed.SettingsLoader;
import unnamed.SunCalculator;
import unnamed.SunTimes;
import unnamed.WeatherConditions;
import unnamed.WeatherSample;
import unnamed.WidgetTasks;
import kotlin.collections.CollectionsKt;

/**
 * Widget écran d'accueil : conditions actuelles, lever et coucher du soleil
 * et prévision des quatre jours suivants.
 */
public final class AlmanachWidget extends InfoGlanceWidget {
    /** Identifiant du widget, utilisé dans les clés de préférences. */
    public static final String KIND = "almanach_info";
    public static final AlmanachWidgetCompanion Companion = new AlmanachWidgetCompanion();
    public static final int $stable = InfoGlanceWidget.$stable;
    /**
     * Same string as KIND.
     */
    private final String kind = "almanach_info";
    /**
     * The default accent is the fourth entry (index 3) of AccentPalette.accents.
     */
    private final int defaultAccent = ((Accent) AccentPalette.accents.get(3)).color;
    /**
     * Read once, at construction, so ResourceStrings.appContext must already be set, which
     * AlmanachApp.attachBaseContext does.
     */
    private final String emptyMessage = ResourceStrings.getString(new Object[]{}, R.string.widget_empty);

    @Override
    public String getKind() {
        return this.kind;
    }

    @Override
    public int getDefaultAccent() {
        return this.defaultAccent;
    }

    @Override
    public String getEmptyMessage() {
        return this.emptyMessage;
    }

    @Override
    public Intent launchIntent(Context context) {
        // Tapping the widget opens the main screen.
        return new Intent(context, MainActivity.class);
    }

    @Override
    public InfoWidgetData load(Context context) {
        // Casts the application context to AlmanachApp, whose database field is read below.
        var app = (AlmanachApp) context.getApplicationContext();

        var settings = (AppSettings) Blocking.run(EmptyCoroutineContext.INSTANCE, new SettingsLoader(app, null, 0));

        var dao = ((AlmanachDb) app.database.getValue()).getAlmanachDao();
        // WidgetTasks task 3 picks the place from the DAO and the settings; null means there is no
        // place to show.
        var place = (Place) Blocking.run(EmptyCoroutineContext.INSTANCE, new WidgetTasks(dao, settings, null, 3));
        if (place == null) {
            return null;
        }

        // Prévision du lieu ; une erreur est traitée comme une absence de données.
        Object result;
        // Any Throwable from the forecast task is wrapped as ParseFailure, so a failure ends in a
        // null return rather than a crash.
        try {
            result = (ForecastResult) Blocking.run(EmptyCoroutineContext.INSTANCE, new WidgetTasks(app, place, null, 2));
        } catch (Throwable e) {
            result = new ParseFailure(e);
        }
        var forecast = (ForecastResult) (result instanceof ParseFailure ? null : result);
        if (forecast == null) {
            return null;
        }
        var data = (Forecast) forecast.forecast;

        // Échantillon horaire le plus proche de l'instant courant, à défaut les conditions actuelles.
        long now = System.currentTimeMillis();
        WeatherSample sunNow = null;
        long closestDistance = 0;
        // Keeps the sample closest to now; with a strict < a tie keeps the earlier one. Example:
        // samples at 10:00 and 11:00 with now at 10:40 give 40 and 20 minutes, so 11:00 wins.
        for (Object item : data.hourly) {
            WeatherSample sample = (WeatherSample) item;
            long distance = Math.abs(sample.time - now);
            if (sunNow == null || distance < closestDistance) {
                sunNow = sample;
                closestDistance = distance;
            }
        }
        // An empty hourly list falls back to the current conditions.
        if (sunNow == null) {
            sunNow = data.current;
        }
        var sign = WeatherConditions.forCode(sunNow.weatherCode);

        // The first daily entry is treated as today; the row loop below skips it.
        var today = (DailyForecast) CollectionsKt.firstOrNull(data.daily);
        // Sun times are shown in the place's own zone, not the device's.
        var timeFormat = DateTimeFormatter.ofPattern("HH:mm").withZone(place.zoneId());
        Object sunResult;
        try {
            LocalDate date = LocalDate.now(place.zoneId());
            sunResult = SunCalculator.compute(date, place.zoneId(), place.latitude, place.longitude);
        } catch (Throwable e) {
            sunResult = new ParseFailure(e);
        }
        // A failed sun computation only drops the sun line; the rest of the widget still loads.
        var sun = (SunTimes) (sunResult instanceof ParseFailure ? null : sunResult);

        String sunInfo = null;
        if (sun != null) {
            // A dash stays in place whenever a sunrise or sunset timestamp is null.
            String sunrise = "—";
            String sunset = "—";
            Number timestamp = sun.sunrise;
            if (timestamp != null) {
                String formatted = timeFormat.format(Instant.ofEpochMilli(timestamp.longValue()));
                if (formatted != null) {
                    sunrise = formatted;
                }
            }
            timestamp = sun.sunset;
            if (timestamp != null) {
                String formatted = timeFormat.format(Instant.ofEpochMilli(timestamp.longValue()));
                if (formatted != null) {
                    sunset = formatted;
                }
            }
            sunInfo = ResourceStrings.getString(
                    new Object[]{sunrise, sunset},
                    R.string.widget_sun_times);
        }

        DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("EEE", Locale.getDefault());
        GrowableList rows = ListBuilders.create();
        if (sunInfo != null) {
            rows.add((Object) sunInfo);
        }
        // Drops today and keeps at most four days: with seven daily entries it uses entries 1 to
        // 4, with two only entry 1, with one or none no rows.
        for (DailyForecast day : (List<DailyForecast>) CollectionsKt.take(CollectionsKt.drop(data.daily, 1), 4)) {
            String dayName = day.date.format(dayFormat);
            if (dayName.length() > 0) {
                // Upper-cases the first letter in Locale.ROOT, so "lun." becomes "Lun.".
                dayName = String.valueOf(dayName.charAt(0)).toUpperCase(Locale.ROOT) + dayName.substring(1);
            }
            var icon = WeatherConditions.forCode(day.weatherCode).glyph;
            var high = Formats.temperature(day.high, settings.units.temperatureUnit);
            var low = Formats.temperature(day.low, settings.units.temperatureUnit);
            rows.add(dayName + " " + icon + "  " + high + " / " + low);
        }

        // The high/low line is null when there is no daily entry. A precipitation suffix is added
        // only from 0.5 up, using one decimal in the default locale; for example, 2.34 prints as
        // "2.3" (or "2,3"), and 0.4 adds nothing.
        return new InfoWidgetData(
                place.name,
                sign.glyph + " " + Formats.temperature(sunNow.temperature, settings.units.temperatureUnit)
                        + " · " + sign.label,
                today != null
                        ? ResourceStrings.getString(
                                new Object[]{Formats.temperature(today.high, settings.units.temperatureUnit),
                                Formats.temperature(today.low, settings.units.temperatureUnit)},
                                R.string.widget_high_low)
                        + (today.precipitation >= 0.5
                                ? ResourceStrings.getString(
                                        new Object[]{String.format(
                                                Locale.getDefault(),
                                                "%.1f",
                                                today.precipitation)},
                                        R.string.widget_precipitation)
                                : "")
                        : null,
                ListBuilders.build(rows));
    }
}
