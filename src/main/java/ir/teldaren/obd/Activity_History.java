/*
 * Shows a two-pane history screen: a list of dates from the local database and, for the chosen
 * date, the history entries recorded on it. onCreate builds the views and buttons, then LoadDate
 * fills the date list and loads the entries for its first date through selectFirstItem. Tapping a
 * date reloads the entries and clears the selection. Each load replaces the entry adapter, and the
 * select-all and delete buttons act on whichever adapter is current. Tapping an entry opens a map,
 * health-check or menu screen depending on the entry's type.
 */
package ir.teldaren.obd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import ir.teldaren.obd.listView.AdapterNote_Date;
import ir.teldaren.obd.listView.AdapterNote_History;
import ir.teldaren.obd.listView.SNote_Date;
import ir.teldaren.obd.listView.StructNote_History;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;

public class Activity_History extends AppCompatActivity {

	private ListView lv, lvDate;
	AdapterNote_History adapter;
	SharedPreferences prefs;

	Button btn_select, btn_delete;
	/**
	 * Whether the last SelectAll call marked every entry; the select button toggles it, and the
	 * button label follows it.
	 */
	boolean selectAll = false;
	Menu m_menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SetObject must run first because it sets the content view that the findViewById calls in
		// LoadDate depend on.
		SetObject();
		G.currentactivity = this;
		LoadDate();
	}

	AdapterNote_Date adapterDate;

	private void SetObject() {
		setContentView(R.layout.layout_history);
		btn_select = findViewById(R.id.btn_select);
		btn_delete = findViewById(R.id.btn_delete);
		lv = findViewById(R.id.listView);

		btn_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectAll(!selectAll);
			}
		});
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteItem();
			}
		});

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	private void deleteItem() {
		// Walks from the last index down so that removing an item does not shift positions still
		// to be visited; each selected entry is deleted from the database first, then from the
		// adapter.
		for (int i = adapter.getCount() - 1; i > -1; i--) {
			StructNote_History item = adapter.getItem(i);
			if (item.selected) {
				LocalDataBase.Delete_History(item.id);
				adapter.remove(item);
			}
		}
	}

	/**
	 * Sets the selected flag on every loaded entry, redraws the list and switches the button label
	 * so the next click does the opposite.
	 */
	private void SelectAll(boolean select) {
		for (int i = 0; i < adapter.getCount(); i++) {
			StructNote_History item = adapter.getItem(i);
			item.selected = select;
		}
		selectAll = select;
		adapter.notifyDataSetChanged();
		if (!selectAll) {
			btn_select.setText(getString(R.string.rc_select_all));
		} else {
			btn_select.setText(getString(R.string.rc_deselect_all));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		G.currentactivity = this;
		G.CheckDeveloperOpt();
	}

	private void LoadGrid(String dateSelect) {
		try {
			// Filters on the first ten characters of createdate, compared with the chosen date
			// string as an extra condition for GetNods_History.
			String _body = " and substr(createdate,1,10) ='" + dateSelect + "'";
			ArrayList<StructNote_History> Notes = LocalDataBase.GetNods_History(_body);
			// A new adapter replaces the previous one, so selection flags from an earlier date are
			// not carried over.
			adapter = new AdapterNote_History(Notes);

			lv = findViewById(R.id.listView);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					StructNote_History item = (StructNote_History) l.getItemAtPosition(position);
					// Type 2 entries open the health-check screen from their own codes and need no
					// menu lookup; every other type first loads its menu row by parentId and mid.
					if (item.type != 2) {
						G.SelectNote_ManMenu = LocalDataBase.GetMenuWithParent(item.parentId, false, false, "", " and id=" + item.mid).get(0);
						G.un.fillGroupIdFormSelectMenu();
					}

					if (item.type == 3 || item.type == -3) {
						Intent in = new Intent(G.context, Activity_MapDownload.class);
						// For map entries the odometer field carries the id passed as "srid".
						in.putExtra("srid", G.to_int(item.odometer));
						startActivity(in);
					} else if (item.type == 2) {
						Intent in = new Intent(G.context, Activity_HealthCheck.class);
						String strMidList = getMidList(item.tCodes);
						in.putExtra("menuIdList", strMidList);
						startActivity(in);
					} else {
						Intent in = new Intent(G.context, Activity_Menu.class);
						in.putExtra("parntId", "" + G.SelectNote_ManMenu.id);
						startActivity(in);
					}
				}
			});
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			G.ExceptionHandel(e);
		}
	}

	/**
	 * Splits tCodes on single spaces and appends the MID value extracted from each piece, preceded
	 * by whatever G.addStr(out, ",") returns, building the list passed as menuIdList.
	 */
	private String getMidList(String tCodes) {
		String[] arr = tCodes.split(" ");
		String out = "";
		for (String item : arr) {
			out += G.addStr(out, ",") + G.GetStrFormBracket(item, "MID");
		}
		return out;
	}

	private void selectFirstItem() {
		// An empty date list loads the empty entry list, so the select and delete buttons have an
		// adapter to work on.
		if (adapterDate.getCount() > 0) {
			SNote_Date item = adapterDate.getItem(0);
			LoadGrid(item.DataPr);
		} else LoadGrid("");
	}

	private void LoadDate() {
		try {
			String _body = "";
			ArrayList<SNote_Date> Notes = LocalDataBase.GetNods_HisDate(_body);
			adapterDate = new AdapterNote_Date(Notes);

			lvDate = findViewById(R.id.listViewDate);
			lvDate.setAdapter(adapterDate);

			lvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					SNote_Date item = (SNote_Date) l.getItemAtPosition(position);

					LoadGrid(item.DataPr);

					// The tapped position is compared with child indexes, so the highlight lands
					// on the tapped row when the first visible row is position 0.
					for (int j = 0; j < lvDate.getChildCount(); j++) {
						if (position == j) {
							lvDate.getChildAt(j).setBackgroundResource(R.color.colorAccent);
						} else {
							lvDate.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
						}
					}
					// Clears the flags on the freshly loaded entries and resets the button label
					// to select-all.
					SelectAll(false);
				}
			});
			adapterDate.notifyDataSetChanged();
			// Runs after the date adapter is set, because it reads that adapter's first item.
			selectFirstItem();
		} catch (Exception e) {
			G.ExceptionHandel(e);
		}
	}


	/**
	 * Returns the on-screen row for a visible position; for a position outside the visible range
	 * it asks the adapter for a new detached view. Example: with first visible 3 and 5 children
	 * the range is 3..7, so position 5 maps to child index 2.
	 */
	private View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

}
