/*
 * Precomputes a 101-entry lookup table for a cubic bezier easing curve, then interpolates in it to
 * return an eased value and its slope. The static block runs once at class load, and createEasing
 * only reads valueTable after that.
 */
package unnamed;

public abstract class BezierEasingTables {
    /**
     * Entry i holds the curve output for input i/100; entry 100 is set to exactly 1.
     */
    public static final float[] valueTable = new float[101];

    // Samples the cubic bezier curve at 101 points, finding each curve parameter by bisection.
    static {
        float[] progressTable = new float[101];
        float low = 0.0f;
        // low and low2 are not reset for each index. Targets only rise, so each bisection starts
        // from the root it found for the previous target.
        float low2 = 0.0f;
        for (int i = 0; i < 100; i++) {
            float target = i / 100.0f;
            float high = 1.0f;
            float t;
            float rest;
            float weight;
            float cube;
            while (true) {
                t = (high - low) / 2.0f + low;
                rest = 1.0f - t;
                weight = t * 3.0f * rest;
                cube = t * t * t;
                float position = (t * 0.35000002f + rest * 0.175f) * weight + cube;
                // Bisection stops once the sampled position is within 1e-5 of the target;
                // otherwise it halves the interval toward the side that holds the target.
                if (Math.abs(position - target) < 1e-05) {
                    break;
                }
                if (position > target) {
                    high = t;
                    continue;
                }
                low = t;
            }
            // The second polynomial is evaluated at the parameter t solved above, which converts
            // input i/100 into its eased output.
            valueTable[i] = (rest * 0.5f + t) * weight + cube;
            float high2 = 1.0f;
            float t2;
            float rest2;
            float weight2;
            float cube2;
            while (true) {
                t2 = (high2 - low2) / 2.0f + low2;
                rest2 = 1.0f - t2;
                weight2 = t2 * 3.0f * rest2;
                cube2 = t2 * t2 * t2;
                float position2 = (rest2 * 0.5f + t2) * weight2 + cube2;
                if (Math.abs(position2 - target) < 1e-05) {
                    break;
                }
                if (position2 > target) {
                    high2 = t2;
                    continue;
                }
                low2 = t2;
            }
            progressTable[i] = (t2 * 0.35000002f + rest2 * 0.175f) * weight2 + cube2;
        }
        // The loop stops at index 99, so the endpoints are set exactly to 1 here.
        progressTable[100] = 1.0f;
        valueTable[100] = 1.0f;
    }

    public static Easing createEasing(float progress) {
        float slope = 0.0f;
        float value = 1.0f;
        // Example: progress 0.255 gives i = 25, so slope = (table[26] - table[25]) / 0.01 and
        // value = table[25] + 0.005 * slope. Inputs outside 0..1 are clamped first.
        float progress2 = ViewUtils.coerceIn(progress, 0.0f, 1.0f);
        int i = (int) (100.0f * progress2);
        // Progress 1 gives i = 100, which skips interpolation and returns the defaults: value 1
        // and slope 0.
        if (i < 100) {
            float start = i / 100.0f;
            int i2 = i + 1;
            float[] table = valueTable;
            float startValue = table[i];
            slope = (table[i2] - startValue) / ((i2 / 100.0f) - start);
            value = (progress2 - start) * slope + startValue;
        }
        return new Easing(value, slope);
    }
}
