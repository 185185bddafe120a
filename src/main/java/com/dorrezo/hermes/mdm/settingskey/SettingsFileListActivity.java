/*
 * Lists every entry in the Settings folder on external storage and imports the one the user taps.
 * The list is rebuilt from disk on each resume and after each delete, always through
 * loadSettingsFiles followed by notifyDataSetChanged, so settingFiles and the adapter stay in
 * step. A tap shows a progress dialog that cannot be canceled and starts a SettingsImportTask with
 * the tapped position; importSettingsAt reads that file's text and hands it to a SettingsImporter.
 */
package com.dorrezo.hermes.mdm.settingskey;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SettingsFileListActivity extends LockActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    
    /**
     * Raw list of SettingsFileItem entries handed to the adapter, so items are cast on the way
     * out.
     */
    ArrayList settingFiles;
    private SettingsFileAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Row whose context menu was last opened; -1 until one has been.
     */
    private int selectedPosition = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_file_listactivity);
        setTitle(R.string.settings_import);
        settingFiles = new ArrayList();
        
        adapter = new SettingsFileAdapter(this, this,
                android.R.layout.simple_list_item_single_choice, settingFiles);
        
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
        progressDialog = new ProgressDialog(this);
        // set an empty view when the list is empty
        LinearLayout emptyView = (LinearLayout)findViewById(R.id.empty_list);
        if(emptyView != null){
            listView.setEmptyView(emptyView);
        }
        
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so files added or removed while paused show up.
        loadSettingsFiles(new File(Environment.getExternalStorageDirectory(), "Moxier_Mail/Settings"));
        adapter.notifyDataSetChanged();
        super.onResume();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ID 0 is what onMenuItemSelected matches for delete all.
        menu.add(0, 0, 0, "Delete all");
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch(item.getItemId()){
        case 0:
            // delete all
            for(Iterator file = settingFiles.iterator(); file.hasNext();){
                SettingsFileItem settingsFile = (SettingsFileItem)file.next();
                settingsFile.file.delete();
            }
            loadSettingsFiles(new File(Environment.getExternalStorageDirectory(), "Moxier_Mail/Settings"));
            adapter.notifyDataSetChanged();
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    /**
     * Returns the importer's result for the file at position; position must be inside the current
     * list.
     */
    int importSettingsAt(int position){
        SettingsFileItem settingsFile = (SettingsFileItem)settingFiles.get(position);
        String settingsData = SettingsFileContent.read(settingsFile.file);
        SettingsImporter importer = new SettingsImporter();
        return importer.importSettings(this, settingsData);
    }
    
    /**
     * Clears the list first, then adds every child of path, folders included, in whatever order
     * listFiles gives. Returns false when path is not a folder or cannot be listed, and otherwise
     * true only if at least one entry was found.
     */
    private boolean loadSettingsFiles(File path){
        settingFiles.clear();
        File[] files = null;
        if(path.isDirectory()){
            files = path.listFiles();
        }
        if(files !=null){
            for(File childFile : files){
                SettingsFileItem settingsFile = new SettingsFileItem();
                settingsFile.name = childFile.getName();
                settingsFile.file = childFile;
                settingFiles.add(settingsFile);
            }
            return !settingFiles.isEmpty();
        }
        return false;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        selectedPosition = position;
        // ID 1 is matched in onContextItemSelected.
        int delete = 1;
        menu.add(0, delete, 0, R.string.delete_title);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case 1:
            //delete a settings file
            if(selectedPosition != -1){
                SettingsFileItem settingsFile = (SettingsFileItem)settingFiles.get(selectedPosition);
                settingsFile.file.delete();
                loadSettingsFiles(new File(Environment.getExternalStorageDirectory(), "Moxier_Mail/Settings"));
                adapter.notifyDataSetChanged();
            }
            break;
        }
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.settings_import));
        progressDialog.show();
        // The task gets a three-slot array holding the position and two nulls.
        new SettingsImportTask(this).execute(new Integer[]{position,null,null});
    }

}
