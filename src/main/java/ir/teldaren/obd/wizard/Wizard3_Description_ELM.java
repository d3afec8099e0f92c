/*
 * Shows a description page with a clickable link label whose text comes from
 * R.string.wizard_desc_buy_elm. Back goes to Wizard1_Localization and forward to
 * Wizard7_Device_Type, so the guide, setup and contacts pages are skipped on this path. When
 * G.pc.isLocateRTL is set, the two buttons swap arrows and roles.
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

public class Wizard3_Description_ELM extends Activity {

	private ArrayList<StructNote_SetupRadio> notes = new ArrayList<StructNote_SetupRadio>();
	private Button cmdNext;
	private Button cmdLast;
	private TextView txt_buy;
	SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(getString(R.string.app_name) + " " + G.app_Version());
		setContentView(R.layout.wizard3_description_elm);
		cmdLast = findViewById(R.id.left_btn);
		cmdNext = findViewById(R.id.right_btn);

		txt_buy = findViewById(R.id.txt_buy);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// LinkMovementMethod lets the anchor inside the HTML text respond to taps; without it the
		// link would render but not react.
		txt_buy.setClickable(true);
		txt_buy.setMovementMethod(LinkMovementMethod.getInstance());
		// The label is wrapped in an anchor, and Html.fromHtml turns it into a styled, clickable
		// span.
		String text2 = "<a href='https://store.example/product/elm327/'> "+ getString(R.string.wizard_desc_buy_elm) + " </a>";
		txt_buy.setText(Html.fromHtml(text2));

		// In right-to-left locales the two buttons swap their arrows and roles
		if (G.pc.isLocateRTL) {
			cmdLast.setBackgroundResource(R.drawable.ic_action_navigation_arrow_forward);
			cmdNext.setBackgroundResource(R.drawable.ic_action_navigation_arrow_back);
		}
		cmdNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View src) {
				// In RTL mode the right button shows the back arrow and therefore goes back.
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
	 * Back returns to the language screen, not Wizard2_Description, and this screen stays on the
	 * stack.
	 */
	private void LastActivity() {
		Intent nextActivity = new Intent(Wizard3_Description_ELM.this,
				Wizard1_Localization.class);
		startActivity(nextActivity);
	}
	/**
	 * Forward jumps directly to device-type selection.
	 */
	private void NextActivity() {
		Intent nextActivity = new Intent(Wizard3_Description_ELM.this,
				Wizard7_Device_Type.class);
		nextActivity.putExtra("finish", true);
		nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(nextActivity);
	}
}
