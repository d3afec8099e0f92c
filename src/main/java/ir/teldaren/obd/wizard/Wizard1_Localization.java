/*
 * Shows a single-choice list of languages built from two parallel string-array resources, with the
 * first row checked at start. The next button stores the checked row's languageEnum name in the
 * default shared preferences under "language_Select_preference" and passes it to
 * ProgramConfig.SetLocate. It then opens Wizard_Buy in a cleared task and finishes. After
 * creation, the selection lives only in the rows' radio buttons; the notes list supplies just the
 * initial state.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.teldaren.obd.R;
import ir.teldaren.obd.enums.languageEnum;
import ir.teldaren.obd.listView.AdapterNote_SetupRadioItem;
import ir.teldaren.obd.listView.StructNote_SetupRadio;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.ProgramConfig;

import java.util.ArrayList;

public class Wizard1_Localization extends Activity {
	public ArrayAdapter adapter;
	/**
	 * One entry per language row, where Key equals the row's list position.
	 */
	private ArrayList<StructNote_SetupRadio> notes = new ArrayList<StructNote_SetupRadio>();
	private RelativeLayout cmdNext;
	private TextView change_late_in_pref_text;
	SharedPreferences prefs;
	private ListView itemListView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.wizard1_localization);
		cmdNext = findViewById(R.id.cmdNext);
		itemListView = findViewById(R.id.itemlist);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		cmdNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View src) {
				NextActivity();
			}
		});
		FillList();

	}

	private void FillList() {
		// Display texts and stored values are parallel arrays read at the same index i, so
		// local_item must have at least as many entries as local_item_string.
		String[] itemString = getResources().getStringArray(R.array.local_item_string);
		String[] itemString_value = getResources().getStringArray(R.array.local_item);

		StructNote_SetupRadio tempItem;
		for (int i = 0; i < itemString.length; i++) {
			tempItem = new StructNote_SetupRadio();
			tempItem.Key = i;
			tempItem.TextItem = itemString[i];
			tempItem.value = itemString_value[i];
			// The first row starts checked, so a choice exists even if the user taps nothing.
			if(i == 0)
				tempItem.Checked = true;
			else
				tempItem.Checked = false;
			tempItem.Enable = true;
			notes.add(tempItem);
		}
		adapter = new AdapterNote_SetupRadioItem(notes);
		adapter.notifyDataSetChanged();

		itemListView.setItemsCanFocus(true);
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Any tap moves the check mark to the tapped row.
				setChecked(view);
			}
		});
		itemListView.setAdapter(adapter);
	}

	/**
	 * Returns the index of the local_item entry equal to name, ignoring case, or -1 if none
	 * matches. The loop does not stop at a match, so with two matches the later index wins.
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

	private String GetPropValue() {
		// Reads the stored location value through ConfigActivity from the same preferences object.
		return ConfigActivity.getlocatationvalue(prefs);
	}

	/**
	 * Unchecks the radio button in every child of the row's parent list, then checks the tapped
	 * row, so at most one displayed row is checked. Every child must contain R.id.rad_btn.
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
		this.finish();
	}

	private void NextActivity() {
		// The choice is stored and SetLocate applied before Wizard_Buy is started.
		SaveChange();
		Intent nextActivity = new Intent(Wizard1_Localization.this,
				Wizard_Buy.class);
		nextActivity.putExtra("finish", true);
		// CLEAR_TOP removes activities above an existing Wizard_Buy in the task instead of
		// stacking a second copy.
		nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(nextActivity);
		// Finishing removes this screen from the back stack.
		this.finish();
	}
	private void SaveChange() {
		String value="";
		for (int i = 0; i < itemListView.getCount(); i++) {
			RadioButton rad1 = (RadioButton) itemListView
					.getChildAt(i).findViewById(
							R.id.rad_btn);
			if (rad1.isChecked()) {
				SharedPreferences.Editor editor = prefs
						.edit();

				 // Row i maps to languageEnum by ordinal, so local_item_string must follow the
				 // enum's declaration order. For example, a checked row 1 stores
				 // languageEnum.values()[1].name().
				 value = languageEnum.values()[i].name();
				editor.putString(
						"language_Select_preference",
						value);
				// commit writes synchronously, so the value is on disk before SetLocate runs.
				editor.commit();
			}
		}
		// value keeps its initial empty literal when no row was checked, and then the locale is
		// left untouched.
		if (value!="") {
			ProgramConfig.SetLocate(value,this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume registers this screen as G's current activity.
		G.currentactivity = this;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
