/*
 * Shows live GPS fixes and, while logging runs, saves them in batches through LocalDataBaseSync.
 * Location callbacks reach onLocationChanged and updateSpeed, which refresh the views and
 * overwrite the nCurrent fields. GetDataTask runs in the background and copies those fields into
 * an ObdReading every 500 ms, with the engine fields set to zero, then saves each full batch. The
 * start button launches the task only when location permissions are granted and GPS is on; the
 * stop button and onDestroy cancel it. Location updates are registered in onCreate only when a
 * location permission is already held.
 */
package ir.teldaren.obd.trips;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.R;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBaseSync;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class Activity_Trip extends Activity implements IBaseGpsListener{
    private TextView txt_date;
    private TextView txt_tripid;

    private TextView txt_speed;
    private TextView txt_lat;
    private TextView txt_lon;
    private TextView txt_alt;
    private Location mLastLocation;
    private SharedPreferences prefs;
    private Button startLog;
    private Button stopLog;
    /**
     * Latest fix, with speed in km/h. updateSpeed writes these on each location callback and
     * GetDataTask reads them on its background thread. They stay 0 until the first fix arrives, so
     * readings taken before then hold zeros.
     */
    float nCurrentSpeed = 0;
    double nCurrentLongitude = 0;
    double nCurrentAltitude = 0;
    double nCurrentLatitude = 0;
    ArrayList<Request> cmd_list=new ArrayList<Request>();
    /**
     * The running logging task, or null when none runs. The start button sets it and the stop
     * button and onDestroy clear it.
     */
    GetDataTask gtct;

    /**
     * Built with this activity as its context; GetDataTask saves each full batch through it.
     */
    LocalDataBaseSync LD =new LocalDataBaseSync(this);
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (gtct != null) {
            gtct.cancel(true);
            gtct=null;
        }
        // The fixes stop with the screen.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);

    }

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.currentactivity = this;
        setContentView(R.layout.layout_trip);
        prefs =PreferenceManager.getDefaultSharedPreferences(this);


        //Get Reference
        startLog =findViewById(R.id.btn_start);
        stopLog =findViewById(R.id.btn_stop);
        txt_alt =findViewById(R.id.txt_alt);
        txt_lat =findViewById(R.id.txt_lat);
        txt_lon =findViewById(R.id.txt_lon);
        txt_speed =findViewById(R.id.txt_speed);
        txt_date=findViewById(R.id.txt_forums_name);
        txt_tripid=findViewById(R.id.txt_tripid);

        // get the location manager
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Execution asks for permissions and stops here only when neither fine nor coarse location
        // is granted. Holding either one is enough to register GPS updates below.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions( G.currentactivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

            ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);


            // Without a location permission no updates are requested and the button listeners
            // below are not attached; a grant recreates the screen (onRequestPermissionsResult).
            return;
        }else{
            // Here the check only shows the toast when GPS is off; updates are registered either
            // way. The 0 ms and 0 m limits ask for every fix.
            checkGPSisOn();
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0, this);
            // With null, updateSpeed changes nothing, so the views keep their layout text until
            // the first fix.
            updateSpeed(null);
        }

        //Stop logging
        stopLog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // cancel(true) interrupts the task's sleep. Readings gathered since the last full
                // batch stay in the task's list and go with it.
                if(gtct!=null){
                    gtct.cancel(true);
                    gtct=null;
                }

            }
        });

        //Start logging
        startLog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Logging needs both fine and coarse permission, a stricter test than in onCreate.
                // Otherwise only fine is requested, with code 1, and a grant recreates the screen.
                if(ContextCompat.checkSelfPermission(G.currentactivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(G.currentactivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    // When GPS is off, checkGPSisOn shows a toast and the task is not started.
                    if(checkGPSisOn()){
                        // A new task replaces the reference each press, so an earlier task that
                        // is still running is cancelled first.
                        if (gtct != null) gtct.cancel(true);
                        gtct=(GetDataTask) new GetDataTask().execute();
                    }

                }else{
                    ActivityCompat.requestPermissions( G.currentactivity
                            , new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                            , 1);
                }

            }
        });

    }

    /**
     * Shows a fix and stores it in the nCurrent fields. A null location leaves both the views and
     * the fields as they were.
     */
    private void updateSpeed(CLocation location) {
        if(location != null){
            location.setUseMetricunits(true);
            txt_lat.setText(location.getLatitude() + "");
            txt_lon.setText(location.getLongitude() + "");
            txt_alt.setText(location.getAltitude()+"");

            // The fix gives speed in m/s, and multiplying by 3.6 gives km/h, e.g. 5 m/s becomes
            // 18.0.
            nCurrentSpeed = location.getSpeed()*3.6f;
            nCurrentLatitude = location.getLatitude();
            nCurrentLongitude = location.getLongitude();
            nCurrentAltitude = location.getAltitude();

            Formatter fmt = new Formatter(new StringBuilder());
            // Locale.US keeps a dot as the decimal sign. Width 5 pads with leading spaces, which
            // the next step turns into zeros: 18.0 gives " 18.0", then "018.0km/h". Values of 1000
            // or more are wider and get no padding.
            fmt.format(Locale.US, "%5.1f", nCurrentSpeed);
            String str = fmt.toString();
            str = str.replace(' ', '0');
            String strCurrentSpeed = str;
            String strUnits = "km/h";
            txt_speed.setText(strCurrentSpeed + strUnits);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and only the first result is checked. A grant recreates
        // the activity, so onCreate runs again, registers updates and attaches the button
        // listeners.
        switch (requestCode) {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                }
                return;
            }

        }
    }
    @Override
    public void finish() {
        super.finish();
        // Ends the whole process after finishing, so a running task and static state such as
        // G.currentactivity end with it.
        System.exit(0);
    }
    /**
     * Background loop that samples the shared fix twice a second until cancelled and saves
     * readings in batches of jobnum.
     */
    private class GetDataTask extends AsyncTask<String, String, String> {


        private ArrayList<Response> Rsp =new ArrayList<Response>();

        private ArrayList<ObdReading> readings = new ArrayList<ObdReading>();
        /**
         * Trip id put on each new reading. It is 0 until the first batch is saved and then
         * whatever Save_TripId returns, so the first five readings carry 0.
         */
        int tripid = 0;
        int jobnum=5;
        ObdReading lastreading=new ObdReading(0, 0, 0, 0, 0, 0, 0,0,0,0);


        /**
         * Runs on the UI thread and ignores the published values, showing the current time and
         * trip id instead.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            txt_date.setText(G.getTime());
            txt_tripid.setText(tripid+"");

        }

        @Override
        protected String doInBackground(String... values) {
            synchronized (this) {
                try {
                    while (!isCancelled()) {
                        publishProgress(""+nCurrentAltitude,""+nCurrentLatitude,""+nCurrentLongitude,""+nCurrentSpeed);

                        // maf, rpm, fc and tmp are passed as 0; only position, time and speed come
                        // from GPS.
                        ObdReading reading=new ObdReading(nCurrentLatitude, nCurrentLongitude, nCurrentAltitude, System.currentTimeMillis(), nCurrentSpeed, 0, 0, 0, 0, tripid);
                        G.debug("dev_location", nCurrentLatitude+" "+nCurrentLongitude+ "  "+nCurrentAltitude);
                        G.debug("dev_beforsave", nCurrentLatitude+" "+nCurrentLongitude+ "  "+nCurrentAltitude);

                        // save the collected readings once a batch is full
                        readings.add(reading);
                        // With jobnum 5 and a 500 ms sleep, a batch is saved about every 2.5 s.
                        // The list is cleared after each save, so each reading is saved once.
                        if(readings.size()==jobnum){
                            tripid=LD.Save_TripId(readings);
                            readings.clear();
                        }
                        lastreading = reading;


                        //wait before the next reading
                        Thread.sleep(500);
                    }
                }catch(UnableToConnectException UTC){
                    G.ExceptionHandel(UTC);
                    return null;
                }catch	(NoDataException	t){
                    G.ExceptionHandel(t);
                    return null;
                }
                catch(Exception e)
                {
                    G.ExceptionHandel(e);
                }
            }
            return "";
        }



    }
    @Override
    public void onLocationChanged(Location location) {
        // Each non-null fix is wrapped in a CLocation before it is shown; null fixes are ignored.
        if(location != null){
            CLocation myLocation = new CLocation(location, true);
            this.updateSpeed(myLocation);
        }
    }

    /**
     * These remaining callbacks are required by the listener interfaces and do nothing.
     */
    @Override
    public void onGpsStatusChanged(int event) {
    }



    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    /**
     * Returns whether the GPS provider is enabled, showing a long toast when it is not. The start
     * button proceeds only on true.
     */
    private boolean checkGPSisOn() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean enabled=service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // if GPS is off, tell the user
        if (!enabled) {
            G.makeToastLong(getString(R.string.rc_msg_GPS_is_off));


            return false;
        }else{
            return true;
        }
    }

}
