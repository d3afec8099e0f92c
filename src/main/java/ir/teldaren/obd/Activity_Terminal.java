/*
 * Runs a terminal screen that sends typed or remotely received commands to a device and lists the
 * replies. In online mode commands go to G.CLRemoute; otherwise the first SendCmd opens a
 * Bluetooth or Wi-Fi socket and starts ConnectedThread. Bytes that thread reads are posted to the
 * UI-thread Handler, gathered in messageBuffer until a prompt terminator or newline arrives, then
 * shown, logged and passed to G.CLRemoute.SendRSP. Remote listener callbacks only update status
 * icons or feed commands into SendCmd, and stop() resets state so the next SendCmd reconnects.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.teldaren.obd.himq.MqttMessageService;
import ir.teldaren.obd.himq.cl_main;
import ir.teldaren.obd.himq.cl_remote;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.Tools;
import ir.teldaren.obd.utils.cn.cnMan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Activity_Terminal extends Activity {
	public ArrayAdapter adapter;
	/**
	 * Null until SendCmd has opened a socket, and set back to null by stop().
	 */
	private ConnectedThread mConnectedThread;
	/**
	 * Set true only after CreateSocket succeeds and false only in stop(), so it decides whether
	 * SendCmd connects or writes.
	 */
	private boolean connected;
	private final static String TAG = Activity_Terminal.class.getCanonicalName();
	private ArrayAdapter<String> mConversationArrayAdapter;
	private cnMan connectionManager = new cnMan();
	private Button cmdSend;
	SharedPreferences prefs;
	private TextView txtCmd;
	private CheckBox chk_Loop;
	/**
	 * ConnectedThread posts with this code and the Handler acts only on messages that carry it.
	 */
	final int RECEIVE_MESSAGE = 1; // Status for Handler
	Handler handler;
	/**
	 * Holds partial replies across reads and is touched only on the UI thread, inside
	 * handleMessage.
	 */
	private StringBuilder messageBuffer = new StringBuilder();
	private ListView mConversationView;
	private ImageView img_wifi;
	private ImageView img_Bt;
	private ImageView img_mode;
	private ImageView img_cn;
	private ImageView img_stl;
	private EditText txt_clientId;
	@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_term);
		G.currentactivity = this;
		// The remote link is built once (or kept from the remote screen); the listener set below
		// is attached to it.
		if (G.CLRemoute == null) G.CLRemoute = new cl_remote();
		cmdSend = findViewById(R.id.cmdsend);
		txt_clientId = findViewById(R.id.clientId);
		mConversationArrayAdapter = new ArrayAdapter<String>(this,R.layout.layout_term_iteam);
		mConversationView =  findViewById(R.id.in);
		mConversationView.setAdapter(mConversationArrayAdapter);
		img_cn =  findViewById(R.id.img_cn);
		img_mode = findViewById(R.id.img_mode);
		chk_Loop = findViewById(R.id.chk_Loop);
		img_wifi = findViewById(R.id.img_wifi);
		img_Bt = findViewById(R.id.img_bt);
		img_stl = findViewById(R.id.img_stl);
		img_stl.setImageResource(R.drawable.icon_stl);
		img_wifi.setImageResource(R.drawable.wifi_dark);

		img_mode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setMasterMode();
			}
		});

		img_cn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty client id is ignored, so the topic changes only when text was entered.
				if(!txt_clientId.getText().toString().isEmpty()) {
					G.CLRemoute.topic = txt_clientId.getText().toString();
					subScribe();
				}
			}
		});
		txtCmd = findViewById(R.id.txtcmd);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		cmdSend.setOnClickListener(new View.OnClickListener(){
			public void onClick(View paramView){
				SendCmd(txtCmd.getText().toString());
			}
		});

		// Created on the main thread in onCreate, so handleMessage runs there and may update the
		// list adapter.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == RECEIVE_MESSAGE) {
					byte[] readBuf = (byte[]) msg.obj;
					// readBuf holds this read's arg1 bytes.
					String data = new String(readBuf, 0, msg.arg1).toUpperCase();
					String endOfLineIndex ;
					if(connectionManager.IsBluetoothASAN())
						endOfLineIndex ="\r\r>";
					else
						endOfLineIndex =">";
					G.debug("dev_terminal_All", data) ;
					messageBuffer.append(data);
					messageBuffer.indexOf(endOfLineIndex);
					if (readBuf.length > 0) {
						// With the ">" terminator, chunks "41 0C" and " 1A>" give a buffer with no
						// match after the first and "41 0C 1A>" after the second. That full text
						// is taken up to and including ">" (or the first "\n" when no ">" came)
						// and then trimmed.
						if( messageBuffer.indexOf(endOfLineIndex)!=-1 ||messageBuffer.indexOf("\n")!=-1 ) {
							int end = messageBuffer.indexOf(endOfLineIndex) != -1 ? messageBuffer.indexOf(endOfLineIndex) + endOfLineIndex.length() : messageBuffer.indexOf("\n") + 1;
							String sbprint = messageBuffer.substring(0, end).trim();
								if(connectionManager.IsBluetoothASAN()) {
									sbprint=G.addSpcToStrByte(sbprint);
								}
							// The whole buffer is emptied, not just the part up to the terminator.
							messageBuffer.delete(0, messageBuffer.length());
							if (!sbprint.isEmpty()) {
								mConversationArrayAdapter.add(G.getTime() + ":  " + sbprint);
								G.AddCmdLog(1, "teminal", sbprint, 2);
								G.CLRemoute.SendRSP(sbprint);
								G.debug("dev_terminal",sbprint) ;
							}
							// In loop mode each complete reply sends the text field's command
							// again, so polling repeats until the box is unchecked.
							if (chk_Loop.isChecked())
									SendCmd(txtCmd.getText().toString());
						}
					}
				}
			}
		};
		// Connect, subscribe and failure callbacks map onto TurnCNMode states 1, 2 and 0.
		G.CLRemoute.setListener(new cl_main.remoteListener() {
			@Override
			public void onConnectSuccess() {
				TurnCNMode(1);
			}
			@Override
			public void onDisconnectSuccess() {
			}
			@Override
			public void onReceiveMyMsg(String msg) {
			}
			@Override
			public void OnSubscribeSuccess() {
				TurnCNMode(2);
			}
			@Override
			public void onReConnectSuccess() {
			}

			@Override
			public void onReceiveCmd(String Cmd, String CmdAdr) {
				SendCmd(Cmd);
			}

			@Override
			public void onReceiveResp(String resp) {
				mConversationArrayAdapter.add("remote:  " + resp);
			}

			@Override
			public void OnSendMsg(String res) {

			}

			@Override
			public void onSocketCreate() {
				img_bt_on(2);
			}

			@Override
			public void onHI() {

			}

			@Override
			public void onALLOO() {
				TurnSubLight(true);
			}

			@Override
			public void onConnectionFailure() {
				TurnCNMode(0);
				TurnSubLight(false);
			}

			@Override
			public void onSubscribeFailure() {
				TurnCNMode(0);
				TurnSubLight(false);
			}
		});
		startService(new Intent(this, MqttMessageService.class));
	}
     /**
      * Clears and re-enables the client id field, then unSubScribe disconnects and resets the
      * icons to state 0.
      */
     private void setMasterMode(){
		 img_mode.setImageResource(R.drawable.img_scr);
		 img_cn.setImageResource(R.drawable.img_cn_dis);
		 img_cn.setVisibility(View.VISIBLE);
		 txt_clientId.setText("");
		 txt_clientId.setEnabled(true);
		 unSubScribe();
	 }

	private void setClientMode(){
		txt_clientId.setText(G.CLRemoute.topic);
		img_mode.setImageResource(R.drawable.img_des);
		subScribe();
	}
	@Override
	public	void onDestroy(){
		super.onDestroy();
		// Closes the device socket through stop() so the reader thread's blocking read can end.
		stop();
	}

	@Override
	protected void onResume(){
		super.onResume();
		G.currentactivity = this;
		G.CheckDeveloperOpt();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.terminal_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem){
		switch (paramMenuItem.getItemId()){
			default:
				return false;
			case R.id.menu_discover:
				// Runs send_lisn on the UI thread, so its sleeps block the screen for about two
				// seconds.
				send_lisn();
				return true;
			case R.id.menu_stop:
				stop();
				return true;
			case R.id.menu_clear:
				mConversationArrayAdapter.clear();
				return true;
		}
	}

	private void unSubScribe() {
		G.CLRemoute.Disconnect();
		TurnCNMode(0);
	}
	private void TurnSubLight(boolean bol){
		if(bol)
			img_stl.setImageResource(R.drawable.icon_stl_on);
		else
			img_stl.setImageResource(R.drawable.icon_stl);
	}
	/**
	 * 0 is disconnected, 1 is connected and 2 is subscribed. Any other value leaves the icons
	 * unchanged.
	 */
	public void TurnCNMode(int status){
		switch (status){
			case 0:
				img_wifi.setImageResource(R.drawable.wifi_dark);
				img_cn.setImageResource(R.drawable.img_cn_dis);
				break;
			case 1:
				img_wifi.setImageResource(R.drawable.wifi_green_on);
				img_cn.setImageResource(R.drawable.img_cn_dis);
				break;
			case 2:
				img_wifi.setImageResource(R.drawable.wifi_green_cn);
				img_cn.setImageResource(R.drawable.img_cn);
				break;
		}
	}

	/**
	 * State 0 shows plain, 1 shows on and 2 shows connected. Only 2 is used here, from
	 * onSocketCreate.
	 */
	public void img_bt_on(int state){
		switch (state){
			case 0:{
				img_Bt.setImageResource(R.drawable.icon_bt);
				break;
			}
			case 1:{
				img_Bt.setImageResource(R.drawable.icon_bt_on);
				break;
			}
			case 2:{
				img_Bt.setImageResource(R.drawable.icon_bt_cn);
				break;
			}
		}
	}
	/**
	 * When the network is reachable this connects G.CLRemoute, which subscribes once connected.
	 * Otherwise it only shows a toast.
	 */
	private void subScribe(){

		Tools t=new Tools(G.context);
		if(t.isNetworkConnected())
			G.CLRemoute.connectServer();
		else
			G.makeToast(getString(R.string.rc_msg_NoAccessTo_internet));
    }

	/**
	 * If no socket is open yet, the "ATZ" call only connects and is not sent, so just "ATH1" and
	 * "ATMA" reach the device.
	 */
	private void send_lisn(){
		try {
			SendCmd("ATZ");
			Thread.sleep(1000);
			SendCmd("ATH1");
			Thread.sleep(1000);
			SendCmd("ATMA");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	private void showinput(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Title");

// Set up the input
		final EditText input = new EditText(this);
// Specify the type of input expected; this, for example, sets the input as a password, and will mask the text
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(input);

// Set up the buttons
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String m_Text = input.getText().toString();
				Tools t=new Tools(G.currentactivity);
				t.showlg(m_Text);
			}
		});
		builder.setNegativeButton("RunningState", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}
	/**
	 * Online mode forwards cmd to G.CLRemoute with an empty address. Otherwise, if not connected,
	 * this call first creates the socket and reader thread. Once connected, non-empty commands
	 * are written upper-cased.
	 */
	private void SendCmd(String cmd) {
		if(G.IsCnnTypeOnline()) {
			G.CLRemoute.SendCmdNoExec(cmd,"");
		}else {
			if (!connected) {

				// With no device to connect to, nothing happens and connected stays false.
				if (connectionManager.haveDeviceForConnect()) {
					if (connectionManager.CreateSocket()) {
						connected = true;
						G.debug("SendCmd","SendCmd_1");
						// The Wi-Fi connection type reads from G.socketWifi and every other type
						// from G.socket.
						if(G.IsCnnTypeWiFi())
							mConnectedThread = new ConnectedThread(G.socketWifi);
						else
							mConnectedThread = new ConnectedThread(G.socket);
						G.debug("SendCmd","SendCmd_2");
						mConnectedThread.start();
						G.debug("SendCmd","SendCmd_3");
						G.debug("SendCmd","SendCmd_4");
					} else {
						G.makeToast(getString(R.string.text_bluetooth_error_connecting));
					}
				}
			}
			if (connected) {
				String input = cmd;
				if (input.isEmpty()) {
					return;
				} else {
					mConnectedThread.write(input.toUpperCase());
				}
			}
		}
	}

	/**
	 * Gives "\r" except for IsBluetoothASAN, but write only calls it in its non-ASAN branch, so
	 * there it always adds "\r".
	 */
	private	String getEnter(){
		if(connectionManager.IsBluetoothASAN())
			return "";
		else
			return "\r";
	}

	/**
	 * Synchronized so concurrent callers cannot cancel the same thread twice. connected is reset
	 * only when a thread existed.
	 */
	public synchronized void stop() {
		ConnectedThread thread = this.mConnectedThread;
		if (thread != null) {
			thread.cancel();
			this.mConnectedThread = null;
			connected = false;
		}
	}


	// *********************************************** THREAD
	// ***********************************************************

	private class ConnectedThread extends Thread {
		/**
		 * Null if getInputStream or getOutputStream threw, since those exceptions are swallowed in
		 * the constructors.
		 */
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		public  boolean RunningState ;
		public ConnectedThread(BluetoothSocket socket) {
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}
		public ConnectedThread(Socket socket) {
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		public void run() {
			// The same 256-byte array is reused for every read; the Handler gets a copy of each
			// read's bytes, so a quick next read cannot overwrite them before they are shown.
			byte[] buffer = new byte[256]; // buffer store for the stream
			int bytes; // bytes returned from read())
			while (true) {
				try {
					G.debug("SendCmd","run_1");
					// Blocks until data arrives, so the loop ends only on end of stream or an
					// IOException.
					bytes = mmInStream.read(buffer);
					// end of stream: the remote side closed the connection
					if (bytes == -1) {
						break;
					}
					G.debug("SendCmd","run_2");
					// arg1 carries the byte count and arg2 is unused (-1).
					handler.obtainMessage(RECEIVE_MESSAGE, bytes, -1, java.util.Arrays.copyOf(buffer, bytes)).sendToTarget();
					G.debug("SendCmd","run_3");
				} catch (IOException e) {
					break;
				}
			}
		}

		/**
		 * Does not interrupt the thread. It closes the connection through connectionManager, which
		 * ends the blocking read.
		 */
		public void cancel(){
			connectionManager.disconnectSocket();
		}

		public synchronized void setState(boolean state) {
			RunningState=state; 
			G.debug(TAG, RunningState + " cancel" );
		}

		public void write(String cmd) {
			try {	
				byte[] msgBuffer;
				String text = cmd ;
				G.debug(TAG, "...Data to send: "+text+ "...");
				// ASAN Wi-Fi and ASAN Bluetooth get G.ToByteArray(text) with no added terminator.
				// Other links get the text plus "\r", so "ATZ" is sent as the bytes of "ATZ\r".
				if(G.IsCnnTypeWiFi_ASAN() || connectionManager.IsBluetoothASAN())
					msgBuffer=G.ToByteArray(text);
				else
					msgBuffer=(text+getEnter()).getBytes();
				mmOutStream.write(msgBuffer);
			} catch (IOException e) {
				G.debug(TAG, "...Error data send: "+ e.getMessage()+ "...");
			}
		}
	}// class thread

}// class act
