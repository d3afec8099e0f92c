/*
 * Runs the app's main menu screen: a grid of menu cards read from the local database, a drawer of
 * app-wide actions, a bottom bar choosing the car or motorcycle menu tree, and icons showing link
 * state. Moving down the tree pushes menu ids onto hierarchyID, which fillList, Back, Home and the
 * saved instance state all use. A tapped card goes through ShowForm, which opens another activity,
 * starts an ECU connection through cnMan, or runs a command group; cnMan's listener then refreshes
 * the icons and the list. Much state is shared through fields of G, such as the database, the
 * current activity and the selected card.
 */
package ir.teldaren.obd;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import ir.teldaren.obd.Command.Menutype;
import ir.teldaren.obd.enums.enums;
import ir.teldaren.obd.himq.Activity_remote;
import ir.teldaren.obd.io.AutoClearFaultCodeService;
import ir.teldaren.obd.io.EcuWakeupService;
import ir.teldaren.obd.listView.AdapterNote_Card;
import ir.teldaren.obd.listView.RecyclerItemClickListener;
import ir.teldaren.obd.listView.SNote_ManMenu;
import ir.teldaren.obd.trips.Activity_Trip;
import ir.teldaren.obd.utils.AssetDatabaseOpenHelper;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.FileExplore;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.LocalDataBaseSync;
import ir.teldaren.obd.utils.MessageBoxClass;
import ir.teldaren.obd.utils.ProgramConfig;
import ir.teldaren.obd.utils.Service_BootLoader;
import ir.teldaren.obd.utils.Tools;
import ir.teldaren.obd.utils.cn.BluetoothManager;
import ir.teldaren.obd.utils.cn.cnMan;
import ir.teldaren.obd.wizard.Wizard1_Localization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the drawer's item clicks through onNavigationItemSelected, since it is registered as
 * the listener in configureToolbar.
 */
public class Activity_Menu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {



    /**
     * Built in initMenuCard over albumList; it must be notified after every refill of that list.
     */
    public AdapterNote_Card adapter;
    /**
     * Cards of the current menu level. fillList clears and refills this same instance, so the
     * adapter never needs the list passed to it again.
     */
    public List<SNote_ManMenu> albumList;
    /**
     * Menu ids from the root down to the current level; the last entry is the parent of the cards
     * on screen. It is saved and restored across recreation, and popped by getBackMID.
     */
    ArrayList<Integer> hierarchyID=new ArrayList<>();
    private DrawerLayout drawer;
    private LinearLayout Layout_health_check,Layout_menu_sel;
    private Button btn_health_check,btn_auto_search;
    BluetoothManager btManager;
    Bundle icicle;
    Activity_Menu m = this;
    private TextView obdStatusTextView, menu_level;
    private ImageView img_Wifi, img_Ecu, img_Bt, img_stl,img_auto_cfm;
    private BottomNavigationView bottomNav;
    /**
     * Display states for the auto-clear-fault icon, applied by setAutoClearFaultState.
     */
    public enum AutoClearState{
        ON,OFF,HIDE,WORK
    }

    /**
     * The order of calls matters: SetupObject inflates the layout and binds the views that
     * SetAutoScheduleJob, initMenuCard and configureToolbar use, and initDb opens G.database
     * before SetPrp and configureToolbar read settings from it. initMenuCard already fills the
     * first menu, so a restored state then overwrites that view.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        SetupObject();
        G.pc.SetConfigPreferences();
        setLocate();
        SetAutoScheduleJob();
        initDb();
        SetPrp();
        configureToolbar();
        initMenuCard();
        SetupCmManager();
        G.checkRgCode();
        // On recreation the stack is put back first, so the fillList below does not push the
        // restored parent a second time (addHierarchyID skips ids it already holds). If no
        // parentId was saved, getInt returns 0 and the car root is shown.
        if (icicle != null) {
            hierarchyID = icicle.getIntegerArrayList("hierarchyID");
            fillList(icicle.getInt("parentId"), -1, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // parentId is saved only when the stack is non-empty; restoring then falls back to
        // getInt's default of 0.
        if (hierarchyID.size() > 0)
            outState.putInt("parentId", getParentID());
        outState.putIntegerArrayList("hierarchyID", hierarchyID);
    }

    private void ShowMegTest() {
        MessageBoxClass mbc = new MessageBoxClass();
        mbc.Title = "عملیات دانلود ایسیو";
        mbc.GifName = "process_data2.gif";
        mbc.MsgText = "مرحله یک از دو";
        mbc.ProgressDialogStyle = 1;
        mbc.CustomDialog = true;
        mbc.icon = MessageBoxClass.MessageIconType.crystal;
        mbc.max = 100;
        mbc.Progress = 60;
        mbc.ShowProgressMessage();
    }

    /**
     * One service object is created here and captured by the click handler, so every click starts
     * or stops the same instance. It must run after SetupObject, because img_auto_cfm is bound
     * there.
     */
    private void SetAutoScheduleJob() {
        AutoClearFaultCodeService s = new AutoClearFaultCodeService() {
        };
        img_auto_cfm.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v){
                try {
                    // The global flag is flipped before the service is told, so
                    // G.Auto_Clear_Fault_On always matches the last click even if the start or
                    // stop throws an IOException.
                    G.Auto_Clear_Fault_On=!G.Auto_Clear_Fault_On;
                    s.setContext(Activity_Menu.this);
                    if (G.Auto_Clear_Fault_On)
                    {
                        s.startService();
                    }
                    else
                    {
                        s.stopService(1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void SetupObject() {
        // G is set up with the application context only once, when no earlier screen has done so.
        if (G.context==null) G.initG(getApplicationContext());
        setContentView(R.layout.layout_menu);
        setSupportActionBar ((Toolbar) findViewById (R.id.toolbarNav));
        obdStatusTextView = findViewById(R.id.obd_status);
        menu_level = findViewById(R.id.menu_level);
        img_Wifi = findViewById(R.id.img_wifi);
        img_Ecu = findViewById(R.id.img_ecu);
        img_stl = findViewById(R.id.img_stl);
        img_Bt = findViewById(R.id.img_bt);
        img_auto_cfm = findViewById(R.id.img_auto_cf);
        btn_health_check =  findViewById(R.id.btn_health_check);
        btn_auto_search = findViewById(R.id.btn_auto_search);
        Layout_health_check = findViewById(R.id.Layout_health_check);
        Layout_menu_sel = findViewById(R.id.Layout_menu_sel);
        // The "H" and "A" codes pick which activity ShowAutoHCheck opens.
        btn_health_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAutoHCheck("H");
            }
        });
        btn_auto_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAutoHCheck("A");
            }
        });

        // Bottom bar clicks go through navListener, which also records the chosen item for goHome.
        bottomNav = findViewById(R.id.bt_navigation);
        bottomNav.setOnNavigationItemSelectedListener (navListener);
        img_stl.setOnClickListener (new ImageView.OnClickListener() {
            @Override
            public void onClick (View v){
                showRemoteFrm();
            }
        });

    }

    private void showRemoteFrm() {
        Intent in=new Intent(this, Activity_remote.class);
        this.startActivity(in);

    }

    /**
     * Last bottom bar item picked. It starts at 0, which gotoHomeMenu treats as the car root, so
     * goHome works before the bar is ever touched.
     */
    private int itemId;
    private final BottomNavigationView.OnNavigationItemSelectedListener navListener = item -> {
        itemId = item.getItemId();
        gotoHomeMenu(itemId);
        return true;
    };

    /**
     * Maps the bottom bar to a root menu id: car (or 0) gives 0 and motorcycle gives 9. Any other
     * id does nothing.
     */
    private void gotoHomeMenu(int itemId) {
        switch (itemId) {
            case R.id.action_car:
            case 0:
                fillList(0, -1, false);
                break;
            case R.id.action_motorcycle:
                fillList(9, -1, false);
                break;
        }
    }

    /**
     * Does nothing while no cards are shown, because the parent id is read from the first card.
     * Any type other than "H" opens the auto search screen.
     */
    private void ShowAutoHCheck(String type) {
        if (albumList.size()>0) {
            Intent myIntent;
            if (type.equals("H"))
                myIntent = new Intent(G.context, Activity_HealthCheck.class);
            else
                myIntent = new Intent(G.context, Activity_AutoSearch.class);
            // The key is spelled "parntId"; the receiving activities must read the same key.
            myIntent.putExtra("parntId", albumList.get(0).parentId + "");
            startActivity(myIntent);
        }
    }

    /**
     * Runs after initDb because it reads the contact setting from the local database. It also sets
     * prefs, which later icon and status code reads, so those must not run before this.
     */
    private void SetPrp() {
        if (!isREadStorageAllow()) requestStoragePermission();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        G.currentactivity = this;
        String contact = "";
        // The contact is added to the title as "-contact" only when it does not contain the fixed
        // marker substring.
        if (LocalDataBase.getSetting(enums.setting.Contact).indexOf("exampleco") == -1)
            contact = "-" + LocalDataBase.getSetting(enums.setting.Contact);
        setTitle(getString(R.string.app_name) + contact);
    }

    /**
     * Time of the last accepted card tap, from elapsedRealtime; 0 until the first one.
     */
    private long mLastClickTime = 0;

    /**
     * Lets only one tap through per second. Example: a tap at 5000 ms is accepted, one at 5400 ms
     * is ignored (400 ≤ 1000), and one at 6100 ms is accepted again.
     */
    private boolean OneClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
            mLastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

    private void initMenuCard() {
        albumList = new ArrayList<SNote_ManMenu>();
        RecyclerView recyclerView1=findViewById(R.id.recycler_view);
        recyclerView1.addOnItemTouchListener(new RecyclerItemClickListener(this,recyclerView1 ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (OneClick())
                {
                    try {
                        // The position is checked against the list size because the list may have
                        // been cleared and refilled between the touch and this callback.
                        if (albumList.size()>position)
                            ShowForm(albumList.get(position));
                    } catch (Exception e) {
                        G.makeToast((e.getCause() != null ? e.getCause() : e).getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // MnuWidth is a column width in dp. Example: a phone whose smaller side is 411 dp gets 120
        // dp; the adapter receives cards of dpToPx(90) with spacing 12. The decoration spacing is
        // then reset to dpToPx(3) (120/40 in integer math), and a 411 dp wide screen gets
        // (int)(411/120+0.5) = 3 columns.
        int spanCount;
        int spacing;
        boolean includeEdge;
        int MnuWidth=calcColWithDp(getApplicationContext());
        spacing=MnuWidth / 10;
        adapter = new AdapterNote_Card(Activity_Menu.this,albumList ,G.dpToPx(MnuWidth-30, getResources()),spacing);
        includeEdge=false;
        spacing=G.dpToPx(MnuWidth/40, getResources());
        spanCount=calculateNoOfColumns(getApplicationContext(),MnuWidth);
        RecyclerView.LayoutManager mLayoutManager=new GridLayoutManager(this, spanCount);
        recyclerView1.setLayoutManager(mLayoutManager);
        recyclerView1.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge ));
        recyclerView1.setItemAnimator(new DefaultItemAnimator());
        recyclerView1.setAdapter(adapter);
        // Runs last, once the adapter is attached, because fillMainMenu fills albumList and
        // notifies the adapter.
        fillMainMenu ();
    }

    /**
     * When another activity has left a selected card in G.SelectNote_ManMenu, this reopens that
     * card's parent level and the card itself. Otherwise it shows the car root, or, if the car
     * root has no submenus, selects the motorcycle item (whose listener loads menu 9) and disables
     * the car item.
     */
    private void fillMainMenu() {
        getIntent();
        if (LoadFromOtherActivity())
        {
            fillList(G.SelectNote_ManMenu.parentId,-1,false);
            ShowForm(G.SelectNote_ManMenu);
        }
        else
        {
            if (LocalDataBase.cheKHaveSubMenu(0))
                fillList(0, -1, false);
            else
            {
                bottomNav.setSelectedItemId (R.id.action_motorcycle);
                bottomNav.getMenu().findItem(R.id.action_car).setEnabled(false);
            }
        }
    }

    /**
     * The selection is set by ShowForm and cleared in onDestroy, so it is non-null only while a
     * selection made earlier still stands.
     */
    private boolean LoadFromOtherActivity() {
        return G.SelectNote_ManMenu!=null;
    }

    /**
     * Column width from the smaller screen side: up to 500 dp it is 120 dp; above that it is a
     * quarter of the side, capped at 900 dp. Examples: 400 gives 120, 800 gives 200, 1200 is
     * capped to 900 and gives 225.
     */
    private int calcColWithDp(Context context) {
        float MnuWidth= getMinResolution(context);
        int colWidth = 120;
        if (MnuWidth>900) MnuWidth=900;
        if (MnuWidth>500) colWidth = (int) (MnuWidth / 4);
        return colWidth;
    }

    /**
     * Returns the smaller of width and height in dp, so the column width does not change with
     * orientation.
     */
    private float getMinResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels>displayMetrics.widthPixels ? displayMetrics.widthPixels/ displayMetrics.density : displayMetrics.heightPixels / displayMetrics.density;
    }

    /**
     * Number of columns that fit the current width, rounded to the nearest whole number by adding
     * 0.5 before truncating. Example: 731 dp / 120 = 6.09 gives 6.
     */
    private int calculateNoOfColumns(Context context, float colWidth) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (dpWidth / colWidth + 0.5);
    }

    /**
     * When the auto-run schedule is on in preferences and the fault clearing is not running, the
     * icon shows OFF; if it is running, the icon is left as it is. When the schedule is off, the
     * icon is hidden.
     */
    private void set_auto_Clear_Fault_image_state(){
        if(ConfigActivity.getAutoRunSchedule(prefs))
        {
            if (!G.Auto_Clear_Fault_On)setAutoClearFaultState(AutoClearState.OFF);
        }
        else
            setAutoClearFaultState(AutoClearState.HIDE);
    }

    /**
     * Shows the level name in brackets, or nothing when the database returns an empty name. The
     * same text is stored in G.un.menu_level for other screens.
     */
    private void setMenu_level() {
        String menuL=LocalDataBase.getMenuLevelName(hierarchyID);
        String levelName="";
        if (!menuL.equals("")) levelName = "[" + menuL + "]";
        G.un.menu_level=levelName;
        menu_level.setText(levelName);
    }

    /**
     * Skipped when a card selection is present, since the database was opened on the earlier pass.
     * If the version check fails, the open database is closed before it is removed and then
     * reopened, which gives a fresh copy.
     */
    private void initDb() {
        if (LoadFromOtherActivity()) return;
        G.debug("initDb", "Start");
        AssetDatabaseOpenHelper adb = new AssetDatabaseOpenHelper(this);
        G.database = adb.openDatabase();
        if (!LocalDataBase.validDbVersion()) {
            G.database.close();G.debug("initdb", "close");
            adb.removeDB();G.debug("initdb", "removeDB");
            G.database = adb.openDatabase();G.debug("initdb", "openDatabase");
        }
        LocalDataBase.FillUserInfo();
        Tools tools=new Tools(this);
        tools.CheckUserDb();G.debug("initdb", "FillUserInfo");
    }

    /**
     * Any open ECU session is closed first. A negative id from getBackMID means the root was left,
     * so the default Back handling runs; otherwise the previous level is shown with backKey true,
     * so it is not pushed again.
     */
    @Override
    public void onBackPressed() {
        CheckCloseSession();
        int bid = getBackMID();
        if (bid < 0)
            super.onBackPressed();
        else
            fillList(bid, -1, true);
    }

    /**
     * Stops any running command task. If the current parent has an init command group, its session
     * is closed, the history action is shown again and the history id reset, undoing what
     * onConnectionECUOk did.
     */
    private void CheckCloseSession() {
        connectionManager.stop_run_cmd_task();
        int PInitCmdGroupId = LocalDataBase.getParentInitGroupId(getParentID());
        if (PInitCmdGroupId>0) {
            connectionManager.CloseSession(PInitCmdGroupId);
            EnableHistory(true);
            G.un.historyId = 0L;
        }
    }

    /**
     * Pops the current level and returns the level to show, or -1 when none is left. If the popped
     * level has a menu_master above 0, that id is returned instead. Examples: [0,5,12] pops 12 and
     * returns 5 (or 5's master); [0] pops to empty and returns -1; [0,9] drops the top 9 and then
     * 0 and returns -1.
     */
    private int getBackMID() {
        int bid = -1;
        int bmid = 0;
        // remove is given an int, so it removes by index, not by value.
        if (hierarchyID.get(hierarchyID.size() - 1) == 9) hierarchyID.remove(hierarchyID.size() - 1);
        if (hierarchyID.size() > 0) hierarchyID.remove(hierarchyID.size() - 1);
        if (hierarchyID.size() > 0) {
            bid = hierarchyID.get(hierarchyID.size() - 1);
            bmid = LocalDataBase.getMenuData(bid, "menu_master");
        }
        if (bmid > 0)
            return bmid;
        else
            return bid;
    }

    /**
     * Current parent level, or 0 when the stack is empty.
     */
    private int getParentID() {
        if (hierarchyID.size() > 0)
            return hierarchyID.get(hierarchyID.size() - 1);
        else
            return 0;
    }

    /**
     * Starts EcuWakeupService; a failure to start is only printed.
     */
    public void WakeupStart(){
        try {
            G.debug("DEV_SERVICE", "REQUEST_Start");
            startService(new Intent(G.context, EcuWakeupService.class));
        } catch (Exception e) {e.printStackTrace();
        }
    }

    /**
     * G.currentactivity is reset here so that code using it targets this screen again after
     * another activity has been shown. Preferences are reloaded before the icons are redrawn,
     * because the redraw depends on them.
     */
    @Override
    protected void onResume () {
        super.onResume();
        G.CheckDeveloperOpt();
        G.currentactivity = Activity_Menu.this;
        G.pc.SetConfigPreferences();
        SetNetworkStatus();
        set_auto_Clear_Fault_image_state();
    }

    /**
     * Clears the selection so that the next creation of this screen shows its own menu instead of
     * reopening a card.
     */
    @Override
    protected void onDestroy() {
        G.SelectNote_ManMenu = null;
        super.onDestroy();
    }

    ///////////////classs//////////////
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            // With edges, the outer sides get spacing too, and the top edge goes only on the first
            // row, so rows are not spaced twice.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = spacing * column / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, only rows after the first get top spacing, so there is no gap
                // above the grid.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    ///////////Menu Section//////////

    private boolean pssOk=false;
    /**
     * Kept so EnableHistory can toggle the history action; it stays null until the options menu is
     * created.
     */
    Menu m_menu;
    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        m_menu=menu;
        getMenuInflater ().inflate (R.menu.main, menu);
        return super.onCreateOptionsMenu (menu);
    }

    /**
     * Every drawer item, handled or not, closes the drawer and counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_about) {
            startActivity(new Intent(this, Activity_About.class));
        } else if (id == R.id.menu_activation) {
            Tools utils = new Tools(this);
            utils.ExitUserAccount(G.USer_ID);
        } else if (id == R.id.menu_database) {
            LocalDataBaseSync DAS = new LocalDataBaseSync(this);
            DAS.checkSyncLocalDatabase(false);
        } else if (id == R.id.menu_framware) {
            bootLoaderUpdate();
        } else if (id == R.id.menu_unlock) {
            bootLoaderActive_Conform();
        } else if (id == R.id.menu_deldatabase) {
            ClearData();
        } else if (id == R.id.menu_settings) {
            updateConfig();
        } else if (id == R.id.menu_excel_list_file) {
            ShowFileExplorer();
        }else if (id == R.id.menu_send_log) {
            new LocalDataBaseSync(this).Send_log_to_server();
        }else if (id == R.id.menu_exit) {
            finishAffinity();
        }

        drawer.closeDrawer(GravityCompat.START, true);
        return true;
    }

    /**
     * Asks for a password only until one matching entry; after that pssOk stays true for this
     * activity instance, and later requests go straight to the confirmation dialog.
     */
    private void bootLoaderUpdate() {
        if (!pssOk) {
            MessageBoxClass mbc = new MessageBoxClass();
            mbc.Title = G.getStringResByID(R.string.enter_pass);
            mbc.setInputListener(new MessageBoxClass.MsgBoxInputListener() {
                @Override
                public void OnMessageCancel() {

                }
                @Override
                public void OnValueEnter(String Value) {
                    if (Value.equals("PASSWORD_PLACEHOLDER")) {
                        pssOk = true;
                        BootLoaderUpdate_Confirm();
                    }
                    else {
                       G.makeToastLong(G.getStringResByID(R.string.invalid_pass));
                    }
                }
            });
            mbc.ShowInputBox(this);
        }
        else {
            BootLoaderUpdate_Confirm();
        }
    }

    /**
     * On OK the bootloader service is started in mode 1 (firmware update).
     */
    private void BootLoaderUpdate_Confirm() {
        MessageBoxClass mbc = new MessageBoxClass();
        mbc.Title =G.getStringResByID(R.string.lbl_framware_Update);
        mbc.MsgText=G.getStringResByID(R.string.lbl_confirm_update_fraiware);
        mbc.icon= MessageBoxClass.MessageIconType.question;
        mbc.lbl_Ok=R.string.ok;
        mbc.MsgType= MessageBoxClass.MessageButtonAlertType.OkCancel;
        mbc.setAlertListener(new MessageBoxClass.MsgBoxAlertListener() {
            @Override
            public void OnMessageOK() {
                BootLoaderUpdate_Run(1);
            }
            @Override
            public void OnMessageCancel() {

            }
        });
        mbc.ShowAlertMessageInBack();
    }

    /**
     * On OK, mode 2 starts only when a network is connected; otherwise a toast is shown and
     * nothing starts.
     */
    private void bootLoaderActive_Conform() {
        MessageBoxClass mbc = new MessageBoxClass();
        mbc.Title =G.getStringResByID(R.string.menu_set_access_code);
        mbc.MsgText=G.getStringResByID(R.string.lbl_confirm_set_access_code);
        mbc.icon= MessageBoxClass.MessageIconType.question;
        mbc.lbl_Ok=R.string.ok;
        mbc.MsgType= MessageBoxClass.MessageButtonAlertType.OkCancel;
        mbc.setAlertListener(new MessageBoxClass.MsgBoxAlertListener() {
            @Override
            public void OnMessageOK() {
                if (G.isNetworkConnected())
                    BootLoaderUpdate_Run(2);
                else
                    G.makeToast(G.context.getString(R.string.rc_msg_NoAccessTo_internet));
            }
            @Override
            public void OnMessageCancel() {

            }
        });
        mbc.ShowAlertMessageInBack();
    }

    /**
     * The firmware file name comes from the local database's firmware version. Example: a version
     * of "7" gives "AD_BCM12_7.bin". The type extra tells Service_BootLoader which mode to run.
     */
    private void BootLoaderUpdate_Run(int type) {
        int firmVersion=G.to_int(LocalDataBase.getLocalDBVersion().firmVer);
        Intent serviceIntent = new Intent(G.context, Service_BootLoader.class);
        serviceIntent.putExtra("ServiceName", "Service_BootLoader");
        serviceIntent.putExtra("type",type);
        serviceIntent.putExtra("NotificationTitle", G.getStringResByID(R.string.menu_sync_framware));
        serviceIntent.putExtra("NotificationText", G.getStringResByID(R.string.waitForFramwareUpdate));
        serviceIntent.putExtra("FileName" , "AD_BCM12_"+firmVersion+".bin");
        startService(serviceIntent);
    }

    private void ShowFileExplorer() {
        FileExplore FE= new FileExplore();
        FE.loadFileList();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, and only the positive button clears
     * the data.
     */
    private void ClearData() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_sure_you_want_to_delete_databse))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.msg_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LocalDataBase.ClearData();
                    }
                })
                .setNegativeButton(getString(R.string.msg_no), null)
                .show();
    }

    public void AutoWifiConnect() {
        WifiConfiguration wifiConf = new WifiConfiguration();
        wifiConf.SSID = "\"" + "" + "\"";
        wifiConf.wepKeys[0] = "\"" + "" + "\"";
        wifiConf.wepTxKeyIndex = 0;
        wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        WifiManager wifiManager = (WifiManager) G.currentactivity.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            G.makeToast("wifi is disabled..making it enabled");
            wifiManager.setWifiEnabled(true);
        }

        // busy-wait until WIFI_STATE_ENABLED
        while (wifiManager.getWifiState() != 3) {
        }
        G.currentactivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                List<ScanResult> results = wifiManager.getScanResults();
                G.debug("onReceive", "size:" + results.size());
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        wifiManager.addNetwork(wifiConf);
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration i : list) {
            if (i.SSID != null && i.SSID.equals("\"" + "" + "\"")) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(i.networkId, true);
                wifiManager.reconnect();
                break;
            }
        }
    }

    /**
     * The toggle links the drawer to the toolbar's button; syncState draws the button for the
     * drawer's current state. The header shows the app name with its version, and the contact
     * setting.
     */
    private void configureToolbar () {
        Toolbar toolbar=findViewById(R.id.toolbarNav);
        setSupportActionBar(toolbar);
        drawer = findViewById (R.id.drawer_layout1);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.nav_app_bar_open_drawer_description, R.string.nav_app_bar_open_drawer_description);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView (0);
        TextView nav_site = header.findViewById(R.id.nav_app_name);
        nav_site.setText(this.getString(R.string.app_name)+" "+G.app_Version ());
        nav_site = header.findViewById(R.id.nav_site);
        nav_site.setText(LocalDataBase.getSetting(enums.setting.Contact));
    }

    private boolean RunWizardForFistRun() {
        SharedPreferences wmbPreference = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Boolean isFirstRun = wmbPreference.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            startActivity(new Intent(this,Wizard1_Localization.class));
        }
        return isFirstRun;
    }

    ///////////////Run Time Permission///////////////
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }
    /**
     * Despite its name, this checks the write-storage permission. SetPrp asks for permissions
     * whenever that one is missing.
     */
    private boolean isREadStorageAllow() {
        int result = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    //////////////////Network Status change///////////////
    private boolean bt_icon,ecu_icon;

    /**
     * Created along with the activity, so its callbacks run on the thread that built the activity.
     */
    Handler ecu_timerHandler = new Handler();
    /**
     * Blinks the ECU icon: each run draws the other image and posts itself again 300 ms later,
     * until ecu_FlashIcon(false) removes it.
     */
    Runnable ecu_timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (ecu_icon) {
                img_ecu_on (0);
            } else {
                img_ecu_on (1);
            }
            ecu_timerHandler.postDelayed(this, 300);
        }
    };
    Handler bt_timerHandler = new Handler();
    /**
     * Same blinking as the ECU runnable, for the Bluetooth icon, using the bt_icon flag set in
     * img_bt_on.
     */
    Runnable bt_timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (bt_icon) {
                img_bt_on (0);
            } else {
                img_bt_on (1);
            }
            bt_timerHandler.postDelayed(this, 300);
        }
    };

    private static final int OBD_COMMAND_FAILURE = 10;
    private static final int OBD_COMMAND_FAILURE_IO = 11;
    private static final int OBD_COMMAND_FAILURE_UTC = 12;
    private static final int OBD_COMMAND_FAILURE_IE = 13;
    private static final int OBD_COMMAND_FAILURE_MIS = 14;
    private static final int OBD_DataBaseNotComplate = 16;
    private static final int NO_BLUETOOTH_DEVICE_SELECTED = 0;
    private static final int CANNOT_CONNECT_TO_BT_DEVICE = 1;
    private static final int Null_Pointer_Exception = 2;
    private static final int Socket_Lost = 2;
    private static final int REQUEST =112;

    /**
     * Turns message codes into toasts; codes without a case are ignored. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NO_BLUETOOTH_DEVICE_SELECTED:
                    G.makeToast(getString(R.string.text_bluetooth_nodevice));
                    break;
                case CANNOT_CONNECT_TO_BT_DEVICE:
                    G.makeToast(getString(R.string.rc_msg_NoConnect_to_device));
                    break;
                case Socket_Lost:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " IO");
                    break;
                case OBD_COMMAND_FAILURE_UTC:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " UTC");
                    break;
                case OBD_COMMAND_FAILURE_IE:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " IE");
                    break;
                case OBD_COMMAND_FAILURE_MIS:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " MIS");
                    break;
                case OBD_DataBaseNotComplate:
                    G.makeToastLong(getString(R.string.OBD_DataBaseNotComplate));
                    break;
            }
            return false;
        }
    });

    /**
     * 0 shows Wi-Fi off, 1 shows Wi-Fi on, 2 shows the socket connected; other values leave the
     * image as it is.
     */
    public void img_wifi_on(int type){
        switch (type){
            case 0:
                img_Wifi.setImageResource(R.drawable.wifi_dark);
                break;
            case 1:
                img_Wifi.setImageResource(R.drawable.wifi_green_on);
                break;
            case 2:
                img_Wifi.setImageResource(R.drawable.wifi_green_cn);
                break;
        }
    }

    /**
     * Cases 0 and 1 also set bt_icon, which the blinking runnable reads to alternate. Case 2
     * changes the image but not the flag.
     */
    public void img_bt_on(int type){
        switch (type){
            case 0:
                img_Bt.setImageResource(R.drawable.icon_bt);
                bt_icon=false;
                break;
            case 1:
                img_Bt.setImageResource(R.drawable.icon_bt_on);
                bt_icon=true;
                break;
            case 2:
                img_Bt.setImageResource(R.drawable.icon_bt_cn);
                break;
        }
    }

    /**
     * Cases 1 and 2 draw the same image and both set ecu_icon, so the blinker's next run draws the
     * off image.
     */
    public void img_ecu_on(int type){
        switch (type){
            case 0:
                img_Ecu.setImageResource(R.drawable.icon_ecu);
                ecu_icon=false;
                break;
            case 1:
                img_Ecu.setImageResource(R.drawable.icon_ecu_cn);
                ecu_icon=true;
                break;
            case 2:
                img_Ecu.setImageResource(R.drawable.icon_ecu_cn);
                ecu_icon=true;
                break;
        }
    }

    /**
     * Icon for the online link: 0 is neutral, 1 connected, 2 not connected (as SetNetworkStatus
     * uses it).
     */
    public void img_st_on(int type){
        switch (type){
            case 0:
                img_stl.setImageResource(R.drawable.icon_stl);
                break;
            case 1:
                img_stl.setImageResource(R.drawable.icon_stl_on);
                break;
            case 2:
                img_stl.setImageResource(R.drawable.icon_stl_off);
                break;
        }
    }


    private static void closeSocket () {
        try{
            if (G.socket != null) {
                G.socket.close ();
                G.socket = null;
            }
            if (G.socketWifi != null) {
                G.socketWifi.close ();
                G.socketWifi = null;
            }
            G.debug("dev_dev","Close Socket");
        }
        catch (IOException e){
            G.ExceptionHandel(e);
        }
    }

    /**
     * Default shared preferences, set in SetPrp; read by the auto-clear icon, SetBTLiteOn and
     * SetObdStatus, so those depend on SetPrp having run.
     */
    private SharedPreferences prefs;

    /**
     * Applies the language from G.pc, read by SetConfigPreferences just before in onCreate; any
     * failure is ignored and the current language stays.
     */
    private void setLocate(){
        G.debug("SetLocate", "manin");
        try {
            ProgramConfig.SetLocate(G.pc.Locate, this);
        }
        catch (Exception e){
        }
    }

    ////////////////List Section//////////

    private void fillList(int MID,int masterID,boolean backKey) {
        // The bottom bar area is shown only at the two root levels, 0 and 9.
        Layout_menu_sel.setVisibility(MID == 0 || MID == 9 ? View.VISIBLE : View.GONE);
        int menutype=0;
        // The requested id is pushed before masterID replaces it, so the stack records the card
        // the user opened.
        if (!backKey) addHierarchyID(MID);
        // Example: a card with id 40 and masterID 12 pushes 40 but loads and shows the cards of
        // menu 12.
        if (masterID > 0) MID = masterID;
        menutype = getMenuType(MID);
        Set_auto_health(menutype);
        // With no submenus only a toast is shown and the old cards stay. The id has already been
        // pushed, so the stack can name a level that is not on screen.
        if (!LocalDataBase.cheKHaveSubMenu(MID)){
        G.makeToastLong(getString(R.string.msg_no_access));
        }
        else {
            albumList.clear();
            LocalDataBase.GetCard_Menu(albumList, MID);
            // The level label is updated only when the load gave at least one card.
            if (albumList.size() > 0)
                setMenu_level();
            adapter.notifyDataSetChanged();
        }
    }

    private int getMenuType(int MID) {
        return LocalDataBase.getMenuData(MID,"menu_type");
    }

    /**
     * Going to a root, the car's 0 or the motorcycle's 9, clears the stack first, and an id already
     * on it is not added again. Example: [0,5] with 5 stays [0,5]; [0,5,12] with 9 becomes [9].
     */
    private void addHierarchyID(int mid) {
        if (mid == 0 || mid == 9)  hierarchyID.clear();
        if (!hierarchyID.contains(mid)) hierarchyID.add(mid);
    }

    /**
     * Hides the panel and both buttons, then shows only what the menu type needs. INVISIBLE keeps
     * a hidden button's space, so the other button does not move.
     */
    private void Set_auto_health(int menutype) {
        Menutype mType = getMType(menutype);
        Layout_health_check.setVisibility(View.GONE);
        btn_health_check.setVisibility(View.INVISIBLE);
        btn_auto_search.setVisibility(View.INVISIBLE);
        switch (mType) {
            case menu_HealthCheck:
                Layout_health_check.setVisibility(View.VISIBLE);
                btn_health_check.setVisibility(View.VISIBLE);
                break;
            case menu_EcuSearch:
                Layout_health_check.setVisibility(View.VISIBLE);
                btn_auto_search.setVisibility(View.VISIBLE);
                break;
            case menu_search_health_both:
                Layout_health_check.setVisibility(View.VISIBLE);
                btn_auto_search.setVisibility(View.VISIBLE);
                btn_health_check.setVisibility(View.VISIBLE);
                break;
        }

    }

    ///////////////Bluetooth/////////////////
    private cnMan connectionManager = new cnMan();

    /**
     * Registers the callbacks through which cnMan reports connection results; they drive the
     * icons, history and list.
     */
    private void SetupCmManager() {

        connectionManager.setCnManagerListener(new cnMan.CnManagerListener() {
            @Override
            public void onConnectionECUOk(SNote_ManMenu Node) {
                // Runs on the UI thread of G.currentactivity because it updates views and the
                // list.
                G.currentactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ecu_FlashIcon(false);
                        // A history row is written and the history action hidden;
                        // CheckCloseSession shows it again when the session closes.
                        LocalDataBase.Insert_History(Node.id, "", 1, "");
                        SetObdStatus();
                        EnableHistory(false);
                        // A live-with-init card opens the live data screen straight away; any
                        // other card shows its own submenu once connected.
                        if (Node.type == Menutype.menu_frm_live_with_init_1load.ordinal())
                            startActivity(new Intent(G.currentactivity, Activity_LiveParam.class));
                        else
                            fillList(Node.id, Node.masterID, false);
                    }
                });
            }

            @Override
            public void onConnectionECUNotOk() {
                ecu_FlashIcon(false);
            }

            @Override
            public void onConnectionDeviceStart() {
                bt_FlashIcon(true);
            }

            @Override
            public void onConnectionDeviceOk() {
                bt_FlashIcon(false);
            }

            @Override
            public void onSetNetworkStatus() {
                SetNetworkStatus();
            }

            @Override
            public void onConnectionDeviceNotOk() {
                // A lost device stops both blinkers and redraws the ECU icon from the socket
                // state.
                ecu_FlashIcon(false);
                bt_FlashIcon(false);
                SetObdStatus();
            }

            @Override
            public void onConnectionSatelliteOk() {
                img_st_on(1);
            }
            @Override
            public void onConnectionSatelliteNotOk() {
                img_st_on(0);
            }
        });
    }

    /**
     * Does nothing until the options menu exists.
     */
    private void EnableHistory(boolean b) {
        if (m_menu != null)
            m_menu.findItem(R.id.action_history).setVisible(b);
    }

    /**
     * The type checks are separate ifs, so more than one link type can update its icons in one
     * call. Bluetooth is turned on only when the preference allows it. For Wi-Fi, a connected
     * socket overrides on to state 2. Unless the link is online, the online icon is reset to
     * neutral.
     */
    private void SetNetworkStatus() {
        if (G.IsCnnTypeBT()) {
            if (!cnMan.IsTurnOnBluetooth()) {
                img_bt_on(0);
                if (G.prefs.getBoolean("enable_bluetooth_preference", false)) {
                    cnMan.EnableBluetooth();
                    SetBTLiteOn();
                }
            }
            else {
                SetBTLiteOn();
            }
        }

        if (G.IsCnnTypeWiFi()) {
            if (!connectionManager.IsTurnOnWifi())
                img_wifi_on(0);
            else
                img_wifi_on(1);
            if (connectionManager.IsConnectSocket(G.prefs))
                img_wifi_on(2);
        }

        if (G.IsCnnTypeOnline()){
            if (G.CLRemoute!=null && G.CLRemoute.isConnected())
                img_st_on(1);
            else
                img_st_on(2);
            if (connectionManager.OnlineSocketState())
                img_ecu_on(1);
            else
                img_ecu_on(0);
        }
        else {
            img_st_on(0);
        }


    }

    /**
     * Bluetooth icon 1 means the adapter is on without a socket; 2 means a socket is connected.
     */
    private void SetBTLiteOn() {
        if (!connectionManager.IsConnectSocket(prefs))
            img_bt_on(1);
        else
            img_bt_on(2);
    }

    ///////////////////R M / Client///////////////////
    private  void GetRemoteClientCode(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.myDialog);
        alert.setTitle(R.string.lbl_remote_id);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PHONETIC);
        alert.setView(input);
        alert.setPositiveButton(R.string.rc_msg_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.setNegativeButton(R.string.Msg_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    private void ShowDialogReconnect () {
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        alert.setTitle(getString(R.string.rc_msg_NoConnect_to_device));
        alert.setMessage(getString(R.string.rc_msg_Connect_To_Device));
        alert.setPositiveButton(getString(R.string.rc_msg_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dl = alert.create();
        dl.show();
    }


    /**
     * The ECU icon is lit only when the socket is connected and cnMan reports the OBD link as up.
     */
    private void SetObdStatus() {
        boolean ok=(connectionManager.IsConnectSocket(prefs) && connectionManager.isobdConnected);
        if (ok)
            img_ecu_on(2);
        else
            img_ecu_on(0);

    }
    ///////////////////////////Menu Status/////////////

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // Items not listed here return false without calling the superclass.
        switch (item.getItemId ()) {
            case R.id.action_home:
                goHome ();return true;
            case R.id.action_settings:
                updateConfig ();return true;
            case R.id.action_history:
                Intent showContent = new Intent(this,Activity_History.class);
                startActivity(showContent);
                return true;
        }
        return false;
    }

    /**
     * Closes any session and goes back to the root of the last bottom bar choice.
     */
    private void goHome () {
        CheckCloseSession();
        gotoHomeMenu(itemId);
    }

    private void updateConfig () {
        Intent configActivity = new Intent (this, ConfigActivity.class);
        startActivity (configActivity);
    }


    /**
     * Disabled cards are ignored. The card is put in G.SelectNote_ManMenu before any activity
     * starts, so that screen, and fillMainMenu after recreation, can find it. A device-support
     * warning does not stop the action. refresh stays true only for the warning and default cases,
     * which then show the card's submenu.
     */
    private void ShowForm(SNote_ManMenu note_Node) {
        Tools tools=new Tools(this);
        if (!note_Node.enable) return;
        boolean refresh = true;
        G.SelectNote_ManMenu = note_Node;
        // This is only a warning box; the switch below still runs for an unsupported device.
        if (NotValidateMenuEcuDevice(note_Node.eid))
            tools.showMsgBox(getString(R.string.reg_device), getString(R.string.rc_device_dosnot_support), false);
        G.Selected_liveNode=null;
        switch (getMType(note_Node.type)) {
            case menu_Init_1:
            case menu_frm_live_with_init_1load:
                refresh = false;
                goForInit(note_Node);
                break;
            case menu_frm_trouble:
                refresh = false;
                Intent ptc = new Intent(this, Activity_TroubleCodes.class);
                startActivity(ptc);
                break;
            case menu_frm_troubleHistory:
                refresh = false;
                Intent i = new Intent(this, Activity_TroubleCodes_history.class);
                startActivity(i);
                break;
            case menu_frm_flashEcu:
                refresh = false;
                Intent I = new Intent(this, Activity_FlashEcu.class);
                startActivity(I);
                break;
            case menu_param_filter_value:
                refresh = false;
                Intent li = new Intent(this, Activity_LiveFilterValue.class);
                startActivity(li);
                break;
            case menu_frm_testOperation:
                refresh = false;
                Intent Pi = new Intent(this, Activity_Operate.class);
                startActivity(Pi);
                break;
            case menu_frm_TripLog_13:
                refresh = false;
                Intent ri = new Intent(this, Activity_Trip.class);
                startActivity(ri);
                break;
            case menu_from_live_data:
            case menu_frm_GeneralInfo:
                refresh = false;
                Intent If = new Intent(this, Activity_LiveParam.class);
                startActivity(If);
                break;
            case menu_read_Dump:
                refresh = false;
                Intent rdIn = new Intent(G.context, Activity_MapDownload.class);
                rdIn.putExtra("stateForm", "0");
                startActivity(rdIn);
                break;
            case menu_Download:
                refresh = false;
                Intent wrIn = new Intent(G.context, Activity_MapDownload.class);
                wrIn.putExtra("stateForm", "1");
                startActivity(wrIn);
                break;
            case menu_findValueInGroup_21:
                refresh = false;
                Intent InF = new Intent(G.context, Activity_InfoParam.class);
                InF.putExtra("stateForm", "1");
                startActivity(InF);
                break;
            case menu_MapSearch_22:
                refresh = false;
                Intent MS = new Intent(G.context, Activity_MapSearch.class);
                startActivity(MS);
                    break;
            // A warning card shows its description; the missing break is on purpose, so it then
            // runs its command group and refreshes like the default case.
            case menu_ShowWaring_23:
                MessageBoxClass mbc = new MessageBoxClass();
                mbc.Title =G.getStringResByID(R.string.notification_action);
                mbc.MsgText=G.SelectNote_ManMenuDesc();
                mbc.icon= MessageBoxClass.MessageIconType.warning;
                mbc.ShowAlertMessage();
                // falls through: the warning menu also runs its command group and refreshes
            default:
                // A command group id of 0 or less means there is nothing to run.
                if (note_Node.cmdGroupId > 0) {
                    connectionManager.runner_cmd_task(note_Node.cmdGroupId, "");
                }
                break;
        }
        if (refresh) {
            fillList(note_Node.id, note_Node.masterID, false);
        }
    }

    /**
     * True when the ECU's DEVICE list is non-empty and does not contain the current device type's
     * ordinal as text. Example: a list "1,3" with ordinal 2 gives true and the warning is shown;
     * an empty list always gives false.
     */
    private boolean NotValidateMenuEcuDevice(int eid) {
        String s= LocalDataBase.getECUAttribute(eid);
        String dv= G.GetStrFormBracket(s,"DEVICE");
        String dID=""+G.pc.deviceType.ordinal();
        return !(dv.isEmpty()||dv.contains(dID));
    }

    /**
     * Loads the ECU attributes first, since MSG is read from G.un afterwards. Without MSG it
     * connects at once; otherwise it shows the numbered HTML message and connects only after OK.
     * The result arrives through the cnMan listener with this card.
     */
    private void goForInit (final SNote_ManMenu note_Node) {
        LocalDataBase.Fill_EC_INFO(note_Node.eid);

        if (G.un.getAttribute("MSG").isEmpty())
            connectionManager.execute_Cmd_Connect(note_Node.cmdGroupId, note_Node.eid, false, note_Node);
        else {
            int msgID=G.to_int(G.un.getAttribute("MSG"));
            G.showHtmlMassage(msgID);
            Activity_Html_Message.setProgressListener (new Activity_Html_Message.MsgBoxOKListener(){
                @Override
                public void OnMessageOk() {
                    connectionManager.execute_Cmd_Connect(note_Node.cmdGroupId, note_Node.eid, false, note_Node);
                }
            });
        }
    }


    /**
     * Out-of-range type numbers, negative ones included, give menu_menu_2. Example: 999 throws
     * ArrayIndexOutOfBoundsException, which is caught, and the default is kept.
     */
    private Menutype getMType(int i) {
        Menutype mt=Menutype.menu_menu_2;
        try {
            mt = Menutype.values()[i];
        }
        catch (ArrayIndexOutOfBoundsException e){}

        return mt;
    }

    /**
     * true starts blinking at once; false removes the pending run, so the icon keeps whichever
     * image it last showed.
     */
    private void ecu_FlashIcon(boolean a) {
        if (a) {
            ecu_timerHandler.postDelayed(ecu_timerRunnable, 0);
        } else {
            ecu_timerHandler.removeCallbacks(ecu_timerRunnable);
        }
    }

    private void bt_FlashIcon(boolean a) {
        if (a) {
            bt_timerHandler.postDelayed(bt_timerRunnable, 0);
        } else {
            bt_timerHandler.removeCallbacks(bt_timerRunnable);
        }
    }

    /**
     * Only OFF makes the icon visible and resets the global flag. ON and WORK only change the
     * image, so an icon hidden by HIDE stays hidden.
     */
    public void setAutoClearFaultState(AutoClearState st) {
        switch (st)
        {
            case OFF:
                img_auto_cfm.setVisibility(View.VISIBLE);
                img_auto_cfm.setImageResource (R.drawable.icon_auto_cf_off);
                G.Auto_Clear_Fault_On=false;
                break;
            case ON:
                img_auto_cfm.setImageResource (R.drawable.icon_auto_cf_on);
                break;
            case WORK:
                img_auto_cfm.setImageResource (R.drawable.icon_auto_cf_wk);
                break;
            case HIDE:
                img_auto_cfm.setVisibility(View.GONE);
                break;
        }
    }



}
