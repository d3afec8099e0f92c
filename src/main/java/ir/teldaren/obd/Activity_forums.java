/*
 * Shows a forum chat thread fetched from the /s_forum_chat.php service and lets the user post,
 * edit and delete messages. loadData sends a read request keyed by G.OrderId and either trid or
 * cid, then rebuilds the adapter from the returned chat array and scrolls to the last row. Service
 * sends insert, edit, delete or username actions with the same keys plus the text box contents,
 * and on success either reloads the thread or patches the adapter in place. editid is shared
 * state: a nonzero value set from the item popup turns the next send into an edit, and every
 * successful Service reply resets it to zero.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import ir.teldaren.obd.listView.AdapterNote_Forums;
import ir.teldaren.obd.listView.SNote_Forums;
import ir.teldaren.obd.utils.ExpandableTextView;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.MessageBoxClass;
import ir.teldaren.obd.utils.Webservice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_forums extends Activity {
    SharedPreferences prefs;
    private ListView lv;
    private Button btn_send;
    private TextView txt_chat;
    private ExpandableTextView txt_info;
    private TextView txt_forums_name;
    AdapterNote_Forums mAdapter;
    /**
     * cid stays 0 in this class, so requests carry it only when no positive trid came in the
     * intent extras; editid is the row being edited, and 0 means the next send inserts a new
     * message.
     */
    int cid=0,trid=0,editid=0;
    MessageBoxClass msg=new MessageBoxClass();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forums);
        lv = findViewById(R.id.listView);
        btn_send = findViewById(R.id.btn_send);
        txt_chat = findViewById(R.id.txt_chat);
        txt_info = findViewById(R.id.txt_info);
        txt_forums_name = findViewById(R.id.txt_forums_name);
        txt_info.makeExpandable(txt_info.getText().toString(),2);
        Intent x = getIntent();
        if(x.getExtras()!=null) {
            Bundle bn = x.getExtras();
            // getInt returns 0 when the key is absent, which sends loadData and Service down the
            // cid branch.
            trid=bn.getInt("trid");
            txt_forums_name.setText(x.getExtras().getString("forums_name"));
        }
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                final SNote_Forums sf = (SNote_Forums) adapterView.getItemAtPosition(i);
                PopupMenu popupMenu = new PopupMenu(G.context, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_chat, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.delete) {
                            Service("delete",sf.id,"");
                        } else {
                            // Any menu item other than delete starts an edit: the row id is
                            // remembered and its text is copied back into the input, so the next
                            // send goes out as "edit".
                            editid=sf.id;
                            txt_chat.setText(sf.chatTxt);
                        }
                        return true;
                    }
                });
                // The popup appears only for the user's own messages (oid equals G.OrderId) that
                // are not yet approved (apv 0); other rows get no menu.
                if(sf.oid==G.OrderId && sf.apv==0)
                popupMenu.show();
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input sends nothing; a nonzero editid turns the request into an edit of
                // that row.
                if(!txt_chat.getText().toString().isEmpty()){
                    Service(editid>0?"edit":"insert",editid,"");
                 }
            }
        });
        // The first load shows the progress dialog; reloads after an insert pass false and run
        // silently.
        loadData(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        G.currentactivity=this;
        G.CheckDeveloperOpt();
    }

    public void loadData(boolean dialog) {
        try {
            JSONObject jsV = new JSONObject();
            Webservice ws = new Webservice();
            if(dialog)ws.setProgressTxt(G.getStringResByID(R.string.dialog_loading_data_server_title),this);
            jsV.accumulate("oid", G.OrderId);
            // trid takes precedence; with trid 0 the request falls back to cid, which is always 0
            // here.
            if(trid>0) jsV.accumulate("trid",trid);
            else  jsV.accumulate("cid",cid);

            ws.setWSReceiveDateListener(new Webservice.WSReceiveDateListener() {
                @Override
                public void OnServiceReceiveData(boolean IsValidRespons, JSONObject jsResult) {
                    if (IsValidRespons) {

                        ArrayList<SNote_Forums> af = new ArrayList<SNote_Forums>();
                        try {
                            JSONArray jsChats = jsResult.getJSONObject("Result").getJSONArray("chat");
                            for (int i = 0; i < jsChats.length(); i++) {
                                JSONObject c = jsChats.getJSONObject(i);
                                SNote_Forums ssf =new  SNote_Forums(c.getInt("id"), c.getInt("oid"),c.getInt("cid"), c.getInt("trid"),c.getInt("liking"), c.getInt("approve"),c.getString("username"), c.getString("chatxt"),c.getString("cdate"), c.getString("time"));
                                af.add(ssf);
                            }
                            // A fresh adapter replaces the old one on every successful read, so
                            // rows patched locally by Service are rebuilt from server data on the
                            // next reload.
                            mAdapter = new AdapterNote_Forums(G.currentactivity ,af);
                            lv.setAdapter(mAdapter);
                            // Scrolls to the newest message; with an empty chat array the position
                            // passed is -1.
                            lv.setSelection(mAdapter.getCount()-1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void OnServiceReceiveDataError() {

                }
            });
            ws.GetJsonFormService("read", "/s_forum_chat.php", jsV);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void Service(final String Action, final int id, final String username) {
        try {
            JSONObject jsV = new JSONObject();
            Webservice ws = new Webservice();
            jsV.accumulate("id", id);
            jsV.accumulate("oid",G.OrderId);
            if(trid>0) jsV.accumulate("trid",trid);
            else jsV.accumulate("cid",cid);
            // The text box contents are sent with every action, including delete and username, so
            // the server receives whatever is currently typed.
            jsV.accumulate("chattxt",txt_chat.getText());
            jsV.accumulate("username",username);
            ws.setWSReceiveDateListener(new Webservice.WSReceiveDateListener() {
                @Override
                public void OnServiceReceiveData(boolean IsValidRespons, JSONObject jsResult) {
                    if (IsValidRespons) {
                        SNote_Forums lSnNote_Forums=null;
                        editid=0;
                        // Insert re-reads the whole thread instead of adding a row locally; a
                        // "null" username in the reply prompts for a name through showInput.
                        if(Action.contains("insert")) {
                            loadData(false);
                            if(G.getJSNValue(jsResult,"username").equals("null"))
                                showInput();
                            }
                        // Edit and delete find their row by id in the current adapter; insert and
                        // username pass id 0 and skip the lookup.
                        if(id>0)
                            lSnNote_Forums=getAdaptorID(id);
                        if(lSnNote_Forums!=null){
                            if (Action.contains("edit")){
                                lSnNote_Forums.chatTxt=txt_chat.getText().toString();
                                mAdapter.notifyDataSetChanged();
                            }
                            if (Action.contains("delete")){
                                mAdapter.remove(lSnNote_Forums);
                                mAdapter.notifyDataSetChanged();
                            }

                        }
                      // Clearing runs after the edit branch above, so an edited row takes the
                      // typed text before the box is emptied.
                      txt_chat.setText("");
                    }
                }

                @Override
                public void OnServiceReceiveDataError() {

                }
            });
            ws.GetJsonFormService(Action, "/s_forum_chat.php", jsV);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showInput(){
        msg.Title = G.getStringResByID(R.string.enter_username);
        msg.setInputListener(new  MessageBoxClass.MsgBoxInputListener() {
            @Override
            public void OnMessageCancel() {

            }
            @Override
            public void OnValueEnter(String result) {
                // The entered name goes out as a separate "username" action with id 0, which on
                // success only clears the input.
                Service("username",0,result);
            }
        });
        msg.ShowInputBox(this);
    }
    /**
     * Linear scan of the adapter for the first row with a matching id; returns null when none
     * matches.
     */
    private SNote_Forums getAdaptorID(int id){
        SNote_Forums x;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if(mAdapter.getItem(i).id==id) {
                x = mAdapter.getItem(i);
                return  x;
            }
        }return null;
    }
}
