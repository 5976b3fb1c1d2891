/*
 * Base activity that loads stored settings into the shared StorageFactory values and its own
 * appMode and skin, picks the screen orientation, and keeps the scale connection alive while in
 * the foreground. onResume restarts the connection and a one-second heartbeat timer, which onPause
 * cancels. Bluetooth status messages go through HandleBTMessage. On the UI thread, it either asks
 * to turn Bluetooth on or shows a pairing-error dialog offering exit or demo mode. Both the
 * request-55 activity result and that dialog can switch to demo mode, and they notify the
 * fireOnDeviceValue listener when it is set.
 */
package com.Jaldalix.GarraRix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.Jaldalix.GarraRix.Constants.Constants;
import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.DataStructure.DSSettings;
import com.Jaldalix.GarraRix.DataStructure.Skins;
import com.Jaldalix.GarraRix.Utility.StorageFactory;
import com.Jaldalix.GarraRix.db.SettingsDataAccess;
import com.garrarix.parsing.interfaces.Parser;
import com.garrarix.util.ScaleApplication;
import com.garrarix.util.SystemUtil;

import java.nio.channels.Pipe;
import java.util.Timer;
import java.util.TimerTask;

import garrarix.librarybtproject.bluetooth.BluetoothConnection;

public class BaseScaleActivity extends FragmentActivity  {
	/**
	 * This flag is private and read only by displayDebugToast; while it is false, debug toasts are
	 * skipped.
	 */
	private boolean _showDebugToasts=false;
	public AppModes appMode;
	protected Skins skin;
	private Parser _parser;
	View toastView;
	Parser.ParserHandler handler;
	public Parser.ParserHandler getParserHandler(){ return handler;}
	private AlertDialog adPairingDlg;
	private AlertDialog.Builder adbPairingDlg;
	/**
	 * This reference is kept so the anonymous Runnables can call runOnUiThread on this activity.
	 */
	final FragmentActivity selfRef = this;
	public static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Heartbeat period and initial delay, in milliseconds.
	 */
	final int TIMER_DELAY=1000;
	Timer heartbeat;
	/**
	 * This is true only on large screens outside ECONOMY mode, and it is recomputed in onCreate
	 * and onResume.
	 */
	protected boolean _largeLandscape;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // This must run before the checks below so that appMode holds the stored mode.
         GetSettingsDetails();
         if (((ScaleApplication)getApplication()).isScreenLarge() && appMode!= AppModes.ECONOMY)
    		_largeLandscape=true; //support case for large screen devices
    	else
    		_largeLandscape=false;
    	 // Landscape is forced for large screens or for ECONOMY mode, so an economy phone is
    	 // landscape while _largeLandscape stays false.
    	 if (((ScaleApplication) getApplication()).isScreenLarge() || appMode== AppModes.ECONOMY)
     		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
     	else
     		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	 
	 @Override
	protected void onPause() {
		super.onPause();
		// Both are created again in onResume, which runs before every onPause.
		heartbeat.cancel();
		timerTask.cancel();
	}


	 @Override
	protected void onResume() {
		super.onResume();
		deviceDisconnected = false;
		if (((ScaleApplication)getApplication()).isScreenLarge() && appMode!= AppModes.ECONOMY)
    		_largeLandscape=true; //support case for large screen devices
    	else
    		_largeLandscape=false;
		GetSettingsDetails();
		((ScaleApplication)getApplication()).startConnection();
		
		
		 // A new Timer and TimerTask are built on each resume because a cancelled Timer or
		 // TimerTask cannot be scheduled again.
		 heartbeat = new Timer();
     	timerTask = new TimerTask(){
     	       public void run(){
    		((ScaleApplication)getApplication()).sendHeartbeat();
    	    }};
     	// The first heartbeat comes after 1000 ms and then every 1000 ms on the timer's own thread
     	// until onPause.
     	heartbeat.scheduleAtFixedRate(timerTask,TIMER_DELAY,TIMER_DELAY);
	}


	TimerTask timerTask;
 
	
	 protected void GetSettingsDetails() {
	  
	    	SettingsDataAccess sda = new SettingsDataAccess(this);
			DSSettings dss = sda.GetSettingsDetails();
			
			//set the secret code for reading the system ID
			try
			{
				// secretCode is parsed as hex, and its low 16 bits are split high byte first; for
				// example, "1A2B" gives 0x1A then 0x2B. Any exception is swallowed, and systemId
				// is then not called.
				Integer code = Integer.parseInt(dss.secretCode.toString().trim(),16);
				
				
				byte[] baSysId = new byte[2];
				baSysId[0] = (byte) ((code & 0xFF00)>>8);
				baSysId[1] = (byte) (code & 0x00FF);
				com.garrarix.util.SystemUtil.systemId(baSysId);
				
			}
			catch(Exception e)
			{
				//do nothing
			}
			
			if(dss!=null)
		    {
		    	
		
		         // Any weightUnit other than 1 selects the Constants.LBSTOKG factor.
		         if (dss.weightUnit==1)
		         {
		        	 StorageFactory.unitsOfWeight=1;
		         }
		         else
		         {
		        	 StorageFactory.unitsOfWeight= Constants.LBSTOKG;
		         }
		         
		         
		         //set the appropriate resolution based on input
			         if (dss.WeightResolution==1)
			        	 StorageFactory.weightResolution = 1;
			         else
			         {
			        	 // Resolution values 1 and 2 pass through unchanged, and any other value,
			        	 // including 0, becomes 3.
			        	 if (dss.WeightResolution==2)
			        		 StorageFactory.weightResolution = 2;
			        	 else
			        		 StorageFactory.weightResolution = 3;
			         }
		        
		        //set the correct resolution style for partial %
		        if (dss.partialPer==1)
		       	 StorageFactory.resolutionPartialPct = "0.0";
			         else
			         {
			       		 // A partialPer of 1 gives one decimal place, and any other value gives
			       		 // two.
			       		 StorageFactory.resolutionPartialPct = "0.00";
			        	
			         }
			        
		        // A null appmode keeps the appMode from the previous load.
		        if (dss.appmode != null)
		        {
		            appMode = dss.appmode;		        	
		        }
		          
		        if (dss.skinID != null )
		        {
		        	skin = dss.skinID;
		        }
		        else
		        {
		        	// With no stored skin, the skin defaults to RED.
		        	skin = Skins.RED;
		        }
		   	
	
		    }		
	
	    }	
	   
	   boolean dialogDisplaying  = false;

	
	 private void BluetoothPairingErrorDialog()
	    {
		 
	    	  // The dialog is built once and reused, so repeated pairing errors share one dialog.
	    	  if (adPairingDlg == null)
	    	  {
	    	   adbPairingDlg = new AlertDialog.Builder(this);
	    	   adbPairingDlg.setTitle("Bluetooth pairing error");
	    	   // The dialog is not cancelable, so the user must pick exit or demo mode.
	    	   adbPairingDlg.setCancelable(false);
	    	   adbPairingDlg.setMessage("No valid Bluetooth pairing found.  Either run in Demo Mode or Exit the Application, pair a valid device, and try again");
	    	   
	    	   adbPairingDlg.setPositiveButton("Exit Application", new DialogInterface.OnClickListener() {
	    	      public void onClick(DialogInterface dialog,int id) {
	    	    	  dialog.dismiss();
	    	    	  dialogDisplaying = false;
	    	    
	    	    	  ((ScaleApplication)getApplication()).stop();
	    	    	   // The process is killed right after the application is told to stop.
	    	    	   android.os.Process.killProcess(android.os.Process.myPid());
	    	    	  System.exit(1);
	    	    
	    	       }
	    	   });
	    	   adbPairingDlg.setNeutralButton("Demo Mode", new DialogInterface.OnClickListener() {
	    		      public void onClick(DialogInterface dialog,int id) {
	    		       dialog.dismiss();
	    		       dialogDisplaying = false;
	    		       // This sets the global demo flag and switches mode, then tells the listener
	    		       // only if one is registered.
	    		       StorageFactory.demoMode = true;
	    		       ((ScaleApplication)getApplication()).switchMode();
	    		       if(fireOnDeviceValue != null) fireOnDeviceValue.goDemoMode();
	    		      }
	    		   });
	    	   adPairingDlg = adbPairingDlg.create();  
	    	  }
	    	  
	    	  // The dialog is shown only when it is not already on screen.
	    	  if (adPairingDlg.isShowing()){}
	    	  else {
	    	   adPairingDlg.show();
	    	  }
	    }
	 public boolean deviceDisconnected=false;
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // The result for request 55 handles both outcomes: OK restarts the connection and leaves demo
    // mode, and CANCELED enters demo mode and notifies the listener.
    if (requestCode == 55) {
    if (resultCode == FragmentActivity.RESULT_OK) {
    	((ScaleApplication)getApplication()).startConnection();
    	StorageFactory.demoMode = false;
    	((ScaleApplication)getApplication()).switchMode();
    }
    if (resultCode == FragmentActivity.RESULT_CANCELED){
    	StorageFactory.demoMode = true;
    	((ScaleApplication)getApplication()).switchMode();
    	if(fireOnDeviceValue!=null)fireOnDeviceValue.goDemoMode();
    }
    // The flag is cleared for any result under this request code, so a later BluetoothOff message
    // can prompt again.
    StorageFactory.btStartRequested = false;
 } 
    else{
    	super.onActivityResult(requestCode, resultCode, data);
    }
  }
	 
	// Handle the Bluetooth status messages on the UI thread
	 public void HandleBTMessage(final Message msg)
	    {
		
	    	// The work is posted to the UI thread because it may pass this activity to
	    	// CheckBluetoothState or show a dialog.
	    	selfRef.runOnUiThread(new Runnable(){
	    		
	    		
	    		
	    		public void run() {
	    			
	    			Bundle bundle = msg.getData();
			         
		       		 if (bundle.getString("PacketType").contentEquals("BluetoothOff"))
		    		 {
		       			 try{
		       			 // The prompt appears only if no start request is pending. An exception
		       			 // whose message is "Bluetooth Start Requested" marks a request as pending
		       			 // until onActivityResult clears the flag.
		       			 BluetoothConnection.CheckBluetoothState(selfRef,!StorageFactory.btStartRequested); 
		       			 }catch(Exception e){
		       				if(e.getMessage().contentEquals("Bluetooth Start Requested")){
		       					StorageFactory.btStartRequested = true;
		       				}
		       			 }
			       		
		    		 }
			    		 else
			    		 if ((bundle.getString("PacketType").contentEquals("PairingError")))
				    		 {
				    			// Any other PacketType value is ignored.
				    			BluetoothPairingErrorDialog(); 
				    			 
				    		 }
	    			
	    			
	    		}});
	    	
	    	
	    }
			
			 public void displayDebugToast(final String message)
				{
					
					if (_showDebugToasts)
					{
				    	selfRef.runOnUiThread(new Runnable(){
				    		public void run() {
				    			Toast.makeText(BaseScaleActivity.this, message, Toast.LENGTH_SHORT)
			    				.show();
				    			
				    		}});
					}
				}
			 /**
			  * Subclasses set this listener; it stays null until then, and each use here checks
			  * for null.
			  */
			 protected FireOnDevice fireOnDeviceValue=null;
			 protected Pipe iPipe = null;
}
