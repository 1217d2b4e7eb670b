/*
 * Feeds a list view with records, snapshots or tags, chosen by the type byte given at
 * construction, and in records or snapshots mode inserts date header rows into the same list.
 * setContent stores the list and resets selection and grouping state. It then calls initialize,
 * which counts the selectable items and, for records and snapshots, calls setData to insert a
 * Header wherever the calendar day changes, recording each position in mSeparatorsSet. getView
 * uses those positions to choose a header or an item row. Checkbox changes and selectUnselectAll
 * edit mSelectionList and tell the listener whether everything is now selected.
 */
package com.selmeTra;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selmeTra.database.Adress;
import com.selmeTra.database.BDDManager;
import com.selmeTra.database.RecordDetails;
import com.selmeTra.database.ScreenshotDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class GroupedAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, and setData inserts Header rows into it, so the list passed
     * to setContent gains the headers too.
     */
    private List mData;
    /**
     * Positions of Header rows in mData; setData inserts headers in ascending order, so a position
     * recorded earlier is never shifted by a later insert.
     */
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Date of the latest header made by setData; while it is null the next item starts a new
     * group, so it is reset whenever content changes.
     */
    private Date lastDate;
    /**
     * One of EXTRA_RECORDS, EXTRA_SNAPSHOTS or EXTRA_TAGS; it decides how rows are counted,
     * grouped, enabled and bound.
     */
    private byte mCurrentType;
    /**
     * Item count captured in initialize() before headers are inserted. Select-all compares the
     * selection size against it, so header rows and tags with children are never counted as
     * selectable.
     */
    private int count = 0;
    /**
     * Image paths whose snapshot finished loading; cleared on every content or status change.
     */
    List<String> imageLoaded = new ArrayList<String>();
    DataFormatting formatingMeasure;
    /**
     * Selected items, matched with contains and remove, so the equality of the item classes
     * decides matches; cleared on every content or status change.
     */
    public List mSelectionList = new ArrayList();
    boolean statusChanged = false;
    SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd, yyyy");
    public ImageLoader imageLoader;
    DisplayImageOptions options;
    private long TotalRowCount;

    SelectionChangeListener mListener;


    public interface SelectionChangeListener {

        public void selectionChanged(byte _event);
    }

    public static final byte DEFAULT_EXTRA_VALUE = 0;
    public static final byte EXTRA_RECORDS = 1;
    public static final byte EXTRA_SNAPSHOTS = 2;
    public static final byte EXTRA_TAGS = 3;

    /**
     * STATUS_NORMAL uses the plain row layout; STATUS_DELETE uses the delete layout and binds
     * checkboxes to mSelectionList; any other value still uses the delete layout but binds no
     * checkboxes.
     */
    public byte mCurrentStatus;
    public static final byte STATUS_DEFAULT = 0;
    public static final byte STATUS_DELETE = 1;
    public static final byte STATUS_NORMAL = 2;

    public static final String SEPARATOR = "\u2022";

    public static final String TYPE_EXTRA = "TYPE";

    /**
     * Leaves mData null, so setContent must be called before rows are needed; getCount returns 0
     * until then.
     */
    public GroupedAdapter(Context context, byte type, byte status, SelectionChangeListener _listener) {

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCurrentType = type;
        this.mCurrentStatus = status;
        mContext = context;
        mListener = _listener;
        InitImageLoader();
        formatingMeasure = new DataFormatting();
    }

    public GroupedAdapter(Context context, List data, byte type, byte status, SelectionChangeListener _listener) {

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCurrentType = type;
        this.mCurrentStatus = status;
        // Runs before mContext, mListener and formatingMeasure are assigned, which works because
        // initialize and setData use none of them.
        setContent(data);
        mContext = context;
        mListener = _listener;
        InitImageLoader();
        formatingMeasure = new DataFormatting();
    }

    public void changeCurrentStatus(byte status) {

        if (mCurrentStatus != status)
            statusChanged = true;
        mCurrentStatus = status;
        // Selection is dropped on every call, even when the status is unchanged, and the rows are
        // redrawn with the matching layout.
        mSelectionList.clear();
        imageLoaded.clear();
        notifyDataSetChanged();
    }

    private void InitImageLoader() {

        imageLoader = ImageLoader.getInstance();

        // Clears the disk cache of the shared loader instance each time an adapter is created.
        imageLoader.clearDiscCache();

        // Shows the block icon while an image loads and for an empty URI, and draws loaded images
        // with corners rounded by 5 pixels.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_menu_block).showImageForEmptyUri(R.drawable.ic_menu_block).displayer(new RoundedBitmapDisplayer(5)).build();
    }

    private void initialize() {

        imageLoaded.clear();

        if (mCurrentType == EXTRA_RECORDS || mCurrentType == EXTRA_SNAPSHOTS) {

            // Taken before setData inserts headers, so only real items count; five records over
            // two days give count 5 and then seven rows.
            count = mData.size();
            setData();
        }
        else if (mCurrentType == EXTRA_TAGS){

            // tags that have children cannot be selected, so they are not counted
            count = 0;
            for (Object tag : mData)
                if (!BDDManager.BDD_AdressHasChildren(((Adress) tag).getName()))
                    count++;
        }
        notifyDataSetChanged();
    }

    private void addSeparatorItem(Object item, int position) {

        // Inserting shifts every later item in mData down by one position.
        this.mData.add(position, item);
        mSeparatorsSet.add(position);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    public boolean isAllDataSelected() {

        // Uses >= rather than ==, so a selection larger than count also reads as full.
        return mSelectionList.size() >= count;
    }

    /**
     * Events passed to the listener: SELECT_ALL means partly or not selected, UNSELECT_ALL means
     * everything is selected. Only Adress, RecordDetails and ScreenshotDetails are added, so
     * Header rows are skipped.
     */
    public void selectUnselectAll() {

        byte _event = DatabaseListActivity.SELECT_ALL;

        // Exactly count selected items means everything is selected, so the call unselects;
        // otherwise it adds each selectable item not yet present.
        if (mSelectionList.size() == count) {

            mSelectionList.clear();
        }
        else {

            for (Object obj:mData) {

                if (!mSelectionList.contains(obj)) {

                    if (obj instanceof Adress) {

                        // Tags with children are skipped, as initialize skipped them when
                        // counting, so a full selection reaches exactly count.
                        if (!BDDManager.BDD_AdressHasChildren(((Adress) obj).getName()))
                            mSelectionList.add(obj);
                    }
                    else if (obj instanceof RecordDetails) {

                        mSelectionList.add(obj);
                    }
                    else if (obj instanceof ScreenshotDetails) {

                        mSelectionList.add(obj);
                    }
                }
            }

            if (isAllDataSelected())
                _event = DatabaseListActivity.UNSELECT_ALL;
        }

        // SELECT_ALL is sent after a clear, or after adding when the selection still falls short
        // of count.
        mListener.selectionChanged(_event);
    }

    public void setContent(List objects) {

        this.mData = objects;
        mSelectionList.clear();
        mSeparatorsSet.clear();
        // Reset before initialize so grouping starts fresh and the first item always gets a
        // header.
        lastDate = null;
        statusChanged = false;
        imageLoaded.clear();
        initialize();
        notifyDataSetChanged();
    }

    public void clearContent() {

        // Empties the stored list itself, so the list that was passed to setContent is emptied
        // too.
        mData.clear();
        mSelectionList.clear();
        mSeparatorsSet.clear();
        lastDate = null;
        count = 0;
        statusChanged = false;
        imageLoaded.clear();
        notifyDataSetChanged();
    }

    /**
     * Walks the list while it grows: after a header is inserted at i the item moves to i+1, the
     * loop reaches it next and finds its day equal to lastDate. Items dated Mon, Mon, Tue become
     * header(Mon), Mon, Mon, header(Tue), Tue, with separators at 0 and 3.
     */
    public void setData() {

        if (mData == null)
            return;

        try {

            for (int i = 0; i < mData.size(); i++) {

                Date itemDate = null;

                if (mData.get(i) instanceof RecordDetails)
                    itemDate = ((RecordDetails) mData.get(i)).date;
                else if (mData.get(i) instanceof ScreenshotDetails)
                    itemDate = ((ScreenshotDetails) mData.get(i)).date;

                if (lastDate == null) {

                    Header header = new Header();

                    header.date = itemDate;

                    addSeparatorItem(header, i);
                    lastDate = itemDate;
                }
                else if ((lastDate.getDate() != itemDate.getDate()) || (lastDate.getMonth() != itemDate.getMonth()) || (lastDate.getYear() != itemDate.getYear())) {

                    Header header = new Header();

                    header.date = itemDate;

                    addSeparatorItem(header, i);
                    lastDate = itemDate;
                }
            }
        }
        catch (Exception e) {

            TotalRowCount = 0L;
        }
    }

    public int getItemViewType(int position) {

        // Any position not recorded as a separator is an item row, which covers every tag row
        // because tag lists get no headers.
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {

        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {

        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {

        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {

        // Returning false makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {


        // Header rows are disabled so they can't be clicked; tag lists have no headers, so every
        // row is enabled.
        if (mCurrentType == EXTRA_RECORDS || mCurrentType == EXTRA_SNAPSHOTS) {

            return !mSeparatorsSet.contains(position);
        }
        else {
            
            return true;
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every branch below inflates a fresh row, so convertView is never reused and no listener
        // carries over from another item.
        View view = convertView;

        // For an empty list a plain unbound item row is returned.
        if (mData.isEmpty()) {

            view = mInflater.inflate(R.layout.recordlistitem, null);

            return view;
        }

        int type = getItemViewType(position);

        if (position == getCount() - 1 && count < TotalRowCount) {

            view = mInflater.inflate(R.layout.recordlistitem, null);
        }
        else {

            switch (type) {

                case TYPE_ITEM:

                    if (mCurrentStatus == STATUS_NORMAL) {

                        view = mInflater.inflate(R.layout.recordlistitem, null);
                    }
                    else {

                        view = mInflater.inflate(R.layout.layout_delete_item, null);
                    }

                    // The cast follows mCurrentType; item positions never hold a Header, because
                    // every header position is typed as a separator.
                    switch (mCurrentType) {

                        case EXTRA_RECORDS:

                                getRecordView(view, (RecordDetails) mData.get(position));
                            break;

                        case EXTRA_SNAPSHOTS:

                                getSnapshotView(view, (ScreenshotDetails) mData.get(position));

                            break;

                        case EXTRA_TAGS:

                                getTagView(view, (Adress) mData.get(position));
                            break;
                    }
                    break;

                case TYPE_SEPARATOR:

                    view = mInflater.inflate(R.layout.recordlistheader, null);
                    getHeaderView(view, position);
                    break;
            }
        }

        return view;
    }

    private void getHeaderView(View convertView, int position) {

        // If the position holds anything other than a Header, the layout's default text is left as
        // it is.
        if (mData.get(position) instanceof Header) {

            Date date= ((Header) mData.get(position)).date;

            ((TextView) convertView.findViewById(R.id.RecordDate)).setText(getDateFormatFromDate(date));
        }
    }

    /**
     * Record rows hide the snapshot image and show the record ID, the record time and the
     * formatted measurements.
     */
    private void getRecordView(View convertView, RecordDetails record) {

        (convertView.findViewById(R.id.imgSnapshot)).setVisibility(View.GONE);

        ((TextView) convertView.findViewById(R.id.txtLocation)).setText("#"+ record.getRecordID());

        ((TextView) convertView.findViewById(R.id.txtTimeCreation)).setText(DateFormat.format("kk:mm", record.time));

        ((TextView) convertView.findViewById(R.id.txtContent)).setText(getContent(record));

        // The checked state is set before the listener is attached, so binding a row does not
        // itself change mSelectionList or notify the listener.
        if (mCurrentStatus == STATUS_DELETE) {

            convertView.findViewById(R.id.checkDelete).setTag(record);
            ((CheckBox) convertView.findViewById(R.id.checkDelete)).setChecked(mSelectionList.contains(record));
            ((CheckBox) convertView.findViewById(R.id.checkDelete)).setOnCheckedChangeListener(mCheckChangeListener);
        }
    }

    /**
     * Builds the measurement line for the record's mode, and a mode outside the three cases keeps
     * BDDManager.emptyField; for MODE_STANDARD_OHMAMPERE the result reads Z=<impedance><Z unit>,
     * SEPARATOR, I=<current><A unit>.
     */
    private String getContent(RecordDetails record) {

        String content = BDDManager.emptyField;


        String current = null;
        String impedance = null;

        switch (record.getModes()) {

            case RecordDetails.MODE_NORMAL:

                    current = formatingMeasure.currentFormat(record.getI(), record.isClampOpened(), record.isLowBat());
                    current += DataFormatting.getAUnit();

                content = "I=" + current;

                break;

            case RecordDetails.MODE_STANDARD_OHMAMPERE:

                    current = formatingMeasure.currentFormat(record.getI(), record.isClampOpened(), record.isLowBat());
                    current += DataFormatting.getAUnit();

                impedance = formatingMeasure.impedanceFormat(record.getZ(), record.isClampOpened(), record.isLowBat(), record.isHigh_Z_Loop());
                impedance += DataFormatting.getZUnit();
                content = "Z=" + impedance + " " + SEPARATOR + " I=" + current;

                break;

            case RecordDetails.MODE_EXPERT_OHMAMPERE:

                    current = formatingMeasure.currentFormat(record.getI(), record.isClampOpened(), record.isLowBat());
                    current += DataFormatting.getAUnit();

                    impedance = formatingMeasure.impedanceFormat(record.getZ(), record.isClampOpened(), record.isLowBat(), record.isHigh_Z_Loop());
                    impedance += DataFormatting.getZUnit();

                // Resistance is formatted with impedanceFormat and the Z unit, and inductance is
                // passed isR_Equal_Z where the others get isHigh_Z_Loop.
                String resistance = formatingMeasure.impedanceFormat(record.getR(), record.isClampOpened(), record.isLowBat(), record.isHigh_Z_Loop());
                resistance += DataFormatting.getZUnit();

                String inductance = formatingMeasure.inductanceFormat(record.getL(), record.isClampOpened(), record.isLowBat(), record.isR_Equal_Z());
                inductance += DataFormatting.getLUnit();

                String voltage = formatingMeasure.voltageFormat(record.getU(), record.isClampOpened(), record.isLowBat(), record.isHigh_Z_Loop());
                voltage += DataFormatting.getVUnit();

                content = "Z=" + impedance + " " + SEPARATOR + " R=" + resistance + " " + SEPARATOR + " L=" + inductance + " " + SEPARATOR + " I=" + current + " " + SEPARATOR + " V=" + voltage;

                break;
        }

        return content;
    }

    private void getSnapshotView(View convertView, final ScreenshotDetails snapshot) {

        (convertView.findViewById(R.id.imgSnapshot)).setVisibility(View.VISIBLE);
        // Loads the image file through a file URI built from its path; the text fields below are
        // filled whether or not loading finishes.
        imageLoader.displayImage("file://" + snapshot.getImagepath(), (ImageView) convertView.findViewById(R.id.imgSnapshot), options, new ImageLoadingListener() {

            public void onLoadingStarted(String imageUri, View view) {

            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // Only successful loads are recorded; failed or cancelled loads leave imageLoaded
                // unchanged.
                imageLoaded.add(snapshot.getImagepath());
            }

            public void onLoadingCancelled(String imageUri, View view) {

            }

        });

        ((TextView) convertView.findViewById(R.id.txtContent)).setText(snapshot.getBluetoothName());
        ((TextView) convertView.findViewById(R.id.txtLocation)).setText(DateFormat.format("kk:mm", snapshot.date));
        ((TextView) convertView.findViewById(R.id.txtTimeCreation)).setText(mContext.getString(R.string.mode_label) + " " +snapshot.getMode());

        // Same binding order as record rows: item tag, then checked state, then listener.
        if (mCurrentStatus == STATUS_DELETE) {

            convertView.findViewById(R.id.checkDelete).setTag(snapshot);
            ((CheckBox) convertView.findViewById(R.id.checkDelete)).setChecked(mSelectionList.contains(snapshot));
            ((CheckBox) convertView.findViewById(R.id.checkDelete)).setOnCheckedChangeListener(mCheckChangeListener);
        }
    }

    private void getTagView(View convertView, Adress tag) {

        convertView.findViewById(R.id.imgSnapshot).setVisibility(View.GONE);
        convertView.findViewById(R.id.layoutExtra).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.txtContent)).setText(tag.getName());

        if (mCurrentStatus == STATUS_DELETE) {

            // A tag with children gets a disabled checkbox with no tag, so the change listener
            // ignores it and it never enters mSelectionList.
            if (BDDManager.BDD_AdressHasChildren(tag.getName())) {

                convertView.findViewById(R.id.checkDelete).setEnabled(false);
            }
            else {

                convertView.findViewById(R.id.checkDelete).setTag(tag);
                ((CheckBox) convertView.findViewById(R.id.checkDelete)).setChecked(mSelectionList.contains(tag));
                ((CheckBox) convertView.findViewById(R.id.checkDelete)).setOnCheckedChangeListener(mCheckChangeListener);
            }
        }
    }

    public String getDateFormatFromDate(Date d) {

        // Uses the medium date style of the locale in the resources' configuration rather than the
        // JVM default locale.
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, mContext.getResources().getConfiguration().locale).format(d);
    }

    /**
     * Shared by every row's checkbox; the row's item is read back from the view tag set during
     * binding.
     */
    private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
            Object tag = checkbox.getTag();
            // Views with no tag, such as the disabled checkbox of a tag with children, are
            // ignored.
            if (tag != null)
            {
                if (tag instanceof Adress || tag instanceof RecordDetails || tag instanceof ScreenshotDetails) {

                    if (isChecked)
                        mSelectionList.add(tag);
                    else
                        mSelectionList.remove(tag);

                    // The listener is notified after every change; with count 3, checking the
                    // third item sends UNSELECT_ALL and then unchecking any one sends SELECT_ALL.
                    if (isAllDataSelected()) {

                        mListener.selectionChanged(DatabaseListActivity.UNSELECT_ALL);
                    }
                    else {

                        mListener.selectionChanged(DatabaseListActivity.SELECT_ALL);
                    }
                }
            }
        }
    };

    /**
     * Marker row that carries the date of a group; setData inserts these into mData and
     * getHeaderView shows their date.
     */
    class Header {

        Date date;
    }
}
