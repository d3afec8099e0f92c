/*
 * An Android screen that lists facts about the app, the signed-in user and the device as
 * name/value rows. The rows come from shared fields in G, settings and record counts in
 * LocalDataBase, and Build and system properties. LoadGrid builds the list on create and again on
 * each resume, so the rows show the values held at that moment. A long press on one row opens the
 * terminal screen. Static helpers read a device serial through the hidden SystemProperties class,
 * and a handler and row helpers can show toasts or rewrite one row's value.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import ir.teldaren.obd.enums.enums;
import ir.teldaren.obd.listView.AdapterNote_GeneralInfo;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class Activity_About extends Activity {
	private ListView lv;
	SharedPreferences prefs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_general);
		lv =  findViewById(R.id.listView);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// G.currentactivity is shared state; it is set here and again in onResume so that it
		// points to this screen while it is in front.
		G.currentactivity = Activity_About.this;
		LoadGrid();
		}

	@Override
    protected void onDestroy() {
            super.onDestroy();
    }
	
	@Override
	protected void onResume() {
	        super.onResume();
            G.currentactivity = Activity_About.this;
	        LoadGrid();	   	        
	}

    /**
     * Tries the properties gsm.sn1, ril.serialnumber, ro.serialno and sys.serialnumber in turn,
     * then Build.SERIAL, and keeps the first non-empty value; the empty string means "not found"
     * at each step.
     */
    public static String getSerialNumber() {
        String serialNumber = null;
        try {
            // SystemProperties is reached by reflection, so any lookup or invoke failure lands in
            // the catch below.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "gsm.sn1");
            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "ril.serialnumber");

            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "ro.serialno");

            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "sys.serialnumber");

            if (serialNumber.equals(""))
            serialNumber = Build.SERIAL;

            // If none of the methods above worked
            if (serialNumber.equals(""))
                serialNumber = null;
        } catch (Exception e) {
            // Any exception makes the method return null rather than a partial value.
            e.printStackTrace();
            serialNumber = null;
        }

        return serialNumber;
    }
    /**
     * Uses the same lookup chain as getSerialNumber but is an instance method, and at the end only
     * the value "unknown" is turned into null; an empty result is returned as it is.
     */
    public String getSerialNumber1() {

        String serialNumber;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "gsm.sn1");
            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "ril.serialnumber");

            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "ro.serialno");

            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "sys.serialnumber");

            if (serialNumber.equals(""))
                serialNumber = Build.SERIAL;

            // If none of the methods above worked
            if (serialNumber.equals("unknown"))
                serialNumber = null;
        } catch (Exception e) {
            e.printStackTrace();
            serialNumber = null;
        }

        return serialNumber;
    }
    /**
     * Reads ril.serialnumber through the two-argument get, whose second argument is the default
     * returned when the property is missing, so "unknown" marks the not-found case.
     */
    public static String getManufacturerSerialNumber() {
        String serialNo = null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");

            Method method =
                    clazz.getMethod("get", String.class, String.class);

            serialNo = (String) method.invoke(clazz, "ril.serialnumber", "unknown");

            if (serialNo.equals("unknown")) {
                try
                {
                    // Build.getSerial exists only from API 26 (O); on older releases serialNo
                    // keeps "unknown".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        serialNo = Build.getSerial();
                    }
                }
                catch (SecurityException e)
                {
                    // If the serial may not be read, the exception is logged and serialNo stays
                    // "unknown".
                    e.printStackTrace();
                    Log.d("responseData", String.valueOf(e.getMessage()));

                }
            }
        } catch (Exception e) {
        }
        // Returns null only if reflection failed before the first assignment; an outer failure
        // after that returns whatever serialNo already held.
        return serialNo;
    }
    /**
     * Rows are added in a fixed order, and the long-click handler below depends on it: index 0
     * contact, 1 version, 2 order id, 3 user id, 4 phone, 5 update date, 6 manufacturer, 7 OS
     * name, 8 OS version, 9 CPU ABI, 10 hardware, 11 resolution, 12 SDK, 13 IMEI, 14 Android
     * version, 15 database counts.
     */
    private void LoadGrid() {
		try {
			ArrayList<StructNote_LiveParam> itemList = new ArrayList<StructNote_LiveParam>();
			StructNote_LiveParam node = null;


            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_contact);
            node.SValue = LocalDataBase.getSetting(enums.setting.Contact);
            node.id = 1;
            itemList.add(node);

			node = new StructNote_LiveParam();
			node.m_Name = getString(R.string.lbl_Version);
			node.SValue = G.app_Version();
			node.id = 1;
			itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.rc_lbl_BuySerial);
            // Appending "" turns the numeric fields into strings, so a zero id shows as "0".
            node.SValue = G.OrderId + "";
            node.id = 1;
            itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_User_id);
            node.SValue = G.USer_ID + "";
            node.id = 1;
            itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.rc_lbl_Phone);
            // Masks the phone as chars 6 to 10, then "**", then chars 0 to 3, so "09123456789"
            // shows as "56789**0912"; a phone shorter than 11 characters shows as it is.
            node.SValue = G.Phone.length() < 11 ? G.Phone : G.Phone.substring(6,11 )+"**"+G.Phone.substring(0,4);
            node.id = 1;
            itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.rc_lbl_UserUpdateDate);
            node.SValue = G.UserAllowUpdateDate;
            node.id = 1;
            itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_manufacturer);
            node.SValue = Build.MANUFACTURER;
            node.id = 1;
            itemList.add(node);
             node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_OSNAME);
            node.SValue = System.getProperty("os.name");
            node.id = 1;
            itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_OSVERSION);
            node.SValue = System.getProperty("os.version");
            node.id = 1;
            itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_CPU_ABI);
            node.SValue = Build.CPU_ABI;
            node.id = 1;
            itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_HARDWARE);
            node.SValue = Build.HARDWARE;
            node.id = 1;
			itemList.add(node);            
			node = new StructNote_LiveParam();
            int X= G.Display_X();
            int Y= G.Display_Y();
            node.m_Name = getString(R.string.lbl_Resolution);
            node.SValue = X + " * "+ Y;
			node.id = 1;
			itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_SDK);
            node.SValue = Build.VERSION.SDK;
            node.id = 1;
            itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_IMEI);
            node.SValue = G.getDeviceIMEI();
			node.id = 1;
			itemList.add(node);
            node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_Android_Version);
            node.SValue = Build.VERSION.RELEASE;
            node.id = 1;
            itemList.add(node);
			node = new StructNote_LiveParam();
            node.m_Name = getString(R.string.lbl_db_record_count);
			// Joins the counts of seven local tables under short labels on three lines, so the row
			// shows "m:… c:…", then "t:… u:… p:…", then "as:… mk:…".
			node.SValue="m:"+LocalDataBase.getMenuCount()+
                    "  c:"+LocalDataBase.getCmdCount()+
                    " \nt:"+LocalDataBase.getTroubleCount()+
                    "  u:"+LocalDataBase.getUnitCount()+
                    "  p:"+LocalDataBase.getPropCount()+
                    " \nas:"+LocalDataBase.getASearchCount()+
                    "  mk:"+LocalDataBase.getmakCount();
			node.id = 1;
			itemList.add(node);

            node = new StructNote_LiveParam();

			AdapterNote_GeneralInfo myAdapter_add = new AdapterNote_GeneralInfo(itemList);

			// The view is looked up again so the adapter goes to the current list view even if lv
			// was reset.
			lv =  findViewById(R.id.listView);
			lv.setAdapter(myAdapter_add);
			lv.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 10 is the hardware row, so only a long press there opens the
					// terminal; returning false leaves the long click unconsumed.
					if (position==10)
						ShowTerminal();
					return false;
				}
			});

            lv.setTextFilterEnabled(true);
            lv.setOnItemClickListener(new OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row is stored in shared state for other screens to read.
                    G.Selected_liveNode = (StructNote_LiveParam) parent.getItemAtPosition(position);
                }
            });
            myAdapter_add.notifyDataSetChanged();
		} catch (Exception e) {
			// Any failure while building rows goes to the app's common handler, and the list keeps
			// its previous adapter.
			G.ExceptionHandel(e);
		}
	}

	private void ShowTerminal() {
		Intent CallTerminal = null;
		CallTerminal = new Intent(Activity_About.this, Activity_Terminal.class);
		startActivity(CallTerminal);
	}

	/**
	 * Maps message codes to toasts: codes 1, 2 and 4 show the command-failure text (with " UTC", "
	 * MIS" or nothing added) and close the screen, code 3 shows the no-errors text and leaves it
	 * open; other codes do nothing.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			G.debug("devuser", "Message received on handler");
			switch (msg.what) {
			case 1:
				G.makeToast(getString(R.string.text_obd_command_failure)
						+ " UTC");
				Activity_About.this.finish();
				break;
			case 2:
				G.makeToast(getString(R.string.text_obd_command_failure)
						+ " MIS");
				Activity_About.this.finish();
				break;
			case 4:
				G.makeToast(
						getString(R.string.text_obd_command_failure));
				Activity_About.this.finish();
				break;
			case 3:
				G.makeToastLong(getString(R.string.text_noerrors));
				break;
			}
			return false;

		}
	});
	/**
	 * Returns the on-screen row view when pos is visible; otherwise asks the adapter for a new
	 * view. For example, with first visible 5 and 4 children the range is 5 to 8, so pos 7 gives
	 * child index 2 and pos 10 gives a fresh adapter view.
	 */
	private View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
	/**
	 * Writes Value into the txtvalue field of the row at Position and makes it visible; for a row
	 * outside the visible range the text goes onto the fresh view from getViewByPosition.
	 */
	private void UpdateValue(int Position, String Value) {

		try {
			final View v = getViewByPosition(Position, lv);
			// A null view ends the update with no change.
			if (v == null)
				return;
			TextView col2 = v.findViewById(R.id.txtvalue);
			col2.setText(Value);
			col2.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			G.ExceptionHandel(e);
		}
	}
}
