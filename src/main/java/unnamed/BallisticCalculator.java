/*
 * Estimates how far and for how long a motion starting at a given velocity runs as it decays. The
 * scale is fixed at construction from screen density. computeLogDecay supplies the log term that
 * computeTrajectory turns into both a distance and a duration in milliseconds.
 */
package unnamed;

public final class BallisticCalculator {
    public final float coefficient;
    public final float scale;

    public BallisticCalculator(float coefficient, ScreenDensity density) {
        this.coefficient = coefficient;
        float densityValue = density.getDensity();
        float rate = DecelerationDefaults.DECELERATION_RATE;
        this.scale = densityValue * 386.0878f * 160.0f * 0.84f;
    }

    public final TrajectoryResult computeTrajectory(float velocity) {
        float magnitude = this.coefficient * this.scale;
        double logDecay = computeLogDecay(velocity);
        float rate = DecelerationDefaults.DECELERATION_RATE;
        float distance = (float) (Math.exp((rate / (rate - 1.0d)) * logDecay) * magnitude);
        return new TrajectoryResult(velocity, distance, (long) (Math.exp(logDecay / (rate - 1.0d)) * 1000.0d));
    }

    public final double computeLogDecay(float velocity) {
        float[] table = SplineTable.values;
        // Only the magnitude of the velocity counts, so -v gives the same result as v; a zero
        // velocity gives log(0), which is negative infinity.
        return Math.log((double) (Math.abs(velocity) * 0.35f) / (this.coefficient * this.scale));
    }
}
