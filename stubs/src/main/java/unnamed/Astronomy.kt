// Stand-in for the astronomy library the app calls (bodies, times, observers, positions, rise/set, Moon phases,
// Sun longitude, the Earth's and Moon's shadows for eclipses), under the names the code uses. Written from its
// callers and textbook formulas: Sun and Moon after Meeus (Astronomical Algorithms, ch. 21, 25, 47), planets
// from JPL's mean orbital elements, refraction after Saemundsson. Sun and Moon to about 0.01°, planets to a few
// arcminutes. Vectors are geocentric, equator and equinox of J2000 (EQJ), in AU; times are days since J2000 UT.
package unnamed

import kotlin.math.*

private const val DEG = PI / 180
private const val AU_KM = 1.4959787069098932E8
private const val EARTH_KM = 6378.1366
private const val FLAT = 0.996647180302104
private const val SUN_KM = 695700.0
private const val MOON_KM = 1737.4
private const val MOON_SHADOW_KM = 1736.0
// The Earth's shadow on the Moon is larger than the solid Earth: the atmosphere widens it by about 1/85.
private const val EARTH_SHADOW_KM = 6459.0

enum class CelestialBody { Sun, Moon, Mercury, Venus, Mars, Jupiter, Saturn }

enum class EclipseKind { Penumbral, Partial, Annular, Total }
typealias EclipseType = EclipseKind

/** Rise or set. */
enum class RiseSetDirection { Rise, Set }

/** Refraction model of horizon(). */
enum class Refraction { Normal }

class CalculationException(message: String) : RuntimeException(message)

class EpochTime(@JvmField val ut: Double) {
    // Terrestrial time runs ahead of UT by ΔT, about 69 s in the 2020s.
    @JvmField val tt = ut + 69.2 / 86400
    fun addDays(days: Double) = EpochTime(ut + days)
    fun toMillis() = 946728000000L + Math.round(ut * 8.64E7)
}

class GeoLocation(@JvmField val latitude: Double, @JvmField val longitude: Double)

class Vector3(@JvmField val x: Double, @JvmField val y: Double, @JvmField val z: Double, @JvmField val time: EpochTime) {
    operator fun plus(v: Vector3) = Vector3(x + v.x, y + v.y, z + v.z, time)
    operator fun minus(v: Vector3) = Vector3(x - v.x, y - v.y, z - v.z, time)
    operator fun times(k: Double) = Vector3(x * k, y * k, z * k, time)
    infix fun dot(v: Vector3) = x * v.x + y * v.y + z * v.z
    fun length() = sqrt(this dot this)
}

/** rotate() reads the rows as columns, so the transpose built from the rows is the inverse. */
class RotationMatrix(@JvmField val rows: Array<DoubleArray>) {
    constructor(a: Double, b: Double, c: Double, d: Double, e: Double, f: Double, g: Double, h: Double, i: Double) :
        this(arrayOf(doubleArrayOf(a, b, c), doubleArrayOf(d, e, f), doubleArrayOf(g, h, i)))
    fun rotate(v: Vector3) = Vector3(rows[0][0] * v.x + rows[1][0] * v.y + rows[2][0] * v.z,
        rows[0][1] * v.x + rows[1][1] * v.y + rows[2][1] * v.z, rows[0][2] * v.x + rows[1][2] * v.y + rows[2][2] * v.z, v.time)
    fun unrotate(v: Vector3) = Vector3(rows[0][0] * v.x + rows[0][1] * v.y + rows[0][2] * v.z,
        rows[1][0] * v.x + rows[1][1] * v.y + rows[1][2] * v.z, rows[2][0] * v.x + rows[2][1] * v.y + rows[2][2] * v.z, v.time)
}

/** A body's shadow at a target: distance of the target from the axis and the shadow radii there, in km. */
class ShadowInfo(@JvmField val time: EpochTime, @JvmField val distance: Double, @JvmField val umbraRadius: Double,
                 @JvmField val penumbraRadius: Double, @JvmField val target: Vector3, @JvmField val direction: Vector3)

class LocalEclipsePoint(@JvmField val time: EpochTime, @JvmField val altitude: Double)

class HorizontalCoordinates(@JvmField val azimuth: Double, @JvmField val altitude: Double)

/** Right ascension in hours, declination in degrees. */
class Equatorial(@JvmField val ra: Double, @JvmField val dec: Double)

class Illumination(@JvmField val magnitude: Double, @JvmField val phaseFraction: Double)

class Ecliptic(@JvmField val longitude: Double, @JvmField val latitude: Double)

/** The Moon's geocentric ecliptic position of date (Meeus ch. 47, main terms). */
class MoonPosition(time: EpochTime) {
    @JvmField val longitude: Double
    @JvmField val latitude: Double
    @JvmField val distanceKm: Double
    init {
        val t = time.tt / 36525
        val lp = 218.3164477 + 481267.88123421 * t - 0.0015786 * t * t
        val d = 297.8501921 + 445267.1114034 * t - 0.0018819 * t * t
        val m = 357.5291092 + 35999.0502909 * t - 0.0001536 * t * t
        val mp = 134.9633964 + 477198.8675055 * t + 0.0087414 * t * t
        val f = 93.2720950 + 483202.0175233 * t - 0.0036539 * t * t
        val e = 1 - 0.002516 * t - 0.0000074 * t * t
        val a1 = 119.75 + 131.849 * t
        var sl = 3958 * sin(a1 * DEG) + 1962 * sin((lp - f) * DEG) + 318 * sin((53.09 + 479264.290 * t) * DEG)
        var sr = 0.0
        var sb = -2235 * sin(lp * DEG) + 382 * sin((313.45 + 481266.484 * t) * DEG) + 175 * sin((a1 - f) * DEG) +
            175 * sin((a1 + f) * DEG) + 127 * sin((lp - mp) * DEG) - 115 * sin((lp + mp) * DEG)
        for (i in LR.indices step 6) {
            val arg = (LR[i] * d + LR[i + 1] * m + LR[i + 2] * mp + LR[i + 3] * f) * DEG
            val k = e.pow(abs(LR[i + 1]))
            sl += LR[i + 4] * k * sin(arg)
            sr += LR[i + 5] * k * cos(arg)
        }
        for (i in B.indices step 5) {
            sb += B[i + 4] * e.pow(abs(B[i + 1])) * sin((B[i] * d + B[i + 1] * m + B[i + 2] * mp + B[i + 3] * f) * DEG)
        }
        longitude = norm(lp + sl / 1e6)
        latitude = sb / 1e6
        distanceKm = 385000.56 + sr / 1000
    }
    fun ecliptic() = Ecliptic(longitude, latitude)

    private companion object {
        // D, M, M', F, longitude (1e-6°), distance (1e-3 km)
        val LR = intArrayOf(0, 0, 1, 0, 6288774, -20905355, 2, 0, -1, 0, 1274027, -3699111, 2, 0, 0, 0, 658314, -2955968,
            0, 0, 2, 0, 213618, -569925, 0, 1, 0, 0, -185116, 48888, 0, 0, 0, 2, -114332, -3149, 2, 0, -2, 0, 58793, 246158,
            2, -1, -1, 0, 57066, -152138, 2, 0, 1, 0, 53322, -170733, 2, -1, 0, 0, 45758, -204586, 0, 1, -1, 0, -40923, -129620,
            1, 0, 0, 0, -34720, 108743, 0, 1, 1, 0, -30383, 104755, 2, 0, 0, -2, 15327, 10321, 0, 0, 1, 2, -12528, 0,
            0, 0, 1, -2, 10980, 79661, 4, 0, -1, 0, 10675, -34782, 0, 0, 3, 0, 10034, -23210, 4, 0, -2, 0, 8548, -21636,
            2, 1, -1, 0, -7888, 24208, 2, 1, 0, 0, -6766, 30824, 1, 0, -1, 0, -5163, -8379, 1, 1, 0, 0, 4987, -16675,
            2, -1, 1, 0, 4036, -12831, 2, 0, 2, 0, 3994, -10445, 4, 0, 0, 0, 3861, -11650, 2, 0, -3, 0, 3665, 14403,
            0, 1, -2, 0, -2689, -7003, 2, 0, -1, 2, -2602, 0, 2, -1, -2, 0, 2390, 10056, 1, 0, 1, 0, -2348, 6322,
            2, -2, 0, 0, 2236, -9884)
        // D, M, M', F, latitude (1e-6°)
        val B = intArrayOf(0, 0, 0, 1, 5128122, 0, 0, 1, 1, 280602, 0, 0, 1, -1, 277693, 2, 0, 0, -1, 173237,
            2, 0, -1, 1, 55413, 2, 0, -1, -1, 46271, 2, 0, 0, 1, 32573, 0, 0, 2, 1, 17198, 2, 0, 1, -1, 9266,
            0, 0, 2, -1, 8822, 2, -1, 0, -1, 8216, 2, 0, -2, -1, 4324, 2, 0, 1, 1, 4200, 2, 1, 0, -1, -3359,
            2, -1, -1, 1, 2463, 2, -1, 0, 1, 2211, 2, -1, -1, -1, 2065, 0, 1, -1, -1, -1870, 4, 0, -1, -1, 1828,
            0, 1, 0, 1, -1794)
    }
}

fun interface SearchFunction {
    fun eval(time: EpochTime): Double
}

/** Rate of change of the observer's distance from the Moon's shadow axis: it rises through zero at the local peak. */
class ObserverFunction(@JvmField val site: GeoLocation, @JvmField val index: Int) : SearchFunction {
    override fun eval(time: EpochTime) = EclipseMath.slope(time) { EclipseMath.localMoonShadow(site, it) }
}

/** Local eclipse contacts: 25/26 the penumbra's edge (partial begin/end), 27/28 the umbra's (total begin/end). */
class IndexedFunction(@JvmField val index: Int) {
    fun eval(s: ShadowInfo) = (if (index < 27) s.penumbraRadius else abs(s.umbraRadius)) - s.distance
}

private fun norm(deg: Double) = ((deg % 360) + 360) % 360

object EclipseMath {
    @JvmField val earthShadowFunction = SearchFunction { slope(it) { t -> earthShadow(t) } }
    @JvmField val moonShadowFunction = SearchFunction { slope(it) { t -> moonShadow(t) } }

    internal fun slope(time: EpochTime, shadow: (EpochTime) -> ShadowInfo) =
        shadow(time.addDays(1e-4)).distance - shadow(time.addDays(-1e-4)).distance

    /** The first time in t1..t2 where f rises through zero (to tolSeconds), or null. */
    @JvmStatic fun search(t1: EpochTime, t2: EpochTime, tolSeconds: Double, f: SearchFunction): EpochTime? {
        if (f.eval(t1) > 0 || f.eval(t2) < 0) return null
        var a = t1.ut
        var b = t2.ut
        while ((b - a) * 86400 > tolSeconds) {
            val m = (a + b) / 2
            if (f.eval(EpochTime(m)) < 0) a = m else b = m
        }
        return EpochTime((a + b) / 2)
    }

    // Mean obliquity of the ecliptic of date, degrees.
    private fun obliquity(t: Double) = 23.4392911 - 0.0130042 * t

    private fun eclToEqj(time: EpochTime, lon: Double, lat: Double, r: Double): Vector3 {
        val eps = obliquity(time.tt / 36525) * DEG
        val x = r * cos(lat * DEG) * cos(lon * DEG)
        val y = r * cos(lat * DEG) * sin(lon * DEG)
        val z = r * sin(lat * DEG)
        return precessionRotation(time).unrotate(Vector3(x, y * cos(eps) - z * sin(eps), y * sin(eps) + z * cos(eps), time))
    }

    /** The Sun's apparent ecliptic longitude of date (degrees) and distance (AU). */
    private fun sunEcliptic(time: EpochTime): DoubleArray {
        val t = time.tt / 36525
        val m = (357.52911 + 35999.05029 * t - 0.0001537 * t * t) * DEG
        val e = 0.016708634 - 0.000042037 * t
        val c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m) + (0.019993 - 0.000101 * t) * sin(2 * m) + 0.000289 * sin(3 * m)
        val lon = 280.46646 + 36000.76983 * t + 0.0003032 * t * t + c - 0.00569 - 0.00478 * sin((125.04 - 1934.136 * t) * DEG)
        return doubleArrayOf(norm(lon), 1.000001018 * (1 - e * e) / (1 + e * cos(m + c * DEG)))
    }

    // JPL mean elements (J2000 ecliptic): a, e, I, L, long. perihelion, long. node, then their rates per century.
    private val ELEMENTS = arrayOf(
        doubleArrayOf(0.38709927, 0.20563593, 7.00497902, 252.25032350, 77.45779628, 48.33076593,
            0.00000037, 0.00001906, -0.00594749, 149472.67411175, 0.16047689, -0.12534081),
        doubleArrayOf(0.72333566, 0.00677672, 3.39467605, 181.97909950, 131.60246718, 76.67984255,
            0.00000390, -0.00004107, -0.00078890, 58517.81538729, 0.00268329, -0.27769418),
        doubleArrayOf(1.52371034, 0.09339410, 1.84969142, -4.55343205, -23.94362959, 49.55953891,
            0.00001847, 0.00007882, -0.00813131, 19140.30268499, 0.44441088, -0.29257343),
        doubleArrayOf(5.20288700, 0.04838624, 1.30439695, 34.39644051, 14.72847983, 100.47390909,
            -0.00011607, -0.00013253, -0.00183714, 3034.74612775, 0.21252668, 0.20469106),
        doubleArrayOf(9.53667594, 0.05386179, 2.48599187, 49.95424423, 92.59887831, 113.66242448,
            -0.00125060, -0.00050991, 0.00193609, 1222.49362201, -0.41897216, -0.28867794),
        doubleArrayOf(1.00000261, 0.01671123, -0.00001531, 100.46457166, 102.93768193, 0.0,
            0.00000562, -0.00004392, -0.01294668, 35999.37244981, 0.32327364, 0.0))

    private fun heliocentric(index: Int, t: Double): DoubleArray {
        val el = DoubleArray(6) { ELEMENTS[index][it] + ELEMENTS[index][it + 6] * t }
        val (a, e) = el
        val inc = el[2] * DEG
        val node = el[5] * DEG
        val w = (el[4] - el[5]) * DEG
        val m = (norm(el[3] - el[4]) * DEG).let { if (it > PI) it - 2 * PI else it }
        var ea = m + e * sin(m)
        repeat(8) { ea -= (ea - e * sin(ea) - m) / (1 - e * cos(ea)) }
        val xp = a * (cos(ea) - e)
        val yp = a * sqrt(1 - e * e) * sin(ea)
        return doubleArrayOf(
            (cos(w) * cos(node) - sin(w) * sin(node) * cos(inc)) * xp + (-sin(w) * cos(node) - cos(w) * sin(node) * cos(inc)) * yp,
            (cos(w) * sin(node) + sin(w) * cos(node) * cos(inc)) * xp + (-sin(w) * sin(node) + cos(w) * cos(node) * cos(inc)) * yp,
            sin(w) * sin(inc) * xp + cos(w) * sin(inc) * yp)
    }

    /** Geocentric position, EQJ, AU. */
    @JvmStatic fun geoVector(body: CelestialBody, time: EpochTime): Vector3 = when (body) {
        CelestialBody.Sun -> sunEcliptic(time).let { eclToEqj(time, it[0], 0.0, it[1]) }
        CelestialBody.Moon -> MoonPosition(time).let { eclToEqj(time, it.longitude, it.latitude, it.distanceKm / AU_KM) }
        else -> {
            val t = time.tt / 36525
            val p = heliocentric(body.ordinal - 2, t)
            val earth = heliocentric(5, t)
            val (x, y, z) = DoubleArray(3) { p[it] - earth[it] }
            val eps = 23.4392911 * DEG
            Vector3(x, y * cos(eps) - z * sin(eps), y * sin(eps) + z * cos(eps), time)
        }
    }

    /** Matrix from EQJ to the mean equator and equinox of date (Meeus ch. 21). */
    @JvmStatic fun precessionRotation(time: EpochTime): RotationMatrix {
        val t = time.tt / 36525
        val zeta = (2306.2181 * t + 0.30188 * t * t) / 3600 * DEG
        val z = (2306.2181 * t + 1.09468 * t * t) / 3600 * DEG
        val th = (2004.3109 * t - 0.42665 * t * t) / 3600 * DEG
        fun rz(a: Double) = arrayOf(doubleArrayOf(cos(a), -sin(a), 0.0), doubleArrayOf(sin(a), cos(a), 0.0), doubleArrayOf(0.0, 0.0, 1.0))
        fun ry(a: Double) = arrayOf(doubleArrayOf(cos(a), 0.0, sin(a)), doubleArrayOf(0.0, 1.0, 0.0), doubleArrayOf(-sin(a), 0.0, cos(a)))
        fun mul(p: Array<DoubleArray>, q: Array<DoubleArray>) =
            Array(3) { i -> DoubleArray(3) { j -> p[i][0] * q[0][j] + p[i][1] * q[1][j] + p[i][2] * q[2][j] } }
        val p = mul(rz(z), mul(ry(-th), rz(zeta)))
        return RotationMatrix(Array(3) { i -> DoubleArray(3) { j -> p[j][i] } })
    }

    /** Greenwich mean sidereal time, hours. */
    @JvmStatic fun siderealTime(time: EpochTime): Double {
        val t = time.ut / 36525
        return norm(280.46061837 + 360.98564736629 * time.ut + 0.000387933 * t * t) / 15
    }

    @JvmStatic fun longitudeOf(y: Double, x: Double) = atan2(y, x) / DEG

    @JvmStatic fun checkSameTime(a: EpochTime, b: EpochTime) {
        if (a.ut != b.ut) throw CalculationException("Vectors of different times.")
    }

    /** The observer's position, equator of date, AU. */
    private fun observerEqd(site: GeoLocation, time: EpochTime): Vector3 {
        val lat = site.latitude * DEG
        val st = (siderealTime(time) * 15 + site.longitude) * DEG
        val c = 1 / sqrt(cos(lat) * cos(lat) + FLAT * FLAT * sin(lat) * sin(lat))
        val r = EARTH_KM * c * cos(lat) / AU_KM
        return Vector3(r * cos(st), r * sin(st), EARTH_KM * FLAT * FLAT * c * sin(lat) / AU_KM, time)
    }

    /** Topocentric right ascension and declination of date. */
    @JvmStatic fun equator(body: CelestialBody, time: EpochTime, observer: GeoLocation): Equatorial {
        val v = precessionRotation(time).rotate(geoVector(body, time)) - observerEqd(observer, time)
        return Equatorial(norm(atan2(v.y, v.x) / DEG) / 15, asin(v.z / v.length()) / DEG)
    }

    /** Azimuth (from north, eastward) and altitude; refraction lifts the altitude near the horizon. */
    @JvmStatic fun horizon(time: EpochTime, observer: GeoLocation, ra: Double, dec: Double, refraction: Refraction?): HorizontalCoordinates {
        val h = (siderealTime(time) * 15 + observer.longitude - ra * 15) * DEG
        val lat = observer.latitude * DEG
        val d = dec * DEG
        var alt = asin(sin(lat) * sin(d) + cos(lat) * cos(d) * cos(h)) / DEG
        val az = norm(atan2(-cos(d) * sin(h), sin(d) * cos(lat) - cos(d) * sin(lat) * cos(h)) / DEG)
        if (refraction != null && alt > -1) alt += 1.02 / tan((alt + 10.3 / (alt + 5.11)) * DEG) / 60
        return HorizontalCoordinates(az, alt)
    }

    private fun altitude(body: CelestialBody, time: EpochTime, site: GeoLocation, refraction: Refraction?) =
        equator(body, time, site).let { horizon(time, site, it.ra, it.dec, refraction).altitude }

    /**
     * The first rise or set of the body's upper limb within limitDays of start, or null (polar day or night).
     * The limb counts as on the horizon at 34' of refraction below it.
     */
    @JvmStatic fun searchRiseSet(body: CelestialBody, observer: GeoLocation, direction: RiseSetDirection, start: EpochTime, limitDays: Double): EpochTime? {
        val sign = if (direction == RiseSetDirection.Rise) 1.0 else -1.0
        val f = SearchFunction {
            val radius = when (body) {
                CelestialBody.Sun -> 0.2666 / geoVector(body, it).length()
                CelestialBody.Moon -> asin(MOON_KM / (geoVector(body, it).length() * AU_KM)) / DEG
                else -> 0.0
            }
            sign * (altitude(body, it, observer, null) + radius + 34.0 / 60)
        }
        val step = 1.0 / 144
        var t = 0.0
        while (t < limitDays) {
            val next = min(t + step, limitDays)
            search(start.addDays(t), start.addDays(next), 0.1, f)?.let { return it }
            t = next
        }
        return null
    }

    /** Moon's ecliptic longitude minus the Sun's, 0..360 (0 new, 180 full). */
    @JvmStatic fun moonPhase(time: EpochTime) = norm(MoonPosition(time).longitude - sunEcliptic(time)[0])

    /** The first time after start, within limitDays, when moonPhase reaches targetLon, or null. */
    @JvmStatic fun searchMoonPhase(targetLon: Double, limitDays: Double, start: EpochTime): EpochTime? {
        val guess = start.addDays(norm(targetLon - moonPhase(start)) / 12.190749)
        val f = SearchFunction { norm(moonPhase(it) - targetLon + 180) - 180 }
        val found = search(guess.addDays(-3.0), guess.addDays(3.0), 0.1, f) ?: return null
        return found.takeIf { it.ut >= start.ut && it.ut <= start.ut + limitDays }
    }

    /** The first time after start, within limitDays, when the Sun's apparent longitude reaches targetLon, or null. */
    @JvmStatic fun searchSunLongitude(targetLon: Double, start: EpochTime, limitDays: Double): EpochTime? =
        search(start, start.addDays(limitDays), 0.1) { norm(sunEcliptic(it)[0] - targetLon + 180) - 180 }

    @JvmStatic fun illumination(body: CelestialBody, time: EpochTime): Illumination {
        if (body == CelestialBody.Sun) return Illumination(-26.74, 1.0)
        val g = geoVector(body, time)
        val toSun = geoVector(CelestialBody.Sun, time) - g
        val r = toSun.length()
        val dist = g.length()
        val i = acos(-(toSun dot g) / (r * dist)) / DEG
        val rd = 5 * log10(r * dist)
        val mag = when (body) {
            CelestialBody.Moon -> -12.73 + 0.026 * i + 4e-9 * i.pow(4) + 5 * log10(dist * AU_KM / 384400 * r)
            CelestialBody.Mercury -> -0.42 + rd + 0.0380 * i - 0.000273 * i * i + 0.000002 * i * i * i
            CelestialBody.Venus -> -4.40 + rd + 0.0009 * i + 0.000239 * i * i - 0.00000065 * i * i * i
            CelestialBody.Mars -> -1.52 + rd + 0.016 * i
            CelestialBody.Jupiter -> -9.40 + rd + 0.005 * i
            else -> -8.88 + rd + 0.044 * i
        }
        return Illumination(mag, (1 + cos(i * DEG)) / 2)
    }

    /** Shadow of a body of the given radius, cast along direction (Sun to body), at target (relative to the body). */
    @JvmStatic fun shadowIntersection(radiusKm: Double, time: EpochTime, target: Vector3, direction: Vector3): ShadowInfo {
        val u = (direction dot target) / (direction dot direction)
        val distance = (target - direction * u).length() * AU_KM
        return ShadowInfo(time, distance, radiusKm - u * (SUN_KM - radiusKm), radiusKm + u * (SUN_KM + radiusKm), target, direction)
    }

    private fun earthShadow(time: EpochTime): ShadowInfo {
        val moon = geoVector(CelestialBody.Moon, time)
        val sun = geoVector(CelestialBody.Sun, time)
        return shadowIntersection(EARTH_SHADOW_KM, time, moon, sun * -1.0)
    }

    @JvmStatic fun peakEarthShadow(time: EpochTime) = earthShadow(time)

    @JvmStatic fun moonShadow(time: EpochTime): ShadowInfo {
        val moon = geoVector(CelestialBody.Moon, time)
        return shadowIntersection(MOON_SHADOW_KM, time, moon * -1.0, moon - geoVector(CelestialBody.Sun, time))
    }

    @JvmStatic fun localMoonShadow(site: GeoLocation, time: EpochTime): ShadowInfo {
        val moon = geoVector(CelestialBody.Moon, time)
        val here = precessionRotation(time).unrotate(observerEqd(site, time))
        return shadowIntersection(MOON_SHADOW_KM, time, here - moon, moon - geoVector(CelestialBody.Sun, time))
    }

    /** Half the time, in minutes, the Moon's centre stays within radiusKm of the Earth's shadow axis. */
    @JvmStatic fun shadowSemiDuration(radiusKm: Double, windowMinutes: Double, peak: EpochTime): Double {
        val w = windowMinutes / 1440
        val begin = search(peak.addDays(-w), peak, 1.0) { radiusKm - earthShadow(it).distance }
        val end = search(peak, peak.addDays(w), 1.0) { earthShadow(it).distance - radiusKm }
        if (begin == null || end == null) throw CalculationException("Failed to find shadow semiduration.")
        return (end.ut - begin.ut) * 720
    }

    /** Fraction of a disc of radius a covered by a disc of radius b whose centre is c away. */
    @JvmStatic fun obscuration(a: Double, b: Double, c: Double): Double {
        if (c >= a + b) return 0.0
        if (c <= abs(a - b)) return if (b >= a) 1.0 else b * b / (a * a)
        val x = (a * a - b * b + c * c) / (2 * c)
        val y = c - x
        val lens = a * a * acos(x / a) - x * sqrt(a * a - x * x) + b * b * acos(y / b) - y * sqrt(b * b - y * y)
        return lens / (PI * a * a)
    }

    /** Fraction of the Sun's disc hidden by the Moon for an observer at target (relative to the Moon). */
    @JvmStatic fun solarObscuration(direction: Vector3, target: Vector3): Double {
        val toMoon = target * -1.0
        val toSun = (target + direction) * -1.0
        val sep = acos(((toMoon dot toSun) / (toMoon.length() * toSun.length())).coerceIn(-1.0, 1.0))
        return obscuration(asin(SUN_KM / (toSun.length() * AU_KM)), asin(MOON_KM / (toMoon.length() * AU_KM)), sep)
    }

    private fun sunPoint(site: GeoLocation, time: EpochTime) =
        LocalEclipsePoint(time, altitude(CelestialBody.Sun, time, site, Refraction.Normal))

    @JvmStatic fun localPeak(site: GeoLocation, time: EpochTime) = sunPoint(site, time)

    /** A contact of a local solar eclipse: where direction × contact function rises through zero in t1..t2. */
    @JvmStatic fun localTransition(site: GeoLocation, direction: Double, t1: EpochTime, t2: EpochTime, contact: IndexedFunction): LocalEclipsePoint {
        val t = search(t1, t2, 1.0) { direction * contact.eval(localMoonShadow(site, it)) }
            ?: throw CalculationException("Local eclipse transition search failed.")
        return sunPoint(site, t)
    }
}
