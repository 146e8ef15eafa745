/*
 * Routes every request of an embedded NanoHTTPD server running on the device. A session cookie
 * decides whether the caller counts as logged in. Anonymous callers only reach the login page and
 * the credential check. Logged-in callers reach HTML pages and JSON endpoints. Most pages are
 * built by reading an HTML asset through FileServer and replacing ${...} placeholders with
 * localized strings and generated fragments; the remaining endpoints hand the whole request to
 * FileServer or MediaListHandler. Any URI that no switch case returns for falls through to
 * path-based handling (shared directories, paths under external storage, then other files), and
 * the inner ServiceStopper thread stops the web service after a delay.
 */
package app.server;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import app.common.helpers.FileUtils;
import app.common.helpers.Preferences;
import app.common.helpers.TransferDatabase;
import app.listeners.MessageHandler;
import app.media.MediaListHandler;

import app.util.DateFormatter;

import com.valtetor.server.R;
import com.valtetor.server.service.WebService;

import app.compat.CursorCompat;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.text.StringUtils;

import app.model.ChatMessage;
import app.model.FileItem;
import app.model.MediaItem;

/**
 * NanoHTTPD calls serve once for every incoming request. One instance owns a single FileServer and
 * a single random session secret, and every request goes through both of them.
 */
public final class HttpRouter extends NanoHTTPD {
    /**
     * Used for localized strings, default shared preferences, the package manager, the content
     * resolver and the main looper of ServiceStopper.
     */
    public final Context context;
    /**
     * One FileServer shared by all requests. Its logined field is overwritten at the start of
     * every serve call, so the FileServer methods called later in that request see that request's
     * login state.
     */
    public final FileServer pageBuilder;
    /**
     * Absolute path of external storage, captured once in the constructor. At the end of serve,
     * any URI beginning with this prefix is treated as a file path that needs a login.
     */
    public final String storageRoot;
    /** Mixed into the session digest, so a session lasts only as long as this server. */
    public final String sessionSecret = UUID.randomUUID().toString();

    /**
     * Only passes the port to NanoHTTPD; a NanoHTTPD server does not listen until its start method
     * is called elsewhere.
     */
    public HttpRouter(Context context, int listenerPort) {
        super(listenerPort);

        this.context = context;
        pageBuilder = new FileServer(context);

        storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Order matters: login state is worked out first, then one of two exact-match switches on the
     * path runs, then path-based fallbacks run for anything neither switch returned. Generated
     * pages and JSON all use status OK; failures are reported inside the body.
     */
    @Override
    public Response serve(IHTTPSession request) {
        // NanoHTTPD gives the path without its query string, so cases compare the bare path and
        // parameters are read separately through FileServer.getParam.
        String uri = request.getUri();

        // 会话 Cookie 与 用户名+密码+本次服务密钥 的摘要一致即视为已登录
        String cookie = request.getCookies().read("sessionId");
        // No server-side session store exists. A cookie is valid whenever it equals the digest
        // that the credential check at /auth would issue for the current credentials and this
        // instance's secret.
        boolean logined;
        // A missing or empty cookie skips the digest work and leaves the caller logged out.
        if (cookie != null && !"".equals(cookie)) {
            // The digest is recomputed on every request from the current preferences. Changing the
            // stored user name or password, or restarting with a new HttpRouter and so a new
            // secret, makes every cookie issued earlier stop matching.
            logined = DateFormatter.digest(Preferences.getUserName(context).toLowerCase()
                    + PreferenceManager.getDefaultSharedPreferences(context).getString("password", "0000") + sessionSecret)
                    .equals(cookie);
        } else {
            logined = false;
        }
        // Must happen before any delegation to pageBuilder, since FileServer methods read this
        // flag.
        pageBuilder.logined = logined;
        StringUtils.log(3, request.getUri());

        // contentType stays text/html even for the JSON bodies built below.
        Response.Status status = Response.Status.OK;
        String contentType = "text/html";
        String message;

        // Only three paths get special handling while logged out. Every other path breaks out of
        // the switch to the fallbacks at the end, where share directories and non-storage files
        // remain reachable.
        if (!logined) {
            switch (uri) {
                case "/":
                    return pageBuilder.loginPage(request);
                case "/auth":
                    try {
                        // Parameter i carries a JSON object with username and password fields. A
                        // body that is not JSON, or lacks either field, raises JSONException,
                        // which is rethrown below as an unchecked exception out of serve.
                        String data = FileServer.getParam(request, "i");
                        JSONObject jsonObject = new JSONObject(data);
                        String userName = Preferences.getUserName(context).toLowerCase();
                        String password = PreferenceManager.getDefaultSharedPreferences(context).getString("password", "0000");
                        // Only the user name is compared case-insensitively. For example, stored
                        // "Admin" and posted "ADMIN" both become "admin" and match, while the
                        // password must match exactly.
                        boolean authorized = jsonObject.getString("username").toLowerCase().equals(userName) && jsonObject.getString("password").equals(password);
                        // The request object is no longer needed, so the variable is reused for
                        // the reply. The reply has result 0 on success and -1 on failure, plus a
                        // localized msg.
                        jsonObject = new JSONObject();

                        if (authorized) {
                            jsonObject.put("result", 0);
                            jsonObject.put("msg", context.getString(R.string.login_html_auth_success));
                            String sessionId = DateFormatter.digest(userName + password + sessionSecret);
                            request.getCookies().set("sessionId", sessionId, 1);
                        } else {
                            jsonObject.put("result", -1);
                            jsonObject.put("msg", context.getString(R.string.login_html_auth_failed));
                        }

                        message = jsonObject.toString();
                        return newFixedLengthResponse(status, contentType, message);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                // Same page as "/", so both entry paths show the login form to anonymous callers.
                case "/login":
                    return pageBuilder.loginPage(request);
            }
        } else {
            // Logged-in branch. mediaInfoHandler supplies host, port, the download-link fragment
            // and the paged media listings used by several cases below.
            MediaListHandler mediaInfoHandler = pageBuilder.serverInfo;

            switch (uri) {
                case "/":

                    // String.replace swaps every occurrence of a placeholder. A placeholder
                    // missing from the asset is silently skipped, and one in the asset with no
                    // replace call here reaches the browser as literal text.
                    String index = pageBuilder.readAsset("index.html");
                    index = index.replace("${app_name}", context.getString(R.string.app_name));

                    PackageManager packageManager = context.getPackageManager();
                    String packageName = context.getPackageName();
                    // Fallback shown as the version when the package lookup below fails.
                    String versionName = "0.0";

                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                        versionName = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    index = index.replace("${app_version}", versionName);
                    index = index.replace("${index_html_file}", context.getString(R.string.index_html_file));
                    index = index.replace("${index_html_browse_file}", context.getString(R.string.index_html_browse_file));
                    index = index.replace("${index_html_all_files}", context.getString(R.string.index_html_all_files));
                    index = index.replace("${index_html_video}", context.getString(R.string.index_html_video));
                    index = index.replace("${index_html_audio}", context.getString(R.string.index_html_audio));
                    index = index.replace("${index_html_image}", context.getString(R.string.index_html_image));
                    index = index.replace("${index_html_doc}", context.getString(R.string.index_html_doc));
                    index = index.replace("${index_html_app}", context.getString(R.string.index_html_app));
                    index = index.replace("${index_html_transfer}", context.getString(R.string.index_html_transfer));
                    index = index.replace("${index_html_upload_file}", context.getString(R.string.index_html_upload_file));
                    index = index.replace("${index_html_qrcode}", context.getString(R.string.index_html_qrcode));
                    index = index.replace("${index_html_about}", context.getString(R.string.index_html_about));
                    index = index.replace("${index_html_info}", context.getString(R.string.index_html_info));
                    index = index.replace("${index_html_software_info}", context.getString(R.string.index_html_software_info));
                    index = index.replace("${index_html_search_hint}", context.getString(R.string.index_html_search_hint));
                    index = index.replace("${user_name}", Preferences.getUserName(context));
                    index = index.replace("${index_html_center}", context.getString(R.string.index_html_center));
                    index = index.replace("${index_html_logout}", context.getString(R.string.index_html_logout));
                    index = index.replace("${index_html_close_server}", context.getString(R.string.index_html_close_server));
                    index = index.replace("${index_html_dialog_tips}", context.getString(R.string.index_html_dialog_tips));
                    index = index.replace("${index_html_dialog_exit}", context.getString(R.string.index_html_dialog_exit));
                    index = index.replace("${index_html_dialog_confirm}", context.getString(R.string.index_html_dialog_confirm));
                    index = index.replace("${index_html_dialog_cancel}", context.getString(R.string.index_html_dialog_cancel));
                    index = index.replace("${index_html_home}", context.getString(R.string.index_html_home));

                    return newFixedLengthResponse(status, contentType, index);
                // Home page. Beyond static strings, it embeds the download links, a storage chart,
                // system info, the last ten chat messages and a music list with player.
                case "/home.html":

                    String home = pageBuilder.readAsset("home.html");
                    home = home.replace("${home_html_title}", context.getString(R.string.home_html_title));
                    home = home.replace("${home_html_upload_file}", context.getString(R.string.home_html_upload_file));
                    home = home.replace("${home_html_drag_file}", context.getString(R.string.home_html_drag_file));
                    home = home.replace("${home_html_click_upload}", context.getString(R.string.home_html_click_upload));
                    home = home.replace("${home_html_uploading}", context.getString(R.string.home_html_uploading));
                    home = home.replace("${home_html_btn}", context.getString(R.string.home_html_btn));
                    home = home.replace("${home_html_cancel}", context.getString(R.string.home_html_cancel));
                    home = home.replace("${home_html_downloads}", context.getString(R.string.home_html_downloads));
                    home = home.replace("${home_html_message}", context.getString(R.string.home_html_message));
                    home = home.replace("${home_html_copied_message}", context.getString(R.string.home_html_copied_message));
                    home = home.replace("${home_html_send_message}", context.getString(R.string.home_html_send_message));
                    home = home.replace("${home_html_send_btn}", context.getString(R.string.home_html_send_btn));
                    home = home.replace("${home_html_listen_to_music}", context.getString(R.string.home_html_listen_to_music));
                    home = home.replace("${home_html_clear_all_message}", context.getString(R.string.home_html_clear_all_message));
                    home = home.replace("${home_html_clear_all_message_content}", context.getString(R.string.home_html_clear_all_message_content));
                    home = home.replace("${html_delete}", context.getString(R.string.html_delete));
                    home = home.replace("${html_cancel}", context.getString(R.string.html_cancel));
                    // The same fragment is returned later as JSON by /refreshLink, so the page can
                    // refresh this area without reloading.
                    home = home.replace("${download_area_list}", mediaInfoHandler.getFileListHtml());
                    home = home.replace("${html_refresh}", context.getString(R.string.html_refresh));

                    // A fragment with its own placeholders. They are all filled in below before
                    // the whole fragment replaces ${storage} in the home page.
                    String storage_html = "<h2 class=\"flexCB font18\">\n"
                            +  "      " +context.getString(R.string.storage_title)+"\n"
                            + "      <img src=\"./img/iconLeft2.png\" alt=\"\" style=\"display:none;\"/>\n"
                            + "    </h2>\n"
                            + "    <div class=\"echarts flexCC\">\n"
                            + "      <img src=\"./img/indexBg.png\" alt=\"\" />\n"
                            + "      <div id=\"bar2\"></div>\n"
                            + "      <h3></h3>\n"
                            + "    </div>\n"
                            + "    <div class=\"bgDiv\">\n"
                            + "      <div style=\"width: ${num1_percent_str}\"></div>\n"
                            + "      <div style=\"width: ${num2_percent_str}\"></div>\n"
                            + "      <div style=\"width: ${num3_percent_str}\"></div>\n"
                            + "      <div style=\"width: ${num4_percent_str}\"></div>\n"
                            + "    </div>\n"
                            + "    <div class=\"texts flexCA\">\n"
                            + "      <div class=\"flexCCC font17 fw\">\n"
                            + "        ${video_percent_str}\n"
                            + "        <span class=\"font13 color6 fwNo\">" + context.getString(R.string.category_video) + "</span>\n"
                            + "      </div>\n"
                            + "      <div class=\"flexCCC font17 fw\">\n"
                            + "        ${audio_percent_str}\n"
                            + "        <span class=\"font13 color6 fwNo\">" + context.getString(R.string.category_audio) + "</span>\n"
                            + "      </div>\n"
                            + "      <div class=\"flexCCC font17 fw\">\n"
                            + "        ${image_percent_str}\n"
                            + "        <span class=\"font13 color6 fwNo\">" + context.getString(R.string.category_photo) + "</span>\n"
                            + "      </div>\n"
                            + "      <div class=\"flexCCC font17 fw\">\n"
                            + "        ${doc_percent_str}\n"
                            + "        <span class=\"font13 color6 fwNo\">" +context.getString(R.string.category_doc)+ "</span>\n"
                            + "      </div>\n"
                            + "    </div>";

// 获取系统占用空间与可使用空间
                    long totalSpace = Environment.getExternalStorageDirectory().getTotalSpace();

// 获取四种类型的文件占用空间
                    long videoSize = PreferenceManager.getDefaultSharedPreferences(context).getLong("VIDEO_VOLUME", 0L);
                    // The per-category byte totals come from preferences rather than from scanning
                    // here, and a category that has never been recorded counts as 0.
                    long audioSize = PreferenceManager.getDefaultSharedPreferences(context).getLong("AUDIO_VOLUME", 0L);
                    long imageSize = PreferenceManager.getDefaultSharedPreferences(context).getLong("IMAGE_VOLUME", 0L);
                    long documentSize = PreferenceManager.getDefaultSharedPreferences(context).getLong("DOC_VOLUME", 0L);

                    // Multiplying by 1.0 first forces floating-point division; plain long division
                    // would truncate to 0 for any category smaller than the whole disk. Example:
                    // 50,000 of 200,000 bytes gives 25.0, formatted as "25.00%".
                    double videoPercent = 1.0 * videoSize / totalSpace * 100;
                    // The default locale picks the decimal separator, so some locales print a
                    // comma instead of a point.
                    String videoPercent_str = String.format(Locale.getDefault(), "%.2f%%", videoPercent);
                    double audioPercent = 1.0 * audioSize / totalSpace * 100;
                    String audioPercent_str = String.format(Locale.getDefault(), "%.2f%%", audioPercent);
                    double imagePercent = 1.0 * imageSize / totalSpace * 100;
                    String imagePercent_str = String.format(Locale.getDefault(), "%.2f%%", imagePercent);
                    double documentPercent = 1.0 * documentSize / totalSpace * 100;
                    String documentPercent_str = String.format(Locale.getDefault(), "%.2f%%", documentPercent);

                    String unit = "%";

                    // The four bar widths are running totals, not single shares. For example,
                    // video 10, audio 5, image 20 and document 15 give 10.00%, 15.00%, 35.00% and
                    // 50.00%.
                    String num1_percent_str = String.format(Locale.getDefault(), "%.2f%s", videoPercent, unit);
                    String num2_percent_str = String.format(Locale.getDefault(), "%.2f%s", videoPercent + audioPercent, unit);
                    String num3_percent_str = String.format(Locale.getDefault(), "%.2f%s", videoPercent + audioPercent + imagePercent, unit);
                    String num4_percent_str = String.format(Locale.getDefault(), "%.2f%s", videoPercent + audioPercent + imagePercent + documentPercent, unit);

                    storage_html = storage_html.replace("${num1_percent_str}", num1_percent_str);
                    storage_html = storage_html.replace("${num2_percent_str}", num2_percent_str);
                    storage_html = storage_html.replace("${num3_percent_str}", num3_percent_str);
                    storage_html = storage_html.replace("${num4_percent_str}", num4_percent_str);

                    storage_html = storage_html.replace("${video_percent_str}", videoPercent_str);
                    storage_html = storage_html.replace("${audio_percent_str}", audioPercent_str);
                    storage_html = storage_html.replace("${image_percent_str}", imagePercent_str);
                    storage_html = storage_html.replace("${doc_percent_str}", documentPercent_str);

                    home = home.replace("${storage}", storage_html);

                    // Overall usage counts all used space, not just the four categories. With all
                    // = 100 GB and free = 25 GB, (100 - 25) / 100 * 100 = 75, and %.0f emits the
                    // call barFun(bar2Echarts, 75). The page's own script must define barFun and
                    // bar2Echarts.
                    double free = Environment.getExternalStorageDirectory().getFreeSpace() * 1.0;
                    double all = Environment.getExternalStorageDirectory().getTotalSpace() * 1.0;
                    String total_percent = String.format(Locale.getDefault(), "<script>barFun(bar2Echarts, %.0f);</script>", (all - free) / all * 100);

                    home = home.replace("${total_percent}", total_percent);

                    // Filled the same way as storage_html, then inserted at ${system_info}.
                    String system_info_html = "    <h2 class=\"flexCB font18\">\n"
                            + "      " + context.getString(R.string.server_html_system_info) + "\n"
                            + "      <img src=\"./img/indexIcon5.png\" alt=\"\" style=\"display:none;\"/>\n"
                            + "    </h2>\n"
                            + "    <ul>\n"
                            + "      <li class=\"flexSS\">\n"
                            + "        <span class=\"fw\">" + context.getString(R.string.server_html_phone_ip) + "</span>\n"
                            + "        <span class=\"color6\" title=\"${phone_ip}\">${phone_ip}</span>\n"
                            + "      </li>\n"
                            + "      <li class=\"flexSS\">\n"
                            + "        <span class=\"fw\">" + context.getString(R.string.server_html_phone_port) + "</span>\n"
                            + "        <span class=\"color6\" title=\"${port}\">${port}</span>\n"
                            + "      </li>\n"
                            + "      <li class=\"flexSS\">\n"
                            + "        <span class=\"fw\">" + context.getString(R.string.server_html_device_ip) + "</span>\n"
                            + "        <span class=\"color6\" title=\"${localhost}\">${localhost}</span>\n"
                            + "      </li>\n"
                            + "      <li class=\"flexSS\">\n"
                            + "        <span class=\"fw\">" + context.getString(R.string.server_html_share_dir) + "</span>\n"
                            + "        <span class=\"color6\" title=\"${share_dir}\">\n"
                            + "              ${share_dir}\n"
                            + "            </span>\n"
                            + "      </li>\n"
                            + "      <li class=\"flexSS\">\n"
                            + "        <span class=\"fw\">" + context.getString(R.string.server_html_share_url) + "</span>\n"
                            + "        <span\n"
                            + "                class=\"color6\"\n"
                            + "                title=\"${share_url}\"\n"
                            + "        >\n"
                            + "              <a href=\"${share_url}\" target=\"_blank\""
                            + " style =\"text-decoration:underline;\">${share_url}</a>\n"
                            + "            </span>\n"
                            + "      </li>\n"
                            + "      <li class=\"flexSS\">\n"
                            + "        <span class=\"fw\">" + context.getString(R.string.server_html_upload_dir) + "</span>\n"
                            + "        <span class=\"color6\" title=\"${upload_dir}\">\n"
                            + "              ${upload_dir}\n"
                            + "            </span>\n"
                            + "      </li>\n"
                            + "    </ul>";
                    // Host and port come from mediaInfoHandler, not from the request, so the page
                    // shows the server's own address.
                    String phone_ip = mediaInfoHandler.host;
                    system_info_html = system_info_html.replace("${phone_ip}", phone_ip);

                    int port = mediaInfoHandler.port;
                    system_info_html = system_info_html.replace("${port}", port + "");
                    // ${localhost} is filled with the requesting client's address, not the
                    // phone's.
                    system_info_html = system_info_html.replace("${localhost}", request.getRemoteIpAddress());

                    String shareDir = Preferences.getShareDir(context);
                    system_info_html = system_info_html.replace("${share_dir}", shareDir);
                    // The share URL joins host, port and the share directory path directly. It
                    // therefore only works if the share directory is an absolute path starting
                    // with a slash.
                    system_info_html = system_info_html.replace("${share_url}",
                            String.format(Locale.getDefault(), "http://%s:%d%s", phone_ip, port, Preferences.getShareDir(context)));
                    String uploadDir = Preferences.getUploadDir(context);
                    system_info_html = system_info_html.replace("${upload_dir}", uploadDir);

                    home = home.replace("${system_info}", system_info_html);


                    // Chat history for the message panel, at most ten entries.
                    TransferDatabase database = TransferDatabase.getInstance(context);
                    ArrayList<ChatMessage> messages = database.getRecentMessages(10);

                    // The list is rendered in the reverse of the order the database returns it. If
                    // that order is newest first, the newest of the ten ends up at the bottom.
                    Collections.reverse(messages);

                    StringBuilder message_list_sb = new StringBuilder();
                    for (ChatMessage chatMessage : messages) {
                        String message_html;
                        // The owner flag picks the bubble side: owner messages go left with icon
                        // 11, all others go right with icon 12.
                        if (chatMessage.owner) {
                            message_html = "      <div class=\"left flexSS\">"
                                    + "        <img src=\"./img/indexIcon11.png\" alt=\"\" />"
                                    + "        <p>${message}</p>"
                                    + "      </div>";
                        } else {
                            message_html = "      <div class=\"right flexSE\">"
                                    + "        <p>"
                                    + "          ${message}"
                                    + "        </p>"
                                    + "        <img src=\"./img/indexIcon12.png\" alt=\"\" />"
                                    + "      </div>";
                        }
                        // Message text is HTML-encoded and null becomes an empty bubble, so markup
                        // typed into a message is shown as text instead of being rendered.
                        message_list_sb.append(message_html.replace("${message}", TextUtils.htmlEncode(chatMessage.message == null ? "" : chatMessage.message)));
                    }

                    home = home.replace("${message_list}", message_list_sb.toString());
                    home = home.replace("${home_html_clear_all_message}", context.getString(R.string.home_html_clear_all_message));

                    ArrayList<MediaItem> mediaItems = new ArrayList<>();
                    ArrayList<MediaItem> musicsList = new ArrayList<>();
                    // Queries MediaStore for the ten most recently modified MP3 or OGG files.
                    // There are two query forms because the arguments are passed differently
                    // before and from Android Q.
                    Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                    String selection = "mime_type=? or mime_type=?";
                    // Before Q, the limit rides on the end of the sort-order string, giving
                    // "date_modified desc limit 0,10".
                    String order = MediaStore.Audio.Media.DATE_MODIFIED + " desc limit 0,10";
                    String[] selectionArgs = new String[]{"audio/mpeg", "audio/ogg"};

                    String[] projection = {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.DATE_MODIFIED
                    };

                    // From Q on, paging and sorting go through the standard ContentResolver
                    // query-argument keys: limit 10, offset 0, newest first. The MIME types are
                    // taken from MimeTypeMap instead of literals.
                    Bundle queryArgs = new Bundle();
                    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 10);
                    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
                    queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Audio.Media.DATE_MODIFIED});
                    queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);

                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "mime_type=? or mime_type=?");
                    queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[] {MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("ogg")});

                    Cursor cursor = null;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cursor = CursorCompat.query(context.getContentResolver(), audioUri, projection, queryArgs);
                    } else {
                        cursor = context.getContentResolver().query(audioUri, projection, selection, selectionArgs, order);
                    }

                    // A null cursor leaves both lists empty, so the page gets an empty music list
                    // and the blank player built below.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.type = 1;

                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                            long modifiedDate = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                            mediaItem.path = path;
                            mediaItem.name = displayName;
                            mediaItem.duration = duration;
                            mediaItem.bitmap = null;
                            mediaItem.size = size;
                            mediaItem.dateModified = modifiedDate * 1000L;
                            mediaItems.add(mediaItem);
                            musicsList.add(mediaItem);
                        }

                        // The cursor is closed only after all rows are copied, since its columns
                        // cannot be read once closed.
                        cursor.close();
                    }

                    StringBuilder music_list_sb = new StringBuilder();
                    // Template for one song row. data-url feeds the player, and the link downloads
                    // the file through the ?t=download form used across this router.
                    String one_music_list_html = "      <li class=\"flexCB tran\">"
                            + "            <span"
                            + "                    class=\"ellipsis\""
                            + "                    data-name=\"${fileName}\""
                            + "                    data-url=\"${music_url}\""
                            + "            >"
                            + "              ${fileName}"
                            + "            </span>"
                            + "        <a href=\"${file_path}?t=download\"><img src=\"./img/indexIcon8.png\" title=\""+context.getString(R.string.html_download)+"\" /></a>"
                            + "      </li>\n";

                    String host = mediaInfoHandler.host;

                    for (MediaItem mediaItem : musicsList) {
                        String fileName = mediaItem.name;
                        String filePath = mediaItem.path;
                        // The stream URL is host, port and the absolute file path. MediaStore
                        // paths under external storage begin with storageRoot, so requests for
                        // them reach the storageRoot branch at the end of serve, which needs a
                        // login.
                        String musicUrl = String.format(Locale.getDefault(), "http://%s:%d%s", host, port, filePath);
                        String one_music = one_music_list_html.replace("${fileName}", TextUtils.htmlEncode(fileName == null ? "" : fileName)).replace("${music_url}", musicUrl).replace("${file_path}", filePath);
                        music_list_sb.append(one_music);
                    }

                    // Default player markup, used only when no song was found. Otherwise it is
                    // replaced by a filled copy of the first song.
                    String music_box_html = "      <h3 class=\"flexCB\">\n"
                            + "        <span class=\"font16 ellipsis\">${music_name}</span>\n"
                            + "        <img src=\"./img/indexIcon13.png\" alt=\"\" style=\"display:none;\"/>\n"
                            + "      </h3>\n"
                            + "      <div class=\"flexWCC\">\n"
                            + "        <div class=\"audio flexCB\">\n"
                            + "          <span class=\"start flexCC font13 color6\">00:00</span>\n"
                            + "          <div class=\"flexCS\">\n"
                            + "            <span></span>\n"
                            + "          </div>\n"
                            + "          <span class=\"end flexCC font13 color6\">${music_duration}</span>\n"
                            + "          <audio\n"
                            + "                  id=\"audio\"\n"
                            + "                  src=\"${music_src}\"\n"
                            + "          ></audio>\n"
                            + "        </div>\n"
                            + "        <img class=\"imgLeft\" src=\"./img/indexIconLeft.png\" alt=\"\" />\n"
                            + "        <div class=\"imgPlay\">\n"
                            + "          <img src=\"./img/indexIconPlay.png\" alt=\"\" />\n"
                            + "          <img src=\"./img/indexIconPlay2.png\" alt=\"\" />\n"
                            + "        </div>\n"
                            + "        <img class=\"imgRight\" src=\"./img/indexIconRight.png\" alt=\"\" />\n"
                            + "      </div>";

                    // The first row is the most recently modified song, so the player starts with
                    // it.
                    if (musicsList.size() > 0) {
                        MediaItem mediaItem = musicsList.get(0);
                        String fileName = mediaItem.name;
                        String filePath = mediaItem.path;

                        String musicSrc = String.format(Locale.getDefault(), "http://%s:%d%s", host, port, filePath);
                        String music_duration;
                        // Duration is in milliseconds. Example: 3,725,000 ms is 3725 s, giving sec
                        // 5, min 2 and hour 1, formatted as "01:02:05". 245,000 ms gives "04:05",
                        // because the hour field is dropped when it is zero.
                        int seconds = (int) (mediaItem.duration / 1000);
                        int sec = seconds % 60;
                        int min = seconds / 60 % 60;
                        int hour = seconds / 60 / 60;
                        if (hour > 0)
                            music_duration = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
                        else
                            music_duration = String.format(Locale.getDefault(), "%02d:%02d", min, sec);

                        String music_item_html = "      <h3 class=\"flexCB\">\n"
                                + "        <span class=\"font16 ellipsis\">${music_name}</span>\n"
                                + "        <img src=\"./img/indexIcon13.png\" alt=\"\" style=\"display:none;\"/>\n"
                                + "      </h3>\n"
                                + "      <div class=\"flexWCC\">\n"
                                + "        <div class=\"audio flexCB\">\n"
                                + "          <span class=\"start flexCC font13 color6\">00:00</span>\n"
                                + "          <div class=\"flexCS\">\n"
                                + "            <span></span>\n"
                                + "          </div>\n"
                                + "          <span class=\"end flexCC font13 color6\">${music_duration}</span>\n"
                                + "          <audio\n"
                                + "                  id=\"audio\"\n"
                                + "                  src=\"${music_src}\"\n"
                                + "          ></audio>\n"
                                + "        </div>\n"
                                + "        <img class=\"imgLeft\" src=\"./img/indexIconLeft.png\" alt=\"\" />\n"
                                + "        <div class=\"imgPlay\">\n"
                                + "          <img src=\"./img/indexIconPlay.png\" alt=\"\" />\n"
                                + "          <img src=\"./img/indexIconPlay2.png\" alt=\"\" />\n"
                                + "        </div>\n"
                                + "        <img class=\"imgRight\" src=\"./img/indexIconRight.png\" alt=\"\" />\n"
                                + "      </div>";

                        music_item_html = music_item_html.replace("${music_name}", TextUtils.htmlEncode(fileName == null ? "" : fileName));
                        music_item_html = music_item_html.replace("${music_duration}", music_duration);
                        music_item_html = music_item_html.replace("${music_src}", musicSrc);

                        music_box_html = music_item_html;
                    } else {
                        // With no songs, the placeholders still get values so no ${...} text
                        // reaches the page. The name and source are empty and the duration reads
                        // 00:00.
                        music_box_html = music_box_html.replace("${music_name}", "").replace("${music_duration}", "00:00").replace("${music_src}", "");
                    }

                    // The %s format calls toString on the StringBuilder, so the list and player
                    // are joined into one fragment for ${music_box}.
                    String music_box = String.format(Locale.getDefault(), "<ul>\n"
                                    + "      %s\n"
                                    + "    </ul>\n"
                                    + "    <div>\n"
                                    + "      %s\n"
                                    + "    </div>",
                            music_list_sb, music_box_html);

                    home = home.replace("${music_box}", music_box);

                    return newFixedLengthResponse(status, contentType, home);
                // Create, delete and other file operations are delegated entirely to FileServer.
                case "/fileAction":
                    return pageBuilder.handleFileAction(request);
                // Directory browser. The shown directory comes from the filepath parameter or,
                // failing that, the last directory browsed, and it is saved back after every
                // visit.
                case "/browseFile":

                    // 加载全部文件
                    String fileListHtml = pageBuilder.readAsset("file_list.html");
                    fileListHtml = fileListHtml.replace("${index_html_browse_file}", context.getString(R.string.index_html_browse_file));

                    // 获取当前浏览的文件目录
                    String filepath = FileServer.getParam(request, "filepath");

                    if (filepath == null || "".equals(filepath)) {
                        filepath = Preferences.getBrowserDir(context);
                    }

                    String back_href = "";
                    if (filepath.contains("/"))
                        back_href = "browseFile?filepath=" + filepath.substring(0, filepath.lastIndexOf("/"));

                    String root_dir = pageBuilder.rootPath;
                    // At FileServer's root the back link points to the root itself, so the browser
                    // cannot step above it.
                    if (root_dir.equals(filepath))
                        back_href = "browseFile?filepath=" + root_dir;

                    // Saved before rendering, so even a directory that lists as empty becomes the
                    // default for the next visit with no parameter.
                    Preferences.setBrowserDir(context, filepath);
                    fileListHtml = fileListHtml.replace("${html_current_dir}", context.getString(R.string.file_list_html_current_dir));
                    // Both values are HTML-encoded because they come from the request and are
                    // placed into page markup.
                    fileListHtml = fileListHtml.replace("${html_current_dir_value}", TextUtils.htmlEncode(filepath));
                    fileListHtml = fileListHtml.replace("${back_dir_value}", TextUtils.htmlEncode(back_href));
                    fileListHtml = fileListHtml.replace("${html_back}", context.getString(R.string.file_list_html_back));
                    fileListHtml = fileListHtml.replace("${html_new_folder}", context.getString(R.string.html_new_folder));
                    fileListHtml = fileListHtml.replace("${html_batch_delete}", context.getString(R.string.html_batch_delete));
                    fileListHtml = fileListHtml.replace("${html_select_all}", context.getString(R.string.html_select_all));
                    fileListHtml = fileListHtml.replace("${html_time_sorting}", context.getString(R.string.html_time_sorting));
                    fileListHtml = fileListHtml.replace("${html_name_sorting}", context.getString(R.string.html_name_sorting));
                    fileListHtml = fileListHtml.replace("${html_size_sorting}", context.getString(R.string.html_size_sorting));
                    fileListHtml = fileListHtml.replace("${html_file_name}", context.getString(R.string.html_file_name));
                    fileListHtml = fileListHtml.replace("${html_file_size}", context.getString(R.string.html_file_size));
                    fileListHtml = fileListHtml.replace("${html_file_date}", context.getString(R.string.html_file_date));
                    fileListHtml = fileListHtml.replace("${html_file_operation}", context.getString(R.string.html_file_operation));
                    fileListHtml = fileListHtml.replace("${file_action_tips_title}", context.getString(R.string.file_action_tips_title));
                    fileListHtml = fileListHtml.replace("${file_action_tips_delete_ask}", context.getString(R.string.file_action_tips_delete_ask));
                    fileListHtml = fileListHtml.replace("${html_delete}", context.getString(R.string.html_delete));
                    fileListHtml = fileListHtml.replace("${html_cancel}", context.getString(R.string.html_cancel));
                    fileListHtml = fileListHtml.replace("${file_action_tips_info}", context.getString(R.string.file_action_tips_info));
                    fileListHtml = fileListHtml.replace("${html_close}", context.getString(R.string.html_close));
                    fileListHtml = fileListHtml.replace("${html_rename}", context.getString(R.string.html_rename));
                    fileListHtml = fileListHtml.replace("${file_action_tips_name_hint}", context.getString(R.string.file_action_tips_name_hint));
                    fileListHtml = fileListHtml.replace("${file_action_tips_name_empty}", context.getString(R.string.file_action_tips_name_empty));
                    fileListHtml = fileListHtml.replace("${html_confirm}", context.getString(R.string.html_confirm));

                    // Row template, filled once for each entry returned by
                    // FileUtils.listFileInfos.
                    String file_html = "      <div class=\"flexCC tran\">\n"
                            + "          <input type=\"checkbox\" />\n"
                            + "          <div class=\"flexCS font16\">\n"
                            + "            <img src=\"${file_icon}\" alt=\"\" />\n"
                            + "            <span class=\"ellipsis\"><a href=\"${file_url}\" target=\"${target}\">${file_name}</a></span>\n"
                            + "          </div>\n"
                            + "          <div class=\"flexCB\"><span>${file_size}</span><span>${file_time}</span></div>\n"
                            + "          <div class=\"flexCB\">\n"
                            + "            <img class=\"del\" src=\"./img/indexIcon6.png\" alt=\"\" title=\""+context.getString(R.string.html_delete)+"\" />\n"
                            + "            <img class=\"edit\" src=\"./img/fileListIcon5.png\" alt=\"\" title=\""+context.getString(R.string.html_rename)+"\" />\n"
                            + "            <a href=\"${download_url}\"><img src=\"./img/indexIcon8.png\" alt=\"\" title=\""+context.getString(R.string.html_download)+"\" /></a>\n"
                            + "          </div>\n"
                            + "        </div>";

                    ArrayList<FileItem> fileItems = FileUtils.listFileInfos(filepath);
                    StringBuilder file_list_sb = new StringBuilder();

                    for (FileItem fileItem : fileItems) {

                        String file_icon = "./img/fileIcon.png";
                        String file_url = fileItem.path;
                        String download_url = String.format(Locale.getDefault(), "%s?t=download", fileItem.path);
                        String target = "_blank";
                        // Directories link back into browseFile in the same tab and have no
                        // download target ("#"). Files open their own path in a new tab and
                        // download through ?t=download.
                        if (fileItem.isDirectory) {
                            file_icon = "./img/fileListIcon4.png";
                            file_url = "browseFile?filepath=" + fileItem.path;
                            download_url = "#";
                            target = "_self";
                        }

                        String one_file_html = file_html.replace("${file_icon}", file_icon)
                                .replace("${file_url}", file_url)
                                .replace("${download_url}", download_url)
                                .replace("${target}", target)
                                .replace("${file_name}", TextUtils.htmlEncode(fileItem.name == null ? "" : fileItem.name))
                                .replace("${file_size}", Formatter.formatFileSize(context, fileItem.size).toUpperCase())
                                .replace("${file_time}", DateFormatter.formatTime(fileItem.lastModified));
                        file_list_sb.append(one_file_html);
                    }

                    fileListHtml = fileListHtml.replace("${file_list}", file_list_sb.toString());

                    return newFixedLengthResponse(status, contentType, fileListHtml);
                // Video page. The first page of results is embedded as script variables, and later
                // pages are fetched from /videoPage.
                case "/video.html":

                    String videoHtml = pageBuilder.readAsset("video.html");
                    videoHtml = videoHtml.replace("${video_html_videos}", context.getString(R.string.video_html_videos));
                    videoHtml = videoHtml.replace("${video_html_browse_videos}", context.getString(R.string.video_html_browse_videos));
                    videoHtml = videoHtml.replace("${video_html_all_videos}", context.getString(R.string.video_html_all_videos));
                    videoHtml = videoHtml.replace("${html_batch_delete}", context.getString(R.string.html_batch_delete));
                    videoHtml = videoHtml.replace("${html_time_sorting}", context.getString(R.string.html_time_sorting));
                    videoHtml = videoHtml.replace("${html_name_sorting}", context.getString(R.string.html_name_sorting));
                    videoHtml = videoHtml.replace("${html_size_sorting}", context.getString(R.string.html_size_sorting));
                    videoHtml = videoHtml.replace("${file_action_tips_title}", context.getString(R.string.file_action_tips_title));
                    videoHtml = videoHtml.replace("${file_action_tips_delete_ask}", context.getString(R.string.file_action_tips_delete_ask));
                    videoHtml = videoHtml.replace("${html_delete}", context.getString(R.string.html_delete));
                    videoHtml = videoHtml.replace("${html_cancel}", context.getString(R.string.html_cancel));
                    videoHtml = videoHtml.replace("${file_action_tips_info}", context.getString(R.string.file_action_tips_info));
                    videoHtml = videoHtml.replace("${html_close}", context.getString(R.string.html_close));
                    videoHtml = videoHtml.replace("${html_rename}", context.getString(R.string.html_rename));
                    videoHtml = videoHtml.replace("${file_action_tips_name_hint}", context.getString(R.string.file_action_tips_name_hint));
                    videoHtml = videoHtml.replace("${file_action_tips_name_empty}", context.getString(R.string.file_action_tips_name_empty));
                    videoHtml = videoHtml.replace("${html_confirm}", context.getString(R.string.html_confirm));

                    // pageSize is however many entries this call returned, not a fixed page
                    // length. totalVideos is read after the call returns.
                    JSONArray arr = mediaInfoHandler.listVideos(request);
                    StringBuilder sb = new StringBuilder();
                    sb.append("let pageNum =1;");
                    sb.append("let pageSize = ").append(arr.length()).append(";");
                    // 总数为 -1 时按 0 输出
                    int size_all = 0;
                    if (mediaInfoHandler.totalVideos != -1)
                        size_all = mediaInfoHandler.totalVideos;
                    sb.append("let pageAll = ").append(size_all).append(";");
                    // The JSON array's text becomes a script array literal, so the first page
                    // renders without another request.
                    sb.append("const arr =").append(arr);

                    videoHtml = videoHtml.replace("${video_json}", sb.toString());

                    return newFixedLengthResponse(status, contentType, videoHtml);
                case "/videoPage":
                    // Same listing as the embedded first page, returned as a bare JSON array for
                    // the page script's later requests.
                    return newFixedLengthResponse(status, contentType, mediaInfoHandler.listVideos(request).toString());
                // Document and audio pages and their JSON paging are built entirely by FileServer.
                case "/doc.html":
                    return pageBuilder.docPage();
                case "/docPage":
                    return pageBuilder.docListJson(request);
                case "/audio.html":
                    return pageBuilder.audioPage();
                case "/audioPage":
                    return pageBuilder.fileListJson(request);
                // The upload page is served as stored, with no placeholder substitution.
                case "/upload.html":
                    String upload = pageBuilder.readAsset("upload.html");
                    return newFixedLengthResponse(status, contentType, upload);
                case "/upload":
                    return pageBuilder.uploadFile(request);
                case "/image.html":

                    String imageHtml = pageBuilder.readAsset("image.html");
                    imageHtml = imageHtml.replace("${image_html_photos}", context.getString(R.string.image_html_photos));
                    imageHtml = imageHtml.replace("${image_html_browse_photos}", context.getString(R.string.image_html_browse_photos));
                    imageHtml = imageHtml.replace("${image_html_all_photos}", context.getString(R.string.image_html_all_photos));
                    imageHtml = imageHtml.replace("${html_batch_delete}", context.getString(R.string.html_batch_delete));
                    imageHtml = imageHtml.replace("${html_time_sorting}", context.getString(R.string.html_time_sorting));
                    imageHtml = imageHtml.replace("${html_name_sorting}", context.getString(R.string.html_name_sorting));
                    imageHtml = imageHtml.replace("${html_size_sorting}", context.getString(R.string.html_size_sorting));
                    imageHtml = imageHtml.replace("${file_action_tips_title}", context.getString(R.string.file_action_tips_title));
                    imageHtml = imageHtml.replace("${file_action_tips_delete_ask}", context.getString(R.string.file_action_tips_delete_ask));
                    imageHtml = imageHtml.replace("${html_delete}", context.getString(R.string.html_delete));
                    imageHtml = imageHtml.replace("${html_cancel}", context.getString(R.string.html_cancel));
                    imageHtml = imageHtml.replace("${file_action_tips_info}", context.getString(R.string.file_action_tips_info));
                    imageHtml = imageHtml.replace("${html_close}", context.getString(R.string.html_close));
                    imageHtml = imageHtml.replace("${html_rename}", context.getString(R.string.html_rename));
                    imageHtml = imageHtml.replace("${file_action_tips_name_hint}", context.getString(R.string.file_action_tips_name_hint));
                    imageHtml = imageHtml.replace("${file_action_tips_name_empty}", context.getString(R.string.file_action_tips_name_empty));
                    imageHtml = imageHtml.replace("${html_confirm}", context.getString(R.string.html_confirm));

                    // Same scheme as the video page: pageSize is the count returned, and pageAll
                    // is the total or 0 when the total is -1.
                    JSONArray imageJSON = mediaInfoHandler.listImages(request);
                    StringBuilder image_sb = new StringBuilder();
                    image_sb.append("let pageNum =1;");
                    image_sb.append("let pageSize = ").append(imageJSON.length()).append(";");
                    int image_size_all = 0;
                    if (mediaInfoHandler.totalImages != -1)
                        image_size_all = mediaInfoHandler.totalImages;
                    image_sb.append("let pageAll = ").append(image_size_all).append(";");
                    image_sb.append("const arr =").append(imageJSON.toString());

                    imageHtml = imageHtml.replace("${image_json}", image_sb.toString());

                    return newFixedLengthResponse(status, contentType, imageHtml);
                // JSON array for later image pages, matching the first page embedded above.
                case "/imagePage":
                    return newFixedLengthResponse(status, contentType, mediaInfoHandler.listImages(request).toString());
                case "/info.html":
                    return pageBuilder.infoPage();
                case "/qrcode.html":
                    return pageBuilder.qrCodePage();
                case "/createQrcode":
                    return pageBuilder.generateQrCode(request);
                // Re-renders the download-link fragment shown at ${download_area_list} and wraps
                // it in JSON, so the home page can replace that area.
                case "/refreshLink":
                    String files = mediaInfoHandler.getFileListHtml();
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject();
                        jsonObj.put("result", 0);
                        jsonObj.put("html", files);

                        return newFixedLengthResponse(status, contentType, jsonObj.toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                case "/removeLink":
                    // A missing or non-numeric id makes Integer.parseInt throw, and the exception
                    // propagates out of serve.
                    String id = FileServer.getParam(request, "id");
                    TransferDatabase linkDatabase = TransferDatabase.getInstance(context);
                    // A false result leads to the localized failure message, with result -1 in the
                    // JSON body.
                    boolean deleted = linkDatabase.deleteDownload(Integer.parseInt(id));

                    if (deleted) {
                        return newFixedLengthResponse(status, contentType, "{\"result\":0,\"msg\":\"OK\"}");
                    } else {
                        String tips = context.getString(R.string.home_html_remove_link_failed);
                        return newFixedLengthResponse(status, contentType, "{\"result\":-1,\"msg\":\"" + tips + "\"}");
                    }
                case "/send":
                    return pageBuilder.receiveText(request);
                case "/clearAllMessage":
                    try {
                        JSONObject clearJson = new JSONObject();
                        // Empties the chat history shown on the home page. Success and failure
                        // come back as result 0 or -1 with status OK.
                        if (TransferDatabase.getInstance(context).clearMessages()) {
                            clearJson.put("result", 0);
                            clearJson.put("msg", "OK");
                        } else {
                            clearJson.put("result", -1);
                            clearJson.put("msg", context.getString(R.string.home_html_clear_all_message_failed));
                        }
                        return newFixedLengthResponse(status, contentType, clearJson.toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                // The stopper only schedules the service stop 3 seconds ahead, so the close-server
                // page returned here can reach the browser before the service goes down.
                case "/powerOff":
                    new ServiceStopper(context).start();
                    return pageBuilder.closeServer();
                // keywordTips is a static FileServer method and needs no per-instance state.
                case "/search":
                    return FileServer.keywordTips(request);
                case "/logout":
                    return pageBuilder.loginPage(request);
                case "/renameFile":
                    return pageBuilder.renameFile(request);
            }
        }

        // Path fallbacks, reached by any URI that neither switch returned for, whether or not the
        // caller is logged in. A directory URI goes to the share page when sharing is on and the
        // normalized path lies under the share directory. Example: with share directory
        // "/storage/emulated/0/Share", "/storage/emulated/0/Share/a/../b" normalizes to
        // ".../Share/b" and qualifies, while "/storage/emulated/0/Share/../Other" does not.
        if (new File(uri).toPath().normalize().startsWith(new File(Preferences.getShareDir(context)).toPath()) &&
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_share", false) &&
                new File(uri).isDirectory()) {
            return pageBuilder.shareDirPage(uri);
        }
        else if (uri.startsWith(storageRoot)) {
            if (logined) return pageBuilder.serveRequest(request);
            else return newFixedLengthResponse(status, contentType, pageBuilder.readAsset("permission.html").replace("${html_not_permission}", context.getString(R.string.html_not_permission)));
        }
        else {
            // Everything else, such as the ./img/ icons the templates reference, is answered by
            // FileServer.serveFile.
            return pageBuilder.serveFile(request);
        }
    }

    /**
     * Stops WebService from the main thread after a delay, then posts stopMessage to the
     * MessageHandler callback. Each /powerOff request creates and starts a new stopper.
     */
    public final class ServiceStopper extends Thread {
        /**
         * Value placed in Message.what so the callback can tell this notification apart.
         */
        public static final int stopMessage = 0;
        /**
         * Bound to the main looper, so the delayed runnable and the follow-up message are both
         * handled on the main thread, whichever thread builds the stopper.
         */
        public final Handler handler;

        public ServiceStopper(Context context) {
            // The callback receives the message sent in run below.
            MessageHandler messageCallback = new MessageHandler(3, this);
            handler = new Handler(context.getMainLooper(), messageCallback);
        }

        @Override
        public void run() {
            // Thread.run does nothing when no Runnable target is given, so this call adds no work.
            super.run();
            // postDelayed returns at once, so this thread ends almost immediately. The actual stop
            // runs 3000 ms later on the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The intent names WebService directly, so stopService stops this app's web
                    // service.
                    Intent intent = new Intent(HttpRouter.this.context, WebService.class);
                    intent.setAction("Running.Web.Service");
                    HttpRouter.this.context.stopService(intent);
                    // Sent only after stopService has been called, so the callback is always
                    // notified after the stop request.
                    Message message = handler.obtainMessage();
                    message.what = ServiceStopper.stopMessage;
                    handler.sendMessage(message);
                }
            }, 3000L);
        }
    }
}
