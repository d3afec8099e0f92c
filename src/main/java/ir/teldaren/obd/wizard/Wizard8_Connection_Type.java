/*
 * Lets the user pick a connection mode from a radio list built from every ConnectionEnum constant,
 * then stores the chosen constant's name under "Connection_Type_preference" in the default shared
 * preferences and opens Wizard9_Register. FillList fills notes with one row per constant, and
 * tapping a row checks only that row's radio button. When G.pc.isLocateRTL is set, the two arrow
 * buttons swap roles, so the right-hand button goes back and the left-hand one goes forward. Going
 * forward needs a checked row; otherwise a toast asks for a selection.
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
import ir.teldaren.obd.enums.ConnectionEnum;
import ir.teldaren.obd.listView.AdapterNote_SetupRadioItem;
import ir.teldaren.obd.listView.StructNote_SetupRadio;
import ir.teldaren.obd.utils.G;

import java.util.ArrayList;

public class Wizard8_Connection_Type extends Activity {
    public ArrayAdapter adapter;
    private Button cmdLast, cmdNext;
    private ListView itemListView;

    /**
     * Backing list for the adapter, filled once by FillList in ConnectionEnum declaration order,
     * so a row's position equals the constant's index.
     */
    private ArrayList<StructNote_SetupRadio> notes = new ArrayList<>();

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(getString(R.string.app_name) + " " + G.app_Version());
        setContentView(R.layout.wizard8_connection_type);

        cmdLast = findViewById(R.id.left_btn);
        cmdNext = findViewById(R.id.right_btn);
        itemListView = findViewById(R.id.itemlist);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // In right-to-left layouts the arrow images are swapped so that each button's arrow points
        // the way it navigates.
        if (G.pc.isLocateRTL) {
            cmdLast.setBackgroundResource(R.drawable.ic_action_navigation_arrow_forward);
            cmdNext.setBackgroundResource(R.drawable.ic_action_navigation_arrow_back);
        }

        // cmdNext is the right-hand button, so it moves forward in left-to-right layouts and back
        // in right-to-left ones; cmdLast below mirrors this.
        cmdNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.pc.isLocateRTL) {
                    Wizard8_Connection_Type.this.LastActivity();
                } else {
                    Wizard8_Connection_Type.this.NextActivity();
                }
            }
        });

        cmdLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.pc.isLocateRTL) {
                    Wizard8_Connection_Type.this.NextActivity();
                } else {
                    Wizard8_Connection_Type.this.LastActivity();
                }
            }
        });

        FillList();
    }


    private void FillList() {
        // The adapter wraps the same notes list that the loop below fills, so all rows are present
        // by the time setAdapter runs at the end.
        adapter = new AdapterNote_SetupRadioItem(notes);
        adapter.notifyDataSetChanged();
        itemListView.setItemsCanFocus(true);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                Wizard8_Connection_Type.this.setChecked(myView);
            }
        });
        StructNote_SetupRadio Notetemp;
        int i = 0;
        for (ConnectionEnum _lang : ConnectionEnum.values()) {
            Notetemp = new StructNote_SetupRadio();
            // Key is the constant's position; for example, the third constant gets Key 2, and
            // TextItem shows its name unchanged.
            Notetemp.Key = i;
            Notetemp.TextItem = _lang.name();
            // Only the first constant starts checked, which gives a default choice.
            if (i == 0) {
                Notetemp.Checked = true;
            } else {
                Notetemp.Checked = false;
            }
            Notetemp.Enable = true;
            i++;
            notes.add(Notetemp);
        }
        itemListView.setAdapter(adapter);
    }

    /**
     * Clears the radio button in every sibling row under the tapped row's parent, then checks the
     * tapped row's own button, so at most one visible row shows as checked. Every row must contain
     * a view with id rad_btn.
     */
    public void setChecked(View myView) {
        ViewGroup parent = (ViewGroup) myView.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childrel = parent.getChildAt(i);
            RadioButton rb = childrel.findViewById(R.id.rad_btn);
            rb.setChecked(false);
        }
        RadioButton rb = myView.findViewById(R.id.rad_btn);
        rb.setChecked(true);
    }

    private void LastActivity() {
        Intent i = new Intent(Wizard8_Connection_Type.this, Wizard7_Device_Type.class);
        startActivity(i);
    }

    private void NextActivity() {
        if (SaveChange()) {
            Intent i = new Intent(Wizard8_Connection_Type.this, Wizard9_Register.class);
            i.putExtra("finish", true);
            // CLEAR_TOP removes any activities above an existing Wizard9_Register instance in the
            // task, and NEW_TASK is added alongside it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            G.makeToast(getString(R.string.rc_msg_please_select_connection_mode));
        }
    }

    /**
     * Walks the rows on screen and, for each row whose radio button is checked, writes the
     * ConnectionEnum constant at that row's list position; position p maps to values()[p] because
     * FillList added the constants in that order. Returns true if any row was checked, and the
     * last checked row written wins.
     */
    private boolean SaveChange() {
        boolean rt = false;
        for (int i = 0; i < itemListView.getChildCount(); i++) {
            View childrel = itemListView.getChildAt(i);
            RadioButton rb = childrel.findViewById(R.id.rad_btn);
            if (rb.isChecked()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("Connection_Type_preference", ConnectionEnum.values()[itemListView.getFirstVisiblePosition() + i].name());
                // commit writes synchronously, so the value is stored before the next screen is
                // started.
                editor.commit();
                rt = true;
            }
        }
        return rt;
    }
}
