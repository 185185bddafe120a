package com.dorrezo.hermes.engine.protocol.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.dorrezo.hermes.engine.eas.model.compose.MessageId;
import com.dorrezo.hermes.engine.eas.model.compose.SaveInSent;
import com.dorrezo.hermes.engine.protocol.data.common.SourceIdentifier;
import com.dorrezo.hermes.engine.protocol.data.sendmail.FilePath;
import com.dorrezo.hermes.engine.protocol.data.sendmail.SendMailParams;
import com.dorrezo.hermes.engine.protocol.data.sendmail.SourceName;
import com.dorrezo.hermes.engine.protocol.element.base.SortOrder;
import com.dorrezo.hermes.engine.protocol.element.common.FolderUri;
import com.dorrezo.hermes.engine.protocol.elements.options.policy.PolicyDefaults;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClause;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClauseList;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.MessageFilter;
import com.dorrezo.hermes.engine.response.FileDownloadResponse;
import com.dorrezo.hermes.engine.response.ItemOperationsResponse;
import com.dorrezo.hermes.engine.response.SendMailResponse;
import com.dorrezo.hermes.engine.response.SendMailResponse2;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.MimeSupportOption;
import com.dorrezo.hermes.engine.sync.command.ServerIdElement;
import com.dorrezo.hermes.stubs.eas.EasServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailTransferCommandsTest {

    private EasServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = EasServer.start();
        server.addUser("alice@example.com", "secret");
        server.addUser("bob@example.com", "pw");
        server.requireProvisioning(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Properties account(String version) {
        Properties account = new Properties();
        account.setProperty("Host", server.host());
        account.setProperty("UseSSL", "F");
        account.setProperty("User", "alice@example.com");
        account.setProperty("Password", "secret");
        account.setProperty("MS-ASProtocolVersion", version);
        return account;
    }

    private File file(String text) throws IOException {
        File f = File.createTempFile("mail", ".eml", app.getCacheDir());
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    private static boolean hasSubject(List<EasServer.Item> items, String subject) {
        for (EasServer.Item item : items) {
            if (subject.equals(item.get("Subject"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendMailGoesAsRfc822Below14AndAsWbxmlFrom14() throws IOException {
        File raw = file(EasServer.rfc822("alice@example.com", "bob@example.com", "Raw", "sent with 12.1"));
        assertTrue(new SendRfc822Command(app, account("12.1"), raw, true).executeWithDefaults()
                instanceof SendMailResponse2);

        File composed = file(EasServer.rfc822("alice@example.com", "bob@example.com", "Composed", "sent with 14.1"));
        SendMailParams params = new SendMailParams(MessageId.of("client-1"), SaveInSent.of(true),
                FilePath.of(composed.getAbsolutePath()), SourceName.of(null), SourceIdentifier.of(null));
        File wbxml = File.createTempFile("sendmail", ".wbxml", app.getCacheDir());
        assertTrue(new SendMailCommand(app, account("14.1"), params, composed, wbxml).executeWithDefaults()
                instanceof SendMailResponse);

        assertTrue(hasSubject(server.items("bob@example.com", "Inbox"), "Raw"));
        assertTrue(hasSubject(server.items("bob@example.com", "Inbox"), "Composed"));
        assertTrue(hasSubject(server.items("alice@example.com", "Sent Items"), "Composed"));
    }

    @Test
    public void itemOperationsFetchesABodyAndAnAttachmentIntoFiles() throws IOException {
        String id = server.addMessage("alice@example.com", "Inbox",
                EasServer.rfc822("Bob <bob@example.com>", "alice@example.com", "Quarterly", "numbers inside"));
        MessageFilter mime = new MessageFilter(null, null, MimeSupportOption.always,
                new SortOrder[] { SortOrder.create(PolicyDefaults.getDefault(), -1, 0) });
        FilterClauseList fetchBody = new FilterClauseList(new FilterClause[] {
                new FilterClause(CollectionId.of("1"), ServerIdElement.create(id), mime) });
        ItemOperationsResponse body = (ItemOperationsResponse) new ItemOperationsCommand(app, account("14.1"),
                fetchBody, null, "smime_1").executeWithDefaults();
        assertEquals(1, body.getStatus());
        String message = new String(Files.readAllBytes(new File(body.getFileReference()).toPath()), "UTF-8");
        assertTrue(message.contains("Subject: Quarterly"));

        byte[] report = "first quarter: 42".getBytes("UTF-8");
        server.addDocument("\\\\files\\share\\report.txt", report);
        FilterClauseList fetchFile = new FilterClauseList(new FilterClause[] {
                new FilterClause(new FolderUri("\\\\files\\share\\report.txt"), null) });
        File dir = new File(app.getFilesDir(), "attachments");
        FileDownloadResponse download = (FileDownloadResponse) new com.dorrezo.hermes.engine.command.ItemOperationsCommand(
                app, account("14.1"), fetchFile, dir.getPath(), null).executeWithDefaults();
        assertEquals(1, download.getStatus());
        assertArrayEquals(report, Files.readAllBytes(new File(download.getFileName()).toPath()));
    }
}
