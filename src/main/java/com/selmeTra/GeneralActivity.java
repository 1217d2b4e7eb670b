package com.selmeTra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmeTra.database.BDDManager;
import com.selmeTra.database.RecordDetails;
import com.selmeTra.database.ScreenshotDetails;
import com.selmeTra.widgets.CustomDialogClass;
import com.selmeTra.widgets.CustomDialogFragment;
import com.selmeTra.widgets.FontableTextView;
import com.viewpagerindicator.TabPageIndicator;

import communication.CommunicationService;
import communication.ICommunicationService;
import communication.InstanceCommunicationCallBack;
import communication.ModbusInterface;
import communication.Record;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <code>GeneralActivity</code>
 * 
 * Cette classe définit les comportements à avoir par son IHM qui sont la gestion de touchevents
 * ,des popups, les envois des messages pour la destruction de la popup
 */
public abstract class GeneralActivity extends FragmentActivity implements WaitingDialog.onTimeOutListener {

	static final int POPUP_CONNECTION_LOST_STAY_HERE = 2;
	public static String DISPLAY_MODE="Display_mode";
	public static String TAG ="GeneralActivity";
	public static SharedPreferences mPrefs_ca6417;
	public static String PREFERENCES_SOUND_KEY = "sound";
	public static String PREFERENCES_LOCATION_KEY = "location";
	static final int POPUP_CONNECTION_LOST = 1;
	String[] locals;
	public static final int SHORT_DELAY = 2000; // 2 seconds
	public static final int LONG_DELAY = 3500; // 3.5 seconds
	public static final int MAX_RECORDS = 2000; 
	public static final int V_ALARM 		= 1;
	public static final int A_ALARM 		= 2;
	public static final int NOISE_ALARM 	= 3;
	public static final int Z_UP_ALARM 	= 4;
	public static final int Z_DOWN_ALARM 	= 5;
	public static final int NONE_ALARM 	= 0;

	public static String KEY_ADRESSE1 = "adresse1";
	public static String KEY_ADRESSE2 = "adresse2";
	public static String KEY_CITY = "city";
	public static String KEY_COMPANY = "company";
	public static String KEY_COMPANY_EMAIL = "company_email";
	public static String KEY_COMPANY_FAX = "company_fax";
	public static String KEY_COMPANY_PHONE = "company_phone";
	public static String KEY_COMPANY_STATE = "company_state";
	public static String KEY_MAIL_ADRESS = "emailAddress";
	public static String KEY_OPERATOR_NAME = "operatorName";
	public static String KEY_SITEADRESS1 = "siteComAdress1";
	public static String KEY_SITEADRESS2 = "siteComAdress2";
	public static String KEY_SITECITY = "siteComCity";
	public static String KEY_SITECOMPANY = "siteComCompany";
	public static String KEY_SITEZIPCODE = "siteComZipCode";
	public static String KEY_SITE_COMPANY_COMMENTS = "site_company_Company_Comments";
	public static String KEY_SITE_COMPANY_CUSTOMFIELDS = "site_company_CustomFields";
	public static String KEY_SITE_COMPANY_EMAIL = "site_company_email";
	public static String KEY_SITE_COMPANY_FAX = "site_company_fax";
	public static String KEY_SITE_COMPANY_OPERATOR = "site_company_operator";
	public static String KEY_SITE_COMPANY_PHONE = "site_company_phone";
	public static String KEY_SITE_COMPANY_STATE = "site_company_state";
	public static String KEY_ZIPCODE = "zipCode";
	
	/** Type de la capture d'écran */
	public int TYPE_SCREENSHOT = -1;
	/** Record courant */
	public Record mCurrentRecord = null;
	/** Onglet courant */
	public int currentTab = 0;
	public int playingAlarmId =0;
	public PopupWindow popUp = null;
	public Handler popUpHandler = null;
	public Runnable popUpRunnable = null;
	public ICommunicationService remoteICommunicationService;
	public TabHost tabHost;
	/** Dialog pourr signaler la perte de la connection*/
	public CustomDialogClass mDialog;
	public CustomDialogFragment mDialogFragment;
	public CustomDialogClass customDialog; 
	/**
	 * Alarme active
	 */
	public static boolean isSoundAlarmOn = false;
	public static int saveClick = 0;
	public static int playClick = 0;
	public static int captureClick = 0;
	/**
	 * Declaration de la clé pour sauvegector le popup lancé par le bouton play
	 */
	public static String PLAY_REMINDER_KEY = "playreminder";
	/**
	 * Declaration de la clé pour sauvegector le popup lancé par le bouton save
	 */
	public static String RECORD_REMINDER_KEY = "recordreminder";
	/**
	 * Declaration de la clé pour sauvegector le popup lancé par le bouton capture
	 */
	public static String SCREENSHOT_REMINDER_KEY = "screenshotreminder";
	/**
	 * Declaration de la clé pour sauvegector le popup lancé par le bouton graph de la liste de mesures
	 */
	public static String GRAPH_REMINDER_KEY = "graphreminder";
	/**
	 * Declaration de la clé pour sauvegector le popup lancé par le bouton map de la liste de mesures
	 */
	public static String MAP_REMINDER_KEY = "mapreminder";
	/**
	 * Declaration de la clé pour sauvegector le popup lancé par le bouton delete de la liste de mesures
	 */
	public static String DELETE_REMINDER_KEY = "delreminder";
	/**
	 * Declaration de la clé pour sauvegector le popup lancé par le bouton report de la liste de mesures
	 */
	public static String REPORT_REMINDER_KEY = "reportreminder";
	/**
	 * Declaration de la clé pour sauvegector le popup lancé par le bouton tag de la liste de mesures
	 */
	public static String DEL_TAG_REMINDER_KEY = "deltagreminder";
	
	/**
	 * Cette fonction sert à afficher les differents icones et animations
	 * correspondants à le status_value courant 
	 * 
	 * */
	public static void Gen_SetPictogrammeValues(Record mRecord, View v) {
		if (mRecord != null) {
			final boolean isNearLowBat = mRecord.getStatus_value().isNearLowBat();
			final boolean isLowBat = mRecord.getStatus_value().isLowBat();
			int visBuzzer = mRecord.getStatus_value().isBuzzerOn() ? View.VISIBLE : View.INVISIBLE;
			int visHold = mRecord.getStatus_value().isHold() ? View.VISIBLE : View.INVISIBLE;
			int visNoise = mRecord.getStatus_value().isNoise() ? View.VISIBLE : View.INVISIBLE;
			int visClampOpened = mRecord.getStatus_value().isClamp_Opened() ? View.VISIBLE : View.INVISIBLE;
			// The auto-stop icon is inverted: it is visible when auto-stop is off.
			int visAutoStop = mRecord.getStatus_value().isAutoStop() ? View.INVISIBLE : View.VISIBLE;
			
			int visLowBat = isLowBat ?  View.VISIBLE : View.INVISIBLE;
			int visVoltageAlarm = mRecord.getStatus_value().isThreshold_Ground_Voltage() ?  View.VISIBLE : View.INVISIBLE;
			
			v.findViewById(R.id.btn_buzzer).setVisibility(visBuzzer);
			v.findViewById(R.id.btn_hold).setVisibility(visHold);
			v.findViewById(R.id.btn_noise).setVisibility(visNoise);
			v.findViewById(R.id.btn_clampOpened).setVisibility(visClampOpened);
			v.findViewById(R.id.btn_autoStop).setVisibility(visAutoStop);

			// Low battery takes precedence over near-low battery. It shows a steady icon instead
			// of a blinking one.
			if (isLowBat) {
				clearAnimation(v, visLowBat);
			} else if (isNearLowBat) {
				// The blinking animation is built only once per cycle. Later refreshes keep the
				// running one, so the blink is not restarted on every record. Resetting
				// animNearLowBat to null, as onStart, page changes and mode changes do, forces it
				// to be attached again to the newly shown view.
				if (animNearLowBat == null) {
					animNearLowBat = new AlphaAnimation(0f, 1f);
					animNearLowBat.setDuration(1000);
					animNearLowBat.setStartOffset(20);
					animNearLowBat.setRepeatMode(Animation.REVERSE);
					animNearLowBat.setRepeatCount(Animation.INFINITE);
		
					v.findViewById(R.id.btn_lowbat).clearAnimation();
					v.findViewById(R.id.btn_lowbat).setVisibility(View.VISIBLE);
					v.findViewById(R.id.btn_lowbat).startAnimation(animNearLowBat);
				}
			}			
			else {
				clearAnimation(v, visLowBat);
			}		
			v.findViewById(R.id.btn_voltageAlarm).setVisibility(visVoltageAlarm); 
		}
		
	}


	public static Animation animNearLowBat;

	static final String PLOT_SETTINGS_MODE_KEY = "mode";
	static final String PLOT_SETTINGS_TIME_KEY = "time";	
	

	public static boolean isAthreshold;
	public static boolean isAthresholdEnabled;
	public static boolean isVthreshold;
	public static boolean isVthresholdEnabled;
	public static boolean isZthresholdDown;
	public static boolean isZthresholdDownTrig;
	public static boolean isZthresholdUp;
	public static boolean isZthresholdUpTrig;
	public static boolean isPaused;
	public static boolean isNoise;
	public static boolean isClampOpened;
	public static boolean isHold;
	private volatile boolean ConnectionIsLost;
	public static boolean isLowBatt;
	public static boolean isReminderOn;

	protected MediaPlayer mPlayer;
	protected boolean priority = false;

	static String volt = " V";

	private FontableTextView alarmCurrentText;
	private FontableTextView alarmVoltageText;
	private FontableTextView alarmImpedanceText;
	
	SharedPreferences.Editor edit_Prefs_ca6417;
	
	boolean isBound = false;
	
	String sharedPreferencesApp = "ca6417_pref";
	String localsDefValue = "";
	
	private String currentValueFormatted = "" ;
	private String impedanceValueFormatted = "" ;
	private String voltageValueText = "";

	
	private Context mContext = this;

	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		Gen_OnCreate();
		mPrefs_ca6417 = getApplicationContext().getSharedPreferences(
				sharedPreferencesApp, Context.MODE_PRIVATE);
		handleAppLocation();
		isSoundAlarmOn = mPrefs_ca6417.getBoolean(PREFERENCES_SOUND_KEY, false);
	}
   
	/**
	 * Fonctions à exécuter dans la methode <code>onCreate</code>
	 */
	public void Gen_OnCreate() {
		setContentView(R.layout.activity_general);
		popUpHandler = new Handler();
		popUpRunnable = new Runnable() {
			
			@Override
			public void run() {
				if (popUp != null && popUp.isShowing())  {
					popUp.dismiss();
					popUp = null;
				}		 	
				
			}
		};
	}
	
    /**
     * Cette fonction nous permet de charger une application et de changer la
     * langue
     */
	public void handleAppLocation() {
		String location = mPrefs_ca6417.getString(PREFERENCES_LOCATION_KEY, localsDefValue);
		// An empty stored location means the system language is kept. A stored value is applied
		// only if it appears in R.array.locals.
		if (!location.equals(localsDefValue)) {
			locals =  getResources().getStringArray(R.array.locals);
			if (isLocationInListlocation(location)) {
				Resources resources = mContext.getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				android.content.res.Configuration config = resources.getConfiguration();
				config.locale = new Locale(location);
				resources.updateConfiguration(config, dm);
			}
		}
	}
	
	/**
	 * Cette fonction permet de vérifier le locale
	 * @return <code>true</code> si location est identique à l'un des locale dans le fichier xml,
	 * <code>false</code> sinon
	 */
	public boolean isLocationInListlocation(String location){
		int i =0;
		while(i < locals.length){
			if(locals[i].equals(location)){
				return true;
			}
			i++;
		}
		return false;
	}
	
    
    @Override
    protected void onStart() {
    	super.onStart();
    	animNearLowBat=null;
    	Gen_BindToService();
    }
    
    @Override
    protected void onStop() {
    	// The dialogs are dismissed before unbinding so no window outlives the stopped activity.
    	if(getmDialog()!= null){
    		getmDialog().dismiss();
    	}
    	if(getcustomDialog()!= null){
    		getcustomDialog().dismiss();
    	}
		Gen_UnbindFromService();
    	if (popUp != null && popUp.isShowing())
    		 popUp.dismiss();
    	popUpHandler.removeCallbacks(popUpRunnable);
    	super.onStop();
    }
        
    /**
     * Cette fonction permet d'arrêter l'animation de l'icone batterie du Layout passé en parametre
     * @param v
     * 		   le Layout
     * @param vis 
     * 			visibilité de l'icone batterie
     * */
    private static void clearAnimation(View v, int vis){
		animNearLowBat = null;
		v.findViewById(R.id.btn_lowbat).clearAnimation();
		v.findViewById(R.id.btn_lowbat).setVisibility(vis);
    }
    
    @Override
    public void onBackPressed() {
    	Gen_HideWaiting();
    	super.onBackPressed();
    }
    
    /**
     * Cette fonction permet d'afficher un WatingDialog sur l'IHM
     * @param msgWait
     * 			le message d'attente
     * @param titleWait
     * 			le titre de la fenetre
     * @param time
     * 			la durée d'affichage
     * */
    public void Gen_ShowWaiting(int msgWait, int titleWait, int time) {
    	// no waiting dialog once the connection is lost
    	if (!ConnectionIsLost)
    		WaitingDialog.newInstance().displayWidgetForFixedTime(
    				getSupportFragmentManager(), time, this);
    }
    /**
     * Cette fonction permet de changer la visibilité du WatingDialog 
     */
    public void Gen_HideWaiting() {
    	if (WaitingDialog.getmWaitingDialog() !=null)
    		WaitingDialog.getmWaitingDialog().hideWidget();
    }
    
    /**
     * Cette fonction permet de changer le titre d'une barre
     * @param title
     * 			le nouveau titre à définir
     * @param l
     * 			objet l de l'événement de click	 
     * */
    public void Gen_SetActionbarTitle(String title, OnClickListener l) {
    	findViewById(R.id.txtActionTitle).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.txtActionTitle)).setText(title);
    	((TextView) findViewById(R.id.txtActionTitle)).setTextColor(getResources().getColor(R.color.text_header));
    	findViewById(R.id.txtActionTitle).setOnClickListener(l);
	}
    
    /**
     * Cette fonction permet de redéfinir l'image du premier icone
     */
	public void Gen_SetActionbarFirstIcon() {
		findViewById(R.id.btn_first).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_first)).setImageResource(R.drawable.home_blanc);
		findViewById(R.id.btn_first).setOnClickListener(mHomeButton);
	}

	 /**
     *Cette fonction permet de redéfinir l'image du second icone
     * @param source
     * 			l'ID de la ressource image
     * @param l
     * 			objet l de l'événement de click	 
     */
	public void Gen_SetActionbarSecondIcon(int source, OnClickListener l) {
		findViewById(R.id.btn_second).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_second)).setImageResource(source);
		findViewById(R.id.btn_second).setOnClickListener(l);
	}
	
	 /**
     * Cette fonction permet de redéfinir l'image du troisieme icone
     * @param source
     * 			l'ID de la ressource image
     * @param l
     * 			objet l de l'événement de click	 
     */
	public void Gen_SetActionbarThirdIcon(int source, OnClickListener l) {
		findViewById(R.id.btn_third).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_third)).setImageResource(source);
		findViewById(R.id.btn_third).setOnClickListener(l);
	}
	/**
	 * Fonction qui permet de caché la barre d'action
	 */
	public void Gen_HideActionbar() {
    	findViewById(R.id.layoutTopBar).setVisibility(View.GONE);

	}
	
	/**
	 * Cette fonction permet d'afficher la barre de titre
	 * @param title
	 * 		  le titre à afficher
	 * */
	public void Gen_SetTitlebar(String title) {
    	findViewById(R.id.layoutTitleBar).setVisibility(View.VISIBLE);
    	findViewById(R.id.txtTitle).setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.txtTitle)).setText(title);	
	}
	
	/**
	 * Fonction qui permet de caché la barre de titre
	 */
	public void Gen_HideTitlebar() {
    	findViewById(R.id.layoutTitleBar).setVisibility(View.GONE);
	}
	
  	/**
  	 * Cette fonction permet de redéfinir l'image du troisieme icone
  	 * @param source
  	 * 		  l'ID de la ressource image
  	 * */
	public void Gen_SetSnapshotIcon(int source) {
    	findViewById(R.id.btn_third).setVisibility(View.VISIBLE);
    	((ImageView) findViewById(R.id.btn_third)).setImageResource(source);
    	findViewById(R.id.btn_third).setOnClickListener(mCaptureClickListener);
    	findViewById(R.id.btn_third).setOnLongClickListener(mCaptureLongClickListener);

	}
	
	/**
     * Redéfinir l'image du troisieme icone de linearlayout de la barre inférieure
     * 
     * @param source
     *            l'ID de la ressource image
     */
	public void Gen_SetRecordIcon(int source) {
    	findViewById(R.id.btn_Bthird).setVisibility(View.VISIBLE);
    	((ImageView) findViewById(R.id.btn_Bthird)).setImageResource(source);
    	findViewById(R.id.btn_Bthird).setOnClickListener(mRecordClickListener);
    	findViewById(R.id.btn_Bthird).setOnLongClickListener(mRecordLongClickListener);

	}

	/**
	 * Cette fonction permet de redéfinir le titre de la barre inférieure
	 * @param title
	 * 		  le nouveau titre à définir
	 * */
	public void Gen_SetBottombarTitle(String title) {
		findViewById(R.id.txtBottomTitle).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtBottomTitle)).setTextColor(getResources().getColor(R.color.text_header));
		((TextView) findViewById(R.id.txtBottomTitle)).setText(title);
	}
	
	
	/**
	 * Cette fonction permet de redéfinir l'image du premier icone de linearlayout de la barre inférieure
	 * @param source
	 * 		  l'ID de la ressource image
	 * @param l
	 * 		  l'objet l de l'événement de click	 
	 * */
	public void Gen_SetBottombarFirstIcon(int source, OnClickListener l) {
		findViewById(R.id.btn_Bfirst).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_Bfirst)).setImageResource(source);
		findViewById(R.id.btn_Bfirst).setOnClickListener(l);
	}
	
	/**
	 * Cette fonction affiche une rotation d'animation d'icone de linearlayout de la barre inférieure
	 * */
	public void Gen_ShowBottombarWaiting() {
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(1000);

		findViewById(R.id.btn_Bfirst).setVisibility(View.GONE);
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.loading).startAnimation(rotate);
	}
	
	/**
	 * Cette fonction permet d'enlever une animation d'icone de linearlayout de la barre inférieure
	 * */
	public void Gen_HideBottombarWaiting() {
		findViewById(R.id.loading).clearAnimation();
		findViewById(R.id.btn_Bfirst).setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.GONE);
	}
	
	/**
	 * Cette fonction permet de redéfinir l'image du deuxieme icone de linearlayout de la barre inférieure
	 * @param source
	 * 		  l'ID de la ressource image
	 * @param l
	 * 		  l'objet l de l'événement de click	 
	 * */
	public void Gen_SetBottombarSecondIcon(int source, OnClickListener l) {
		findViewById(R.id.btn_Bsecond).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_Bsecond)).setImageResource(source);
		findViewById(R.id.btn_Bsecond).setOnClickListener(l);
	}
	
	/**
	 * Cette fonction permet de redéfinir l'image du troisieme icone de linearlayout de la barre inférieure
	 * @param source
	 * 		  l'ID de la ressource image
	 * @param l
	 * 		  l'objet l de l'événement de click	 
	 * */
	public void Gen_SetBottombarThirdIcon(int source, OnClickListener l) {
		findViewById(R.id.btn_Bthird).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_Bthird)).setImageResource(source);
		findViewById(R.id.btn_Bthird).setOnClickListener(l);
	}

	/**
	 * Cette fonction permet de redéfinir l'image du quatrieme icone de la barre inférieure
	 * @param source
	 * 		  l'ID de la ressource image
	 * @param l
	 * 		  l'objet l de l'événement de click	 
	 * */
	public void Gen_SetBottombarFourthIcon(int source, OnClickListener l) {
		findViewById(R.id.btn_Bfourth).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_Bfourth)).setImageResource(source);
		findViewById(R.id.btn_Bfourth).setOnClickListener(l);
	}
	
	/**
	 * Cette fonction permet de redéfinir l'image du cinquieme icone de la barre inférieure
	 * @param source
	 * 		  l'ID de la ressource image
	 * @param l
	 * 		  l'objet l de l'événement de click	 
	 * */
	public void Gen_SetBottombarFifthIcon(int source, OnClickListener l) {
		findViewById(R.id.btn_BFifth).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(source);
		findViewById(R.id.btn_BFifth).setOnClickListener(l);
	}
	
	/**
	 * Cette fonction permet de changer la visibilité du layout
	 * */
	public void Gen_SetBottombarIconGone(){   
		
		findViewById(R.id.btn_Bfirst).setVisibility(View.GONE);
		findViewById(R.id.btn_Bsecond).setVisibility(View.GONE);
		findViewById(R.id.btn_Bthird).setVisibility(View.GONE);
		findViewById(R.id.btn_Bfourth).setVisibility(View.GONE);
		// The fifth slot uses INVISIBLE rather than GONE, so it keeps its space in the bar.
		findViewById(R.id.btn_BFifth).setVisibility(View.INVISIBLE);

	}
	
	
	 /** Affiche le layout alarmes selon la valeur du boolean
	 * 
	 * @param moveBottomLayoutRight
	 */
	public void Gen_SetAlarmsLayout(boolean moveBottomLayoutRight) {
		((LinearLayout) findViewById(R.id.layoutAlarmsBar)).removeAllViews();
		findViewById(R.id.layoutAlarmsBar).setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.layout_alarms, null);
		((LinearLayout) findViewById(R.id.layoutAlarmsBar)).addView(v,
				new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		
		if(moveBottomLayoutRight){
			if (isSoundAlarmOn) {
				((ImageView) findViewById(R.id.btn_Bfirst)).setImageResource(R.drawable.volume_on_blanc);
			}
			else{
				((ImageView) findViewById(R.id.btn_Bfirst)).setImageResource(R.drawable.volume_off_blanc);
			}
		}
	}
	
		 /**
	 * <code>onCommunicationServiceConnected</code>
	 * 
	 * Cette fonction est executée une fois le callback enregistré auprès du service
	 */
	public void onCommunicationServiceConnected() {
		if (!isDeviceConnected()) {
			connectionLost();
		}
	}
	 
	/**
	 * Cette fonction permet d'afficher un Layout sur l'IHM
	 * @param layoutRessource
	 * 			le Layout
	 * */
	public void Gen_SetMainLayout(int layoutRessource) {
		((LinearLayout) findViewById(R.id.layoutMain)).removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layoutRessource, null);
		((LinearLayout) findViewById(R.id.layoutMain)).addView(v,
				new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1f));
	}
	/**
	 * Cette fonction permet d'afficher une page sur l'IHM
	 * @param adapter
	 * 			l'objet adapter du pagerAdapter
	 * @param currentLayout
	 * 			le Layout courant a afficher
	 * */
	public void Gen_SetTabsLayout(final PagerAdapter adapter, int currentLayout) {

    	((LinearLayout) findViewById(R.id.layoutMain)).removeAllViews();
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout v = (LinearLayout) inflater.inflate(R.layout.layout_tabs, null);
    	((LinearLayout) findViewById(R.id.layoutMain)).addView(v, new LinearLayout.LayoutParams (
		    0, 
		    LinearLayout.LayoutParams.MATCH_PARENT, 
		    1f ));
    	

    	ViewPager pager = (NonSwipeableViewPager) findViewById(R.id.pager);
    	pager.setAdapter(adapter);

    	TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
    	indicator.setViewPager(pager);
    
    	// currentTab and the adapter are both kept in step with the selected page. The listener
    	// below updates them on every page change.
    	currentTab = currentLayout;
    	((CustomPagerAdapter)adapter).setCurrentLayout(currentLayout);
    	indicator.setCurrentItem(currentLayout); 

    	final ViewPager.OnPageChangeListener listener =  new ViewPager.OnPageChangeListener() {
    		public void onPageScrollStateChanged(int state) { }
    		public void onPageScrolled(int p, float ratio, int pixels) { }

    		public void onPageSelected(int selection) {
    			currentTab = selection;
    			animNearLowBat=null;
    			((CustomPagerAdapter)adapter).setCurrentLayout(selection);
    		}
    	};

		indicator.setOnPageChangeListener(listener);
	}
	
	/**
	 * Cette fonction permet de vider le layout principal et d'adapter le layout des alarmes au mode
	 * @param mode
	 * 		  le numero du mode
	 * */
	public void Gen_SetLayoutsForMode(int mode) {
		((LinearLayout) findViewById(R.id.layoutMain)).removeAllViews();
		animNearLowBat=null;
		Gen_SetAlarmsLayoutForMode(mode);
	}

	/**
	 * Cette fonction permet de changer la visibilité des layouts des alarmes
	 * d'intensité (I), d'impedance (Z) et de tension (U) selon le mode
	 *  @param mode
	 * 		  le numero du mode 
	 */
	public void Gen_SetAlarmsLayoutForMode(int mode) {
		// The other alarm ids leave the layouts unchanged.
		switch (mode) {
		case NONE_ALARM:
			((TextView) findViewById(R.id.txtAlarmLabel)).setText(mContext.getString(R.string.label_alarm));
			findViewById(R.id.layoutAlarmI).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutAlarmZ).setVisibility(View.GONE);
			findViewById(R.id.layoutAlarmU).setVisibility(View.GONE);
			break;
		case V_ALARM:
			((TextView) findViewById(R.id.txtAlarmLabel)).setText(mContext.getString(R.string.label_alarms));
			findViewById(R.id.layoutAlarmI).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutAlarmZ).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutAlarmU).setVisibility(View.GONE);
			break;
		case A_ALARM:
			((TextView) findViewById(R.id.txtAlarmLabel)).setText(mContext.getString(R.string.label_alarms));
			findViewById(R.id.layoutAlarmI).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutAlarmZ).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutAlarmU).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Cette fonction sert à afficher couleur asssociée à la valeur du GT,U et Z
	 *  à condition que les limites qu'elles dépassent sont définies
	 * @param mRecord
	 * 		  le record courant 
	 * @param play
	 * 		  joue la tonalité associée à l'alarme déclenchée
	 */
	public void Gen_SetAlarmsValues(Record mRecord, boolean play) {
		DataFormatting dateFormat = new DataFormatting();
		if (mRecord == null)
			return;

		currentValueFormatted = dateFormat.alarmCurrentFormat(mRecord.getAlarmI_value());
		impedanceValueFormatted = dateFormat.alarmImpedanceFormat(mRecord.getAlarmZ_value());
		voltageValueText = (mRecord.getAlarmU_value() + "").replace(',', '.');
		isAthreshold = mRecord.getStatus_value().isI_Alarm_Trigger(); 
		isAthresholdEnabled = mRecord.getStatus_value().isI_Alarm_Enabled();
		isVthreshold = mRecord.getStatus_value().isU_Alarm_Trigger();
		isVthresholdEnabled = mRecord.getStatus_value().isU_Alarm_Enabled();
		isZthresholdDown = mRecord.getStatus_value().isZ_Alarm_DOWN();
		isZthresholdDownTrig = mRecord.getStatus_value().isZ_Alarm_Lower();
		isZthresholdUp = mRecord.getStatus_value().isZ_Alarm_UP();
		isZthresholdUpTrig = mRecord.getStatus_value().isZ_Alarm_Upper();
		isNoise = mRecord.getStatus_value().isNoise();
		isHold = mRecord.getStatus_value().isHold();
		isClampOpened = mRecord.getStatus_value().isClamp_Opened();
		isLowBatt = mRecord.getStatus_value().isLowBat();
		
		priority = false;
	
		// Set Voltage value 
		alarmVoltageText = (FontableTextView) findViewById(R.id.AV);
		alarmVoltageText.setText(voltageValueText + volt);
		// Hold, open clamp, low battery or paused measurement silences every alarm, whatever the
		// play flag. The colour and icon updates below still run.
		if(isHold || isClampOpened || isLowBatt || isPaused ){
			stopAlarm();
		}else{
			
			if (play) {
				// The voltage sound requires only the trigger bit. Unlike current, the enabled
				// flag is not checked here.
				if (isVthreshold && isVthreshold) {
					priority = true;
					playAlarm(V_ALARM);
				} else {
					stopAlarm(V_ALARM);
				}
				if (isAthresholdEnabled && isAthreshold && !priority) {
					priority = true;
					playAlarm(A_ALARM);
				} else {
					stopAlarm(A_ALARM);
				}
				if (isNoise && !priority) {
					priority = true;
					playAlarm(NOISE_ALARM);
				} else {
					stopAlarm(NOISE_ALARM);
				}
				// The impedance sounds are suppressed when a higher alarm already took priority.
				// Neither of them sets priority itself.
				if (isZthresholdUp && isZthresholdUpTrig && !priority) {
					playAlarm(Z_UP_ALARM);
				} else {
					stopAlarm(Z_UP_ALARM);
				}
				if (isZthresholdDown	&& isZthresholdDownTrig && !priority) {
					playAlarm(Z_DOWN_ALARM);
				} else {
					stopAlarm(Z_DOWN_ALARM);
				}
			} 
		}
		 // Set voltage threshold display 
		if (isVthresholdEnabled) {
			((ImageView) findViewById(R.id.VthresholdUp)).setVisibility(View.VISIBLE);
			if (isVthreshold) {
				if (isClampOpened) {
					alarmVoltageText.setTextColor(getResources().getColor(R.color.text));
					((ImageView) findViewById(R.id.VthresholdUp)).setImageResource(R.drawable.alarm_up_gris);
				} else {
					alarmVoltageText.setTextColor(getResources().getColor(R.color.red));							
					((ImageView) findViewById(R.id.VthresholdUp)).setImageResource(R.drawable.alarm_up_rouge);
				}
			} else {
				alarmVoltageText.setTextColor(getResources().getColor(R.color.text));		
				((ImageView) findViewById(R.id.VthresholdUp)).setImageResource(R.drawable.alarm_up_gris);
			}
		} else {
			alarmVoltageText.setTextColor(getResources().getColor(R.color.text));			
			((ImageView) findViewById(R.id.VthresholdUp)).setVisibility(View.INVISIBLE);
		}
		
		// Set Current value 
		alarmCurrentText = (FontableTextView) findViewById(R.id.AA);
		alarmCurrentText.setText(currentValueFormatted + DataFormatting.getAAUnit());
		
		if (isAthresholdEnabled) {
			((ImageView) findViewById(R.id.AthresholdUp)).setVisibility(View.VISIBLE);
			if (isAthreshold) {
				if (isClampOpened) {
					alarmCurrentText.setTextColor(getResources().getColor(R.color.text));
					((ImageView) findViewById(R.id.AthresholdUp)).setImageResource(R.drawable.alarm_up_gris);
				} else {
					alarmCurrentText.setTextColor(getResources().getColor(R.color.red));			
					((ImageView) findViewById(R.id.AthresholdUp)).setImageResource(R.drawable.alarm_up_rouge);
				}
			} else {
				alarmCurrentText.setTextColor(getResources().getColor(R.color.text));
				((ImageView) findViewById(R.id.AthresholdUp)).setImageResource(R.drawable.alarm_up_gris);
			}
		} else {
			alarmCurrentText.setTextColor(getResources().getColor(R.color.text));
			((ImageView) findViewById(R.id.AthresholdUp)).setVisibility(View.INVISIBLE);
		}

		
		// Set Impedance value 
		alarmImpedanceText = (FontableTextView) findViewById(R.id.AZ);
		alarmImpedanceText.setText(impedanceValueFormatted + DataFormatting.getAZUnit());
		
		if (isZthresholdUp || isZthresholdDown) {
			if (isZthresholdDown) {
				((ImageView) findViewById(R.id.ZthresholdUp)).setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.ZthresholdDown)).setVisibility(View.VISIBLE);
			}
			if (isZthresholdUp) {
				((ImageView) findViewById(R.id.ZthresholdUp)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.ZthresholdDown)).setVisibility(View.INVISIBLE);
			}

			if ((isZthresholdUpTrig || isZthresholdDownTrig)) {
				if (isClampOpened) {
					alarmImpedanceText.setTextColor(getResources().getColor(R.color.text));
					if(isZthresholdDown){
						((ImageView) findViewById(R.id.ZthresholdDown)).setImageResource(R.drawable.alarm_down_gris);
					}
					if(isZthresholdUp){
						((ImageView) findViewById(R.id.ZthresholdUp)).setImageResource(R.drawable.alarm_up_gris);
					}
				} else {
					alarmImpedanceText.setTextColor(getResources().getColor(R.color.red));
					if(isZthresholdDown){
						((ImageView) findViewById(R.id.ZthresholdDown)).setImageResource(R.drawable.alarm_down_rouge);
						}
					if(isZthresholdUp){
						((ImageView) findViewById(R.id.ZthresholdUp)).setImageResource(R.drawable.alarm_up_rouge);
					}
				}

			} else {
				alarmImpedanceText.setTextColor(getResources().getColor(R.color.text));
				if(isZthresholdDown){
					((ImageView) findViewById(R.id.ZthresholdDown)).setImageResource(R.drawable.alarm_down_gris);
					}
				if(isZthresholdUp){
					((ImageView) findViewById(R.id.ZthresholdUp)).setImageResource(R.drawable.alarm_up_gris);
				}
			}
		} else {
			alarmImpedanceText.setTextColor(getResources().getColor(R.color.text));
			((ImageView) findViewById(R.id.ZthresholdUp)).setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.ZthresholdDown)).setVisibility(View.INVISIBLE);
		}
	}
		/**
		 * Cette fonction permet de se lier au bound service CommunicationService
		 * */
		public void Gen_BindToService() {
			if (!isBound) {
				Intent i = new Intent(this, CommunicationService.class);
				bindService(i, mConnection, Context.BIND_AUTO_CREATE);
			}
		}
	
	/**
	 * <code>Gen_UnbindFromService</code>
	 *
	 * Cette fonction permet de détacher du bound service CommunicationService (avec le services)
	 */
	public void Gen_UnbindFromService() {
		// The callback is unregistered while the binder is still valid, before unbindService
		// releases it.
		if (isBound) {
			try {
				remoteICommunicationService.unregisterCallBack(getmCallback());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (isBound) {
			unbindService(mConnection);
			isBound = false;
			Log.i(TAG, "Service BluetoothService disconnected from "
					+ getClass().getName());

		}
	}
	
	/**
	 * Cette fonction implémente l'objet de l'interface InstanceCommunicationCallBack
	 */ 
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

		@Override
		public void notificationConnectionLost(String className) {
			// Called from the service side. It is routed through the handler so the dialog is
			// built on the UI thread.
			Gen_connectionLostStayHere();
		}

	};
	
	/**
	 * Connexion au bound service CommunicationService
	 */ 
	public ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName className) {
			Log.i(TAG, "onServiceDisconnected");

			if (isBound) {
				try {
					remoteICommunicationService.unregisterCallBack(getmCallback());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			isBound = false;
			Log.i(TAG, "CommunicationService disconnected");
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnected");
			// A fresh binding clears the lost flag so Gen_ShowWaiting works again.
			ConnectionIsLost = false;
			remoteICommunicationService = ICommunicationService.Stub.asInterface(service);
			isBound = true;

			Log.i(TAG, "*** CommunicationService connected to "
					+ getClass().getName() + "*** " + getmCallback());
			try {
				// The callback must be registered before checking the device state, otherwise a
				// loss between the check and the registration would go unnoticed.
				remoteICommunicationService.registerCallBack(getmCallback());
				// continue initialization
				onCommunicationServiceConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.i(TAG, "Problem when registerCallBack  " + getClass().getName());
				// A failed registration leaves isBound false. Gen_UnbindFromService then skips
				// unbindService for this connection.
				isBound = false;
			}
		}
	};

	/**
	 * Cette fonction enregistre le record courant dans la base de données
	 * @param msg description du record
	 * @param imagepath chemin de l'image associée
	 * @param imagename nom de l'image associée
	 */
	public void Gen_addRecord(String msg, String imagepath, String imagename) {
		// The record limit is checked before the current record. The limit dialog can therefore
		// appear even when there is no record to save.
		if(BDDManager.BDD_GetRecordsCount() >=MAX_RECORDS){
			mDialog= new CustomDialogClass(mContext);
			mDialog.setMessage(getString(R.string.max_records)) ;
			mDialog.setCancelable(true);
			mDialog.setButtonOk(this.getString(R.string.btn_ok),new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}else if (getmCurrentRecord() == null) {
			return;
		} else {
			
			RecordDetails mRecord = RecordDetails
					.generateRecordDBFromMeasurement(getmCurrentRecord());
			if (CommunicationService.mCurrentAdress != null)
				mRecord.setLocation(CommunicationService.mCurrentAdress.getName());
			if (CommunicationService.mCurrentClamp != null) {
				mRecord.setSerial(CommunicationService.mCurrentClamp.getSerial());
				mRecord.setBluetoothName(CommunicationService.mCurrentClamp.getBluetoothName());
			}
			mRecord.setImagename(imagename);
			mRecord.setImagepath(imagepath);
			mRecord.setDescription(msg);
			// BDDManager signals a failed insert with -1.
			long recordId = BDDManager.BDD_InsertRecord(mRecord);
			if (recordId == -1)
				showPopupWindow(getString(R.string.error_insert), SHORT_DELAY);
		} 
	}
	 
	/**
	 * Method to add new screenshot into the Database
	 * @param comment
	 * @param bitmap_img bitmap for screenshot
	 * 
	 */
	private String Gen_addSnapshot(String comment, Bitmap bitmap_img) {
		Record mCurrentRecord = getmCurrentRecord();
		String clampName = "";
		// An empty path tells onPostExecute that nothing was saved.
		if (mCurrentRecord == null)
			return "";
		else {
			try {
				// If this call fails, clampName stays "" and the snapshot is still written.
				clampName = remoteICommunicationService
						.getClamp_Bluetooth_Name();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			ScreenshotDetails mScreenRecord = ScreenshotDetails
					.generateScreenshotForDB(getmCurrentRecord(),
							comment, getTYPE_SCREENSHOT());
			if (CommunicationService.mCurrentAdress != null)
				mScreenRecord.setLocation(CommunicationService.mCurrentAdress
						.getName());
			if (CommunicationService.mCurrentClamp != null) {
				mScreenRecord.setBluetoothName(CommunicationService.mCurrentClamp
						.getBluetoothName());
				mScreenRecord.setSerialNumber(CommunicationService.mCurrentClamp
						.getSerial());
			}
			return SDCardManager.snapShot(mContext, clampName, mScreenRecord,
					bitmap_img);

		}
	}

	/**
     * AsyncTask that calls <code>Gen_addSnapshot</code>
     */
	public class SaveSnapshot extends AsyncTask<Void, Void, String> {

		Bitmap bitmap_img = null;
		String comment;
		boolean addComment;

		public SaveSnapshot(String comment, boolean addComment) {
			this.comment = comment;
			this.addComment = addComment;
		}
 	
		@Override
		protected String doInBackground(Void... param) {
			return Gen_addSnapshot(comment, bitmap_img);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "onPostExecute " + result);
			// An empty result and a database error share one message. Only other results are
			// passed to the media scanner.
			if (result.isEmpty())
				showPopupWindow(getString(R.string.error_insert), SHORT_DELAY);
			else if (result.equalsIgnoreCase(SDCardManager.ERROR_DATABASE))
				showPopupWindow(getString(R.string.error_insert), SHORT_DELAY);
			else if (result.equalsIgnoreCase(SDCardManager.ERROR_SDCARD))
				showPopupWindow(getString(R.string.sdcard_error), SHORT_DELAY);
			else
				MediaScannerConnection.scanFile( mContext,
						new String[] { result }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
								Log.i("ExternalStorage", "Scanned " + path + ":");
								Log.i("ExternalStorage", "-> uri=" + uri);
							}
				});
			findViewById(R.id.btn_third).setEnabled(true);
			 // only a saved snapshot file gets a comment
			 if (addComment && new File(result).isFile()) {
				Intent intent;
				// Defining Intent, passing the Context and the commentActivity
				intent = new Intent(mContext, SnapshotCommentActivity.class);
				intent.putExtra(SnapshotCommentActivity.SNAPSHOT_PATH, result);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			findViewById(R.id.btn_third).setEnabled(false);
			findViewById(R.id.root).setDrawingCacheEnabled(true);
			findViewById(R.id.root).buildDrawingCache(true);
			// The bitmap is copied before the drawing cache is disabled, since disabling the cache
			// may free it.
			bitmap_img = Bitmap.createBitmap(findViewById(R.id.root).getDrawingCache());
			findViewById(R.id.root).setDrawingCacheEnabled(false);
		}
	}
    
	/**
	 * Cette fonciton permette d'afficher la page d'accueil
	 * */
	public void Gen_GoHome() {
		Intent i = new Intent(mContext, CA6417Activity.class);
		// CLEAR_TOP drops the activities stacked above an existing home activity instead of adding
		// a second one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	/**
	 * Cette fonction permet d'afficher la page Selection Device
	 * */
	public void Gen_GoSelectDevice() {
		Intent i = new Intent(mContext, SelectDeviceActivity.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * Handler qui affiche les popups de perte de connexion sur le thread de l'IHM
	 */
	Handler mhandler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POPUP_CONNECTION_LOST:
				Log.i(TAG,"POPUP_CONNECTION_LOST");
				connectionLost();
				break;
			case POPUP_CONNECTION_LOST_STAY_HERE:
				Log.i(TAG,"POPUP_CONNECTION_LOST_STAY_HERE");
				generic_connectionLostStayHere();
				break;
			}
			
		}
		
	};
	
	/**
	 * Cette fonction permet d'afficher un message donné après la suppression de connection
	 * puis rétourner à la page d'accueil
	 * */
	public void Gen_DisplayConnectionLost_GoHome() {
		// The dialog is posted through mhandler because the service callback may arrive off the UI
		// thread. The handler, created with the no-argument constructor, runs on the thread that
		// built the activity.
		Message msg = Message.obtain(null, POPUP_CONNECTION_LOST );
		mhandler.sendMessage(msg);
    }
	
	/**
	 * Retourne le callback enregistré auprès du service
	 */
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}
	
	/**
	 * Cette fonction permet d'afficher sur l'IHM que la connection vient d'être perdue
	 */
	public void connectionLost() {

		ConnectionIsLost = true;
		Gen_HideBottombarWaiting();
		Gen_HideWaiting();

		if (getmDialogFragment() != null)
			getmDialogFragment().dismiss();

		if (getmDialog() != null)
			getmDialog().dismiss();
		if (getcustomDialog() != null)
			getcustomDialog().dismiss();
		
		stopAlarm();
		Log.i(TAG, "Enter connectionFailed");
		mDialog = new CustomDialogClass(mContext);
        mDialog.setTitle(getString(R.string.title_popup_bluetooth_disable));
		mDialog.setMessage(getString(R.string.connection_lost));
		mDialog.setIcon(R.drawable.info_blanc);
		mDialog.setCancelable(false);
		mDialog.setButtonOk(this.getString(R.string.btn_ok),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Gen_GoHome();
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	
	public void generic_connectionLostStayHere() {
		Log.i(TAG, "Enter Gen_connectionLostStayHere");

		Gen_HideWaiting();

		if (getmDialogFragment() != null)
			getmDialogFragment().dismiss();

		if (getmDialog() != null)
			getmDialog().dismiss();
		if (getcustomDialog() != null)
			getcustomDialog().dismiss();
		
		stopAlarm();

		mDialog = new CustomDialogClass(mContext);
        mDialog.setTitle(getString(R.string.title_popup_bluetooth_disable));
		mDialog.setMessage(getString(R.string.connection_lost));
		mDialog.setIcon(R.drawable.info_blanc);
		mDialog.setCancelable(false);
		mDialog.setButtonOk(this.getString(R.string.btn_ok),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	public void Gen_connectionLostStayHere() {
		Message msg = Message.obtain(null, POPUP_CONNECTION_LOST_STAY_HERE );
		mhandler.sendMessage(msg);
	}
	public void connectionLostStayHere() {
		
		Log.i(TAG, "Enter connectionLostStayHere");

		Gen_HideBottombarWaiting();
		Gen_HideWaiting();

		if (getmDialogFragment() != null)
			getmDialogFragment().dismiss();

		if (getmDialog() != null)
			getmDialog().dismiss();
		if (getcustomDialog() != null)
			getcustomDialog().dismiss();
		
		stopAlarm();
		if (isSoundAlarmOn) {
			Gen_SetBottombarFirstIcon(R.drawable.volume_on_blanc,mMuteClickListener);
		}
		else{
			Gen_SetBottombarFirstIcon(R.drawable.volume_off_blanc, mMuteClickListener);
		}
		mDialog = new CustomDialogClass(mContext);
        mDialog.setTitle(getString(R.string.title_popup_bluetooth_disable));
		mDialog.setMessage(getString(R.string.connection_lost));
		mDialog.setIcon(R.drawable.info_blanc);
		mDialog.setCancelable(false);
		mDialog.setButtonOk(this.getString(R.string.btn_ok),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}


	public Record getmCurrentRecord() {
		// The base version has no current record. Subclasses return the one being displayed.
		return null;
	}

	public int getTYPE_SCREENSHOT() {
		return TYPE_SCREENSHOT;
	}

	/**
	 * <code>onCommunicationServiceDisconnected</code>
	 */
	public void onCommunicationServiceDisconnected() {
	}

	public CustomDialogClass getmDialog() {
		return mDialog;
	}

	public CustomDialogFragment getmDialogFragment() {
		return mDialogFragment;
	}

    public CustomDialogClass getcustomDialog() {
        return customDialog;
    }
	/**
	 * <code>isDeviceConnected</code>
	 * 
	 * @return boolean
	 *
	 * Cette fonction permet de savoir si le bluetooth est en état de connection
	 */
	public boolean isDeviceConnected () {
		int currentState = -1;
		try {
			currentState = remoteICommunicationService.getServiceState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return currentState == CommunicationService.STATE_CONNECTED;
	}
	
	public static boolean fragment_attached;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		View view = getCurrentFocus();
		// The focus is read before dispatch so that a tap outside the EditText that moved focus
		// elsewhere still hides the keyboard.
		boolean ret = super.dispatchTouchEvent(event);

		if (view instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw screen coordinates into the same coordinate space as
			// getLeft/getTop. For example, rawX 300, left 20 and screen x 40 give x = 280.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				view.clearFocus();
			}
		}
		return ret;
	}
	
	public String getDateFormatFromDate(Date date) {
		java.text.DateFormat dateFormat = DateFormat
				.getDateInstance(DateFormat.MEDIUM, mContext.getResources()
						.getConfiguration().locale);
		return dateFormat.format(date);
	}

	public CustomDialogClass showDialog(int title, int message, int icon) {
        CustomDialogClass mDialog;
        mDialog = new CustomDialogClass(mContext);
        mDialog.setIcon(icon);
        mDialog.setTitle(title);
		mDialog.setMessage(getString(message));
		mDialog.setCancelable(true);
		return mDialog;
	}
	
	/**
	 * Cette fonction permet d'activer une alarm selon alarm id et priorité
	 *  describer les differentes ressources d'alarme 
	 *  on fait le chargement physique de la ressource (à l'aide de l'identifieur dans R). 
	 * 
	 * @param alarmId l'id de l'alarme à activer
	 * 
	 */

	public void playAlarm(int alarmId){
		// Asking again for the alarm that is already playing is a no-op, so a refresh does not
		// restart the loop. Ids 4 and 5 share one sound but still count as different ids, so
		// switching between them reloads it.
		if(playingAlarmId != alarmId){
			playingAlarmId = alarmId;
			AssetFileDescriptor afd = null;
			switch (playingAlarmId) {
			case V_ALARM:
				afd = mContext.getResources().openRawResourceFd(R.raw.alarm_voltage_4k_500ms);
				break;
			case A_ALARM:
				afd = mContext.getResources().openRawResourceFd(R.raw.alarm_current_1k_500ms);
				break;
			case NOISE_ALARM:
				afd = mContext.getResources().openRawResourceFd(R.raw.alarm_noise_4k_65ms);
				break;
			case Z_UP_ALARM:
			case Z_DOWN_ALARM:
				afd = mContext.getResources().openRawResourceFd(R.raw.alarm_impedance_1k_500ms);
				break;
			// An unknown id resets playingAlarmId to NONE_ALARM and plays nothing.
			default:
				playingAlarmId = NONE_ALARM;
				return;
			}
			// Without startPlayer having created mPlayer, playingAlarmId is still updated but no
			// sound plays. stopAlarm likewise does nothing while mPlayer is null.
			if (mPlayer != null){
				try {
					mPlayer.reset();
					// defines sound source for player will play
					mPlayer.setDataSource(
							afd.getFileDescriptor(),
							afd.getStartOffset(), 
							afd.getDeclaredLength());
					// prepares the player
					mPlayer.prepare();
								
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// start runs even when setDataSource or prepare threw, because the exceptions are
				// only logged.
				mPlayer.start();				
				mPlayer.setLooping(true);
			}
			try {
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	  
		}
	}

    /**
    * Cette fonction permet d'arrêter l'alarm en cours 
    * on utilise la fonction arrêter and préparer sur le player
    */
	public void stopAlarm() {
		if (mPlayer != null) {
			// After stop, the player is prepared again and rewound so a later start can reuse the
			// same data source.
			playingAlarmId = NONE_ALARM;
			mPlayer.setLooping(false);
			mPlayer.stop();				
			try { 
				mPlayer.prepare();				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mPlayer.seekTo(0);
		}	
	}


	/**
	 * Cette fonction permet d'arrêter l'alarm spécifier par l'id
	 * @param idSound id de l'alarm à arrêter
	 */
	public void stopAlarm(int idSound) {
		if (mPlayer != null){
			// Only the alarm currently playing is stopped. A stop for any other id leaves the
			// sound running.
			if (playingAlarmId == idSound){
				playingAlarmId = NONE_ALARM;
				mPlayer.setLooping(false);
				mPlayer.stop();				
				try { 
					mPlayer.prepare();				
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mPlayer.seekTo(0);
			}
		}	
	}

	public void startPlayer() {
		mPlayer = new MediaPlayer();

	}

	public void stopPlayer() {
		mPlayer.release();
		mPlayer = null;
	}

    /**
    * Cette fonction est appelée par le système une fois que la configuration materiel d'un composant a changée
	 */
    @Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
			handleAppLocation();
	}

	
	/** Cette fonction permet d'afficher le titre 'message' à la fenetre popup dans une durée definie par le temps 'mDelay'
	 * 
	 * @param message
	 * @param mDelay
	 */
	public void showPopupWindow (String message, int mDelay) {
		createPopupWindow(message);
		// The dismiss runnable is scheduled per popup, replacing the one of an earlier popup.
		// onStop removes pending runs.
		popUpHandler.removeCallbacks(popUpRunnable);
		if (popUp != null) 
			popUpHandler.postDelayed(popUpRunnable, mDelay);
		
	}

	  /**
	 * Cette fonction crée et affiche la fenetre popup
     * @param message
     * 					le titre à afficher dans la popup
     */
	public void createPopupWindow (String message) {
	    	// a popup still on screen gives way to the new one
	    	if (popUp != null)
	    		popUp.dismiss();
	    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	LinearLayout v = (LinearLayout) inflater.inflate(R.layout.layout_popup, null);
	    	((FontableTextView) v.findViewById(R.id.txtPopup)).setText(message);
	    	((FontableTextView) v.findViewById(R.id.txtPopup)).setTextColor(getResources().getColor(R.color.text_header));
	    	// create a wrap_content PopupWindow
	    	popUp = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
	    	
	    	// display the popup at the bottom
	    	findViewById(R.id.layoutMain).post(new Runnable() {
				  @Override
				  public void run() {
					  popUp.showAtLocation((View) findViewById(R.id.layoutMain), Gravity.BOTTOM, 0, 100);
				  }
				});
	    	popUp.setAnimationStyle(android.R.style.Animation_Toast);
	    }
	
	
	public OnClickListener mMuteUnMuteClickListener =new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Turning the sound on re-evaluates the current record immediately, so an active alarm
			// starts without waiting for the next update.
			isSoundAlarmOn=!isSoundAlarmOn;
			if (isSoundAlarmOn) {
				((ImageView) v).setImageResource(R.drawable.volume_on_blanc);
				priority = false;
				Gen_SetAlarmsValues(getmCurrentRecord(), isSoundAlarmOn);
			}
			else{
				((ImageView) v).setImageResource(R.drawable.volume_off_blanc);
				stopAlarm();
			}
		}
	};
	
	public OnClickListener mPlayPauseClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if( mPrefs_ca6417.getBoolean(PLAY_REMINDER_KEY, true)){
			customDialog= new CustomDialogClass(mContext);
			customDialog.setMessage(getString(R.string.first_play_click)) ;
			customDialog.setCancelable(true);
	        customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
			customDialog.setIcon(R.drawable.info_blanc);
			customDialog.setReminder(PLAY_REMINDER_KEY);
			customDialog.setButtonOk(GeneralActivity.this.getString(R.string.btn_ok),new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			customDialog.show();
			}
			// Resuming asks the service for real-time measurement at the default sampling period.
			// The icon and isPaused change only if the remote call succeeds.
			if (isPaused) {
				try {
					remoteICommunicationService.startRealTimeMeasurement(ModbusInterface.DEFAULT_SAMPLING_PERIOD);
					((ImageView) v).setImageResource(R.drawable.pause_blanc);
					isPaused = false;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else{
				// The sound is stopped before pausing, because no further record will arrive to
				// stop it.
				stopAlarm();
				try {
					remoteICommunicationService.stopRealTimeMeasurement();
					((ImageView) v).setImageResource(R.drawable.play_blanc);
					isPaused = true;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public OnClickListener mMuteClickListener =new OnClickListener() {

		@Override
		public void onClick(View v) {
			isSoundAlarmOn=!isSoundAlarmOn;
			if (isSoundAlarmOn) {
				((ImageView) v).setImageResource(R.drawable.volume_on_blanc);
			}
			else{
				((ImageView) v).setImageResource(R.drawable.volume_off_blanc);
			}
		}
	};

	
	public OnClickListener mCaptureClickListener =new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mPrefs_ca6417.getBoolean(SCREENSHOT_REMINDER_KEY, true)){
			customDialog= new CustomDialogClass(mContext);
			customDialog.setMessage(getString(R.string.first_capture_click)) ;
			customDialog.setCancelable(true);
			customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
			customDialog.setIcon(R.drawable.info_blanc);
			customDialog.setReminder(SCREENSHOT_REMINDER_KEY);
			customDialog.setButtonOk(GeneralActivity.this.getString(R.string.btn_ok),new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			customDialog.show();
			}
			new SaveSnapshot("", false).execute();
		}
		
	};
	
	/**
	 * <code>mRecordClickListener</code>
	 *
	 * Ce ClickListener permet d'enregistrer un record
	 */
	public OnClickListener mRecordClickListener = new OnClickListener (){
		@Override
		public void onClick(View v) {
			if(mPrefs_ca6417.getBoolean(RECORD_REMINDER_KEY, true)){
				customDialog= new CustomDialogClass(mContext);
				customDialog.setMessage(getString(R.string.first_save_click)) ;
				customDialog.setCancelable(true);
				customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
				customDialog.setIcon(R.drawable.info_blanc);
				customDialog.setReminder(RECORD_REMINDER_KEY);
				customDialog.setButtonOk(GeneralActivity.this.getString(R.string.btn_ok),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				customDialog.show();
			}
			Gen_addRecord("","","");
		}
	};
	
	
	public OnLongClickListener mCaptureLongClickListener =new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {	
			if(mPrefs_ca6417.getBoolean(SCREENSHOT_REMINDER_KEY, true)){
				customDialog= new CustomDialogClass(mContext);
				customDialog.setMessage(getString(R.string.first_capture_click)) ;
				customDialog.setCancelable(true);
				customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
				customDialog.setIcon(R.drawable.info_blanc);
				customDialog.setReminder(SCREENSHOT_REMINDER_KEY);
				customDialog.setButtonOk(GeneralActivity.this.getString(R.string.btn_ok),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						// With the reminder showing, the snapshot with comment waits until the
						// dialog is confirmed.
						new SaveSnapshot("", true).execute();
					}
				});
				customDialog.show();
			}else{
				new SaveSnapshot("", true).execute();
			}
			// Returning false lets the plain click listener run too, after the long click.
			return false;
		}
	};
	
	/**
	 * <code>mRecordLongClickListener</code>
	 *
	 * Ce LongClickListener ouvre l'écran de prise de photo pour le record courant
	 */	
	public OnLongClickListener mRecordLongClickListener = new OnLongClickListener (){
		@Override
		public boolean onLongClick(View v) {
			if(mPrefs_ca6417.getBoolean(RECORD_REMINDER_KEY, true)){
				customDialog= new CustomDialogClass(mContext);
				customDialog.setMessage(getString(R.string.first_save_click)) ; 
				customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
				customDialog.setIcon(R.drawable.info_blanc);
				customDialog.setReminder(RECORD_REMINDER_KEY);
				customDialog.setButtonOk(GeneralActivity.this.getString(R.string.btn_ok),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						Intent intent = new Intent(mContext, TakePictureActivity.class);
						intent.putExtra("record_extra", getmCurrentRecord());
						startActivity(intent);
					}
				});
				customDialog.show();
			}else{
				Intent intent = new Intent(mContext, TakePictureActivity.class);
				intent.putExtra("record_extra", getmCurrentRecord());
				startActivity(intent);
			}
			// Returning false here also lets the click listener fire.
			return false;
		}
	};

	/**
	 * <code>mHomeButton</code>
	 *
	 * Retour à la page d'accueil
	 */

	public OnClickListener mHomeButton = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Gen_GoHome();
		}
	};

	public void Gen_ShowDialog() {
	}

	@Override
	public void onTimeout() {
	}
}
