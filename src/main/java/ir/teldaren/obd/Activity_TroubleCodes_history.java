/*
 * Lists previously stored trouble codes from the local database instead of querying the vehicle.
 * fillList reads the history entries, expands each one into full rows through a second local
 * lookup, and shows them with a click-through to the detail screen. Actions come only from the
 * options menu: rebuild, share as text, clear local history after confirmation, or upload to the
 * server.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ir.teldaren.obd.listView.AdapterNote_TroubleCode;
import ir.teldaren.obd.listView.SNote_TroubleCodes;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.LocalDataBaseSync;

import java.util.ArrayList;

import net.idik.lib.cipher.so.CipherClient;

public class Activity_TroubleCodes_history extends Activity {

    private static final String TAG = Activity_TroubleCodes_history.class.getName();

    private ListView listCode;
    private ProgressDialog progressDialog;
    private LinearLayout Layout_btn;

    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trouble_codes);
        listCode = findViewById(R.id.listView);
        Layout_btn = findViewById(R.id.Layout_btn);
        // The layout is shared with the live trouble-code screen. Hiding its button row leaves the
        // options menu as the only way to trigger actions.
        Layout_btn.setVisibility(View.GONE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        fillList();
    }

    private void ShowForm(int i) {
        Intent showContent = new Intent(this, Activity_TroubleCodeDetail.class);
        startActivity(showContent);
    }

    /**
     * Each history entry is expanded by a second lookup, and all results are flattened in order.
     * If two entries yield 3 and 1 rows, the list shows 4. Every call builds a new adapter, so a
     * reload replaces the list rather than appending to it.
     */
    private void fillList() {
        ArrayList<SNote_TroubleCodes> HistoryCodes = new ArrayList<>();
        ArrayList<SNote_TroubleCodes> ResultHistoryCodes = LocalDataBase.GetNods_TroubleCodeHistory();
        for (SNote_TroubleCodes curtr : ResultHistoryCodes) {
            // Looks up the texts by the entry's code (code id 0), G.pc.Locate and dig_date,
            // passing 0 and two nulls for the remaining arguments.
            ArrayList<SNote_TroubleCodes> councurtr = LocalDataBase.GetNods_Trouble_LocalDb(
                    curtr.Code,
                    G.pc.Locate,
                    0,
                    curtr.dig_date,
                    0,
                    null,
                    null);
            for (SNote_TroubleCodes note : councurtr) {
                HistoryCodes.add(note);
            }
        }

        AdapterNote_TroubleCode adapter = new AdapterNote_TroubleCode(HistoryCodes);
        listCode.setAdapter(adapter);
        listCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The selection reaches the detail screen only through this static field, so it is
                // set before ShowForm.
                G.SelectTroubleCodeNode = (SNote_TroubleCodes) parent.getItemAtPosition(position);
                ShowForm(position);
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds one "Code Type Desc" line per listed row, the same format as the live screen. An
     * empty history shares an empty body.
     */
    private void ShareTroubleCode() {
        String text = "";
        SNote_TroubleCodes note;
        for (int i = 0; i < listCode.getCount(); i++) {

            note = (SNote_TroubleCodes) listCode.getItemAtPosition(i);
            text += note.Code + " " + note.Type + " " + note.Desc + "\n";
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.rc_btn_share_trouble));
        startActivity(Intent.createChooser(sendIntent, "Share..."));
    }


    @Override
    protected void onResume() {
        super.onResume();
        G.currentactivity = this;
        G.CheckDeveloperOpt();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trouble_codes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_trouble_reload: {
                fillList();
                return true;
            }
            case R.id.action_trouble_share: {
                ShareTroubleCode();
                return true;
            }
            case R.id.action_trouble_clear: {
                ClearTroubleCode();
                return true;
            }
            case R.id.action_trouble_send_service: {
                SendToService();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Local history is deleted only after the user confirms. The visible list keeps its old rows
     * until reload calls fillList again.
     */
    private void ClearTroubleCode() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ///Yes button clicked
                        LocalDataBase.ClearLocalTroubleCode();
                        G.makeToastLong(G.context.getString(R.string.local_trouble_code_Cleared));
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String yes = G.context.getString(R.string.msg_yes);
        String no = G.context.getString(R.string.msg_no);
        builder.setMessage(G.context.getString(R.string.Do_trouble_code_Clear)).setPositiveButton(yes, dialogClickListener)
                .setNegativeButton(no, dialogClickListener).show();
    }

    private void SendToService() {
        LocalDataBaseSync ldbs = new LocalDataBaseSync(this);
        ldbs.Send_trouble_to_server();
    }

    /**
     * Returns the database value looked up for the first character, followed by the code's second
     * character unchanged. For "P0420" the result is lookup("P") + "0". A code shorter than two
     * characters throws StringIndexOutOfBoundsException, and a null code throws
     * NullPointerException.
     */
    public String FixCode(String code) {
        String fix_code = "";
        int i = 0;
        i = i + 1;
        fix_code = code.substring(i - 1, i);
        // The first character is replaced by the value that LocalDataBase.Get_value_with_in finds
        // through CipherClient.t_d_t_s() and the "tcode" and "hex_digit" names.
        fix_code = LocalDataBase.Get_value_with_in(CipherClient.t_d_t_s(), "tcode", "hex_digit", fix_code, "");
        i = i + 1;
        fix_code = fix_code + code.substring(i - 1, i);
        return fix_code;
    }


}
