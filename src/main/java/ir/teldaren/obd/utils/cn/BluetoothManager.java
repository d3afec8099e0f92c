/*
 * Manages the Bluetooth serial link to a paired adapter: picking a paired device and saving its
 * address in preferences, turning the radio on, opening an RFCOMM socket kept in G.socket, and
 * running a background probe on it. ShowChoiceBluetooth stores the chosen address. CreateBTSocket
 * reads that address, resolves and caches the device in G, stops discovery, connects, and sets
 * cnMan.isBTConnected. start then launches a ConnectedThread on G.socket, which sends a carriage
 * return every five seconds unless cnMan.btJobBusy is busy. When that probe gets an I/O error, it
 * drops itself, clears the connected flag and shows a message while a sound plays.
 */
package ir.teldaren.obd.utils.cn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.ContextThemeWrapper;

import ir.teldaren.obd.Activity_Html_Message;
import ir.teldaren.obd.R;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.PlaySound;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothManager {

    /**
     * At most one probe thread is held here: start replaces it, and ConnectedThreadForget stops it
     * and clears it.
     */
    private static ConnectedThread mConnectedThread;
    /**
     * The probe only checks for busy, so it still runs while the state is free or pending.
     */
    public enum bTBusyStateEnum{
        free,
        pending,
        busy
    }

	private static class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream in;
        private final OutputStream out;
    
        public ConnectedThread(BluetoothSocket socket) {
    
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
    
            // Get the BluetoothSocket input and output streams
            try {
                // Both streams are taken once here and reused by every probe.
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            }
            catch (IOException exc) {
            }
    
            in = tmpIn;
            out = tmpOut;
        }
    
        @Override
        public void run() {
            // Each probe reads at most six bytes of reply into this reused buffer, and the buffer
            // is then logged in hex.
            byte[] buffer = new byte[6];
            try {
                while (true){
                    // Sleeping before the first probe gives a new connection five seconds before
                    // anything is written to it.
                    Thread.sleep(5000);
                    // The probe holds the lock that every command's send and read holds, so no job
                    // can start between the busy check and the probe's own reply.
                    synchronized (ir.teldaren.obd.Command.ObdCommand.class) {
                    // skip the keep-alive probe while a job is using the connection
                    if(cnMan.btJobBusy==bTBusyStateEnum.busy){continue;}
                    out.write("\r".getBytes());
                    in.read(buffer,0,buffer.length);
                    }
                    G.debug("trc_resp_resu_bt_run", "isBTConnected:" + cnMan.isBTConnected + G.HexToChar(G.replSpc(G.to_Hex(buffer))));
                }
            }
    
            // Handle a lost connection
            catch (IOException exc) {
                // Any read or write failure ends the loop, so one lost probe stops keep-alive
                // until start is called again.
                connectionLost();
                G.debug("trc_resp_resu_bt_lost", "isBTConnected:" + cnMan.isBTConnected);
            } catch (InterruptedException e) {
            }
        }
    
        /**
         * do everything you need, when the connection go loast
         */
        private void connectionLost() {
            ConnectedThreadForget();
            ShowForgetMessage();
        }
    
        private void ShowForgetMessage() {
            // The sound object is kept so that the OK listener below can stop it when the user
            // confirms the message.
            final PlaySound sound=new PlaySound("boogh1",true);

            G.showHtmlMassage(3278);
            Activity_Html_Message.setProgressListener(new Activity_Html_Message.MsgBoxOKListener() {

                @Override
                public void OnMessageOk() {
                   sound.Stop();
                }
            });	
        }
    
        /**
         * shutdown the whole thing
         */
        public void cancel() {
            try {
                // Closing the socket makes a blocked read or write on it fail with an IOException.
                mmSocket.close();
            }
            catch (IOException exc) {
            }
        }
    }

    /**
     * Returns an empty string when no device address has been saved yet. When the remote device
     * reports no name, it returns the local adapter's own address instead.
     */
    public static String getBluetoothName() {
        String dev = getBTAddress();
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (dev == null)
            return "";
        BluetoothDevice btDevice = btAdapter.getRemoteDevice(dev);
        String name = btDevice.getName();
        if (name == null)
            name = btAdapter.getAddress();
        return name;
    }

    private static String getBTAddress() {
        // The address is written by ShowChoiceBluetooth's dialog, and the value is null until a
        // device has been chosen.
        return G.prefs.getString("bluetooth_list_preference", null);
    }

    /**
     * Matches paired devices by display name with an exact, case-sensitive comparison, not by
     * address.
     */
    public boolean haveDevice(String deviceID) {
        BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = BA.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice bt : pairedDevices) {
                if (deviceID.equals(bt.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
    public static boolean isBluetoothAddressInPair(String deviceID){
        BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        if(BA==null){return false;}
        Set<BluetoothDevice> pairedDevices = BA.getBondedDevices();
        // Matches by hardware address with an exact string comparison, so the case must be the
        // same as the value the adapter reports.
        for (BluetoothDevice bt : pairedDevices) {
            if (bt.getAddress().equals(deviceID)) {
                return true;
            }
        }
        return false;
    }
    public static void ShowChoiceBluetooth() {

        // The label list and the address list are filled in the same order, so the dialog's
        // clicked index selects the matching address.
        final List<String> pairedDevalue = new ArrayList<String>();
        List<String> Deviceall = new ArrayList<String>();

        BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        
        if(BA==null){return;}
        
        Set<BluetoothDevice> pairedDevices = BA.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {

                // Each row shows the name on one line and the address on the next.
                Deviceall.add(device.getName() + "\n"
                        + device.getAddress());
                pairedDevalue.add(device.getAddress());
            }
        }

        if(pairedDevices.size()<=0){
            G.makeToastLong(G.context.getString(R.string.Msg_No_Pair_bluetooth_Device));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(G.currentactivity,
                        R.style.myDialog));
        builder.setTitle(G.context.getString(R.string.Msg_Select_bluetooth_Device));
        Dialog dl = null;

        // An initial selection of -1 means no row is checked when the dialog opens.
        builder.setSingleChoiceItems(Deviceall.toArray(new String[Deviceall
                        .size()]), -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor editor = G.prefs.edit();
                        editor.putString("bluetooth_list_preference", pairedDevalue.get(which));
                        // commit writes synchronously. Because the cached device's address then
                        // differs, the next CreateBTSocket resolves the new device.
                        editor.commit();
                        dialog.dismiss();


                    }
                });

        dl = builder.create();

        dl.show();

    }

    public static void EnableBluetooth() {
        BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        if(BA==null){return;}
        // enable only starts turning the radio on, so the adapter may still be off when this
        // returns.
        BA.enable();

    }

    public static boolean IsTurnOnBluetooth()
    {
        BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        if(BA==null){return false;}
        return BA.isEnabled();
    }

    public static boolean CreateBTSocket() {

        String dev = getBTAddress();
        G.debug("tracer_init", "CreateBTSocket_1");
        try {

            // A radio that is off, or a phone with no adapter, gives false before any socket is
            // made.
            if(!IsTurnOnBluetooth()){
                return false;
            }
            G.debug("tracer_bt", "CreateBTSocket_1");
            // The device is resolved once and cached in G, and again when the stored address no
            // longer names it (another device chosen).
            if (G.btAdapter==null || G.btDevice==null || !G.btDevice.getAddress().equals(dev)){
                G.btAdapter = BluetoothAdapter.getDefaultAdapter();
                G.btDevice = G.btAdapter.getRemoteDevice(dev);
            }
            // Discovery is stopped before connecting, and this needs G.btAdapter, which the block
            // above has set.
            cancelDiscovery();
            G.debug("tracer_bt", "CreateBTSocket_2");
            G.socket = createBluetoothSocket(G.btDevice);
            // connect blocks until the link is made or fails. A failure throws, and the catches
            // below turn it into false.
            G.socket.connect();
            G.debug("tracer_bt", "CreateBTSocket_3");
            G.debug("tracer_bt_CSocket_error", G.socket.toString());
        } catch (UnableToConnectException ex) {
            G.ExceptionHandel(ex);
            G.debug("tracer_bt_CSocket_error", G.socket.toString());
            return false;
        }catch (NoDataException ex) {
            G.ExceptionHandel(ex);
            G.debug("tracer_bt_CSocket_error", G.socket.toString());
            return false;
        } catch (Exception e) {
            G.socket = null;
            G.ExceptionHandel(e);
            return false;

        }
        try{
            // The flag is set only after connect has returned without throwing.
            cnMan.isBTConnected = true;
            if(G.un.is_BCM22_Type()){
                G.debug("tracer_init", "CreateBTSocket_2");
            }
        } catch (UnableToConnectException ex) {
            G.ExceptionHandel(ex);
            G.debug("tracer_bt_CSocket_error", G.socket.toString());
            return false;
        }catch (NoDataException ex) {
            G.ExceptionHandel(ex);
            G.debug("tracer_bt_CSocket_error", G.socket.toString());
            return false;
        } catch (Exception e) {
            G.socket = null;
            G.ExceptionHandel(e);
            return true;

        }
        return true;
    }

    private static BluetoothSocket createBluetoothSocket(BluetoothDevice dev) throws IOException {
        // This is the standard Serial Port Profile UUID used for RFCOMM serial links.
        final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        // On API level 10 and later, an insecure RFCOMM socket is tried through reflection first.
        // Any failure there falls through to the secure socket below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                final Method m = dev.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
                return (BluetoothSocket) m.invoke(dev, SPP_UUID);
            } catch (Exception e) {
                G.debug("", "Could not create Insecure RFComm Connection");
            }
        }
        return dev.createRfcommSocketToServiceRecord(SPP_UUID);
    }

    public static void RequestTernOnBT() {
        Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Shows the system dialog that asks the user to turn Bluetooth on. Its result comes back
        // to the current activity with request code 1.
        G.currentactivity.startActivityForResult(turnOn, 1);
    }

    public void cancelDiscovery_old() {
        if (G.btAdapter == null)
            return;
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        G.debug("trc_resp", "address_Discover");
        // Polls at most 100 times at 200 ms, so it waits about 20 seconds at most for discovery to
        // stop.
        int c = 0;
        while (G.btAdapter.isDiscovering() && c < 100) {
            EasyTime.safeSleep(200);
            c++;
        }
    }

    public static void cancelDiscovery() {

        G.debug("tracer_init", "cancelDiscovery_1");
        // Returns at once when no discovery is running, which avoids the polling wait.
        if (!G.btAdapter.isDiscovering()) {
            return;
        }
        G.debug("tracer_init", "cancelDiscovery_2");
        G.btAdapter.cancelDiscovery();
        int c = 0;
        // Waits up to 100 polls of 200 ms, about 20 seconds, then returns even if discovery is
        // still reported.
        while (G.btAdapter.isDiscovering() && c < 100) {
            EasyTime.safeSleep(200);
            c++;
        }

        G.debug("tracer_init", "cancelDiscovery_3");

    }
    
    public static StringBuilder stackBuffer = new StringBuilder();
    
	public static void start(){
    
        // Stopping any earlier probe first keeps a single probe per socket. G.socket must already
        // be connected by CreateBTSocket.
        ConnectedThreadForget();
        mConnectedThread = new ConnectedThread(G.socket);
        mConnectedThread.start();
    }
    
    private static void ConnectedThreadForget() {
        if(mConnectedThread != null){
            mConnectedThread.cancel();
            // Wakes a sleeping probe, which then ends quietly instead of writing to the closed
            // socket and reporting the new link as lost.
            mConnectedThread.interrupt();
            mConnectedThread = null;
            // The connected flag is cleared only when a probe existed. With no thread running, the
            // flag is left as it was.
            cnMan.isBTConnected=false;
        }
        G.debug("trc_resp_resu_bt_close:", "isBTConnected:" + cnMan.isBTConnected);
    
    }
    
}
