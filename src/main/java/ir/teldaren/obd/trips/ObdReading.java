/*
 * Holds one logged sample: position, time, speed, engine values and the trip it belongs to, each
 * behind a getter and a setter. getString joins the measured values into one colon-separated line.
 */
package ir.teldaren.obd.trips;

public class ObdReading {

	private double latitude;
	private double longitude;
	private double altitude;
	private long timestamp;
	private float spd;
	private float maf;
	private int rpm;
	private float fc;
	
	/**
	 * The constructor does not set this, so it stays 0 until setError is called.
	 */
	private int error;
	private int tripid;
	
	private int tmp;
	
	
	
	/**
	 * In the argument order tmp comes before tripid. Activity_Trip passes speed in km/h as spd.
	 */
	public ObdReading(final double latitude, final double longitude, final double altitude, final long timestamp,
			float spd, float maf, int rpm,float fc,final int tmp,final int tripid) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.timestamp = timestamp;
		this.spd = spd;
		this.maf = maf;
		this.rpm = rpm;
		this.fc = fc;
		this.tmp = tmp;
		this.tripid = tripid;
	}
	public double getLatitude() {
		return latitude;
	}
	public int getError() {
		return error;
	}
	public void setError(final int error) {
		this.error = error;
	}
	public void setLatitude(final double latitude) {
		this.latitude = latitude;
	}
	public double getAltitude() {
		return altitude;
	}
	public void setAltitude(final double altitude) {
		this.altitude = altitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(final double longitude) {
		this.longitude = longitude;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public int getTripId() {
		return tripid;
	}
	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	public float getSpd() {
		return spd;
	}
	public int getTmp() {
		return tmp;
	}
	public int getRpm() {
		return rpm;
	}
	public float getMaf() {
		return maf;
	}

	public float getFc() {
		return fc;
	}
	/**
	 * These setters take int while spd, maf and fc are float, so the value widens when stored.
	 */
	public void setSpd(int spd) {
		this.spd = spd;
	}
	public void setRpm(int rpm) {
		this.rpm = rpm;
	}
	public void setMaf(int maf) {
		this.maf = maf;
	}
	public void setFc(int fc) {
		this.fc = fc;
	}
	
	public void setTmp(int tmp) {
		this.tmp = tmp;
	}
	public void setTripId(int tripid) {
		this.tripid = tripid;
	}
	/**
	 * Writes eight values, each followed by ':', in the order latitude, longitude, altitude, spd,
	 * maf, rpm, fc, tmp; timestamp, error and tripid are left out. A reading that is all zeros
	 * except spd 18.0 gives "0.0:0.0:0.0:18.0:0.0:0:0.0:0:".
	 */
	public String getString(){
		return latitude +":" +longitude +":" + altitude +":" + spd +":" + maf +":" + rpm +":" + fc +":" + tmp +":";
		
	}
}
