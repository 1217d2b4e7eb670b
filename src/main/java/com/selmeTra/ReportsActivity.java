/*
 * Builds measurement reports from the stored clamp records, snapshots and addresses, writes them
 * as XLS, TXT or ICP files under the app's external files directory, and hands them to a mail
 * chooser. Pressing the send icon saves the typed address, checks that storage is mounted and has
 * more than SIZE_CRITICAL MiB free, and then asks whether to also save a copy. The choice leads
 * either straight to ReportGeneration or, through the directory picker and onActivityResult, to
 * ReportGeneration with copying turned on. ReportGeneration picks the generator from the file-type
 * label, and each generator fills listFile. onPostExecute then copies those files and passes the
 * same list to sendMail. The static fields file, selectedItem and fileExternalStorage hold state
 * across instances of the activity and are read by static helpers.
 */
package com.selmeTra;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.selmeTra.database.Adress;
import com.selmeTra.database.BDDManager;
import com.selmeTra.database.Clamp;
import com.selmeTra.database.RecordDetails;
import com.selmeTra.database.ScreenshotDetails;
import com.selmeTra.widgets.CustomDialogClass;
import com.selmeTra.widgets.FontableEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.write.WriteException;

/**
 * Screen for choosing a report format and recipient; it also serves as the click listener for the
 * send icon and the file-type row.
 */
public class ReportsActivity extends GeneralActivity implements OnClickListener {
	public static final String TAG = "ReportsActivity";

	/**
	 * Values of the TYPE intent extra. In generateICP only EXTRA_RECORDS_ALL and
	 * EXTRA_SNAPSHOTS_ALL take the all-clamps path, and both of them export records and snapshots
	 * alike; every other value, including EXTRA_TAGS_ALL and DEFAULT_EXTRA_VALUE, takes the
	 * place-filtered path.
	 */
	public final static byte EXTRA_RECORDS_ALL = 1;
	public final static byte EXTRA_SNAPSHOTS_ALL = 2;
	public final static byte EXTRA_RECORDS_PLACE = 3;
	public final static byte EXTRA_SNAPSHOTS_PLACE = 4;
	public final static byte EXTRA_TAGS_ALL = 5;
	public final static byte DEFAULT_EXTRA_VALUE = -1;

	/**
	 * Name of the subfolder under fileExternalStorage where every report is written, converted,
	 * copied from and attached from.
	 */
	public final static String Racine = "6417";
	private final String REPORT = "Report";
	private static final int REQUEST_RUNTIME_PERMISSIONS = 64;
	private static final int OPEN_DIRECTORY = 65;
	public static final int REQUEST_EXIT = 38;

	/**
	 * Stays at DEFAULT_EXTRA_VALUE when the launching intent carries no TYPE extra; it is passed
	 * to WriteExcel and chooses the ICP branch.
	 */
	private byte type = DEFAULT_EXTRA_VALUE;
	private String place;
	/**
	 * Leading part of every generated file name, followed by "-" and either a timestamp or a clamp
	 * name and timestamp.
	 */
	public static final String prefixNameFile = "CA6417";
	/**
	 * Filesystem path of the folder picked in the document-tree picker; it is only set when the
	 * picker returns RESULT_OK with data, and it is only read when ReportGeneration was built with
	 * true.
	 */
	private  String SharedStorageLocation = "";

	/**
	 * Static, so the chosen format and its list position carry over to the next instance of the
	 * activity in the same process. The default position 1 is the index of the XLS entry in the
	 * items array built in onCreate.
	 */
	public static String file = "XLS";
	public static int selectedItem = 1;
	/**
	 * Set in onCreate from getExternalFilesDir(null). The static space check and all the file-path
	 * builders rely on it, so none of them may run before onCreate.
	 */
	public static File fileExternalStorage;
	AlertDialog typeReport;
	TextView typefile;
	/**
	 * Compiled once in onCreate; isEmailValid replaces matcher on every call, so matcher only
	 * reflects the most recent check.
	 */
	private Pattern pattern;
	private Matcher matcher;
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	FontableEditText emailAdress;
	String emailText;
	/**
	 * File names relative to fileExternalStorage/Racine. Each generator resets it, and both the
	 * copy to shared storage and the mail attachments walk it.
	 */
	List<String> listFile;
	/**
	 * Free-space floor in MiB. A reading of exactly 10.0 still blocks generation, while 10.5 lets
	 * it proceed.
	 */
	public static final float SIZE_CRITICAL = 10.0f;

	/**
	 * Opens the report settings screen; the company and site values saved there become the header
	 * fields of the first record in each ICP file.
	 */
	OnClickListener settingsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent settingsActivity = new Intent(getApplicationContext(), ReportConfigActivity.class);
			startActivity(settingsActivity);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Gen_SetMainLayout(R.layout.activity_reports);
		findViewById(R.id.layoutTitleBar).setVisibility(View.GONE);

		Gen_SetActionbarThirdIcon(R.drawable.send_blanc, this);
		Gen_SetActionbarFirstIcon();
		Gen_SetBottombarFifthIcon(R.drawable.settings_blanc, settingsListener);

		Gen_SetActionbarTitle(getString(R.string.Generate_Report), null);

		// Both extras come from the launching intent. PLACE can be null, and it is only used on
		// the place-filtered ICP path.
		type = getIntent().getByteExtra("TYPE", DEFAULT_EXTRA_VALUE);
		place = getIntent().getStringExtra("PLACE");

		((TextView) findViewById(R.id.filechoice)).setText(R.string.File_Type);

		typefile = (TextView) findViewById(R.id.typefile);
		typefile.setText(file);

		findViewById(R.id.generatedfiletype).setOnClickListener(this);

		emailAdress = (FontableEditText) findViewById(R.id.emailFormat);

		pattern = Pattern.compile(EMAIL_PATTERN);

		// Validation runs only when the field loses focus, and it only shows an error on the
		// field; it never blocks sending.
		emailAdress.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Is_Valid_Email(emailAdress);
				}
			}
		});
		// Prefills the field with the last address saved by the send click; an empty stored value
		// leaves the field blank.
		emailText = mPrefs_ca6417.getString(KEY_MAIL_ADRESS, "");
		if (!emailText.equalsIgnoreCase("")) {
			emailAdress.setText(emailText);
		}

		// Puts the cursor after any prefilled text so the user can append or correct it.
		emailAdress.setSelection(emailAdress.length());
		emailAdress.setOnClickListener(this);

		findViewById(R.id.emailText).setOnClickListener(this);

		// The order matters: the list position stored in selectedItem indexes this array, and the
		// label copied into typefile is later compared with these same strings in
		// ReportGeneration.
		final String[] items = new String[] { getString(R.string.TXT), getString(R.string.XLS),
				getString(R.string.ICP) };

		customDialog = new CustomDialogClass(this);
		customDialog.setCancelable(true);
		customDialog.setTitle(R.string.File_Type);

		// Updates the static selection, the adapter's highlighted row and the visible label
		// together, so that reopening the dialog shows the current choice.
		customDialog.setListView(items, selectedItem, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedItem = position;
				CustomDialogClass.adapter.setSelectedItem(selectedItem);
				file = items[position];
				typefile.setText(items[position]);
				customDialog.dismiss();

			}
		});
		// Starts empty; it is filled only once a generator runs.
		listFile = new ArrayList<String>();

		// Must be assigned before onClick, which checks free space and builds the Racine folder
		// from this value.
		fileExternalStorage = this.getExternalFilesDir(null);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reports, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The write permission is requested only on API 23–30. From API 31 on it is not requested,
		// and the app directory plus the document picker are used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// permission is not granted yet
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// request permission
				requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						REQUEST_RUNTIME_PERMISSIONS);

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for the permission request code are ignored here and are not passed to super.
		if (requestCode == REQUEST_RUNTIME_PERMISSIONS) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// For OPEN_DIRECTORY, a cancel still generates and mails the report, only without the copy
		// to shared storage.
		if (requestCode == OPEN_DIRECTORY) {
			// This is the tree URI you'll need. 
			if(resultCode==RESULT_OK) {
				if (data != null) {
					// Converts the picked tree URI into a filesystem path, so that onPostExecute
					// can copy with plain File objects.
					SharedStorageLocation = FileUtil.getFullPathFromTreeUri(data.getData(), this);
					Log.e("Shared Storage", "PATH :" + SharedStorageLocation);
					new ReportGeneration(true).execute("");
				}
			}
			else if (resultCode == RESULT_CANCELED) {
				new ReportGeneration(false).execute("");
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only two views reach this listener's work: the file-type row and the send icon, which is
		// btn_third in the action bar.
		switch (v.getId()) {
		case R.id.generatedfiletype:
			customDialog.show();
			break;

		case R.id.btn_third:
			// The address is persisted only when it is non-empty and differs from the stored one,
			// which saves a preference write on every send.
			emailText = emailAdress.getText().toString();
			String oldMailValue = mPrefs_ca6417.getString(KEY_MAIL_ADRESS, "");
			if (!emailText.equalsIgnoreCase("") && !emailText.equals(oldMailValue)) {
				edit_Prefs_ca6417 = mPrefs_ca6417.edit();
				edit_Prefs_ca6417.putString(KEY_MAIL_ADRESS, emailText);
				edit_Prefs_ca6417.commit();
			}

			// Generation and attachments both live on external storage, so nothing proceeds when
			// it is not mounted.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				showPopupWindow(getString(R.string.sdcard_not_mounted), SHORT_DELAY);
				return;
			}
			// The check runs before the dialog, so a full device never reaches generation.
			float s = getAvailableSpaceInMegaBytes();
			Log.i(TAG, "AvailableSize in sdcard= " + s + " Mb");
			if (s <= SIZE_CRITICAL) {
				showPopupWindow(getString(R.string.noSpaceAvailable), SHORT_DELAY);
				return;
			}
			// show() returns at once, so the folder creation below always finishes before the user
			// can press either dialog button and start generation.
			SaveReportDialog saveReport = new SaveReportDialog();
			saveReport.CreateSaveDialog();
			// mkdirs also creates fileExternalStorage itself if it is missing; every generator
			// writes into this folder.
			File dir = new File(ReportsActivity.fileExternalStorage + File.separator + ReportsActivity.Racine);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Free space in the app's external files directory, in MiB. Both block values are cast to long
	 * before multiplying so large volumes do not overflow int. For example, 262144 blocks × 4096
	 * bytes / 1048576 gives 1024.0. fileExternalStorage must have been set in onCreate before this
	 * runs.
	 */
	public static float getAvailableSpaceInMegaBytes() {
		StatFs stat = new StatFs(fileExternalStorage.getPath());
		long available = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
		return available / 1048576.0f;
	}

	/**
	 * Attaches every non-empty name in fileNames, resolved under fileExternalStorage/Racine, to a
	 * multi-send mail intent and opens a chooser; when no activity handles the chooser, a toast is
	 * shown instead.
	 */
	private void sendMail(String email, String subject, String messageBody, List<String> fileNames) {
		// SEND_MULTIPLE with the rfc822 type narrows the chooser to mail-capable apps and allows a
		// list of streams, which the ICP path needs because it produces one file per clamp.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);

		// Lets the receiving app read the content URIs made by FileProvider on API 24 and above.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		ArrayList<Uri> parcelableArrayList = new ArrayList<Uri>();
		for (int i = 0; i < fileNames.size(); i++) {
			File reportFile = new File(ReportsActivity.fileExternalStorage + File.separator + ReportsActivity.Racine
					+ File.separator + fileNames.get(i));

			// create Uri from file
			Uri urlFile;
			// The null/empty check comes after reportFile is built but before any URI is made, so empty
			// entries add nothing to the attachment list.
			if (fileNames.get(i).isEmpty())
				continue;

			// Below API 24 a plain file URI is used; from API 24 on, a content URI from
			// FileProvider is used, and its authority must match the package name plus
			// ".provider".
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				urlFile = Uri.fromFile(reportFile);
			} else {
				urlFile = FileProvider.getUriForFile(ReportsActivity.this, getApplicationContext().getPackageName() + ".provider", reportFile);
			}
			parcelableArrayList.add(urlFile);
		}

		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, parcelableArrayList);

		try {
			// Started for a result with REQUEST_EXIT; onActivityResult does not act on that code.
			startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), REQUEST_EXIT);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(ReportsActivity.this, getResources().getString(R.string.no_email_client_installed),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes an XLS report to Racine/<fileName>.xls through WriteExcel, passing the report type.
	 * Write or IO failures are only printed, and the name is still put in listFile. For example
	 * "CA6417-<timestamp>" leaves listFile holding just "CA6417-<timestamp>.xls".
	 */
	public void generateXLS(String fileName) {
		fileName = fileName + ".xls";
		try {
			new WriteExcel(fileExternalStorage + File.separator + Racine + File.separator + fileName, type, this);

		} catch (WriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Clearing first makes sure that only this run's file is attached or copied, not names
		// left by an earlier run.
		if (!listFile.isEmpty())
			listFile.clear();

		listFile.add(fileName);
	}

	/**
	 * Produces the TXT report by first writing the XLS and then converting it. After it runs,
	 * listFile holds only the .txt name and the intermediate .xls has been removed.
	 */
	public void generateTXT(String fileName) {
		String nameExcel = fileName + ".xls";
		String txtname = fileName + ".txt";
		// This also adds the .xls name to listFile; the clear below swaps it for the .txt name.
		generateXLS(fileName);
		new ExtractExcelToCSV(fileExternalStorage + File.separator + Racine + File.separator + nameExcel,
				fileExternalStorage + File.separator + Racine + File.separator + txtname);
		try {
			// The constructor call above only supplies the source and destination paths, and the
			// static conversion then reads them. The order matters, and the conversion must finish
			// before the XLS is deleted.
			ExtractExcelToCSV.convertExcelToCsv();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}

		if (!listFile.isEmpty())
			listFile.clear();
		listFile.add(txtname);
		// The XLS is deleted even if conversion failed, so a failed run can leave only an
		// incomplete or missing TXT.
		new File(fileExternalStorage + File.separator + Racine + File.separator + nameExcel).delete();

	}

	/**
	 * Builds "CA6417-<clampName>-<timestamp><format>" from the current time. In the pattern, "kk"
	 * is the hour of the day from 1 to 24, so a time at 00:05:09 renders its hour as 24, and names
	 * only differ to the second.
	 */
	public String generateName(String clampName, String format) {
		Calendar c = Calendar.getInstance();
		Date time = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss");

		return prefixNameFile + "-" + clampName + "-" + sdf.format(time) + format;

	}

	/**
	 * Same timestamp scheme without a clamp name or extension; the XLS and TXT generators append
	 * their own.
	 */
	public String generateNameWithoutExtension() {
		Calendar c = Calendar.getInstance();
		Date time = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss");

		return prefixNameFile + "-" + sdf.format(time);

	}

	/**
	 * Writes one ICP text file per clamp that has at least one record or snapshot in scope, adding
	 * each file name to listFile. Each file holds header lines, then one Start/End block per
	 * record, per snapshot and per address. Clamp names and timestamps make up the file names, so
	 * two clamps with the same Bluetooth name in the same second would share a name.
	 */
	public void generateICP() {
		if (!listFile.isEmpty())
			listFile.clear();
		RecordDetails currentRecord;
		ScreenshotDetails currentscreen;
		Adress currentAdress;

		Clamp currentClamp;

		List<RecordDetails> records = new ArrayList<RecordDetails>();
		List<ScreenshotDetails> screens = new ArrayList<ScreenshotDetails>();


		// Both "all" types go through the same loop, and it exports records, snapshots and
		// addresses of every clamp.
		if (type == EXTRA_RECORDS_ALL || type == EXTRA_SNAPSHOTS_ALL) {
			List<Clamp> clamps = BDDManager.BDD_GetAllClamps();
			for (Iterator<Clamp> it_clamps = clamps.iterator(); it_clamps.hasNext();) {
				currentClamp = it_clamps.next();
				records = new ArrayList<RecordDetails>();
				screens = new ArrayList<ScreenshotDetails>();

				String clampSerial = currentClamp.getSerial();

				// The database marks missing values with BDDManager.emptyField; such values are
				// turned into empty strings before they are used as query keys or written out, and
				// the same is done throughout this method.
				if (clampSerial.equals(BDDManager.emptyField))
					clampSerial = "";
				records = BDDManager.BDD_GetRecordsFromSerialNumber(clampSerial);
				screens = BDDManager.BDD_GetScreenshotsOfClamp(clampSerial);

				// If we have no records and no snapshots, we don't need to
				// create an ICP file
				if (records.size() == 0 && screens.size() == 0)
					continue;

				// The name goes into listFile before the file is created. If creation fails, the
				// method returns early, leaving any files already written for earlier clamps
				// together with this name in listFile.
				String fileName = generateName(currentClamp.getBluetoothName(), ".icp");
				listFile.add(fileName);
				Writer writer = createICPFile(fileName);
				if (writer == null) {
					return;
				}

				// Header lines come first in every file, ahead of any Start block.
				addLabelToIcpFile(writer, "AppName", "Gtc.exe");
				addLabelToIcpFile(writer, "FileVer", "2");
				addLabelToIcpFile(writer, "AndroidDevName", getLocalBluetoothName());
				// recordID counts from 0 within each clamp's file, and it restarts for the next
				// clamp.
				int recordID = 0;

				for (Iterator<RecordDetails> it_rec = records.iterator(); it_rec.hasNext();) {
					currentRecord = it_rec.next();
					add_StartLabel_To_Icp_File(writer);
					addLabelToIcpFile(writer, "Object", "0");
					addLabelToIcpFile(writer, "RecType", "0");
					// "Test" takes the index before the increment below and "nTestNumber" the
					// index after it, so the first record writes Test=0 and nTestNumber=1.
					addLabelToIcpFile(writer, "Test", String.valueOf(recordID));
					if (recordID == 0) {
						addLabelToIcpFile(writer, "ObjectData", "1");
						addLabelToIcpFile(writer, "ObjectName", "");
						addLabelToIcpFile(writer, "InstModel", currentClamp.getModelNumber());

						String serialNumber = currentClamp.getSerial();
						if (serialNumber.equals(BDDManager.emptyField))
							serialNumber = "";
						addLabelToIcpFile(writer, "SerialNumber", serialNumber);

						String bluetoothName = currentRecord.getBluetoothName();
						if (bluetoothName.equals(BDDManager.emptyField))
							bluetoothName = "";
						addLabelToIcpFile(writer, "BluetoothName", bluetoothName);

						addLabelToIcpFile(writer, "FirmwareRev", String.valueOf(currentClamp.getIntFirmwareVersion()));
						addLabelToIcpFile(writer, "Company", mPrefs_ca6417.getString(ReportConfigActivity.KEY_COMPANY, ""));
						addLabelToIcpFile(writer, "Address", mPrefs_ca6417.getString(ReportConfigActivity.KEY_ADRESSE1, ""));
						addLabelToIcpFile(writer, "Address2", mPrefs_ca6417.getString(ReportConfigActivity.KEY_ADRESSE2, ""));
						addLabelToIcpFile(writer, "City", mPrefs_ca6417.getString(ReportConfigActivity.KEY_CITY, ""));
						addLabelToIcpFile(writer, "State", mPrefs_ca6417.getString(ReportConfigActivity.KEY_COMPANY_STATE, ""));
						addLabelToIcpFile(writer, "ZIP", mPrefs_ca6417.getString(ReportConfigActivity.KEY_ZIPCODE, ""));
						addLabelToIcpFile(writer, "Phone", mPrefs_ca6417.getString(ReportConfigActivity.KEY_COMPANY_PHONE, ""));
						addLabelToIcpFile(writer, "Fax", mPrefs_ca6417.getString(ReportConfigActivity.KEY_COMPANY_FAX, ""));
						addLabelToIcpFile(writer, "Email", mPrefs_ca6417.getString(ReportConfigActivity.KEY_COMPANY_EMAIL, ""));
						addLabelToIcpFile(writer, "Operator", mPrefs_ca6417.getString(ReportConfigActivity.KEY_OPERATOR_NAME, ""));
						addLabelToIcpFile(writer, "SiteCompany",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITECOMPANY, ""));
						addLabelToIcpFile(writer, "SiteAddress",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITEADRESS1, ""));
						addLabelToIcpFile(writer, "SiteAddress2",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITEADRESS2, ""));
						addLabelToIcpFile(writer, "SiteCity", mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITECITY, ""));
						addLabelToIcpFile(writer, "SiteState",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_STATE, ""));
						addLabelToIcpFile(writer, "SiteZIP", mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITEZIPCODE, ""));
						addLabelToIcpFile(writer, "SitePhone",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_PHONE, ""));
						addLabelToIcpFile(writer, "SiteFax",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_FAX, ""));
						addLabelToIcpFile(writer, "SiteEmail",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_EMAIL, ""));
						addLabelToIcpFile(writer, "SiteOperator",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_OPERATOR, ""));
						addLabelToIcpFile(writer, "SiteComments",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_COMMENTS, ""));
						addLabelToIcpFile(writer, "CustomFields",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_CUSTOMFIELDS, ""));

					} else {
						addLabelToIcpFile(writer, "ObjectData", "0");
					}
					addLabelToIcpFile(writer, "TestName", "");
					addLabelToIcpFile(writer, "Description", "");

					String location = currentRecord.getLocation();
					if (location.equals(BDDManager.emptyField))
						location = "";
					addLabelToIcpFile(writer, "GPSTag", location);

					String imagePath = currentRecord.getImagename();
					if (imagePath.equals(BDDManager.emptyField))
						imagePath = "";
					addLabelToIcpFile(writer, "PictureName", imagePath);

					addLabelToIcpFile(writer, "Comments", currentRecord.getDescription());
					recordID++;
					addLabelToIcpFile(writer, "nTestNumber", String.valueOf(recordID));
					// Locale.US keeps the decimal separator a dot on any device, with six
					// decimals, so 0.5 is written as "0.500000".
					addLabelToIcpFile(writer, "fValueZ", String.format(Locale.US, "%.06f", currentRecord.getZ()));
					addLabelToIcpFile(writer, "fValueR", String.format(Locale.US, "%.06f", currentRecord.getR()));
					addLabelToIcpFile(writer, "fValueL", String.format(Locale.US, "%.06f", currentRecord.getL()));
					addLabelToIcpFile(writer, "fValueI", String.format(Locale.US, "%.06f", currentRecord.getI()));
					addLabelToIcpFile(writer, "fValueV", String.format(Locale.US, "%.06f", currentRecord.getU()));
					addLabelToIcpFile(writer, "nAlarmThresholdZ", String.valueOf(currentRecord.getAlarmZ()));
					addLabelToIcpFile(writer, "nAlarmThresholdV", String.valueOf(currentRecord.getAlarmU()));
					addLabelToIcpFile(writer, "nAlarmThresholdI", String.valueOf(currentRecord.getAlarmI()));
					addLabelToIcpFile(writer, "nAlarmThresholdLoop", String.valueOf(currentRecord.getAlarmLoop()));
					addLabelToIcpFile(writer, "nTestFreq", String.valueOf(currentRecord.getFrequency()));
					addLabelToIcpFile(writer, "nHysteresis", String.valueOf(currentRecord.getHysteresis()));
					addLabelToIcpFile(writer, "dwStatus", String.valueOf(currentRecord.getStatus()));
					addLabelToIcpFile(writer, "nRecordIndex", String.valueOf(currentRecord.getRecordID()));

					// The date part comes from getDate and the time part from getTime, sharing one
					// Calendar. MONTH is 0-based, hence the +1. Fields are not zero-padded, so a
					// March record taken at 14:05:09 gives "<year>,3,<day>,14,5,9".
					Date date = currentRecord.getDate();
					Calendar rightNow = Calendar.getInstance();
					rightNow.setTime(date);
					String value = rightNow.get(Calendar.YEAR) + "," + (rightNow.get(Calendar.MONTH) + 1) + ","
							+ rightNow.get(Calendar.DAY_OF_MONTH) + ",";

					Date time = currentRecord.getTime();
					rightNow.setTime(time);
					value += rightNow.get(Calendar.HOUR_OF_DAY) + "," + rightNow.get(Calendar.MINUTE) + ","
							+ rightNow.get(Calendar.SECOND);
					addLabelToIcpFile(writer, "tmTestTime", value);

					addLabelToIcpFile(writer, "nAddToReport", "0");
					add_EndLabel_To_Icp_File(writer);
				}

				// Snapshots are numbered separately from 0 in the same file and marked with
				// RecType 1.
				int screenID = 0;
				for (Iterator<ScreenshotDetails> it_screen = screens.iterator(); it_screen.hasNext();) {
					currentscreen = it_screen.next();
					add_StartLabel_To_Icp_File(writer);
					addLabelToIcpFile(writer, "Object", "0");
					addLabelToIcpFile(writer, "RecType", "1");
					addLabelToIcpFile(writer, "Snapshot", String.valueOf(screenID));
					String snapShotPath = currentscreen.getImagepath();
					if (snapShotPath.equals(BDDManager.emptyField))
						snapShotPath = "";
					// Only the last path segment is written, so "/dir/shot.png" gives "shot.png"
					// and an empty path gives an empty name.
					File f = new File(snapShotPath);
					String snapShotName = f.getName();
					addLabelToIcpFile(writer, "SnapshotName", snapShotName);

					String location = currentscreen.getLocation();
					if (location.equals(BDDManager.emptyField))
						location = "";
					addLabelToIcpFile(writer, "GPSTag", location);

					// Ohm-ampere snapshots are written as Mode 0, and all others as Mode 1.
					if (currentscreen.isOhmAmpere()) {
						addLabelToIcpFile(writer, "Mode", "0");
					} else {
						addLabelToIcpFile(writer, "Mode", "1");
					}
					addLabelToIcpFile(writer, "Type", String.valueOf(currentscreen.getIntType()));

					String comment = currentscreen.getComment();
					if (comment.equals(BDDManager.emptyField))
						comment = "";
					addLabelToIcpFile(writer, "Comment", comment);
					add_EndLabel_To_Icp_File(writer);

					screenID++;
				}

				// Address blocks carry RecType 2 and their own 0-based counter, and they have no
				// "Object" line.
				String clampSerialNumber = currentClamp.getSerial();
				List<Adress> adresses = new ArrayList<Adress>();
				if (clampSerialNumber.equals(BDDManager.emptyField))
					clampSerialNumber = "";
				adresses = BDDManager.BDD_getAdressesFromSerialNumber(clampSerialNumber);
				int gpslocation = 0;
				for (Iterator<Adress> it_adr = adresses.iterator(); it_adr.hasNext();) {
					currentAdress = it_adr.next();
					add_StartLabel_To_Icp_File(writer);
					addLabelToIcpFile(writer, "RecType", "2");
					addLabelToIcpFile(writer, "GPSLocation", String.valueOf(gpslocation));
					String adressName = currentAdress.getName();
					if (adressName.equals(BDDManager.emptyField))
						adressName = "";
					addLabelToIcpFile(writer, "GPSTag", adressName);
					// A latitude or longitude of -1 is written as the localized unknown-position
					// text instead of a number.
					addLabelToIcpFile(writer, "Latitude", currentAdress.getLatitude() == -1 ? getString(R.string.unknown_position)
							: String.valueOf(currentAdress.getLatitude()));
					addLabelToIcpFile(writer, "Longitude", currentAdress.getLongitude() == -1 ? getString(R.string.unknown_position)
							: String.valueOf(currentAdress.getLongitude()));
					add_EndLabel_To_Icp_File(writer);
					gpslocation++;
				}

				// Closing flushes the writer's buffered output to the file; a file left unclosed
				// could miss its final blocks.
				closeICPFile(writer);
			}
		} else { // any other type: only the data of the given place
			// Only clamps linked to records or snapshots at the given place are visited, and the
			// records, snapshots and addresses below are all filtered by that place.
			List<Clamp> clamps = BDDManager.BDD_getClampsFromRecordsScreenshots(place);
			for (Iterator<Clamp> it_clamps = clamps.iterator(); it_clamps.hasNext();) {
				currentClamp = it_clamps.next();
				records = new ArrayList<RecordDetails>();
				screens = new ArrayList<ScreenshotDetails>();

				String clampSerial = currentClamp.getSerial();

				if (clampSerial.equals(BDDManager.emptyField))
					clampSerial = "";
				records = BDDManager.BDD_getRecordsfromSerialNumberWithPlace(clampSerial, place);
				// get the data from database and store it to ArrayList

				if (clampSerial.equals(BDDManager.emptyField))
					clampSerial = "";
				screens = BDDManager.BDD_getScreenshotsfromSerialNumberWithPlace(clampSerial, place);
				if (records.size() == 0 && screens.size() == 0)
					continue;

				// From here on, the place path writes the same labels in the same order as the
				// all-clamps path; any change to the file layout must be made in both loops.
				String fileName = generateName(currentClamp.getBluetoothName(), ".icp");
				listFile.add(fileName);
				Writer writer = createICPFile(fileName);
				if (writer == null) {
					return;
				}

				addLabelToIcpFile(writer, "AppName", "Gtc.exe");
				addLabelToIcpFile(writer, "FileVer", "2");
				addLabelToIcpFile(writer, "AndroidDevName", getLocalBluetoothName());
				int recordID = 0;
				for (Iterator<RecordDetails> it_rec = records.iterator(); it_rec.hasNext();) {
					currentRecord = it_rec.next();
					add_StartLabel_To_Icp_File(writer);
					addLabelToIcpFile(writer, "Object", "0");
					addLabelToIcpFile(writer, "RecType", "0");
					addLabelToIcpFile(writer, "Test", String.valueOf(recordID));
					if (recordID == 0) {
						addLabelToIcpFile(writer, "ObjectData", "1"); // we put
																		// the
																		// info
																		// of
																		// the
																		// clamp
																		// just
																		// for
																		// the
																		// first
																		// record
						addLabelToIcpFile(writer, "ObjectName", "");
						addLabelToIcpFile(writer, "InstModel", currentClamp.getModelNumber());
						String serialNumber = currentClamp.getSerial();
						if (serialNumber.equals(BDDManager.emptyField))
							serialNumber = "";
						addLabelToIcpFile(writer, "SerialNumber", serialNumber);

						String bluetoothName = currentRecord.getBluetoothName();
						if (bluetoothName.equals(BDDManager.emptyField))
							bluetoothName = "";
						addLabelToIcpFile(writer, "BluetoothName", bluetoothName);

						addLabelToIcpFile(writer, "FirmwareRev", String.valueOf(currentClamp.getIntFirmwareVersion()));
						addLabelToIcpFile(writer, "Company", mPrefs_ca6417.getString(ReportConfigActivity.KEY_COMPANY, ""));
						addLabelToIcpFile(writer, "Address", mPrefs_ca6417.getString(ReportConfigActivity.KEY_ADRESSE1, ""));
						addLabelToIcpFile(writer, "Address2", mPrefs_ca6417.getString(ReportConfigActivity.KEY_ADRESSE2, ""));
						addLabelToIcpFile(writer, "City", mPrefs_ca6417.getString(ReportConfigActivity.KEY_CITY, ""));
						addLabelToIcpFile(writer, "State", mPrefs_ca6417.getString(ReportConfigActivity.KEY_COMPANY_STATE, ""));
						addLabelToIcpFile(writer, "ZIP", mPrefs_ca6417.getString(ReportConfigActivity.KEY_ZIPCODE, ""));
						addLabelToIcpFile(writer, "Phone", mPrefs_ca6417.getString(ReportConfigActivity.KEY_COMPANY_PHONE, ""));
						addLabelToIcpFile(writer, "Fax", mPrefs_ca6417.getString(ReportConfigActivity.KEY_COMPANY_FAX, ""));
						addLabelToIcpFile(writer, "Email", mPrefs_ca6417.getString(ReportConfigActivity.KEY_COMPANY_EMAIL, ""));
						addLabelToIcpFile(writer, "Operator", mPrefs_ca6417.getString(ReportConfigActivity.KEY_OPERATOR_NAME, ""));
						addLabelToIcpFile(writer, "SiteCompany",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITECOMPANY, ""));
						addLabelToIcpFile(writer, "SiteAddress",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITEADRESS1, ""));
						addLabelToIcpFile(writer, "SiteAddress2",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITEADRESS2, ""));
						addLabelToIcpFile(writer, "SiteCity", mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITECITY, ""));
						addLabelToIcpFile(writer, "SiteState",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_STATE, ""));
						addLabelToIcpFile(writer, "SiteZIP", mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITEZIPCODE, ""));
						addLabelToIcpFile(writer, "SitePhone",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_PHONE, ""));
						addLabelToIcpFile(writer, "SiteFax",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_FAX, ""));
						addLabelToIcpFile(writer, "SiteEmail",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_EMAIL, ""));
						addLabelToIcpFile(writer, "SiteOperator",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_OPERATOR, ""));
						addLabelToIcpFile(writer, "SiteComments",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_COMMENTS, ""));
						addLabelToIcpFile(writer, "CustomFields",
								mPrefs_ca6417.getString(ReportConfigActivity.KEY_SITE_COMPANY_CUSTOMFIELDS, ""));

					} else {
						addLabelToIcpFile(writer, "ObjectData", "0");
					}
					addLabelToIcpFile(writer, "TestName", "");
					addLabelToIcpFile(writer, "Description", "");

					String location = currentRecord.getLocation();
					if (location.equals(BDDManager.emptyField))
						location = "";
					addLabelToIcpFile(writer, "GPSTag", location);

					String imagePath = currentRecord.getImagename();
					if (imagePath.equals(BDDManager.emptyField))
						imagePath = "";
					addLabelToIcpFile(writer, "PictureName", imagePath);

					addLabelToIcpFile(writer, "Comments", currentRecord.getDescription());
					recordID++;
					addLabelToIcpFile(writer, "nTestNumber", String.valueOf(recordID));
					addLabelToIcpFile(writer, "fValueZ", String.format(Locale.US, "%.06f", currentRecord.getZ()));
					addLabelToIcpFile(writer, "fValueR", String.format(Locale.US, "%.06f", currentRecord.getR()));
					addLabelToIcpFile(writer, "fValueL", String.format(Locale.US, "%.06f", currentRecord.getL()));
					addLabelToIcpFile(writer, "fValueI", String.format(Locale.US, "%.06f", currentRecord.getI()));
					addLabelToIcpFile(writer, "fValueV", String.format(Locale.US, "%.06f", currentRecord.getU()));
					addLabelToIcpFile(writer, "nAlarmThresholdZ", String.valueOf(currentRecord.getAlarmZ()));
					addLabelToIcpFile(writer, "nAlarmThresholdV", String.valueOf(currentRecord.getAlarmU()));
					addLabelToIcpFile(writer, "nAlarmThresholdI", String.valueOf(currentRecord.getAlarmI()));
					addLabelToIcpFile(writer, "nAlarmThresholdLoop", String.valueOf(currentRecord.getAlarmLoop()));
					addLabelToIcpFile(writer, "nTestFreq", String.valueOf(currentRecord.getFrequency()));
					addLabelToIcpFile(writer, "nHysteresis", String.valueOf(currentRecord.getHysteresis()));
					addLabelToIcpFile(writer, "dwStatus", String.valueOf(currentRecord.getStatus()));
					addLabelToIcpFile(writer, "nRecordIndex", String.valueOf(currentRecord.getRecordID()));

					Date date = currentRecord.getDate();
					Calendar rightNow = Calendar.getInstance();
					rightNow.setTime(date);
					String value = rightNow.get(Calendar.YEAR) + "," + (rightNow.get(Calendar.MONTH) + 1) + ","
							+ rightNow.get(Calendar.DAY_OF_MONTH) + ",";

					Date time = currentRecord.getTime();
					rightNow.setTime(time);
					value += rightNow.get(Calendar.HOUR_OF_DAY) + "," + rightNow.get(Calendar.MINUTE) + ","
							+ rightNow.get(Calendar.SECOND);
					addLabelToIcpFile(writer, "tmTestTime", value);

					addLabelToIcpFile(writer, "nAddToReport", "0");
					add_EndLabel_To_Icp_File(writer);
				}
				int screenID = 0;
				for (Iterator<ScreenshotDetails> it_screen = screens.iterator(); it_screen.hasNext();) {
					currentscreen = it_screen.next();
					add_StartLabel_To_Icp_File(writer);
					addLabelToIcpFile(writer, "Object", "0");
					addLabelToIcpFile(writer, "RecType", "1");
					addLabelToIcpFile(writer, "Snapshot", String.valueOf(screenID));
					String snapShotPath = currentscreen.getImagepath();
					if (snapShotPath.equals(BDDManager.emptyField))
						snapShotPath = "";
					File f = new File(snapShotPath);
					String snapShotName = f.getName();
					addLabelToIcpFile(writer, "SnapshotName", snapShotName);

					String location = currentscreen.getLocation();
					if (location.equals(BDDManager.emptyField))
						location = "";
					addLabelToIcpFile(writer, "GPSTag", location);

					if (currentscreen.isOhmAmpere()) {
						addLabelToIcpFile(writer, "Mode", "0");
					} else {
						addLabelToIcpFile(writer, "Mode", "1");
					}
					
					addLabelToIcpFile(writer, "Type", String.valueOf(currentscreen.getIntType()));
					String comment = currentscreen.getComment();
					if (comment.equals(BDDManager.emptyField))
						comment = "";
					addLabelToIcpFile(writer, "Comment", comment);
					add_EndLabel_To_Icp_File(writer);
					screenID++;
				}

				String clampSerialNumber = currentClamp.getSerial();
				List<Adress> adresses = new ArrayList<Adress>();
				if (clampSerialNumber.equals(BDDManager.emptyField))
					clampSerialNumber = "";
				// Addresses are also filtered by place here, unlike the all-clamps path, which
				// takes every address of the clamp.
				adresses = BDDManager.getAdressesFromSerialNumberWithPlace(clampSerialNumber, place);
				int gpslocation = 0;
				for (Iterator<Adress> it_adr = adresses.iterator(); it_adr.hasNext();) {
					currentAdress = it_adr.next();
					add_StartLabel_To_Icp_File(writer);
					addLabelToIcpFile(writer, "RecType", "2");
					addLabelToIcpFile(writer, "GPSLocation", String.valueOf(gpslocation));
					String adressName = currentAdress.getName();
					if (adressName.equals(BDDManager.emptyField))
						adressName = "";
					addLabelToIcpFile(writer, "GPSTag", adressName);
					addLabelToIcpFile(writer, "Latitude", currentAdress.getLatitude() == -1 ? getString(R.string.unknown_position)
							: String.valueOf(currentAdress.getLatitude()));
					addLabelToIcpFile(writer, "Longitude", currentAdress.getLongitude() == -1 ? getString(R.string.unknown_position)
							: String.valueOf(currentAdress.getLongitude()));
					add_EndLabel_To_Icp_File(writer);
					gpslocation++;
				}

				closeICPFile(writer);
			}
		}
	}

	/**
	 * Opens Racine/<fileName> for UTF-8 writing and replaces any existing file with that name. It
	 * returns null when the file can't be opened, and callers must check for that before writing.
	 */
	public Writer createICPFile(String fileName) {
		Writer writer = null;
		try {
			FileOutputStream outStream = new FileOutputStream(new File(
					ReportsActivity.fileExternalStorage + File.separator + ReportsActivity.Racine + File.separator + fileName));
			writer = new OutputStreamWriter(outStream, "UTF8");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Failed to create file " + fileName);
		}
		return writer;
	}

	/**
	 * Writes one "label=value" line ended with CRLF, for example "FileVer=2\r\n". Write errors are
	 * printed and otherwise ignored, so a file can end up short without the caller knowing.
	 */
	public void addLabelToIcpFile(Writer writer, String label, String labelValue) {
		label += "=";
		labelValue += "\r\n";
		try {
			writer.write(label);
			writer.write(labelValue);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a record, snapshot or address block; every call is paired with
	 * add_EndLabel_To_Icp_File after the block's labels.
	 */
	public void add_StartLabel_To_Icp_File(Writer writer) {
		String text = "Start\r\n";
		try {
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void add_EndLabel_To_Icp_File(Writer writer) {
		String text = "End\r\n";
		try {
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be called once per file after the last block; the writer can't be used after this.
	 */
	public void closeICPFile(Writer writer) {
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs every row of the clamp, address, screenshot and record tables field by field; it writes
	 * no files and changes no state.
	 */
	public void parseTable() {
		Clamp currentClamp;
		Adress currentAdress;
		ScreenshotDetails currentscreen;
		RecordDetails currentRecord;
		List<Clamp> clamps = BDDManager.BDD_GetAllClamps();
		Log.i(TAG, "***********   Parse clamp table  *************");
		Log.i(TAG, "clam size=" + clamps.size());
		for (Iterator<Clamp> it_clamps = clamps.iterator(); it_clamps.hasNext();) {
			currentClamp = it_clamps.next();
			Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			Log.i(TAG, "--- BName =" + currentClamp.getBluetoothName() + "---");
			Log.i(TAG, "--- SerialN =" + currentClamp.getSerial() + "---");
			Log.i(TAG, "--- ModelN =" + currentClamp.getModelNumber() + "---");
			Log.i(TAG, "--- FirwareVersion =" + currentClamp.getFirmwareVersion() + "---");

		}

		List<Adress> adresses = BDDManager.BDD_GetAllAdresses();
		Log.i(TAG, "***********   Parse adress table   *************");
		Log.i(TAG, "adress size=" + adresses.size());
		for (Iterator<Adress> it_adr = adresses.iterator(); it_adr.hasNext();) {
			currentAdress = it_adr.next();
			Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			Log.i(TAG, "--- Name =" + currentAdress.getName() + "---");
			Log.i(TAG, "--- Latitude =" + currentAdress.getLatitude() + "---");
			Log.i(TAG, "--- Longitude =" + currentAdress.getLongitude() + "---");

		}

		List<ScreenshotDetails> screens = BDDManager.BDD_GetAllScreenshots();
		Log.i(TAG, "***********   Parse Screenshot table   *************");
		Log.i(TAG, "Screenshot size=" + screens.size());
		for (Iterator<ScreenshotDetails> it_screen = screens.iterator(); it_screen.hasNext();) {
			currentscreen = it_screen.next();
			Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			Log.i(TAG, "--- Mode =" + currentscreen.getMode() + "---");
			Log.i(TAG, "--- STD_AVD =" + currentscreen.isSTD_AVD() + "---");
			Log.i(TAG, "--- Comment =" + currentscreen.getComment() + "---");
			Log.i(TAG, "--- Imagepath =" + currentscreen.getImagepath() + "---");
			Log.i(TAG, "--- SerialNumber =" + currentscreen.getSerialNumber() + "---");
			Log.i(TAG, "--- BluetoothName =" + currentscreen.getBluetoothName() + "---");
			Log.i(TAG, "--- date =" + currentscreen.getDate() + "---");
			Log.i(TAG, "--- Location =" + currentscreen.getLocation() + "---");
			Log.i(TAG, "--- Type =" + currentscreen.getType() + "---");

		}

		List<RecordDetails> records = BDDManager.BDD_GetAllRecords();
		Log.i(TAG, "***********   Parse Record table   *************");
		Log.i(TAG, "Screenshot size=" + records.size());
		for (Iterator<RecordDetails> it_rec = records.iterator(); it_rec.hasNext();) {
			currentRecord = it_rec.next();
			Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			Log.i(TAG, "--- RecordID =" + currentRecord.getRecordID() + "---");
			Log.i(TAG, "--- Serial =" + currentRecord.getSerial() + "---");
			Log.i(TAG, "--- BluetoothName =" + currentRecord.getBluetoothName() + "---");
			Log.i(TAG, "--- Location =" + currentRecord.getLocation() + "---");
			Log.i(TAG, "--- Date =" + currentRecord.getDate() + "---");
			Log.i(TAG, "--- Time =" + currentRecord.getTime() + "---");
			Log.i(TAG, "--- Mode =" + currentRecord.isOhmAmpere() + "---");
			Log.i(TAG, "--- Z =" + currentRecord.getZ() + "---");
			Log.i(TAG, "--- R =" + currentRecord.getR() + "---");
			Log.i(TAG, "--- L =" + currentRecord.getL() + "---");
			Log.i(TAG, "--- U =" + currentRecord.getU() + "---");
			Log.i(TAG, "--- STD_AVD =" + currentRecord.isSTD_AVD() + "---");
			Log.i(TAG, "--- Frequency =" + currentRecord.getFrequency() + "---");
			Log.i(TAG, "--- AlarmZ =" + currentRecord.getAlarmZ() + "---");
			Log.i(TAG, "--- AlarmU =" + currentRecord.getAlarmU() + "---");
			Log.i(TAG, "--- AlarmI =" + currentRecord.getAlarmI() + "---");
			Log.i(TAG, "--- AlarmLoop =" + currentRecord.getAlarmLoop() + "---");
			Log.i(TAG, "--- LowBat =" + currentRecord.isLowBat() + "---");
			Log.i(TAG, "--- Noise =" + currentRecord.isNoise() + "---");
			Log.i(TAG, "--- VoltageAlarm =" + currentRecord.isVoltageAlarm() + "---");
			Log.i(TAG, "--- Description =" + currentRecord.getDescription() + "---");
			Log.i(TAG, "--- imagepath =" + currentRecord.getImagepath() + "---");
			Log.i(TAG, "--- Prehold =" + currentRecord.isPrehold() + "---");
			Log.i(TAG, "--- Hold =" + currentRecord.isHold() + "---");
			Log.i(TAG, "--- AutoStop =" + currentRecord.isAutoStop() + "---");
			Log.i(TAG, "--- BuzzerOn =" + currentRecord.isBuzzerOn() + "---");
			Log.i(TAG, "--- AlarmIUp =" + currentRecord.isAlarmIEnabled() + "---");
			Log.i(TAG, "--- AlarmZUp =" + currentRecord.isAlarmZEnabledUP() + "---");
			Log.i(TAG, "--- AlarmUUp =" + currentRecord.isAlarmUEnabled() + "---");
			Log.i(TAG, "--- AlarmITriggered =" + currentRecord.isAlarmITriggered() + "---");
			Log.i(TAG, "--- AlarmZTriggered =" + currentRecord.isAlarmZTriggeredUP() + "---");
			Log.i(TAG, "--- AlarmUTriggered =" + currentRecord.isAlarmUTriggered() + "---");
			Log.i(TAG, "--- isHeader =" + currentRecord.isHeader() + "---");

		}

	}

	@Override
	protected void onPause() {
		Log.i(TAG, "--- onPause ---");
		// The send click listener is removed while paused, so a report can't be started from a
		// screen that is not in front; onPostResume puts it back.
		isVisible = false;
		Gen_SetActionbarThirdIcon(R.drawable.send_blanc, null);
		super.onPause();

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		Log.i(TAG, "--- onPostResume ---");
		isVisible = true;
		Gen_SetActionbarThirdIcon(R.drawable.send_blanc, this);

	}

	/**
	 * An empty field is accepted silently; only non-empty text that fails the pattern gets an
	 * error mark.
	 */
	public void Is_Valid_Email(EditText editText) {
		if (editText.getText().length() > 0) {
			if (!isEmailValid(editText.getText().toString()))
				editText.setError(getString(R.string.txt_email_not_valid));
		}
	}

	boolean isVisible = false;

	@Override
	public void onCommunicationServiceConnected() {
	}

	/**
	 * matches() needs the whole input to fit the pattern, not just a substring.
	 */
	public boolean isEmailValid(final CharSequence email) {
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Gives the name written as AndroidDevName in ICP headers, or an empty string when the device
	 * has no Bluetooth adapter.
	 */
	public static String getLocalBluetoothName() {

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Log.d(TAG, "device does not support bluetooth");
			return "";
		} else {
			return mBluetoothAdapter.getName();
		}
	}

	/**
	 * Runs the generation chosen by the file-type label off the UI thread, then on the UI thread
	 * optionally copies the generated files to the picked folder and opens the mail chooser.
	 * SaveToExternal is true only when a directory was picked.
	 */
	private class ReportGeneration extends AsyncTask<String, Void, String> {
		String nameFile;
		String fileType = typefile.getText().toString();
		boolean SaveToExternal;

		private ReportGeneration(boolean saveToExternal) {
			SaveToExternal = saveToExternal;
		}

		@Override
		protected String doInBackground(String... str) {
			// The label is read again here instead of using fileType. Any text other than the XLS
			// or TXT strings, including the ICP entry, leads to generateICP.
			String s = typefile.getText().toString();
			if (s.equals(getString(R.string.XLS))) {
				nameFile = generateNameWithoutExtension();
				generateXLS(nameFile);
			} else if (s.equals(getString(R.string.TXT))) {
				nameFile = generateNameWithoutExtension();
				generateTXT(nameFile);
			} else {
				generateICP();
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			Gen_HideWaiting();
			// Every entry of listFile is copied: XLS and TXT leave exactly one, ICP one per clamp.
			if (SaveToExternal && !listFile.isEmpty()) {
				try {
					// Each generated file is copied to the same name inside the picked folder. The
					// first IOException stops the loop, so later files are not copied, but the
					// mail below is still sent.
					for (String saved : listFile)
						UpdateUtil.copyDirectoryOneLocationToAnotherLocation(
								new File(fileExternalStorage + File.separator + Racine + File.separator + saved),
								new File(
										SharedStorageLocation + File.separator + saved));
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), "Could Not Save Files Please select the Phone's Document Folder", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}

			// Mail is attempted whatever the copy outcome. Exceptions are swallowed, so a failure
			// here shows nothing to the user.
			try {
				Log.e("listFile", String.valueOf(listFile.size()));
				sendMail(emailAdress.getText().toString(), REPORT, ((EditText) findViewById(R.id.emailText)).getText().toString(),
						listFile);
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPreExecute() {
			// The waiting indicator is hidden again at the start of onPostExecute.
			Gen_ShowWaiting(R.string.waiting_msg, -1, 10000);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Asks whether to keep a copy in shared storage. "Yes" goes through openDirectory and the
	 * picker result; "No" starts generation at once without copying.
	 */
	public class SaveReportDialog {

		AlertDialog.Builder builder;

		SaveReportDialog() {
		}

		public void CreateSaveDialog() {

			builder = new AlertDialog.Builder(ReportsActivity.this);

			// Not cancelable, so one of the two buttons has to be pressed before anything is
			// generated.
			builder.setMessage(R.string.Save_Message).setCancelable(false)
					.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							openDirectory();
						}
					}).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Generation without copying starts here; it gets no
							// SharedStorageLocation.
							new ReportGeneration(false).execute("");
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.setTitle("Save Report");
			alert.show();
		}
	}

	/**
	 * Opens the system folder picker with request code OPEN_DIRECTORY, and onActivityResult starts
	 * generation from its result.
	 */
	public void openDirectory() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
			StorageVolume volume = sm.getPrimaryStorageVolume();
			// From API 29 on, the primary volume supplies a tree intent whose initial URI points
			// to that volume's root.
			Intent intent = volume.createOpenDocumentTreeIntent();
			Uri startDir = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
			String scheme =  startDir.toString();
			// Swapping the "/root/" path segment for "/document/" and adding "%3ADocuments", the
			// percent-encoded ":" followed by the folder name, turns the root URI into a document
			// URI for the Documents folder, so the picker opens there.
			scheme = scheme.replace("/root/", "/document/");
			scheme += "%3ADocuments";
			startDir = Uri.parse(scheme);
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, startDir);
			startActivityForResult(intent, OPEN_DIRECTORY);
		} else {
			// Before API 29 the picker opens at its own default location.
			startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), OPEN_DIRECTORY);

		}

	}

}
