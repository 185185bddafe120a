package com.dorrezo.hermes.ui.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.hermes.start.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

	@Test
	public void browsesFiltersSearchesAndReturnsTheChosenCertificate() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File certs = new File(root, "certs");
		certs.mkdirs();
		new File(root, "a.pfx").createNewFile();
		new File(root, "notes.txt").createNewFile();
		File bob = new File(certs, "bob.pfx");
		bob.createNewFile();
		AndroidHost host = new AndroidHost(null);

		// as SMimeSettings.launchFilePicker starts it
		FilePicker picker = (FilePicker) host.start(new Intent(host.app, FilePicker.class)
				.setAction("com.dorrezo.hermes.intent.action.FILE_GET_BY_EXT").setType(".pfx"));
		assertEquals("[certs/, a.pfx]", shown(picker));

		// into the folder, then back through the breadcrumb, then the search below it
		click(picker, 0);
		assertEquals("[bob.pfx]", shown(picker));
		((FPDirList) picker.findViewById(com.dorrezo.hermes.R.id.dir_list)).getChildAt(0).performClick();
		assertEquals("[certs/, a.pfx]", shown(picker));

		picker.onOptionsItemSelected(new RoboMenuItem(2));
		host.settle();
		final FPSearchView search = (FPSearchView) host.top();
		host.type("keyword", "BOB");
		host.click("search");
		host.waitUntil(() -> search.resultAdapter.getState() == 2 && search.resultAdapter.getCount() == 1, 10000);
		ListView results = (ListView) search.findViewById(android.R.id.list);
		results.performItemClick(null, 0, 0);
		host.settle();

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(Uri.fromFile(bob), shadowOf(picker).getResultIntent().getData());
	}

	private static String shown(FilePicker picker) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < picker.fileAdapter.getCount(); i++) {
			sb.append(i > 0 ? ", " : "").append(((TextView) picker.fileAdapter.getView(i, null, null)).getText());
		}
		return sb.append("]").toString();
	}

	private static void click(FilePicker picker, int position) {
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		list.performItemClick(null, position, position);
	}
}
