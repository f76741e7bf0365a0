/*
 * Draw callback that paints a sky chart into a DrawArea in layers: background, optional
 * constellation lines and titles, a horizon outline, cardinal letters, stars, then marker objects.
 * Every sky position goes through UiUtils.project with the shared pan offsets, the area centre and
 * a radius scaled by progress. Most items are skipped unless the projected point lies inside the
 * area. While drawing, it rebuilds the shared labels list with a ScreenLabel for each drawn title,
 * each drawn star that has a label, and each drawn marker, then returns Unit.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class CompassOverlayDrawer implements Function1 {
    public final long color;
    /**
     * Shared output list. It is cleared at the start of each invoke and refilled with the screen
     * position and description text of labelled items drawn in that pass.
     */
    public final ArrayList labels;
    public final boolean isDark;
    public final SkyData data;
    public final Location origin;
    public final long angle;
    public final ScreenDensity density;
    /**
     * Star positions stored as pairs parallel to data.stars: for star i, anchors[2i] is passed as
     * azimuth and anchors[2i+1] as altitude.
     */
    public final float[] anchors;
    /**
     * Zoom factor multiplied into the projection radius. It also gates constellation titles (at
     * least 0.9) and labels of fainter stars (above 1.6), and scales star dot and marker sizes.
     */
    public final FloatState progress;
    public final ReadableStateImpl settings;
    /**
     * Pan offsets, forwarded unchanged to every projection call in invoke.
     */
    public final FloatState offsetX;
    public final FloatState offsetY;
    /**
     * Supplies the list of SkyObject markers drawn last. Each marker carries its own azimuth,
     * altitude, name, type and optional magnitude.
     */
    public final ReadableState markers;

    public CompassOverlayDrawer(long color, ArrayList labels, boolean isDark, SkyData data, Location origin, long angle,
                                ScreenDensity density, float[] anchors, FloatState progress, ReadableStateImpl settings,
                                FloatState offsetX, FloatState offsetY,
                                ReadableStateImpl markers) {
        this.color = color;
        this.labels = labels;
        this.isDark = isDark;
        this.data = data;
        this.origin = origin;
        this.angle = angle;
        this.density = density;
        this.anchors = anchors;
        this.progress = progress;
        this.settings = settings;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.markers = markers;
    }

    @Override
    public final Object invoke(Object obj) {
        SkyData data = this.data;
        ArrayList stars = data.stars;
        DrawArea drawArea = (DrawArea) obj;
        drawArea.getClass();
        // The background fill comes first so every later line, dot and text paints over it.
        DrawArea.drawRectDefault(drawArea, this.color, 0L, 126);
        // Sizes and points are packed as two floats: x in the high 32 bits, y in the low 32 bits.
        float width = Float.intBitsToFloat((int) (drawArea.getSize() >> 32));
        float height = Float.intBitsToFloat((int) (drawArea.getSize() & 0xffffffffL));
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        // Dividing by 0.83 makes the base radius larger than half the shorter side. For a 1000 by
        // 800 area: 800 / 2 / 0.83 ≈ 481.9 pixels, before multiplying by progress.
        float baseRadius = Math.min(width, height) / 2.0f / 0.83f;
        FloatState progress = this.progress;
        float radius = progress.getFloatValue() * baseRadius;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        long smallTextSize = TextUnits.sp(12);
        ScreenDensity density = this.density;
        paint.setTextSize(density.spToPx(smallTextSize));
        ArrayList labels = this.labels;
        // Cleared before any drawing, so labels from an earlier frame never survive; every entry
        // comes from this pass.
        labels.clear();
        boolean isDark = this.isDark;
        ColorMapper colorMapper = new ColorMapper(isDark);
        long lineColor = ColorKt.Color(isDark ? 1442798154 : 1433444607);
        int textColor = isDark ? -30086 : -3153665;
        ReadableState settings = this.settings;
        boolean showLines = ((DisplaySettings) settings.getValue()).showLines;
        FloatState offsetX = this.offsetX;
        FloatState offsetY = this.offsetY;
        if (showLines) {
            ArrayList groups = data.groups;
            int groupCount = groups.size();
            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                LineGroup group = (LineGroup) groups.get(groupIndex);
                ArrayList polylines = group.polylines;
                String title = group.title;
                int polylineCount = polylines.size();
                Location origin = this.origin;
                long angle = this.angle;
                for (int polylineIndex = 0; polylineIndex < polylineCount; polylineIndex++) {
                    float[] points = (float[]) polylines.get(polylineIndex);
                    // Each polyline is a flat array of coordinate pairs. Integer division drops an
                    // odd trailing value, e.g. a length of 7 gives 3 points.
                    int pointCount = points.length / 2;
                    ScreenPoint previous = null;
                    for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                        int offset = pointIndex * 2;
                        // Each pair is converted with the observer's latitude, longitude and
                        // angle. The returned pair is read as azimuth first, altitude second.
                        ValuePair horizontal = SkyMath.toHorizontal(points[offset], points[offset + 1], origin.latitude,
                                origin.longitude, angle);
                        double azimuth = ((Number) horizontal.first).doubleValue();
                        double altitude = ((Number) horizontal.second).doubleValue();
                        ScreenPoint current;
                        // A point at altitude -2 or lower gets no screen position. This lets lines
                        // run slightly below the horizon but not further.
                        if (altitude > -2.0) {
                            current = UiUtils.project(offsetX, offsetY, centerX, radius, centerY, azimuth, altitude);
                        } else {
                            current = null;
                        }
                        // A segment is drawn only when both ends projected and at least one end is
                        // inside the area. Lines entering from off-screen still show, while
                        // segments lying wholly outside are skipped.
                        if (previous != null && current != null && (UiUtils.isInside(width, height, previous.packed)
                                || UiUtils.isInside(width, height, current.packed))) {
                            drawArea.drawLine(lineColor, previous.packed, current.packed, 1.2f);
                        }
                        // After a hidden point, previous becomes null, so the polyline breaks
                        // there instead of bridging the gap with a straight line.
                        previous = current;
                    }
                }
                // Titles appear only once progress reaches 0.9, and only when the group's label
                // position is more than 3 above the horizon.
                if (progress.getFloatValue() >= 0.9f) {
                    ValuePair horizontal = SkyMath.toHorizontal(group.labelX, group.labelY, origin.latitude,
                            origin.longitude, angle);
                    double azimuth = ((Number) horizontal.first).doubleValue();
                    double altitude = ((Number) horizontal.second).doubleValue();
                    ScreenPoint labelPoint = null;
                    if (altitude > 3.0) {
                        labelPoint = UiUtils.project(offsetX, offsetY, centerX, radius, centerY, azimuth, altitude);
                    }
                    if (labelPoint != null) {
                        long packed = labelPoint.packed;
                        if (UiUtils.isInside(width, height, packed)) {
                            // The mask keeps textColor's low 24 RGB bits and sets the top alpha
                            // byte to 0x66, so titles draw translucent in the same hue.
                            paint.setColor(textColor & 0xffffff | 0x66000000);
                            Canvas canvas = CanvasAdapter.toNativeCanvas(drawArea.getDrawContext().getCanvas());
                            int xBits = (int) (packed >> 32);
                            // Subtracting half the measured text width centres the title
                            // horizontally on the projected point.
                            float textX = Float.intBitsToFloat(xBits) - paint.measureText(title) / 2.0f;
                            int yBits = (int) (packed & 0xffffffffL);
                            canvas.drawText(title, textX, Float.intBitsToFloat(yBits), paint);
                            // The stored label uses the projected point, not the shifted text
                            // origin. Its text is the sky_constellation resource formatted with
                            // the title.
                            labels.add(new ScreenLabel(Float.intBitsToFloat(xBits), Float.intBitsToFloat(yBits),
                                    AppUtils.getString(new Object[]{title}, R.string.sky_constellation)));
                        }
                    }
                }
            }
        }
        Collection collection = labels;
        PathHolder pathHolder = PathFactory.newPath();
        Path path = pathHolder.path;
        // Builds one path around the horizon at altitude 0. The loop visits 0, 4, 8 and so on, and
        // tests for lastDegrees after projecting, so lastDegrees itself is included. A negative
        // lastDegrees skips the loop and strokes an empty path.
        int lastDegrees = AppUtils.progressionLastElement(0, 360, 4);
        if (lastDegrees >= 0) {
            int degrees = 0;
            boolean started = false;
            while (true) {
                ScreenPoint point = UiUtils.project(offsetX, offsetY, centerX, radius, centerY, degrees, 0.0);
                if (point != null) {
                    long packed = point.packed;
                    // The first point that projects starts the path with moveTo; later points
                    // extend it with lineTo. Points that fail to project are skipped, so the
                    // outline joins straight across them.
                    if (!started) {
                        path.moveTo(Float.intBitsToFloat((int) (packed >> 32)),
                                Float.intBitsToFloat((int) (packed & 0xffffffffL)));
                        started = true;
                    } else {
                        path.lineTo(Float.intBitsToFloat((int) (packed >> 32)),
                                Float.intBitsToFloat((int) (packed & 0xffffffffL)));
                    }
                }
                if (degrees == lastDegrees) {
                    break;
                }
                degrees += 4;
            }
        }
        // The whole horizon path is stroked once, after all its points are added.
        DrawArea.drawPathDefault(drawArea, pathHolder, ColorKt.Color(isDark ? 2583648842L : 2583677015L),
                new StrokeStyle(2.5f, 0.0f, 0, 0, 30), 52);
        paint.setColor(isDark ? -24432 : -14249);
        paint.setTextSize(density.spToPx(TextUnits.sp(16)));
        // Cardinal letters sit at azimuths 0, 90, 180 and 270 and altitude 2, slightly above the
        // horizon. Each is drawn 6 left and 8 up from its projected point.
        ValuePair[] cardinals = new ValuePair[4];
        cardinals[0] = new ValuePair("N", 0.0);
        cardinals[1] = new ValuePair("E", 90.0);
        cardinals[2] = new ValuePair("S", 180.0);
        cardinals[3] = new ValuePair("O", 270.0);
        for (ValuePair cardinal : (List<ValuePair>) ArraysKt.asList(cardinals)) {
            String letter = (String) cardinal.first;
            ScreenPoint point = UiUtils.project(offsetX, offsetY, centerX, radius, centerY,
                    ((Number) cardinal.second).doubleValue(), 2.0);
            if (point != null) {
                long packed = point.packed;
                if (UiUtils.isInside(width, height, packed)) {
                    CanvasAdapter.toNativeCanvas(drawArea.getDrawContext().getCanvas())
                            .drawText(letter, Float.intBitsToFloat((int) (packed >> 32)) - 6.0f,
                            Float.intBitsToFloat((int) (packed & 0xffffffffL)) - 8.0f, paint);
                }
            }
        }
        // Text size returns to 12sp for star and marker labels after the 16sp used for cardinal
        // letters.
        paint.setTextSize(density.spToPx(TextUnits.sp(12)));
        int starCount = stars.size();
        // Star i reads anchors[2i] and anchors[2i+1], so anchors must hold at least twice as many
        // values as there are stars.
        for (int index = 0; index < starCount; index++) {
            ParsedBounds star = (ParsedBounds) stars.get(index);
            int offset = index * 2;
            float[] anchors = this.anchors;
            double altitude = anchors[offset + 1];
            // Stars are skipped only when altitude is below -1. Because the test is negated, a NaN
            // altitude still goes on to projection.
            if (!(altitude < -1.0)) {
                ScreenPoint point = UiUtils.project(offsetX, offsetY, centerX, radius, centerY, anchors[offset], altitude);
                if (point != null) {
                    long packed = point.packed;
                    if (UiUtils.isInside(width, height, packed)) {
                        float size = star.size;
                        String label = star.label;
                        // Smaller size values give bigger dots. For size 1.0 at progress 1.0: (0.3
                        // + 0.7) × (5.4 × 0.75) = 4.05. A size of 6.4 or more gives 0 or less,
                        // raised to the 0.9 minimum; the maximum is 9.
                        float dotRadius = ViewUtils.coerceIn(
                                (progress.getFloatValue() * 0.3f + 0.7f) * ((6.4f - size) * 0.75f), 0.9f, 9.0f);
                        // The fill colour comes from colorMapper applied to the star's kind. The
                        // mapper was built with isDark, so the theme affects star colours.
                        DrawArea.drawCircleDefault(drawArea, ((FloatUtils) colorMapper.invoke(star.kind)).value,
                                dotRadius, packed, 120);
                        // The name is drawn only when labels are enabled and the star is bright
                        // (size below 2) or progress exceeds 1.6. It sits right of the dot by its
                        // radius plus 4, raised by the radius.
                        if (label != null && ((DisplaySettings) settings.getValue()).showLabels
                                && (size < 2.0f || progress.getFloatValue() > 1.6f)) {
                            paint.setColor(textColor);
                            CanvasAdapter.toNativeCanvas(drawArea.getDrawContext().getCanvas())
                                    .drawText(label, Float.intBitsToFloat((int) (packed >> 32)) + dotRadius + 4.0f,
                                    Float.intBitsToFloat((int) (packed & 0xffffffffL)) - dotRadius, paint);
                        }
                        // Every star with a label gets a ScreenLabel, even when its name was not
                        // drawn. The text uses size to one decimal, altitude truncated toward zero
                        // by the int cast, and the formatted azimuth.
                        if (label != null) {
                            collection.add(new ScreenLabel(Float.intBitsToFloat((int) (packed >> 32)),
                                    Float.intBitsToFloat((int) (packed & 0xffffffffL)),
                                    AppUtils.getString(new Object[]{label,
                                    String.format(Locale.getDefault(), "%.1f",
                                    Arrays.copyOf(new Object[]{Float.valueOf(size)}, 1)), (int) altitude,
                                    SkyMath.formatAngle(anchors[offset])},
                                    R.string.sky_star)));
                        }
                    }
                }
            }
        }
        // Markers use a looser cutoff than stars, skipped only below altitude -3.
        for (SkyObject marker : (List<SkyObject>) this.markers.getValue()) {
            double altitude = marker.altitude;
            String name = marker.name;
            ObjectType type = marker.type;
            if (!(altitude < -3.0)) {
                ScreenPoint point = UiUtils.project(offsetX, offsetY, centerX, radius, centerY, marker.azimuth, altitude);
                if (point != null) {
                    long packed = point.packed;
                    if (UiUtils.isInside(width, height, packed)) {
                        int typeIndex = -1;
                        long rawColor;
                        // The type is mapped through the switch table; a null type yields -1 and
                        // so falls to the default colour.
                        switch (type == null ? -1 : ObjectTypeMapping.$SwitchMap$unnamed$ObjectType[type.ordinal()]) {
                            case 1:
                                rawColor = 4294956367L;
                                break;
                            case 2:
                                rawColor = 4293783541L;
                                break;
                            case 3:
                                rawColor = 4294930499L;
                                break;
                            case 4:
                                rawColor = 4294964164L;
                                break;
                            case 5:
                                rawColor = 4294959282L;
                                break;
                            case 6:
                                rawColor = 4293317539L;
                                break;
                            default:
                                rawColor = 4288664575L;
                                break;
                        }
                        long markerColor = ColorKt.Color(rawColor);
                        // In dark mode every marker takes one fixed colour, replacing the per-type
                        // colour chosen above.
                        if (isDark) {
                            markerColor = ColorKt.Color(4294937189L);
                        }
                        if (type != null) {
                            typeIndex = ObjectTypeMapping.$SwitchMap$unnamed$ObjectType[type.ordinal()];
                        }
                        // Mapped index 1 or 2 gives base size 14; 4 or 5 gives 8; every other
                        // index, including null's -1, gives 5.5. At progress 1.0, (0.2 + 0.8) × 14
                        // = 14 pixels.
                        float baseSize = typeIndex != 1 && typeIndex != 2
                                ? typeIndex != 4 && typeIndex != 5 ? 5.5f : 8.0f
                                : 14.0f;
                        float markerRadius = (progress.getFloatValue() * 0.2f + 0.8f) * baseSize;
                        DrawArea.drawCircleDefault(drawArea, markerColor, markerRadius, packed, 120);
                        paint.setColor(textColor);
                        Canvas canvas = CanvasAdapter.toNativeCanvas(drawArea.getDrawContext().getCanvas());
                        int xBits = (int) (packed >> 32);
                        float textX = Float.intBitsToFloat(xBits) + markerRadius + 4.0f;
                        int yBits = (int) (packed & 0xffffffffL);
                        // The name is drawn right of the circle by its radius plus 4 pixels, and 4
                        // pixels lower than the centre.
                        canvas.drawText(name, textX, Float.intBitsToFloat(yBits) + 4.0f, paint);
                        float labelX = Float.intBitsToFloat(xBits);
                        float labelY = Float.intBitsToFloat(yBits);
                        Number magnitude = marker.magnitude;
                        String suffix;
                        // With a magnitude, a suffix formatted through sky_magnitude with one
                        // decimal is appended to the name; without one, the name stands alone.
                        if (magnitude != null) {
                            Object[] formatArgs = new Object[1];
                            Object[] valueArgs = new Object[1];
                            double magnitudeValue = magnitude.doubleValue();
                            Locale locale = Locale.getDefault();
                            valueArgs[0] = magnitudeValue;
                            formatArgs[0] = String.format(locale, "%.1f", Arrays.copyOf(valueArgs, 1));
                            suffix = AppUtils.getString(formatArgs, R.string.sky_magnitude);
                        } else {
                            suffix = "";
                        }
                        // Altitude is cast to int, which truncates toward zero, e.g. -2.7 becomes
                        // -2.
                        String description = AppUtils.getString(new Object[]{name + suffix, (int) marker.altitude,
                                SkyMath.formatAngle(marker.azimuth)}, R.string.sky_object);
                        collection.add(new ScreenLabel(labelX, labelY, description));
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
