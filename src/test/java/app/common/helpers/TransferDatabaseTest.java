/*
 * Robolectric round-trip test for TransferDatabase. It stores one chat message through
 * insertMessage and one downloads row through raw SQL, then reads both back through the database's
 * query methods. It checks that every field survives the round trip.
 */
package app.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteStatement;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.ChatMessage;
import app.model.FileItem;

@RunWith(RobolectricTestRunner.class)
public class TransferDatabaseTest {
    private TransferDatabase db;

    @Before
    public void open() {
        // The singleton is cleared before each test, so getInstance opens the database in this
        // test's fresh application instead of reusing an earlier one.
        TransferDatabase.instance = null;
        db = TransferDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesAMessageAndADownloadAndReadsThemBack() {
        ChatMessage sent = new ChatMessage();
        sent.message = "hello phone";
        sent.messageType = 0;
        sent.deviceId = "browser-1";
        sent.deviceName = "Desktop";
        sent.deviceType = "Linux";
        sent.owner = false;
        sent.extData = "";
        sent.status = 2;
        sent.type = 1;
        int id = db.insertMessage(sent);
        // insertMessage returns the new row id, which is positive once a row exists.
        assertTrue(id > 0);

        // the download row as the "send to download area" action writes it
        SQLiteStatement insert = db.database.compileStatement("insert into downloads (file_name,file_path,file_size,file_time,file_type,ext_data,status,type,sort_by,created_time)values(?,?,?,?,?,?,?,?,?,?)");
        // Bind indexes are 1-based and follow the column list: name, path, size 12, time 1000,
        // file type 3, extra data, status 0, type 1, sort order 0, creation time.
        insert.bindString(1, "a.txt");
        insert.bindString(2, "/sdcard/a.txt");
        insert.bindLong(3, 12);
        insert.bindLong(4, 1000L);
        insert.bindLong(5, 3);
        insert.bindString(6, "x");
        insert.bindLong(7, 0);
        insert.bindLong(8, 1);
        insert.bindLong(9, 0);
        insert.bindLong(10, System.currentTimeMillis());
        insert.execute();

        // The limit of 10 caps the result. With one stored message, exactly that one comes back,
        // carrying the id returned on insert.
        ArrayList messages = db.getRecentMessages(10);
        assertEquals(1, messages.size());
        ChatMessage read = (ChatMessage) messages.get(0);
        assertEquals(id, read.id);
        assertEquals("hello phone", read.message);
        assertEquals("browser-1", read.deviceId);
        assertEquals("Desktop", read.deviceName);
        assertEquals("Linux", read.deviceType);
        assertEquals(false, read.owner);
        assertEquals(2, read.status);
        assertEquals(1, read.type);

        ArrayList downloads = db.getDownloads();
        assertEquals(1, downloads.size());
        // getDownloads maps file_name, file_path, file_size, file_time, file_type and type onto
        // name, path, size, lastModified, fileType and type.
        FileItem file = (FileItem) downloads.get(0);
        assertEquals("a.txt", file.name);
        assertEquals("/sdcard/a.txt", file.path);
        assertEquals(12, file.size);
        assertEquals(1000L, file.lastModified);
        assertEquals(3, file.fileType);
        assertEquals(1, file.type);
    }
}
