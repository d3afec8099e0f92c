/*
 * Collects an invoice number plus a phone number or email, sends them with device details to an
 * activation web service in the background, and on a valid reply stores the returned account data
 * locally and finishes the setup wizard. On creation it requests phone-state permission, sets the
 * stored connection type from whether the local account is online, and wires the forget-account
 * link and the next button. NextActivity calls SaveChange, which validates the fields and calls
 * GetActivationCode, and that method starts AsyncTask_GAC when the network is up. The task's
 * result handler recreates the asset database, writes settings and starts a sync, and the sync's
 * completion callback opens the main menu.
 */
package ir.teldaren.obd.wizard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ir.teldaren.obd.Activity_Menu;
import ir.teldaren.obd.R;
import ir.teldaren.obd.enums.ConnectionEnum;
import ir.teldaren.obd.enums.enums;
import ir.teldaren.obd.listView.StructNote_SetupRadio;
import ir.teldaren.obd.utils.AESCrypt;
import ir.teldaren.obd.utils.AssetDatabaseOpenHelper;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.LocalDataBaseSync;
import ir.teldaren.obd.utils.Tools;
import ir.teldaren.obd.utils.Webservice;

import java.util.ArrayList;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wizard9_Register extends AppCompatActivity {
    public ArrayAdapter adapter;
    private RelativeLayout cmdNext;
    private TextView txt_contact;
    SharedPreferences prefs;
    Menu m_menu;
    /**
     * Created in the task's onPreExecute and cancelled in onPostExecute, so both UI-thread steps
     * share this field.
     */
    ProgressDialog pg;
    private TextView edit_invoiceno,edit_email,edit_phone,txt_imei,txt_reset_account;
    private TextView txt_forget_account;
    private ArrayList<StructNote_SetupRadio> notes = new ArrayList<>();
    /**
     * Built from G.context when the activity object is constructed, before onCreate runs.
     */
    private Tools t = new Tools(G.context);

    @Override
    protected void onResume() {
        super.onResume();
        // G.currentactivity is set here so that code reading it later, such as the Tools and
        // LocalDataBaseSync built in onPostExecute, receives this screen.
        G.currentactivity = this;
        G.CheckDeveloperOpt();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request only starts the system dialog; before contacting the server,
        // SaveChange separately checks that G.getGuid does not return "-1".
        isREAD_PHONE_STATE();
        setTitle(getString(R.string.app_name) + " " + G.app_Version());
        setContentView(R.layout.wizard9_register);

        cmdNext = (RelativeLayout) findViewById(R.id.right_btn);
        txt_contact = (TextView) findViewById(R.id.txt_contact);
        edit_invoiceno = (TextView) findViewById(R.id.edit_invoiceno);
        edit_email = (TextView) findViewById(R.id.edit_email);
        edit_phone = (TextView) findViewById(R.id.edit_phone);

        txt_imei = (TextView) findViewById(R.id.txt_imei);
        txt_reset_account = (TextView) findViewById(R.id.txt_reset_account);
        txt_forget_account = (TextView) findViewById(R.id.txt_forget_account);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // InitDefaultProp runs before G.pc.SetConfigPreferences, so the connection type is already
        // stored when that call runs. On a first run nothing has opened the database yet.
        if (G.database == null) G.database = new AssetDatabaseOpenHelper(this).openDatabase();
        InitDefaultProp();
        G.pc.SetConfigPreferences();
        txt_contact.setClickable(true);
        // LinkMovementMethod makes the anchor in the HTML text below respond to taps; without it
        // the link would show but do nothing.
        txt_contact.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<a href='https://obd-vendor.example/contact-us/'> " + getString(R.string.wizard_guid_contact_us)+ " </a>";
        txt_contact.setText(Html.fromHtml(text));

        txt_reset_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        txt_forget_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever is typed in the phone field, which may be empty.
                t.ForgetUserAccount(edit_phone.getText().toString());
            }
        });

        cmdNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wizard9_Register.this.NextActivity();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        m_menu = menu;
        getMenuInflater().inflate(R.menu.menu_user_account, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_exit_userAccount:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true only when the launching intent has a string extra "m_type" equal to "menu",
     * ignoring case. A missing extras bundle or a missing key gives false.
     * ShowMainFormAndCompleteWizard uses this to stay on this screen when it was opened from the
     * menu.
     */
    private boolean is_load_from_menu() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            if (intent.getExtras().getString("m_type") != null) {
                String tmp = intent.getExtras().getString("m_type");
                return tmp.equalsIgnoreCase("menu");
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void addItemsOnSpinSystem(int mytype) {
        // The system list is queried with mytype plus one as text; for example, mytype 0 queries
        // "1".
        String q = String.valueOf(mytype + 1);
        ArrayList<String> list = new ArrayList<String>();
        list = new ArrayList<String>(LocalDataBase.CarSysyemList(q));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }


    /**
     * Unchecks the rad_btn radio button in every sibling row of the tapped view, then checks the
     * tapped row's own button, leaving exactly one checked among the visible rows.
     */
    public void setChecked(View myView) {
        ViewGroup parent = (ViewGroup) myView.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childrel = parent.getChildAt(i);
            RadioButton rb = (RadioButton) childrel.findViewById(R.id.rad_btn); // RadioButton
            rb.setChecked(false);
        }
        RadioButton rb = (RadioButton) myView.findViewById(R.id.rad_btn);
        rb.setChecked(true);
    }

    private void NextActivity() {
        SaveChange();
    }

    /**
     * Reached from the sync-complete callback. When the screen was not opened from the menu, it
     * writes true to "firstRun", opens Activity_Menu above a cleared stack in a new task, and
     * finishes this screen. When it was opened from the menu, it does nothing.
     */
    private void ShowMainFormAndCompleteWizard(){
        if (!(this.is_load_from_menu())) {
            DotShowWizardInNextRun(true);
            Intent i = new Intent(Wizard9_Register.this, Activity_Menu.class);
            i.putExtra("finish", true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Writes Online when the local database reports an online account, otherwise Bluetooth. It
     * uses the same key and preference file as Wizard8_Connection_Type, so each time this screen
     * is created it replaces the value chosen there.
     */
    private void InitDefaultProp() {
        SharedPreferences.Editor editor = prefs.edit();
        if (LocalDataBase.IsOnlineAccount()) {
            editor.putString("Connection_Type_preference", ConnectionEnum.Online.name());
        } else {
            editor.putString("Connection_Type_preference", ConnectionEnum.Bluetooth.name());
        }
        editor.commit();
    }

    private void DotShowWizardInNextRun(boolean mode) {
        // Uses a separate preferences file named "prefs" in private mode, not the default
        // preferences that hold the connection type.
        SharedPreferences.Editor editor = getSharedPreferences("prefs", 0).edit();
        editor.putBoolean("firstRun", mode);
        editor.commit();
    }

    // Requests the phone-state permission if it has not been granted yet.
    public void isREAD_PHONE_STATE(){
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.READ_PHONE_STATE},100);
        }
    }

    /**
     * Requires an invoice number and at least one of phone or email; for example, invoice "123"
     * with both phone and email empty shows a toast and returns false. A guid of "-1" shows a
     * permission toast instead of contacting the server. A true result does not mean activation
     * succeeded, because the server's answer arrives later in AsyncTask_GAC.
     */
    private boolean SaveChange() {
        boolean rt = false;
        try {
            String InvoiceNo = edit_invoiceno.getText().toString();
            String PhoneNo = edit_phone.getText().toString();
            String Email = edit_email.getText().toString();

            if (InvoiceNo.equalsIgnoreCase("") || (PhoneNo.equalsIgnoreCase("") && Email.equalsIgnoreCase(""))) {
                G.makeToastLong(getString(R.string.rc_msg_please_Fill_invoice_account));
                return rt;
            } else {
                if (G.getGuid(this).equals("-1")) {
                    G.makeToastLong(getString(R.string.No_PermissionToOhone));
                } else {
                    // The three empty strings fill the user name, family name and address
                    // parameters.
                    GetActivationCode("" , "" , "" , InvoiceNo , Email , PhoneNo , G.getGuid(this) );
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean initdb() {
        try {
            new AssetDatabaseOpenHelper(G.context).reCreateDB();
        } catch (Exception ex) {
            G.ExceptionHandel(ex);
            return false;
        }
        return true;
    }

    private void GetActivationCode(String UserName, String FamilyName, String Address, String InvoiceNo, String Email, String PhoneNo,String IMEI) {
        // The endpoint is joined from a base value and a path value, both supplied by
        // CipherClient.
        String url = CipherClient.DomainSarviceURL() + CipherClient.gacURL();
        if (t.isNetworkConnected()) {
            // The argument order is fixed: doInBackground reads index 0 as the endpoint, 1 as the
            // name (empty here), 2 as the invoice, 3 as the email, 4 as the phone and 5 as the
            // guid.
            new AsyncTask_GAC().execute(url, "", InvoiceNo, Email, PhoneNo, IMEI);
        } else {
            G.makeToast(getString(R.string.rc_msg_NoAccessTo_internet));
        }
    }

    /**
     * Returns the AESCrypt encryption of the fixed text "A".
     */
    private String getA() {
        AESCrypt aes = new AESCrypt();
        return aes.encrypt("A");
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground builds and posts the
     * JSON request off the UI thread, and onPostExecute handles the reply back on the UI thread.
     */
    private class AsyncTask_GAC extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                JSONObject obdData = new JSONObject();
                // Both the name and the value of the request's action field come from
                // CipherClient.
                obdData.accumulate(CipherClient.action(), CipherClient.insert());
                obdData.accumulate("name", urls[1]);
                obdData.accumulate("inv", urls[2]);
                obdData.accumulate("mail", urls[3]);
                obdData.accumulate("phone", urls[4]);
                obdData.accumulate("gui", urls[5]);
                obdData.accumulate("app_version", G.app_Version());
                obdData.accumulate("manufacturer", Build.MANUFACTURER);
                obdData.accumulate("imei", G.getDeviceIMEI());
                obdData.accumulate("androidver", Build.VERSION.RELEASE);
                obdData.accumulate("sdk", Build.VERSION.SDK);
                // deviceinfo packs labelled hardware and OS values into one space-separated
                // string, ending with the display size as Y * X.
                obdData.accumulate("deviceinfo", "ser:" + android.os.Build.SERIAL + " mod:" + Build.MODEL + " os:" + System.getProperty("os.name") + " osv:" + System.getProperty("os.version") + " cpu:" + Build.CPU_ABI + " hwr:" + Build.HARDWARE+" disp"+ G.Display_Y()+" * "+G.Display_X());
                String json = obdData.toString();
                Webservice webservice = new Webservice();
                String rDAta = webservice.performPostCall(urls[0], json);
                return rDAta;
            } catch (JSONException ex) {
                G.ExceptionHandel(ex);
            }
            // A JSON build failure returns "", which onPostExecute treats as no data received.
            return "";
        }

        @Override
        protected void onPostExecute(String rdata) {
            try {
                // The dialog is dismissed first, so it closes whatever the outcome.
                pg.cancel();
                if (rdata.equalsIgnoreCase("") || rdata == null || rdata.equals("null")) {
                    G.makeToast(getString(R.string.rc_msg_ErrorReciveDataFromInternet));
                    G.makeToastLong(getString(R.string.rc_msg_Error_Activation_UnSuccessful));
                } else {
                    JSONObject json = new JSONObject(rdata);
                    // Codes are matched with contains and tested in the order 105, 101, 102, each
                    // showing its own toast. A code containing none of them is treated as success,
                    // and the reply is parsed for Result.User.
                    if (json.getString("Code").contains("105")) {
                        G.makeToast(getString(R.string.msg_invalid_version));
                    } else if (json.getString("Code").contains("101")) {
                        G.makeToast(getString(R.string.rc_msg_Invalid_Invoice));
                    } else if (json.getString("Code").contains("102")) {
                        G.makeToast(getString(R.string.rc_msg_invoice_active_other_device));
                    } else {
                        json = new JSONObject(rdata);
                        json = json.getJSONObject("Result");
                        JSONArray jsonArray = json.getJSONArray("User");
                        Tools t = new Tools(G.currentactivity);
                        // Each entry in the User array is handled in turn. For each one, the "gk"
                        // value is passed to Tools.sk with the preferences before the registration
                        // code is set.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jo_inside = jsonArray.getJSONObject(j);
                            int inv_id = Integer.parseInt(jo_inside.getString("inv_id"));
                            String inv_no = jo_inside.getString("inv_no");
                            String inv_phone = jo_inside.getString("inv_phone");
                            String inv_mail = jo_inside.getString("inv_mail");
                            String inv_gui = jo_inside.getString("inv_gui");
                            String contact = jo_inside.getString("contact");
                            String contactPhone = jo_inside.getString("contactPhone");
                            String dPCounter = jo_inside.getString("attribute");

                            t.sk(jo_inside.getString("gk") , prefs);

                            G.RegCode = inv_gui;
                            // An empty inv_gui skips all local setup, so no sync starts and the
                            // wizard stays on this screen.
                            if (!G.RegCode.equalsIgnoreCase("")) {
                                // initdb recreates the database from assets. The settings and car
                                // info below are written only when that succeeds, so they land in
                                // the fresh database.
                                if (initdb()) {
                                    LocalDataBaseSync Sync = new LocalDataBaseSync(G.currentactivity);
                                    // The listener is registered before the sync starts at the end
                                    // of this block, so its completion reaches
                                    // ShowMainFormAndCompleteWizard.
                                    Sync.setCustomObjectListener(new LocalDataBaseSync.SyncListener() {
                                        @Override
                                        public void onSyncComplete() {
                                            ShowMainFormAndCompleteWizard();
                                        }
                                    });
                                    LocalDataBase.setSetting(enums.setting.Contact, contact);
                                    LocalDataBase.setSetting(enums.setting.ContactPhone, contactPhone);
                                    LocalDataBase.setSetting(enums.setting.dPCounter, dPCounter);
                                    LocalDataBase.UpdateCarInfo("", "", "", inv_no, inv_mail, inv_phone, inv_gui, inv_id);
                                    // The stored database version is taken from G.un.ver_Db.
                                    LocalDataBase.Update_LocalDb_Version(LocalDataBase.verFeild.vrs_db, "" + G.un.ver_Db);
                                    G.makeToastLong(getString(R.string.rc_msg_Activation_Successful));
                                    // The sync starts only after all local writes above have
                                    // finished.
                                    Sync.checkSyncLocalDatabase(true);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                G.ExceptionHandel(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg = new ProgressDialog(Wizard9_Register.this);
            pg.setMessage(getString(R.string.rc_msg_Connect_To_Server));
            pg.show();
        }
    }

}
