// The sky chart's data and geometry, drawn by CompassOverlayDrawer: stars and constellation figures from the
// assets (read by ViewUtils.parseBoundsRecords / parseShapeRecords), Sun, Moon and planet markers, the projection.
package unnamed

import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

/** A constellation figure: polylines of (RA, Dec) pairs in degrees, and where its title goes. */
open class LineGroup(@JvmField val id: String, @JvmField val title: String, @JvmField val labelX: Float,
                     @JvmField val labelY: Float, @JvmField val polylines: ArrayList<FloatArray>)
class ParsedShape(id: String, title: String, labelX: Float, labelY: Float, polylines: ArrayList<FloatArray>) :
    LineGroup(id, title, labelX, labelY, polylines)

/** A star: RA and Dec in degrees, size = magnitude, kind = B−V colour index, label = name or null. */
class ParsedBounds(@JvmField val ra: Float, @JvmField val dec: Float, @JvmField val size: Float, @JvmField val kind: Float,
                   @JvmField val label: String?)

class SkyData(@JvmField val stars: ArrayList<ParsedBounds>, @JvmField val groups: ArrayList<LineGroup>)

/**
 * skyMarkers gives the i-th body the i-th constant, so this order must stay Sun, Moon, then the
 * planets in PlanetCatalog.PLANETS order.
 */
enum class ObjectType { SUN, MOON, MERCURY, VENUS, MARS, JUPITER, SATURN }

/** The marker colour and size cases of CompassOverlayDrawer by type; Mercury takes the default. */
object ObjectTypeMapping {
    /**
     * Indexed by ObjectType ordinal: Sun 1, Moon 2, Mercury 0 (no case), Venus 4, Mars 3, Jupiter
     * 5, Saturn 6. Reordering the enum means reordering this array too.
     */
    @JvmField val `$SwitchMap$unnamed$ObjectType` = intArrayOf(1, 2, 0, 4, 3, 5, 6)
}

class SkyObject(@JvmField val name: String, @JvmField val type: ObjectType?, @JvmField val azimuth: Double,
                @JvmField val altitude: Double, @JvmField val magnitude: Double?)

class DisplaySettings(@JvmField val showLines: Boolean, @JvmField val showLabels: Boolean)

open class LabeledPoint(@JvmField val x: Float, @JvmField val y: Float, @JvmField val id: String)
class ScreenLabel(x: Float, y: Float, text: String) : LabeledPoint(x, y, text)

/** A chart point packed as Compose packs an Offset: x bits high, y bits low. */
class ScreenPoint(@JvmField val packed: Long)

/** Star colour by B−V: blue-white hot stars to orange-red cool ones; one dim red for night vision. */
class ColorMapper(private val isDark: Boolean) {
    fun invoke(kind: Any?): Any {
        // Throws ClassCastException unless kind is a Number, even at night when the colour ignores
        // it.
        val bv = (kind as Number).toFloat()
        // The bands are half-open, so a B−V of 0.65 takes the 0.6 to 1.0 colour; 1.4 and over take
        // the last one.
        val argb = when {
            isDark -> 0xFFFF6E5AL
            bv < 0f -> 0xFFA9C1FFL
            bv < 0.3f -> 0xFFDCE6FFL
            bv < 0.6f -> 0xFFFFF8EEL
            bv < 1.0f -> 0xFFFFE7B8L
            bv < 1.4f -> 0xFFFFCC80L
            else -> 0xFFFFAA70L
        }
        return FloatUtils(ColorKt.Color(argb))
    }
}

object SkyMath {
    /**
     * Azimuth and altitude (degrees) of a J2000 position for the place at the epoch-ms instant. The half degree of
     * precession since 2000 doesn't show on the chart.
     */
    @JvmStatic
    fun toHorizontal(ra: Double, dec: Double, latitude: Double, longitude: Double, epochMillis: Long): ValuePair {
        // EpochTime takes days of 8.64E7 ms each, counted from 946728000000 ms after the Unix
        // epoch.
        val time = EpochTime((epochMillis - 946728000000L) / 8.64E7)
        // RA goes in as hours, at 15 degrees an hour.
        val h = EclipseMath.horizon(time, GeoLocation(latitude, longitude), ra / 15, dec, Refraction.Normal)
        return ValuePair(h.azimuth, h.altitude)
    }

    /** An azimuth as degrees and compass point, e.g. "135° SE" (French "SO", "O", "NO" for the west). */
    @JvmStatic
    fun formatAngle(degrees: Double): String {
        val points = if (Locale.getDefault().language == "fr") "N NE E SE S SO O NO" else "N NE E SE S SW W NW"
        // floorMod folds the rounded angle into 0..359, so -45 gives 315 and 360 gives 0.
        val d = Math.floorMod(Math.round(degrees).toInt(), 360)
        // Each point spans 45° centred on it: 135 gives (157 / 45) % 8 = 3, SE, and 338 wraps to 8
        // % 8 = 0, N.
        return "$d° ${points.split(' ')[((d + 22) / 45) % 8]}"
    }

    /** Zenith at the centre, horizon at radius; north up and east to the left, as the sky looks from below. */
    fun project(offsetX: FloatState, offsetY: FloatState, centerX: Float, radius: Float, centerY: Float,
                azimuth: Double, altitude: Double): ScreenPoint? {
        if (altitude.isNaN()) return null
        // The radius is linear in altitude: with radius 200, altitude 45 lies at 100. Below the
        // horizon r exceeds radius.
        val r = radius * (90 - altitude) / 90
        val a = Math.toRadians(azimuth)
        // Subtracting sin puts east (azimuth 90) left of centre, and subtracting cos puts north
        // up.
        val x = centerX + offsetX.floatValue - (r * sin(a)).toFloat()
        val y = centerY + offsetY.floatValue - (r * cos(a)).toFloat()
        // y's bits are masked so that the sign extension of a negative y does not overwrite x.
        return ScreenPoint((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
    }

    fun isInside(width: Float, height: Float, packed: Long): Boolean {
        val x = Float.fromBits((packed shr 32).toInt())
        val y = Float.fromBits(packed.toInt())
        // Edges count as inside, and a NaN coordinate is never inside.
        return x in 0f..width && y in 0f..height
    }
}
