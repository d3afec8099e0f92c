/*
 * Joins LocationListener and GpsStatus.Listener into one type, so Activity_Trip can register
 * itself for both location fixes and GPS status with one implementation.
 */
package ir.teldaren.obd.trips;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public interface IBaseGpsListener extends LocationListener, GpsStatus.Listener {
	
    public void onLocationChanged(Location location);
    public void onProviderDisabled(String provider);
    public void onProviderEnabled(String provider);
    public void onStatusChanged(String provider, int status, Bundle extras);
  	public void onGpsStatusChanged(int event);

}
