/*
 * Lists the map sets stored for the selected ECU, filtered by typed text or by a group spinner,
 * and runs an automatic search that narrows the list to the sets matching the connected ECU. The
 * search button asks the activity's cnMan to connect to the device. When the listener reports
 * success, SearchTask runs in the background: it connects to the ECU, sends each candidate set's
 * identification commands and records matches. Matches reach the UI through publishProgress("1"),
 * which reloads the grid filtered by findIds. The cancel flag, findIds and eid are shared between
 * the UI thread and the task. Tapping a row opens the download screen unless the row's pattern
 * blocks it.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.listView.AdapterNote_mts;
import ir.teldaren.obd.listView.SNote_ManMenu;
import ir.teldaren.obd.listView.SNote_eSearch;
import ir.teldaren.obd.listView.SNote_mth;
import ir.teldaren.obd.listView.SNote_mts;
import ir.teldaren.obd.listView.SNote_mtsdf;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.MessageBoxClass;
import ir.teldaren.obd.utils.cn.cnMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_MapSearch extends Activity {

	ProgressBar prog;
	/**
	 * Stays -1 unless a menu item is selected in G, and every query in this class filters on it.
	 */
	private int eid = -1;
	SharedPreferences prefs;
	SearchTask gtct;

	Button btn_autoSearch;
	EditText inputSearch;

	cnMan cnm = new cnMan();
	MessageBoxClass msg = new MessageBoxClass();
	/**
	 * Reset by SearchEcu and set by the dialog's end button or by progress code "4"; the
	 * background loop reads it between commands.
	 */
	private boolean cancel;
	Spinner sp_dump_group;
	/**
	 * Written on the background thread and read on the UI thread when building the grid filter for
	 * progress code "1".
	 */
	List<Integer> findIds;
	AdapterNote_mts adapter;
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetObject();
		G.currentactivity = this;
		LoadGrid("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		G.CheckDeveloperOpt();
		G.currentactivity = this;

		G.CheckDeveloperOpt();

	}

	private void SetObject() {
		setContentView(R.layout.layout_mts);

		inputSearch = findViewById(R.id.inputSearch);
		sp_dump_group = findViewById(R.id.sp_dump_group);

		// Filters whichever adapter LoadGrid last created; the typed text is not reapplied when
		// LoadGrid builds a new adapter.
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// When user changed the Text
				adapter.getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (G.SelectNote_ManMenu != null)
			this.eid = G.SelectNote_ManMenu.eid;
		G.un.fillGroupIdFormSelectMenu();

		setSpnData();

		btn_autoSearch = findViewById(R.id.btn_autosearch);
		lv = findViewById(R.id.listView);
		btn_autoSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View salam) {
				// Re-enabled only by the device-ok or device-not-ok callbacks, so a second search
				// cannot start while a connect attempt is pending.
				btn_autoSearch.setEnabled(false);
				SearchEcu();
			}
		});

		SetupCmManager();

	}

	public void setSpnData() {
		final ArrayList<SNote_mth> listMth = LocalDataBase
				.GetNods_mth(" and eid=" + eid);
		// The "All" entry at index 0 makes the spinner positions one more than the database rows.
		listMth.add(0, new SNote_mth(0, "All"));
		ArrayAdapter<SNote_mth> adapter = new ArrayAdapter<SNote_mth>(
				G.context,
				android.R.layout.simple_spinner_dropdown_item, listMth);
		sp_dump_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// For example, choosing position 2 whose row has id 7 reloads the grid with "
				// mhid=7"; position 0 reloads it unfiltered.
				if (position > 0) {
					LoadGrid(" mhid=" + listMth.get(position).id);
				} else {
					LoadGrid("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		sp_dump_group.setAdapter(adapter);
	}

	public Activity_MapSearch() {

	}

	private void LoadGrid(String mapFilter) {
		try {

			ArrayList<SNote_mtsdf> list = LocalDataBase.GetNods_mtsdf(eid, 0,
					mapFilter);
			adapter = new AdapterNote_mts(list);
			lv = findViewById(R.id.listView);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					SNote_mtsdf DumpFull = (SNote_mtsdf) adapter
							.getItemAtPosition(position);

					// Value read from the row's m_pattern under the NOBD key; zero opens the
					// download screen with the row id as srid, anything else shows an alert whose
					// text is the property named under MSG.
					int noneObdDownload = G.GIFB(DumpFull.m_pattern, "NOBD");

					if (noneObdDownload == 0) {

						Intent Activity_Map_Download = new Intent(
								G.context, Activity_MapDownload.class);
						Activity_Map_Download.putExtra("srid", DumpFull.id);
						startActivity(Activity_Map_Download);
					} else {

						msg.Title = G
								.getStringResByID(R.string.noObdDownload);
						msg.MsgText = LocalDataBase.get_propName(G.GIFB(
								DumpFull.m_pattern, "MSG"));
						msg.ShowAlertMessage();
					}

				}
			});

			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			G.ExceptionHandel(e);
		}
	}

	private void SearchEcu() {
		cancel = false;
		// Only starts the device connection; the outcome arrives through the listener installed by
		// SetupCmManager.
		cnm.execute_TryConnectDevice();
	}

	private void SetupCmManager() {
		cnm.setCnManagerListener(new cnMan.CnManagerListener() {

			@Override
			public void onConnectionSatelliteOk() {
			}

			@Override
			public void onConnectionSatelliteNotOk() {
			}

			@Override
			public void onConnectionECUOk(SNote_ManMenu selectNote_ManMenu) {

			}

			@Override
			public void onConnectionDeviceStart() {

			}

			@Override
			public void onConnectionDeviceOk() {
				btn_autoSearch.setEnabled(true);
				// The flag was cleared by SearchEcu, so it is set only if the user ended the
				// dialog during the connect.
				if (!cancel) // if cancel button is clicked
				{
					gtct = new SearchTask();
					gtct.execute("");
				}

			}

			@Override
			public void onConnectionDeviceNotOk() {
				btn_autoSearch.setEnabled(true);
				cnm.ShowConnectionError();

			}

			@Override
			public void onConnectionECUNotOk() {
				cnm.ShowConnectionError();
			}

			@Override
			public void onSetNetworkStatus() {

			}
		});

	}

	/**
	 * Returns "NOECUCN", "ECUNOATFOUND", "" or null, which onPostExecute turns into an alert or a
	 * closed dialog.
	 */
	private class SearchTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			boolean ecuNotFound = false;
			// A separate local cnMan handles the ECU connect and session close; the activity's cnm
			// is used only for device events and error messages.
			cnMan cnm = new cnMan();

			Run_Request rc = new Run_Request();
			ArrayList<Response> resp = null;
			try {
				synchronized (this) {
					int groupId = getGroupid(eid);
					boolean exist = false;
					boolean con = cnm.execute_TryConnect(
							groupId, eid, false, false);

					if (con)
					{
						// Stops at the first set whose own responses all validate, or after the
						// first set that yields any match through the cross-set search.
						for (SNote_mts mts : LocalDataBase.getMapSarah(eid)) {
							if (cancel)
								return "";

							if (cancel)
								return "";

							// Sends only the commands linked to this set in dig_esearch, and resp
							// keeps the last set's responses.
							resp = rc.exe_cmd(LocalDataBase
									.get_CmdArrayList(-1,
											" and id in (SELECT     cid FROM         dig_esearch WHERE     (mtsid = "
													+ mts.id + ")) "), true);

							if (!cancel && G.checkSuccessRsp(resp)) {

								// When the responses do not all fit this set, getMapSearchWithResp
								// checks them against every set of the ECU instead.
								if (!isRespValid(resp, mts.id)) {
									findIds = getMapSearchWithResp(resp);

									for (int mid : findIds) {
										if (mid > 0) {
											addMid(mid);
											exist = true;
										}
									}
									// Set while no candidate has been found; a later match clears it.
									ecuNotFound = !exist;

								} else {
									findIds = new ArrayList<Integer>();
									findIds.add(mts.id);
									addMid(mts.id);
									ecuNotFound = false;
									break;
								}
							}

							if (exist)
								break;
						}

					}

					// A failed ECU connection is reported before any not-found result.
					if (!con) {
						return "NOECUCN";
					}

					if (ecuNotFound) {
						return "ECUNOATFOUND";

					}

					if (cancel)
						return "";
					// Reached only when the search ran to its end; cancellation and early returns
					// skip closing the session.
					cnm.runCloseSessionCmd(groupId);

				}
				publishProgress("5");

			} catch (CloneNotSupportedException ex) {
				G.ExceptionHandel(ex);
				return null;
			} catch (NoDataException ex2) {
				// A null result falls to the else branch of onPostExecute, which closes the
				// progress dialog.
				return null;
			} catch (Exception ex) {
				G.ExceptionHandel(ex);
			}
			return "";
		}

		private void addMid(int mid) {
			// Needs G.SelectNote_ManMenu set; each match is stored as a history row of type 3
			// labeled with the auto-search string.
			LocalDataBase.Insert_History(G.SelectNote_ManMenu.id,
					mid + "", 3, getString(R.string.lbl_AutoSearch));

			publishProgress("1");

		}

		@Override
		protected void onPreExecute() {

			try {

				msg.Title = G.getStringResByID(R.string.lbl_AutoSearch);
				msg.MsgText = G
						.getStringResByID(R.string.lbl_AutoSearch_dump);
				// The end button on the progress dialog calls stop_run_cmd_task through this
				// listener.
				msg.MsgProgressType = MessageBoxClass.MessageButtonProgressType.end;
				msg.setProgressListener(new MessageBoxClass.MsgBoxProgressListener() {
					@Override
					public void OnMessageEnd() {
						stop_run_cmd_task();
					}
				});
				msg.ShowProgressMessageInBack();

			} catch (Exception ex) {
				G.ExceptionHandel(ex);
			}
		}

		private void stop_run_cmd_task() {
			// Only raises the flag; a command already running finishes and the loop exits at its
			// next check.
			cancel = true;

		}

		@Override
		protected void onProgressUpdate(String... prog) {
			super.onProgressUpdate(prog);
			if (prog[0].equals("0")) {
				Activity_MapSearch.this.prog.setProgress(G
						.to_int(prog[1]) * 100 / G.to_int(prog[2]));
				Activity_MapSearch.this.prog.setMax(100);
			}
			if (prog[0].equals("1")) {

				// Every match triggers a full reload, so the grid shows only the sets in findIds
				// at that moment.
				LoadGrid("   dig_mts.ID in ("
						+ G.intArrayToStr(findIds) + ")");
			}
			if (prog[0].equals("4")) {
				stop_run_cmd_task();
				cnm.ShowConnectionError();
			}
		}

		@Override
		protected void onPostExecute(String thing) {

			if ("NOECUCN".equals(thing)) {
				msg.ShowAlertMessage(R.string.lbl_AutoSearch,
						R.string.Connect_ecu_error_fail,
						MessageBoxClass.MessageIconType.error,
						MessageBoxClass.MessageButtonAlertType.ok, false);
			}
			// Because this check is separate, "NOECUCN" shows its alert and then also reaches
			// closeMessageBox.
			if ("ECUNOATFOUND".equals(thing)) {
				msg.ShowAlertMessage(R.string.lbl_AutoSearch,
						R.string.ecu_notFound,
						MessageBoxClass.MessageIconType.error,
						MessageBoxClass.MessageButtonAlertType.ok, false);
			} else {
				msg.closeMessageBox();
			}

		}

	}

	private int getGroupid(int eid2) {
		int gr = LocalDataBase.getEcuInitGroupId(eid2);
		// A zero group id from the ECU row means none is stored, so the global init group from G
		// is used.
		if (gr == 0) {
			gr = G.un.init_group_id;
		}
		return gr;
	}

	private void refreshListView() {
		if (adapter != null && lv != null) {
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	// ids of the map sets that matched every one of the responses
	private List<Integer> getMapSearchWithResp(ArrayList<Response> resp) {
		// Counts matching entries per map set id, and a set is added once its count reaches the
		// number of responses.
		List<Integer> foundIds = new ArrayList<>();
		String cidFilter = "";
		for (Response r : resp) {
			// For command ids 3 and 8 this builds " cid=3 or  cid=8", limiting the query to
			// entries for the sent commands.
			cidFilter = cidFilter + (cidFilter.isEmpty() ? "" : " or ") + " cid=" + r.cmd_id + "";
		}
		ArrayList<SNote_eSearch> searchList = LocalDataBase.GetESearchListWithFilter("  mtsid >0 and  eid=" + eid
				+ " and  (" + cidFilter + ") ");
		HashMap<Integer, Integer> matchCounts = new HashMap<>();
		for (Response r : resp) {
			for (SNote_eSearch search : findESearch(searchList, r.cmd_id, r.value)) {
				matchCounts.put(search.mtsid, G.nvl(matchCounts.get(search.mtsid)) + 1);
				// For example, with two responses, set 12 matching both reaches 2 and is added,
				// while set 15 matching one stays out.
				if (matchCounts.get(search.mtsid).intValue() == resp.size()) {
					foundIds.add(search.mtsid);
				}
			}
		}
		return foundIds;
	}

	private ArrayList<SNote_eSearch> findESearch(ArrayList<SNote_eSearch> searchList, int cmdId, String value) {
		ArrayList<SNote_eSearch> matches = new ArrayList<>();
		for (SNote_eSearch search : searchList) {
			// An entry containing "%" loses its last two characters, and the rest must be a prefix
			// of the response value; the change is written back into the list entry.
			if (search.repval.contains("%") && search.repval.length() > 0) {
				search.repval = search.repval.substring(0, search.repval.length() - 2);
			}
			if (search.cid == cmdId && value.startsWith(search.repval)) {
				matches.add(search);
			}
		}
		return matches;
	}

	/**
	 * True only when the list is non-empty and every response has a matching entry for this set.
	 */
	private boolean isRespValid(ArrayList<Response> resp, int mid) {
		for (Response r : resp) {
			SNote_eSearch dd = LocalDataBase.GetEcuSearchNodeWithRsp(
					r.value, r.cmd_id, " and mtsid=" + mid);
			if (dd == null)
				return false;
		}

		return resp.size() > 0;
	}

	private SNote_ManMenu getEcu(ArrayList<SNote_ManMenu> findEcuList, int findgid) {
		return null;
	}

}
