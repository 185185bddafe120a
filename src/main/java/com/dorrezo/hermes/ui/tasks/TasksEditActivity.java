/*
 * Lets the user create a task or edit an existing one in the task content provider, moving values
 * between a form of spinners, checkboxes, date buttons and text fields and the provider's columns.
 * onCreate reads the row and folder ids from the intent and makes sure a task folder exists. It
 * then binds the widgets and calls setupViews, which either fills the folder spinner for a new
 * task (optionally started from a mail queried asynchronously) or loads the stored row into the
 * form. The startDate, dueDate and reminderDate objects are shared with the picker listeners, and
 * saveTask writes them back when Save is pressed, after which the activity finishes.
 */
package com.dorrezo.hermes.ui.tasks;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.EasTaskFolders;
import com.dorrezo.hermes.util.EasTasks;
import com.dorrezo.hermes.util.Messages;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.ui.DateFormats;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.CategoryPickerDialog;
import com.dorrezo.hermes.ui.common.LockActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

public class TasksEditActivity extends LockActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Set from the is_make_task extra; when true for a new task, setupViews starts a query for the
     * mail named by the make_task_mail_id extra.
     */
    public boolean makeTask = false;
    /**
     * Primary key of the task being edited; -1 means a new task, which switches the title, the
     * form setup and the insert-versus-update path in saveTask.
     */
    private long rowId = -1;
    /**
     * Folder row to preselect in the folder spinner for a new task; -1 falls back to the first
     * folder whose folder_type is 7.
     */
    private long folderRowId = -1;
    /**
     * Category string as loaded from categories_index or chosen in the picker; null or empty saves
     * a null categories column.
     */
    String categories = null;

    /**
     * Folder rows behind the folder spinner, handed to the activity through startManagingCursor.
     */
    private Cursor foldersCursor;

    // widgets
    EditText subjectEdit;
    Spinner prioritySpinner;
    private Spinner statusSpinner;
    Button startDateButton;
    private Button dueDateButton;
    private CheckBox reminderCheck;
    Button reminderDateButton;
    private Button reminderTimeButton;
    private Spinner sensitivitySpinner;
    EditText descriptionEdit;
    Spinner folderSpinner;
    private CheckBox datesCheck;
    Button categoryButton;
    private Button saveButton;
    private Button cancelButton;
    private TextView chooseFolderLabel;

    // non-widget members
    Date startDate;
    /**
     * Together with startDate, these Date objects are created in setupViews and passed by
     * reference to the picker listeners, so saveTask reads whatever values those objects hold when
     * Save is pressed.
     */
    Date dueDate;
    Date reminderDate;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    /**
     * Parses and formats stored date strings with DateFormats.dateTimePattern in a fixed US
     * locale, apart from the user's display formats in dateFormat and timeFormat.
     */
    private SimpleDateFormat utcDateFormat;
    /**
     * Id of the mail a task is made from; -1 when the extra is absent.
     */
    private long mailId = -1;
    private EditQueryHandler mailQueryHandler;

    // entry point for other classes of this package
    static void showError(TasksEditActivity activity, int errorNum) {
        // Gives other classes in the package a way to reach the private dialog; errorNum 0 is the
        // only code with a message.
        activity.showErrorDialog(errorNum);
    }

    /**
     * Fills the form from task row rowId; if the query yields no row, the local defaults
     * (importance 1, not complete, no reminder, no dates, sensitivity 0) are applied. Must run
     * after setupViews creates the Date fields, since a missing or unparsable date keeps that
     * default of now.
     */
    private void loadTask() {
        int importance = 1;
        int complete = 0;
        String startDate = null;
        String dueDate = null;
        int reminderSet = 0;
        String reminderTime = null;
        int sensitivity = 0;
        String body = null;
        String categoriesIndex = null;

        Uri taskUri = ContentUris.withAppendedId(EasTasks.tasksUri, rowId);
        // A null projection fetches every column; each one is then found by name, and
        // getColumnIndexOrThrow throws if a column is absent.
        Cursor cursor = getContentResolver().query(taskUri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    subjectEdit.setText(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
                    body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                    importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
                    complete = cursor.getInt(cursor.getColumnIndexOrThrow("complete"));
                    sensitivity = cursor.getInt(cursor.getColumnIndexOrThrow("sensitivity"));
                    startDate = cursor.getString(cursor.getColumnIndexOrThrow("utc_start_date"));
                    dueDate = cursor.getString(cursor.getColumnIndexOrThrow("utc_due_date"));
                    reminderSet = cursor.getInt(cursor.getColumnIndexOrThrow("reminder_set"));
                    reminderTime = cursor.getString(cursor.getColumnIndexOrThrow("reminder_time"));
                    categoriesIndex = cursor.getString(cursor.getColumnIndexOrThrow("categories_index"));
                }
            } finally {
                cursor.close();
            }
        }

        if (body != null) {
            // strip carriage returns so only \n line endings reach the editor
            String editText = body.replace("\r", "");
            descriptionEdit.setText(editText);
        }

        // The reminder buttons are set here directly, matching what onCheckedChanged does when the
        // box changes.
        if (reminderSet == 0) {
            reminderCheck.setChecked(false);
            reminderDateButton.setEnabled(false);
            reminderTimeButton.setEnabled(false);
        } else {
            reminderCheck.setChecked(true);
            reminderDateButton.setEnabled(true);
            reminderTimeButton.setEnabled(true);
        }
        // An empty or unparsable reminder_time leaves reminderDate at the current time set in
        // setupViews, with its seconds cleared.
        if (!TextUtils.isEmpty(reminderTime)) {
            try {
                this.reminderDate = ErrorMessages.fromUtc(utcDateFormat.parse(reminderTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Stored importance maps one-to-one to spinner positions 0 to 2; any other value makes
        // Assert.fail throw an AssertionFailedError.
        switch (importance) {
            case 0:
                prioritySpinner.setSelection(0);
                break;
            case 1:
                prioritySpinner.setSelection(1);
                break;
            case 2:
                prioritySpinner.setSelection(2);
                break;
            default:
                Assert.fail("unknown tasks importance");
                break;
        }

        // Any nonzero complete value shows as status position 1.
        if (complete == 0) {
            statusSpinner.setSelection(0);
        } else {
            statusSpinner.setSelection(1);
        }

        // Dates count as set only when both are present; if either is missing the box is cleared,
        // yet whichever date exists is still loaded so its picker opens on it.
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(dueDate)) {
            datesCheck.setChecked(false);
            startDateButton.setEnabled(false);
            dueDateButton.setEnabled(false);
            if (!TextUtils.isEmpty(startDate)) {
                try {
                    this.startDate = ErrorMessages.fromUtc(utcDateFormat.parse(startDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(dueDate)) {
                try {
                    this.dueDate = ErrorMessages.fromUtc(utcDateFormat.parse(dueDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Keeps start no later than due. For example, with only a due date stored that is
            // earlier than now, startDate (still now) is moved to the due time cut to a whole
            // second, so 1234567 ms becomes 1234000.
            if (this.dueDate.before(this.startDate)) {
                this.startDate.setTime(this.dueDate.getTime() - this.dueDate.getTime() % 1000);
            }
        } else {
            // The date buttons are not enabled here; onCheckedChanged, registered in setupViews
            // before this runs, enables them when the checked state actually changes.
            datesCheck.setChecked(true);
            // If the start date fails to parse, the due date is not parsed either and keeps its
            // default.
            try {
                this.startDate = ErrorMessages.fromUtc(utcDateFormat.parse(startDate));
                this.dueDate = ErrorMessages.fromUtc(utcDateFormat.parse(dueDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Sensitivity maps directly to positions 0 to 3; other values throw through Assert.fail.
        switch (sensitivity) {
            case 0:
                sensitivitySpinner.setSelection(0);
                break;
            case 1:
                sensitivitySpinner.setSelection(1);
                break;
            case 2:
                sensitivitySpinner.setSelection(2);
                break;
            case 3:
                sensitivitySpinner.setSelection(3);
                break;
            default:
                Assert.fail("unknown TasksSensitivity");
                break;
        }

        // The button shows the categories formatted with false, while saveTask stores them
        // formatted with true.
        if (TextUtils.isEmpty(categoriesIndex)) {
            categoryButton.setText(R.string.none);
        } else {
            categories = categoriesIndex;
            categoryButton.setText(ErrorMessages.formatCategories(this, categories, false));
        }
    }

    /**
     * Builds ContentValues from the form and either updates the row rowId or inserts a new task
     * into the selected folder; onClick calls this just before finish.
     */
    private void saveTask() {
        ContentValues values = new ContentValues();

        String subject = subjectEdit.getText().toString();
        // An empty subject is stored as the no_title_label string, while the raw subject is still
        // used below to decide whether a new task is empty.
        values.put("subject", titleOrDefault(subject));

        // Positions 1 and 2 store the same importance; position 0 and any other position,
        // including none selected, store 0.
        int priority = prioritySpinner.getSelectedItemPosition();
        if (priority == 1) {
            values.put("importance", 1);
        } else if (priority == 2) {
            values.put("importance", 2);
        } else {
            values.put("importance", 0);
        }

        // When the reminder is off only the flag is cleared; reminder_time is not put into the
        // values at all.
        if (reminderCheck.isChecked()) {
            values.put("reminder_set", 1);
            values.put("reminder_time", utcDateFormat.format(ErrorMessages.toUtc(reminderDate)));
        } else {
            values.put("reminder_set", 0);
        }

        int completeStatus = statusSpinner.getSelectedItemPosition();
        if (completeStatus == 0) {
            values.put("complete", 0);
            values.putNull("date_completed");
        } else {
            values.put("complete", 1);
            // The completion date is today's local midnight: hours, minutes and seconds are zeroed
            // and subtracting the remainder modulo 1000 drops the milliseconds, so 14:37:12.345
            // becomes 00:00:00.000 of the same day before toUtc converts it.
            Date now = new Date();
            now.setHours(0);
            now.setMinutes(0);
            now.setSeconds(0);
            now.setTime(now.getTime() - now.getTime() % 1000);
            values.put("date_completed", utcDateFormat.format(ErrorMessages.toUtc(now)));
        }

        // Both dates are cut to local midnight in place, which also changes the Date objects the
        // picker listeners hold. start_date and due_date store the local value as formatted, while
        // the utc_ columns store the toUtc conversion.
        if (datesCheck.isChecked()) {
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            startDate.setTime(startDate.getTime() - startDate.getTime() % 1000);

            dueDate.setHours(0);
            dueDate.setMinutes(0);
            dueDate.setSeconds(0);
            dueDate.setTime(dueDate.getTime() - dueDate.getTime() % 1000);

            values.put("start_date", utcDateFormat.format(startDate));
            values.put("due_date", utcDateFormat.format(dueDate));
            values.put("utc_start_date", utcDateFormat.format(ErrorMessages.toUtc(startDate)));
            values.put("utc_due_date", utcDateFormat.format(ErrorMessages.toUtc(dueDate)));
        } else {
            values.putNull("start_date");
            values.putNull("due_date");
            values.putNull("utc_start_date");
            values.putNull("utc_due_date");
        }

        int position = sensitivitySpinner.getSelectedItemPosition();
        if (position == 0) {
            values.put("sensitivity", 0);
        } else if (position == 1) {
            values.put("sensitivity", 1);
        } else if (position == 2) {
            values.put("sensitivity", 2);
        } else if (position == 3) {
            values.put("sensitivity", 3);
        }

        // An empty description is saved as a single space; bodyEmpty keeps the original emptiness
        // for the new-task check below.
        String body = descriptionEdit.getText().toString();
        boolean bodyEmpty = TextUtils.isEmpty(body);
        if (bodyEmpty) {
            body = " ";
        }
        values.put("body", body);

        if (TextUtils.isEmpty(categories)) {
            values.putNull("categories");
        } else {
            values.put("categories", ErrorMessages.formatCategories(this, categories, true));
        }

        // Existing rows are updated through their content URI with no selection.
        if (rowId != -1) {
            Uri taskUri = ContentUris.withAppendedId(EasTasks.tasksUri, rowId);
            getContentResolver().update(taskUri, values, null, null);
        } else {
            // A new task with no dates, no subject and no description is not inserted, and no
            // toast is shown.
            if (!datesCheck.isChecked() && (TextUtils.isEmpty(subject)) && bodyEmpty) {
                // nothing entered, nothing to create
                return;
            }
            // The spinner's selected item id is the folder's _id; getFolderIdString turns it into
            // that row's folder_id string, or null when no row matches.
            values.put("folder_id", getFolderIdString(folderSpinner.getSelectedItemId()));
            EasTasks.insertTask(getContentResolver(), values, folderSpinner.getSelectedItemId());
        }

        // The toast text depends only on whether rowId names an existing task.
        if (rowId != -1) {
            Toast.makeText(this, R.string.saving_task, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.creating_task, Toast.LENGTH_SHORT).show();
        }
    }

    private String titleOrDefault(String subject) {
        // Null and empty subjects both fall back to the no_title_label string; anything else is
        // returned unchanged.
        if (TextUtils.isEmpty(subject)) {
            Resources resources = getResources();
            subject = resources.getString(R.string.no_title_label);
        }
        return subject;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.tasks_edit_activity);

        // Extras default to -1 and false, so a missing intent or missing extras open the form for
        // a new task with no preselected folder.
        Intent intent = getIntent();
        if (intent != null) {
            rowId = intent.getLongExtra("ItemRowId", -1);
            folderRowId = intent.getLongExtra("FolderRowId", -1);
            makeTask = intent.getBooleanExtra("is_make_task", false);
        }

        if (rowId != -1) {
            setTitle(R.string.edit_task);
        } else {
            setTitle(R.string.new_task);
        }

        // Must come before setupViews, which queries the folders for the spinner.
        if (!hasFolders()) {
            // no task folder exists yet, create one
            HermesUtils.createTasksFolder(this);
        }

        // findViews must run first because setupViews and loadTask use the widget fields it
        // assigns.
        findViews();
        setupViews();

        // put the cursor at the end of the "Subject" field and set focus on it
        int length = subjectEdit.length();
        subjectEdit.setSelection(length);
        subjectEdit.requestFocus();
    }

    /**
     * Returns true only when the folders provider reports a positive count; a null or empty cursor
     * counts as no folders.
     */
    private boolean hasFolders() {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(EasTaskFolders.foldersUri,
                // just need the count
                new String[] { "count(*)" }, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    if (cursor.getLong(0) > 0) {
                        return true;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    private void findViews() {
        subjectEdit = (EditText) this.findViewById(R.id.subject);
        prioritySpinner = (Spinner) this.findViewById(R.id.priority_spinner);
        statusSpinner = (Spinner) this.findViewById(R.id.status_spinner);

        datesCheck = (CheckBox) this.findViewById(R.id.bounded);
        reminderCheck = (CheckBox) this.findViewById(R.id.reminder_chk);
        reminderDateButton = (Button) this.findViewById(R.id.reminder_date);
        reminderTimeButton = (Button) this.findViewById(R.id.reminder_time);
        startDateButton = (Button) this.findViewById(R.id.start_date);
        dueDateButton = (Button) this.findViewById(R.id.due_date);

        sensitivitySpinner = (Spinner) this.findViewById(R.id.sensitivity_spinner);
        descriptionEdit = (EditText) this.findViewById(R.id.description);
        folderSpinner = (Spinner) this.findViewById(R.id.folder_spinner);

        categoryButton = (Button) this.findViewById(R.id.edit_category);
        saveButton = (Button) this.findViewById(R.id.save);
        cancelButton = (Button) this.findViewById(R.id.cancel);
        chooseFolderLabel = (TextView) this.findViewById(R.id.choose_folder_label);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (datesCheck == buttonView) {
            if (isChecked) {
                startDateButton.setEnabled(true);
                dueDateButton.setEnabled(true);
            } else {
                startDateButton.setEnabled(false);
                dueDateButton.setEnabled(false);
            }
        } else if (reminderCheck == buttonView) {
            if (isChecked) {
                reminderDateButton.setEnabled(true);
                reminderTimeButton.setEnabled(true);
            } else {
                reminderDateButton.setEnabled(false);
                reminderTimeButton.setEnabled(false);
            }
        }
    }

    private String getFolderIdString(long folderPrimaryKey) {
        String folderId = null;
        // Matches the folder row by its _id; the result is null when no row matches or the cursor
        // is null.
        String where = "_id=" + folderPrimaryKey;
        Cursor c = getContentResolver().query(EasTaskFolders.foldersUri, new String[] { "folder_id" }, where, null,
                null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    folderId = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return folderId;
    }

    private void loadFolders() {
        // Folders are ordered by folder_type, then by display name using the localized collation.
        foldersCursor = getContentResolver().query(EasTaskFolders.foldersUri, new String[] { "_id", "display_name" },
                null, null, "folder_type ASC, display_name COLLATE LOCALIZED ASC");
        startManagingCursor(foldersCursor);
        FolderSpinnerAdapter adapter = new FolderSpinnerAdapter(this, this, foldersCursor);
        folderSpinner.setAdapter(adapter);
        // The loop does not stop at a match, so the last position whose id equals folderRowId is
        // selected; with no match the spinner keeps its first position.
        if (folderRowId != -1) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItemId(i) == folderRowId) {
                    folderSpinner.setSelection(i);
                }
            }
        } else {
            // Without a requested folder, the first row with folder_type 7 is looked up and
            // preselected the same way.
            Cursor cursor = getContentResolver().query(EasTaskFolders.foldersUri, new String[] { "_id" },
                    "folder_type=7", null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        long folderPrimaryUri = cursor.getLong(0);
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.getItemId(i) == folderPrimaryUri) {
                                folderSpinner.setSelection(i);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    private void setupViews() {
        // Creates the formats and default Dates and wires the listeners, then branches on rowId:
        // new tasks get the folder spinner and default states, existing ones hide the folder
        // choice and load the row. Picker listeners are attached last so they receive the Date
        // objects loadTask may have replaced.
        dateFormat = ErrorMessages.getDateFormat(this);
        utcDateFormat = new SimpleDateFormat(DateFormats.dateTimePattern, Locale.US);
        timeFormat = ErrorMessages.getTimeFormat(this);

        categoryButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        datesCheck.setOnCheckedChangeListener(this);
        reminderCheck.setOnCheckedChangeListener(this);

        startDate = new Date();
        dueDate = new Date();
        reminderDate = new Date();
        // Clears only the seconds of the default reminder time; milliseconds are kept.
        reminderDate.setSeconds(0);

        if (rowId == -1) {
            loadFolders();
            startDateButton.setEnabled(false);
            dueDateButton.setEnabled(false);
            // Position 1 is the one saveTask stores as importance 1 and loadTask shows for
            // importance 1.
            prioritySpinner.setSelection(1);
            reminderDateButton.setEnabled(false);
            reminderTimeButton.setEnabled(false);

            if (makeTask) {
                // The mail is fetched asynchronously with token 0 through EditQueryHandler, which
                // is given this activity; nothing is queried when make_task_mail_id is missing.
                mailQueryHandler = new EditQueryHandler(this, getContentResolver());
                String[] projection = { "_id", "folder_type", "display_from",
                        "display_to", "to_message", "from_message", "cc",
                        "bcc", "subject", "date_received", "importance",
                        "flag_status", "body" };
                Intent intent = getIntent();
                mailId = intent.getLongExtra("make_task_mail_id", -1);
                if (mailId != -1) {
                    Uri mailUri = ContentUris.withAppendedId(Messages.messagesUri, mailId);
                    mailQueryHandler.startQuery(0, null, mailUri, projection, null, null, null);
                }
            }
        } else {
            // Existing tasks keep their folder, so the spinner and its label are hidden and the
            // folder cursor is never loaded.
            chooseFolderLabel.setVisibility(View.GONE);
            folderSpinner.setVisibility(View.GONE);
            loadTask();
        }

        // Runs after loadTask so the button labels show the loaded dates rather than the defaults.
        updateDateButtons();
        startDateButton.setOnClickListener(new DatePickerClickListener(this, startDate));
        dueDateButton.setOnClickListener(new DatePickerClickListener(this, dueDate));
        reminderDateButton.setOnClickListener(new DatePickerClickListener(this, reminderDate));
        reminderTimeButton.setOnClickListener(new TimePickerClickListener(this, reminderDate));
    }

    @Override
    public void onClick(View v) {
        // Save writes the task and closes the activity; Cancel closes it without writing.
        if (v == saveButton) {
            saveTask();
            finish();
        } else if (v == cancelButton) {
            finish();
        } else if (v == categoryButton) {
            // The picker starts from the current categories string and reports the choice through
            // CategorySelectListener.
            CategoryPickerDialog dialog = new CategoryPickerDialog(this, 0, 0L, categories, true);
            dialog.setListener(new CategorySelectListener(this));
            dialog.show();
        }
    }

    final void updateDateButtons() {
        // Start, due and reminder dates use the user's date format; the reminder time uses the
        // time format.
        startDateButton.setText(dateFormat.format(startDate));
        dueDateButton.setText(dateFormat.format(dueDate));
        reminderDateButton.setText(dateFormat.format(reminderDate));
        reminderTimeButton.setText(timeFormat.format(reminderDate));
    }

    private void showErrorDialog(int errorNum) {
        AlertDialog errorDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(
                android.R.string.yes, null).create();

        // Only errorNum 0 sets a message, the end-time-later-than-start-time error; other codes
        // show the dialog with its icon and button but no text.
        switch (errorNum) {
            case 0:
                errorDialog.setMessage(getResources().getString(R.string.error_end_time_later_start_time));
                break;
            default:
                break;
        }
        errorDialog.show();
    }
}
