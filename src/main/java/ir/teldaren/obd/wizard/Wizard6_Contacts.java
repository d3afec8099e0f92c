/*
 * Shows a contacts page with a clickable link label whose text comes from
 * R.string.wizard_guid_contact_us. Back goes to Wizard5_Setup and forward to Wizard7_Device_Type.
 * When G.pc.isLocateRTL is set, the two buttons swap their arrows and roles.
 */
package ir.teldaren.obd.wizard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.listView.StructNote_SetupRadio;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class Wizard6_Contacts extends Activity {

	private ArrayList<StructNote_SetupRadio> notes = new ArrayList<StructNote_SetupRadio>();
	private Button cmdNext;
	private Button cmdLast;
	private TextView txt_contact;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(getString(R.string.app_name) + " " + G.app_Version());
		setContentView(R.layout.wizard6_contacts);
		cmdLast = findViewById(R.id.left_btn);
		cmdNext = findViewById(R.id.right_btn);
		// This activity-private preferences object is replaced two lines below by the default
		// shared preferences, which is the one the field keeps.
		prefs = getPreferences(MODE_PRIVATE);
		txt_contact = findViewById(R.id.txt_contact);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// LinkMovementMethod makes the anchor produced by Html.fromHtml react to taps instead of
		// showing as plain styled text.
		txt_contact.setClickable(true);
		txt_contact.setMovementMethod(LinkMovementMethod.getInstance());
		// The label is wrapped in an anchor so the whole text acts as the link.
		String text2 = "<a href='https://store.example/contact-us/'> "+ getString(R.string.wizard_guid_contact_us) + " </a>";
		txt_contact.setText(Html.fromHtml(text2));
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
	 * Starts the setup page without flags and without finishing this screen.
	 */
	private void LastActivity() {
		Intent nextActivity = new Intent(Wizard6_Contacts.this,
				Wizard5_Setup.class);
		startActivity(nextActivity);
	}
	/**
	 * Forward leads to device-type selection, the same target reached from
	 * Wizard3_Description_ELM.
	 */
	private void NextActivity() {
		Intent nextActivity = new Intent(Wizard6_Contacts.this,
				Wizard7_Device_Type.class);
		nextActivity.putExtra("finish", true);
		nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(nextActivity);
	}
}
