package com.dorrezo.hermes.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class EasLocalFileProviderTest {

    @Test
    public void attachmentIsOpenedReadOnlyThroughItsContentUri() throws Exception {
        Robolectric.setupContentProvider(EasLocalFileProvider.class, "com.dorrezo.hermes.providers.localfile");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "eml1/report 1.txt");
        FileUtils.writeStringToFile(file, "quarterly numbers", "UTF-8");

        Uri uri = EasLocalFileProvider.buildFileUri(file.getAbsolutePath());
        InputStream in = cr.openInputStream(uri);
        assertEquals("quarterly numbers", IOUtils.toString(in, "UTF-8"));
        in.close();

        Cursor c = cr.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
        c.moveToFirst();
        assertEquals("report 1.txt", c.getString(0));
        c.close();

        try {
            cr.openOutputStream(uri);
            fail("opened for writing");
        } catch (FileNotFoundException expected) {
        }

        // a file the app keeps outside its cache and mailbox folders is not served
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kept.txt");
        FileUtils.writeStringToFile(kept, "kept", "UTF-8");
        try {
            cr.openInputStream(EasLocalFileProvider.buildFileUri(kept.getAbsolutePath()));
            fail("opened a file outside the message folders");
        } catch (FileNotFoundException expected) {
        }
    }
}
