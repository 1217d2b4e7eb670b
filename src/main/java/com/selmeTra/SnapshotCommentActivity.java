/*
 * Lets the user attach a text comment to a screenshot already stored in the database, found by the
 * image path that arrives in the SNAPSHOT_PATH extra. A TextWatcher keeps the comment field in
 * step with the text box, which lets onConfigurationChanged rebuild the layout and refill the box.
 * The save button writes the comment to the matching ScreenshotDetails row and closes the screen.
 */
package com.selmeTra;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.selmeTra.database.BDDManager;
import com.selmeTra.database.ScreenshotDetails;

import communication.InstanceCommunicationCallBack;
import communication.Record;

public class SnapshotCommentActivity extends GeneralActivity {

    /**
     * Extra key the launching intent must supply in its extras; its value is the lookup key used
     * when saving.
     */
    public static final String SNAPSHOT_PATH = "path";

    /**
     * Copy of the comment box text, updated on every edit and used to refill the box after a
     * configuration change.
     */
    String comment = "";
    String imagePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is used without a null check, so the intent must carry extras that include
        // this key.
        imagePath = getIntent().getExtras().getString(SNAPSHOT_PATH);
        Gen_SetMainLayout(R.layout.layout_camera);
        Gen_HideTitlebar();
        Gen_SetActionbarTitle(getString(R.string.save_snapshot),null);
        Gen_SetBottombarFifthIcon(R.drawable.save_blanc, mSaveListener);
        // Hides the capture button of layout_camera; saving goes through the bottom bar icon set
        // just above.
        findViewById(R.id.btnTakePicture).setVisibility(View.GONE);
        ((EditText)findViewById(R.id.editTextDialogUserInput)).addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole screen in place; the text is refilled from comment before the watcher
        // is attached to the new box.
        Gen_OnCreate();
        Gen_SetMainLayout(R.layout.layout_camera);
        Gen_HideTitlebar();
        Gen_SetActionbarTitle(getString(R.string.save_snapshot),null);
        Gen_SetBottombarFifthIcon(R.drawable.save_blanc, mSaveListener);
        findViewById(R.id.btnTakePicture).setVisibility(View.GONE);
        ((EditText)findViewById(R.id.editTextDialogUserInput)).setText(comment);
        ((EditText)findViewById(R.id.editTextDialogUserInput)).addTextChangedListener(mTextWatcher);
    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

    @Override
    public Record getmCurrentRecord() {
        return mCurrentRecord;
    }

    public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        public void notificationConnectionLost(String cause) {
            Gen_DisplayConnectionLost_GoHome();
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        // setText fires the watcher added in onCreate, so comment is also updated from the
        // restored text.
        String saved_comment = savedInstanceState.getString("Comment");
        ((EditText)findViewById(R.id.editTextDialogUserInput)).setText(saved_comment);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Stored under "Comment", the key read back in onRestoreInstanceState.
        outState.putString("Comment",((EditText)findViewById(R.id.editTextDialogUserInput)).getText().toString());
    }

    /**
     * listener used to trigger save snapshot information in database.
     * */
    public View.OnClickListener mSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the box again rather than relying on the watcher's copy.
            comment = ((EditText)findViewById(R.id.editTextDialogUserInput)).getText().toString();
            // The record is looked up by its image path. If none matches, nothing is written, but
            // the screen still closes.
            ScreenshotDetails sd = BDDManager.BDD_GetScreenshotWithID(imagePath);
            if (sd!=null) {
                sd.setComment(comment);
                BDDManager.BDD_UpdateScreenshot(sd);
            }
            finish();
        }
    };

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the full text from the view rather than from s, so comment equals the box
            // content after each change.
            comment = ((EditText)findViewById(R.id.editTextDialogUserInput)).getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
