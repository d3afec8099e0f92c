/*
 * Shows a static setup page between Wizard4_Guide (back) and Wizard6_Contacts (forward). When
 * G.pc.isLocateRTL is set, the two buttons swap their arrows and their roles, so the
 * backward-pointing button always navigates back.
 */
package ir.teldaren.obd.wizard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import ir.teldaren.obd.R;
import ir.teldaren.obd.listView.StructNote_SetupRadio;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class Wizard5_Setup extends Activity {

	private ArrayList<StructNote_SetupRadio> notes = new ArrayList<StructNote_SetupRadio>();
	private Button cmdNext;
	private Button cmdLast;
	SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The title combines the app name with G's version string.
		setTitle(getString(R.string.app_name) + " " + G.app_Version());
		setContentView(R.layout.wizard5_setup);
		cmdLast = findViewById(R.id.left_btn);
		cmdNext = findViewById(R.id.right_btn);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// In right-to-left locales the two buttons swap their arrows and roles
		if (G.pc.isLocateRTL) {
			cmdLast.setBackgroundResource(R.drawable.ic_action_navigation_arrow_forward);
			cmdNext.setBackgroundResource(R.drawable.ic_action_navigation_arrow_back);
		}
		cmdNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View src) {
				// In RTL mode the right button shows the back arrow, so it goes back.
				if(G.pc.isLocateRTL)
					LastActivity();
				else
					NextActivity();
			}
		});
		cmdLast.setOnClickListener(new View.OnClickListener() {
			public void onClick(View src) {
				if(G.pc.isLocateRTL)
					NextActivity();
				else
					LastActivity();
			}
		});
	}
	/**
	 * Starts the guide page without flags; this screen is not finished.
	 */
	private void LastActivity() {
		Intent nextActivity = new Intent(Wizard5_Setup.this,
				Wizard4_Guide.class);
		startActivity(nextActivity);
	}
	private void NextActivity() {
		Intent nextActivity = new Intent(Wizard5_Setup.this,
				Wizard6_Contacts.class);
		// The "finish" extra and CLEAR_TOP plus NEW_TASK flags are shared with the other forward
		// steps.
		nextActivity.putExtra("finish", true);
		nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(nextActivity);
	}
}
