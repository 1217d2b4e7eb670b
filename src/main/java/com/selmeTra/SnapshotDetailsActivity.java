/*
 * Shows one saved snapshot, found by its image path, with its image, date, location, device and
 * mode. Its comment is saved on every keystroke, and Delete removes the record and its file. If no
 * record matches, the screen closes straight away. RESULT_OK is set only on delete.
 */
package com.selmeTra;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmeTra.database.BDDManager;
import com.selmeTra.database.ScreenshotDetails;

/**
 * Shows a saved snapshot ("ID" extra = its image path) with its details, edits its comment and
 * deletes it. RESULT_OK tells the list that the snapshot was deleted.
 */
public class SnapshotDetailsActivity extends GeneralActivity {

    ScreenshotDetails mScreenshot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "ID" extra is the image path, which also serves as the record's key.
        mScreenshot = BDDManager.BDD_GetScreenshotWithID(getIntent().getStringExtra("ID"));
        if (mScreenshot == null) {
            finish();
            return;
        }
        Gen_SetMainLayout(R.layout.activity_snapshot_details);
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.Snapshot), null);
        Gen_SetBottombarFifthIcon(R.drawable.delete_blanc, mDeleteListener);

        // Shows a placeholder icon when the image URI is empty.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_menu_block)
                .build();
        ImageLoader.getInstance().displayImage("file://" + mScreenshot.getImagepath(), (ImageView) findViewById(R.id.ImgPhoto), options);

        String location = mScreenshot.getLocation();
        ((TextView) findViewById(R.id.txtDetails)).setText(mScreenshot.getDate() + "\n"
                + (BDDManager.emptyField.equals(location) ? getString(R.string.no_gps_location) : location) + "\n"
                + mScreenshot.getBluetoothName() + " " + mScreenshot.getSerialNumber() + "\n"
                + mScreenshot.getMode() + " - " + mScreenshot.getType());

        EditText comment = (EditText) findViewById(R.id.editDescription);
        comment.setText(mScreenshot.getComment());
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes to the database on every text change, so there is no separate save step.
                mScreenshot.setComment(s.toString());
                BDDManager.BDD_UpdateScreenshot(mScreenshot);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onCommunicationServiceConnected() {
    }

    View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes the database record first, then the image file at the same path.
            BDDManager.BDD_RemoveScreenshotWithID(mScreenshot.getImagepath());
            SDCardManager.deleteFile(SnapshotDetailsActivity.this, mScreenshot.getImagepath());
            setResult(RESULT_OK);
            finish();
        }
    };
}
