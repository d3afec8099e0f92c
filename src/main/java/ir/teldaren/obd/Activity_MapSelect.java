/*
 * Lists the map details of one map set file and opens editors for them. onCreate reads the mhid
 * and mtsfid extras, loads that file's row and shows its name; LoadGrid then builds an SQL filter
 * from keys in the row's pattern, may replace mhid, and fills the list. Tapping a row or its edit
 * button opens the table editor, and the live button's popup opens the table viewer. Both screens
 * receive mhid, mtsfid and the same "(mhid = ...)" filter built from these fields.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import ir.teldaren.obd.listView.AdapterNote_mtd;
import ir.teldaren.obd.listView.SNote_mtd;
import ir.teldaren.obd.listView.SNote_mtsdf;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;

public class Activity_MapSelect extends Activity  implements
		AdapterNote_mtd.mapDetailButtonListener {

	private ListView lv;
	AdapterNote_mtd adapter;
	SharedPreferences prefs;
	int eid = 889;

	int mhid = 0;
	int mtsfid = 0;
	String filter = "";
	SNote_mtsdf mtsf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetObject();

		G.currentactivity = this;
		Intent intent = getIntent();
		// The caller must pass both ids as extras; the values read here are used by every editor
		// intent.
		mhid = intent.getExtras().getInt("mhid");
		mtsfid = intent.getExtras().getInt("mtsfid");

		// Expects the query to return a row; get(0) throws on an empty list.
		mtsf = LocalDataBase.GetNods_mtsdf(0, 1, "   dig_mtsf.id = " + mtsfid)
				.get(0);

		TextView tv_OprationName = findViewById(R.id.txt_OprationName);
		tv_OprationName.setText(mtsf.file_name);

		// Must run after mtsf is loaded, since LoadGrid reads its pattern.
		LoadGrid();

	}

	private void SetObject() {
		setContentView(R.layout.layout_mtd);

		if (G.SelectNote_ManMenu != null)
			this.eid = G.SelectNote_ManMenu.eid;

		lv = findViewById(R.id.listView);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		G.CheckDeveloperOpt();
		G.currentactivity = this;

		G.CheckDeveloperOpt();

	}

	@Override
	public void onButtonMapDetailEditClickListener(int mdid) {
		showMapEditor( mdid);   
	}

	private void showMapEditor( int mdid) {
		Intent mapTableActivity = new Intent(G.context,
				Activity_MapTable_Editor.class);

		mapTableActivity.putExtra("mhid", mhid);
		mapTableActivity.putExtra("mdid", mdid);
		mapTableActivity.putExtra("mtsfid", mtsfid);
		
		// For example, mhid 5 with filter " and id not in(1,2)" gives "(mhid  = 5 and id not
		// in(1,2))".
		mapTableActivity.putExtra("filter", "(mhid  = " + mhid + filter
				+ ")");

		startActivity(mapTableActivity);
	}

	@Override
	public void onButtonMapDetailEditLiveClickListener(int itemId, final int mhid,
			final int mdid, final ImageView btnAction) {

		// The mhid used below is the adapter's parameter, which shadows the field; the filter text
		// still comes from the field.
		final PopupMenu popup = new PopupMenu(G.context, btnAction);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_remap_map_epo, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_map_work_area) {
					Intent remapMonitorAct = new Intent(G.context,
							Activity_MapTable_Viewer.class);

					remapMonitorAct.putExtra("mhid", mhid);
					remapMonitorAct.putExtra("mdid", mdid);

					remapMonitorAct.putExtra("mtsfid", mtsfid);
					remapMonitorAct.putExtra("filter", "(mhid  = " + mhid
							+ filter + ")");
					startActivity(remapMonitorAct);

				}
				return true;
			}
		});
		popup.show();

	}

	private void LoadGrid() {
		try {

			
		// IGNMDT excludes the listed detail ids and ADDMDT adds listed ids with "or"; both sit
		// inside the parentheses the editors wrap around the filter.
		if (mtsf.m_pattern.contains("IGNMDT"))
				filter += " and id not in(" + G.GetStrFormBracket(mtsf.m_pattern, "IGNMDT")+")";

		if (mtsf.m_pattern.contains("ADDMDT"))
				filter += " or id  in(" + G.GetStrFormBracket(mtsf.m_pattern, "ADDMDT")+")";

			// LMHID replaces the field before the query, so the editor intents also receive the
			// replaced value.
			if (mtsf.m_pattern.contains("LMHID"))
				mhid = G.GetIntFormBracket(mtsf.m_pattern, "LMHID");

			final ArrayList<SNote_mtd> mapDetailList = LocalDataBase
					.getMapDetailList(mhid, filter, "");

			adapter = new AdapterNote_mtd(mapDetailList);
			adapter.setMapDetailButtonListener(this);
			lv = findViewById(R.id.listView);

			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					SNote_mtd nod = (SNote_mtd) adapter
							.getItemAtPosition(position);

					showMapEditor(  nod.id);
				}
			});

			adapter.notifyDataSetChanged();

		} catch (Exception ex) {
			G.ExceptionHandel(ex);
		}

	}

}
