package ir.teldaren.obd.trips;

import android.location.Location;

/**
 * A location whose speed is in metres per second, or in miles per second's equivalent (so that
 * the caller's factor 3.6 gives mph) when metric units are off.
 */
public class CLocation extends Location {
    private boolean useMetricUnits;

    public CLocation(Location location, boolean useMetricUnits) {
        super(location);
        this.useMetricUnits = useMetricUnits;
    }

    public void setUseMetricunits(boolean useMetricUnits) {
        this.useMetricUnits = useMetricUnits;
    }

    @Override
    public float getSpeed() {
        float metresPerSecond = super.getSpeed();
        return useMetricUnits ? metresPerSecond : metresPerSecond * 0.621371f;
    }
}
