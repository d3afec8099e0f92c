/*
 * Screen that lets the phone act either as a remote controller or as a terminal that relays
 * commands to an adapter; two radio buttons choose the mode. In remote mode, typed or received
 * commands go to G.CLRemoute.SendRequestList on a new thread. In terminal mode, the first command
 * opens the adapter link through cnMan and starts a ConnectedThread. Its reads reach the
 * main-thread Handler h, which buffers bytes until the '>' prompt and publishes the reply. Client
 * callbacks wired in SetListener append to the log list and call setStateCn to refresh the button,
 * icons and radio enablement, and SetObject must run before loadState because loadState uses the
 * views it looks up.
 */
package ir.teldaren.obd.himq;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.teldaren.obd.R;
import ir.teldaren.obd.enums.remoteType;
import ir.teldaren.obd.utils.ExpandableTextView;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.cn.cnMan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Activity_remote extends AppCompatActivity {
    EditText txtCmd;
    Button cmdSend;

    /**
     * Created lazily by the first terminal-mode SendCmd that gets a socket, and reused for every
     * later command until stop drops it.
     */
    private ConnectedThread mConnectedThread;
    Button btn_cn;
    ListView listview;
    ArrayAdapter<String> listArrayAdapter;
    final int RECEIVE_MESSAGE = 1;        // Status  for Handler
    Handler h;
    ImageView img_cn;
    /**
     * Holds adapter bytes across Handler messages, because one reply can arrive split over several
     * reads; it is emptied each time a '>' is found.
     */
    private StringBuilder sb = new StringBuilder();
    LinearLayout layoutcn_type;
    RadioButton rdo_terminal, rdo_remote;
    EditText txt_id;
    TextView lbl_remote_id;
    ExpandableTextView lbl_desc;
    /**
     * Set only by Connect in terminal mode; choosing remote mode or DisConnect sets it back to
     * null, which also stops replies from being published.
     */
    cl_terminal cTerminal;
    String TAG = "DEVLOG";
    /**
     * The same cnMan opens the adapter socket in SendCmd, closes it in ConnectedThread.cancel and
     * picks the byte encoding in write.
     */
    cnMan cnm = new cnMan();
    FloatingActionButton flt_clear;
    ImageView img_client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before SetObject calls setContentView, so the inflated layout uses
        // it.
        setTheme(R.style.AppTheme);
        SetObject();
        // Runs after SetObject because it writes to rdo_remote, txt_id and img_cn, which are only
        // looked up there.
        loadState();

    }

    private void loadState() {
        // A G.CLRemoute that already exists when the screen opens is shown as remote mode, with
        // its topic in the id field and the status views set from its state.
        if (G.CLRemoute != null) {
            rdo_remote.setChecked(true);
            txt_id.setText(G.CLRemoute.topic);
            setStateCn();
            if (G.CLRemoute.isConnected()) {
                img_cn.setImageResource(R.drawable.icon_stl_on);
                // A greeting goes out only when that session is still connected.
                G.CLRemoute.PublishMSG("HI", getRemoteType());
            }
        }

    }

    private void SetObject() {
        setContentView(R.layout.layout_remote);
        // The terminal's adapter replies, gathered up to the prompt, go back to the remote as RSP.
        h = new Handler(Looper.getMainLooper(), msg -> {
            // arg1 is the byte count set by ConnectedThread.run, equal to the length of the copied
            // array, so exactly the bytes read are decoded.
            sb.append(new String((byte[]) msg.obj, 0, msg.arg1));
            if (sb.indexOf(">") >= 0) {
                // Example: chunks "41 0C" and " 1A F8\r\r>" build "41 0C 1A F8\r\r>", giving the
                // reply "41 0C 1A F8"; any text after the first '>' in the buffer is discarded by
                // the reset below.
                String reply = sb.substring(0, sb.indexOf(">")).trim();
                sb.setLength(0);
                addToList("Recv:" + reply);
                // G.un.eid is passed as the last argument of every RSP published from here.
                if (cTerminal != null) cTerminal.PublishMSG("RSP", remoteType.terminal_type_cn, "", "", reply, "", G.un.eid);
            }
            return true;
        });
        btn_cn = findViewById(R.id.btn_cn);
        layoutcn_type = findViewById(R.id.layoutcn_type);
        lbl_desc = findViewById(R.id.lbl_desc);
        lbl_desc.makeExpandable(G.getStringResByID(R.string.lbl_remote_desc), 2);
        lbl_desc.setMovementMethod(new ScrollingMovementMethod());
        img_cn = findViewById(R.id.img_cn);
        img_client = findViewById(R.id.img_client);
        lbl_remote_id = findViewById(R.id.lbl_remote_id);
        txt_id = findViewById(R.id.txt_id);
        rdo_terminal=findViewById(R.id.rdo_terminal);
        rdo_remote=findViewById(R.id.rdo_remote);
        flt_clear=findViewById(R.id.flt_clear);
        // Each log line is one item of layout_term_iteam; addToList appends to it and flt_clear
        // empties it.
        listArrayAdapter = new ArrayAdapter<String>(this, R.layout.layout_term_iteam);
        listview = findViewById(R.id.in);
        listview.setAdapter(listArrayAdapter);
        txtCmd = findViewById(R.id.txtcmd);
        cmdSend = findViewById(R.id.cmdsend);
        cmdSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed text takes the same SendCmd path as commands that arrive from the other
                // side through onReceiveCmd.
                SendCmd(txtCmd.getText().toString(), "0");
            }
        });

        btn_cn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one button toggles: it disconnects whichever client is connected, else
                // connects in the selected mode.
                if (isConnected()) {
                    DisConnect();
                } else {
                    Connect();
                }
            }
        });
        flt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listArrayAdapter.clear();
                listArrayAdapter.notifyDataSetChanged();
            }
        });
        rdo_terminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdo_remote.setChecked(false);
                // Terminal mode identifies itself by the phone number, so the field is filled from
                // G.Phone and locked against edits.
                G.CLRemoute=null;
                lbl_remote_id.setText(R.string.lbl_id);
                txt_id.setText(G.Phone+"");
                txt_id.setEnabled(false);
            }
        });
        rdo_remote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdo_terminal.setChecked(false);
                // Remote mode needs the id typed by the user, so the field is unlocked.
                cTerminal=null;
                lbl_remote_id.setText(R.string.lbl_remote_id);
                txt_id.setEnabled(true);
            }
        });
    }

    private void DisConnect() {
        // The remote client is checked first; whichever connected client is found is disconnected
        // and its reference cleared, so isConnected then falls back to the other or false.
        if (G.CLRemoute != null && G.CLRemoute.isConnected()) {
            G.CLRemoute.Disconnect();
            G.CLRemoute = null;
        } else if (cTerminal != null && cTerminal.isConnected()) {
            cTerminal.Disconnect();
            cTerminal = null;
        }
        setStateCn();
    }

    private void Connect() {
        // The mode comes from the radios through getRemoteType; with neither checked, the last
        // branch asks the user to pick one.
        if (getRemoteType() == remoteType.remote_type_cn) {
            // An empty id is refused before any client is created.
            if (getTxt(txt_id).isEmpty()) {
                G.makeToastLong(getString(R.string.enter_remote_id));
                return;
            }
            G.CLRemoute=new cl_remote(getTxt(txt_id));
            // The listener is attached before connectServer so that connection callbacks find it
            // in place.
            SetListener(G.CLRemoute);
            G.CLRemoute.connectServer();
        }else if (getRemoteType()==remoteType.terminal_type_cn){
            // In terminal mode the id field holds the phone number set by the rdo_terminal click.
            cTerminal=new cl_terminal(getTxt(txt_id));
            SetListener(cTerminal);
            cTerminal.connectServer();
        }else {
            G.makeToastLong(getString(R.string.rc_msg_please_select_connection_mode));
        }
    }

    private String getTxt(EditText edt) {
        return edt.getText().toString();
    }

    private remoteType getRemoteType() {
        if (rdo_remote.isChecked())
            return remoteType.remote_type_cn;
        else if (rdo_terminal.isChecked())
            return remoteType.terminal_type_cn;
        else
            return remoteType.not_def;
    }

    /**
     * Every callback of either client type lands here; onReceiveCmd feeds received commands into
     * SendCmd, and each state change calls setStateCn so the button and icons follow the
     * connection.
     */
    private void SetListener(cl_main C) {
        C.setListener(new cl_main.remoteListener() {
            @Override
            public void onReceiveCmd(String cmd, String cnType) {
                SendCmd(cmd, cnType);
            }

            @Override
            public void onConnectSuccess() {
                addToList("Connect Success");
                setStateCn();
            }

            @Override
            public void onReConnectSuccess() {
                addToList("Reconect...");
                setStateCn();

            }

            @Override
            public void onDisconnectSuccess() {
                addToList("Disconnect Success");
                setStateCn();
            }

            @Override
            public void onReceiveResp(String value) {
                // nothing for use in activity
            }

            @Override
            public void onHI() {
                // nothing for use in activity
            }

            @Override
            public void onSocketCreate() {
                // The client icon turns on when the other side reports its socket and goes back to
                // the plain icon on onALLOO or any setStateCn.
                img_client.setImageResource(R.drawable.icon_ecu_on);

            }

            @Override
            public void onALLOO() {
                img_client.setImageResource(R.drawable.icon_ecu);
            }

            @Override
            public void OnSendMsg(String msg) {
                addToList("SEND:" + msg);

            }

            @Override
            public void onReceiveMyMsg(String msg) {
                addToList("Recv:" + msg);
            }

            @Override
            public void onConnectionFailure() {
                setStateCn();
                addToList("Connection Failure");
            }

            @Override
            public void OnSubscribeSuccess() {
                addToList("Subscribe add  Success");
                setStateCn();
            }

            @Override
            public void onSubscribeFailure() {
                setStateCn();
                addToList("Subscribe add  Failure");

            }
        });
    }

    private void addToList(String msg) {
        // Posts to the UI thread because the ArrayAdapter must be changed there while callers may
        // run on other threads.
        runOnUiThread(() -> listArrayAdapter.add(msg));
    }

    public boolean isConnected() {
        // A non-null remote client decides alone; the terminal is consulted only when G.CLRemoute
        // is null.
        if (G.CLRemoute != null)
            return G.CLRemoute.isConnected();
        else if (cTerminal != null)
            return cTerminal.isConnected();
        return false;
    }

    public void setStateCn() {
        if (isConnected()) {
            img_cn.setImageResource(R.drawable.icon_stl_on);
            btn_cn.setText(G.getStringResByID(R.string.btnCn_DisConnect_Caption));
            setEnableCnType(false);
        } else {
            btn_cn.setText(G.getStringResByID(R.string.rc_btn_connect));
            setEnableCnType(true);
            img_cn.setImageResource(R.drawable.icon_stl_off);
        }
        // The client icon is reset on every refresh, connected or not.
        img_client.setImageResource(R.drawable.icon_ecu);
    }

    private void setEnableCnType(boolean b) {
        // While connected the mode radios are locked, so the mode cannot change in the middle of a
        // session.
        layoutcn_type.setEnabled(b);
        rdo_terminal.setEnabled(b);
        rdo_remote.setEnabled(b);
    }


    private void SendCmd(final String Strcmd, String cnType) {
        // SendRequestList waits up to about 8 seconds for a reply, so it runs on its own thread
        // instead of the UI thread.
        if (G.CLRemoute != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    G.CLRemoute.SendRequestList(G.un.getNewCmd(Strcmd));
                }
            };

            Thread thread = new Thread(runnable);
            thread.start();
        } else if (cTerminal != null && cTerminal.OnlineSocketOk) {
            // The adapter's link is opened once; each command is then written to it.
            if (mConnectedThread == null && cnm.haveDeviceForConnect()) {
                // On success the thread wraps G.socketWifi for Wi-Fi links and G.socket otherwise;
                // on failure only a toast is shown and mConnectedThread stays null.
                if (cnm.CreateSocket()) {
                    G.debug("SendCmd", "SendCmd_1");
                    if (G.IsCnnTypeWiFi()) {
                        mConnectedThread = new ConnectedThread(G.socketWifi);
                    } else {
                        mConnectedThread = new ConnectedThread(G.socket);
                    }
                    G.debug("SendCmd", "SendCmd_2");
                    mConnectedThread.start();
                    G.debug("SendCmd", "SendCmd_3");

                    G.debug("SendCmd", "SendCmd_4");
                } else {
                    G.makeToast(getString(R.string.text_bluetooth_error_connecting));
                }
            }
            // Commands are upper-cased before writing; when no thread exists nothing is sent, and
            // the next command tries to open the link again.
            if (mConnectedThread != null) mConnectedThread.write(Strcmd.toUpperCase());
        } else {
            // With neither client set, non-empty text still goes to an adapter thread that is
            // already running.
            if (!Strcmd.isEmpty() && mConnectedThread != null)
                mConnectedThread.write(Strcmd.toUpperCase());
        }

    }

    /**
     * After cancel the reference is cleared, so the next terminal-mode SendCmd opens a fresh
     * socket and thread.
     */
    public synchronized void stop() {
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }


    /**
     * Owns the two streams of one adapter socket: run reads replies into h, and write sends
     * commands on the caller's thread.
     */
    private class ConnectedThread extends Thread {
        public boolean RunningState;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // If getting the streams throws, the fields stay null.
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public ConnectedThread(Socket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            // Each read takes at most 256 bytes; a longer reply reaches the Handler in several
            // chunks, which sb joins.
            byte[] buffer = new byte[256];
            int bytes;
            while (true) {
                try {
                    G.debug("SendCmd", "run_1");
                    bytes = mmInStream.read(buffer);
                    // end of stream: the adapter closed the link
                    if (bytes == -1) break;
                    G.debug("SendCmd", "run_2");
                    // a copy, so the next read cannot overwrite these bytes before they are handled
                    h.obtainMessage(RECEIVE_MESSAGE, bytes, -1, java.util.Arrays.copyOf(buffer, bytes))
                            .sendToTarget();
                    G.debug("SendCmd", "run_3");
                } catch (IOException e) {
                    // A read failure ends the loop and with it the thread.
                    break;
                }
            }
        }

        public void cancel() {
            // Closing goes through cnMan, not through the streams held by this thread.
            cnm.disconnectSocket();
        }

        public synchronized void setState(boolean state) {
            this.RunningState = state;
            G.debug(TAG, this.RunningState + " cancel");
        }

        /* Sends data to the connected device */
        public void write(String message) {
            byte[] msgBuffer = null;
            try {
                G.debug(TAG, "...Data to send: " + message + "...");
                // For ASAN links the message is converted by G.ToByteArray with no terminator;
                // other links get the text plus getEnter's ending.
                if (G.IsCnnTypeWiFi_ASAN() || cnm.IsBluetoothASAN()) {
                    msgBuffer = G.ToByteArray(message);
                } else {
                    // Example: "010C" becomes the bytes of "010C\r", encoded with the platform
                    // default charset.
                    msgBuffer = (message + getEnter()).getBytes();
                }


                mmOutStream.write(msgBuffer);
            } catch (IOException e) {
                G.debug(TAG, "...Error data send: " + e.getMessage() + "...");
            }
        }
    }

    /**
     * Inside write's non-ASAN branch IsBluetoothASAN is already false, so there this always yields
     * "\r".
     */
    private String getEnter() {
        if (cnm.IsBluetoothASAN())
            return "";
        else {
            return "\r";
        }
    }
}
