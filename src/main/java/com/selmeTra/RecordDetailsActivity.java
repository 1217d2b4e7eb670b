/*
 * Shows one stored measurement record and lets the user edit its description. The record is picked
 * by the integer ID in the launching intent and loaded once in onCreate. Its views are rebuilt on
 * every resume and configuration change. setLayouts picks one of three outcomes: finish when there
 * is no record, show the photo full screen, or show the details view. The fullScreen flag is
 * shared by setLayouts, the photo click and onBackPressed. The details view inflates a layout for
 * the record's mode, fills in the measured values, and writes each description edit straight back
 * to the database.
 */
package com.selmeTra;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selmeTra.database.BDDManager;
import com.selmeTra.database.Clamp;
import com.selmeTra.database.RecordDetails;

public class RecordDetailsActivity extends GeneralActivity{
	/**
	 * Used when the intent has no ID extra, so the record lookup then runs with -1.
	 */
	public final static int DEFAULT_EXTRA_VALUE = -1;
	public final static String ID_EXTRA = "ID";

	// ----------------------------------------------------------------------
	// DATA
	// ----------------------------------------------------------------------
	int mRecordID;
	/**
	 * Stays null when the lookup finds nothing, and setLayouts then finishes the activity.
	 */
	RecordDetails mRecord;
	/**
	 * Set by onTextChanged and consumed and reset by afterTextChanged, so a save happens only for
	 * text that differs from the stored description.
	 */
	boolean commentChanged = false;
	/**
	 * Kept across rebuilds, so a resume or rotation while the photo is open shows the photo again.
	 */
	boolean fullScreen = false;
	boolean keyboardDisplayed = false;
	/**
	 * Text put into the description editor whenever setViews rebuilds it, so edits survive layout
	 * rebuilds.
	 */
	String comment = "";
	public ImageLoader imageLoader ;
	DisplayImageOptions options;
	private LayoutInflater mInflater;
	private LinearLayout valuesLayout;
	private int maxU = 50;
	DataFormatting formatingMeasure;
	int count =0;
	int alrt = 0;
	// ----------------------------------------------------------------------
	// METHODS
	// ----------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animNearLowBat = null;
		 mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(); 
		// Both caches are cleared on each creation, so images are loaded again rather than served
		// from earlier cached copies.
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		// The stub drawable is shown while loading and for an empty URI, and images get rounded
		// corners of radius 10.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_menu_block)
		.showImageForEmptyUri(R.drawable.ic_menu_block)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();

		// Get Extras
		mRecordID = getIntent().getExtras().getInt(ID_EXTRA, DEFAULT_EXTRA_VALUE);
		// May return null, which is checked before getDescription is called.
		mRecord = BDDManager.BDD_GetRecordWithID(mRecordID);
		// A missing record is handled in setLayouts(), which finishes the activity
		comment = mRecord != null ? mRecord.getDescription() : "";
		formatingMeasure = new DataFormatting();
	}

	// ----------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the screen always matches the current fullScreen flag.
		setLayouts();
	}

	// ----------------------------------------------------------------------
	private void setFullScreenLayout() {
		// An empty path means there is no photo, so the flag is cleared and the details view is
		// shown instead.
		if(mRecord.getImagepath().equalsIgnoreCase(""))
		{
			fullScreen = false;
			setNormalLayout();
		} else{
			setContentView(R.layout.layout_image);
			fullScreen = true;
			imageLoader.displayImage("file://" + mRecord.getImagepath(), ((ImageView) findViewById(R.id.ImgPhoto)), options);
		}
	}

	// ----------------------------------------------------------------------
	private void setNormalLayout() {
		Gen_OnCreate();
		Gen_SetActionbarTitle(this.getString(R.string.Recorded_Measurment)+ " #" + mRecordID, null);
		Gen_SetMainLayout(R.layout.activity_details);
		Gen_SetActionbarFirstIcon();
		// Must be set before setViews, which clears and fills this container.
		valuesLayout = (LinearLayout)findViewById(R.id.layoutValues);

		// Display Views
		setViews();
		// Runs after setViews because it looks up the views that setViews just inflated.
		setRecordDisplayedData();
		// The tap that opens the full-screen photo is attached only when loading completes;
		// failure or cancellation removes it, so a stub image cannot be tapped open.
		imageLoader.displayImage("file://" + mRecord.getImagepath(), ((ImageView) findViewById(R.id.ImgPhoto)), options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				((ImageView) findViewById(R.id.ImgPhoto)).setOnClickListener(null);
			}

			@Override
			public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
				((ImageView) findViewById(R.id.ImgPhoto)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setFullScreenLayout();
					}
				});
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				((ImageView) findViewById(R.id.ImgPhoto)).setOnClickListener(null);
			}
		});
	}

	// ----------------------------------------------------------------------
	private void setLayouts(){
		// Checked first because both other branches dereference mRecord.
		if(mRecord == null){
			finish();
		} else if(fullScreen){
			setFullScreenLayout();
		} else{
			setNormalLayout();
		}
	}

	// ----------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// In full screen, back returns to the details view instead of closing the activity.
		if (fullScreen) {
			fullScreen = false;
			setLayouts();
		}
		else
			super.onBackPressed();
	}

	// ----------------------------------------------------------------------
	private void setViews() {
		// Placeholder, so an unknown mode still adds an empty view to the container.
		View view = new LinearLayout(this);
		// Needed because setViews runs on every rebuild and would otherwise stack mode views.
		valuesLayout.removeAllViews();

		switch (mRecord.getModes()){ 			
		case RecordDetails.MODE_NORMAL: // Mode A
			view = mInflater.inflate(R.layout.mode_simple, null);
			break;

		case RecordDetails.MODE_STANDARD_OHMAMPERE: // Mode standard
			view = mInflater.inflate(R.layout.mode_standard, null);
			break;

		case RecordDetails.MODE_EXPERT_OHMAMPERE: // Mode A - Z
			view = mInflater.inflate(R.layout.all, null);
			break;

		default:
			break;
		}
		// Set alarm Layout
		Gen_SetAlarmsLayout(false);

		//Set Description
		((EditText)findViewById(R.id.editDescription)).setText(comment);
		((EditText)findViewById(R.id.editDescription)).setSelection(comment.length());
		((EditText)findViewById(R.id.editDescription)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// The editor text is compared with the stored description. For example, typing one
				// character after "Panel 3" gives "Panel 3x", which differs, so the flag is set
				// and a save follows.
				if(!((EditText)findViewById(R.id.editDescription)).getText().toString().equals(mRecord.getDescription())){
					commentChanged=true;
				}
				else{
					commentChanged = false;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable description) {

				// Each accepted keystroke updates the record, and also updates comment so a later
				// rebuild shows the same text.
				if(commentChanged){
					comment = ((EditText)findViewById(R.id.editDescription)).getText().toString();
					mRecord.setDescription(((EditText)findViewById(R.id.editDescription)).getText().toString());
					BDDManager.BDD_UpdateRecord(mRecord.getRecordID(), mRecord);
					commentChanged=false;
				}
			}

		});
		// Width 0 with weight 1 makes the mode view take all the horizontal space of the
		// container.
		valuesLayout.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	}

	// ----------------------------------------------------------------------
	
	private void setRecordDisplayedData() {
		// The mode picks the title and which view IDs get filled, so it must match the layout
		// inflated by setViews.
		int mode = mRecord.getModes();
		// Set Layout
		Gen_SetTitlebar(convertModeToString(mode));
					
		// ----------------------------------------------------------------------

		// Set Description
		String location = mRecord.getLocation();
		// The database's empty-field marker is replaced by a localized no-location text.
		if(location.equalsIgnoreCase(BDDManager.emptyField))
			location = this.getString(R.string.no_gps_location);

		String requestedForm = getDateFormatFromDate(mRecord.getDate());
		// The kk:mm:ss pattern gives 24-hour time, so the line reads like "<date> - 14:05:09".
		String dateTime = requestedForm + " - " + DateFormat.format("kk:mm:ss", mRecord.getTime());
		Clamp currentClamp = BDDManager.BDD_GetClampWithId(mRecord.getSerial());
		// When no clamp matches the serial, the number is left out.
		String serial = "Serial #" + (currentClamp != null ? currentClamp.getSerialBCD() : "") + " - " + mRecord.getBluetoothName();
		((TextView)findViewById(R.id.txtDescription)).setText(dateTime + "\n" + location + "\n" + serial);

		switch (mode) {

		// Each case writes only to IDs from the layout inflated for the same mode in setViews.
		case RecordDetails.MODE_NORMAL:

			((TextView)findViewById(R.id.simple)).setText(formatingMeasure.currentFormat(mRecord.getI(), mRecord.isClampOpened(), mRecord.isLowBat()) + " " + DataFormatting.getAUnit());
			break;

		case RecordDetails.MODE_STANDARD_OHMAMPERE:

			((TextView)findViewById(R.id.standardA)).setText(formatingMeasure.currentFormat(mRecord.getI(), mRecord.isClampOpened(), mRecord.isLowBat()) + " " + DataFormatting.getAUnit());			
			((TextView)findViewById(R.id.standardZ)).setText(formatingMeasure.impedanceFormat(mRecord.getZ(), mRecord.isClampOpened(), mRecord.isLowBat(), mRecord.isHigh_Z_Loop())  + " " + DataFormatting.getZUnit());
		
			// In standard mode, U appears in the alert view only when the record has a voltage
			// alarm; otherwise that view is emptied.
			float u = (mRecord.getU());
			String uvalue = formatingMeasure.voltageFormat(u, mRecord.isClampOpened(), mRecord.isLowBat(), mRecord.isHigh_Z_Loop()) + DataFormatting.getVUnit();
			TextView alert = ((TextView)findViewById(R.id.alert));
			if(mRecord.isVoltageAlarm())
			{
				alert.setTextColor(Color.RED);
				
				alert.setText(uvalue);
				// Blink the voltage alarm
				Animation animBlink = new AlphaAnimation(0.0f,1.0f);
				animBlink.setDuration(1000);
				animBlink.setStartOffset(20);
				animBlink.setRepeatMode(Animation.REVERSE);
				animBlink.setRepeatCount(Animation.INFINITE);
		        alert.startAnimation(animBlink);
			}
			else
			{ alert.clearAnimation();
				alert.setText("");
			}
			
			
			break;

		// Expert mode also shows R, formatted and labelled like Z, in the view with ID A2, plus L
		// and the measurement frequency.
		case RecordDetails.MODE_EXPERT_OHMAMPERE:

			((TextView)findViewById(R.id.A)).setText(formatingMeasure.currentFormat(mRecord.getI(), mRecord.isClampOpened(), mRecord.isLowBat()) + " " + DataFormatting.getAUnit());
			((TextView)findViewById(R.id.Z)).setText(formatingMeasure.impedanceFormat(mRecord.getZ(), mRecord.isClampOpened(), mRecord.isLowBat(), mRecord.isHigh_Z_Loop()) + " " + DataFormatting.getZUnit());
			((TextView)findViewById(R.id.V)).setText(formatingMeasure.voltageFormat(mRecord.getU(), mRecord.isClampOpened(), mRecord.isLowBat(), mRecord.isHigh_Z_Loop()) + " " + DataFormatting.getVUnit());

			((TextView)findViewById(R.id.A2)).setText(formatingMeasure.impedanceFormat(mRecord.getR(), mRecord.isClampOpened(), mRecord.isLowBat(), mRecord.isHigh_Z_Loop()) + " " + DataFormatting.getZUnit());
			((TextView)findViewById(R.id.µH)).setText(formatingMeasure.inductanceFormat(mRecord.getL(), mRecord.isClampOpened(), mRecord.isLowBat(), mRecord.isR_Equal_Z()) + " " + DataFormatting.getLUnit());
			((TextView)findViewById(R.id.Hz)).setText("@ " + mRecord.getFrequency() + " Hz");
			break;

		default:
			break;
		}

		
		// Set PictoGram Alarms Values
		Gen_SetAlarmsLayoutForMode(mode);
		// A measurement is built from the record separately for the alarm values and for the
		// pictogram.
		Gen_SetAlarmsValues(RecordDetails.generateMeasurementFromRecordDB(mRecord), false);
		Gen_SetPictogrammeValues(RecordDetails.generateMeasurementFromRecordDB(mRecord), findViewById(R.id.layoutPictogramme));

	}

	// ----------------------------------------------------------------------
	@Override
	public void onCommunicationServiceConnected() {

	}

	// ----------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the current layout after a configuration change and keeps the fullScreen state.
		setLayouts();
	}

	// ----------------------------------------------------------------------
    private String convertModeToString(int  mode) {
		// Standard and expert modes share the label "Mode Ω + A"; any unlisted mode falls back to
		// "Mode A".
		switch (mode) {
		case RecordDetails.MODE_NORMAL:
			return "Mode A";

		case RecordDetails.MODE_STANDARD_OHMAMPERE:
		case RecordDetails.MODE_EXPERT_OHMAMPERE:
			return "Mode \u03a9 + A"; 
		}
		return "Mode A"; 
	}

	
}
