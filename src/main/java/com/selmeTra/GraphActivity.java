package com.selmeTra;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmeTra.database.ScreenshotDetails;
import com.selmeTra.widgets.CustomDialogClass;

import communication.InstanceCommunicationCallBack;
import communication.Record;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Code of the Graph Activity
 */
public class GraphActivity extends GeneralActivity{

	public static String TAG = "GraphActivity";
	
	public static List<String> STD_TITLES = new ArrayList<String>();
	static{
		STD_TITLES.add("I");
		STD_TITLES.add("Z");
	}

	/**
	 * Tab titles for mode 2, in the same order as the five graphs added: I, Z, U, R, L. The third
	 * title labels the U graph.
	 */
	public static List<String> AVD_TITLES = new ArrayList<String>();
	static{
		AVD_TITLES.add("I");
		AVD_TITLES.add("Z");
		AVD_TITLES.add("V");
		AVD_TITLES.add("R");
		AVD_TITLES.add("L");
	}
	
	/**
	 * Latest record applied on the UI thread. onStop uses it to resync last_mode, and
	 * onConfigurationChanged uses it to reapply the alarms.
	 */
	Record lastRecord;
	
	/**
	 * Mode currently laid out. Both layout methods set it at their end, and it selects which
	 * graphs receive values and markers.
	 */
	int last_mode;
	
	/**
	 * Plot style passed to every new GraphLayout, read from preferences as an integer string with
	 * default 0. A different value from plot settings rebuilds the graphs.
	 */
	int mode_graph;
	
	/**
	 * Time window in minutes, parsed after stripping " min", so "15 min" gives 15. If parsing
	 * fails, this falls back to 1 and mode_graph falls back to 0.
	 */
	int time_Window;
	
	/**
	 * Period sent when play resumes measurement. It stays 200 until handleSamplingPeriod replaces
	 * it with 500, 1000 or 2000.
	 */
	int samplingPeriod = 200;

	/**
	 * -1 means no period has been applied yet. handleSamplingPeriod compares against this field to
	 * avoid restarting measurement when the period is unchanged.
	 */
	int previousSamplingPeriod = -1;
	
	GraphLayout graphI, graphZ, graphU, graphR, graphL;
	
	/**
	 * Makes onCommunicationServiceConnected request the present record only once. onDestroy resets
	 * it.
	 */
	private boolean isFirst = false; 
	
	DataFormatting measureFormating;
	Context mContext = this;
	
	/**
	 * Passes last_mode as "Mode" to ValueActivity and finishes, so that activity replaces this one
	 * instead of stacking on it.
	 */
	View.OnClickListener mSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext ,ValueActivity.class);
			intent.putExtra("Mode", last_mode);
			startActivity(intent);

			finish();
		}
	};
	
	/**
	 * Service callbacks may arrive off the main thread, so every view change below is posted with
	 * runOnUiThread or sent through the handler.
	 */
	InstanceCommunicationCallBack mCallback =new InstanceCommunicationCallBack(){

		@Override
		public void realTimeMeasurementReceived(final Record record) throws RemoteException {
			Log.i(TAG, "realTimeMeasurementReceived");

			// Stored right away on the calling thread, so getmCurrentRecord returns the newest
			// record even before the posted UI update runs.
			mCurrentRecord = record;

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// On a mode change the tab index is reset to 1 before the layouts are rebuilt.
					// Because Gen_SetLayoutsForMode also updates last_mode, the switch below
					// already uses the new mode.
					if(record.getMode() != last_mode){
						if(currentTab != 1){
							currentTab = 1;
						}
						Gen_SetLayoutsForMode(record.getMode());
					}
					// Alarms are checked on every record; the sound plays only when isSoundAlarmOn
					// is set.
					Gen_SetAlarmsValues(record, isSoundAlarmOn);

					lastRecord = record;

					// Mode 0: I only, mode 1: I and Z, mode 2: I, Z, U, R and L
					switch(last_mode){

					// All cases pass the same five status flags; only the plotted value differs
					// for each graph.
					case 0:

						if(graphI != null)
							graphI.setMesure(record.getI_value(),record.getStatus_value().isHold(),record.getStatus_value().isClamp_Opened() ,record.getStatus_value().isLowBat(),record.getStatus_value().isHigh_Z_Loop(),record.getStatus_value().isR_Equal_Z());

						break;

					case 1:

						if(graphI != null)
							graphI.setMesure(record.getI_value(),record.getStatus_value().isHold(),record.getStatus_value().isClamp_Opened() ,record.getStatus_value().isLowBat(),record.getStatus_value().isHigh_Z_Loop(),record.getStatus_value().isR_Equal_Z());

						if(graphZ != null)
							graphZ.setMesure(record.getZ_value(),record.getStatus_value().isHold(),record.getStatus_value().isClamp_Opened() ,record.getStatus_value().isLowBat(),record.getStatus_value().isHigh_Z_Loop(),record.getStatus_value().isR_Equal_Z());	

						break;

					case 2:

						if(graphI != null)
							graphI.setMesure(record.getI_value(),record.getStatus_value().isHold(),record.getStatus_value().isClamp_Opened() ,record.getStatus_value().isLowBat(),record.getStatus_value().isHigh_Z_Loop(),record.getStatus_value().isR_Equal_Z());

						if(graphZ != null)
							graphZ.setMesure(record.getZ_value(),record.getStatus_value().isHold(),record.getStatus_value().isClamp_Opened() ,record.getStatus_value().isLowBat(),record.getStatus_value().isHigh_Z_Loop(),record.getStatus_value().isR_Equal_Z());

						if(graphU != null)
							graphU.setMesure(record.getU_value(),record.getStatus_value().isHold(),record.getStatus_value().isClamp_Opened() ,record.getStatus_value().isLowBat(),record.getStatus_value().isHigh_Z_Loop(),record.getStatus_value().isR_Equal_Z());	

						if(graphR != null)
							graphR.setMesure(record.getR_value(),record.getStatus_value().isHold(),record.getStatus_value().isClamp_Opened() ,record.getStatus_value().isLowBat(),record.getStatus_value().isHigh_Z_Loop(),record.getStatus_value().isR_Equal_Z());	

						if(graphL != null)
							graphL.setMesure(record.getL_value(),record.getStatus_value().isHold(),record.getStatus_value().isClamp_Opened() ,record.getStatus_value().isLowBat(),record.getStatus_value().isHigh_Z_Loop(),record.getStatus_value().isR_Equal_Z());							

						break;
					}
				}
			});
		}
		
		@Override
		public void PresentRecordReceived(final Record record) throws RemoteException {
			// Reply to getPresentRecord. It only lays out views for the reported mode; it neither
			// plots values nor sets mCurrentRecord.
			Log.i(TAG, "realTimeMeasurementReceived");

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Gen_SetLayoutsForMode(record.getMode());
				}
			});
		}

		@Override
		public void notificationConnectionLost(String deviceID) {
			Log.i(TAG, "notificationConnectionLost");
			// Routed through the handler so the connection-lost popup is shown on the main thread.
			handler.sendMessage(Message.obtain(null, POPUP_CONNECTION_LOST, deviceID));
		}

	};

	
	/**
	 * A Handler built with no Looper binds to the creating thread's looper, here the main thread,
	 * so connectionLostStayHere runs on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			case POPUP_CONNECTION_LOST:
				Log.i(TAG, "POPUP_CONNECTION_LOST");
				connectionLostStayHere();
				break;

			default:break;
			}
		}
	};

	/**
	 * Acts on every non-null graph, whatever the current mode.
	 */
	View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(graphI != null)
				graphI.refresh();

			if(graphZ != null)
				graphZ.refresh();
			
			if(graphU != null)
				graphU.refresh();
			
			if(graphR != null)
				graphR.refresh();
			
			if(graphL != null)
				graphL.refresh();
		}
	};
	
	/**
	 * Clears every non-null graph. Graphs kept from an earlier, larger mode are cleared too.
	 */
	View.OnClickListener clearListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (graphI != null)
				graphI.clearGraph();

			if (graphZ != null)
				graphZ.clearGraph();

			if (graphU != null)
				graphU.clearGraph();

			if (graphR != null)
				graphR.clearGraph();

			if (graphL != null)
				graphL.clearGraph();
		}
	};
	
	View.OnClickListener settingsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(getApplicationContext(), PlotSettings.class);
			// Request code 80 is the value onActivityResult checks for.
			startActivityForResult(intent, 80);
		}
	};
	
        public View.OnClickListener mPlayPauseClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// The reminder shows while its preference is true (default true). The play or pause
			// toggle below still runs in the same click.
			if(GeneralActivity.mPrefs_ca6417.getBoolean(PLAY_REMINDER_KEY, true)){
				
		  		customDialog = new CustomDialogClass(mContext);
		   
		  		customDialog.setMessage(getString(R.string.first_play_click));
		  		customDialog.setCancelable(true);
		  		customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
		  		customDialog.setIcon(R.drawable.info_blanc);
		  		customDialog.setReminder(PLAY_REMINDER_KEY);
		   
		  		customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
		  			@Override
		  			public void onClick(View v) {
		  				customDialog.dismiss();
		  			}
		  		});
		   
		  		customDialog.show();
			}
			
			// isPaused is static in GeneralActivity and shared with other screens. The icon and
			// flag change only if the remote call does not throw.
			if(GeneralActivity.isPaused){
				try {
					remoteICommunicationService.startRealTimeMeasurement(samplingPeriod);
					((ImageView)v).setImageResource(R.drawable.pause_blanc);
					GeneralActivity.isPaused = false;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				
				// Pausing stops any alarm first, then stops measurement, then adds a play/pause
				// marker to each graph of the current mode.
				stopAlarm();

				try {
					remoteICommunicationService.stopRealTimeMeasurement();
					((ImageView)v).setImageResource(R.drawable.play_blanc);
					GeneralActivity.isPaused = true;
					addMarker();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Gen_SetActionbarFirstIcon();

		Gen_SetActionbarSecondIcon(R.drawable.value_blanc, mSwitchListener);
		Gen_SetSnapshotIcon(R.drawable.camera_blanc);
		Gen_SetBottombarFirstIcon(R.drawable.volume_on_blanc , mMuteUnMuteClickListener);	
		Gen_SetBottombarSecondIcon(R.drawable.delete_blanc , clearListener);	
		Gen_SetBottombarThirdIcon(R.drawable.refresh_blanc, refreshListener);
		Gen_SetBottombarFourthIcon(R.drawable.settings_blanc, settingsListener);
		Gen_SetBottombarFifthIcon(R.drawable.pause_blanc,mPlayPauseClickListener);	
		Gen_SetAlarmsLayout(true);

		// Same reminder pattern as the play button, keyed by GRAPH_REMINDER_KEY.
		if(GeneralActivity.mPrefs_ca6417.getBoolean(GRAPH_REMINDER_KEY, true)){
		
			customDialog = new CustomDialogClass(mContext);
	   
			customDialog.setMessage(getString(R.string.graph_reminder));
			customDialog.setCancelable(true);
			customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
			customDialog.setIcon(R.drawable.info_blanc);
			customDialog.setReminder(GRAPH_REMINDER_KEY);
	   
			customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
	   
			customDialog.show();
		}
		        
		// Both settings are parsed together, so a failure in either resets both to their
		// fallbacks.
		try{
			mode_graph = Integer.parseInt(mPrefs_ca6417.getString(PLOT_SETTINGS_MODE_KEY, "0")); 
			time_Window = Integer.parseInt(mPrefs_ca6417.getString(PLOT_SETTINGS_TIME_KEY, PlotSettings.defaultTimeWindow).replace(" min", ""));
		}
		catch(Exception e){
			e.printStackTrace();
			mode_graph = 0;
			time_Window = 1;
		}

		// The tab index is reset before the first layout.
		currentTab = 1;

		// The starting mode comes from the "Mode" extra and defaults to 0.
		Gen_SetLayoutsForMode(getIntent().getExtras().getInt("Mode", 0));
        
		// The fifth button shows play when measurement is paused and pause otherwise.
		if(isPaused)
			((ImageView)findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.play_blanc);
		else
			((ImageView)findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.pause_blanc);
        
        // Created after Gen_SetLayoutsForMode has run, so graphs built by that call received the
        // earlier, still unset value.
        measureFormating = new DataFormatting();
        
        // Starts the player that onPause stops and onResume prepares again.
        startPlayer();
    }
	
	@Override
	public void onPause(){
		super.onPause();

		// Saves the sound flag; onResume reads it back with a default of false.
		mPrefs_ca6417.edit().putBoolean(PREFERENCES_SOUND_KEY, isSoundAlarmOn).commit();
		mPlayer.setLooping(false);
		if(mPlayer != null)
			mPlayer.stop();
	}

	@Override
	protected void onStop() {

		// Keeps last_mode in step with the latest record shown, so it carries over to the next mode
		// switch.
		if(lastRecord != null)
			last_mode = lastRecord.getMode();

		// Cancels any toast shown by each graph so it does not stay visible after the screen is
		// gone.
		if(graphI != null)
			graphI.cancelToast();

		if(graphZ != null)
			graphZ.cancelToast();

		if(graphU != null)
			graphU.cancelToast();

		if(graphR != null)
			graphR.cancelToast();		

		if(graphL != null)
			graphL.cancelToast();
		
		super.onStop();
	}

	@Override
	public void onResume(){

		super.onResume();
		
		// Resets alarm playback state. The player was stopped in onPause, so it is prepared again
		// and rewound before any alarm plays it.
		priority = false;
		playingAlarmId = 0;
		
		try {
			mPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.seekTo(0);
        isSoundAlarmOn = GeneralActivity.mPrefs_ca6417.getBoolean(PREFERENCES_SOUND_KEY, false);
        
        // Reapplies the alarms to the last stored record with the restored sound flag.
        Gen_SetAlarmsValues(getmCurrentRecord(), isSoundAlarmOn);
	}

	/**
	 * Builds new GraphLayout instances for the mode, so plotted history is dropped on each call.
	 * Mode 0 adds one graph to layoutMain with weight 1; modes 1 and 2 use a tab pager. Any other
	 * mode builds nothing but still sets last_mode.
	 */
	@Override
	public void Gen_SetLayoutsForMode(int mode){
		super.Gen_SetLayoutsForMode(mode);

		List<LinearLayout> graphs = new ArrayList<LinearLayout>();

		switch(mode){

		case 0:

			Gen_SetTitlebar("Mode A");

			graphI = new GraphLayout(this, "I", mode_graph, time_Window, measureFormating);

			graphI.setCurrent(true);

			((LinearLayout)findViewById(R.id.layoutMain)).addView(graphI,new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			
			break;

		case 1:

			Gen_SetTitlebar("Mode \u03a9 + A");

			graphI = new GraphLayout(this, "I", mode_graph, time_Window, measureFormating);
			graphZ = new GraphLayout(this, "Z", mode_graph, time_Window, measureFormating);

			graphs.add(graphI);
			graphs.add(graphZ);

			// Mode 1 has two tabs, so the index is capped at 1. Mode 2 has five tabs and is not
			// capped.
			if (currentTab > 1){
				currentTab = 1;
			}

			Gen_SetTabsLayout(new CustomPagerAdapter(STD_TITLES, graphs), currentTab);

			break;

		case 2:

			Gen_SetTitlebar("Mode \u03a9 + A");

			graphI = new GraphLayout(this, "I", mode_graph, time_Window, measureFormating);
			graphZ = new GraphLayout(this, "Z", mode_graph, time_Window, measureFormating);
			graphU = new GraphLayout(this, "U", mode_graph, time_Window, measureFormating);
			graphR = new GraphLayout(this, "R", mode_graph, time_Window, measureFormating);
			graphL = new GraphLayout(this, "L", mode_graph, time_Window, measureFormating);

			graphs.add(graphI);
			graphs.add(graphZ);
			graphs.add(graphU);
			graphs.add(graphR);
			graphs.add(graphL);

			Gen_SetTabsLayout(new CustomPagerAdapter(AVD_TITLES, graphs), currentTab);
			
			break;
		}

		last_mode = mode;
	}
	
        /**
         * Relayout after rotation that reuses the existing graph instances, so their data
         * survives. The graph fields for the mode must already exist. In mode 0 graphI is detached
         * from its old parent first, because Android rejects adding a view that already has a
         * parent.
         */
        public void Gen_SetLayoutsForModeAfterRotation(int mode){ 
		super.Gen_SetLayoutsForMode(mode);

		List<LinearLayout> graphs = new ArrayList<LinearLayout>();
		
		switch(mode){

		case 0:

			Gen_SetTitlebar("Mode A");

			graphI.setCurrent(true); 
                
                        ((ViewGroup)graphI.getParent()).removeView(graphI); 

                        ((LinearLayout)findViewById(R.id.layoutMain)).addView(graphI,new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			
			break;

		case 1:

			Gen_SetTitlebar("Mode \u03a9 + A");

			graphs.add(graphI);
			graphs.add(graphZ);

			if (currentTab > 1){
				currentTab = 1;
			}

			Gen_SetTabsLayout(new CustomPagerAdapter(STD_TITLES, graphs), currentTab);
			
			break;

		case 2:

			Gen_SetTitlebar("Mode \u03a9 + A");

			graphs.add(graphI);
			graphs.add(graphZ);
			graphs.add(graphU);
			graphs.add(graphR);
			graphs.add(graphL);

			Gen_SetTabsLayout(new CustomPagerAdapter(AVD_TITLES, graphs), currentTab);
			
			break;
		}

		last_mode = mode;
	}
	
	
	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Check which request we're responding to
		if (requestCode == 80) {
			// Make sure the request was successful

			if (resultCode == RESULT_OK){
				Log.d(TAG,"onActivityResult : REQUEST_PLOT_SETTINGS" );
				Log.i(TAG,"New mode : " +data.getIntExtra("mode", 0));
				Log.i(TAG,"New time : "+ data.getIntExtra("time", 1));
				
				int newMode = data.getIntExtra("mode", 0);
				// A new plot style rebuilds the graphs of the current mode.
				if(newMode != mode_graph){

					mode_graph = newMode;

					Gen_SetLayoutsForMode(last_mode);
				}

				int newTime = data.getIntExtra("time", 1);
				// A new window rebuilds the graphs and recomputes the sampling period. If both
				// settings change, the layouts are rebuilt twice.
				if(newTime != time_Window){

					time_Window = newTime;

					Gen_SetLayoutsForMode(last_mode);

					handleSamplingPeriod();
				}

			}

		}
	}

	/**
	 * Marks the pause point on each graph that the current mode displays.
	 */
	public void addMarker(){

		switch(last_mode){

		case 0:

			if(graphI != null)
				graphI.addMarkerPlayPause();			

			break;

		case 1:

			if(graphI != null)
				graphI.addMarkerPlayPause();

			if(graphZ != null)
				graphZ.addMarkerPlayPause();

			break;

		case 2:

			if(graphI != null)
				graphI.addMarkerPlayPause();

			if(graphZ != null)
				graphZ.addMarkerPlayPause();

			if(graphU != null)
				graphU.addMarkerPlayPause();

			if(graphR != null)
				graphR.addMarkerPlayPause();

			if(graphL != null)
				graphL.addMarkerPlayPause();

			break;
		}
	}

	/**
	 * Maps the window to a period: 10 gives 500, 15 gives 1000, 60 gives 2000. The first call only
	 * records the period. An unchanged period returns early. A changed period restarts measurement
	 * unless paused; while paused, the play button later starts with the new samplingPeriod.
	 */
	public void handleSamplingPeriod(){
		if(time_Window <= 10){
			samplingPeriod = 500;
		}else if(time_Window > 10 && time_Window <= 30){
			samplingPeriod = 1000;
		}else {
			samplingPeriod = 2000;
		}
		if(previousSamplingPeriod == -1){
			previousSamplingPeriod = samplingPeriod;
		}else if(previousSamplingPeriod == samplingPeriod){
			return;
		}else{
			previousSamplingPeriod = samplingPeriod;
		}
		if(!isPaused){
			try {
				remoteICommunicationService.stopRealTimeMeasurement();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			try {
				remoteICommunicationService.startRealTimeMeasurement(samplingPeriod);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On the first connection the present record is requested, and its reply arrives through
	 * PresentRecordReceived. The sampling period is applied on every connection.
	 */
	@Override
	public void onCommunicationServiceConnected() {
		super.onCommunicationServiceConnected();
		if(!isFirst){
			try {
				remoteICommunicationService.getPresentRecord();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			isFirst = true;
		}
		handleSamplingPeriod();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlayer();
		// Lets a new instance request the present record again.
		isFirst = false;
	}


	@Override
	public Record getmCurrentRecord() {
		return mCurrentRecord;
	}
	
	/**
	 * Returns the type of the first graph marked current, checked in the order I, Z, U, R, L, and
	 * otherwise falls back to the superclass.
	 */
	@Override
	public int getTYPE_SCREENSHOT(){
		if(graphI != null && graphI.current)
			return ScreenshotDetails.GRAPHI_V;
		else if(graphZ != null && graphZ.current)
			return ScreenshotDetails.GRAPHZ_V;
		else if(graphU != null && graphU.current)
			return ScreenshotDetails.GRAPHU_V;
		else if(graphR != null && graphR.current)
			return ScreenshotDetails.GRAPHR_V;
		else if(graphL != null && graphL.current)
			return ScreenshotDetails.GRAPHL_V;
		else
			return super.getTYPE_SCREENSHOT(); 
	}
	
	/**
	 * Rebuilds the shared screen parts and reattaches every icon and listener. It then uses the
	 * rotation relayout, so the graphs keep their data, restores the pause icon, and reapplies
	 * alarms from lastRecord when one exists.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	        
		Log.i(TAG, "Enter onConfigurationChanged");
		Gen_OnCreate();
		
		Gen_SetActionbarFirstIcon();

		Gen_SetActionbarSecondIcon(R.drawable.value_blanc, mSwitchListener);
		Gen_SetSnapshotIcon(R.drawable.camera_blanc);
		Gen_SetBottombarFirstIcon(R.drawable.volume_on_blanc , mMuteUnMuteClickListener);	
		Gen_SetBottombarSecondIcon(R.drawable.delete_blanc , clearListener);	
		Gen_SetBottombarThirdIcon(R.drawable.refresh_blanc, refreshListener);
		Gen_SetBottombarFourthIcon(R.drawable.settings_blanc, settingsListener);
		Gen_SetBottombarFifthIcon(R.drawable.pause_blanc,mPlayPauseClickListener);	
		Gen_SetAlarmsLayout(true);
		
		Gen_SetLayoutsForModeAfterRotation(last_mode); 
                
                if(isPaused)
			((ImageView)findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.play_blanc);
		else
			((ImageView)findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.pause_blanc);
                
                if (lastRecord != null) {
			Gen_SetAlarmsValues(lastRecord, isSoundAlarmOn);
		}
	}
	
	
}
