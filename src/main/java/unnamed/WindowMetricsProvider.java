/*
 * Reads the current window bounds and density from the platform WindowManager, serving both as a
 * density source and as a metrics calculator. The class holds no fields, so its two shared
 * instances behave the same.
 */
package unnamed;

import android.content.Context;
import android.view.WindowManager;

import java.util.Objects;

public final class WindowMetricsProvider implements DensityResolver, WindowMetricsCalculator {
    public static final WindowMetricsProvider INSTANCE = new WindowMetricsProvider();
    public static final WindowMetricsProvider SECONDARY_INSTANCE = new WindowMetricsProvider();

    @Override // unnamed.DensityResolver
    public float getDensity2(Context context) {
        // Density comes from the WindowManager of the context passed in, with no fallback to the
        // application context.
        return context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getDensity();
    }

    @Override // unnamed.WindowMetricsCalculator
    public WindowMetrics computeWindowMetrics(Context context, DensityResolver densityResolver) {
        // A context that is not a UI context falls back to the application context's
        // WindowManager.
        WindowManager windowManager = context.isUiContext() ? context.getSystemService(WindowManager.class) : context.getApplicationContext().getSystemService(WindowManager.class);
        // requireNonNull throws NullPointerException when the bounds come back null.
        return new WindowMetrics(Objects.requireNonNull(windowManager.getCurrentWindowMetrics().getBounds()), windowManager.getCurrentWindowMetrics().getDensity());
    }
}
