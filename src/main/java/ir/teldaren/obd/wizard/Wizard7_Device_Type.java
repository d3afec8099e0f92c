/*
 * Lists every DeviceTypeEnum constant as a radio row and lets the user move the check between the
 * displayed rows. The next button calls SaveChange, which reports whether any displayed row is
 * checked. Only then does it open Wizard8_Connection_Type; otherwise it shows a toast. Back
 * returns to Wizard3_Description_ELM, and G.pc.isLocateRTL swaps the arrows and roles of the two
 * buttons as on the other wizard pages.
 */
package ir.teldaren.obd.wizard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import ir.teldaren.obd.R;
import ir.teldaren.obd.enums.DeviceTypeEnum;
import ir.teldaren.obd.listView.AdapterNote_SetupRadioItem;
import ir.teldaren.obd.listView.StructNote_SetupRadio;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class Wizard7_Device_Type extends Activity {

	/**
	 * Adapter over notes; it is set on itemListView only after FillList has added the rows.
	 */
	public ArrayAdapter adapter;
	/**
	 * One entry per DeviceTypeEnum constant, in declaration order.
	 */
	private ArrayList<StructNote_SetupRadio> notes = new ArrayList<StructNote_SetupRadio>();
	private Button cmdNext;
	private Button cmdLast;
	SharedPreferences prefs;
	private ListView itemListView;
	

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(getString(R.string.app_name) + " " + G.app_Version());
		setContentView(R.layout.wizard7_device_type);
		cmdLast = findViewById(R.id.left_btn);
		cmdNext = findViewById(R.id.right_btn);
		itemListView = findViewById(R.id.itemlist);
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
		FillList();
	}
	private void FillList() {
		adapter = new AdapterNote_SetupRadioItem(notes);
		adapter.notifyDataSetChanged();

		itemListView.setItemsCanFocus(true);
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// A tap checks the tapped row and unchecks the others through setChecked.
				setChecked(view);
			}
		});
		// Only the first device type is selectable
		StructNote_SetupRadio tempItem;
		int itemkey=0;
		// Key follows declaration order, and the row text is the raw constant name rather than a
		// string resource.
		for (DeviceTypeEnum value : DeviceTypeEnum.values()) {
			tempItem = new StructNote_SetupRadio();
			tempItem.Key = itemkey;
			tempItem.TextItem = value.name();
			// For example, with three constants the keys are 0, 1 and 2, and only key 0 starts
			// checked and enabled.
			tempItem.Checked = itemkey == 0;
			tempItem.Enable = itemkey == 0;
			itemkey++;
			notes.add(tempItem);
		}
		itemListView.setAdapter(adapter);
	}
	/**
	 * Returns the index of the local_item (language) entry equal to name ignoring case, or -1.
	 * Since the loop does not stop, the last match wins.
	 */
	private int GetId(String name) {
		int Item = -1;
		String[] itemString = getResources().getStringArray(R.array.local_item);

		for (int i = 0; i < itemString.length; i++) {
			if (name.equalsIgnoreCase(itemString[i])) {
				Item = i;
			}
		}
		return Item;
	}
	/**
	 * Unchecks the radio in every child of the row's parent list, then checks the tapped row, so
	 * at most one displayed row is checked. Each child must contain R.id.rad_btn.
	 */
	public void setChecked(View line) {
		final ViewGroup parent = (ViewGroup) line.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			((RadioButton) parent.getChildAt(i)
					.findViewById(R.id.rad_btn))
					.setChecked(false);
		}
		((RadioButton) line.findViewById(R.id.rad_btn))
				.setChecked(true);
	}
	private void LastActivity() {
		Intent nextActivity = new Intent(Wizard7_Device_Type.this,
				Wizard3_Description_ELM.class);
		startActivity(nextActivity);
	}
	private void NextActivity() {
		// Navigation proceeds only when SaveChange finds a checked displayed row.
		if (SaveChange()) {
			Intent nextActivity = new Intent(Wizard7_Device_Type.this,
					Wizard8_Connection_Type.class);
			nextActivity.putExtra("finish", true);
			nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(nextActivity);
		}
		else {
			// Nothing checked: a toast from G asks for a device, and the user stays on this
			// screen.
			G.makeToast(getString(R.string.rc_msg_please_select_device));
		}
	}
	/**
	 * Returns true if any visible row is checked. Only rows with live views are inspected, since
	 * getChildAt covers visible children only; a child's list position is the first visible
	 * position plus its index.
	 */
	private boolean SaveChange() {
		String value;
		boolean result = false;
		for (int i = 0; i < itemListView.getChildCount(); i++) {
			RadioButton rad1 = (RadioButton) itemListView
					.getChildAt(i).findViewById(
							R.id.rad_btn);
			if (rad1.isChecked()) {
				SharedPreferences.Editor editor = prefs.edit();
				// The child index is converted to a list position before indexing the enum. For
				// example, with first visible position 2 and child 1 checked, the value is
				// values()[3].name().
				value = DeviceTypeEnum.values()[itemListView.getFirstVisiblePosition() + i].name();
				editor.commit();
				// The loop does not break, so when several displayed rows report checked, value
				// ends as the last one's name while result is simply true.
				result = true;
			}
		}

		return result;
	}
}
