/*
 * Shows the details of one selected trouble code as a list of title and text rows, first from the
 * local database and then from the server. onCreate copies the selection from
 * G.SelectTroubleCodeNode into fields, draws a placeholder list, loads the local row when the id
 * is positive, and then starts the server read. Each server row redraws the list, is written back
 * to the local database through LocalDataBase.Update_Trouble_All, and starts a version request
 * that stores its result in G.ServerdbVersin and G.ServerdbVersinDate. The refresh menu item
 * repeats the server read.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ir.teldaren.obd.listView.AdapterNote_TrubleCodeDetail;
import ir.teldaren.obd.listView.SNote_TroubleCodes;
import ir.teldaren.obd.listView.StructNote_TroubleCodesDetail;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.Tools;
import ir.teldaren.obd.utils.Webservice;

import java.util.ArrayList;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_TroubleCodeDetail extends Activity {
	private String Lan="";
	private Tools t =  new Tools(G.context);
	/**
	 * Set once in onCreate and read later by AsyncTask_ReadTRCServer.doInBackground on its
	 * background thread to build the request.
	 */
	private int TrubleId;
	private ListView listView;
	SharedPreferences prefs;

	private int eid;
	private String TrubleCode;
	private String TrubleType;
	private String TrubleLan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trouble_code_detail);

		listView=findViewById(R.id.listView);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		 // The selection is copied here once, so later changes to G.SelectTroubleCodeNode do not
		 // alter this screen.
		 TrubleId= G.SelectTroubleCodeNode.id;
		 eid = G.SelectTroubleCodeNode.eid;
		 TrubleCode = G.SelectTroubleCodeNode.Code;
		 TrubleType = G.SelectTroubleCodeNode.Type;
		 TrubleLan = ConfigActivity.getLocate(prefs);

		 // Draws the list before any data arrives; FillListView always adds the trouble-code row,
		 // so the screen is never without that row.
		 FillListView("", "", "", "", "", "");

		// The local lookup runs only for a positive id; an id of zero or below goes straight to
		// the server read.
		if (TrubleId > 0)
			LoadDataFromLocal(TrubleId, TrubleCode, TrubleLan, eid);

		// The server read always follows, so any local data is shown first and then replaced when
		// the response is drawn.
		LoadTRCFormServer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.trouble_codes_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Refresh restarts the same server read as onCreate; other items fall through to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_refresh) {
			LoadTRCFormServer();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each call builds a new list and adapter and sets it on the view, so it replaces the shown
	 * rows rather than appending. Rows keep a fixed order: code, description, meaning, symptoms,
	 * causes, solutions. Only the code row is always added.
	 */
	private void FillListView(String code, String desc, String mean, String symptoms, String causes, String solutions){
		ArrayList<StructNote_TroubleCodesDetail> nodes = new ArrayList<StructNote_TroubleCodesDetail>();
		ArrayAdapter<StructNote_TroubleCodesDetail> adapter = new AdapterNote_TrubleCodeDetail(nodes);

		// The adapter is attached while its list is still empty; the notifyDataSetChanged call at
		// the end makes the view pick up the rows added in between.
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);

		StructNote_TroubleCodesDetail node = new StructNote_TroubleCodesDetail();
		node.Title = getString(R.string.rc_lbl_trouble_code);
		node.Desc = G.to_str(code);
		nodes.add(node);

		if (!G.to_str(desc).equals("")) {
			node = new StructNote_TroubleCodesDetail();
			node.Desc = G.to_str(desc);
			node.Title = getString(R.string.rc_lbl_trouble_technical_Desc);
			nodes.add(node);
		}

		if (!G.to_str(mean).equals("")) {
			node = new StructNote_TroubleCodesDetail();
			node.Title = getString(R.string.rc_lbl_trouble_mean);
			node.Desc = G.to_str(mean);
			nodes.add(node);
		}

		if (!G.to_str(symptoms).equals("")) {
			node = new StructNote_TroubleCodesDetail();
			node.Title = getString(R.string.tcd_troubel_symptoms);
			node.Desc = G.to_str(symptoms);
			nodes.add(node);
		}
		if (!G.to_str(causes).equals("")) {
			node = new StructNote_TroubleCodesDetail();
			node.Title = getString(R.string.tcd_trouble_causes);
			node.Desc = G.to_str(causes);
			nodes.add(node);
		}
		if (!G.to_str(solutions).equals("")) {
			node = new StructNote_TroubleCodesDetail();
			node.Title = getString(R.string.tcd_trouble_solutions);
			node.Desc = G.to_str(solutions);
			nodes.add(node);
		}

			adapter.notifyDataSetChanged();
	}

	private void LoadDataFromLocal(int Id, String code, String Lan, int eId) {
		// The lookup uses the code, language and eId; the Id parameter is not passed on. Only the
		// first returned entry is shown.
		ArrayList<SNote_TroubleCodes> note = LocalDataBase.GetNods_Trouble_LocalDb(code, Lan, 0, null, eId, null, null);
		FillListView(note.get(0).Code ,note.get(0).Desc,note.get(0).Mean,note.get(0).Symptoms,note.get(0).Causes,note.get(0).Solutions);
	}
	
	// get Data From Server
	private void LoadTRCFormServer() {
		/////// if Is Network Connect //////
		if (t.isNetworkConnected()) {
			// The "" argument is not read by doInBackground, which takes its values from the
			// activity fields.
			new AsyncTask_ReadTRCServer().execute("");
		} else {
			G.makeToast(getString(R.string.rc_msg_NoAccessTo_internet));
			G.lunchNetwork();
		}
	}

	private void SyncTRCWithServer(String url) {
		/////// if Is Network Connect //////
		if (t.isNetworkConnected()) {
			// The task posts an empty body to the given url and writes every returned row into the
			// local database.
			new AsyncTask_SyncLocalDb().execute(url);
		} else {
			G.makeToast(getString(R.string.rc_msg_NoAccessTo_internet));
		}
	}

	private void getServerDataBaseVersion(){
		// The address is the concatenation of two CipherClient values, the same base used for the
		// trouble-info request.
		String serverURL = CipherClient.DomainSarviceURL() + CipherClient.versionURL();
		if (t.isNetworkConnected()) {
			new AsyncTask_GetServerDbVersion().execute(serverURL);
		} else {
			G.makeToast(getString(R.string.rc_msg_NoAccessTo_internet));
		}
	}

	private class AsyncTask_ReadTRCServer extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject _object = new JSONObject();
			String response = "";
			String  json = "";
			try {
				String URL = CipherClient.DomainSarviceURL() + CipherClient.trouble_infoURL();


				_object.put(CipherClient.action(), CipherClient.read());
				_object.put("tc", TrubleCode);
				_object.put("id", TrubleId);
				// The language is read from prefs again here rather than taken from TrubleLan.
				_object.put("lan", ConfigActivity.getLocate(prefs));
				// The type value passes through String_ASE and then String_Enc with true flags;
				// the response fields below go through the same pair nested the other way with
				// false flags.
				_object.put("type", G.String_Enc(G.String_ASE("General", true), true));
				_object.put("uid", G.USer_ID);
				_object.put("app_version", G.app_Version());
				new ArrayList<StructNote_TroubleCodesDetail>();
				json = _object.toString();
				// Webservice
				Webservice webPost = new Webservice();

				// Get data From Server By Webservice
				response = webPost.performPostCall(URL, json);
			} catch (JSONException ee) {
				// On a JSONException no request is sent and response stays "", so onPostExecute
				// takes the empty-string branch and shows the not-found message.
				G.ExceptionHandel(ee);
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result){
			if(result==null){
				G.makeToast(getString(R.string.rc_msg_ErrorReciveDataFromInternet));

			}else{			
				// Only the exact text "[]\n" matches here; "[]" without the newline is parsed as
				// an empty array, the loop does not run, and no message is shown.
				if(result.equalsIgnoreCase("[]\n")){
					G.makeToast(getString(R.string.rc_msg_NotFoundDataInserver));
				}else
				{
				try {

					if(!result.trim().equalsIgnoreCase("")){
					JSONArray jarry=new JSONArray(result);

						for (int i = 0; i < jarry.length(); i++) {
							JSONObject jo=jarry.getJSONObject(i);
							// The decoded strings are used only for display; the database update
							// below receives the raw fields as they arrived.
							String Desc= G.String_ASE(G.String_Enc(jo.getString("trc_tdesc"), false), false);
							String Mean= G.String_ASE(G.String_Enc(jo.getString("trc_mean"), false), false);
							String Symptoms= G.String_ASE(G.String_Enc(jo.getString("trc_symptoms"), false), false);
							String Causes= G.String_ASE(G.String_Enc(jo.getString("trc_causes"), false), false);
							String Solutions= G.String_ASE(G.String_Enc(jo.getString("trc_solutions"),false),false);

							String trc_code= jo.getString("trc_code");
							String lan= jo.getString("trc_lan");
							String type= jo.getString("trc_type");
							String trc_tdesc= jo.getString("trc_tdesc");
							int iid= G.to_int(jo.getString("trc_id"));

							// Every element redraws the whole list, so when the array holds
							// several rows, the last one is what stays on screen.
							FillListView(trc_code, Desc, Mean, Symptoms, Causes, Solutions);
							// The last argument is the trc_id again as text, whereas
							// AsyncTask_SyncLocalDb passes the response's eid field in that place.
							LocalDataBase.Update_Trouble_All(iid, lan, trc_code, type, trc_tdesc,jo.getString("trc_mean"),jo.getString("trc_symptoms"),jo.getString("trc_causes"),jo.getString("trc_solutions"), "" + iid); /////// Sync local Db with Server
							G.makeToast(getString(R.string.rc_msg_update_is_complte));

							// A version request is started once per array element.
							getServerDataBaseVersion();
						}

					} else
						G.makeToast(getString(R.string.rc_msg_NotFoundDataInserver));
				} catch (JSONException ee) {
					G.ExceptionHandel(ee);
				}
		
			}
		}
		}
	}

	private class AsyncTask_SyncLocalDb extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Webservice
			Webservice webPost = new Webservice();
			// Posts an empty body to the URL given to execute; the response string goes unchanged
			// to onPostExecute.
			String response = "";
			// Get data From Server By Webservice
			response = webPost.performPostCall(params[0], "");
			return response ;
		}

		@Override
		protected void onPostExecute(String result){
			if(result==null)
				G.makeToast(getString(R.string.rc_msg_ErrorReciveDataFromInternet));
			else{
				try {
					// Unlike the read task, the result is not trimmed, so whitespace-only text
					// reaches the JSONArray parser and ends in the JSONException handler.
					if(!result.equalsIgnoreCase("")){
						JSONArray jarry=new JSONArray(result);
						for (int i = 0; i < jarry.length(); i++) {
							JSONObject jo=jarry.getJSONObject(i);
							// Writes each row as received, with eid taken from the row itself, and
							// shows the completion message once after the loop.
							LocalDataBase.Update_Trouble_All(G.to_int(jo.getString("trc_id")), jo.getString("trc_lan"), jo.getString("trc_code"), jo.getString("trc_type"), jo.getString("trc_tdesc"),jo.getString("trc_mean"),jo.getString("trc_symptoms"),jo.getString("trc_causes"),jo.getString("trc_solutions"), jo.getString("eid")); /////// Sync local Db with Server
						}
						G.makeToast(getString(R.string.rc_msg_SyncLocalDataBaseIsComplate));
					} else
						G.makeToast(getString(R.string.rc_msg_NotFoundDataInserver));
				} catch (JSONException ee) {
					G.ExceptionHandel(ee);
				}
			}
		}
	}

	private class AsyncTask_GetServerDbVersion extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Webservice
			Webservice webPost = new Webservice();
			// Same empty-body POST as the sync task, here aimed at the version address built in
			// getServerDataBaseVersion.
			String response = "";
			// Get data From Server By Webservice
			response = webPost.performPostCall(params[0], "");
			return response ;
		}

		@Override
		protected void onPostExecute(String result){
			if(result==null) {
				G.makeToast(getString(R.string.rc_msg_ErrorReciveDataFromInternet));
				G.makeToast("");

			} else {
				try {

					if(!result.equalsIgnoreCase("")){
						JSONArray jarry=new JSONArray(result);
						for (int i = 0; i < jarry.length(); i++) {
							JSONObject jo=jarry.getJSONObject(i);
							// When the array has several elements, the last one's values remain in
							// G. A non-numeric value makes Integer.parseInt throw
							// NumberFormatException, which the JSONException handler below does
							// not catch.
							G.ServerdbVersin = Integer.parseInt(jo.getString("ver_dbverlastnum"));
							G.ServerdbVersinDate = jo.getString("ver_dbverlastdate");
						}
					} else
					{
						G.makeToast(getString(R.string.rc_msg_NotFoundDataInserver));
					}
				} catch (JSONException ee) {
					G.ExceptionHandel(ee);
				}

			}
		}
	}
}
