/*
 * Lets the user attach a camera photo and a typed comment to the record passed in the intent, then
 * save it. Tapping the picture button reserves a new image path and hands a FileProvider URI for
 * it to the camera app. Only an OK result from that request commits the path as photoPath and
 * photoName. The save button in the bottom bar passes the comment and the last accepted photo to
 * Gen_addRecord and closes the screen; if no photo was taken, both photo values stay empty
 * strings.
 */
package com.selmeTra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.io.File;

import communication.InstanceCommunicationCallBack;
import communication.Record;

/**
 * Saves the record given in the "record_extra" extra with a comment and a photo taken through
 * the camera app.
 */
public class TakePictureActivity extends GeneralActivity {

    /**
     * onActivityResult matches this code to tell the camera's reply from any other result.
     */
    static final int REQUEST_TAKE_PICTURE = 90;

    Record mRecord;
    String photoPath = "";
    String photoName = "";
    /**
     * Path reserved for the capture in progress. It is kept apart from photoPath so that a
     * cancelled capture leaves the last accepted photo, or the empty strings, in place.
     */
    private String pendingPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecord = getIntent().getParcelableExtra("record_extra");
        Gen_SetMainLayout(R.layout.layout_camera);
        Gen_HideTitlebar();
        Gen_SetActionbarTitle(getString(R.string.save_record), null);
        Gen_SetBottombarFifthIcon(R.drawable.save_blanc, mSaveListener);
        findViewById(R.id.btnTakePicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingPath = SDCardManager.generateImagepath(TakePictureActivity.this, "Photo");
                // The authority must match a provider declared for the folder generateImagepath
                // returns; otherwise getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(TakePictureActivity.this, getPackageName() + ".provider", new File(pendingPath));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Lets the camera app write the picture through the URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_TAKE_PICTURE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves photoPath and photoName as they were.
        if (requestCode == REQUEST_TAKE_PICTURE && resultCode == RESULT_OK) {
            photoPath = pendingPath;
            photoName = new File(pendingPath).getName();
        }
    }

    @Override
    public Record getmCurrentRecord() {
        return mRecord;
    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

    public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        public void notificationConnectionLost(String cause) {
            Gen_DisplayConnectionLost_GoHome();
        }
    };

    View.OnClickListener mSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The comment is read only when Save is tapped, so any edit made before then is kept.
            Gen_addRecord(((EditText) findViewById(R.id.editTextDialogUserInput)).getText().toString(), photoPath, photoName);
            finish();
        }
    };
}
