/*
 * Keeps the local database in step with a remote web service and uploads locally collected
 * diagnostic, trouble, trip and location data to it. Public entry points check connectivity
 * through G and then start an AsyncTask, except Save_TripId, which posts on the calling thread.
 * Each request is a JSON object that usually carries uid and app_version, is posted through
 * Webservice.performPostCall, and is judged by its Success or Code fields. Outcomes travel as
 * integer codes through publishProgress to each task's onProgressUpdate, which shows toasts or
 * changes the text of the shared progressDialog. Log upload is chained: Send_log_to_server asks
 * for car info, Send_log_Task sends the command and error logs, and its onPostExecute starts the
 * trouble upload.
 */
package ir.teldaren.obd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Base64;
import android.widget.EditText;

import ir.teldaren.obd.R;
import ir.teldaren.obd.listView.StructNote_CmdLog;
import ir.teldaren.obd.listView.StructNote_Error_Log;
import ir.teldaren.obd.listView.StructNote_Trouble_Log;
import ir.teldaren.obd.trips.ObdReading;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataBaseSync {
    /**
     * Message codes passed as progress values and matched in each task's onProgressUpdate switch;
     * they work as case labels because they are final and initialised with constants, and each
     * must stay distinct so that a switch picks a single branch.
     */
    final int rc_msg_SyncLocalDataBaseIsComplate = 1;
    final int rc_msg_ErrorReciveDataFromInternet = 2;
    final int rc_msg_NotFoundDataInserver = 3;
    final int rc_msg_Error = 4;
    final int rc_msg_send_data_success = 5;
    final int rc_msg_NotFound_CMD_DataInserver = 6;
    final int rc_msg_NotFound_Trubule_DataInserver = 7;
    final int rc_msg_NotFound_Menu_DataInserver = 8;
    final int rc_msg_SyncTroubleIsComplate = 9;
    final int rc_msg_SyncMenuIsComplate = 10;
    final int rc_msg_SyncCmdIsComplate = 11;
    final int rc_msg_SyncTrouble = 12;
    final int rc_msg_SyncMenu = 13;
    final int rc_msg_SyncCmd = 14;
    final int rc_msg_InvalidVersion = 15;
    final int rc_msg_ErrorReciveData = 16;
    final int rc_msg_InvalidUser = 17;
    final int rc_msg_SyncMakData = 18;
    final int rc_msg_SyncMakDataIsComplate = 20;
    final int rc_msg_SyncOther = 21;
    final int rc_msg_SyncOtherComplate = 22;
    final int rc_msg_SyncTry = 23;
    final int rc_msg_imge = 24;
    final int rc_msg_imge_error = 25;
    final int rc_msg_step = 26;
    final int rc_dump_file = 27;
    /**
     * Owner of the progress dialogs and source of their strings; the sync task's dialog is built
     * on it in onPreExecute.
     */
    private Activity activity;
    /**
     * Shared by every task: each onPreExecute assigns a new dialog here, and each onPostExecute
     * dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    Send_Trip_Task tsk;

    /**
     * Only stores the activity; no task starts until one of the public methods is called.
     */
    public LocalDataBaseSync(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the full download sync only when G reports a network connection, otherwise shows a
     * toast and does nothing else. A new task object is built on every call because an AsyncTask
     * instance can be executed only once.
     */
    public void checkSyncLocalDatabase(boolean userInput) {
        if (G.isNetworkConnected()) {
            new AsyncTask_SyncLocalDb().execute("");
        } else {
            G.makeToast(G.context.getString(R.string.rc_msg_NoAccessTo_internet));
        }

    }

    /**
     * Counts what is waiting to be sent, toasts each count, and only prompts for car info (which
     * starts the upload) when something is waiting and the network is up. All exceptions,
     * including failures reading the local database, end in G.ExceptionHandel without sending
     * anything.
     */
    public void Send_log_to_server() {
        try {
            int Count_Cmd = 0;
            boolean result;
            // True means command logs are kept in the local database, so they are counted there;
            // false means only the in-memory list G.ObdCmdLog is counted.
            result = ConfigActivity.getLog_storage(G.prefs);
            if (result) {
                Count_Cmd = LocalDataBase.GetNods_Cmd_log("").size();
            } else {
                Count_Cmd = G.ObdCmdLog.size();

            }
                // One toast per log kind, so the user sees two toasts before any dialog appears.
                if (Count_Cmd == 0)
                    G.makeToastLong(G.context.getString(R.string.rc_msg_no_cmd_log_for_send));
                else
                    G.makeToastLong(G.context.getString(R.string.rc_cmd_log_ready_to_send));
            // Error logs are always read from the local database, whatever the storage setting.
            int Count_Errr = LocalDataBase.GetNods_error_log().size();
            if (Count_Errr == 0)
                G.makeToastLong(G.context.getString(R.string.rc_msg_no_erro_log_for_send));
            else
                G.makeToastLong(G.context.getString(R.string.rc_msg_error_log_ready_for_send));

            // With both counts zero no dialog is shown, so Send_log_Task does not run and the
            // trouble upload chained after it does not start either.
            if (Count_Errr > 0 || Count_Cmd > 0) {

                if (G.isNetworkConnected())
                {
                    GetCarInfo();
                } else
                    G.makeToast(G.context.getString(R.string.rc_msg_NoAccessTo_internet));
            }
        } catch (Exception ex) {
            G.ExceptionHandel(ex);
        }

    }
    /**
     * Entry point for the trouble-log upload; it is called directly or from
     * Send_log_Task.onPostExecute, and checks the network again each time.
     */
    public   void  Send_trouble_to_server()
    {
        if (G.isNetworkConnected())
            new Send_Trouble_Task().execute("");
        else {
            G.makeToast(G.context.getString(R.string.rc_msg_NoAccessTo_internet));
        }
    }
    /**
     * Runs two blocking posts on the caller's thread: SendTrip gets or creates the trip id from
     * the first reading, then SendLocation uploads every reading under that id. Returns the trip
     * id, or 0 when offline, when the server refuses, or when an exception is caught; an empty
     * list makes get(0) throw and also yields 0.
     */
    public int  Save_TripId( ArrayList<ObdReading> GPS_Data) {
        int id=0;
        if (G.isNetworkConnected())
         try {
             // SendTrip writes the new id into this same object, and SendLocation reads the id
             // back from GPS_Data.get(0), so this call must come first.
             ObdReading obdr = GPS_Data.get(0);
             id = SendTrip(obdr);
              // Its locationId result is not used; the method still returns the trip id.
              SendLocation(GPS_Data);
            }
          catch (Exception e) {
             e.printStackTrace();
         }

        else {
            G.makeToast(G.context.getString(R.string.rc_msg_NoAccessTo_internet));
        }
        return id;
    }
    /**
     * Flag 0 is Base64.DEFAULT. Base64.decode throws IllegalArgumentException on malformed input,
     * and BitmapFactory returns null when the bytes are not a decodable image.
     */
    private Bitmap getBitmapFromString(String stringPicture) {

        byte[] bytearray = Base64.decode(stringPicture, 0);
        return BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);
    }

    /**
     * Callback run on the UI thread from onPostExecute of the download sync and of the log upload
     * task.
     */
    public interface SyncListener {
        void onSyncComplete();
    }

    /**
     * Null means no one is notified; setCustomObjectListener replaces any earlier listener.
     */
    private SyncListener listener = null;

    public void setCustomObjectListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the dialog on G.currentactivity rather than on the stored activity, so that activity
     * must still be showing. The typed text becomes params[0] of Send_log_Task and is sent as the
     * description field; Cancel closes the dialog and sends nothing.
     */
    private void GetCarInfo() {
        AlertDialog.Builder alert = new AlertDialog.Builder(G.currentactivity);
        alert.setTitle(G.context.getString(R.string.get_car_info));
        final EditText input = new EditText(G.currentactivity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);
        // OK passes the text even when it is empty; no check is made before the upload starts.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new Send_log_Task().execute(input.getText().toString());
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();

    }

    /**
     * Returns the reading's trip id without a network call when it is already positive. Otherwise
     * it posts uid, version and the reading's position, and on a Success value containing "true"
     * parses tripId with G.to_int and stores it in the reading. A null, empty or literal "null"
     * response, or any other Success value, leaves the result 0.
     */
    public int SendTrip(ObdReading obdr) {
        int id = 0;
        if (obdr.getTripId() >0)
            return obdr.getTripId();
        JSONObject metaData = new JSONObject();
        try {
            String Url = CipherClient.DomainSarviceURL() + CipherClient.SendTripURL();
            metaData.put("uid", G.USer_ID);
            metaData.put("app_version", G.app_Version());
            metaData.put("alt", obdr.getAltitude());
            metaData.put("lat", obdr.getLatitude());
            // The longitude is sent under the key "lan" here, while SendLocation uses "lng".
            metaData.put("lan", obdr.getLongitude());
            String jsonData = metaData.toString();
            Webservice webservice = new Webservice();
            //Getting response from server
            String response = webservice.performPostCall(Url, jsonData);
            // Checks for null, an empty body and the text "null" before parsing, so none of these
            // reach the JSONObject constructor.
            if (response != null && !response.equals("") && !response.equals("null")) {
                JSONObject jsonDataObj = new JSONObject(response);
                // contains is used rather than equals, so any Success string holding "true" counts
                // as success.
                if (jsonDataObj.getString("Success").contains("true")) {

                    id= G.to_int(jsonDataObj.getString("tripId"));
                    obdr.setTripId(id);
                }

            }
        } catch (JSONException ex) {
            G.ExceptionHandel(ex);
        }
        return id;
    }
    /**
     * Sends every reading in one post under location_list, using the trip id of the first reading,
     * so SendTrip must have set it. Returns the server's locationId on success, else 0; JSON
     * errors are handed to G.ExceptionHandel.
     */
    public int SendLocation(  ArrayList<ObdReading> GPS_Data) {
        JSONObject metaData = new JSONObject();
        int id=0;
        try {
            String Url = CipherClient.DomainSarviceURL() + CipherClient.SendLocationURL();
            metaData.put("tripId", GPS_Data.get(0).getTripId());
            metaData.put("uid", G.USer_ID);
            metaData.put("app_version", G.app_Version());
            List<JSONObject> obj=new ArrayList<>();
            // One object per reading, in list order, with position, speed, rpm, fuel, air flow,
            // temperature and timestamp fields.
            for (ObdReading reading:GPS_Data) {
                JSONObject jsonDataSub = new JSONObject();
                jsonDataSub.put("lng", reading.getLongitude());
                jsonDataSub.put("lat", reading.getLatitude());
                  jsonDataSub.put("alt", reading.getAltitude());
                  jsonDataSub.put("spd", reading.getSpd());
                  jsonDataSub.put("rpm", reading.getRpm());
                  jsonDataSub.put("fc", reading.getFc());
                  jsonDataSub.put("maf", reading.getMaf());
                  jsonDataSub.put("tmp", reading.getTmp());
                  jsonDataSub.put("ldate", reading.getTimestamp());
                obj.add(jsonDataSub);
               }
        metaData.put("location_list", obj);
            String jsonData = metaData.toString();
            Webservice webservice = new Webservice();
            //Getting response from server
            String response = webservice.performPostCall(Url, jsonData);
            // Logs the raw response, including null, under the dev_post tag before it is checked.
            G.debug("dev_post", response);
            if (response != null && !response.equals("") && !response.equals("null")) {

                JSONObject jsonDataObj = new JSONObject(response);
                if (jsonDataObj.getString("Success").contains("true")) {
                    id= G.to_int(jsonDataObj.getString("locationId"));
                }

            }
        } catch (JSONException ex) {
            G.ExceptionHandel(ex);
        }
        return id;
    }
    /**
     * Uploads trouble-code log rows behind a non-cancelable spinner, then reports one success or
     * error code for a toast.
     */
    private class Send_Trouble_Task extends AsyncTask<String, Integer, String> {
        /**
         * Collects every row from LocalDataBase.GetNods_Trouble_log into dig_list, each repeating
         * uid and app_version, and posts them once. On success it calls Update_All_Send_Log_Dig
         * before publishing the success code.
         */
        private String Sendtruble(  ) {

            JSONObject metaData = new JSONObject();
            String response = "";
            try {
                String Url = CipherClient.DomainSarviceURL() + CipherClient.SendtrubleURL();
                // The action key name comes from CipherClient, with the literal operation name
                // insert_trouble as its value.
                metaData.put(CipherClient.action(), "insert_trouble");
               metaData.put("CarInfo", "");
               metaData.put("uid", G.USer_ID);
                metaData.put("app_version", G.app_Version());
               List<JSONObject> obj=new ArrayList<>();
                    for (StructNote_Trouble_Log Dg:LocalDataBase.GetNods_Trouble_log() ) {
                        JSONObject jsonDataSub = new JSONObject();
                        jsonDataSub.put("cmd_rsp", Dg.cmd_rsp);
                        jsonDataSub.put("digdate", Dg.digdate);
                        jsonDataSub.put("freeze_frame", Dg.freeze_frame);
                        jsonDataSub.put("trouble_code", Dg.trouble_code);
                        jsonDataSub.put("uid", G.USer_ID);
                        jsonDataSub.put("app_version", G.app_Version());
                        obj.add(jsonDataSub);
                    }
                    metaData.put("dig_list", obj);
                String jsonData = metaData.toString();
                Webservice webservice = new Webservice();
                //Getting response from server
                response = webservice.performPostCall(Url, jsonData);
                G.debug("dev_post",response);
                // A null, empty or "null" response publishes no code, so the user sees no toast;
                // the dialog just closes in onPostExecute.
                if (response != null && !response.equals("") && !response.equals("null")) {
                    JSONObject jsonDataObj = new JSONObject(response);
                    if (jsonDataObj.getString("Success").contains("true")) {
                        LocalDataBase.Update_All_Send_Log_Dig();
                        publishProgress(rc_msg_send_data_success);
                    } else
                        publishProgress(rc_msg_Error);
                }
            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
                publishProgress(rc_msg_Error);
            }

            // The response is returned, but doInBackground discards it.
            return response;
        }

        /**
         * Runs on the UI thread before doInBackground; the dialog is not cancelable, so it stays
         * up until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(progressDialog.STYLE_SPINNER);
            progressDialog.setMessage(activity.getString(R.string.dialog_sending_title));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Catches everything so that doInBackground returns normally and onPostExecute still
            // dismisses the dialog after an unexpected runtime error.
            try {
                Sendtruble();
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first value is read; it is a message code, and codes other than success and
            // error are ignored.
            int msgcode = values[0];
            switch (msgcode) {
                case rc_msg_send_data_success:
                    G.makeToast(G.context.getString(R.string.rc_msg_SendDataIsComplate));
                    break;
                case rc_msg_Error:
                    G.makeToast(G.context.getString(R.string.rc_msg_error_send_data));
                    break;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
        }
    }
    private class Send_Trip_Task extends AsyncTask<ObdReading, Integer, Integer> {

        @Override
        protected Integer doInBackground(ObdReading... obdr) {
            for (ObdReading reading:obdr) {
            }

            return 0;
        }


        /**
         * Handles codes the same way as Send_log_Task: a success code empties the in-memory
         * command log and shows a toast.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int msgcode = Integer.parseInt(values[0].toString());
            switch (msgcode) {
                case rc_msg_send_data_success:
                    G.ObdCmdLog = new ArrayList<StructNote_CmdLog>();
                    G.makeToast(G.context.getString(R.string.rc_msg_SendDataIsComplate));
                    break;
                case rc_msg_Error:
                    G.makeToast(G.context.getString(R.string.rc_msg_error_send_data));
                    break;
            }

        }


    }
    /**
     * Uploads the command log and then the error log on one background thread. After both finish
     * it notifies the listener and starts the trouble upload; params[0] is the car info text typed
     * in GetCarInfo.
     */
    private class Send_log_Task extends AsyncTask<String, Integer, String> {
        /**
         * Chooses the source by the storage setting: in database mode G.ObdCmdLog is first
         * replaced with the stored rows, otherwise the in-memory list is sent as it is. Request
         * and response text go through G.String_ASE with true before they are added.
         */
        private String SendCmdLog( String CarInfo) {

            JSONObject metaData = new JSONObject();
            String response = "";
            boolean result;
            result = ConfigActivity.getLog_storage(G.prefs);
            try {


                String Url = CipherClient.DomainSarviceURL() + CipherClient.SendCmdlogURL();
                metaData.put(CipherClient.action(), "insert_cmd");
                // CarInfo is sent empty; the user's text travels in description instead.
                metaData.put("CarInfo", "");
                metaData.put("uid", G.USer_ID);
                metaData.put("eid", G.un.eid);
                metaData.put("app_version", G.app_Version());
                metaData.put("description",CarInfo);
                List<JSONObject> obj=new ArrayList<>();
                if (result) {
                 // Overwrites the global list with the database rows, so those rows stay in memory
                 // until a success code resets G.ObdCmdLog in onProgressUpdate.
                 G.ObdCmdLog   = LocalDataBase.GetNods_Cmd_log("");
                }
                JSONObject jsonDataSub;
                for (StructNote_CmdLog Dg :G.ObdCmdLog ) {
                    jsonDataSub = new JSONObject();
                    jsonDataSub.put("req", G.String_ASE(Dg.Str_req,true));
                    jsonDataSub.put("cid", Dg.cmdid);
                    jsonDataSub.put("resp", G.String_ASE(Dg.Str_resp,true));
                    jsonDataSub.put("cmdtime", Dg.datetime);
                    jsonDataSub.put("uid", G.USer_ID);
                    jsonDataSub.put("type", Dg.type);
                    jsonDataSub.put("eid",Dg.eid );
                    jsonDataSub.put("app_version", G.app_Version());
                    obj.add(jsonDataSub);
                }
                metaData.put("cmd_list", obj);
                String jsonData = metaData.toString();
                Webservice webservice = new Webservice();
                //Getting response from server
                response = webservice.performPostCall(Url, jsonData);
                G.debug("dev_post",response);
                if (response != null && !response.equals("") && !response.equals("null")) {
                    JSONObject jsonDataObj = new JSONObject(response);
                    if (jsonDataObj.getString("Success").contains("true")) {

                        // Success is published before the local rows are deleted. The in-memory
                        // list is emptied on the UI thread when this code arrives, and the
                        // database rows are deleted only in database mode.
                        publishProgress(rc_msg_send_data_success);
                        if (result) {
                            LocalDataBase.Delete_All_cmd_local_log();
                        }
                    }

                    else
                        publishProgress(rc_msg_Error);
                }
            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
                publishProgress(rc_msg_Error);
            }

            return response;
        }
        /**
         * Sends every stored error row with both message fields passed through G.fix_Str, and
         * deletes them with Delete_All_Send_Error on success. Each item carries the user id under
         * user_id rather than uid.
         */
        private String SendErrorLog() {

            JSONObject metaData = new JSONObject();
            String response = "";
            try {

                String Url = CipherClient.DomainSarviceURL() + CipherClient.SendErrorlogURL();
                metaData.put(CipherClient.action(), "insert_error");
                metaData.put("uid", G.USer_ID);
                metaData.put("app_version", G.app_Version());
                List<JSONObject> obj=new ArrayList<>();
                for (StructNote_Error_Log Dg : LocalDataBase.GetNods_error_log()) {
                    JSONObject jsonDataSub = new JSONObject();
                    jsonDataSub.put("errordate", Dg.errordate);
                    jsonDataSub.put("Error_msg", G.fix_Str(Dg.Error_msg));
                    jsonDataSub.put("Error_msg_local", G.fix_Str(Dg.Error_msg_local));
                    jsonDataSub.put("user_id", G.USer_ID);
                    jsonDataSub.put("app_version", G.app_Version());
                    obj.add(jsonDataSub);
                }
                metaData.put("error_list", obj);
                String jsonData = metaData.toString();
                Webservice webservice = new Webservice();
                //Getting response from server
                response = webservice.performPostCall(Url, jsonData);
                G.debug("dev_post",response);
                if (response != null && !response.equals("") && !response.equals("null")) {

                    JSONObject jsonDataObj = new JSONObject(response);
                    if (jsonDataObj.getString("Success").contains("true")) {
                        LocalDataBase.Delete_All_Send_Error();
                        publishProgress(rc_msg_send_data_success);
                    }

                    else
                        publishProgress(rc_msg_Error);
                }
            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
                publishProgress(rc_msg_Error);
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(progressDialog.STYLE_SPINNER);
            progressDialog.setMessage(activity.getString(R.string.dialog_sending_title));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        /**
         * Command log first, then error log. A JSONException is caught inside each method, but any
         * other exception from SendCmdLog skips SendErrorLog because both calls share this try
         * block.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                SendCmdLog(params[0]);
                SendErrorLog();
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Both uploads publish the same success code, so a success from either one replaces
            // G.ObdCmdLog with an empty list and shows the same toast.
            int msgcode = values[0];
            switch (msgcode) {
                case rc_msg_send_data_success:
                    G.ObdCmdLog = new ArrayList<StructNote_CmdLog>();
                    G.makeToast(G.context.getString(R.string.rc_msg_SendDataIsComplate));
                    break;
                case rc_msg_Error:
                    G.makeToast(G.context.getString(R.string.rc_msg_error_send_data));
                    break;
            }
        }

        /**
         * Runs even if both uploads failed, so the listener is notified and the trouble upload is
         * started in every case.
         */
        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            if (listener != null)
                listener.onSyncComplete();

            // Runs after this task's dialog is dismissed; the trouble task builds its own dialog
            // in its onPreExecute.
            Send_trouble_to_server();
        }


    }
    /**
     * Downloads reference data step by step into the local database, each step sending the stored
     * version date and recording a new one on success. Every step catches its own exceptions, so a
     * failure in one does not stop the later ones.
     */
    private class AsyncTask_SyncLocalDb extends AsyncTask<String, Integer, String> {
        /**
         * Read once when the task object is built, on the thread calling checkSyncLocalDatabase;
         * every step sends these starting dates even though earlier steps update the stored
         * versions during the run.
         */
        LocalDataBase.VerDate localVersion = LocalDataBase.getLocalDBVersion();
        /**
         * Supplies the setup folder paths used by SaveJsonToFile and the hex conversion used for
         * firmware.
         */
        Tools t=new Tools(G.context);
        /**
         * Asks the server for its current date. The response is parsed as a JSON array and the
         * sysdate of its last element wins; for a two-element array index 1 is used. A null
         * response, an empty body or a parse error returns an empty string, which callers still
         * pass to Update_LocalDb_Version.
         */
        private String get_sysdate() {
            String sysdate = "";
            try {
                String Url = CipherClient.DomainSarviceURL() + CipherClient.sysdateURL();
                JSONObject metaData = new JSONObject();
                metaData.accumulate(CipherClient.action(), CipherClient.read());

                String jsonData = metaData.toString();
                Webservice webservice = new Webservice();
                //Getting response from server
                String response = webservice.performPostCall(Url, jsonData);
                if (response == null) {
                    // Totals of 0 makes onProgressUpdate compute 0.0/0, which is NaN, and casting
                    // NaN to int gives 0, so the bar shows 0 while the code is handled.
                    publishProgress(0, 0, rc_msg_ErrorReciveDataFromInternet);
                     return "";
                } else if (!response.equalsIgnoreCase("")) {
                    JSONArray jsonDataObjs = new JSONArray(response);
                     for (int i = 0; i < jsonDataObjs.length(); i++) {
                        // Four values are passed; onProgressUpdate reads only the first three, and
                        // code 0 moves the bar without any message.
                        publishProgress(i, jsonDataObjs.length(), 0, 0);
                        JSONObject jsonDataSub = jsonDataObjs.getJSONObject(i);
                        sysdate = jsonDataSub.getString("sysdate");
                    }
                } else {
                    publishProgress(0, 0, rc_msg_NotFoundDataInserver);


                }
            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
            return sysdate;
        }

        /**
         * Runs only when G.pc.isMakeData is set. It fetches rows changed since
         * localVersion.makData and writes each one with Update_makData using its id, eid, cid, cmd
         * and rsp fields, then stores the server date as the new version.
         */
        private String syc_makData() {
            try {

                publishProgress(0, 0, rc_msg_SyncMakData);
                String Url = CipherClient.DomainSarviceURL() + CipherClient.makdataURL();
                JSONObject metaData = new JSONObject();
                metaData.accumulate(CipherClient.action(), CipherClient.read());
                metaData.accumulate("vdate", localVersion.makData);
                metaData.accumulate("uid", G.USer_ID);
                metaData.accumulate("app_version", G.app_Version());
                String jsonData = metaData.toString();
                Webservice webservice = new Webservice();
                //Getting response from server
                String response = webservice.performPostCall(Url, jsonData);
                if (response == null || response.equalsIgnoreCase("")) {
                    publishProgress(0, 0, rc_msg_ErrorReciveDataFromInternet);
                    return "";
                } else if (!response.contains("{\"makdata\":null}")) {
                    // The response is parsed twice, once for validation and again to read
                    // Result.makdata.
                    if (validateData(new JSONObject(response))) {
                        JSONObject jsonDataObj = new JSONObject(response);
                        JSONObject jsonResult = jsonDataObj.getJSONObject("Result");
                        JSONArray jsonDataObjs = jsonResult.getJSONArray("makdata");
                        for (int i = 0; i < jsonDataObjs.length(); i++) {
                            publishProgress(i, jsonDataObjs.length(), 0, 0);
                            JSONObject jsonDataSub = jsonDataObjs.getJSONObject(i);
                            LocalDataBase.Update_makData(jsonDataSub.getString("id"), jsonDataSub.getString("eid"), jsonDataSub.getString("cid"), jsonDataSub.getString("cmd"), jsonDataSub.getString("rsp"));
                        }
                        LocalDataBase.Update_LocalDb_Version(LocalDataBase.verFeild.vrs_makdata_cdate, get_sysdate());
                        publishProgress(0, 0, rc_msg_SyncMakDataIsComplate);

                    }
                }
            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
            return "";
        }

        /**
         * Fetches the menu data page by page. pageCount starts at 1 so the first page is always
         * requested, and each response resets pageCount and rowcount. A null or empty response, or
         * a failed validation, returns at once without recording a version or showing the retry
         * message.
         */
        private String syc_menu(int barrcodeType) {
            //Update menu
            int pageCount = 1;
            int rowcount = 0;
            try {
                publishProgress(0, 0, rc_msg_SyncMenu);
                String Url = CipherClient.DomainSarviceURL() + CipherClient.menuURL();
                int i = 1;
                while (i <= pageCount) {
                    JSONObject metaData = new JSONObject();
                    metaData.accumulate(CipherClient.action(), CipherClient.read());
                    metaData.accumulate("vdate", localVersion.menu);
                    metaData.accumulate("uid", G.USer_ID);
                    metaData.accumulate("oid", G.OrderId);
                    metaData.accumulate("page", i);
                    metaData.accumulate("app_version", G.app_Version());
                    String jsonData = metaData.toString();
                    Webservice webservice = new Webservice();
                    //Getting response from server
                    String response = webservice.performPostCall(Url, jsonData);
                    if (response == null || response.equalsIgnoreCase("")) {
                        publishProgress(0, 0, rc_msg_ErrorReciveDataFromInternet);
                        return "";
                    }
                    JSONObject jsonDataObj = new JSONObject(response);
                    if (!validateData(jsonDataObj))return "";
                    // For example a first response with pagecount 3 makes the loop fetch pages 1,
                    // 2 and 3 and leave with i equal to 4.
                    pageCount = G.to_int(jsonDataObj.getString("pagecount"));
                    rowcount = G.to_int(jsonDataObj.getString("rowcount"));
                    // Moves the bar to i of pageCount, for example page 2 of 4 shows 50, and keeps
                    // the menu text showing.
                    publishProgress(i, pageCount, rc_msg_SyncMenu);
                    // Applies this page's script before the next page is requested, so a failure
                    // midway leaves the earlier pages applied with the old version date.
                    LocalDataBase.execScript(jsonDataObj.getString("Data"));

                    i++;
                }
                // After a normal loop i is pageCount + 1, so this passes when the server reported
                // at least one row and one page. A reported pagecount of 0 ends the loop after
                // page 1 and leads to the retry message.
                if (rowcount > 0 && pageCount>0 && pageCount <= (i )) {
                    publishProgress(0, 0, rc_msg_SyncMenuIsComplate);
                    LocalDataBase.Update_LocalDb_Version(LocalDataBase.verFeild.vrs_menu_cdate, get_sysdate());
                } else
                    publishProgress(0, 0, rc_msg_SyncTry);
            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
            return "";
        }
        /**
         * Single-request menu sync from a fixed service path. The response names a packed file,
         * which is saved and unpacked when its file field is non-empty, and its Data script is
         * then applied. Completion is reported even when the file field was empty.
         */
        private String syc_menu_file(int barrcodeType) {
            //Update menu
            try {
                publishProgress(0, 0, rc_msg_SyncMenu);
                String Url = CipherClient.DomainSarviceURL() +
                        "/s_syc_menu_batch2.php";


                    JSONObject metaData = new JSONObject();
                    metaData.accumulate(CipherClient.action(), CipherClient.read());
                    metaData.accumulate("vdate", localVersion.menu);
                    metaData.accumulate("uid", G.USer_ID);
                    metaData.accumulate("oid", G.OrderId);
                  metaData.accumulate("app_version", G.app_Version());
                    String jsonData = metaData.toString();
                    Webservice webservice = new Webservice();
                    //Getting response from server
                    String response = webservice.performPostCall(Url, jsonData);
                    if (response == null || response.equalsIgnoreCase("")) {
                        publishProgress(0, 0, rc_msg_ErrorReciveDataFromInternet);
                        return "";
                    }
                    JSONObject jsonDataObj = new JSONObject(response);
                    if (!validateData(jsonDataObj))return "";
                  //get data from file
                String filename=jsonDataObj.getString("filename");
                // An empty file field produces the image error toast, but the script below is
                // still executed.
                if (!jsonDataObj.getString("file").isEmpty())
                  SaveJsonToFile(jsonDataObj,filename);
                else {
                    G.debug("rc_msg_imge_error", filename);
                    publishProgress(0, 0, rc_msg_imge_error);
                }
                  // 100 of 100 fills the bar before the script runs.
                  publishProgress(100, 100, rc_msg_SyncMenu);
                  LocalDataBase.execScript(jsonDataObj.getString("Data"));
                  publishProgress(0, 0, rc_msg_SyncMenuIsComplate);

            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
            return "";
        }

        /**
         * Paged command sync like syc_menu, except that a page whose raw text holds "Data":"" is
         * not parsed and shows the not-found message. Completion is judged by the summed bachcount
         * equalling the last rowcount rather than by page numbers.
         */
        private String syc_cmd(int barrcodeType) {
            //Update cmd
            int pageCount = 1;
            int rowcount = 0;
            int bachcount = 0;
            try {
                publishProgress(0, 0, rc_msg_SyncCmd);
                String Url = CipherClient.DomainSarviceURL() + CipherClient.cmdURL();
                int i = 1;
                while (i <= pageCount) {
                    JSONObject metaData = new JSONObject();
                    metaData.accumulate(CipherClient.action(), CipherClient.read());
                    metaData.accumulate("vdate", localVersion.cmd);
                    metaData.accumulate("uid", G.USer_ID);
                    metaData.accumulate("oid", G.OrderId);
                    metaData.accumulate("page", i);
                    metaData.accumulate("app_version", G.app_Version());
                    String jsonData = metaData.toString();
                    Webservice webservice = new Webservice();
                    //Getting response from server
                    String response = webservice.performPostCall(Url, jsonData);
                    if (response == null || response.equalsIgnoreCase("")) {
                        publishProgress(0, 0, rc_msg_ErrorReciveDataFromInternet);
                        // Returns without the retry message, so a network error mid-paging leaves
                        // the stored cmd version unchanged.
                        return "";
                    } else if (!response.contains("\"Data\":\"\"")) {
                        JSONObject jsonDataObj = new JSONObject(response);
                        // A page failing validation ends the whole method with no completion or
                        // retry message.
                        if (!validateData(jsonDataObj))return "";

                        pageCount = G.to_int(jsonDataObj.getString("pagecount"));
                        rowcount = G.to_int(jsonDataObj.getString("rowcount"));
                        // Accumulated over all parsed pages; rowcount is only the last page's
                        // value.
                        bachcount += G.to_int(jsonDataObj.getString("bachcount"));
                        G.debug("dev_syc_cmd",rowcount+" "+pageCount);
                        publishProgress(i, pageCount, rc_msg_SyncCmd);
                        LocalDataBase.execScript(jsonDataObj.getString("Data"));
                    } else
                        publishProgress(0, 0, rc_msg_NotFound_CMD_DataInserver);
                    i++;
                }

                // For example rowcount 250 with pages reporting 100, 100 and 50 sums to 250 and
                // records the version; if the middle page came back empty the sum is 150 and the
                // retry text is shown instead.
                if (rowcount > 0 && bachcount == rowcount)

                 {
                    publishProgress(0, 0, rc_msg_SyncCmdIsComplate);
                    LocalDataBase.Update_LocalDb_Version(LocalDataBase.verFeild.vrs_cmd_cdate, get_sysdate());
                } else
                    publishProgress(0, 0, rc_msg_SyncTry);

            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
            return "";
        }

        /**
         * Single-request trouble-code sync. An empty Data field shows the not-found toast and
         * keeps the old version; otherwise the script is applied and the server date recorded.
         */
        private String syc_trouble(int barrcodeType) {
            try {
                publishProgress(0, 0, rc_msg_SyncTrouble);
                String Url = CipherClient.DomainSarviceURL() + CipherClient.troubleURL();
                JSONObject metaData = new JSONObject();
                metaData.accumulate(CipherClient.action(), CipherClient.read());

                metaData.accumulate("vdate", localVersion.trouble);
                metaData.accumulate("uid", G.USer_ID);
                metaData.accumulate("app_version", G.app_Version());
                String jsonData = metaData.toString();
                Webservice webservice = new Webservice();
                //Getting response from server
                String response = webservice.performPostCall(Url, jsonData);
                if (response == null || response.equalsIgnoreCase("")) {
                    publishProgress(0, 0, rc_msg_ErrorReciveDataFromInternet);
                    return "";
                } else if (!response.contains("\"Data\":\"\"")) {
                    JSONObject jsonDataObj = new JSONObject(response);
                    if (!validateData(jsonDataObj))return "";

                    LocalDataBase.execScript(jsonDataObj.getString("Data"));
                    LocalDataBase.Update_LocalDb_Version(LocalDataBase.verFeild.vrs_trouble_cdate, get_sysdate());
                    publishProgress(0, 0, rc_msg_SyncTroubleIsComplate);
                } else
                    publishProgress(0, 0, rc_msg_NotFound_Trubule_DataInserver);
            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
            return "";
        }

        /**
         * Generic one-request sync used for several tables: the caller gives the service path, the
         * table name sent as tname, the stored date and the version field to update. An empty Data
         * field ends it with no message and no version change.
         */
        private String syc_Others(LocalDataBase.verFeild verField, String vdate, String Servicestr, String TableName) {
            try {
                publishProgress(0, 0, rc_msg_SyncOther);
                String Url = CipherClient.DomainSarviceURL() + Servicestr;
                JSONObject metaData = new JSONObject();
                metaData.accumulate(CipherClient.action(), CipherClient.read());

                metaData.accumulate("vdate", vdate);
                metaData.accumulate("uid", G.USer_ID);
                metaData.accumulate("app_version", G.app_Version());
                metaData.accumulate("tname", TableName);
                String jsonData = metaData.toString();
                Webservice webservice = new Webservice();
                //Getting response from server
                String response = webservice.performPostCall(Url, jsonData);
                if (response == null || response.equalsIgnoreCase("")) {
                    publishProgress(0, 0, rc_msg_ErrorReciveDataFromInternet);
                    return "";
                } else if (!response.contains("\"Data\":\"\"")) {
                    JSONObject jsonDataObj = new JSONObject(response);
                    if (!validateData(jsonDataObj))return "";

                    LocalDataBase.execScript(jsonDataObj.getString("Data"));
                    LocalDataBase.Update_LocalDb_Version(verField, get_sysdate());
                    publishProgress(0, 0, rc_msg_SyncOtherComplate);
                }
            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
            return "";
        }
        /**
         * Downloads every image named by LocalDataBase.GetImageList, one post per image, with no
         * version check, so every listed image is requested on each sync. A null or empty response
         * stops the remaining downloads.
         */
        private  String syc_menu_image(String Servicestr) {
            try {
                publishProgress(0, 0, rc_msg_imge);
                String Url = CipherClient.DomainSarviceURL() + Servicestr;
                    JSONObject metaData = new JSONObject();
                    metaData.accumulate(CipherClient.action(), CipherClient.read());
                    metaData.accumulate("uid", G.USer_ID);


                   ArrayList<String> images= LocalDataBase.GetImageList();
                int i=0;
                    // The same metaData object is reused for every image; only its file entry
                    // changes.
                    for (String image  : images) {
                        i++;
                        // The counter is raised first, so with 4 images the bar shows 25, 50, 75
                        // and 100.
                        publishProgress(i, images.size(), 0, 0);
                        String imgname=image+".png";
                        // put replaces the previous name; accumulate would turn a repeated key
                        // into an array of names.
                        metaData.put("file", imgname);
                        String jsonData = metaData.toString();
                        Webservice webservice = new Webservice();
                        //Getting response from server
                        String response = webservice.performPostCall(Url, jsonData);
                        if (response == null || response.equalsIgnoreCase("")) {
                            publishProgress(0, 0, rc_msg_ErrorReciveDataFromInternet);
                            return "";
                        }
                        JSONObject jsonDataObj = new JSONObject(response);
                        // An img value containing ":null" means the server has no such image; it
                        // is logged and reported, and the loop continues with the next name.
                        if (jsonDataObj.getString("img").contains(":null"))
                        {
                         G.debug("rc_msg_imge_error", imgname);
                            publishProgress(0, 0, rc_msg_imge_error);
                        }else {

                            // Saves the decoded bitmap as <name>.png in an images directory
                            // through ImageSaver.
                            Bitmap bmp = getBitmapFromString(jsonDataObj.getString("img"));
                            new ImageSaver(G.context).
                                    setFileName(imgname).
                                    setDirectoryName("images").
                                    save(bmp);

                        }
                    }
            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
            return "";
        }
        /**
         * Sends the local firmware version; the server answers with a version number and a file
         * name. Only a version above 0 saves and unpacks the file, converts it with
         * Tools.convertIntelToHex, and stores that number in the vrs_dump version field.
         */
        private void syc_firmware_file(String  Servicestr) {
            try {
                publishProgress(0, 0, rc_dump_file);
                String Url = CipherClient.DomainSarviceURL() +  Servicestr;
                JSONObject metaData = new JSONObject();
                metaData.accumulate(CipherClient.action(), CipherClient.read());
                 metaData.accumulate("uid", G.USer_ID);
                 metaData.accumulate("f_ver", localVersion.firmVer);
                 String jsonData = metaData.toString();
                 Webservice webservice = new Webservice();
                //Getting response from server
                String response = webservice.performPostCall(Url, jsonData);

                if (response == null || response.equalsIgnoreCase("")) {
                    publishProgress(0, 0, rc_msg_ErrorReciveDataFromInternet);
                     return ;
                }
                    JSONObject jsonDataObj = new JSONObject(response);
                 int ver=G.to_int(jsonDataObj.getString("ver"));

                // Read before the version test, so a response without filename throws and is
                // handled by the catch even when ver is 0.
                String filename=jsonDataObj.getString("filename");
               if (ver>0){

                   SaveJsonToFile(jsonDataObj,filename );
                   t.convertIntelToHex(filename);
                   // update firmware version
                   LocalDataBase.Update_LocalDb_Version(LocalDataBase.verFeild.vrs_dump,ver+"");
               }

            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
          return ;
        }
    /**
     * Downloads each dump file named by LocalDataBase.GetDumFileList for the current order id,
     * saving and unpacking each under the same name. A null response or an access field without
     * "true" stops the remaining files.
     */
    private String syc_dump_file(String  Servicestr) {
        try {
            publishProgress(0, 0, rc_dump_file);
            String Url = CipherClient.DomainSarviceURL() + Servicestr;
            JSONObject metaData = new JSONObject();
            metaData.accumulate(CipherClient.action(), CipherClient.read());
            metaData.accumulate("oid", G.OrderId);
            ArrayList<String> dumfiles= LocalDataBase.GetDumFileList();
            int i=0;
            for (String dumfile  : dumfiles)
             {
                i++;

                // put replaces the previous file name on the reused request object, for the same
                // reason as in syc_menu_image.
                metaData.put("file", dumfile);
                String jsonData = metaData.toString();
                Webservice webservice = new Webservice();
                //Getting response from server
                String response = webservice.performPostCall(Url, jsonData);

                if (response == null || response.equalsIgnoreCase("")) {
                    publishProgress(0, 0, rc_msg_ErrorReciveDataFromInternet);
                    return "";
                }
                // A response containing ">Warning<" is skipped without parsing or progress, so the
                // remaining files are still requested.
                if (response.contains(">Warning<")) continue;
                // Progress is published after the warning check, so skipped files do not move the
                // bar.
                publishProgress(i, dumfiles.size(), 0, 0);
                JSONObject jsonDataObj = new JSONObject(response);
                if (!jsonDataObj.getString("access").contains("true"))
                    return "";
                // An empty file field is logged and reported with the image error code, and the
                // loop moves on.
                if ( !jsonDataObj.getString("file").isEmpty())
                    SaveJsonToFile(jsonDataObj, dumfile);
                else {
                    G.debug("rc_msg_imge_error", dumfile);
                    publishProgress(0, 0, rc_msg_imge_error);

                }
            }
        } catch (JSONException ex) {
            G.ExceptionHandel(ex);
        } catch (Exception ex) {
            G.ExceptionHandel(ex);
        }
        return "";
    }
    /**
     * Base64-decodes the file field into <dump folder>/<filename>.zip, writes it, and unpacks it
     * with G.unpackZip into the same path without ".zip". For example a name "a" gives a.zip
     * unpacked to a. Returns false when the target is outside the dump folder, on JSON or IO
     * errors, or when unpacking reports false.
     */
    private boolean  SaveJsonToFile( JSONObject jsonDataObj,String filename){
            try {

                byte[] hexBin = Base64.decode(jsonDataObj.getString("file"), Base64.DEFAULT);
                File f = t.getFileInSetupFolder(t.dmpFolderName, filename + ".zip");
                // The folder is found by asking the same helper for a file named ".zip" and taking
                // its parent, so both paths come from the same base.
                File folder = t.getFileInSetupFolder(t.dmpFolderName, ".zip").getParentFile();
                // A name such as "../x" from the server resolves outside the dump folder and is
                // refused before any bytes are written; a null folder skips the check.
                if (folder != null && !isInFolder(folder, f)) {
                    return false;
                }

                writeToFile(f,hexBin);
                String zipPath = f.getPath();
                // replace removes every ".zip" in the path, so a name "b.zip" becomes b.zip.zip
                // and unpacks to b.
                String unzipPath = zipPath.replace(".zip", "");
                return    G.unpackZip(new FileInputStream(zipPath), unzipPath);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return false;
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The appended separator
     * stops a sibling such as dmp2 from matching a base of dmp.
     */
    private boolean isInFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * FileOutputStream truncates an existing file before writing. Errors are printed and
     * swallowed, so the caller only learns of a failure if the unpack step then fails.
     */
    public void writeToFile(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

        /**
         * Checks run in order: a Code containing 105 publishes the invalid version code, 106 the
         * invalid user code, and a Success containing "false" the receive error code. contains
         * also matches longer codes such as 1050. A missing Code or Success key throws, and false
         * is returned with no message.
         */
        private boolean validateData(JSONObject jsonDataObj) {
            try {
               if (jsonDataObj.getString("Code").contains("105")  ){
                   publishProgress(0, 0, rc_msg_InvalidVersion );
                    return false;
                }
              else if (jsonDataObj.getString("Code").contains("106")) {
                  publishProgress(0, 0, rc_msg_InvalidUser );
                return false;
            }
              else if (jsonDataObj.getString("Success").contains("false")) {
                   publishProgress(0, 0, rc_msg_ErrorReciveData);
                   return false;
               }
             } catch (JSONException ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Sets up a horizontal bar, since onProgressUpdate sets a percentage on it. The first
         * message is replaced by the second setMessage before show, and setup errors go to
         * G.ExceptionHandel so the task still runs.
         */
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Loading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(activity.getString(R.string.dialog_loading_data_server_title));
                progressDialog.setMessage(activity.getString(R.string.dialog_loading_body));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }
        }

        /**
         * Fixed order: menu, commands and troubles, then eleven table syncs with the images
         * fetched before the last one, then dump files, firmware, and optionally makData. Each
         * step handles its own errors, so the steps run one after another on the same background
         * thread regardless of earlier failures.
         */
        @Override
        protected String doInBackground(String... params) {
                syc_menu(1);
                syc_cmd(2);
                syc_trouble(3);
              // Every table sync posts to the same OthersURL and differs only in version field,
              // stored date and table name; this one passes its table name as a literal, the rest
              // take theirs from CipherClient.
              syc_Others(LocalDataBase.verFeild.vrs_role_group_cdate, localVersion.role_group, CipherClient.OthersURL(), "dig_role_group");
              syc_Others(LocalDataBase.verFeild.vrs_prop_cdate, localVersion.prop, CipherClient.OthersURL(), CipherClient.PropTB());
              syc_Others(LocalDataBase.verFeild.vrs_unit_cdate, localVersion.unit, CipherClient.OthersURL(), CipherClient.UnitTB());
               syc_Others(LocalDataBase.verFeild.vrs_tte_cdate, localVersion.tte, CipherClient.OthersURL(),CipherClient.TteTB());
                syc_Others(LocalDataBase.verFeild.vrs_ecu_cdate, localVersion.ecu, CipherClient.OthersURL(),CipherClient.adTB());
              syc_Others(LocalDataBase.verFeild.vrs_ttype_cdate, localVersion.ttype, CipherClient.OthersURL(), CipherClient.Ttype());
               syc_Others(LocalDataBase.verFeild.vrs_asearch_cdate, localVersion.asearch, CipherClient.OthersURL(), CipherClient.t_d_se());
                syc_Others(LocalDataBase.verFeild.vrs_mtd_cdate, localVersion.mtd, CipherClient.OthersURL(), CipherClient.t_m_d().trim());
               syc_Others(LocalDataBase.verFeild.vrs_mth_cdate, localVersion.mth, CipherClient.OthersURL(), CipherClient.t_m_h());
                syc_Others(LocalDataBase.verFeild.vrs_cmd_type_cdate, localVersion.cmd_type, CipherClient.OthersURL(), CipherClient.t_d_c_type());
               syc_menu_image(CipherClient.ImageURL());
               syc_Others(LocalDataBase.verFeild.vrs_mts_cdate, localVersion.mts, CipherClient.OthersURL(), CipherClient.t_m_s());

              syc_dump_file("/s_dump_files_bach.php");
              syc_firmware_file("/s_firmware.php");

                // The makData step runs last and only while this flag is set when doInBackground
                // reaches it.
                if (G.pc.isMakeData) {
                    syc_makData();
                }
            return "";
        }

        /**
         * Expects at least three values laid out as current index, total and message code; a
         * fourth value is ignored. Code 0 only moves the bar, and codes with no case here, such as
         * rc_dump_file or the send codes, change nothing else.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int i = values[0];
            int totals = values[1];
            int msgcode = values[2];
            // The maximum is reset to 100 on every update so the computed value is a percentage.
            progressDialog.setMax(100);
            // 3 of 12 gives 25. A total of 0 gives NaN, which the int cast turns into 0, so
            // message-only updates reset the bar to empty.
            progressDialog.setProgress((int) ((0.0 + i) / totals * 100));
            if (msgcode > 0) {

                switch (msgcode) {
                    case rc_msg_SyncLocalDataBaseIsComplate:
                        G.makeToast(G.context.getString(R.string.rc_msg_SyncLocalDataBaseIsComplate));
                        break;
                    case rc_msg_ErrorReciveDataFromInternet:
                        G.makeToast(G.context.getString(R.string.rc_msg_ErrorReciveDataFromInternet));
                        break;
                    case rc_msg_NotFoundDataInserver:
                        G.makeToast(G.context.getString(R.string.rc_msg_NotFoundDataInserver));
                        break;
                    case rc_msg_send_data_success:
                        break;
                    case rc_msg_Error:
                        break;
                    case rc_msg_NotFound_CMD_DataInserver:
                        G.makeToast(G.context.getString(R.string.rc_msg_NotFound_CMD_Data));
                        break;
                    case rc_msg_NotFound_Trubule_DataInserver:
                        G.makeToast(G.context.getString(R.string.rc_msg_NotFound_Trouble_Data));
                        break;
                    case rc_msg_NotFound_Menu_DataInserver:
                        G.makeToast(G.context.getString(R.string.rc_msg_NotFound_Menu_Data));
                        break;
                    case rc_msg_SyncTroubleIsComplate:
                        G.makeToast(G.context.getString(R.string.rc_msg_SyncTroubleIs_Complete));
                        break;
                    case rc_msg_SyncMenuIsComplate:
                        G.makeToast(G.context.getString(R.string.rc_msg_SyncMenuIs_Complete));
                        break;
                    case rc_msg_SyncCmdIsComplate:
                        G.makeToast(G.context.getString(R.string.rc_msg_SyncCmdIs_Complete));
                        break;
                    case rc_msg_SyncTrouble:
                         progressDialog.setMessage(G.context.getString(R.string.rc_msg_SyncTrouble));
                        break;
                    case rc_msg_SyncMenu:
                        progressDialog.setMessage(G.context.getString(R.string.rc_msg_SyncMenu));
                        break;
                    case rc_msg_SyncCmd:
                        progressDialog.setMessage(G.context.getString(R.string.rc_msg_SyncCmd));
                        break;
                    case rc_msg_InvalidVersion:
                        G.makeToast(G.context.getString(R.string.msg_invalid_version));
                        break;
                    case rc_msg_ErrorReciveData:
                        G.makeToast(G.context.getString(R.string.rc_msg_ErrorReciveData));
                        break;
                    case rc_msg_InvalidUser:
                        G.makeToast(G.context.getString(R.string.msg_invalid_user));
                        break;
                    case rc_msg_SyncMakDataIsComplate:
                        G.makeToast(G.context.getString(R.string.rc_msg_SyncmakData_Complete));
                        break;
                    case rc_msg_SyncMakData:
                        progressDialog.setMessage(G.context.getString(R.string.rc_msg_SyncMakdata));
                        break;
                    case rc_msg_SyncOther:
                    // Table and image syncs share one progress text.
                    case rc_msg_imge:
                         progressDialog.setMessage(G.context.getString(R.string.rc_other_data));
                        break;
                    case rc_msg_SyncOtherComplate:
                        G.makeToast(G.context.getString(R.string.rc_other_dataCompate));
                        break;
                    case rc_msg_SyncTry:
                        progressDialog.setMessage(G.context.getString(R.string.rc_msf_try_reload_data));
                        break;
                    case rc_msg_imge_error:
                        G.makeToast(G.context.getString(R.string.rec_error_image));
                        break;

                }
            }

        }

        /**
         * Runs on the UI thread after every step has finished or failed: dismisses the dialog,
         * notifies the listener, then calls CheckUserDbCount with G.currentactivity.
         */
        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            if (listener != null)
                listener.onSyncComplete();


            Tools tools=new Tools(G.currentactivity);
            tools.CheckUserDbCount();


        }

    }


}
