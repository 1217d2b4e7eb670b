/*
 * Shows one of five database-backed lists (all records, all snapshots, records or snapshots for
 * one place, or all tag addresses), chosen by a byte extra read in onCreate. The
 * CollectFromDataBase task fills a fresh Content list and the item count in the background, then
 * hands the list to the GroupedAdapter and refreshes the bottom bar on the main thread. A tap
 * opens a details, value, report or map screen. When a details screen returns RESULT_OK, the list
 * drops that row; when the map screen returns FROM_MAP, onPostResume reloads the list. Deletion
 * goes through reminder and confirmation dialogs, switches the adapter into its delete status, and
 * then runs DeleteFromDatabase, which deletes and reloads in one background pass.
 */
package com.selmeTra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.selmeTra.database.Adress;
import com.selmeTra.database.BDDManager;
import com.selmeTra.database.RecordDetails;
import com.selmeTra.database.ScreenshotDetails;
import com.selmeTra.widgets.CustomDialogClass;

import communication.CommunicationService;
import communication.InstanceCommunicationCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import localisation.CheckLocation;
import localisation.MapActivity;

/**
 * Acts as the adapter's selection listener, so select-all and unselect-all changes come back
 * through selectionChanged to update the footer button label.
 */
public class DatabaseListActivity extends GeneralActivity
        implements  GroupedAdapter.SelectionChangeListener{
    /**
     * Rows currently given to the adapter, built from whatever the BDDManager query for the
     * current type returned; onActivityResult also strips GroupedAdapter.Header objects from it.
     */
    public List Content;
    /**
     * Last select or unselect state reported by the adapter; setListContent resets it to
     * SELECT_ALL on every load, and selectionChanged only refreshes the adapter when the reported
     * state differs from it.
     */
    public byte lastSelectionMode;
    /**
     * Returned when the intent has no TYPE extra; it matches no case in the switches below, so no
     * rows, no count and no action-bar buttons beyond the first are set up.
     */
    public static final byte DEFAULT_EXTRA_VALUE = -1;

    public static final byte EXTRA_RECORDS_ALL = 1;
    public static final byte EXTRA_SNAPSHOTS_ALL = 2;
    public static final byte EXTRA_RECORDS_PLACE = 3;
    public static final byte EXTRA_SNAPSHOTS_PLACE = 4;
    public static final byte EXTRA_TAGS_ALL = 5;

    public static final byte SELECT_ALL = 6;
    public static final byte UNSELECT_ALL=7;

    public static final String TYPE_EXTRA = "TYPE";
    public static final String PLACE_EXTRA = "PLACE";

    /**
     * Static, so it is shared by every instance and keeps its last value when a later intent
     * carries no PLACE extra.
     */
    public static String place ="";
    private ListView list;
    private byte type = DEFAULT_EXTRA_VALUE;
    private GroupedAdapter adapter;

    Context mContext = this;
    /**
     * First visible row, updated by the scroll listener and by taps; -1 means nothing has been
     * recorded yet, and it is used to restore the scroll position after a configuration change or
     * when another screen returns.
     */
    public static int lastPosition;
    // the row whose details screen was opened last; scrolling does not change it
    private int clickedPosition;
    /**
     * Total shown in the bottom-bar title; it is static, so onDestroy sets it back to zero so that
     * a later instance does not start with this one's count.
     */
    private static int ItemsCount;
    /**
     * Latest load task, kept so that onDestroy can cancel it.
     */
    CollectFromDataBase task;
    /**
     * Set by onActivityResult and read in onPostResume, which is where the reload actually starts.
     */
    private boolean mReturningWithResult = false;


    LinearLayout footer;
    /**
     * Request codes that onActivityResult tells apart; the report code has no case of its own and
     * falls through to the scroll restore.
     */
    public static final byte REQUEST_CODE_CLICK = 0;
    public static final byte REQUEST_CODE_MAP = 1;
    public static final byte REQUEST_CODE_REPORT = 2;

    /* CREATE AND SETUP THE VIEW */
    /****************************/

    // called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // The layout must be set before any findViewById below, because the list, footer and
        // buttons all come from it.
        super.onCreate(savedInstanceState);
        Gen_SetMainLayout(R.layout.activity_recordslist);

        Gen_HideTitlebar();
        Gen_SetBottombarIconGone();

        //GET THE ACTIVITY TYPE
        type = getIntent().getByteExtra(TYPE_EXTRA,DEFAULT_EXTRA_VALUE);
        // getExtras() is null when the intent carries no extras; the resulting exception is
        // swallowed and place keeps its previous static value.
        try{
            place = getIntent().getExtras().getString(PLACE_EXTRA);
        }catch (Exception e){

        }

        //CREATE THE ADAPTER
        Content = new ArrayList();
        // Reset here and again in onDestroy because the field is static and would otherwise carry
        // a previous instance's scroll position into this one.
        lastPosition =-1;

        // adapter mode: 1 = records, 2 = snapshots, 3 = tags
        byte setupMode=0;
        // The two "all" and "place" variants share one adapter mode, so only the data source
        // differs between them; an unknown type leaves setupMode at 0.
        switch (type){
            case EXTRA_RECORDS_ALL:
            case EXTRA_RECORDS_PLACE:
                setupMode = GroupedAdapter.EXTRA_RECORDS;
                break;
            case EXTRA_SNAPSHOTS_ALL:
            case EXTRA_SNAPSHOTS_PLACE :
                setupMode = GroupedAdapter.EXTRA_SNAPSHOTS;
                break;
            case EXTRA_TAGS_ALL:
                setupMode = GroupedAdapter.EXTRA_TAGS;
                break;
        }
        // The adapter holds this Content list; each later load builds a new one and hands it over.
        adapter  =  new GroupedAdapter(mContext,Content,setupMode,GroupedAdapter.STATUS_NORMAL,this);

        //SETUP THE LISTVIEW
        list = (ListView) findViewById(R.id.RecordList);
        // The adapter is attached while Content is still empty; rows only appear once
        // CollectFromDataBase hands over the loaded list.
        list.setAdapter(adapter);

        list.setOnItemClickListener(mItemClickListener);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Tracks the top visible row while scrolling so that list.setSelection can bring
                // the user back to it later.
                lastPosition  = firstVisibleItem;
            }
        });

        setFooterView();

        setActionbar();


        //COLLECT DATABASE INFOS
        task = new CollectFromDataBase();
        // The bottom bar and footer state are only fully set once this task's onPostExecute runs;
        // until then the waiting indicator from onPreExecute is shown.
        task.execute();

    }

    @Override
    protected void onDestroy() {
        // Cancelling the task stops a load from posting into an activity that is gone, and
        // clearing the adapter drops the loaded rows.
        lastPosition = -1;
        if(task!=null)task.cancel(true);
        adapter.clearContent();
        Gen_HideWaiting();
        ItemsCount =0;
        lastPosition =-1;
        super.onDestroy();
    }

    /* FOOTER RELATED */
    /***********************************/
    View.OnClickListener mDeleteSelected = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(adapter.mSelectionList.isEmpty()){
                return;
            }
            deleteData(false);
        }
    };
    /**
     * Wires the footer's cancel, select-all and delete buttons; onConfigurationChanged calls it
     * again after the layout is inflated anew.
     */
    private void setFooterView(){
        footer = (LinearLayout) findViewById(R.id.layoutFooter);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus(GroupedAdapter.STATUS_NORMAL);
            }
        });

        findViewById(R.id.btnSelectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The waiting indicator stays up until the adapter reports the new state through
                // selectionChanged, which hides it.
                Gen_ShowWaiting(R.string.waiting_msg, -1, 5000);
                adapter.selectUnselectAll();

            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(mDeleteSelected);
    }
    /**
     * When true, it shows the selection footer and hides the fifth bottom-bar icon (INVISIBLE
     * keeps its space); when false, it does the reverse. For an empty list, showing is skipped and
     * the footer keeps its current visibility.
     */
    private void DisplayFooterView(boolean mode){
        if(mode){
            if(Content.isEmpty()){
                return;
            }
            footer.setVisibility(View.VISIBLE);
            if(type==EXTRA_TAGS_ALL){
                Gen_SetActionbarTitle(getString(R.string.delete_from_locations),null);
            }
            findViewById(R.id.btn_BFifth).setVisibility(View.INVISIBLE);
        }else{
            footer.setVisibility(View.GONE);
            if(type==EXTRA_TAGS_ALL){
                Gen_SetActionbarTitle(getString(R.string.select_from_locations),null);
            }
            findViewById(R.id.btn_BFifth).setVisibility(View.VISIBLE);
        }
    }

    // status 1 = selection mode (footer shown), 2 = normal mode
    private void changeStatus(byte status){
        // The select-all label is reset on every status change, so leaving and re-entering
        // selection mode always starts from "select all".
        adapter.changeCurrentStatus(status);
        ((TextView)findViewById(R.id.btnSelectAll)).setText(getString(R.string.select_all));
        DisplayFooterView(status==GroupedAdapter.STATUS_DELETE);
    }

    /* COMPONENTS RELATED */
    /**********************/
    private void setBottombar(){
        String title="";
        boolean mode = true;
        switch (type){
            case EXTRA_RECORDS_ALL:
                title = getString(R.string.Records_Total_Number)+" "+ItemsCount;
                break;
            case EXTRA_SNAPSHOTS_ALL:
                title = getString(R.string.Snapshots_Total_Number)+" "+ItemsCount;
                break;
            case EXTRA_RECORDS_PLACE:
                title = getString(R.string.Records_Total_Number)+" "+ItemsCount;
                mode = false;
                break;
            case EXTRA_SNAPSHOTS_PLACE:
                title = getString(R.string.Snapshots_Total_Number)+" "+ItemsCount;
                mode = false;
                break;
            default:
                break;
        }

        Gen_SetBottombarTitle(title);
        if(mode) {
            // A tap on this icon only enters selection mode (mDeleteAll leads to
            // displayInfoDialogSelected); a long press on the same view deletes everything
            // (mLongDelete leads to displayInfoDialogALL).
            Gen_SetBottombarFifthIcon(R.drawable.delete_blanc, mDeleteAll);
            findViewById(R.id.btn_BFifth).setOnLongClickListener(mLongDelete);
        }
    }

    /**
     * Place lists get the report button and the place name as title; "all" lists get the report
     * and map buttons; the tag list only gets a title, which depends on whether the adapter is in
     * delete status.
     */
    private void setActionbar(){

        Gen_SetActionbarFirstIcon();

        switch (type){
            case EXTRA_RECORDS_PLACE:
            case EXTRA_SNAPSHOTS_PLACE:
                Gen_SetActionbarThirdIcon(R.drawable.report_blanc, mReportButton);
                Gen_SetActionbarTitle(place.toUpperCase(),null);
                break;
            case EXTRA_RECORDS_ALL:
            case EXTRA_SNAPSHOTS_ALL:
                Gen_SetActionbarThirdIcon(R.drawable.report_blanc, mReportButton);
                Gen_SetActionbarSecondIcon(R.drawable.map_blanc, mSwitchListener);
                break;
            case EXTRA_TAGS_ALL:
                if(adapter!=null) {
                    if (adapter.mCurrentStatus == GroupedAdapter.STATUS_DELETE) {
                        Gen_SetActionbarTitle(getString(R.string.delete_from_locations), null);
                    } else {
                        Gen_SetActionbarTitle(getString(R.string.select_from_locations), null);
                    }
                }
                break;
        }
    }
    /**
     * Runs on the background thread from getDataFromDatabase; it builds a new list instead of
     * clearing the old one, so the adapter's current list is left alone until onPostExecute. A
     * null query result leaves Content empty.
     */
    private void setListContent(){
        Content = new ArrayList();
        List data = null;
        switch (type){
            case EXTRA_RECORDS_ALL:
                data = BDDManager.BDD_GetAllRecords();
                break;
            case EXTRA_SNAPSHOTS_ALL:
                data = BDDManager.BDD_GetAllScreenshots();
                break;
            case EXTRA_RECORDS_PLACE:
                data =  BDDManager.BDD_GetRecordsWithLocation(place);
                break;
            case EXTRA_SNAPSHOTS_PLACE:
                data = BDDManager.BDD_GetScreenshotsWithLocation(place);
                break;
            case EXTRA_TAGS_ALL:
                data =  BDDManager.BDD_GetAllAdresses();
                break;
        }
        if(data!=null){
            Content.addAll(data);
        }
        lastSelectionMode = SELECT_ALL;
    }

    /* DIALOG RELATED */
    /*****************/
    View.OnClickListener mDeleteAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mPrefs_ca6417.getBoolean(GeneralActivity.DELETE_REMINDER_KEY, true)) {
                customDialog = new CustomDialogClass(mContext);
                customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
                customDialog.setIcon(R.drawable.info_blanc);
                customDialog.setCancelable(true);
                customDialog.setReminder(GeneralActivity.DELETE_REMINDER_KEY);
                if(type == EXTRA_RECORDS_ALL) {
                    customDialog.setMessage(getString(R.string.first_del_records_click));
                }else{
                    customDialog.setMessage(getString(R.string.first_del_screenshots_click));
                }

                customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        customDialog.dismiss();

                        displayInfoDialogSelected();

                    }

                });
                customDialog.show();
            }else{
               displayInfoDialogSelected();
            }
        }
    };

    /**
     * Same reminder check as mDeleteAll, but the path ends in displayInfoDialogALL, which asks to
     * delete every row of the current list.
     */
    View.OnLongClickListener mLongDelete = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {


            if(mPrefs_ca6417.getBoolean(GeneralActivity.DELETE_REMINDER_KEY, true)) {
                customDialog = new CustomDialogClass(mContext);
                customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
                customDialog.setIcon(R.drawable.info_blanc);
                customDialog.setReminder(GeneralActivity.DELETE_REMINDER_KEY);
                if(type == EXTRA_RECORDS_ALL) {
                    customDialog.setMessage(getString(R.string.first_del_records_click));
                }else{
                    customDialog.setMessage(getString(R.string.first_del_screenshots_click));
                }

                customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        customDialog.dismiss();

                        displayInfoDialogALL();

                    }

                });
                customDialog.show();
            }else{
                displayInfoDialogALL();
            }

            // The long press is consumed, so the tap's selection mode does not open as well.
            return true;
        }
    };
    /**
     * Picks the confirmation text from the list type and from all versus selected; the first
     * assignment is only a fallback for types that match no case. It stores the dialog in mDialog
     * as well as returning it, and deleteData relies on that field.
     */
    private CustomDialogClass showDeleteDialog(boolean all){
        mDialog = new CustomDialogClass(mContext);
        String text = getString(R.string.delete_all_records_msg);

        switch (type){
            case EXTRA_RECORDS_ALL:
                if(all){
                    text=getString(R.string.delete_all_records_msg);
                }else{
                    text = getString(R.string.delete_selected_records_msg);
                }
                break;
            case EXTRA_RECORDS_PLACE:
                if(all){
                    text=getString(R.string.delete_all_records_msg);
                }else{
                    text = getString(R.string.delete_selected_records_msg);
                }
                break;
            case EXTRA_SNAPSHOTS_PLACE:
            case EXTRA_SNAPSHOTS_ALL:
                if(all){
                    text=getString(R.string.delete_all_screenshots_msg);
                }else{
                    text = getString(R.string.delete_selected_screenshots_msg);
                }
                break;
            case EXTRA_TAGS_ALL:
                if(all){
                    text=getString(R.string.delete_all_tags_msg);
                }else{
                    text = getString(R.string.delete_selected_tags_msg);
                }
                break;
        }

        mDialog.setTitle(R.string.delete_title);
        mDialog.setMessage(text);
        mDialog.setCancelable(true);
        mDialog.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener()
        {
            public void onClick(View v) {
                mDialog.dismiss();

            }

        });
        return mDialog;
    }


    /**
     * For the tag list, an extra warning dialog is shown while its own reminder preference is
     * true; every path enters delete status only when Content is not empty.
     */
    private void displayInfoDialogSelected(){
        if (type == EXTRA_TAGS_ALL) {
           if(mPrefs_ca6417.getBoolean(GeneralActivity.DEL_TAG_REMINDER_KEY, true)) {
               customDialog = new CustomDialogClass(mContext);
               customDialog.setMessage(getString(R.string.delete_description_msg));
               customDialog.setCancelable(true);
               customDialog.setTitle(mContext.getResources().getString(R.string.title_warning));
               customDialog.setReminder(GeneralActivity.DEL_TAG_REMINDER_KEY);
               customDialog.setIcon(R.drawable.warning_blanc);

               customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                   public void onClick(View v) {
                       customDialog.dismiss();

                       if (!(Content.isEmpty()))
                           changeStatus(GroupedAdapter.STATUS_DELETE);
                   }

               });
               customDialog.show();
           }else{
               if (!(Content.isEmpty()))
               changeStatus(GroupedAdapter.STATUS_DELETE);
           }
        }else{
            if (!(Content.isEmpty()))
            changeStatus(GroupedAdapter.STATUS_DELETE);
        }
    }

    /**
     * Mirrors displayInfoDialogSelected, but every path ends in deleteData(true) instead of
     * entering delete status, again only when Content is not empty.
     */
    private void displayInfoDialogALL(){
        if (type == EXTRA_TAGS_ALL) {
            if (mPrefs_ca6417.getBoolean(GeneralActivity.DEL_TAG_REMINDER_KEY, true)) {
                customDialog = new CustomDialogClass(mContext);
                customDialog.setMessage(getString(R.string.delete_description_msg));
                customDialog.setCancelable(true);
                customDialog.setTitle(mContext.getResources().getString(R.string.title_warning));
                customDialog.setReminder(GeneralActivity.DEL_TAG_REMINDER_KEY);
                customDialog.setIcon(R.drawable.warning_blanc);

                customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        customDialog.dismiss();

                        if (!(Content.isEmpty()))
                            deleteData(true);
                    }

                });
                customDialog.show();
            } else {
                if (!(Content.isEmpty()))
                    deleteData(true);
            }
        }else{
            if (!(Content.isEmpty()))
                deleteData(true);
        }
    }

    private void deleteData(boolean all){
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once; it runs only if the user confirms with the yes button.
        final DeleteFromDatabase deleteTask = new DeleteFromDatabase(all);
        this.showDeleteDialog(all);
        mDialog.setButtonYes(getString(R.string.btn_ok), new View.OnClickListener()
        {
            public void onClick(View v)
            {

                deleteTask.execute();
                mDialog.dismiss();
            }

        });
        mDialog.show();
    }
    /* LISTENERS AND OTHER */
    /*****************/
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // In delete status taps are not navigation, so nothing is opened here.
            if(adapter.mCurrentStatus == GroupedAdapter.STATUS_DELETE) return;

            lastPosition  = position;
            // Remembered separately from lastPosition so that a RESULT_OK from the details screen
            // removes the tapped row even if the list was scrolled meanwhile.
            clickedPosition = position;

            Intent intent = null;
            switch (type) {

                case EXTRA_RECORDS_ALL:
                case EXTRA_RECORDS_PLACE: {
                    RecordDetails dat = (RecordDetails) adapter.getItem(position);
                    int idRecord = dat.getRecordID();

                    if (BDDManager.BDD_GetRecordWithID(idRecord) == null)
                    {
                        mDialog = showDialog(R.string.title_warning, R.string.invalid_element_msg, R.drawable.warning_blanc);
                        mDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                        mDialog.show();
                        return;
                    }
                    intent = new Intent(mContext, RecordDetailsActivity.class);
                    // The details screen always gets the "all" records type, even when this list
                    // is filtered by place.
                    intent.putExtra(TYPE_EXTRA, EXTRA_RECORDS_ALL);
                    intent.putExtra("ID", idRecord);
                }
                break;
                case EXTRA_SNAPSHOTS_PLACE:
                case EXTRA_SNAPSHOTS_ALL:
                {
                    ScreenshotDetails dat = (ScreenshotDetails) adapter.getItem(position);
                    String IDPhoto = dat.getImagepath();

                    File filepicture = new File(IDPhoto);

                    // The storage check comes before the database check, so an unmounted card is
                    // reported even when the row still exists.
                    if(!SDCardManager.isSDCardMounted(false,filepicture)){
                        mDialog = showDialog(R.string.title_warning, R.string.card_sd_unmounted, R.drawable.warning_blanc);
                        mDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                        mDialog.show();
                        return;
                    }

                    if (BDDManager.BDD_GetScreenshotWithID(IDPhoto) == null) {
                        mDialog = showDialog(R.string.title_warning, R.string.invalid_element_msg, R.drawable.warning_blanc);
                        mDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                        mDialog.show();
                        return;


                    }

                    intent = new Intent(mContext, SnapshotDetailsActivity.class);
                    intent.putExtra(TYPE_EXTRA, EXTRA_SNAPSHOTS_ALL);
                    intent.putExtra("ID", IDPhoto);
                }
                break;
                case EXTRA_TAGS_ALL:
                {
                    Adress adr = (Adress) adapter.getItem(position);

                    if (BDDManager.BDD_GetAdresses(adr.getName()) == null) {
                        mDialog = showDialog(R.string.title_warning, R.string.invalid_element_msg, R.drawable.warning_blanc);
                        mDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                        mDialog.show();
                        return;
                    }

                    // Launch Details Activity
                    CommunicationService.mCurrentAdress = (Adress) (adapter.getItem(position));
                    intent = new Intent(mContext, ValueActivity.class);
                }
                break;
            }

            // intent stays null for an unknown type, in which case nothing is started.
            if(intent!=null)
                startActivityForResult(intent,REQUEST_CODE_CLICK);

        }};

    /**
     * Starts the report screen with this list's type and place, after an info dialog while the
     * report reminder preference is still true.
     */
    public View.OnClickListener mReportButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mPrefs_ca6417.getBoolean(GeneralActivity.REPORT_REMINDER_KEY, true)) {
                customDialog = new CustomDialogClass(mContext);
                customDialog.setMessage(getString(R.string.report_click));
                customDialog.setCancelable(true);
                customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
                customDialog.setIcon(R.drawable.info_blanc);
                customDialog.setReminder(GeneralActivity.REPORT_REMINDER_KEY);
                customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        customDialog.dismiss();

                        Intent intent = new Intent(mContext, ReportsActivity.class);
                        intent.putExtra(TYPE_EXTRA, type);
                        intent.putExtra(PLACE_EXTRA, place);
                        startActivityForResult(intent,REQUEST_CODE_REPORT);
                    }

                });
                customDialog.show();
            }else{
                Intent intent = new Intent(mContext, ReportsActivity.class);
                intent.putExtra(TYPE_EXTRA, type);
                intent.putExtra(PLACE_EXTRA, place);
                startActivityForResult(intent,REQUEST_CODE_REPORT);
            }
        }
    };

    /**
     * Opens the map only when location access is already granted; otherwise it requests
     * permission, and onRequestPermissionsResult opens the map if it is granted.
     */
    View.OnClickListener mSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!CheckLocation.isValidateAccessPermissions(mContext)){
                CheckLocation.requestPermissions(DatabaseListActivity.this);

            }else{
                Intent intent = new Intent(mContext, MapActivity.class);
                intent.putExtra(TYPE_EXTRA, type);
                startActivityForResult(intent,REQUEST_CODE_MAP);
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");

        // location permission request
        if(requestCode == CheckLocation.REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was interrupted; only the first result is
            // checked as the grant decision.
            if(grantResults.length <=0) {
                Log.i(TAG, "User interaction was cancelled.");
            } else if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                Intent intent = new Intent(mContext, MapActivity.class);
                intent.putExtra(TYPE_EXTRA, type);
                startActivityForResult(intent,REQUEST_CODE_MAP);
            }else{
                // Permission denied.
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                        R.string.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Builds a "package:" URI with this app's package name so that the
                                // settings screen opens on this app's details page.
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                snackbar.setActionTextColor(getResources().getColor(R.color.yellowaureolin));


                View snackbarView = snackbar.getView();
                TextView snackbartext = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                snackbartext.setTextColor(ContextCompat.getColor(this, R.color.white));
                snackbar.show();

            }
        }
    }
    /**
     * When the connection is lost, the tag list, which is tied to a device, leaves for the home
     * screen; record and snapshot lists stay open.
     */
    public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

        @Override
        public void notificationConnectionLost(String deviceAdress) {

            if(type == EXTRA_TAGS_ALL)
                Gen_DisplayConnectionLost_GoHome();
            else
                Gen_connectionLostStayHere();
        }
    };

    @Override
    public InstanceCommunicationCallBack getmCallback() {return mCallback;}

    /**
     * Only the tag list runs the base class's connection handling; for the other types a service
     * connection is ignored here.
     */
    @Override
    public void onCommunicationServiceConnected() {
        if(type == EXTRA_TAGS_ALL)
            super.onCommunicationServiceConnected();
    }

    /**
     * Called by the adapter after select-all or unselect-all. The waiting indicator is hidden on
     * every call, even when the state is unchanged; the button label names the action the next tap
     * will take.
     */
    @Override
    public void selectionChanged(byte status){

        if(lastSelectionMode != status) {
            lastSelectionMode = status;
            adapter.notifyDataSetChanged();

        }
        Gen_HideWaiting();
        if(status == SELECT_ALL){
            ((TextView)findViewById(R.id.btnSelectAll)).setText(getString(R.string.select_all));
        }else{
            ((TextView)findViewById(R.id.btnSelectAll)).setText(getString(R.string.unselect_all));
        }
    }

    /**
     * Requests from the details screen, the map screen and the report screen each return here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {
            case REQUEST_CODE_CLICK:
                if(resultCode == RESULT_OK){
                    // Removes by index, so clickedPosition has to still point at the same row;
                    // rows are not reloaded from the database here.
                    Content.remove(clickedPosition);
                    // the date headers are laid out again around the rows that are left
                    for (Iterator it = Content.iterator(); it.hasNext(); )
                        if (it.next() instanceof GroupedAdapter.Header)
                            it.remove();
                    // Handing the adapter the header-free list lets it lay out the date headers
                    // again around the rows that are left.
                    adapter.setContent(Content);
                    // Example: with ItemsCount 1, the decrement gives 0, the title shows 0 and the
                    // adapter is cleared completely.
                    ItemsCount--;
                    setBottombar();
                    if(ItemsCount ==0){
                        adapter.clearContent();
                    }
                }
                break;
            case REQUEST_CODE_MAP:
            // Only FROM_MAP from the map screen marks the list for a reload; any other result
            // leaves the current content as it is.
            if (resultCode == MapActivity.FROM_MAP) {
                super.onActivityResult(requestCode, resultCode, data);
                mReturningWithResult = true;
                }
                break;
            // The report screen and any other request land here and only restore the remembered
            // scroll position.
            default: list.setSelection(lastPosition);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.e(TAG, "onPostResume " + mReturningWithResult);
        // The reload is started here because onActivityResult is delivered before the activity
        // resumes; the flag is cleared on every resume so that each map result triggers exactly
        // one reload.
        if(mReturningWithResult) {
            task = new CollectFromDataBase();
            task.execute();
        }
        mReturningWithResult = false;
    }
    /* ASYNC TASKS */
    /********************/
    public class CollectFromDataBase extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

                // This runs off the main thread and fills a new Content list, so the list the
                // adapter shows is untouched until it is handed the new content in onPostExecute.
                getDataFromDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The bottom bar uses the ItemsCount that was just loaded, and changeStatus leaves any
            // selection mode that was active before the reload.
            setBottombar();
            adapter.setContent(Content);
            changeStatus(GroupedAdapter.STATUS_NORMAL);
            Gen_HideWaiting();
        }

        @Override
        protected void onPreExecute() {

            adapter.clearContent();
            // Clearing the adapter before the load means the old rows are not shown while new ones
            // are being read.
            Gen_ShowWaiting(R.string.waiting_msg,-1,-1);
        }
    }

    /**
     * Loads the rows and then the count; the count comes from a separate count query, and for the
     * tag list ItemsCount is not changed here.
     */
    private void getDataFromDatabase(){
        // setListContent starts a new Content list, so repeated loads replace the list rather than
        // append to it.
        setListContent();

        switch (type) {
            case EXTRA_RECORDS_ALL:
                ItemsCount = BDDManager.BDD_GetRecordsCount();
                break;
            case EXTRA_SNAPSHOTS_ALL:
                ItemsCount = BDDManager.BDD_GetScreenshotsCount();
                break;
            case EXTRA_RECORDS_PLACE:
                ItemsCount = BDDManager.BDD_GetRecordsCountOfPosition(place);
                break;
            case EXTRA_SNAPSHOTS_PLACE:
                ItemsCount = BDDManager.BDD_GetScreenshotsCountOfPosition(place);
                break;
        }
    }
    public class DeleteFromDatabase extends AsyncTask<Void, Void, Void> {
        boolean all;
        public DeleteFromDatabase(boolean all){
            this.all = all;
        }
        @Override
        protected Void doInBackground(Void... params) {

            // Deleting and reloading in the same background pass means the list shown afterwards
            // reflects the database after the delete.
            deleteDataFromDatabase(all);
            getDataFromDatabase();
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            setBottombar();
            adapter.setContent(Content);
            changeStatus(GroupedAdapter.STATUS_NORMAL);

            Gen_HideWaiting();
        }

        @Override
        protected void onPreExecute() {

            // Unlike CollectFromDataBase, the adapter is not cleared here, so the old rows stay
            // visible until onPostExecute hands over the reloaded list.
            Gen_ShowWaiting(R.string.waiting_msg,-1,-1);
        }
    }
   /**
    * With all set, it deletes everything the current list type covers, limited to place for the
    * place lists. Otherwise it deletes each selected element, choosing the delete call by its
    * class, so rows of other classes in the selection are skipped.
    */
   private void deleteDataFromDatabase(boolean all){
       if(all) {
           switch (type) {
               case EXTRA_RECORDS_ALL:
                   BDDManager.BDD_DeleteAllRecords();
                   break;
               case EXTRA_SNAPSHOTS_ALL:
                   BDDManager.BDD_DeleteAllScreenshots();
                   break;
               case EXTRA_RECORDS_PLACE:
                   BDDManager.BDD_DeleteRecordsWithLocation(place);
                   break;
               case EXTRA_SNAPSHOTS_PLACE:
                   BDDManager.BDD_DeleteScreenshotsWithLocation(place);
                   break;
               case EXTRA_TAGS_ALL:
                   BDDManager.BDD_DeleteAllAdresses();
                   break;
           }
       }else{
           Iterator it = adapter.mSelectionList.iterator();
           while(it.hasNext()){
               Object element = it.next();
               if(element instanceof Adress){
                   Adress data = (Adress) element;
                   BDDManager.BDD_DeleteAdress(data.getName());
               }else if(element instanceof RecordDetails){
                   RecordDetails data = (RecordDetails) element;
                   BDDManager.BDD_RemoveRecordWithID(data.getRecordID());
               }else if(element instanceof ScreenshotDetails){
                   ScreenshotDetails data = (ScreenshotDetails) element;
                   BDDManager.BDD_RemoveScreenshotWithID(data.getImagepath());
               }
           }
       }

    }
    /**
     * Inflates the layout again while keeping the same adapter, so the loaded rows and the current
     * selection survive without a database reload.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Read before the views are rebuilt so that the footer can be shown again to match it
        // below.
        byte oldStatus = adapter.mCurrentStatus;

        // The base setup and the layout must come before the findViewById calls below, because the
        // old view references no longer belong to the new layout.
        Gen_OnCreate();
        Gen_SetMainLayout(R.layout.activity_recordslist);

        Gen_HideTitlebar();
        Gen_SetBottombarIconGone();

        //GET THE ACTIVITY TYPE
        type = getIntent().getByteExtra(TYPE_EXTRA,DEFAULT_EXTRA_VALUE);
        try{
            place = getIntent().getExtras().getString(PLACE_EXTRA);
        }catch (Exception e){

        }

        setActionbar();

        //SETUP THE LISTVIEW
        list = (ListView) findViewById(R.id.RecordList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(mItemClickListener);
        // Restores the top row recorded before the change; the scroll listener is attached again
        // afterwards on the new ListView.
        list.setSelection(lastPosition);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                lastPosition  = firstVisibleItem;
            }
        });

        setFooterView();
        setBottombar();
        // Passes true only when the saved status equals 1, which is then taken to mean that the
        // selection footer was open.
        DisplayFooterView(oldStatus==1);

        // The button label is rebuilt from the adapter's current selection because the new layout
        // starts with its default text.
        if(!adapter.isAllDataSelected()){
            ((TextView)findViewById(R.id.btnSelectAll)).setText(getString(R.string.select_all));
        }else{
            ((TextView)findViewById(R.id.btnSelectAll)).setText(getString(R.string.unselect_all));
        }
    }
}
