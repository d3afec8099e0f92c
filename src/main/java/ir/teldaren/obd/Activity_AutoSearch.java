/*
 * Activity that searches for a vehicle's units under the menu whose id arrives as the "parntId"
 * extra. It connects to the adapter device, then a background SearchTask goes through each child
 * menu and tries to connect to its candidate ECUs. When a menu has several candidates, it runs
 * identification commands and matches the responses in the local database. Results go into nodes
 * on the UI thread and are shown by the list adapter. Control flows startSearch →
 * execute_TryConnectDevice → listener onConnectionDeviceOk → SearchTask, and the shared cancel
 * flag set by stop_run_cmd_task ends the loop at its next check.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.teldaren.obd.Command.Menutype;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.listView.AdapterNote_ASearch;
import ir.teldaren.obd.listView.SNote_CmdTypeInfo;
import ir.teldaren.obd.listView.SNote_ManMenu;
import ir.teldaren.obd.listView.SNote_eSearch;
import ir.teldaren.obd.listView.SNote_eSearchResult;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.cn.cnMan;

import java.util.ArrayList;

public class Activity_AutoSearch extends Activity {
	
	ProgressBar prog;
    RelativeLayout btn_stop,btn_hCheck;
    TextView txtTitle1,txtTitle2;
    AdapterNote_ASearch mAdapter;
    SearchTask searchTask;

    /**
     * Stays 0 when the extra is missing, and then no search is started.
     */
    int parentId=0;

    TextView menu_level;

    ListView lv;
    /**
     * Backs mAdapter and is changed only through runOnUiThread from the task; getMidList and
     * ActiveHCheck read it on the UI thread.
     */
    ArrayList<SNote_eSearchResult> nodes=new ArrayList<SNote_eSearchResult>();
    
	/**
	 * Used on the UI side for the device connection and error dialogs, while SearchTask uses its
	 * own cnMan for per-ECU sessions.
	 */
	cnMan connectionManager=new cnMan(); 

	/**
	 * Reset by startSearch and set by stop_run_cmd_task. The background loop polls it between ECUs
	 * and commands, so cancelling takes effect only at the next check.
	 */
	boolean cancel=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initObj();
		SetupCmManager();
		Intent data = getIntent();
        if(data.getExtras()!=null){
        		parentId=G.to_int(data.getExtras().getString("parntId"));
        }
        if (parentId >0) startSearch();
        
	}
	
	private void initObj() {
		setContentView(R.layout.layout_esearch);
		G.currentactivity = this;
		lv = findViewById(R.id.listView);
		
		prog=findViewById(R.id.prog1);
		btn_stop = findViewById(R.id.btn_stop);
		btn_hCheck = findViewById(R.id.btn_hCheck);
		txtTitle1=findViewById(R.id.txt_titel1);
		txtTitle2=findViewById(R.id.txt_titel2);
		txtTitle1.setText(getString(R.string.lbl_AutoSearch)+" "+getString(R.string.Please_Waite));

		menu_level=findViewById(R.id.menu_level);
		menu_level.setText(G.un.menu_level);
		
		// Both buttons start disabled; health check is enabled only once nodes holds at least one
		// result.
		SetStopBtnEnable(btn_stop,false);
		ActiveHCheck();

		lv = findViewById(R.id.listView);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Cancels a running search before leaving, so the background loop stops opening
				// sessions while Activity_Menu is shown.
				stop_run_cmd_task();
				SNote_eSearchResult item = (SNote_eSearchResult) parent.getItemAtPosition(position);
				G.SelectNote_ManMenu=item.mNode;
		        // Rows for units that were not found carry a null mNode, so tapping them does
		        // nothing.
		        if (G.SelectNote_ManMenu!=null) {
		        	Intent l_intent = new Intent(G.context,Activity_Menu.class);
		            l_intent.putExtra("parntId", ""+G.SelectNote_ManMenu.id);
		            startActivity(l_intent);
		        }
		        
			}
		});
		
		btn_stop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				stop_run_cmd_task();
			}
		});

		btn_hCheck.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent l_intent = new Intent(G.context,Activity_HealthCheck.class);
				l_intent.putExtra("parentId", ""+parentId);
				l_intent.putExtra("menuIdList", getMidList(nodes));
	            startActivity(l_intent);
			}
		});

	}

	/**
	 * Joins the menu ids of found ECUs with commas, for example mids 12 and 40 give "12,40".
	 * Not-found rows never set mid and are skipped by the positive check.
	 */
	private String getMidList(ArrayList<SNote_eSearchResult> nodes) {
		String out="";
        for (SNote_eSearchResult node: nodes) {
        	if ( node.mid > 0) out=out+G.addStr(out, ",")+node.mid;
        }
		return out;
	}

	@Override
	protected void onResume() {
		super.onResume();
		G.currentactivity = this;
		G.CheckDeveloperOpt();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only raises the cancel flag; the task ends at its next check rather than being
		// interrupted.
		stop_run_cmd_task();
	}
		
	private void startSearch(){

		// The adapter wraps the same nodes list, so later additions appear after
		// notifyDataSetChanged.
		mAdapter=new AdapterNote_ASearch(this,nodes);
		lv.setAdapter(mAdapter);	
		cancel=false;
        // The search task itself starts in the listener's onConnectionDeviceOk, not here.
        connectionManager.execute_TryConnectDevice();
    }

	/**
	 * Returns the first candidate with the given eid, or null when the identified ECU is not among
	 * this menu's candidates.
	 */
	private SNote_ManMenu getEcu(ArrayList<SNote_ManMenu> l_menu, int eid) {
		for (SNote_ManMenu item : l_menu) 
				if (item.eid== eid) return item;
		return null;
	}
    
    /**
     * ecu may be null when success is false, so its fields are read only on success. mNode then
     * stays null, which the click handler relies on.
     */
    private SNote_eSearchResult AddNewNode(SNote_ManMenu unit,SNote_ManMenu ecu,String name,boolean success){
    	SNote_eSearchResult l_result =new SNote_eSearchResult();
    	
    	l_result.unitImage=unit.image;
    	l_result.UnitName=unit.name;
    	
    	if (success){
	    	l_result.ecuImage=ecu.image;
	   		l_result.EcuName=name;
    		l_result.EcuCustomInfo=getEcuCustomInfo(ecu.eid);
    		l_result.eid=ecu.eid;
    		l_result.mid=ecu.id;
    	}else{
    		l_result.EcuName= getString(R.string.lbl_not_found);
    	}
    	l_result.success=success;
    	l_result.mNode=ecu;
    	return l_result;   	
    }
    
    /**
     * For each type-info row of the ECU, runs its command group filtered to that command (plus
     * smain = 0 rows) and keeps successful responses whose cmd_id matches. Type 3 rows also need a
     * numeric value above 0. Two matches give lines like "name1:VALUE1\nname2:VALUE2"; a clone
     * failure returns "".
     */
    private String getEcuCustomInfo(int eid){
        ArrayList<Response> cResp;
         String out="";
         try {

			Run_Request  run_request= new Run_Request();
			ArrayList<SNote_CmdTypeInfo> l_cmdTypeInfo_found = LocalDataBase.get_Cmd_TypeInfo(eid);
			for (SNote_CmdTypeInfo cmdTypeInfo : l_cmdTypeInfo_found){

				cResp = run_request.exe_cmd(LocalDataBase.get_CmdArrayList(cmdTypeInfo.group_id," and (id = "+cmdTypeInfo.cmd_id+" or smain =0)"),false);
				for (Response resp : cResp) {
					if (resp.success && (cmdTypeInfo.cInfoTypeId!=3 || G.to_double(resp.value) > 0) && cmdTypeInfo.cmd_id == resp.cmd_id)
						out = out + (out.isEmpty() ? "" : "\n" )+cmdTypeInfo.name+":"+resp.value.toUpperCase();
				}
			}
		 } catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return "";
		}
		return out;
     }       
    
    private void refreshListView(){
		if(mAdapter!=null && lv!=null){
			lv.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}
    
    
    private class SearchTask extends AsyncTask<String, String, String> {
		    	
    	@Override
		protected void onPreExecute() {
		}
    	
    	@Override
		protected String doInBackground(String... params) {

			Run_Request run_request = new Run_Request();
        	cnMan l_connectionManager = new cnMan();
			try {
				
        			// Locks on the task object itself, which is new for every search, so this does
        			// not serialize separate runs against each other. nodes backs the list's adapter,
        			// so it is cleared and filled on the UI thread.
        			synchronized (this) {
        				  
						runOnUiThread(() -> nodes.clear());
						
						ArrayList<SNote_ManMenu> l_menu = LocalDataBase.GetMenuWithParent(parentId, false, false, "", "");
						int l_item_count=0;
		        		for (SNote_ManMenu menu : l_menu) {
	        				
		        			if (cancel) return "";
		        				l_item_count++;
								ArrayList<SNote_ManMenu> l_ecu_in_menu =new  ArrayList<SNote_ManMenu>();
								// An Init_1 menu is itself the only candidate; otherwise the
								// candidates are the children of the menu, or of masterID when
								// that is set.
								if (menu.type== Menutype.menu_Init_1.ordinal())
									l_ecu_in_menu.add(menu);
								else {
									int parentId_=menu.id;
									if (menu.masterID>0 ) parentId_=menu.masterID;
									l_ecu_in_menu = LocalDataBase.GetMenuWithParent(parentId_, true, false, "", "");
								}
								int l_item_count_in_menu=0;
								boolean l_result = false;
								for (SNote_ManMenu ecu : l_ecu_in_menu) {
			        				
		        					try { l_item_count_in_menu++;
										// Status updates send "0", the 1-based menu index, the
										// menu count and a label text; onProgressUpdate turns the
										// first two numbers into a percentage.
										publishProgress("0",""+l_item_count,""+l_menu.size(),getString(R.string.lbl_step)+" ["+l_item_count_in_menu+getString(R.string.lbl_from)+l_ecu_in_menu.size()+"] "+ menu.name);
										
			        					if (cancel) return "";
			        					
			        					// A candidate that fails to connect is skipped, and the
			        					// loop moves on to the next one.
			        					if (l_connectionManager.execute_TryConnect(ecu.cmdGroupId,ecu.eid,false,false)) {

			        						// A lone candidate is accepted on connection alone;
			        						// with several, each identification command is run and
			        						// its response decides which candidate is present.
			        						boolean l_unit = (l_ecu_in_menu.size() == 1);
				        					if (l_unit) { 
				        						addEcu(menu,ecu,ecu.name,true);
				        						l_result =true;
				        					}else{
			        							for (SNote_eSearch search:LocalDataBase.GetESearchList(ecu.eid,"")){
						        					if (cancel) {
		        										l_connectionManager.runCloseSessionCmd(ecu.cmdGroupId);
		        										return "";
						        					}
					        						String rsp_="";
					        						ArrayList<Response> l_response = run_request.exe_cmd(LocalDataBase.get_CmdArrayList(search.group_id," and id = "+search.cid), true);
					        						rsp_=G.getRespVal(l_response);
				        							if (!rsp_.isEmpty()) {
			        									 
			          									
				        								// The response is upper-cased and looked up per
				        								// command id, and the resulting eid must belong to
				        								// this menu's candidate list to count.
				        								SNote_eSearch se= LocalDataBase.GetEcuSearchNodeWithRsp(G.toUp(rsp_), search.cid ,"");
				        								if (se!=null) {
					        								SNote_ManMenu l_eid = getEcu(l_ecu_in_menu,se.eid);
					        								if (l_eid!=null) {
					        									addEcu(menu,l_eid,se.unitinfo,true);
					        									l_result =true;
						        								break;
					        								}
				        								}
				        							}
				        							
			        							}
				        						
				        					}
			        						// Every connected candidate's session is closed here,
			        						// whether or not it was identified.
			        						l_connectionManager.runCloseSessionCmd(ecu.cmdGroupId);
			        					
			        						// The first identified ECU ends the search within this
			        						// menu.
			        						if (l_result) break;
			        					}
		        					
			        					if (cancel) {
			        						l_connectionManager.runCloseSessionCmd(ecu.cmdGroupId);
			        						return "";
			        					}
			        					
		        					} catch (CloneNotSupportedException e) {
		        						G.ExceptionHandel(e);
											return "";
									}
								}
								// Adds one "not found" row for a menu where no candidate was
								// identified.
								if (!l_result) addEcu(menu,null, "",false);
				        		
		        		}// find unit
		        		// Sent only when every menu has been processed. A cancel, NoDataException
		        		// or other exception returns before this, leaving the finished state
		        		// unset.
		        		publishProgress("5");
		        	
        			}
				} catch (NoDataException e) {
	            }catch (Exception e ) {
	        			G.ExceptionHandel(e);
	        			return "";
	            }

				return null;

		}
    	
     	private void closeEcu(int g_id) {
             connectionManager.runCloseSessionCmd(g_id);
		}

		/**
		 * AddNewNode runs on the background thread, including the custom-info commands. Only the
		 * list insertion is posted to the UI thread, followed by a "1" refresh request.
		 */
		private void addEcu(SNote_ManMenu menu, SNote_ManMenu ecu,String name,boolean success) {
             SNote_eSearchResult node = AddNewNode(menu, ecu,name,success);
             runOnUiThread(() -> nodes.add(node));
 			 publishProgress("1");
        }
    	 
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (values[0].equals("0")) { // update status
	            // Example: the 3rd of 12 menus gives 100*3/12 = 25, computed before that menu's
	            // ECUs finish.
	            prog.setProgress(100*G.to_int(values[1])/G.to_int(values[2]));
	            prog.setMax(100);
	            txtTitle2.setText(values[3]);

			}

			if (values[0].equals("1")) // new node
         	  	refreshListView();

			if (values[0].equals("3")) refreshListView();

			if (values[0].equals("4")) {
				stop_run_cmd_task();
			  	connectionManager.ShowConnectionError();
			}
			
			// Finish state: stop is disabled, health check is enabled if any rows exist, and the
			// finished label is shown.
			if (values[0].equals("5")) {
				SetStopBtnEnable(btn_stop,false);
				ActiveHCheck();
				txtTitle2.setText(getString(R.string.lbl_finish_search));
			}
		}

        @Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Does not interrupt the task; it updates the buttons and sets the flag the loop polls.
	 */
	private void stop_run_cmd_task(){
		SetStopBtnEnable(btn_stop,false);
		ActiveHCheck();
		cancel=true;
	}

	private void ActiveHCheck() {
		SetStopBtnEnable(btn_hCheck,nodes.size()>0);
	}

	/**
	 * Serves both buttons: enabled ones get the blue background, disabled ones the pressed shape.
	 */
	private void SetStopBtnEnable(RelativeLayout v,boolean value) {
		v.setEnabled(value);
		if (value) v.setBackgroundResource(R.drawable.button_blue);
		else v.setBackgroundResource(R.drawable.button_shape_pressed);
	}
	
	private void SetupCmManager(){
		connectionManager.setCnManagerListener(new cnMan.CnManagerListener() {
					@Override
					public void onSetNetworkStatus() { }
					public void onConnectionDeviceStart() { }
					// The cancel check keeps a late connection callback from starting a search
					// after the user stopped or left.
					public void onConnectionDeviceOk() {
		            	if (!cancel) {
			            	SetStopBtnEnable(btn_stop,true);
		            		searchTask =new SearchTask();
		            		searchTask.execute("");
		            	}
					}
					public void onConnectionDeviceNotOk() { connectionManager.ShowConnectionError(); }
					public void onConnectionECUOk(SNote_ManMenu ecu) { }
					public void onConnectionECUNotOk() { }
					public void onConnectionSatelliteOk() { }
					public void onConnectionSatelliteNotOk() { }
				}
		);
	}
	 	
}
