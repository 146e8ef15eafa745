/*
 * Integration tests that start WebService under Robolectric on a port found free at setup and
 * drive it over real HTTP from the test thread. The storage root and the media index are pointed
 * at local folders. The port, credentials and upload folder go into default shared preferences
 * before the service starts. A test logs in when it needs a session; the cookie is kept in a field
 * that call adds to every later request. The helpers send request JSON in form field i and capture
 * status, content type, Set-Cookie and raw body, so tests can check JSON answers, HTML pages and
 * binary files alike.
 */
package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.valtetor.server.activity.MediaFileActivityTest;
import com.valtetor.server.service.WebService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.common.helpers.TransferDatabase;
import stubs.MediaStoreProvider;

/**
 * The web server as the Start tile runs it: WebService on a free port of 127.0.0.1, driven over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
    private Application app;
    private ServiceController<WebService> service;
    private int port;
    private File root;
    private String cookie;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the database singleton makes the service open a fresh database in this test's
        // application.
        TransferDatabase.instance = null;
        // Binding port 0 lets the system choose a free port. The socket is closed at once so the
        // service can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // the phone's layout: the app's external files lie under the storage root
        File android = app.getExternalFilesDir(null);
        while (!android.getName().equals("Android")) android = android.getParentFile();
        // The external files folder must lie under a folder named Android, whose parent becomes
        // the storage root.
        root = android.getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Registers the stub media provider under the real MediaStore authority, so queries to
        // that authority reach the stub.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // commit writes synchronously, so the port, credentials and upload folder are in place
        // when the service starts below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("port", String.valueOf(port))
                .putString("user", "Alice")
                .putString("password", "secret")
                .putString("upload_dir", new File(root, "up").getAbsolutePath())
                .commit();
        new File(root, "up").mkdirs();
        // create followed by startCommand with start id 1 runs the service's startup as Android
        // would after a start request.
        service = Robolectric.buildService(WebService.class, new Intent(app, WebService.class)).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        // Each test's service is destroyed when the test ends, so none outlives it.
        service.destroy();
    }

    /**
     * Everything the tests read from one HTTP exchange. The body is kept as raw bytes so binary
     * answers such as pictures stay intact.
     */
    static final class Reply {
        int code;
        String type;
        String cookie;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JSONObject json() throws Exception {
            return new JSONObject(text());
        }
    }

    /**
     * Opens one connection per request, adding the session cookie, the Range header and a body
     * only when given. Sending a body needs setDoOutput, and the content type must be set before
     * the output stream opens the connection.
     */
    private Reply call(String method, String path, String contentType, byte[] body, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", "sessionId=" + cookie);
        if (range != null) c.setRequestProperty("Range", range);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        Reply reply = new Reply();
        reply.code = c.getResponseCode();
        reply.type = c.getContentType();
        reply.cookie = c.getHeaderField("Set-Cookie");
        // Codes of 400 and up deliver their body on the error stream, which can be null; hence the
        // check below.
        InputStream in = reply.code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
            in.close();
        }
        reply.body = bytes.toByteArray();
        return reply;
    }

    private Reply get(String path) throws Exception {
        return call("GET", path, null, null, null);
    }

    /**
     * Request JSON goes URL-encoded into the single form field i.
     */
    private Reply form(String path, String json) throws Exception {
        byte[] body = ("i=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8);
        return call("POST", path, "application/x-www-form-urlencoded", body, null);
    }

    private void login() throws Exception {
        // The user name is sent in lower case although preferences hold it capitalised, and the
        // login still succeeds. A password in the wrong case is refused, as the next test shows.
        Reply reply = form("/auth", "{\"username\":\"alice\",\"password\":\"secret\"}");
        assertEquals(0, reply.json().getInt("result"));
        assertNotNull(reply.cookie);
        // Keeps the value between "sessionId=" and the first semicolon. Set-Cookie must therefore
        // start with that name and carry at least one attribute.
        cookie = reply.cookie.substring("sessionId=".length(), reply.cookie.indexOf(';'));
    }

    /**
     * Writes UTF-8 text under the storage root, creating any missing folders.
     */
    private File file(String name, String content) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void loginRefusesAWrongPasswordAndGivesACookieForTheRightOne() throws Exception {
        Reply wrong = form("/auth", "{\"username\":\"Alice\",\"password\":\"Secret\"}");
        // A refused login answers -1 and sets no cookie.
        assertEquals(-1, wrong.json().getInt("result"));
        assertEquals(null, wrong.cookie);
        login();
        // With the session, the root answers with a page that refers to /home.html.
        assertTrue(get("/").text().contains("/home.html"));
        // a restarted server takes no session of the one before
        service.destroy();
        // The cookie field still holds the old value, and the new instance answers it with the
        // login page.
        service = Robolectric.buildService(WebService.class, new Intent(app, WebService.class)).create().startCommand(0, 1);
        assertTrue(get("/").text().contains("/auth"));
    }

    @Test
    public void withoutTheCookieRoutesAnswerWithLoginOrPermissionPage() throws Exception {
        File secret = file("docs/secret.txt", "hidden");
        assertTrue(get("/").text().contains("/auth"));
        assertTrue(get("/browseFile").text().contains("/auth"));
        // A download without a session gets a page asking to log in, not the file.
        Reply denied = get(secret.getAbsolutePath() + "?t=download");
        assertTrue(denied.text().contains("Please log in first"));
    }

    @Test
    public void browsesAFolderAndDownloadsAFileWholeAndByRange() throws Exception {
        // Names with a space and a plus must appear unchanged in the listing.
        file("music/a b+c.txt", "0123456789");
        File clip = file("music/clip.mp4", "abcdefghij");
        login();
        String dir = new File(root, "music").getAbsolutePath();
        // filepath is URL-encoded, so the server must decode it before listing.
        String page = get("/browseFile?filepath=" + URLEncoder.encode(dir, "UTF-8")).text();
        assertTrue(page.contains("a b+c.txt"));
        assertTrue(page.contains("clip.mp4"));
        new File(root, "music/Tom & Jerry").mkdirs();
        String named = get("/browseFile?filepath=" + URLEncoder.encode(dir + "/Tom & Jerry", "UTF-8")).text();
        // The ampersand in the folder name is HTML-escaped where the page shows the current
        // folder.
        assertTrue(named.contains("<span id=\"dir\">" + dir + "/Tom &amp; Jerry</span>"));

        // t=download gives a generic binary content type even for a video.
        Reply whole = get(clip.getAbsolutePath() + "?t=download");
        assertEquals("application/octet-stream", whole.type);
        assertEquals("abcdefghij", whole.text());

        // Range bytes=2-5 is inclusive, so from "abcdefghij" it returns indices 2 to 5, "cdef",
        // with status 206.
        Reply part = call("GET", clip.getAbsolutePath(), null, null, "bytes=2-5");
        assertEquals(206, part.code);
        assertEquals("cdef", part.text());
        // A suffix range returns the last bytes: -3 yields "hij", and -20, longer than the 10-byte
        // file, yields the whole file.
        Reply tail = call("GET", clip.getAbsolutePath(), null, null, "bytes=-3");
        assertEquals("hij", tail.text());
        assertEquals("abcdefghij", call("GET", clip.getAbsolutePath(), null, null, "bytes=-20").text());
        assertEquals(404, get(new File(root, "music/gone.mp4").getAbsolutePath()).code);
    }

    @Test
    public void theSharedFolderIsListedWithoutLoginAndNothingAboveIt() throws Exception {
        file("share/sub/Tom & Jerry.txt", "x");
        file("private/secret.txt", "x");
        String share = new File(root, "share").getAbsolutePath();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_share", true).putString("share_dir", share).commit();
        // Without any login, with is_share set, paths under share_dir are listed to anyone. Names
        // inside links are HTML-escaped.
        String page = get(share + "/sub").text();
        assertTrue(page.contains(">Tom &amp; Jerry.txt</a>"));
        // A path that climbs out with .. must not list the folder beside share.
        assertFalse(get(share + "/../private").text().contains("secret.txt"));
        // shared from the storage root, a subfolder still links back up
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("share_dir", root.getAbsolutePath()).commit();
        // With the storage root shared, the page for sub links back to its parent folder.
        assertTrue(get(share + "/sub").text().contains("<a href=\"" + share + "\">"));
    }

    private Reply upload(String name) throws Exception {
        // The multipart body has two parts: field i carries the JSON options, and field filename
        // carries the file content. It uses CRLF line ends and ends with the boundary followed by
        // two dashes, as the multipart format requires.
        String boundary = "XyZ123";
        String body = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"i\"\r\n\r\n"
                + "{\"filename\":\"" + name + "\",\"overwrite\":\"1\",\"os\":\"Linux\",\"b\":\"test\"}\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"filename\"; filename=\"notes.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n"
                + "uploaded text\r\n"
                + "--" + boundary + "--\r\n";
        return call("POST", "/upload", "multipart/form-data; boundary=" + boundary,
                body.getBytes(StandardCharsets.UTF_8), null);
    }

    @Test
    public void uploadLandsInTheUploadFolderAndTheTransfersTable() throws Exception {
        login();
        Reply reply = upload("notes.txt");
        assertEquals("Success", reply.json().getString("result"));
        File landed = new File(root, "up/notes.txt");
        assertEquals("uploaded text", new String(Files.readAllBytes(landed.toPath()), StandardCharsets.UTF_8));
        // Columns 1 and 2 of the first tb_transfer row hold the stored name and the full path.
        Cursor cursor = TransferDatabase.getInstance(app).database.rawQuery("select title,file_name,file_path from tb_transfer", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("notes.txt", cursor.getString(1));
        assertEquals(landed.getAbsolutePath(), cursor.getString(2));
        cursor.close();
        // a name with folders in it still lands in the upload folder
        upload("../elsewhere.txt");
        // The .. is not followed: the file exists inside up, and nothing is written at the storage
        // root.
        assertTrue(new File(root, "up/elsewhere.txt").exists());
        assertFalse(new File(root, "elsewhere.txt").exists());
    }

    @Test
    public void createsRenamesAndDeletesThroughFileAction() throws Exception {
        login();
        String dir = new File(root, "work").getAbsolutePath();
        new File(dir).mkdirs();
        // create makes new_dir_name inside file_path and answers 0.
        JSONObject created = form("/fileAction", "{\"action\":\"create\",\"file_path\":\"" + dir + "\",\"new_dir_name\":\"made\"}").json();
        assertEquals(0, created.getInt("result"));
        assertTrue(new File(dir, "made").isDirectory());
        JSONObject again = form("/fileAction", "{\"action\":\"create\",\"file_path\":\"" + dir + "\",\"new_dir_name\":\"made\"}").json();
        // A second create of an existing folder answers -1.
        assertEquals(-1, again.getInt("result"));

        File old = file("work/old.txt", "x");
        // rename takes the full old path but only the new name, so the file stays in its folder.
        JSONObject renamed = form("/fileAction", "{\"action\":\"rename\",\"file_path\":\"" + old + "\",\"new_file_name\":\"new.txt\"}").json();
        assertEquals(0, renamed.getInt("result"));
        assertTrue(new File(dir, "new.txt").exists());
        assertFalse(old.exists());

        // delete takes the path and a file_type, here 3.
        JSONObject deleted = form("/fileAction", "{\"action\":\"delete\",\"file_path\":\"" + new File(dir, "new.txt") + "\",\"file_type\":3}").json();
        assertEquals(0, deleted.getInt("result"));
        assertFalse(new File(dir, "new.txt").exists());
    }

    @Test
    public void aChatMessageSentFromTheBrowserShowsOnTheHomePage() throws Exception {
        login();
        JSONObject sent = form("/send", "{\"message\":\"hello from the browser\"}").json();
        assertEquals(0, sent.getInt("result"));
        String home = get("/home.html").text();
        assertTrue(home.contains("hello from the browser"));
        // The message sent from the browser appears in the right-hand bubble class, and no ${
        // template placeholder is left unfilled.
        assertTrue(home.contains("right flexSE"));
        assertFalse(home.contains("${"));
        // clearAllMessage answers 0, and the message is gone from the next page.
        assertEquals(0, new JSONObject(get("/clearAllMessage").text()).getInt("result"));
        assertFalse(get("/home.html").text().contains("hello from the browser"));
    }

    @Test
    public void theHomePagePlayerListsTheTracksAndStartsWithTheNewest() throws Exception {
        // evening.ogg is dated far earlier than the file written next, which keeps the current
        // time. Newest-first order therefore puts Morning Tone.mp3 first.
        file("Music/evening.ogg", "evening").setLastModified(1_000_000_000_000L);
        file("Music/Morning Tone.mp3", "morning");
        login();
        String home = get("/home.html").text();
        // Captures each data-url path after the scheme and host, so the comparison ignores the
        // address the page reports.
        java.util.regex.Matcher urls = java.util.regex.Pattern.compile("data-url=\"http://[^/]*([^\"]*)\"").matcher(home);
        java.util.List<String> tracks = new java.util.ArrayList<>();
        while (urls.find()) tracks.add(urls.group(1));
        assertEquals(java.util.Arrays.asList(new File(root, "Music/Morning Tone.mp3").getPath(),
                new File(root, "Music/evening.ogg").getPath()), tracks);
        java.util.regex.Matcher src = java.util.regex.Pattern.compile("id=\"audio\"\\s+src=\"http://[^/]*([^\"]*)\"").matcher(home);
        assertTrue(src.find());
        // The audio element starts with the first, newest track.
        assertEquals(tracks.get(0), src.group(1));
        assertEquals("evening", get(tracks.get(1)).text());
        // The space must be percent-encoded in the request path.
        assertEquals("morning", get(tracks.get(0).replace(" ", "%20")).text());
    }

    @Test
    public void createQrcodeGivesAPicture() throws Exception {
        login();
        JSONObject made = new JSONObject(get("/createQrcode?text=hello").text());
        assertEquals(0, made.getInt("result"));
        // src is a server path to the generated picture, fetched with the same session.
        Reply picture = get(made.getString("src"));
        assertEquals("image/jpeg", picture.type);
        assertTrue(picture.body.length > 100);
        // Empty text and missing text both answer -1.
        JSONObject empty = new JSONObject(get("/createQrcode?text=").text());
        assertEquals(-1, empty.getInt("result"));
        assertEquals(-1, new JSONObject(get("/createQrcode").text()).getInt("result"));
    }

    @Test
    public void powerOffStopsTheService() throws Exception {
        login();
        assertEquals(0, new JSONObject(get("/powerOff").text()).getInt("result"));
        // The short sleep, and idling the main looper for 3 seconds, let any posted or delayed
        // stop run before the stopped-service record is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(WebService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void mediaPagesListTheFilesOfTheirKind() throws Exception {
        // a long video passes 2 GiB
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(file("Movies/trip.mp4", "video"), "rw")) {
            // setLength makes a 3,000,000,000-byte file without writing it. That is larger than
            // 2^31 − 1, so its size must travel as a long.
            big.setLength(3_000_000_000L);
        }
        file("Music/song.mp3", "audio");
        file("Documents/report.pdf", "doc");
        login();
        assertTrue(get("/video.html").text().contains("trip.mp4"));
        assertFalse(get("/video.html").text().contains("${"));
        assertFalse(get("/image.html").text().contains("${"));
        JSONObject video = new org.json.JSONArray(get("/videoPage?p=1").text()).getJSONObject(0);
        assertEquals("trip.mp4", video.getString("name"));
        // The size text is the platform's formatted size in upper case.
        assertEquals(android.text.format.Formatter.formatFileSize(app, 3_000_000_000L).toUpperCase(), video.getString("size"));
        // With a single video, page 2 is empty.
        assertEquals(0, new org.json.JSONArray(get("/videoPage?p=2").text()).length());
        assertTrue(get("/audio.html").text().contains("song.mp3"));
        assertTrue(get("/doc.html").text().contains("report.pdf"));
        // The doc page holds documents only, so the song stays off it.
        assertFalse(get("/doc.html").text().contains("song.mp3"));

        // a photo has its size and a thumbnail that the index scaled down; the thumbnails the app
        // saves under Android/ are no photos
        MediaFileActivityTest.picture(file("Pictures/red.jpg", ""), 1600, 1200, "jpg");
        get("/imagePage?p=1");
        // The listing read here is the second request for page 1. The 1600 × 1200 picture is
        // reported with that resolution.
        org.json.JSONArray images = new org.json.JSONArray(get("/imagePage?p=1").text());
        assertEquals(1, images.length());
        assertEquals("1600×1200", images.getJSONObject(0).getString("resolution"));
        java.awt.image.BufferedImage thumbnail = javax.imageio.ImageIO.read(
                new java.io.ByteArrayInputStream(get(images.getJSONObject(0).getString("thumbnail_url")).body));
        // The thumbnail is 100 pixels wide, 1600 scaled by 1/16.
        assertEquals(100, thumbnail.getWidth());
        // Masking with 0xf0f0f0 keeps the top four bits of each channel, so small JPEG rounding in
        // the centre pixel still counts as red.
        assertEquals(java.awt.Color.RED.getRGB() & 0xf0f0f0, thumbnail.getRGB(50, 50) & 0xf0f0f0);
    }
}
