/*
 * Offers a purchase page and a way forward to registration. The buy button opens a product web
 * page through the system's handler for web links. The next control opens Wizard9_Register with
 * activities above it cleared and then finishes this screen.
 */
package ir.teldaren.obd.wizard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

public class Wizard_Buy extends Activity {

    private Button cmdBuy;
    private RelativeLayout cmdNext;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle saveddInstanceState) {
        super.onCreate(saveddInstanceState);
        setContentView(R.layout.wizard_buy);
        G.currentactivity = this;
        setTitle(getString(R.string.app_name) + " " + G.app_Version());
        cmdBuy = findViewById(R.id.cmdBuy);
        cmdNext = findViewById(R.id.cmdNext);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        cmdNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wizard_Buy.this.NextActivity();
            }
        });

        cmdBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wizard_Buy.this.cmd_buy();
            }
        });
    }

    private void cmd_buy() {
        // ACTION_VIEW with a web address lets the system choose which app displays the page.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://obd-vendor.example/product/obd_bt/"));
        startActivity(browserIntent);
    }

    private void NextActivity() {
        Intent i = new Intent(Wizard_Buy.this, Wizard9_Register.class);
        i.putExtra("finish", true);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // finish removes this screen from the task, so pressing Back on the registration screen
        // does not return here.
        finish();
    }
}
