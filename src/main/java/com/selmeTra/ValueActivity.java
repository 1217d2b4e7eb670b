/*
 * Shows live measurements as text. Records from the communication service reach mCallback and are
 * posted to the UI thread. There, a change of the record's mode rebuilds the screen through
 * Gen_SetLayoutsForMode, and setValuesForMode then writes the formatted values. Mode 0 shows
 * current only; mode 1 adds impedance and a ground voltage warning; mode 2 shows three tabbed
 * ValuesLayout pages, of which only the page marked current is filled. last_mode is the shared
 * state that decides whether a record needs a rebuild, and the graph icon hands it to
 * GraphActivity.
 */
package com.selmeTra;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmeTra.database.ScreenshotDetails;

import communication.InstanceCommunicationCallBack;
import communication.ModbusInterface;
import communication.Record;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ValueActivity extends GeneralActivity {

	private String TAG = ValueActivity.class.getSimpleName();
	
	/**
	 * Mode whose layout is on screen. -1 matches no case in Gen_SetLayoutsForMode, so no mode
	 * layout is built until a record with mode 0, 1 or 2 arrives.
	 */
	int last_mode = -1;
	
	private int maxU = 50;
	
	Context mContext = this;
	
	private boolean isFirst = false;
	
	
	static final String Ohm = " Ω";
		
	/**
	 * Tab titles for the mode 2 pager, in the same order as the pages built there: I Z U, R L,
	 * then all. Dots in the first two strings become bullet separators.
	 */
	public static List<String> AVD_TITLES = new ArrayList<String>();
	
	ValuesLayout expertModeIZU;
	ValuesLayout expertModeRL;
	ValuesLayout expertModeAll;
	
	
	/**
	 * Formatter shared with the mode 2 pages. It is created at the end of onCreate, after the
	 * first Gen_SetLayoutsForMode call, which with last_mode at -1 builds no page.
	 */
	DataFormatting measureFormating;	
	
	
	/**
	 * Opens the graph screen with the current mode as the "Mode" extra and finishes this activity,
	 * so the two screens replace each other instead of stacking.
	 */
	View.OnClickListener mSwitchListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			final Intent myIntent = new Intent(mContext, GraphActivity.class);
			myIntent.putExtra("Mode", last_mode);
			startActivity(myIntent);
			finish();
		}
	}; 


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Actionbar icons
        Gen_SetActionbarFirstIcon();

        Gen_SetActionbarSecondIcon(R.drawable.graph_blanc, mSwitchListener);
        
        // Snapshot icon
        Gen_SetSnapshotIcon(R.drawable.camera_blanc);
        
        // Record icon
        Gen_SetRecordIcon(R.drawable.save_blanc);
        
        Gen_SetBottombarFirstIcon(R.drawable.volume_on_blanc,
				mMuteUnMuteClickListener);
   	
    	Gen_SetBottombarFifthIcon(R.drawable.pause_blanc,
				mPlayPauseClickListener);
        
		// Set Tabs
    	AVD_TITLES.add(getString(R.string.I_Z_U).replace(".", " • "));
		AVD_TITLES.add(getString(R.string.R_L).replace(".", " • "));
		AVD_TITLES.add(getString(R.string.ALL));
    	// Starting at tab 0 makes a mode 2 layout open on the I Z U page.
    	currentTab = 0;
    	
    	
    	// Fill alarms
        Gen_SetAlarmsLayout(true);
		
        
				        
        // Fill Values
        Gen_SetLayoutsForMode(last_mode);
        // If a record is already held, its values are shown at once instead of waiting for the
        // next record.
        if(mCurrentRecord != null)
						setValuesForMode(mCurrentRecord);
		
        // The fifth bottom icon was just set to pause; this shows play instead while the stream is
        // paused.
        if (isPaused){
        	((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.play_blanc);        		
        } else {
        	((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.pause_blanc);
        }
        
        measureFormating = new DataFormatting();
	
        startPlayer();
	}
	
	/**
	 * Loop alarm blink counter for mode 1. It runs from 0 to 9 and survives between records, so
	 * the Z text alternates over time.
	 */
	int count = 0;
	int alertCount = 0;
	
	/**
	 * Calls the base handling, builds the layout for the mode and stores the mode in last_mode,
	 * which the callbacks compare against. Modes 0 and 1 inflate a single values layout, and mode
	 * 2 builds the three pages. Any other value builds nothing but is still stored.
	 */
	@Override
	public void Gen_SetLayoutsForMode(int Mode){
		super.Gen_SetLayoutsForMode(Mode);

		switch(Mode){	
			case 0 :
				Gen_SetTitlebar("Mode A");
				setValuesLayout(R.layout.mode_simple);

			break;
			case 1 :
				Gen_SetTitlebar("Mode Ω + A");
				setValuesLayout(R.layout.mode_standard);
				
			break;
			case 2 :
				Gen_SetTitlebar("Mode Ω + A");

				final List<LinearLayout> contentLayouts = new ArrayList<LinearLayout>();
								
				// Fresh pages are made on each mode 2 rebuild. setValuesForMode reaches them only
				// through these fields, so mode 2 must be laid out before its records are written.
				expertModeIZU = new ValuesLayout(mContext, ValuesLayout.MESURE_IZU, measureFormating);
				expertModeRL = new ValuesLayout(mContext, ValuesLayout.MESURE_RL, measureFormating);
				expertModeAll = new ValuesLayout(mContext, ValuesLayout.MESURE_ALL, measureFormating);
				
				contentLayouts.add(expertModeIZU);
				contentLayouts.add(expertModeRL);
				contentLayouts.add(expertModeAll);
			
				// Pages go in the same order as AVD_TITLES, and currentTab picks the page shown
				// first.
				Gen_SetTabsLayout(new CustomPagerAdapter(AVD_TITLES, contentLayouts), currentTab);
			break;
		}
	
		last_mode = Mode;
	
	}
	

	/**
	 * Writes one record into the views of its mode's layout, then refreshes the alarms. Views are
	 * looked up by id, so the layout for the record's mode must already be built; the callbacks
	 * ensure this by rebuilding whenever the mode differs from last_mode.
	 */
	public void setValuesForMode(final Record recordBdd){
			
		// Mode A - I
		String formatedI = measureFormating.currentFormat(recordBdd.getI_value(),
				recordBdd.getStatus_value().isClamp_Opened(), recordBdd.getStatus_value().isLowBat());
		
		
		switch(recordBdd.getMode()){
		case 0:
			((TextView) findViewById(R.id.simple)).setText(formatedI + DataFormatting.getAUnit());							
			Gen_SetPictogrammeValues(mCurrentRecord, findViewById(R.id.layoutPictogramme));				
			break;
		case 1:
				Gen_SetPictogrammeValues(mCurrentRecord, findViewById(R.id.layoutPictogramme));	
	
				
				String formatedZ = measureFormating.impedanceFormat(recordBdd.getZ_value(), 
						recordBdd.getStatus_value().isClamp_Opened(),
						recordBdd.getStatus_value().isLowBat(),	recordBdd.getStatus_value().isHigh_Z_Loop());
				
				
				// The loop alarm counts only when it is both enabled and triggered.
				boolean alerte = (recordBdd.getStatus_value().isLoop_Alarm_Enabled() &&	recordBdd.getStatus_value().isLoop_Alarm_Trigger());
								
				float voltageCheckForLoop = recordBdd.getU_value();	
				String formatedU = measureFormating.voltageFormat(voltageCheckForLoop,
						recordBdd.getStatus_value().isClamp_Opened(),
						recordBdd.getStatus_value().isLowBat(),	recordBdd.getStatus_value().isHigh_Z_Loop());
				formatedU += DataFormatting.getVUnit();
	
				((TextView) findViewById(R.id.standardA)).setText(formatedI + DataFormatting.getAUnit());
				((TextView) findViewById(R.id.standardZ)).setText(formatedZ + DataFormatting.getZUnit());
			
	
				// While the alarm holds and Z is not under range, the Z field blinks. Records 1 to
				// 5 of a cycle show "LOOP Ω" and records 6 to 10 show the value. For example,
				// count 4 shows LOOP and becomes 5, while count 9 shows the value, becomes 10 and
				// is reset to 0.
				if(alerte && !formatedZ.equals(DataFormatting.underRange)){		
					
					if(count < 5){
						((TextView) findViewById(R.id.standardZ)).setText("LOOP Ω");
						count++;
					}
					else if(count >= 5 && count < 10){
						((TextView) findViewById(R.id.standardZ)).setText(formatedZ + DataFormatting.getZUnit());
						count++;
					}
					
					if(count == 10) count = 0;
				}
			
				
				TextView alert = ((TextView) findViewById(R.id.alert));
				// The warning is the formatted loop voltage in red, written only while the ground
				// voltage threshold flag is set. Otherwise the text is emptied and alertCount
				// keeps its value.
				if(recordBdd.getStatus_value().isThreshold_Ground_Voltage()) {
				
					alert.setTextColor(Color.RED);
					alert.setText(formatedU);
					
					// Blinks the ground voltage warning: hidden for 2 records, visible for 2, then
					// alertCount wraps to 0, so one cycle spans 4 records.
					if(alertCount < 2){
						alert.setVisibility(View.INVISIBLE);
						alertCount++;
					}
					else if(alertCount >= 2 && alertCount < 4){
						alert.setVisibility(View.VISIBLE);
						alertCount++;
					}
					
					if(alertCount == 4) alertCount = 0;
				} else {
					alert.setText("");
					
				}		
			
			break;

		case 2:		
			// Only the current page is filled, so hidden tabs keep their last text and their own
			// blink counters.
			if(expertModeRL.isCurrent()) expertModeRL.setMesure(recordBdd);			
			if(expertModeIZU.isCurrent()) expertModeIZU.setMesure(recordBdd);
			if(expertModeAll.isCurrent()) expertModeAll.setMesure(recordBdd);
						
			break;
		}
	
		// Alarms are refreshed for every record, whatever its mode.
		Gen_SetAlarmsValues(recordBdd, isSoundAlarmOn);
	
	}

	
	/**
	 * Saves the sound alarm choice and stops the alarm player; onResume prepares it again and
	 * reads the choice back.
	 */
	@Override
	public void onPause() {

		super.onPause();
		
		// preferences backup
		mPrefs_ca6417.edit().putBoolean(PREFERENCES_SOUND_KEY, isSoundAlarmOn).commit();

		mPlayer.setLooping(false);
		if (mPlayer != null)
			mPlayer.stop();
			
	}
	
	@Override
	protected void onStop() {
		
		// Keeps the mode of the last record, so a record of the same mode won't trigger a rebuild.
		if(mCurrentRecord!=null)
			last_mode = mCurrentRecord.getMode();
		
		super.onStop();
	}

	
	@Override
	public void onResume() {
		super.onResume();
			
		// Alarm playback state is cleared before the player is prepared and rewound. Preparation
		// errors are only printed.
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
		
		// Check preferences
		isSoundAlarmOn = mPrefs_ca6417.getBoolean(PREFERENCES_SOUND_KEY, false);
		
		Gen_SetAlarmsValues(getmCurrentRecord(), isSoundAlarmOn);
	}


	
	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}
	
	
	@Override
	public Record getmCurrentRecord() {
		return mCurrentRecord;
	}
	
	@Override
	public void onCommunicationServiceConnected() {
		super.onCommunicationServiceConnected();
		
		// Only the first connection of this instance requests the present record, which returns
		// through PresentRecordReceived. isFirst is reset in onDestroy.
		if(!isFirst){
			try {
				remoteICommunicationService.getPresentRecord();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			
			isFirst = true;
		}
		
		if(!isPaused)
			try {
				// Streaming is only started when not paused, at the default sampling period.
				remoteICommunicationService.startRealTimeMeasurement(ModbusInterface.DEFAULT_SAMPLING_PERIOD);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		
	}

	
	
	/**
	 * Service callbacks arrive off the UI thread. Each record callback stores the record at once
	 * and again inside the posted Runnable, and all view work happens in that Runnable.
	 */
	InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

		@Override
		public void realTimeMeasurementReceived(final Record recordBdd) throws RemoteException {
			mCurrentRecord = recordBdd;	
			
			runOnUiThread(new Runnable() {
				
                public void run() {
                	mCurrentRecord = recordBdd;	
                	
					// Rebuilding only on a mode change keeps views, open tabs and blink state from
					// being reset on every record.
					if(mCurrentRecord.getMode() !=  last_mode) {
						Gen_SetLayoutsForMode(mCurrentRecord.getMode());
					}

					setValuesForMode(mCurrentRecord);
	            }
			});		
		};
		
		
		@Override
		public void notificationConnectionLost(final String data){
			Log.i(TAG, "notificationConnectionLost");
			// Moves the connection lost handling onto the Handler, which opens the popup.
			ValueHandler.sendMessage(Message.obtain(null, POPUP_CONNECTION_LOST, data));		
		}

		
		@Override
		public void PresentRecordReceived(final Record recordBdd) throws RemoteException {	
			mCurrentRecord = recordBdd;		
			
			runOnUiThread(new Runnable() {
				
                public void run() {
                	mCurrentRecord = recordBdd;
                    
					if(mCurrentRecord.getMode() !=  last_mode) {
						Gen_SetLayoutsForMode(mCurrentRecord.getMode());
					}
				
                	setValuesForMode(mCurrentRecord);                	
	            }
			});		
		}

		
	};


	/**
	 * Created with the activity, so it runs connectionLostStayHere on that thread instead of the
	 * callback's thread. Other message codes are ignored.
	 */
	Handler ValueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {				
			switch(msg.what) {
				// connection lost popup
				case POPUP_CONNECTION_LOST :
					Log.i(TAG, "POPUP_CONNECTION_LOST");
					connectionLostStayHere();
					break;
				default : 
					break;
			}
		}
	};
	
	
	/**
	 * Repeating tick helper on a Handler. start posts the delegate after the interval, and each
	 * run calls the tick handler, then posts itself again until stop removes it. start does
	 * nothing while already ticking.
	 */
	public class Timer {
	    private Handler handler;

	    private int _interval;

	    public int getInterval() {
	        return _interval;
	    }

	    public void setInterval(int value) {
	    	_interval = value;
	    }

	    
		private Runnable delegate;

	    public boolean getIsTicking() {
	        return ticking;
	    }
	    
		private boolean ticking;

		public Timer(int interval){
			_interval = interval;
			handler = new Handler();
	    }

	    public Timer(int interval, Runnable tickHandler){
	    	_interval = interval;
	    	setOnTickHandler(tickHandler);
	        handler = new Handler();
	    }

	    /**
	     * While ticking, the call is ignored, including its interval and handler.
	     */
	    public void start(int interval, Runnable tickHandler){
	        if (ticking) return;
	        _interval = interval;
	        setOnTickHandler(tickHandler);
	        handler.postDelayed(delegate, _interval);
	        ticking = true;
	    }

	    public void start(){
	        if (ticking) return;
	        handler.postDelayed(delegate, _interval);
	        ticking = true;
	    }

	    public void stop(){
	        handler.removeCallbacks(delegate);
	        ticking = false;
	    }

	    private Runnable _tickHandler;
	    
	    /**
	     * A null handler is ignored and the previous one kept. Each call builds a new delegate
	     * around the new handler.
	     */
	    public void setOnTickHandler(Runnable tickHandler){
	        if (tickHandler == null) return;
	        _tickHandler = tickHandler;
	        delegate = new Runnable() {
				public void run() {
					if (_tickHandler == null) return;
		
					_tickHandler.run();
					// _interval is read at each repost, so setInterval takes effect from the next
					// tick.
					handler.postDelayed(delegate, _interval);
				}
			};
	    }
	}

	/**
	 * Replaces the main content with the values frame and adds the mode layout to its layoutValues
	 * row. Zero width with weight 1 makes it fill the row, and setValuesForMode finds its views by
	 * id afterwards.
	 */
	public void setValuesLayout(final int layoutId) {
		
		Gen_SetMainLayout(R.layout.layout_values);
		
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentLayout = layoutInflater.inflate(layoutId, null);
		
		final LinearLayout layoutValues = (LinearLayout) findViewById(R.id.layoutValues);
		layoutValues.addView(contentLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlayer();
				
		// Lets a new instance request the present record again on its first connection.
		isFirst = false;
	}
	
	/**
	 * Rebuilds the whole screen after Gen_OnCreate, in the same order as onCreate. currentTab and
	 * the formatter are kept, and animNearLowBat is cleared.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.i(TAG, "Enter onConfigurationChanged");

		Gen_OnCreate();
		
		// Actionbar icons
        Gen_SetActionbarFirstIcon();

        Gen_SetActionbarSecondIcon(R.drawable.graph_blanc, mSwitchListener);
        
        // Snapshot icon
        Gen_SetSnapshotIcon(R.drawable.camera_blanc);
        
        // Record icon
        Gen_SetRecordIcon(R.drawable.save_blanc);
        
        Gen_SetBottombarFirstIcon(R.drawable.volume_on_blanc,
				mMuteUnMuteClickListener);
   	
    	Gen_SetBottombarFifthIcon(R.drawable.pause_blanc,
				mPlayPauseClickListener);
        
		// Set Tabs
    	AVD_TITLES.add(getString(R.string.I_Z_U).replace(".", " • "));
		AVD_TITLES.add(getString(R.string.R_L).replace(".", " • "));
		AVD_TITLES.add(getString(R.string.ALL));
    	
    	// Fill alarms
        Gen_SetAlarmsLayout(true);
		
        
				        
        // Fill Values
        Gen_SetLayoutsForMode(last_mode);
        if(mCurrentRecord != null)
						setValuesForMode(mCurrentRecord);
		
        animNearLowBat = null;
        
        if (isPaused){
        	((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.play_blanc);        		
        } else {
        	((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.pause_blanc);
        }

	}

	@Override
	public int getTYPE_SCREENSHOT() {
		// Marks screenshots taken here as coming from the values screen.
		return ScreenshotDetails.NUMVALUES_V;
	}

}
