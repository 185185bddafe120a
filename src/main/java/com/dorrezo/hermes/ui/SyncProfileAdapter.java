/*
 * Backs the list of sync time ranges for one day, each a SyncTimeRange. Those added here wrap
 * ContentValues with begin and end in minutes after midnight (0 to 1440), a sync_method and a
 * sync_day_id. getView inflates each row with a SyncRowHolder whose range field bindRow points at
 * the row's range, and the adapter itself listens to the row's start, end and delete buttons. A
 * start or end click opens a TimePickerDialog and records the clicked row in selectedIndex. The
 * validators and setStartTime or setEndTime then act on that row. Deleted ranges move from items
 * to removedItems.
 */
package com.dorrezo.hermes.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.dorrezo.hermes.R;

import java.util.ArrayList;
import java.util.Calendar;

class SyncProfileAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    
    /**
     * Picker opened by onClick; shared with TimePickerCancelListener and dismissDialog, which both
     * set it back to null. Only one picker is tracked at a time.
     */
    public TimePickerDialog timePicker = null;

    /**
     * One listener instance is passed to every picker this adapter opens, for start and end times
     * alike.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new SyncTimeSetListener(this);

    
    protected Context context;

    protected LayoutInflater inflater;

    /**
     * index of the range being edited
     */
    private int selectedIndex;
    
    /**
     * Written into the sync_day_id of ranges created by appendRange.
     */
    private int dayId;
    
    /**
     * True while a start time is being picked and false for an end time; set in onClick before the
     * picker is shown.
     */
    boolean editingStart;
    
    /**
     * The list passed to the constructor, held by reference, so additions and removals here are
     * seen by the caller; getItemId returns positions into it.
     */
    protected ArrayList items;

    // keeps track of removed ranges
    protected ArrayList removedItems;
    
    /**
     * removedItems is also the caller's list; removeAt appends every deleted range to it.
     */
    SyncProfileAdapter(Context context, ArrayList items, ArrayList removedItems, int day_id) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.removedItems = removedItems;
        this.dayId = day_id;
    }

    /**
     * Cancels an open picker and drops the reference; does nothing when none is open.
     */
    public void dismissDialog() {
        if (timePicker != null) {
            timePicker.cancel();
            timePicker = null;
        }
    }

    /**
     * add new sync range to list and update the view
     */
    private void addItem(SyncTimeRange di) {
        items.add(di);
        notifyDataSetChanged();
    }

    /**
     * begin and end are minutes after midnight, sync_method is the method code and sync_day_id the
     * day the range belongs to.
     */
    public ContentValues buildValues(int id, int start, int end, int type, int day) {

        ContentValues child = new ContentValues();
        
        child.put("begin", start);
        child.put("end", end);
        child.put("sync_method", type);
        child.put("sync_day_id", day);
        return child;
    }
    
    public boolean appendRange() {
        boolean ret = true;
        // With no ranges lastEndTime is 0, so the first range becomes 0 to 60; a last end of 1440
        // (midnight) leaves no room and returns false.
        if (lastEndTime() > 1439) {
            ret = false;
        } else {
            // New range starts where the last one ends. Example: last end 600 (10:00) gives 600 to
            // 660; any last end above 1380 gives an end of 1440.
            addItem(new SyncTimeRange(buildValues(-1, lastEndTime(), defaultEndTime(), 1, dayId)));
        }
        return ret;
    }

    /**
     * Adds a range given as ContentValues when it starts no later than 1439 and lasts at least one
     * minute, and reports whether it was added. Example: begin 1439 with end 1440 is accepted,
     * while begin 600 with end 600 is rejected. Overlap with existing ranges and their order are
     * not checked here.
     */
    public boolean addRange(ContentValues values) {
        boolean res = false;
        if (values.getAsInteger("begin") <= 1439) {
            if (values.getAsInteger("end") - 
                    values.getAsInteger("begin")
                    >= 1 ) {
                addItem(new SyncTimeRange(values));
                res = true;
            }
        } 
        return res;
    }
    
    /**
     * remove Item specified at position
     * 
     * @param position
     */
    public void removeAt(int position) {
        // Out-of-range positions, including -1 from indexOf of a range not in the list, are
        // ignored. The range is recorded in removedItems before it leaves items.
        if ((position >= 0) && (position < getCount())) {
            removedItems.add(items.get(position));
            items.remove(position);
            notifyDataSetChanged();
        }
    }
    
    /**
     * indexOf matches by equals, so the first equal entry is the one removed.
     */
    public void removeRange(SyncTimeRange range)
    {
        removeAt(items.indexOf(range));
    }


    /**
     * number of sync ranges
     */
    public final int getCount() {
        return items.size();
    }

    /**
     * just passthrough for getItem(position)
     * 
     * @return the sync range at the position
     */
    public final Object getItem(int position) {
        return items.get(position);
    }
    
    private SyncTimeRange getRange(int position)
    {
        return (SyncTimeRange)getItem(position);
    }

    /**
     * Row ids are positions, so they shift when a range above is removed.
     */
    public final long getItemId(int position) {
        return position;
    }

    /**
     * creates a view item usually called from parent view.
     * 
     * @return the view of the item
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A negative position returns convertView unchanged.
        if (position >= 0) {
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.sync_profile_setting_element, parent, false);
                // The holder is stored as the view's tag; bindRow and the click handlers read it
                // back from there.
                convertView.setTag(createHolder(convertView));
            } else {
                // existing view - do nothing
                SyncRowHolder holder = (SyncRowHolder)convertView.getTag();
            }

            // always update the row with the range at this position
            bindRow(convertView, getRange(position));
        }
        return convertView;
    }

    /**
     * creates new holder object for row elements
     */
    private SyncRowHolder createHolder(final View newView) {
        // The adapter itself is the click listener for all three buttons; onClick tells them apart
        // by view id.
        SyncRowHolder holder = new SyncRowHolder(this);
        holder.startButton = (Button)newView
                .findViewById(R.id.sync_start_selector);
        holder.endButton = (Button)newView
                .findViewById(R.id.sync_end_selector);
        holder.deleteButton = (ImageButton) newView
                .findViewById(R.id.delete_sync_time);
        
        holder.startButton.setOnClickListener(this);
        holder.endButton.setOnClickListener(this);
        holder.deleteButton.setOnClickListener(this);
        return holder;
    }

    /**
     * Maps the checked state to a sync method: checked gives 1, unchecked 2. The row holder is
     * taken from the button's grandparent view; if any link in that chain is null, the
     * NullPointerException is caught and nothing changes.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        try {
            final View tmpView = (View) compoundButton.getParent()
                    .getParent();
            SyncRowHolder holder = (SyncRowHolder) tmpView
                    .getTag();
            rangeOf(holder)
                .setSyncMethod(
                    b ? 1
                            : 2);
        } catch (NullPointerException e1) {
            // no foul.
        }
    }
    
    /**
     * Writes the range's start and end as clock text following the system 12/24-hour setting, then
     * stores the range in the holder so clicks on this row reach it.
     */
    protected void bindRow(View v, SyncTimeRange o) {
        SyncRowHolder holder = (SyncRowHolder) v.getTag();
        boolean twentyFourHModeOn = false;
        try{
            // An unset setting makes compareTo throw; the exception is caught and 12-hour text is
            // used.
            String is24Menu = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
            twentyFourHModeOn =(is24Menu.compareTo("24") == 0);
        }
        catch(Exception e){}  
        if(twentyFourHModeOn) {
            holder.startButton.setText(String.format("%02d:%02d",o.getStart()/60,o.getStart()%60));
            // An end of 1440 is shown as 00:00, since the format would otherwise give 24:00.
            if(o.getEnd()==1440)
                holder.endButton.setText("00:00");
            else{
                holder.endButton.setText(String.format("%02d:%02d",o.getEnd()/60,o.getEnd()%60));
            }
        }else{
            // A midnight start is written out directly as 12:00 AM.
            if(o.getStart()==0){
                holder.startButton.setText("12:00"+DateUtils.getAMPMString(Calendar.AM));
            } else {
                int hours = o.getStart()/60;
                // Example: start 780 gives hours 13, shown as 01:00 PM; start 30 gives hours 0,
                // shown as 12:30 AM; hours 12 stays 12 and counts as PM.
                holder.startButton.setText(String.format("%02d:%02d%s", hours == 0 ? 12 : (hours>12 ? hours-12 : hours), o.getStart()%60, DateUtils.getAMPMString(hours >= 12 ? Calendar.PM : Calendar.AM)));
            }
            // An end of 1440 is shown as 12:00 AM, the midnight that closes the day.
            if(o.getEnd()==1440){
                holder.endButton.setText("12:00"+DateUtils.getAMPMString(Calendar.AM));
            } else {
                int hours = o.getEnd()/60;
                holder.endButton.setText(String.format("%02d:%02d%s", hours == 0 ? 12 : (hours>12 ? hours-12 : hours), o.getEnd()%60, DateUtils.getAMPMString(hours >= 12 ? Calendar.PM : Calendar.AM)));
            }
        }
        
        // rangeOf reads this link back when the row's buttons are clicked.
        holder.range = o;
    }
    
    /**
     * Relies on selectedIndex set in onClick. A start may equal the previous range's end but must
     * be at least 1 minute before its own end and the next range's start. Each failure shows an
     * alert and returns false.
     */
    boolean validateStart(int newStart)
    {
        boolean ret = false;
        // Example: editing range 600 to 660 with the previous range ending at 540; newStart 660
        // fails the first test and 530 fails the second, while 540 and 659 pass.
        if (currentEnd() - newStart < 1) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(
                            String
                                    .format(
                                            getStringRes(R.string.sync_time_error_end_time_later_than_start_time),
                                            1))
                    .setPositiveButton(context.getString(android.R.string.ok),
                            null).create().show();
        } else if (!isFirst() && newStart < previousEnd()) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(
                            getStringRes(R.string.sync_time_error_later_than_start_time))
                    .setPositiveButton(context.getString(android.R.string.ok),
                            null).create().show();
        } else if (!isLast() && nextStart() - newStart < 1) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(
                            getStringRes(R.string.sync_time_error_earlier_than_next_time))
                    .setPositiveButton(context.getString(android.R.string.ok),
                            null).create().show();
        } else {
            ret = true;
        }
        return ret;
    }
    
    /**
     * Relies on selectedIndex from onClick. The end must be at least one minute after its own
     * start and may equal, but not pass, the next range's start. Example: for range 600 to 660
     * with the next starting at 700, 600 fails, 700 passes and 701 fails. Each failure shows an
     * alert and returns false.
     */
    final boolean validateEnd(int newEnd) {
        boolean ret = false;        
        if (newEnd - currentStart() < 1) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(
                            String
                                    .format(
                                            getStringRes(R.string.sync_time_error_end_time_later_than_start_time),
                                            1))
                    .setPositiveButton(context.getString(android.R.string.ok),
                            null).create().show();
        } else if (!isLast() && newEnd > nextStart()) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(
                            getStringRes(R.string.sync_time_error_earlier_than_next_time))
                    .setPositiveButton(context.getString(android.R.string.ok),
                            null).create().show();
        } else {
            ret = true;
        } 
        return ret;
    }

    /**
     * Reads the 12/24-hour setting so the picker matches the labels from bindRow, then acts on the
     * clicked button. Finally it stores the clicked range's index in selectedIndex for the
     * validators and for setStartTime and setEndTime.
     */
    public void onClick(View v) {
        boolean twentyFourHModeOn = false;
        try{
            String is24Menu =Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
            twentyFourHModeOn = (is24Menu.compareTo("24") == 0);
        }
        catch(Exception e){}  

        SyncTimeRange selected;
        switch (v.getId()) {
            case R.id.sync_start_selector:
                // Start and end buttons sit two levels below the row view that carries the holder
                // tag.
                final View startTmpView = (View) v.getParent().getParent();
                SyncRowHolder startHolder = (SyncRowHolder) startTmpView.getTag();
                selected = rangeOf(startHolder);
                if (selected != null) {
                    editingStart = true;
                    timePicker = new TimePickerDialog(
                            context, timeSetListener, (selected.getStart())/60, (selected.getStart())%60, twentyFourHModeOn);
                    timePicker
                            .setOnCancelListener(new TimePickerCancelListener(this));
                    timePicker.show();
                    break;
                }
                // No range on the row: returns before selectedIndex is touched, and no picker
                // opens.
                return;
            case R.id.sync_end_selector:
                final View endTmpView = (View) v.getParent().getParent();
                SyncRowHolder endHolder = (SyncRowHolder) endTmpView.getTag();
                selected = rangeOf(endHolder);

                editingStart = false;
                // An end of 1440 (24:00) opens the picker at 0:00, since the picker's hours run
                // from 0 to 23.
                if(selected.getEnd()/60 == 24){
                    timePicker = new TimePickerDialog(
                            context, timeSetListener, 0, 0, twentyFourHModeOn);
                    timePicker
                            .setOnCancelListener(new TimePickerCancelListener(this));
                    timePicker.show();
                } else {
                    timePicker = new TimePickerDialog(
                            context, timeSetListener, (selected.getEnd())/60, (selected.getEnd())%60, twentyFourHModeOn);
                    timePicker
                            .setOnCancelListener(new TimePickerCancelListener(this));
                    timePicker.show();
                } 
                break;
            case R.id.delete_sync_time:
                // the delete button sits directly in the row
                final View tmpView = (View) v.getParent();
                SyncRowHolder holder = (SyncRowHolder) tmpView.getTag();
                selected = rangeOf(holder);
                removeRange(selected);
                // After the last range is removed, the hosting GeneralSettings is told the list is
                // empty; the context must be a GeneralSettings for this cast.
                if (isEmpty()) {
                    ((GeneralSettings) context).setEmptyState(true);
                }
                break;  
            default:
                selected = null;
                break;
        }        
        // After a delete the range is no longer in items, so selectedIndex becomes -1; the default
        // case also yields -1.
        selectedIndex = indexOfRange(selected);
    }
    
    /**
     * Returns null for a missing holder, and the holder's range otherwise.
     */
    private SyncTimeRange rangeOf(SyncRowHolder holder)
    {
        SyncTimeRange r = null;
        if (holder != null)
        {
           r = holder.range; 
        }
        return r;
    }
    
    private int indexOfRange(SyncTimeRange range)
    {
        return items.indexOf(range);
    }
    
    /**
     * isLast and isFirst decide whether the validators may read the next or previous range; both
     * use selectedIndex as set by onClick.
     */
    private boolean isLast()
    {
        return selectedIndex == getCount() - 1;
    }
    
    private boolean isFirst()
    {
        return selectedIndex == 0;
    }
    
    /**
     * Writes to the range at selectedIndex without checking it; validateStart and validateEnd do
     * the checking separately.
     */
    final void setStartTime(int val)
    {
        setStartAt(selectedIndex, val);
    }
    
    final void setEndTime(int val)
    {
        this.setEndAt(selectedIndex, val);
    }
    
    private void setStartAt(int index, int val)
    {
        getRange(index).setStart(val);
    }
    
    private void setEndAt(int index, int val)
    {
        SyncTimeRange range = getRange(index);
        range.setEnd(val);
    }
    
    private int startAt(int index)
    {
        return getRange(index).getStart();
    }
    
    private int endAt(int index)
    {
        return getRange(index).getEnd();
    }
    
    final int currentStart()
    {
        return startAt(selectedIndex);     
    }
    
    final int currentEnd()
    {
        return endAt(selectedIndex);
    }
    
    /**
     * Reads the range after the selected one; the validators check isLast before calling it.
     */
    private int nextStart()
    {
        return startAt(selectedIndex + 1);
    }
    
    /**
     * Reads the range before the selected one; validateStart checks isFirst before calling it.
     */
    private int previousEnd()
    {
        return endAt(selectedIndex - 1);
    }
    
    /**
     * Returns the end time of the last range, or 0 if there is none.
     */
    public int lastEndTime() {
        int ret = 0;
        if (getCount() > 0) {
            ret =  endAt(items.size() - 1);
        }
        
        return ret;
    }
    
    /**
     * Default length is 60 minutes, capped at 1440 when that would pass 1440.
     */
    public int defaultEndTime() {
        // Example: a last end of 600 gives 660, and a last end of 1400 gives 1440 instead of 1460.
        return lastEndTime() + 60 > 1440 ? 
                1440 : lastEndTime() + 60;  
    }
    
    private String getStringRes(int id)
    {
        return context.getResources().getString(id);
    }
    
    /**
     * True when no ranges remain; onClick checks it after a delete.
     */
    public boolean isEmpty() {
        return getCount() == 0;
    }
}
