/*
 * Lets the user pick the graph's plot mode and time window from two list dialogs. It starts from
 * the saved preferences, keeps the picks in fields until Save is pressed, then commits them and
 * returns them to the calling activity. The mode is saved as the index into the plot_modes array,
 * and the time is saved as the text of a plot_times entry.
 */
package com.selmeTra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selmeTra.widgets.CustomDialogClass;

import java.util.Arrays;

/**
 * Graph settings: the plot mode (trend or FIFO) and the time window. They are stored as strings
 * under "mode" and "time" in the app's preferences and returned to GraphActivity as the int extras
 * "mode" and "time" (minutes).
 */
public class PlotSettings extends GeneralActivity {

    /**
     * Used when no time has been saved yet. It has to match one of the plot_times entries, or the
     * dialog opens with nothing selected.
     */
    public static String defaultTimeWindow = "1 min";

    String[] modes;
    String[] times;
    int mode;
    String time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modes = getResources().getStringArray(R.array.plot_modes);
        times = getResources().getStringArray(R.array.plot_times);
        // The mode is stored as a string holding an array index, so it is parsed back to an int
        // here.
        mode = Integer.parseInt(mPrefs_ca6417.getString(PLOT_SETTINGS_MODE_KEY, "0"));
        time = mPrefs_ca6417.getString(PLOT_SETTINGS_TIME_KEY, defaultTimeWindow);

        Gen_SetMainLayout(R.layout.plot_settings);
        Gen_HideTitlebar();
        Gen_SetActionbarTitle(getString(R.string.plot_settings), null);
        Gen_SetBottombarFifthIcon(R.drawable.save_blanc, mSaveListener);
        findViewById(R.id.plotMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoice(R.string.plot_mode, modes, mode);
            }
        });
        findViewById(R.id.plotTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf gives -1 when the saved time is not in the array; the dialog then opens
                // with no row checked.
                showChoice(R.string.plot_time, times, Arrays.asList(times).indexOf(time));
            }
        });
        showValues();
    }

    @Override
    public void onCommunicationServiceConnected() {
    }

    private void showValues() {
        ((TextView) findViewById(R.id.txtPlotMode)).setText(modes[mode]);
        ((TextView) findViewById(R.id.txtPlotTime)).setText(time);
    }

    private void showChoice(final int title, final String[] items, int checked) {
        customDialog = new CustomDialogClass(this);
        customDialog.setCancelable(true);
        customDialog.setTitle(title);
        customDialog.setListView(items, checked, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares by reference, not content, to tell which list is open. Only the modes
                // array itself selects the mode branch.
                if (items == modes)
                    mode = position;
                else
                    time = items[position];
                customDialog.dismiss();
                showValues();
            }
        });
        customDialog.show();
    }

    View.OnClickListener mSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // commit() writes the preferences before the result is returned, so a caller that
            // reads them back sees the new values.
            mPrefs_ca6417.edit()
                    .putString(PLOT_SETTINGS_MODE_KEY, String.valueOf(mode))
                    .putString(PLOT_SETTINGS_TIME_KEY, time)
                    .commit();
            Intent result = new Intent();
            result.putExtra("mode", mode);
            // Removes the " min" suffix, so "5 min" becomes 5. A time entry with any other suffix
            // would fail to parse here.
            result.putExtra("time", Integer.parseInt(time.replace(" min", "")));
            setResult(RESULT_OK, result);
            finish();
        }
    };
}
