/*
 * An immutable pair of azimuth and altitude doubles with value equality, hashing and a readable
 * toString.
 */
package unnamed;

public final class SkyPosition {
    public final double azimuth;
    public final double altitude;

    public SkyPosition(double azimuth, double altitude) {
        this.azimuth = azimuth;
        this.altitude = altitude;
    }

    public int hashCode() {
        // The hash combines azimuth times 31 with altitude, so it uses the same fields that equals
        // compares.
        return Double.hashCode(this.altitude) + (Double.hashCode(this.azimuth) * 31);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SkyPosition)) {
            return false;
        }
        SkyPosition skyPosition = (SkyPosition) obj;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // Double.hashCode, so equal positions always hash alike.
        if (Double.compare(this.azimuth, skyPosition.azimuth) != 0) {
            return false;
        }
        return Double.compare(this.altitude, skyPosition.altitude) == 0;
    }

    public String toString() {
        return "SkyPosition(azimuth=" + this.azimuth + ", altitude=" + this.altitude + ")";
    }
}
