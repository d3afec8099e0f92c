/*
 * Splash screen that sets up G and the Persian locale, stops if the developer-option check fails,
 * and sends users to the purchase wizard while the firstRun flag is unset. test_troublecoe walks a
 * fixed hex reply using a B/O/C/I/R formula and logs each two-byte fault code.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import ir.teldaren.obd.listView.SNote_TroubleCodes;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.ProgramConfig;
import ir.teldaren.obd.wizard.Wizard_Buy;

import org.bouncycastle.util.encoders.Hex;

public class Activity_StartUp extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // G must be initialised before any other G call below.
        G.initG(getApplicationContext());
        setContentView(R.layout.splashscreen);
        G.context = getApplicationContext();



        // Check if it's first Run
        SharedPreferences settings = getSharedPreferences("prefs", 0);
        // Read from the "prefs" file; a missing key counts as false, which leads to Wizard_Buy.
        final boolean firstRun = settings.getBoolean("firstRun", false);

        ProgramConfig.SetLocate("Persian",this);
        G.currentactivity=this;

        //if Developer Option is active the program is sensitive
        if (!G.CheckDeveloperOpt()) {
            // When CheckDeveloperOpt returns false, the splash stays and nothing further is
            // started.
            return;
        }

        if (!firstRun)  {
            //Buy or activation intro
            Intent intent = new Intent(this, Wizard_Buy.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack.
            finish();

        } else {

            Intent  mapMonitor = new Intent(this , Activity_Menu.class);
            startActivity(mapMonitor);
            finish();

        }

    }//on create
    private void test_troublecoe() {
        //----------------------handle positive and negative response ------------------
        SNote_TroubleCodes mListContainer;
        mListContainer = new SNote_TroubleCodes();
        String  TCode_Formula = "B[3]O[0]C[16]I[3]" ;


        int B = G.GetIndexFormFormula(TCode_Formula,"B");
        int O =  G.GetIndexFormFormula(TCode_Formula,"O");
        int C =  G.GetIndexFormFormula(TCode_Formula,"C");
        int I = G.GetIndexFormFormula(TCode_Formula,"I");
        int R = G.GetIndexFormFormula(TCode_Formula,"R");

        int extraStep = I == 0 ? 2 : I; //if I is defined by default the step MUST be 2 ;

        byte[]  CInput = Hex.decode("57 01 10 94 C6 02 03 57 05 06 57 08 08 57 09 ");

        // B is 1-based, so B[3] starts at index 2.
        int startIndex = B - 1;
        for (int i=startIndex ; i<=CInput.length ; i++) {
            boolean startByte = (i==startIndex);
            boolean isRepeater=false;
            // When R is positive, every index divisible by R is a repeater byte that shifts
            // startIndex by one.
            if (R>0)  if( i%R==0 )  isRepeater=true; // if current byte is repeater



            // With B[3] and I[3], index 2 is the start byte: bytes 2 and 3 form the code,
            // startIndex becomes 5, and i becomes 4 so that the loop increment lands on 5.
            if (startByte && CInput.length-1>startIndex && !isRepeater) {
                String b0 = Hex.toHexString(CInput,i,1);
                String b1 = Hex.toHexString(CInput,i+1,1);
                String fault_code = b0.toUpperCase() + b1;
                G.debug("dev_tcode", fault_code);

                startIndex += extraStep;
                i += extraStep-1;

                if (!fault_code.equals("P0000")) {
                    G.debug("TCode", fault_code);
                }

            } //atop

            if (isRepeater)  startIndex++; // repeater byte and need increment startIndex




            //----------- END START BYTE --------------

        } // read command




    } //test trouble code

}
