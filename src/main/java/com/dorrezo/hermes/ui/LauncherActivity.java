/*
 * Home screen that opens the mail, contacts, calendar, tasks or sync screen, or the Welcome screen
 * when no account is active. onCreate checks for an active account before it inflates the layout
 * and wires the five buttons to this listener. onResume repeats the check, so an account removed
 * while this screen is in the background also sends the user to Welcome. onClick picks the target
 * activity by comparing the clicked view with the stored buttons.
 */
package com.dorrezo.hermes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.ui.calendar.LaunchActivity;
import com.dorrezo.hermes.ui.common.LockTimeActivity;
import com.dorrezo.hermes.ui.contacts.ContactsListActivity;
import com.dorrezo.hermes.ui.mail.MainView;
import com.dorrezo.hermes.ui.tasks.TasksListActivity;

public class LauncherActivity extends LockTimeActivity implements 
	View.OnClickListener {

	private View mailButton;
	private View contactsButton;
	private View calendarButton;
	private View tasksButton;
	private View syncButton;
	
	@Override	
	public void onResume() {
		super.onResume();
		if (!Accounts.hasActiveAccount(getContentResolver())) {
			Intent intent = new Intent(this, Welcome.class);
			startActivity(intent);
			finish();
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an active account the layout is never set and the button fields stay null.
        if (!Accounts.hasActiveAccount(getContentResolver())) {
        	Intent intent = new Intent(this, Welcome.class);
        	startActivity(intent);
        	finish();
        } else {
	        setContentView(R.layout.launcher);
	        
	        mailButton = findViewById(R.id.mail);
	        contactsButton = findViewById(R.id.contacts);
	        calendarButton = findViewById(R.id.calendar);
	        tasksButton = findViewById(R.id.tasks);

	        syncButton = findViewById(R.id.sync);
	        
	        mailButton.setOnClickListener(this);
	        contactsButton.setOnClickListener(this);
	        calendarButton.setOnClickListener(this);
	        tasksButton.setOnClickListener(this);

	        syncButton.setOnClickListener(this);
        }
    }
    
    @Override
    public void onClick(View v) {
    	
        Intent intent = new Intent();
        
        if (v.equals(mailButton)) {
        	intent.setClass(this, MainView.class);
        } else if (v.equals(contactsButton)) {
        	intent.setClass(this, ContactsListActivity.class);
        } else if (v.equals(calendarButton)) {
		intent.setClass(this, LaunchActivity.class);
        } else if (v.equals(tasksButton)) {
        	intent.setClass(this, TasksListActivity.class);
        } else {
        	intent.setClass(this, SyncActivity.class);
        }
        
        intent.setAction(Intent.ACTION_VIEW);
        // The target runs in a new task, and the platform may reset that task when it is brought
        // forward again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }
}
