package com.dorrezo.hermes.ui.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.util.UncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UncDownloadTest extends AbstractMailTest {

	private static final String LINK = "file://fileserver/plans/site-plan.pdf";

	/** The download's status and local file. */
	private String[] download() {
		Cursor c = host.app.getContentResolver().query(UncManager.uncManagerUri,
				new String[] { "unc_download_status", "unc_local_path" }, null, null, null);
		try {
			return c != null && c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : new String[2];
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Alice's inbox holds Bob's HTML mail linking the plan and the minutes; the reader shows its body. */
	private MainView openPlansMail() {
		server.addMessage(ALICE, "Inbox", "From: Bob Jones <bob@example.com>\r\nTo: " + ALICE + "\r\nSubject: Plans\r\n"
				+ "Content-Type: text/html; charset=utf-8\r\n\r\n<p>the signed <a href=\"" + LINK + "\">site plan</a><br>"
				+ "the <a href=\"file://fileserver/plans/minutes-0412.txt\">minutes</a></p>\r\n");
		setUpAccount(host, server);
		final MainView view = openInbox(host, 1);
		view.listView.performItemClick(null, 0, view.listView.getItemIdAtPosition(0));
		host.waitUntil(() -> shownBody(webView(view.detailView)).contains("minutes"), 60000);
		return view;
	}

	@Test
	public void documentLinkedFromAnHtmlMessageIsDownloadedIntoTheDownloadList() throws Exception {
		server.addDocument("\\\\fileserver\\plans\\site-plan.pdf", "%PDF the plan".getBytes());
		MainView view = openPlansMail();
		WebView webView = webView(view.detailView);
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\">site plan</a><br>").matcher(shownBody(webView));
		assertTrue(shownBody(webView), link.find());

		// the rendered link is tapped, and "download" chosen
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
		host.settle();
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);

		assertTrue(host.waitUntil(() -> "2".equals(download()[0]), 60000));
		assertArrayEquals("%PDF the plan".getBytes(), Files.readAllBytes(new File(download()[1]).toPath()));
		assertTrue(host.top() instanceof UNCDownloadManagerActivity);
		UNCDownloadManagerActivity manager = (UNCDownloadManagerActivity) host.top();
		host.waitUntil(() -> manager.adapter.getGroupCount() == 1, 10000);
		assertEquals("site-plan.pdf", manager.adapter.readItem(0).displayName);
	}

	@Test
	public void policyWithoutHtmlMailShowsTheMessageAsPlainText() {
		server.setPolicy("AllowHTMLEmail", "0");
		String body = shownBody(webView(openPlansMail().detailView));
		assertTrue(body, body.contains("the signed site planthe minutes"));
		assertFalse(body, body.contains("href"));
	}

	@Test
	public void refusedCredentialsAskForUserAndPasswordAndRetryWithThem() {
		setUpAccount(host, server);
		long id = UncManager.insertDownload(host.app, 1, LINK, "site-plan.pdf");
		UncManager.updateDownloadStatus(host.app, id, null, null, -1, 3, 5);
		UNCDownloadManagerActivity manager = (UNCDownloadManagerActivity) host.start(
				new Intent(host.app, UNCDownloadManagerActivity.class));

		manager.onGroupClick(manager.listView, null, 0, 0);
		host.settle();
		assertNotNull(host.shownDialog());
		host.type("unc_user_id", "alice");
		host.type("unc_user_pass", "docpass");
		host.click("unc_ok");

		List<Intent> starts = host.serviceStarts();
		Intent download = starts.get(starts.size() - 1);
		assertEquals("com.dorrezo.hermes.intent.action.DOWNLOAD_UNC", download.getAction());
		assertEquals(LINK, download.getStringExtra("DownloadUncPath"));
		assertEquals("alice", download.getStringExtra("DownloadUncUserName"));
		// the password is stored encrypted but handed to the download in plain text
		assertEquals("docpass", download.getStringExtra("DownloadUncPassword"));
	}
}
