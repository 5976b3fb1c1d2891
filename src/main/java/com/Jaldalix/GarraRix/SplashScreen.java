package com.Jaldalix.GarraRix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.Jaldalix.GarraRix.CustomView.CustomTextView;
import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.DataStructure.DSSettings;
import com.Jaldalix.GarraRix.Utility.StorageFactory;
import com.Jaldalix.GarraRix.Utility.Utility;
import com.Jaldalix.GarraRix.db.SettingsDataAccess;
import com.garrarix.util.ConnectionTypes;
import com.garrarix.util.ScaleApplication;
import com.garrarix.util.Source;

import garrarix.librarybtproject.bluetooth.BluetoothConnection;

public class SplashScreen extends Activity {

	 SettingsDataAccess _sda;
	 boolean _showToasts=false;
	 private final int SPLASHTIME = 5000; // 5 seconds
	private final int MAXWAIT = 100000; // waiting for Bluetooth adapter to turn on up to 100 seconds
	private int btstate = 0;
	BluetoothConnection connectionBT=null;
	final Activity selfRef = this;
	boolean splashtimerExpired = false;
	private Thread threadSplash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // set full screen

		_sda = new SettingsDataAccess(this);
		DSSettings dss = _sda.GetSettingsDetails();
		
		// Same rule as BaseScaleActivity: landscape for large screens or economy mode.
		if (!((ScaleApplication) getApplication()).isScreenLarge() && dss.appmode != AppModes.ECONOMY)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.activity_splash_screen);
		
		CustomTextView txtVersion = (CustomTextView) findViewById(R.id.textViewVersion);
		txtVersion.setText("Version " + Utility.getVersion(SplashScreen.this));

		// With mode NONE no thread starts, so the splash never moves on.
		if (dss.appmode == AppModes.NONE)
		{
			displayToast("dss.appmode == AppModes.NONE");
		}
		else
		{  
			// getDefaultAdapter returns null on devices without Bluetooth; btstate then stays 0.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				btstate = adapter.getState();
			}


			threadSplash = new Thread() 
			{
				@Override
				public void run() 
				{
					int waited = 0;
					boolean sentSplashMsg = false;

					try 
					{
						// Polls every 100 ms for at most MAXWAIT, leaving once the splash message
						// is sent.
						while ((waited < MAXWAIT) && !sentSplashMsg) 
						{
							sleep(100);
							waited += 100;
							// Starts a new name lookup on every 100 ms tick; each result found
							// rewrites appmode.
							new GetFriendlyNameTask().execute("Hello");
							
							// Strict compare, so the earliest exit is 5100 ms; a pending enable
							// request holds the splash up to MAXWAIT.
							if (waited > SPLASHTIME && !StorageFactory.btStartRequested) //if past the splash time go to wheelweights automatically   
							{																												
								splashtimerExpired = true;
								sentSplashMsg = true;
								Message msg = new Message();
								msg.arg1 = 1; // Set the first arguement to 1
								// Handled on the main thread, which opens WheelWeights.
								serviceHandler.sendMessage(msg); // send data to the service handler
							}
						}
						// check timer to see if we should shut down the app
						if (waited >= MAXWAIT)
							finish();
					} catch (InterruptedException e) 
					{
						//nothing
					} 
				}
			};
			threadSplash.start(); // our thread will wait however long the MAXWAIT value is to turn on Bluetooth and find out what the friendly name is
		}
	} 

	private class GetFriendlyNameTask extends AsyncTask<String, Void, String>
	{     
		@Override
		protected String doInBackground(String... params) 
		{
			String btFriendlyName = null;

			// Demo mode uses the full-mode name, so appmode becomes FULL.
			if (StorageFactory.demoMode == true) // demo mode
			{
				btFriendlyName = "Garrarix LS3f";
			}
			else
			{
				try
				{  // start BT if not started yet (user can cancel this)
					// btstate is shared with the onCreate thread without locking.
					btstate = BluetoothConnection.CheckBluetoothState(selfRef,!StorageFactory.btStartRequested);
				}
				catch(Exception e){ // check if message is "Bluetooth Start Requested"
					if(e.getMessage().contentEquals("Bluetooth Start Requested")){
						StorageFactory.btStartRequested = true;
					}
				}
				if (btstate == BluetoothAdapter.STATE_ON) // Bluetooth is on, we can begin
				{
					Source.setSource(selfRef, ConnectionTypes.Bluetooth);

					try{
						connectionBT = new BluetoothConnection(BluetoothAdapter.getDefaultAdapter());
						connectionBT.CheckPairing("Garrarix LS"); // verify we have at least one paired device to select from
					}catch(Exception e){				
						if(e.getMessage().equals("Pairing Error")){
							// With no pairing no connection will be made, so the full-mode name is
							// used.
							return "Garrarix LS3f"; // just send the full one because we're not going to connect to it anyway
						}
					}

					BluetoothDevice myPairedDevice = connectionBT.getFirstPairedDevice("Garrarix LS");
					btFriendlyName = myPairedDevice.getName(); // assuming we have only one
				}
			}
			return btFriendlyName; // return the name from the first paired device found named "Garrarix LS"
		}     

		@Override
		protected void onPostExecute(String btFriendlyName) 
		{
			// Null when Bluetooth is not on; settings are then left as they were.
			if (btFriendlyName != null) // update the appmode database table based on the friendly name if possible
			{						
				DSSettings dss = _sda.GetSettingsDetails(); // read current DB values before updating them

				// Names not listed leave appmode unchanged, but the row is still written back.
				switch (btFriendlyName)
				{
				case "Garrarix LS3f": // full mode
				case "Garrarix LSH4p":
					dss.appmode = AppModes.FULL;
					break;
				case "Garrarix LS3e": // economy mode
				case "Garrarix LSH4":
					dss.appmode = AppModes.ECONOMY;
					break;
				case "OFFICE-WIN7": // deluxe mode (use testing string)
				case "Garrarix LS3d":
				case "Garrarix LSH4d":
					dss.appmode = AppModes.DELUXE;
					break;
				case "Garrarix LS3": // legacy mode
					dss.appmode = AppModes.LEGACY_FULL;
					break;
				}
				_sda.UpdateSettings(dss); // write the DB updates
				displayToast("@splash appmode==" + dss.appmode);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only large screens are forced to landscape; other screens keep the orientation set in
		// onCreate.
		if (((ScaleApplication) getApplication()).isScreenLarge()) // stay in landscape mode for larger screens since they should have the resources needed                                                          
		{
			if (newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE )
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if (newConfig.orientation ==  Configuration.ORIENTATION_PORTRAIT )
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // force landscape
		}

	}

	/** Leaving the splash before its time ends the wait, so it opens no screen later. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (threadSplash != null) {
			threadSplash.interrupt();
		}
	}

	/** Called when the activity is about to become visible. */
    @Override
    protected void onStart() {
       super.onStart();
       
    }

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Same code 55 handling as BaseScaleActivity, without restarting the connection.
		if (requestCode == 55) {
			if (resultCode == Activity.RESULT_OK) {

				StorageFactory.demoMode = false;
				((ScaleApplication)getApplication()).switchMode();

			}
			if (resultCode == Activity.RESULT_CANCELED){
				StorageFactory.demoMode = true;
				((ScaleApplication)getApplication()).switchMode();

			}
			// Cleared so the splash loop can exit once the splash time has passed.
			StorageFactory.btStartRequested = false;
			
			
		}
	}




	public void displayToast(final String message)
	{

		if (_showToasts)
		{
			selfRef.runOnUiThread(new Runnable(){
				public void run() {
					Toast.makeText(SplashScreen.this, message, Toast.LENGTH_SHORT)
					.show();

				}});
		}
	}


	/**
	 * Created while the activity is constructed on the main thread, so it uses the main looper;
	 * msg contents are ignored.
	 */
	private Handler serviceHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			Intent intFinder = new Intent(SplashScreen.this, WheelWeights.class);
			startActivity(intFinder);
			finish();
		}
	}; 
}
