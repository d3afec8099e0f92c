/*
 * Lists the sensor items stored under the menu entry currently held in G.SelectNote_ManMenu, using
 * AdapterNote_SelectSensor in a filterable ListView. The Return action simply closes the screen.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import ir.teldaren.obd.listView.AdapterNote_SelectSensor;
import ir.teldaren.obd.listView.StructNote_Menu;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;

public class Activity_SelectSensor extends Activity {

    private ListView lv;
    SharedPreferences prefs;
    Menu m_menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sensor_select);
        lv = findViewById(R.id.listView);
        // load user preference
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        G.currentactivity = this;
        // The entry's id is passed as the master id and its masterID as the parent id.
        LoadGrid(G.SelectNote_ManMenu.id, G.SelectNote_ManMenu.masterID);




    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.CheckDeveloperOpt();
        // Reset on every resume so that G points back at this screen after another activity was in
        // front.
        G.currentactivity=this;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        m_menu = menu;
        getMenuInflater().inflate(R.menu.menu_select_sensor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case R.id.action_return : {
                finish();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * A database or adapter failure goes to G.ExceptionHandel and leaves the list without an
     * adapter.
     */
    private void LoadGrid(int master_id,int parent_id) {
        try {

            //Load menu items
            ArrayList<StructNote_Menu> item_List = LocalDataBase.GetNods_Menus(master_id, parent_id, "");
            AdapterNote_SelectSensor adapter = new AdapterNote_SelectSensor(item_List);

            lv = findViewById(R.id.listView);
            lv.setAdapter(adapter);

            // Lets typed text filter the rows through the adapter's filter.
            lv.setTextFilterEnabled(true);

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            G.ExceptionHandel(e);
        }
    }//load main menu


    /**
     * Returns the on-screen row when the position is visible, otherwise a new detached view from
     * the adapter. With the first visible position at 10 and 5 children, position 12 is child 2,
     * while position 20 is built fresh, and changes to it never appear on screen.
     */
    private View getViewByPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition ) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

}//Activity_SelectSensor
