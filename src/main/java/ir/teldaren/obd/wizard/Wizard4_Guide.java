/*
 * Shows a static guide page between Wizard3_Description_ELM (back) and Wizard5_Setup (forward).
 * When G.pc.isLocateRTL is set, the two buttons swap their arrows and roles, so the button
 * pointing backward in reading order always goes back.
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

public class Wizard4_Guide extends Activity {

	private ArrayList<StructNote_SetupRadio> notes = new ArrayList<StructNote_SetupRadio>();
	private Button cmdNext;
	private Button cmdLast;
	SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The title combines the app name with G's version string.
		setTitle(getString(R.string.app_name) + " " + G.app_Version());
		setContentView(R.layout.wizard4_guide);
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
				// In RTL mode the right button carries the back arrow and therefore goes back.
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
	 * Starts the previous page without flags and without finishing this screen.
	 */
	private void LastActivity() {
		Intent nextActivity = new Intent(Wizard4_Guide.this,
				Wizard3_Description_ELM.class);
		startActivity(nextActivity);
	}
	private void NextActivity() {
		Intent nextActivity = new Intent(Wizard4_Guide.this,
				Wizard5_Setup.class);
		// The "finish" extra and CLEAR_TOP plus NEW_TASK flags match the forward navigation of the
		// other wizard steps.
		nextActivity.putExtra("finish", true);
		nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(nextActivity);
	}

}
