/*
 * Runs a settings screen where the user picks the app language and can turn every reminder popup
 * back on. onCreate builds the layout with setViews, then reads the saved language from shared
 * preferences through getCheckedPosition and shows its label. Choosing an entry in the language
 * dialog switches the resource locale, stores the matching code from locals and calls setViews
 * again so the screen is rebuilt in that language. choiceList and locals are paired by index
 * throughout.
 */
package com.selmeTra;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.selmeTra.widgets.CustomDialogClass;
import com.selmeTra.widgets.FontableTextView;

import java.util.Locale;

public class AppSettingsActivity extends GeneralActivity implements View.OnClickListener{
	
	Context mContext = this;
	String[] choiceList;
	LinearLayout  popupreminder;
	private String checked_location;
	/**
	 * Index into choiceList of the selected language; setViews reads it for the label, so it must
	 * be a valid index whenever setViews runs.
	 */
	private int positionChecked;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setViews();
		// The position must be known before setting the label; setViews has already run with
		// positionChecked at its default of 0.
		getCheckedPosition();
		((FontableTextView)findViewById(R.id.language)).setText(choiceList[positionChecked]);
		popupreminder = (LinearLayout)findViewById(R.id.popupreminder);
		popupreminder.setOnClickListener(this);
		
	}

	@Override
	public void onCommunicationServiceConnected() {
		// Nothing to update
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			
			case R.id.langconfig:
			
				// Forcing -1 makes getCheckedPosition reload the saved language from preferences,
				// so the dialog opens with the stored choice rather than whatever was last held in
				// memory.
				positionChecked = -1;
				getCheckedPosition();
				customDialog = new CustomDialogClass(mContext);
				customDialog.setCancelable(true);
				customDialog.setTitle(R.string.select_language);
				// Passing positionChecked lets the dialog mark the stored language as the selected
				// row.
				customDialog.setListView(choiceList, positionChecked, new AdapterView.OnItemClickListener() {
					
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Resources resources = mContext.getResources();
						positionChecked = position;  
						// The shared static adapter of the dialog class is updated so the tapped
						// row shows as selected.
						CustomDialogClass.adapter.setSelectedItem(positionChecked);
						DisplayMetrics displayMetrics = resources.getDisplayMetrics();
						Configuration configuration = resources.getConfiguration();
						// The row index picks the language code from locals, so row 2 of
						// choiceList uses locals[2].
						configuration.locale = new Locale(locals[position]);
						// Only views built after this call pick up the new locale, which is why
						// setViews runs again below.
						resources.updateConfiguration(configuration, displayMetrics);
						
						// commit writes synchronously, so the new code is saved before the dialog
						// closes and the layout is rebuilt.
						edit_Prefs_ca6417  = mPrefs_ca6417.edit();
						edit_Prefs_ca6417.putString(PREFERENCES_LOCATION_KEY, locals[position]);
						edit_Prefs_ca6417.commit(); 
						customDialog.dismiss();
						// Rebuilds the layout and reloads both arrays under the new locale, then
						// labels it with the positionChecked set above.
						setViews();
					}
				});
				
				customDialog.setButtonOk(getString(R.string.btn_cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				
				customDialog.show();
				
				break;
				
			case R.id.popupreminder:
				
				customDialog = new CustomDialogClass(mContext);
				customDialog.setMessage(getString(R.string.reminder_opt));
				customDialog.setCancelable(true);
				customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));	
				customDialog.setIcon(R.drawable.info_blanc);
				
				// Only the confirm button resets the flags; cancel just closes the dialog.
				customDialog.setButtonYes(getString(R.string.btn_ok),new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						// Each reminder flag is set back to true, so every reminder popup shows
						// again.
						mPrefs_ca6417.edit().putBoolean(RECORD_REMINDER_KEY, true).commit();
						mPrefs_ca6417.edit().putBoolean(SCREENSHOT_REMINDER_KEY, true).commit();
						mPrefs_ca6417.edit().putBoolean(REPORT_REMINDER_KEY, true).commit();
						mPrefs_ca6417.edit().putBoolean(DELETE_REMINDER_KEY, true).commit();
						mPrefs_ca6417.edit().putBoolean(PLAY_REMINDER_KEY, true).commit();
						mPrefs_ca6417.edit().putBoolean(MAP_REMINDER_KEY, true).commit();
						mPrefs_ca6417.edit().putBoolean(GRAPH_REMINDER_KEY, true).commit();
						mPrefs_ca6417.edit().putBoolean(DEL_TAG_REMINDER_KEY, true).commit();
					}
				});
				
				customDialog.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				
				customDialog.show();
				
				break;
				
		}
		
	}
	
	public void getCheckedPosition() {
		
		// Also reassigns mPrefs_ca6417, the preferences object the click handlers later use for
		// their writes.
		mPrefs_ca6417 = getApplicationContext().getSharedPreferences(sharedPreferencesApp, Context.MODE_PRIVATE);
		checked_location = mPrefs_ca6417.getString(PREFERENCES_LOCATION_KEY, localsDefValue);
		
		// A stored value equal to localsDefValue means no language was chosen yet, so the device
		// language is matched instead.
		if( !checked_location.equals(localsDefValue)){
			positionChecked = getCheckedPositionFromChoiceList(checked_location);
		}else{
			positionChecked = getCheckedPositionFromChoiceList(Locale.getDefault().getLanguage());
		}
		
	}
	
	/**
	 * Linear search over locals, bounded by the length of choiceList.
	 */
	public int getCheckedPositionFromChoiceList(String checked_location) {
		for (int i = 0; i < choiceList.length; i++) {
			if (locals[i].equals(checked_location)) {
				return i;
			}
		}
		// An unknown or unlisted language code falls back to entry 0, so positionChecked is always
		// a valid index into choiceList.
		return 0;
	}
	
	/**
	 * Replaces the whole content view, so the label and both click listeners must be set again
	 * after every call.
	 */
	public void setViews(){
		
		
		Gen_HideTitlebar();
		Gen_SetMainLayout(R.layout.app_settings);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.app_configuration), null);
		
		// Both arrays resolve in the current locale, so after a language change the names in
		// choiceList appear in the new language.
		choiceList = getResources().getStringArray(R.array.spinner_languages);
		locals = getResources().getStringArray(R.array.locals);
		
		((FontableTextView)findViewById(R.id.language)).setText(choiceList[positionChecked]);
		
		findViewById(R.id.langconfig).setOnClickListener(this);
		
		
		popupreminder = (LinearLayout)findViewById(R.id.popupreminder);
		popupreminder.setOnClickListener(this);
		
	}
	
}
