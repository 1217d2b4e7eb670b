package com.selmeTra.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeTra.GeneralActivity;
import com.selmeTra.R;

/**
 * The app's dialog: a title bar with an icon, a message, a single-choice list or a view of the
 * caller's, a "do not show again" box for the reminders, and the Ok, Yes and Cancel buttons, each
 * shown once the caller sets it. The buttons do not dismiss the dialog; their listeners do.
 */
public class CustomDialogClass extends Dialog {

    /** The adapter of the list dialog on screen (one at a time). */
    public static ChoiceAdapter adapter;

    public CustomDialogClass(Context context) {
        super(context);
        // Must come before setContentView; Android throws once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        // Applied after setContentView so the dialog spans the screen width and wraps its
        // content's height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The window title feature is off, so the title goes to the layout's own TextView.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.dialogTitle)).setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.dialogTitle)).setText(titleId);
    }

    /**
     * Hides the whole header, icon included.
     */
    public void hideTitle() {
        findViewById(R.id.dialogHeader).setVisibility(View.GONE);
    }

    public void setIcon(int resId) {
        ImageView icon = (ImageView) findViewById(R.id.dialogIcon);
        icon.setImageResource(resId);
        icon.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        TextView text = (TextView) findViewById(R.id.dialogMessage);
        text.setText(message);
        text.setVisibility(View.VISIBLE);
    }

    /**
     * Each call adds another child. A view that already has a parent makes addView throw
     * IllegalStateException.
     */
    public void setView(View view) {
        ((FrameLayout) findViewById(R.id.dialogContent)).addView(view);
    }

    /**
     * Replaces the shared static adapter. A checked value of -1 leaves no row checked.
     */
    public void setListView(String[] items, int checked, AdapterView.OnItemClickListener listener) {
        adapter = new ChoiceAdapter(getContext(), items);
        adapter.setSelectedItem(checked);
        ListView list = (ListView) findViewById(R.id.dialogList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        list.setVisibility(View.VISIBLE);
    }

    /** Shows the "do not show again" box; ticking it turns the reminder stored under key off. */
    public void setReminder(final String key) {
        CompoundButton box = (CompoundButton) findViewById(R.id.dialogReminder);
        box.setVisibility(View.VISIBLE);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticked stores false under key, which turns the reminder off. commit writes
                // synchronously.
                GeneralActivity.mPrefs_ca6417.edit().putBoolean(key, !isChecked).commit();
            }
        });
    }

    public void setButtonOk(String text, View.OnClickListener listener) {
        setButton(R.id.dialogOk, text, listener);
    }

    public void setButtonYes(String text, View.OnClickListener listener) {
        setButton(R.id.dialogYes, text, listener);
    }

    public void setButtonCancel(String text, View.OnClickListener listener) {
        setButton(R.id.dialogCancel, text, listener);
    }

    /**
     * A button stays hidden until its setter runs. Clicking it leaves the dialog open unless the
     * listener dismisses it.
     */
    private void setButton(int id, String text, View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    /** The items of a list dialog, the selected one checked. */
    public static class ChoiceAdapter extends ArrayAdapter<String> {

        private int selectedItem = -1;

        ChoiceAdapter(Context context, String[] items) {
            super(context, android.R.layout.simple_list_item_single_choice, items);
        }

        /**
         * Redraws the rows so the check mark moves at once.
         */
        public void setSelectedItem(int position) {
            selectedItem = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
            // Set on every row, since a recycled row keeps the checked state of the position it
            // showed before.
            row.setChecked(position == selectedItem);
            return row;
        }
    }
}
