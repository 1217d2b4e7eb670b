/*
 * Lets the user edit the contact details printed on reports: an operator name, a company block,
 * and a site block with operator, comments and custom fields. onCreate binds each EditText, fills
 * it from the preference store mPrefs_ca6417 (or shows a hint when the stored value is empty),
 * then wires each row layout so a tap focuses its field and raises the keyboard. The two email
 * fields are checked against EMAIL_PATTERN when they lose focus. Nothing is written back until the
 * save listener runs storeSettings, which copies every field into the same keys and then closes
 * the activity.
 */
package com.selmeTra;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportConfigActivity extends GeneralActivity {

	/**
	 * Used as the log tag when loading the saved values fails in onCreate.
	 */
	public static String TAG = "ReportConfigActivity";

	LinearLayout operatorNameLayout;
	LinearLayout objectNameLayout;
	LinearLayout testnameLayout;
	LinearLayout companyNameLayout;
	LinearLayout companyaddresse1layout;
	LinearLayout companyaddresse2layout;
	LinearLayout companycitylayout;
	LinearLayout companyzipcodelayout;
	LinearLayout companystatelayout;
	LinearLayout companyphonelayout;
	LinearLayout companyfaxlayout;
	LinearLayout companyemaillayout;
	LinearLayout sitecompanylayout;
	LinearLayout sitecompanyaddresse1layout;
	LinearLayout sitecompanyaddresse2layout;
	LinearLayout sitecompanycitylayout;
	LinearLayout sitecompanyzipcodelayout;
	LinearLayout sitecompanystatelayout;
	LinearLayout sitecompanyphonelayout;
	LinearLayout sitecompanyfaxlayout;
	LinearLayout sitecompanyemaillayout;
	LinearLayout sitecompanyoperatorlayout;
	LinearLayout sitecompanycommmentslayout;
	LinearLayout sitecompanycustomfieldslayout;
	LinearLayout descriptionLayout;
	EditText editOperatorName;
	EditText editCompany;
	EditText editAdresse1;
	EditText editAdresse2;
	EditText editCity;
	EditText editZipCode;
	EditText editCompanyState;
	EditText editCompanyPhone;
	EditText editCompanyFax;
	EditText editCompanyEmail;
	EditText editSiteComCompany;
	EditText editsiteComAdress1;
	EditText editsiteComAdress2;
	EditText editsiteComCity;
	EditText editsiteComZipCode;
	EditText editSiteCompanyState;
	EditText editSiteCompanyPhone;
	EditText editSiteCompanyFax;
	EditText editSiteCompanyEmail;
	EditText editSiteCompanyOperator;
	EditText editSiteCompanyComments;
	EditText editSiteCompanyCustomFields;

	/**
	 * Assigned in onCreate before any focus listener is attached, because those listeners and
	 * onPause call it without a null check.
	 */
	InputMethodManager imm;

	// email pattern check
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private Pattern pattern;
	/**
	 * Shared by every validation call; isEmailValid replaces it each time, so it only ever holds
	 * the last checked address.
	 */
	private Matcher matcher;

	/**
	 * storeSettings runs before finish so the edits are written before the activity closes.
	 */
	View.OnClickListener saveListener = new View.OnClickListener() {

		public void onClick(View v) {
			storeSettings();
			finish();
		}
	};

	/**
	 * The activity takes no action when the service connects.
	 */
	@Override
	public void onCommunicationServiceConnected() {
	}

	/**
	 * Order matters here: the fields must be bound before they are filled, and imm must be set
	 * before handleClickOnLayout attaches focus listeners that use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Gen_SetMainLayout(R.layout.activity_report_config);
		findViewById(R.id.layoutTitleBar).setVisibility(View.GONE);

		Gen_SetActionbarFirstIcon();
		// The save icon is given saveListener, which is the only code path here that writes the
		// fields back.
		Gen_SetBottombarFifthIcon(R.drawable.save_blanc, saveListener);
		Gen_SetActionbarTitle(getString(R.string.Config_Report), null);

		// Email pattern
		pattern = Pattern.compile(EMAIL_PATTERN);

		editOperatorName = (EditText) findViewById(R.id.operatorName);
		editCompany = (EditText) findViewById(R.id.company);
		editAdresse1 = (EditText) findViewById(R.id.adresse1);
		editAdresse2 = (EditText) findViewById(R.id.adresse2);
		editCity = (EditText) findViewById(R.id.city);
		editZipCode = (EditText) findViewById(R.id.zipCode);

		editSiteComCompany = (EditText) findViewById(R.id.siteComCompany);
		editsiteComAdress1 = (EditText) findViewById(R.id.siteComAdress1);
		editsiteComAdress2 = (EditText) findViewById(R.id.siteComAdress2);
		editsiteComCity = (EditText) findViewById(R.id.siteComCity);
		editsiteComZipCode = (EditText) findViewById(R.id.siteComZipCode);

		editCompanyState = (EditText) findViewById(R.id.companystate);
		editCompanyPhone = (EditText) findViewById(R.id.companyphone);
		// The four phone and fax fields get their formatting watchers before their saved values
		// are set below, so the loaded text also passes through the watcher.
		editCompanyPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		editCompanyFax = (EditText) findViewById(R.id.companyfax);
		editCompanyFax.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		editCompanyEmail = (EditText) findViewById(R.id.companyemail);
		editSiteCompanyState = (EditText) findViewById(R.id.sitestate);
		editSiteCompanyPhone = (EditText) findViewById(R.id.sitephone);
		editSiteCompanyPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		editSiteCompanyFax = (EditText) findViewById(R.id.sitefax);
		editSiteCompanyFax.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		editSiteCompanyEmail = (EditText) findViewById(R.id.siteemail);
		editSiteCompanyOperator = (EditText) findViewById(R.id.siteoperator);
		editSiteCompanyComments = (EditText) findViewById(R.id.sitecomments);
		editSiteCompanyCustomFields = (EditText) findViewById(R.id.sitecustomfields);

		// Each key is read with "" as the default. An empty value leaves the field blank with the
		// shared hint, and any other value becomes the field's text. A saved blank field therefore
		// comes back as a hint, not as text.
		try {
			String operatorname = mPrefs_ca6417.getString(KEY_OPERATOR_NAME, "");
			if (operatorname.equals("")) {
				editOperatorName.setHint(getString(R.string.empty_fieled));
			} else {
				editOperatorName.setText(operatorname);
			}

			String vcompanyname = mPrefs_ca6417.getString(KEY_COMPANY, "");
			if (vcompanyname.equals("")) {
				editCompany.setHint(getString(R.string.empty_fieled));
			} else {
				editCompany.setText(vcompanyname);
			}

			String vadresse1 = mPrefs_ca6417.getString(KEY_ADRESSE1, "");
			if (vadresse1.equals("")) {
				editAdresse1.setHint(getString(R.string.empty_fieled));
			} else
				editAdresse1.setText(vadresse1);

			String vadresse2 = mPrefs_ca6417.getString(KEY_ADRESSE2, "");
			if (vadresse2.equals("")) {
				editAdresse2.setHint(getString(R.string.empty_fieled));
			} else
				editAdresse2.setText(vadresse2);

			String vcity = mPrefs_ca6417.getString(KEY_CITY, "");
			if (vcity.equals("")) {
				editCity.setHint(getString(R.string.empty_fieled));
			} else
				editCity.setText(vcity);

			String vcompanyzipcode = mPrefs_ca6417.getString(KEY_ZIPCODE, "");
			if (vcompanyzipcode.equals("")) {
				editZipCode.setHint(getString(R.string.empty_fieled));
			} else
				editZipCode.setText(vcompanyzipcode);

			String vcompanystate = mPrefs_ca6417.getString(KEY_COMPANY_STATE, "");
			if (vcompanystate.equals("")) {
				editCompanyState.setHint(getString(R.string.empty_fieled));
			} else
				editCompanyState.setText(vcompanystate);


			String vcompanyphone = mPrefs_ca6417.getString(KEY_COMPANY_PHONE, "");
			if (vcompanyphone.equals("")) {
				editCompanyPhone.setHint(getString(R.string.empty_fieled));
			} else
				editCompanyPhone.setText(vcompanyphone);

			String vcompanyfax = mPrefs_ca6417.getString(KEY_COMPANY_FAX, "");
			if (vcompanyfax.equals("")) {
				editCompanyFax.setHint(getString(R.string.empty_fieled));
			} else
				editCompanyFax.setText(vcompanyfax);

			String vcompanyemail = mPrefs_ca6417.getString(KEY_COMPANY_EMAIL, "");
			if (vcompanyemail.equals("")) {
				editCompanyEmail.setHint(getString(R.string.empty_fieled));
			} else
				editCompanyEmail.setText(vcompanyemail);

			String vsitecompany = mPrefs_ca6417.getString(KEY_SITECOMPANY, "");
			if (vsitecompany.equals("")) {
				editSiteComCompany.setHint(getString(R.string.empty_fieled));
			} else
				editSiteComCompany.setText(vsitecompany);

			String vsiteadresse1 = mPrefs_ca6417.getString(KEY_SITEADRESS1, "");
			if (vsiteadresse1.equals("")) {
				editsiteComAdress1.setHint(getString(R.string.empty_fieled));
			} else
				editsiteComAdress1.setText(vsiteadresse1);

			String vsiteadresse2 = mPrefs_ca6417.getString(KEY_SITEADRESS2, "");
			if (vsiteadresse2.equals("")) {
				editsiteComAdress2.setHint(getString(R.string.empty_fieled));
			} else
				editsiteComAdress2.setText(vsiteadresse2);

			String vsitecity = mPrefs_ca6417.getString(KEY_SITECITY, "");
			if (vsitecity.equals("")) {
				editsiteComCity.setHint(getString(R.string.empty_fieled));
			} else
				editsiteComCity.setText(vsitecity);

			String vsitezipcode = mPrefs_ca6417.getString(KEY_SITEZIPCODE, "");
			if (vsitezipcode.equals("")) {
				editsiteComZipCode.setHint(getString(R.string.empty_fieled));
			} else
				editsiteComZipCode.setText(vsitezipcode);

			String vsitecompanystate = mPrefs_ca6417.getString(KEY_SITE_COMPANY_STATE, "");
			if (vsitecompanystate.equals("")) {
				editSiteCompanyState.setHint(getString(R.string.empty_fieled));
			} else
				editSiteCompanyState.setText(vsitecompanystate);

			String vsitecompanyphone = mPrefs_ca6417.getString(KEY_SITE_COMPANY_PHONE, "");
			if (vsitecompanyphone.equals("")) {
				editSiteCompanyPhone.setHint(getString(R.string.empty_fieled));
			} else
				editSiteCompanyPhone.setText(vsitecompanyphone);

			String vsitecompanyfax = mPrefs_ca6417.getString(KEY_SITE_COMPANY_FAX, "");
			if (vsitecompanyfax.equals("")) {
				editSiteCompanyFax.setHint(getString(R.string.empty_fieled));
			} else
				editSiteCompanyFax.setText(vsitecompanyfax);

			String vsitecompanyemail = mPrefs_ca6417.getString(KEY_SITE_COMPANY_EMAIL, "");
			if (vsitecompanyemail.equals("")) {
				editSiteCompanyEmail.setHint(getString(R.string.empty_fieled));
			} else
				editSiteCompanyEmail.setText(vsitecompanyemail);

			String vsitecompanyoperator = mPrefs_ca6417.getString(KEY_SITE_COMPANY_OPERATOR, "");
			if (vsitecompanyoperator.equals("")) {
				editSiteCompanyOperator.setHint(getString(R.string.empty_fieled));
			} else
				editSiteCompanyOperator.setText(vsitecompanyoperator);

			String vsitecompanycomments = mPrefs_ca6417.getString(KEY_SITE_COMPANY_COMMENTS, "");
			if (vsitecompanycomments.equals("")) {
				editSiteCompanyComments.setHint(getString(R.string.empty_fieled));
			} else
				editSiteCompanyComments.setText(vsitecompanycomments);

			String vsitecompanycustomfields = mPrefs_ca6417.getString(KEY_SITE_COMPANY_CUSTOMFIELDS, "");
			if (vsitecompanycustomfields.equals("")) {
				editSiteCompanyCustomFields.setHint(getString(R.string.empty_fieled));
			} else
				editSiteCompanyCustomFields.setText(vsitecompanycustomfields);

		} catch (Exception ee) {
			// An exception stops the filling at the failing field, so later fields stay blank.
			// onCreate still goes on to wire the layouts.
			Log.e(TAG, "Exception=" + ee.toString());
		}

		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Each row layout is paired with its own EditText, so tapping anywhere on the row focuses
		// that field.
		operatorNameLayout = (LinearLayout) findViewById(R.id.operatorNameLayout);
		handleClickOnLayout(operatorNameLayout, editOperatorName);

		companyNameLayout = (LinearLayout) findViewById(R.id.companyNameLayout);
		handleClickOnLayout(companyNameLayout, editCompany);

		companyaddresse1layout = (LinearLayout) findViewById(R.id.companyaddresse1layout);
		handleClickOnLayout(companyaddresse1layout, editAdresse1);

		companyaddresse2layout = (LinearLayout) findViewById(R.id.companyaddresse2layout);
		handleClickOnLayout(companyaddresse2layout, editAdresse2);

		companycitylayout = (LinearLayout) findViewById(R.id.companycitylayout);
		handleClickOnLayout(companycitylayout, editCity);

		companyzipcodelayout = (LinearLayout) findViewById(R.id.companyzipcodelayout);
		handleClickOnLayout(companyzipcodelayout, editZipCode);

		companystatelayout = (LinearLayout) findViewById(R.id.companystatelayout);
		handleClickOnLayout(companystatelayout, editCompanyState);

		companyphonelayout = (LinearLayout) findViewById(R.id.companyphonelayout);
		handleClickOnLayout(companyphonelayout, editCompanyPhone);

		companyfaxlayout = (LinearLayout) findViewById(R.id.companyfaxlayout);
		handleClickOnLayout(companyfaxlayout, editCompanyFax);

		companyemaillayout = (LinearLayout) findViewById(R.id.companyemaillayout);
		// The company email row uses the mail variant, so its field is checked when it loses
		// focus.
		handleClickOnMailLayout(companyemaillayout, editCompanyEmail);

		sitecompanylayout = (LinearLayout) findViewById(R.id.sitecompanylayout);
		handleClickOnLayout(sitecompanylayout, editSiteComCompany);

		sitecompanyaddresse1layout = (LinearLayout) findViewById(R.id.sitecompanyaddresse1layout);
		handleClickOnLayout(sitecompanyaddresse1layout, editsiteComAdress1);

		sitecompanyaddresse2layout = (LinearLayout) findViewById(R.id.sitecompanyaddresse2layout);
		handleClickOnLayout(sitecompanyaddresse2layout, editsiteComAdress2);

		sitecompanycitylayout = (LinearLayout) findViewById(R.id.sitecompanycitylayout);
		handleClickOnLayout(sitecompanycitylayout, editsiteComCity);

		sitecompanyzipcodelayout = (LinearLayout) findViewById(R.id.sitecompanyzipcodelayout);
		handleClickOnLayout(sitecompanyzipcodelayout, editsiteComZipCode);

		sitecompanystatelayout = (LinearLayout) findViewById(R.id.sitecompanystatelayout);
		handleClickOnLayout(sitecompanystatelayout, editSiteCompanyState);

		sitecompanyphonelayout = (LinearLayout) findViewById(R.id.sitecompanyphonelayout);
		handleClickOnLayout(sitecompanyphonelayout, editSiteCompanyPhone);

		sitecompanyfaxlayout = (LinearLayout) findViewById(R.id.sitecompanyfaxlayout);
		handleClickOnLayout(sitecompanyfaxlayout, editSiteCompanyFax);

		sitecompanyemaillayout = (LinearLayout) findViewById(R.id.sitecompanyemaillayout);
		// The site email row gets the same focus-loss check as the company email.
		handleClickOnMailLayout(sitecompanyemaillayout, editSiteCompanyEmail);

		sitecompanyoperatorlayout = (LinearLayout) findViewById(R.id.sitecompanyoperatorlayout);
		handleClickOnLayout(sitecompanyoperatorlayout, editSiteCompanyOperator);

		sitecompanycommmentslayout = (LinearLayout) findViewById(R.id.sitecompanycommmentslayout);
		handleClickOnLayout(sitecompanycommmentslayout, editSiteCompanyComments);

		sitecompanycustomfieldslayout = (LinearLayout) findViewById(R.id.sitecompanycustomfieldslayout);
		handleClickOnLayout(sitecompanycustomfieldslayout, editSiteCompanyCustomFields);

		ScrollView mainScrollView = (ScrollView) findViewById(R.id.my_scrollView);
		// With FOCUS_BEFORE_DESCENDANTS and touch-mode focus, the scroll view can hold focus
		// itself, leaving no field focused. This is what lets the touch below move focus off a
		// field.
		mainScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		mainScrollView.setFocusable(true);
		mainScrollView.setFocusableInTouchMode(true);

		// Touching the scroll view pulls focus away from the edited field
		mainScrollView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Taking focus here makes the edited field lose it, which runs its focus-loss
				// branch and, for email fields, the validation.
				v.requestFocusFromTouch();
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls
				// and its children still get the event.
				return false;
			}
		});
	}

	/**
	 * Links a row layout to its field. A tap on the row moves focus to the field, and the field's
	 * focus changes drive the keyboard and the cursor. setOnFocusChangeListener replaces any
	 * earlier focus listener on the field.
	 */
	public void handleClickOnLayout(LinearLayout layout, final EditText editText) {
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the field already has focus, clearing it first makes requestFocus gain focus
				// again. The focus-gained branch then runs once more and re-shows the keyboard. If
				// the field has no focus, clearFocus does nothing.
				editText.clearFocus();
				editText.requestFocus();
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// SHOW_FORCED raises the keyboard even though the focus came from a row tap
					// rather than a direct tap on the field.
					imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					editText.setClickable(true);
					// Puts the cursor after the last character. For "Paris" the selection becomes
					// 5, so typing appends.
					editText.setSelection(editText.length());
				} else {
					// Moving the cursor back to 0 on focus loss makes a long value display from
					// its start.
					editText.setSelection(0);
					editText.setClickable(false);
				}
			}
		});
	}

	/**
	 * Works the same way as handleClickOnLayout, except that losing focus also validates the
	 * address.
	 */
	public void handleClickOnMailLayout(LinearLayout layout, final EditText editMailText) {
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editMailText.clearFocus();
				editMailText.requestFocus();
			}
		});

		editMailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					imm.showSoftInput(editMailText, InputMethodManager.SHOW_FORCED);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					editMailText.setClickable(true);
					editMailText.setSelection(editMailText.length());
				} else {
					editMailText.setSelection(0);
					editMailText.setClickable(false);
					// Runs after the cursor reset, so the error shows on a field that is no longer
					// focused.
					Is_Valid_Email(editMailText);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// This hides the keyboard only when some view has focus. onPause does not call
		// storeSettings, so edits are kept only through the save icon.
		super.onPause();

		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Copies all fields into their keys in one edit and writes them with commit. Values are stored
	 * exactly as shown, including the phone formatting and any email that failed the check. Empty
	 * fields are stored as "", which onCreate turns back into hints.
	 */
	public void storeSettings() {
		edit_Prefs_ca6417 = mPrefs_ca6417.edit();

		edit_Prefs_ca6417.putString(KEY_OPERATOR_NAME, editOperatorName.getText().toString());
		edit_Prefs_ca6417.putString(KEY_COMPANY, editCompany.getText().toString());
		edit_Prefs_ca6417.putString(KEY_ADRESSE1, editAdresse1.getText().toString());
		edit_Prefs_ca6417.putString(KEY_ADRESSE2, editAdresse2.getText().toString());
		edit_Prefs_ca6417.putString(KEY_CITY, editCity.getText().toString());
		edit_Prefs_ca6417.putString(KEY_ZIPCODE, editZipCode.getText().toString());
		edit_Prefs_ca6417.putString(KEY_COMPANY_STATE, editCompanyState.getText().toString());
		edit_Prefs_ca6417.putString(KEY_COMPANY_PHONE, editCompanyPhone.getText().toString());
		edit_Prefs_ca6417.putString(KEY_COMPANY_FAX, editCompanyFax.getText().toString());
		edit_Prefs_ca6417.putString(KEY_COMPANY_EMAIL, editCompanyEmail.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITECOMPANY, editSiteComCompany.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITEADRESS1, editsiteComAdress1.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITEADRESS2, editsiteComAdress2.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITECITY, editsiteComCity.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITEZIPCODE, editsiteComZipCode.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITE_COMPANY_STATE, editSiteCompanyState.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITE_COMPANY_PHONE, editSiteCompanyPhone.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITE_COMPANY_FAX, editSiteCompanyFax.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITE_COMPANY_EMAIL, editSiteCompanyEmail.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITE_COMPANY_OPERATOR, editSiteCompanyOperator.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITE_COMPANY_COMMENTS, editSiteCompanyComments.getText().toString());
		edit_Prefs_ca6417.putString(KEY_SITE_COMPANY_CUSTOMFIELDS, editSiteCompanyCustomFields.getText().toString());
		edit_Prefs_ca6417.commit();

	}

	public void Is_Valid_Email(EditText edt) {
		// An empty field is skipped, so a blank email is accepted. An error is set only when there
		// is text and it does not match.
		if (edt.getText().length() > 0 && !isEmailValid(edt.getText().toString())) {
			edt.setError(getString(R.string.txt_email_not_valid));
		}
	}

	public boolean isEmailValid(CharSequence email) {
		matcher = pattern.matcher(email);
		return matcher.matches();
	}
}
