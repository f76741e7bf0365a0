/*
 * For an observer's location and time zone, works out which planets are visible tonight, the next
 * lunar eclipse, the next solar eclipse anywhere, and the next solar eclipse visible from that
 * location, and posts the results into two ValueHolders. A second mode of the same lambda instead
 * launches two coroutines on a scope. stateIndex is fixed by whichever constructor built the
 * object and picks the mode, and the four Object fields hold different types in each mode. invoke
 * copies the lambda through create and runs invokeSuspend on the copy. invokeSuspend never
 * suspends, so each call runs its whole branch before returning Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public final class EclipseSearchLambda extends SuspendLambda implements Function2 {
    /**
     * Mode 0: the ValueHolder that receives the sorted eclipse events. Mode 1: the EventLog passed
     * to the second launched coroutine.
     */
    public final Object output;
    /**
     * Mode 0: the ValueHolder that receives the sorted list of visible planets. Mode 1: the
     * TrackerState passed to the first launched coroutine.
     */
    public final Object observer;
    /**
     * 0 selects the planet and eclipse search, and any other value selects the launching branch;
     * only the constructors set it, to 0 in this one and to 1 in the other.
     */
    public final int stateIndex;
    /**
     * Mode 0: the LocationPoint whose latitude and longitude feed every position and shadow
     * calculation. Mode 1: the PositionProvider shared by both launched coroutines.
     */
    public final Object location;
    /**
     * Mode 0: the ZoneId that defines local midnight for the planet window. Mode 1: the
     * CoroutineScope that create stores from its first argument; create assigns it after
     * construction, so it is not final.
     */
    public Object zoneOrScope;

    /**
     * Builds the mode-0 lambda, which needs no scope, so create copies only these four values.
     */
    public EclipseSearchLambda(ZoneId zoneId, LocationPoint locationPoint, ValueHolder planetsHolder, ValueHolder eclipsesHolder, Continuation completion) {
        super(2, completion);
        this.stateIndex = 0;
        this.zoneOrScope = zoneId;
        this.location = locationPoint;
        this.observer = planetsHolder;
        this.output = eclipsesHolder;
    }

    /**
     * Returns a fresh copy that carries the same captured values and the given completion. In mode
     * 0 the incoming value is dropped; in mode 1 it becomes zoneOrScope, which invokeSuspend later
     * casts to CoroutineScope.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        int state = this.stateIndex;
        Object output = this.output;
        Object observer = this.observer;
        Object location = this.location;
        switch (state) {
            case 0:
                return new EclipseSearchLambda((ZoneId) this.zoneOrScope, (LocationPoint) location, (ValueHolder) observer, (ValueHolder) output, completion);
            default:
                EclipseSearchLambda cont = new EclipseSearchLambda((PositionProvider) location, (TrackerState) observer, (EventLog) output, completion);
                cont.zoneOrScope = value;
                return cont;
        }
    }

    /**
     * Both branches work on a fresh copy from create, so state set there (the scope in mode 1)
     * reaches invokeSuspend; the return value of invokeSuspend is ignored and Unit is returned.
     */
    @Override
    public final Object invoke(Object value, Object completion) {
        int state = this.stateIndex;
        Unit unit = Unit.INSTANCE;
        CoroutineScope cs = (CoroutineScope) value;
        Continuation c = (Continuation) completion;
        switch (state) {
            case 0: ((EclipseSearchLambda) create(cs, c)).invokeSuspend(unit);
                break;
            default: ((EclipseSearchLambda) create(cs, c)).invokeSuspend(unit);
                break;
        }
        return unit;
    }

    /**
     * Runs one branch to completion without suspending. Any Throwable, including the
     * CalculationExceptions thrown when a search fails, leaves through the catch unchanged, so
     * callers see the original exception type.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        try {
            int state = this.stateIndex;
            Unit unit = Unit.INSTANCE;
            Object output = this.output;
            Object observer = this.observer;
            Object location = this.location;

            switch (state) {
                case 0: {
                    // A failed incoming result is rethrown before any work is done.
                    ResultKt.throwOnFailure(result);

                    long now = System.currentTimeMillis();
                    ValueHolder planetsOut = (ValueHolder) observer;
                    List planets = PlanetCatalog.PLANETS;
                    ZoneId zoneId = (ZoneId) this.zoneOrScope;
                    LocationPoint loc = (LocationPoint) location;
                    double lat = loc.latitude;
                    double lon = loc.longitude;
                    LocalDate localDate = Instant.ofEpochMilli(now).atZone(zoneId).toLocalDate();
                    localDate.getClass();
                    // Start of today's local date in the zone, in epoch milliseconds; the 12 h and
                    // 36 h offsets below are added to it.
                    long midnight = localDate.atStartOfDay(zoneId).toInstant().toEpochMilli();
                    // The window runs from noon of today's local date to noon of the next day, and
                    // starts later only when now is past noon. Example: at 21:00 local, start is
                    // 21:00 and end is 12:00 tomorrow, which is 15 hours or 91 samples; at 08:00,
                    // start is 12:00.
                    long start = Math.max(now, midnight + 43200000L);
                    long end = midnight + 129600000L;

                    Iterable catalog = PlanetCatalog.PLANETS;
                    ArrayList visible = new ArrayList<>();
                    // Each catalog entry pairs a display name with a CelestialBody, and each body
                    // gets its own scan of the same window.
                    for (Tuple2 entry : (Iterable<Tuple2>) catalog) {
                        String name = (String) entry.first;
                        CelestialBody body = (CelestialBody) entry.second;
                        // A firstSeen of 0 means no sample has qualified yet; peakAltitude starts
                        // at -90, so the first qualifying sample always becomes the peak.
                        long firstSeen = 0L;
                        long peakTime = 0L;
                        double peakAltitude = -90.0;
                        double peakAzimuth = 0.0;
                        long lastSeen = 0L;
                        // scan the night in 10-minute steps, only while the Sun is below -4 degrees
                        for (long time = start; time <= end; time += 600000L) {
                            // Samples where the Sun is not yet that low are skipped entirely,
                            // without computing the planet's position.
                            if (AstroHelpers.horizontalPosition(CelestialBody.Sun, time, lat, lon).altitude < -4.0) {
                                HorizontalCoordinates position = AstroHelpers.horizontalPosition(body, time, lat, lon);
                                double altitude = position.altitude;
                                // Samples with the planet below 8 degrees of altitude are not
                                // counted as visible.
                                if (altitude >= 8.0) {
                                    if (firstSeen == 0L) {
                                        firstSeen = time;
                                    }
                                    // Only a strictly higher altitude moves the peak, so ties keep
                                    // the earlier time. lastSeen is updated on every qualifying
                                    // sample, so it ends as the final visible step of the scan.
                                    if (altitude > peakAltitude) {
                                        peakAzimuth = position.azimuth;
                                        lastSeen = time;
                                        peakTime = lastSeen;
                                        peakAltitude = altitude;
                                    } else {
                                        lastSeen = time;
                                    }
                                }
                            }
                        }
                        PlanetVisibility visibility;
                        // A planet with no qualifying sample in the window is left out of the
                        // list, not added as null.
                        if (firstSeen == 0L) {
                            visibility = null;
                        } else {
                            // days since 2000-01-01T12:00Z
                            double magnitude = EclipseMath.illumination(body, new EpochTime((peakTime - 946728000000L) / 8.64E07)).magnitude;
                            visibility = new PlanetVisibility(name, firstSeen, lastSeen, peakTime, peakAltitude, peakAzimuth, magnitude);
                        }
                        if (visibility != null) {
                            visible.add(visibility);
                        }
                    }
                    // Planets are published before any eclipse search starts, so a later
                    // CalculationException still leaves this list updated while the eclipse holder
                    // stays unset.
                    planetsOut.setValue(CollectionsKt.sortedWith(visible, new IndexedComparator(9)));

                    ValueHolder eclipsesOut = (ValueHolder) output;
                    List catalogAgain = PlanetCatalog.PLANETS;
                    double latitude = loc.latitude;
                    double longitude = loc.longitude;
                    // Each of the three eclipse searches restarts from the current time on its
                    // own, so the lunar result does not limit the solar ones.
                    EpochTime fullMoonSearch = AstroHelpers.timeFromMillis(now);
                    SearchFunction earthShadow = EclipseMath.earthShadowFunction;
                    // next lunar eclipse
                    for (int lunarAttempt = 0; lunarAttempt < 12; lunarAttempt++) {
                        EpochTime fullMoon = EclipseMath.searchMoonPhase(180.0, 40.0, fullMoonSearch);
                        if (fullMoon == null) {
                            throw new CalculationException("Failed to find the next full moon.");
                        }
                        // Only full moons whose ecliptic latitude is below 1.8 get the shadow
                        // search.
                        if (new MoonPosition(fullMoon).ecliptic().latitude < 1.8) {
                            // The shadow peak is searched within 0.03 days on either side of the
                            // full moon.
                            EpochTime shadowTime = EclipseMath.search(fullMoon.addDays(-0.03), fullMoon.addDays(0.03), 1.0, EclipseMath.earthShadowFunction);
                            if (shadowTime == null) {
                                throw new CalculationException("Failed to find Earth peak shadow event.");
                            }
                            // Each shadow radius is enlarged by 1737.4 before it is compared with
                            // distance; for example, with a penumbraRadius of 8000 the eclipse
                            // test passes for any distance below 9737.4.
                            ShadowInfo earth = EclipseMath.peakEarthShadow(shadowTime);
                            EpochTime lunarPeak = earth.time;
                            double distance = earth.distance;
                            double penumbraLimit = earth.penumbraRadius + 1737.4;
                            if (distance < penumbraLimit) {
                                double penumbralDuration = EclipseMath.shadowSemiDuration(penumbraLimit, 200.0, lunarPeak);
                                double umbraLimit = earth.umbraRadius + 1737.4;
                                EclipseKind partial = EclipseKind.Partial;
                                EclipseKind total = EclipseKind.Total;
                                EclipseKind penumbral = EclipseKind.Penumbral;
                                // There are three outcomes. A distance below umbraRadius + 1737.4
                                // is umbral: it is Total with full obscuration if distance +
                                // 1737.4 is also below umbraRadius, and Partial with a computed
                                // fraction otherwise. Anything else is Penumbral with 0.
                                EclipseKind lunarKind;
                                double lunarObscuration;
                                if (distance < umbraLimit) {
                                    double partialDuration = EclipseMath.shadowSemiDuration(umbraLimit, penumbralDuration, lunarPeak);
                                    double moonDistance = earth.distance;
                                    double earthUmbra = earth.umbraRadius;
                                    if (moonDistance + 1737.4 < earthUmbra) {
                                        EclipseMath.shadowSemiDuration(earthUmbra - 1737.4, partialDuration, lunarPeak);
                                        lunarKind = total;
                                        lunarObscuration = 1.0;
                                    } else {
                                        lunarObscuration = EclipseMath.obscuration(1737.4, earthUmbra, moonDistance);
                                        lunarKind = partial;
                                    }
                                } else {
                                    lunarKind = penumbral;
                                    lunarObscuration = 0.0;
                                }
                                // The true argument selects the lunar form of the label; the solar
                                // events below pass false.
                                String lunarLabel = AstroHelpers.eclipseLabel(lunarKind, true);
                                long lunarMillis = lunarPeak.toMillis();
                                String lunarText;
                                if (lunarKind == penumbral) {
                                    lunarText = AstroHelpers.localized("Pic de l'\u00e9clipse : la Lune traverse seulement la p\u00e9nombre, tr\u00e8s peu visible \u00e0 l'\u0153il nu",
                                            "Peak of the eclipse: the Moon only crosses the penumbra, barely visible to the naked eye");
                                } else {
                                    // Truncates toward zero, so an obscuration of 0.567 gives 56
                                    // %.
                                    int percent = (int) (lunarObscuration * 100.0);
                                    lunarText = AstroHelpers.localized(MessageFormatter.wrapInt(percent, "Pic de l'\u00e9clipse, ", " % de la Lune dans l'ombre"),
                                            "Peak of the eclipse, " + percent + "% of the Moon in shadow");
                                }
                                EclipseEvent lunarEvent = new EclipseEvent(lunarLabel, lunarMillis, lunarText);

                                // next solar eclipse anywhere on Earth
                                EpochTime newMoonSearch = AstroHelpers.timeFromMillis(now);
                                // Up to 12 new moons are tried. This loop sits inside the branch
                                // where a lunar eclipse was found, so it runs at most once per
                                // search.
                                for (int solarAttempt = 0; solarAttempt < 12; solarAttempt++) {
                                    EpochTime newMoon = EclipseMath.searchMoonPhase(0.0, 40.0, newMoonSearch);
                                    if (newMoon == null) {
                                        throw new CalculationException("Failed to find next new moon.");
                                    }
                                    if (Math.abs(new MoonPosition(newMoon).ecliptic().latitude) < 1.8) {
                                        // Uses the same 0.03-day window as the lunar search, but
                                        // with the Moon's shadow function.
                                        EpochTime moonShadowTime = EclipseMath.search(newMoon.addDays(-0.03), newMoon.addDays(0.03), 1.0, EclipseMath.moonShadowFunction);
                                        if (moonShadowTime == null) {
                                            throw new CalculationException("Failed to find Moon peak shadow event.");
                                        }
                                        ShadowInfo moon = EclipseMath.moonShadow(moonShadowTime);
                                        EpochTime solarPeak = moon.time;
                                        // The eclipse test here uses penumbraRadius + 6371.0;
                                        // every path through this branch ends as Total, Annular or
                                        // Partial.
                                        if (moon.distance < moon.penumbraRadius + 6371.0) {
                                            RotationMatrix rotation = EclipseMath.precessionRotation(solarPeak);
                                            Vector3 direction = moon.direction;
                                            Vector3 rotatedDirection = rotation.rotate(direction);
                                            // x and y are scaled by one factor and z by a slightly
                                            // larger one, which stretches z before the quadratic;
                                            // pz below multiplies by 0.996647180302104 to undo
                                            // that stretch on the hit point.
                                            double dx = rotatedDirection.x * 1.4959787069098932E08;
                                            double dy = rotatedDirection.y * 1.4959787069098932E08;
                                            double dz = rotatedDirection.z * 1.5010113272546777E08;
                                            EpochTime directionTime = rotatedDirection.time;
                                            directionTime.getClass();
                                            Vector3 target = moon.target;
                                            Vector3 rotatedTarget = rotation.rotate(target);
                                            double tx = rotatedTarget.x * 1.4959787069098932E08;
                                            double ty = rotatedTarget.y * 1.4959787069098932E08;
                                            double tz = rotatedTarget.z * 1.5010113272546777E08;
                                            EpochTime targetTime = rotatedTarget.time;
                                            targetTime.getClass();
                                            // intersect the shadow axis with the flattened Earth ellipsoid
                                            EclipseMath.checkSameTime(directionTime, directionTime);
                                            // The next lines solve |root*d - t|^2 =
                                            // 4.068062648825956E07 for root, where d is the scaled
                                            // direction and t the scaled target: qa = d·d, qb = -2
                                            // d·t, and the constant term is t·t minus that value.
                                            double qa = dz * dz + (dy * dy + dx * dx);
                                            EclipseMath.checkSameTime(directionTime, targetTime);
                                            double qb = (dz * tz + (dy * ty + dx * tx)) * -2.0;
                                            EclipseMath.checkSameTime(targetTime, targetTime);
                                            double discriminant = qb * qb - 4.0 * qa
                                                    * (tz * tz + (ty * ty + tx * tx) - 4.068062648825956E07);
                                            EclipseKind annular = EclipseKind.Annular;
                                            EclipseKind solarKind;
                                            // A positive discriminant means the shadow axis
                                            // crosses the ellipsoid; zero or negative makes the
                                            // eclipse Partial.
                                            if (discriminant > 0.0) {
                                                // qa is a sum of squares, so subtracting the square
                                                // root picks the smaller root, which is the nearer
                                                // crossing along the direction.
                                                double root = (-qb - Math.sqrt(discriminant)) / (qa * 2.0);
                                                // The hit point is p = root*d - t, with its z scaled
                                                // back by the factor that undoes the stretch.
                                                double px = dx * root - tx;
                                                double py = root * dy - ty;
                                                double pz = (root * dz - tz) * 0.996647180302104;
                                                double horizontal = Math.hypot(px, py) * 0.9933056020041345;
                                                if (horizontal != 0.0) {
                                                    Math.atan(pz / horizontal);
                                                }
                                                EclipseMath.siderealTime(solarPeak);
                                                EclipseMath.longitudeOf(py, px);
                                                double[][] rows = rotation.rows;
                                                double[] row0 = rows[0];
                                                double m00 = row0[0];
                                                double[] row1 = rows[1];
                                                double m10 = row1[0];
                                                double[] row2 = rows[2];
                                                double m20 = row2[0];
                                                double m01 = row0[1];
                                                double m11 = row1[1];
                                                double m21 = row2[1];
                                                double m02 = row0[2];
                                                double m12 = row1[2];
                                                double m22 = row2[2];
                                                // transposed rotation
                                                RotationMatrix inverse = new RotationMatrix(m00, m10, m20, m01, m11, m21, m02, m12, m22);
                                                // All three components are divided by the same x/y
                                                // factor, z included, before they are multiplied
                                                // through the transposed matrix.
                                                double sx = px / 1.4959787069098932E08;
                                                double sy = py / 1.4959787069098932E08;
                                                double sz = pz / 1.4959787069098932E08;
                                                double[][] inverseRows = inverse.rows;
                                                double[] inverse0 = inverseRows[0];
                                                // Each output component is one column of inverse
                                                // dotted with (sx, sy, sz).
                                                double ex0 = inverse0[0] * sx;
                                                double[] inverse1 = inverseRows[1];
                                                double ex1 = inverse1[0] * sy + ex0;
                                                double[] inverse2 = inverseRows[2];
                                                double ex = inverse2[0] * sz + ex1;
                                                double ey0 = inverse0[1] * sx;
                                                double ey1 = inverse1[1] * sy + ey0;
                                                double ey = inverse2[1] * sz + ey1;
                                                double ez0 = inverse0[2] * sx;
                                                double ez1 = inverse1[2] * sy + ez0;
                                                double ez = inverse2[2] * sz + ez1;
                                                // Adding target to the mapped point gives the
                                                // surface position that is passed to
                                                // shadowIntersection.
                                                Vector3 surface = new Vector3(ex, ey, ez, solarPeak).plus(target);
                                                ShadowInfo surfaceShadow = EclipseMath.shadowIntersection(1736.0, solarPeak, surface, direction);
                                                double surfaceDistance = surfaceShadow.distance;
                                                // The recomputed shadow distance at the surface
                                                // point must lie in [0, 1e-9]; any other value
                                                // aborts the whole search with a
                                                // CalculationException.
                                                if (surfaceDistance > 1e-09 || surfaceDistance < 0.0) {
                                                    throw new CalculationException("Invalid surface distance from intersection.");
                                                }
                                                // An umbra radius above 0.014 makes the eclipse
                                                // Total, otherwise Annular; the local search below
                                                // uses the same threshold.
                                                if (surfaceShadow.umbraRadius > 0.014) {
                                                    solarKind = total;
                                                } else {
                                                    solarKind = annular;
                                                }
                                                if (solarKind != total) {
                                                    EclipseMath.solarObscuration(direction, surface);
                                                }
                                            } else {
                                                solarKind = partial;
                                            }
                                            String solarLabel = AstroHelpers.eclipseLabel(solarKind, false);
                                            long solarMillis = solarPeak.toMillis();
                                            // This event text is a fixed French string, not passed
                                            // through localized like the other two.
                                            EclipseEvent solarEvent = new EclipseEvent(solarLabel, solarMillis, "Maximum quelque part sur Terre");

                                            // next solar eclipse visible from the given location
                                            EpochTime localSearch = AstroHelpers.timeFromMillis(now);
                                            GeoLocation site = new GeoLocation(latitude, longitude);
                                            // The loop has no attempt limit: it ends only by
                                            // returning the three events or by throwing, and each
                                            // miss moves the search 10 days past the last new
                                            // moon.
                                            while (true) {
                                                EpochTime localNewMoon = EclipseMath.searchMoonPhase(0.0, 40.0, localSearch);
                                                if (localNewMoon == null) {
                                                    throw new CalculationException("Failed to find next new moon");
                                                }
                                                if (Math.abs(new MoonPosition(localNewMoon).ecliptic().latitude) < 1.8) {
                                                    // The local search uses a wider window than the
                                                    // global one, 0.2 days on either side of the new
                                                    // moon, and a function bound to the observer site.
                                                    EpochTime localShadowTime = EclipseMath.search(localNewMoon.addDays(-0.2), localNewMoon.addDays(0.2), 1.0, new ObserverFunction(site, 2));
                                                    if (localShadowTime == null) {
                                                        throw new CalculationException("Failed to find local Moon peak shadow event.");
                                                    }
                                                    ShadowInfo localShadow = EclipseMath.localMoonShadow(site, localShadowTime);
                                                    EpochTime localPeak = localShadow.time;
                                                    double localDistance = localShadow.distance;
                                                    // The eclipse counts as seen from the site only when
                                                    // the local distance is under the penumbra radius;
                                                    // otherwise the next new moon is tried.
                                                    if (localDistance < localShadow.penumbraRadius) {
                                                        LocalEclipsePoint peak = EclipseMath.localPeak(site, localPeak);
                                                        double sunAltitudeAtPeak = peak.altitude;
                                                        EpochTime windowStart = localPeak.addDays(-0.2);
                                                        EpochTime windowEnd = localPeak.addDays(0.2);
                                                        // The limits of the partial phase are searched in
                                                        // the 0.2-day halves before and after the peak, with
                                                        // direction 1.0 for the start and -1.0 for the end.
                                                        LocalEclipsePoint partialBegin = EclipseMath.localTransition(site, 1.0, windowStart, localPeak, new IndexedFunction(25));
                                                        LocalEclipsePoint partialEnd = EclipseMath.localTransition(site, -1.0, localPeak, windowEnd, new IndexedFunction(26));
                                                        double localUmbra = localShadow.umbraRadius;
                                                        EclipseKind localKind;
                                                        // The absolute umbra radius is used for the inside
                                                        // test, while a value above 0.014 decides Total over
                                                        // Annular.
                                                        if (localDistance < Math.abs(localUmbra)) {
                                                            // The limits of the central phase are searched only
                                                            // within 0.01 days of the peak.
                                                            EpochTime totalStart = localPeak.addDays(-0.01);
                                                            EpochTime totalEnd = localPeak.addDays(0.01);
                                                            EclipseMath.localTransition(site, 1.0, totalStart, localPeak, new IndexedFunction(27));
                                                            EclipseMath.localTransition(site, -1.0, localPeak, totalEnd, new IndexedFunction(28));
                                                            if (localUmbra > 0.014) {
                                                                localKind = total;
                                                            } else {
                                                                localKind = annular;
                                                            }
                                                        } else {
                                                            localKind = partial;
                                                        }
                                                        // A Total eclipse counts as full coverage without
                                                        // calling solarObscuration.
                                                        double coverage = localKind == total ? 1.0 : EclipseMath.solarObscuration(localShadow.direction, localShadow.target);
                                                        // only report it when the Sun is above the horizon at the start or end
                                                        if (partialBegin.altitude > 0.0 || partialEnd.altitude > 0.0) {
                                                            // The array holds the lunar, global solar and local
                                                            // solar events in that order; the comparator
                                                            // reorders them before publishing.
                                                            EclipseEvent[] events = new EclipseEvent[3];
                                                            events[0] = lunarEvent;
                                                            events[1] = solarEvent;
                                                            String localLabel = AstroHelpers.eclipseLabel(localKind, false);
                                                            long localMillis = peak.time.toMillis();
                                                            // Percent and Sun altitude are both truncated toward
                                                            // zero; for example, 0.999 gives 99 and 12.9 degrees
                                                            // gives 12.
                                                            int coveredPercent = (int) (coverage * 100.0);
                                                            int sunDegrees = (int) sunAltitudeAtPeak;
                                                            String localText = AstroHelpers.localized(MessageFormatter.joinWithInts("Visible d'ici, ", coveredPercent,
                                                                    " % du Soleil masqu\u00e9, Soleil \u00e0 ", sunDegrees,
                                                                    "\u00b0 au maximum"),
                                                                    MessageFormatter.joinWithInts("Visible from here, ", coveredPercent,
                                                                    "% of the Sun covered, Sun at ", sunDegrees,
                                                                    "\u00b0 at most"));
                                                            events[2] = new EclipseEvent(localLabel, localMillis, localText);
                                                            // Publishing the three events is the only normal
                                                            // exit from the eclipse search, and it returns at
                                                            // once, leaving both outer loops.
                                                            eclipsesOut.setValue(CollectionsKt.sortedWith(ArraysKt.asList(events), new IndexedComparator(8)));
                                                            return unit;
                                                        }
                                                    }
                                                }
                                                // Also reached when an eclipse is found but the Sun
                                                // is below the horizon at both partial limits, so
                                                // such an eclipse is skipped.
                                                localSearch = localNewMoon.addDays(10.0);
                                            }
                                        }
                                    }
                                    // Reached only for new moons without a global eclipse; the
                                    // next search starts 10 days after the one just checked.
                                    newMoonSearch = newMoon.addDays(10.0);
                                }
                                // Reached after 12 new moons without a global solar eclipse.
                                throw new CalculationException("Failure to find global solar eclipse.");
                            }
                        }
                        // Reached only for full moons without a lunar eclipse, because the eclipse
                        // branch never falls through to here.
                        fullMoonSearch = fullMoon.addDays(10.0);
                    }
                    // Reached after 12 full moons without a lunar eclipse.
                    throw new CalculationException("Failed to find a lunar eclipse within 12 full moons.");
                }
                default: {
                    ResultKt.throwOnFailure(result);

                    // The scope comes from create's first argument, so this branch needs an object
                    // made by create, not one made by the constructor alone.
                    CoroutineScope cs = (CoroutineScope) this.zoneOrScope;
                    PositionProvider cos = (PositionProvider) location;
                    TrackerState out = (TrackerState) observer;
                    // Both coroutines start UNDISPATCHED, so each runs on the current thread until
                    // its first suspension before launch returns; the tracker coroutine therefore
                    // starts before the log coroutine.
                    ObserveLambda r = new ObserveLambda(cos, out, null, 0);
                    CoroutineBuilders.launch(cs, null, CoroutineStart.UNDISPATCHED, r, 1);

                    EventLog logs = (EventLog) output;
                    MultiTaskLambda cont2 = new MultiTaskLambda(cos, logs, null, 16);
                    CoroutineBuilders.launch(cs, null, CoroutineStart.UNDISPATCHED, cont2, 1);
                    break;
                }
            }
            return unit;
        } catch (Throwable throwable) {
            // rethrow never returns normally; the throw here only satisfies the compiler.
            throw rethrow(throwable);
        }
    }

    /**
     * Builds the mode-1 lambda; zoneOrScope stays null until create stores the scope.
     */
    public EclipseSearchLambda(PositionProvider positionProvider, TrackerState trackerState, EventLog eventLog, Continuation continuation) {
        super(2, continuation);
        this.stateIndex = 1;
        this.location = positionProvider;
        this.observer = trackerState;
        this.output = eventLog;
    }

    /**
     * Throws any Throwable unchanged, checked ones included, through an unchecked generic cast;
     * the declared RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
