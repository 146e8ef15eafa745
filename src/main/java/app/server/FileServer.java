/*
 * Runs the device's local web front end on top of NanoHTTPD. HTML pages are read from bundled
 * assets under MicroSvr, and their ${...} placeholders are filled with localized strings and
 * generated item rows; JSON endpoints answer paging, upload, chat message, QR code and file-action
 * requests. serveRequest is the entry point for raw paths: it streams downloads itself and passes
 * everything else to serveFile, which picks a branch from getMimeType. Disk paths are honored only
 * when isUnderRoot resolves them inside the external storage root; other paths are looked up among
 * the assets. The logined flag, set elsewhere, decides whether extensionless requests fall back to
 * the login page or get a 404.
 */
package app.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import app.common.helpers.BitmapUtils;
import app.common.helpers.FileUtils;
import app.common.helpers.Preferences;
import app.common.helpers.QrCodeGenerator;
import app.common.helpers.TransferDatabase;

import app.media.MediaListHandler;

import media.MediaQuery;

import com.valtetor.server.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import app.util.DateFormatter;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.model.ChatMessage;
import app.model.FileItem;
import app.model.MediaItem;
import app.model.TransferItem;

/**
 * 文件服务器
 */
public final class FileServer {
    /**
     * 是否已登录
     */
    public boolean logined = false;
    /**
     * 上下文
     */
    public final Context context;
    /**
     * 磁盘根路径
     */
    public final String rootPath;
    /**
     * MIME类型列表
     */
    public HashMap<String, String> mimeTypes;
    /**
     * 文件服务器信息<br>
     * IP地址<br>
     * 端口号
     */
    public final MediaListHandler serverInfo;

    /**
     * 文件服务器构造函数
     *
     * @param context 上下文
     */
    public FileServer(Context context)
    {
        // The context supplies every localized string and the asset manager that readAsset and
        // serveFile read from.
        this.context = context;
        // rootPath is the single boundary that isUnderRoot compares canonical paths against, so
        // every disk read and download is limited to this tree.
        this.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // serverInfo supplies the host and port used in the absolute links of shareDirPage, and
        // its own context is used when building item rows.
        this.serverInfo = new MediaListHandler(context);
        // Keys are lowercase extensions without the dot; getMimeType lowercases before lookup, so
        // a new key must also be lowercase or it will never match.
        this.mimeTypes = new HashMap<>();
        //文本类型
        this.mimeTypes.put("css", "text/css");
        // The text group below leads serveFile into its line-by-line text branch, which rebuilds
        // the body as a String.
        this.mimeTypes.put("htm", "text/html");
        this.mimeTypes.put("html", "text/html");
        this.mimeTypes.put("xml", "text/xml");
        this.mimeTypes.put("java", "text/java");
        this.mimeTypes.put("md", "text/plain");
        this.mimeTypes.put("txt", "text/plain");
        this.mimeTypes.put("asc", "text/plain");
        //图片类型
        this.mimeTypes.put("gif", "image/gif");
        this.mimeTypes.put("jpg", "image/jpeg");
        this.mimeTypes.put("jpeg", "image/jpeg");
        this.mimeTypes.put("png", "image/png");
        this.mimeTypes.put("svg", "image/svg+xml");
        //音频类型
        this.mimeTypes.put("mp3", "audio/mpeg");
        // The audio, video, playlist and flash types below make serveFile take its streaming
        // branch, which serves only from disk and honors Range headers.
        this.mimeTypes.put("m3u", "audio/mpeg-url");
        //视频类型
        this.mimeTypes.put("mp4", "video/mp4");
        this.mimeTypes.put("ogv", "video/ogg");
        this.mimeTypes.put("flv", "video/x-flv");
        this.mimeTypes.put("mov", "video/quicktime");
        this.mimeTypes.put("ts", "video/mp2t");
        //应用类型
        this.mimeTypes.put("swf", "application/x-shockwave-flash");
        this.mimeTypes.put("js", "application/javascript");
        this.mimeTypes.put("woff", "application/x-font-woff");
        // ttf, zip, exe and class share application/octet-stream with every unlisted extension, so
        // serveFile serves them through its direct binary branch.
        this.mimeTypes.put("ttf", "application/octet-stream");
        this.mimeTypes.put("pdf", "application/pdf");
        this.mimeTypes.put("doc", "application/msword");
        this.mimeTypes.put("ogg", "application/x-ogg");
        this.mimeTypes.put("zip", "application/octet-stream");
        this.mimeTypes.put("exe", "application/octet-stream");
        this.mimeTypes.put("class", "application/octet-stream");
        // m3u8 gets its own playlist type here but is still handled in the streaming branch
        // together with the audio and video types.
        this.mimeTypes.put("m3u8", "application/vnd.apple.mpegurl");
    }

    /**
     * 音频页面
     */
    public final Response audioPage()
    {
        // readAsset returns an empty string when the asset cannot be read, so a missing template
        // gives an empty 200 page rather than an exception.
        String msg = readAsset("audio.html");
        //替换页面国际化信息
        msg = msg.replace("${audio_html_music}", this.context.getString(R.string.audio_html_music));
        msg = msg.replace("${audio_html_browse_music}", this.context.getString(R.string.audio_html_browse_music));
        msg = msg.replace("${html_select_all}", this.context.getString(R.string.html_select_all));
        msg = msg.replace("${html_batch_delete}", this.context.getString(R.string.html_batch_delete));
        msg = msg.replace("${html_time_sorting}", this.context.getString(R.string.html_time_sorting));
        msg = msg.replace("${html_name_sorting}", this.context.getString(R.string.html_name_sorting));
        msg = msg.replace("${html_size_sorting}", this.context.getString(R.string.html_size_sorting));
        msg = msg.replace("${html_file_name}", this.context.getString(R.string.html_file_name));
        msg = msg.replace("${html_file_size}", this.context.getString(R.string.html_file_size));
        msg = msg.replace("${html_file_date}", this.context.getString(R.string.html_file_date));
        msg = msg.replace("${html_file_operation}", this.context.getString(R.string.html_file_operation));
        msg = msg.replace("${file_action_tips_title}", this.context.getString(R.string.file_action_tips_title));
        msg = msg.replace("${file_action_tips_delete_ask}", this.context.getString(R.string.file_action_tips_delete_ask));
        msg = msg.replace("${html_delete}", this.context.getString(R.string.html_delete));
        msg = msg.replace("${html_cancel}", this.context.getString(R.string.html_cancel));
        msg = msg.replace("${file_action_tips_info}", this.context.getString(R.string.file_action_tips_info));
        msg = msg.replace("${html_close}", this.context.getString(R.string.html_close));
        msg = msg.replace("${html_rename}", this.context.getString(R.string.html_rename));
        msg = msg.replace("${file_action_tips_name_hint}", this.context.getString(R.string.file_action_tips_name_hint));
        msg = msg.replace("${file_action_tips_name_empty}", this.context.getString(R.string.file_action_tips_name_empty));
        msg = msg.replace("${html_confirm}", this.context.getString(R.string.html_confirm));

        // The delete, rename and download titles are baked in once here; only the ${file_*} and
        // ${download_url} slots are left for the per-item loop to fill.
        String htmlTemplate = "      <div class=\"flexCC tran\">\n" +
                "          <input type=\"checkbox\" />\n" +
                "          <div class=\"flexCS font16\">\n" +
                "            <img src=\"${file_icon}\" alt=\"\" />\n" +
                "            <span class=\"ellipsis\"><a href=\"${file_url}\" target=\"_blank\">${file_name}</a></span>\n" +
                "          </div>\n" +
                "          <div class=\"flexCB\"><span>${file_size}</span><span>${file_time}</span></div>\n" +
                "          <div class=\"flexCB\">\n" +
                "            <img class=\"del\" src=\"./img/indexIcon6.png\" alt=\"\" title=\"" + this.serverInfo.context.getString(R.string.html_delete) + "\" />\n" +
                "            <img class=\"edit\" src=\"./img/fileListIcon5.png\" alt=\"\" title=\"" + this.serverInfo.context.getString(R.string.html_rename) + "\" />\n" +
                "            <a href=\"${download_url}\"><img src=\"./img/indexIcon8.png\" alt=\"\" title=\"" + this.serverInfo.context.getString(R.string.html_download) + "\" /></a>\n" +
                "          </div>\n" +
                "        </div>";
        StringBuilder htmlBuilder = new StringBuilder();
        // MediaQuery is built with an empty list, and the rows used below come from the return
        // value of queryAudio.
        ArrayList<MediaItem> fileItemList = new ArrayList<>();
        final MediaQuery mediaQuery = new MediaQuery(this.serverInfo.context, fileItemList);
        // Only the first page of 20 audio items is rendered on the server; later pages come from
        // fileListJson through its p parameter.
        ArrayList<MediaItem> audioItemList = mediaQuery.queryAudio(1, 20);
        for (MediaItem item : audioItemList) {
            String image_url = "./img/fileIcon.png";
            // The link is the item's raw filesystem path, so a click goes back through
            // serveRequest and serveFile, where isUnderRoot decides whether the file is read.
            String file_url = item.path;
            // The t=download query makes serveRequest answer with an application/octet-stream body
            // instead of picking a type by extension.
            String download_url = item.path + "?t=download";
            String file_name = item.name;
            // Formatter gives a locale-aware size such as "1.2 mb", which is uppercased to "1.2
            // MB" for display.
            String file_size = Formatter.formatFileSize(this.serverInfo.context, item.size).toUpperCase();
            String file_time = DateFormatter.formatTime(item.dateModified);

            // Only the file name is HTML-encoded; the icon, URLs, size and time are inserted
            // exactly as built above.
            String replacedHtml = htmlTemplate.replace("${file_icon}", image_url)
                    .replace("${file_url}", file_url)
                    .replace("${download_url}", download_url)
                    .replace("${file_name}", TextUtils.htmlEncode(file_name))
                    .replace("${file_size}", file_size)
                    .replace("${file_time}", file_time);
            htmlBuilder.append(replacedHtml);
        }
        // The joined rows replace the single ${audio_list} slot in the page template.
        String replacedHtml = msg.replace("${audio_list}", htmlBuilder.toString());
        // The whole page is built in memory and sent as one fixed-length response.
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", replacedHtml);
    }

    /**
     * 文档页面
     */
    public final Response docPage()
    {
        // Same flow as audioPage, filled from doc.html and queryDocuments, with the rows going
        // into ${doc_list}.
        String msg = readAsset("doc.html");
        //替换页面国际化信息
        msg = msg.replace("${doc_html_docs}", this.context.getString(R.string.doc_html_docs));
        msg = msg.replace("${doc_html_browse_docs}", this.context.getString(R.string.doc_html_browse_docs));
        msg = msg.replace("${html_select_all}", this.context.getString(R.string.html_select_all));
        msg = msg.replace("${html_batch_delete}", this.context.getString(R.string.html_batch_delete));
        msg = msg.replace("${html_time_sorting}", this.context.getString(R.string.html_time_sorting));
        msg = msg.replace("${html_name_sorting}", this.context.getString(R.string.html_name_sorting));
        msg = msg.replace("${html_size_sorting}", this.context.getString(R.string.html_size_sorting));
        msg = msg.replace("${html_file_name}", this.context.getString(R.string.html_file_name));
        msg = msg.replace("${html_file_size}", this.context.getString(R.string.html_file_size));
        msg = msg.replace("${html_file_date}", this.context.getString(R.string.html_file_date));
        msg = msg.replace("${html_file_operation}", this.context.getString(R.string.html_file_operation));
        msg = msg.replace("${file_action_tips_title}", this.context.getString(R.string.file_action_tips_title));
        msg = msg.replace("${file_action_tips_delete_ask}", this.context.getString(R.string.file_action_tips_delete_ask));
        msg = msg.replace("${html_delete}", this.context.getString(R.string.html_delete));
        msg = msg.replace("${html_cancel}", this.context.getString(R.string.html_cancel));
        msg = msg.replace("${file_action_tips_info}", this.context.getString(R.string.file_action_tips_info));
        msg = msg.replace("${html_close}", this.context.getString(R.string.html_close));
        msg = msg.replace("${html_rename}", this.context.getString(R.string.html_rename));
        msg = msg.replace("${file_action_tips_name_hint}", this.context.getString(R.string.file_action_tips_name_hint));
        msg = msg.replace("${file_action_tips_name_empty}", this.context.getString(R.string.file_action_tips_name_empty));
        msg = msg.replace("${html_confirm}", this.context.getString(R.string.html_confirm));

        String htmlTemplate = "      <div class=\"flexCC tran\">\n" +
                "          <input type=\"checkbox\" />\n" +
                "          <div class=\"flexCS font16\">\n" +
                "            <img src=\"${file_icon}\" alt=\"\" />\n" +
                "            <span class=\"ellipsis\"><a href=\"${file_url}\" target=\"_blank\">${file_name}</a></span>\n" +
                "          </div>\n" +
                "          <div class=\"flexCB\"><span>${file_size}</span><span>${file_time}</span></div>\n" +
                "          <div class=\"flexCB\">\n" +
                "            <img class=\"del\" src=\"./img/indexIcon6.png\" alt=\"\" title=\"" + this.serverInfo.context.getString(R.string.html_delete) + "\" />\n" +
                "            <img class=\"edit\" src=\"./img/fileListIcon5.png\" alt=\"\" title=\"" + this.serverInfo.context.getString(R.string.html_rename) + "\" />\n" +
                "            <a href=\"${download_url}\"><img src=\"./img/indexIcon8.png\" alt=\"\" title=\"" + this.serverInfo.context.getString(R.string.html_download) + "\" /></a>\n" +
                "          </div>\n" +
                "        </div>";
        StringBuilder htmlBuilder = new StringBuilder();
        ArrayList<MediaItem> fileItemList = new ArrayList<>();
        final MediaQuery mediaQuery = new MediaQuery(this.serverInfo.context, fileItemList);
        // As in audioPage, only the first page of 20 documents is rendered here; docListJson
        // serves the rest.
        ArrayList<MediaItem> docItemList = mediaQuery.queryDocuments(1, 20);
        for (MediaItem item : docItemList) {
            String image_url = "./img/fileIcon.png";
            String file_url = item.path;
            String download_url = item.path + "?t=download";
            String file_name = item.name;
            String file_size = Formatter.formatFileSize(this.serverInfo.context, item.size).toUpperCase();
            String file_time = DateFormatter.formatTime(item.dateModified);

            String replacedHtml = htmlTemplate.replace("${file_icon}", image_url)
                    .replace("${file_url}", file_url)
                    .replace("${download_url}", download_url)
                    .replace("${file_name}", TextUtils.htmlEncode(file_name))
                    .replace("${file_size}", file_size)
                    .replace("${file_time}", file_time);
            htmlBuilder.append(replacedHtml);
        }
        // The doc template uses ${doc_list} as its list slot, not ${audio_list}.
        String replacedHtml = msg.replace("${doc_list}", htmlBuilder.toString());
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", replacedHtml);
    }

    /**
     * 分享目录页面
     */
    public final Response shareDirPage(String path)
    {
        // The configured share directory is the top of the browsable tree; the back link is cut
        // off there.
        String shareDirPath = Preferences.getShareDir(this.context);
        // The parent directory is taken from the last slash, so "/storage/emulated/0/Music" gives
        // "/storage/emulated/0"; a path without any slash makes substring(0, -1) throw.
        int lastIndex = path.lastIndexOf("/");
        String pathStr = path.substring(0, lastIndex);
        String backDir = "";
        // At the share root or the storage root the back link becomes "#", so the page offers no
        // way to climb above either point.
        if (shareDirPath.equals(path) || path.equals(this.rootPath)) {
            backDir = "#";
        } else {
            backDir = pathStr;
        }
        String msg = readAsset("share_dir.html");
        msg = msg.replace("${share_dir_html_title}",context.getString(R.string.share_dir_html_title));
        msg = msg.replace("${html_current_dir}",context.getString(R.string.file_list_html_current_dir));
        // The current path is inserted into the page without HTML encoding.
        msg = msg.replace("${html_current_dir_value}", path);
        msg = msg.replace("${back_dir_value}", backDir);
        msg = msg.replace("${html_back}",context.getString(R.string.file_list_html_back));
        //新建文件夹、批量删除等
        msg = msg.replace("${html_new_folder}",context.getString(R.string.html_new_folder));
        msg = msg.replace("${html_batch_delete}", context.getString(R.string.html_batch_delete));
        msg = msg.replace("${html_select_all}", context.getString(R.string.html_select_all));
        msg = msg.replace("${html_time_sorting}", context.getString(R.string.html_time_sorting));
        msg = msg.replace("${html_name_sorting}", context.getString(R.string.html_name_sorting));
        msg = msg.replace("${html_size_sorting}", context.getString(R.string.html_size_sorting));
        msg = msg.replace("${html_file_name}", context.getString(R.string.html_file_name));
        msg = msg.replace("${html_file_size}", context.getString(R.string.html_file_size));
        msg = msg.replace("${html_file_date}", context.getString(R.string.html_file_date));
        msg = msg.replace("${html_file_operation}", context.getString(R.string.html_file_operation));

        // In this row template the checkbox is hidden and there are no delete or rename icons, so
        // the share view only offers browsing and downloading.
        String htmlTemplate = "      <div class=\"flexCC tran\">\n" +
                "          <input style=\"display:none;\" type=\"checkbox\" />\n" +
                "          <div class=\"flexCS font16\">\n" +
                "            <img src=\"${file_icon}\" alt=\"\" />\n" +
                "            <span class=\"ellipsis\"><a href=\"${file_url}\" target=\"${target}\">${file_name}</a></span>\n" +
                "          </div>\n" +
                "          <div class=\"flexCB\"><span>${file_size}</span><span>${file_time}</span></div>\n" +
                "          <div class=\"flexCB\">\n" +
                "            <a href=\"${download_url}\"><img ${is_display} src=\"/img/indexIcon8.png\" alt=\"\" title=\""+this.serverInfo.context.getString(R.string.html_download)+"\" /></a>\n" +
                "          </div>\n" +
                "        </div>";

        StringBuilder htmlBuilder = new StringBuilder();
        //添加文件数据
        ArrayList<FileItem> itemList = FileUtils.listFileInfos(path);
        for (FileItem item : itemList) {
            String image_url = "/img/fileIcon.png";
            // The link is absolute, with the server host and port, so both files and folders are
            // requested from this server by their filesystem path.
            String file_url = String.format(Locale.getDefault(), "http://%s:%d%s", this.serverInfo.host, this.serverInfo.port, item.path);
            String download_url = String.format(Locale.getDefault(), "%s?t=download", item.path);
            String target = "_blank";
            String isDownloadDisplay = "";
            // Folders get the folder icon, open in the same tab so browsing replaces the page, and
            // their download link is neutralized and hidden.
            if (item.isDirectory) {
                file_url = String.format(Locale.getDefault(), "http://%s:%d%s", this.serverInfo.host,this.serverInfo.port,item.path);
                image_url = "/img/fileListIcon4.png";
                download_url = "#";
                target = "_self";
                isDownloadDisplay = "style=\"display:none;\"";
            }
            String file_name = item.name;
            String file_size = Formatter.formatFileSize(this.serverInfo.context, item.size).toUpperCase();
            String file_time = DateFormatter.formatTime(item.lastModified);

            String replacedHtml = htmlTemplate.replace("${file_icon}", image_url)
                    .replace("${file_url}", file_url)
                    .replace("${download_url}", download_url)
                    .replace("${target}", target)
                    .replace("${is_display}", isDownloadDisplay)
                    .replace("${file_name}", TextUtils.htmlEncode(file_name))
                    .replace("${file_size}", file_size)
                    .replace("${file_time}", file_time);
            htmlBuilder.append(replacedHtml);
        }
        // Unlike the media pages, the share page uses ${file_list} as its slot.
        msg = msg.replace("${file_list}", htmlBuilder.toString());
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", msg);
    }

    /**
     * 生成二维码图片
     *
     * @param request 请求参数
     */
    public final Response generateQrCode(IHTTPSession request)
    {
        // getParam looks in the parsed POST body first and then in the query string, and returns
        // null if neither has "text".
        String code = getParam(request, "text");
        // A missing text becomes empty, so it falls into the zero-length branch below instead of
        // throwing on length().
        if (code == null) code = "";
        JSONObject jsonObject = new JSONObject();
        try {
            int charLength = code.length();
            // Three outcomes: more than 300 characters gives result -1 with the too-long message,
            // an empty string gives result -1 with the empty message, and anything else produces
            // an image with result 0.
            if(charLength > 300) {
                jsonObject.put("result", -1);
                String msg = this.context.getString(R.string.qrcode_html_over_character_string);
                jsonObject.put("msg", msg);
            }else if(code.length() == 0){
                jsonObject.put("result", -1);
                String msg = this.context.getString(R.string.qrcode_html_no_character_string);
                jsonObject.put("msg", msg);
            }else {
                // The image goes into the app's external Pictures directory, named by the current
                // time to the second.
                String savePath = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                long currentTimeMillis = System.currentTimeMillis();
                Calendar instance = Calendar.getInstance(Locale.getDefault());
                // With the yyyyMMddHHmmss pattern, two requests within the same second produce the
                // same file name and the later image replaces the earlier one.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
                instance.setTimeInMillis(currentTimeMillis);
                String formatStr = sdf.format(instance.getTime());
                String fName = savePath + "/qr_web_" + formatStr + ".jpg";
                // The bitmap is always 500 by 500 pixels, whatever the text length.
                Bitmap qrCodeBitmap = QrCodeGenerator.createQrCodeBitmap(500,500,code);
                BitmapUtils.saveAsJpeg(qrCodeBitmap, fName);
                jsonObject.put("result", 0);
                // src is an absolute filesystem path; the page loads it through serveFile, where
                // the jpg extension selects the direct binary branch, and the file is read from
                // disk when isUnderRoot accepts the path.
                jsonObject.put("src", fName);
            }
        } catch (JSONException e) {
            // A JSON error here is rethrown unchecked and is not turned into a result code.
            throw new RuntimeException(e);
        }
        // The JSON body is sent with a text/html content type, like the other JSON endpoints in
        // this class.
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", jsonObject.toString());
    }

    /**
     * 音频列表json
     *
     * @param request 请求参数
     */
    public final Response fileListJson(IHTTPSession request)
    {
        // Only the p parameter is read; the page size stays fixed at 20.
        final String queryPage = "p";
        Map<String, List<String>> parameters = request.getParameters();
        String pVal = null;
        int pageIndex = 1;
        int count = 20;
        //获取請求值
        for (String key : parameters.keySet()) {
            if (key.equals(queryPage)) {
                List<String> values = parameters.get(key);
                Objects.requireNonNull(values);
                pVal = values.get(0);
            }
        }
        //计算页数
        if (pVal != null && !"".equals(pVal)) {
            // Integer.parseInt throws NumberFormatException for input such as "abc", and nothing
            // in this method catches it.
            pageIndex = Integer.parseInt(pVal);
        }
        // Zero and negative pages are clamped, so p=0 or p=-3 both return page 1.
        if (pageIndex < 1) {
            pageIndex = 1;
        }

        //查询数据
        ArrayList<MediaItem> fileItemList = new ArrayList<>();
        final MediaQuery mediaQuery = new MediaQuery(this.serverInfo.context, fileItemList);
        // The page index and count go straight to queryAudio, which decides the slice; page 1 with
        // count 20 matches the rows audioPage renders first.
        ArrayList<MediaItem> audioItemList = mediaQuery.queryAudio(pageIndex, count);
        //组装数据
        JSONArray jsonArray = new JSONArray();
        try {
            for (MediaItem item : audioItemList) {
                String file_url = item.path;
                String download_url = item.path + "?t=download";
                String file_name = item.name;
                String file_size = Formatter.formatFileSize(serverInfo.context, item.size).toUpperCase();
                String file_time = DateFormatter.formatTime(item.dateModified);
                String file_icon = "./img/fileIcon.png";
                // The delete, rename and download labels are resolved for every row, so each JSON
                // item carries its own copy of the same texts.
                String file_delete = serverInfo.context.getString(R.string.html_delete);
                String rename = serverInfo.context.getString(R.string.html_rename);
                String download = serverInfo.context.getString(R.string.html_download);

                // The keys mirror the placeholders of the row template, so the page script can
                // build the same markup as audioPage.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("file_icon", file_icon);
                jsonObject.put("file_name", file_name);
                jsonObject.put("file_size", file_size);
                jsonObject.put("file_time", file_time);
                jsonObject.put("file_url", file_url);
                jsonObject.put("download_url", download_url);
                jsonObject.put("delete", file_delete);
                jsonObject.put("rename", rename);
                jsonObject.put("download", download);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            // A JSON failure is only logged, and the array holds whatever items were added before
            // it.
            e.printStackTrace();
        }
        // An empty page comes back as "[]", which the client can read as the end of the list.
        String data = jsonArray.toString();
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", data);
    }

    /**
     * 文档列表json
     *
     * @param request 请求参数
     */
    public final Response docListJson(IHTTPSession request)
    {
        // Same paging rules as fileListJson: p defaults to 1, values below 1 are clamped to 1, and
        // a non-numeric p throws.
        final String queryPage = "p";
        Map<String, List<String>> parameters = request.getParameters();
        String pVal = null;
        int pageIndex = 1;
        int count = 20;
        //获取請求值
        for (String key : parameters.keySet()) {
            if (key.equals(queryPage)) {
                List<String> values = parameters.get(key);
                Objects.requireNonNull(values);
                pVal = values.get(0);
            }
        }
        //计算页数
        if (pVal != null && !"".equals(pVal)) {
            pageIndex = Integer.parseInt(pVal);
        }
        if (pageIndex < 1) {
            pageIndex = 1;
        }

        //查询数据
        ArrayList<MediaItem> fileItemList = new ArrayList<>();
        final MediaQuery mediaQuery = new MediaQuery(this.serverInfo.context, fileItemList);
        // The only difference from fileListJson is that the items come from queryDocuments.
        ArrayList<MediaItem> docItemList = mediaQuery.queryDocuments(pageIndex, count);
        //组装数据
        JSONArray jsonArray = new JSONArray();
        try {
            for (MediaItem item : docItemList) {
                String file_url = item.path;
                String download_url = item.path + "?t=download";
                String file_name = item.name;
                String file_size = Formatter.formatFileSize(serverInfo.context, item.size).toUpperCase();
                String file_time = DateFormatter.formatTime(item.dateModified);
                String file_icon = "./img/fileIcon.png";
                String file_delete = serverInfo.context.getString(R.string.html_delete);
                String rename = serverInfo.context.getString(R.string.html_rename);
                String download = serverInfo.context.getString(R.string.html_download);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("file_icon", file_icon);
                jsonObject.put("file_name", file_name);
                jsonObject.put("file_size", file_size);
                jsonObject.put("file_time", file_time);
                jsonObject.put("file_url", file_url);
                jsonObject.put("download_url", download_url);
                jsonObject.put("delete", file_delete);
                jsonObject.put("rename", rename);
                jsonObject.put("download", download);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonArray.toString();
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", data);
    }

    /**
     * 生成登录页面
     */
    public final Response loginPage(IHTTPSession request)
    {
        // The sessionId cookie is set empty with zero expiry, so the browser drops any earlier
        // session whenever the login page is shown.
        request.getCookies().set("sessionId", "", 0);
        String msg = readAsset("login.html");
        msg = msg.replace("${login_html_title}",context.getString(R.string.login_html_title));
        //获取应用版本号
        String versionName;
        try {
            // The app's own version name fills the info line; if the package lookup fails, "0.0"
            // is shown instead.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "0.0";
        }
        // login_html_info is a format string, and the version name fills its single argument.
        msg = msg.replace("${login_html_info}", String.format(Locale.getDefault(), context.getString(R.string.login_html_info), versionName));
        msg = msg.replace("${login_html_user_name_hint}",context.getString(R.string.login_html_user_name_hint));
        msg = msg.replace("${login_html_password_hint}",context.getString(R.string.login_html_password_hint));
        msg = msg.replace("${login_html_user_name_empty}",context.getString(R.string.login_html_user_name_empty));
        msg = msg.replace("${login_html_password_empty}",context.getString(R.string.login_html_password_empty));
        msg = msg.replace("${login_html_login_btn}",context.getString(R.string.login_html_login_btn));
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", msg);
    }

    /**
     * 信息页面
     */
    public final Response infoPage()
    {
        // A static page: only the title and description placeholders are filled.
        String msg = readAsset("info.html");
        msg = msg.replace("${info_html_title}", context.getString(R.string.info_html_title));
        msg = msg.replace("${info_html_description}", context.getString(R.string.info_html_description));
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", msg);
    }

    /**
     * 二维码页面
     */
    public final Response qrCodePage()
    {
        // Only fills the labels; the QR image itself comes from generateQrCode.
        String msg = readAsset("qrcode.html");
        msg = msg.replace("${qrcode_html_title}", context.getString(R.string.qrcode_html_title));
        msg = msg.replace("${qrcode_html_qrcode_text_hint}", context.getString(R.string.qrcode_html_qrcode_text_hint));
        msg = msg.replace("${qrcode_html_create}", context.getString(R.string.qrcode_html_create));
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", msg);
    }

    /**
     * 生成404资源找到页面
     *
     * @return 页面内容
     */
    public final Response notFoundPage()
    {
        // Unlike the other pages, this one is sent with status 404 so clients can tell it apart.
        String msg = readAsset("404.html");
        msg = msg.replace("${html_not_found}", context.getString(R.string.html_not_found));
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", msg);
    }

    /**
     * 上传文件
     *
     * @param request 请求参数
     */
    public final Response uploadFile(IHTTPSession request)
    {
        // The status stays OK on every path; a failed copy is signalled only by the HTML body and
        // content type.
        Response.Status httpState = Response.Status.OK;
        String responseData = "{\"result\":\"Success\"}";
        // Uploaded files always land in the upload directory configured in preferences.
        String uploadDir = Preferences.getUploadDir(this.context);
        HashMap<String, String> postData = new HashMap<>();
        String filename = "";
        String tempPath = null;
        try
        {
            // parseBody saves each multipart file to a temporary file, puts its temp path into
            // postData under the form field name, and merges plain form fields into getParameters.
            request.parseBody(postData);
            JSONObject jsonObject;
            String jsonData = "";
            Map<String, List<String>> parameters = request.getParameters();
            // The i parameter holds the upload metadata as a JSON string.
            for (String key : parameters.keySet()) {
               if(key.equals("i")){
                   List<String> values = parameters.get(key);
                   Objects.requireNonNull(values);
                   jsonData = values.get(0);
               }
            }
            // When i is missing, jsonData stays empty, the JSONObject constructor throws, and that
            // is rethrown as a RuntimeException.
            jsonObject = new JSONObject(jsonData);

            String overwrite = "";
            String osv = "";
            String b = "";
            // getString throws when a key is absent, so filename, overwrite, os and b must all be
            // present even though only filename is used after this.
            filename = jsonObject.getString("filename");
            overwrite = jsonObject.getString("overwrite");
            osv =  jsonObject.getString("os");
            b = jsonObject.getString("b");

            // The upload must be sent in a multipart part named filename; this is where its temp
            // path is taken from.
            tempPath = postData.get("filename");
        } catch (IOException | NanoHTTPD.ResponseException | JSONException e) {
            throw new RuntimeException(e);
        }
        //复制文件，只取文件名，保持在上传目录之内
        File uploadFile = new File(uploadDir, new File(filename).getName());

        // tempPath is null when the request carried no part named filename, and new File(null)
        // then throws a NullPointerException.
        File tempFile = new File(tempPath);
        try (InputStream inputStream = new FileInputStream(tempFile);
             OutputStream outputStream = new FileOutputStream(uploadFile))
        {
            // The temp file is copied in 64 KiB chunks until read returns no more bytes.
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.close();
            //记录上传记录
            TransferItem item = new TransferItem();
            //设置基本参数
            FileItem file = new FileItem();
            File fileTemp = new File (uploadFile.getAbsolutePath());
            file.name = fileTemp.getName();//文件名称
            file.path = fileTemp.getAbsolutePath();//文件路径
            // Size and time are read from the stored file after its stream is closed, so they
            // describe the finished copy.
            file.size = fileTemp.length();//文件大小
            file.lastModified = fileTemp.lastModified();//文件时间
            file.source = 0;//文件来源
            //组装数据
            item.title = "Web homepage upload";//设备名称
            item.content = "";//设备地址
            item.file = file;
            item.extData = "";//图片路径
            item.progress = 0;
            item.status = 0;//传输状态
            item.isFolder = 0;//是否为文件夹 0：不是 1 是
            // The record goes through the shared TransferDatabase instance, so it can appear in
            // the app's own transfer history.
            TransferDatabase transferDatabase = TransferDatabase.getInstance(this.context);
            transferDatabase.insertTransfer(item);
        } catch (IOException ex)
        {
            // On a copy failure, the exception message is embedded in an HTML body and returned
            // with status 200.
            responseData = "<!DOCTYPE html><html>" + "<body>Upload failed" + ex.getMessage() + " !" + "</body></html>\n";
            return NanoHTTPD.newFixedLengthResponse(httpState, "text/html", responseData);
        }
        // Success returns the fixed {"result":"Success"} JSON.
        return NanoHTTPD.newFixedLengthResponse(httpState, "application/json", responseData);
    }

    /**
     * 接收文字消息
     *
     * @param request 请求参数
     */
    public final Response receiveText(IHTTPSession request){
        // The i parameter must be a JSON string with a "message" key; a missing key throws and is
        // rethrown as a RuntimeException.
        String jsonString = getParam(request, "i");
        JSONObject jsonObject = new JSONObject();
        try
        {
            JSONObject jsonData = new JSONObject(jsonString);
            String message = jsonData.getString("message");
            // The response echoes the message back with the server's current time and result 0.
            jsonObject.put("result", 0);
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("msg", message);
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.time = System.currentTimeMillis();//消息时间
            chatMessage.message = message;//聊天内容
            chatMessage.type = 1 ;//会话类型
            // The device name and id come from this phone's Build fields, not from the sending
            // browser.
            chatMessage.deviceName = android.os.Build.MODEL;//设备名称
            chatMessage.deviceId = android.os.Build.BRAND+"-"+android.os.Build.PRODUCT+android.os.Build.DEVICE;//设备标识
            chatMessage.deviceType = "Mac";//设备系统
            chatMessage.owner = false;//是否接收
            chatMessage.extData = "";//图片路径
            chatMessage.id = 0;
            chatMessage.time = 0;
            TransferDatabase transferDatabase = TransferDatabase.getInstance(this.context);
            // The message is stored through the shared TransferDatabase instance.
            transferDatabase.insertMessage(chatMessage);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", jsonObject.toString());
    }

    /**
     * 关闭服务器提示
     */
    public final Response closeServer()
    {
        // Only returns the localized tip as JSON with result 0; this method itself does not stop
        // anything.
        try {
            JSONObject data = new JSONObject();
            data.put("result", 0);
            data.put("msg", context.getString(R.string.index_html_close_server_tips));
            String msg = data.toString();
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", msg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 重命名文件
     *
     * @param request 请求参数
     */
    public final Response renameFile(IHTTPSession request)
    {
        // The response always has result and msg keys, and every branch below sets both before the
        // JSON is serialized.
        JSONObject jsonObject = new JSONObject();
        try {
            String data = null;
            String fName  = null;
            //获取文件数据
            HashMap<String, String> postData = new HashMap<>();
            // parseBody must run before getParameters so that form fields sent in a POST body are
            // merged into the parameter map.
            request.parseBody(postData);
            Map<String, List<String>> parameters = request.getParameters();
            for (String key : parameters.keySet()) {
                if(key.equals("i")){
                    List<String> values = parameters.get(key);
                    Objects.requireNonNull(values);
                    fName = values.get(0);
                }
            }
            String msg = null;
            // No i parameter gives result -1 with the no-file message.
            if (fName == null) {
                jsonObject.put("result", -1);
                msg = this.context.getString(R.string.file_action_tips_rename_file_no_file);
            }else{
                File file = new File(fName);
                if (file.exists()) {
                    if (file.renameTo(new File(fName))) {
                        jsonObject.put("result", 0);
                        msg = this.context.getString(R.string.file_action_tips_rename_file_success);
                    }else{
                        jsonObject.put("result", -1);
                        msg = this.context.getString(R.string.file_action_tips_rename_file_failed);
                    }
                }else {
                    // A missing file still reports result 0, so clients need msg to tell this case
                    // from a success.
                    jsonObject.put("result", 0);
                    msg = this.context.getString(R.string.file_action_tips_rename_file_not_found);
                }
            }
            jsonObject.put("msg", msg);
            data = jsonObject.toString();
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", data);
        } catch (JSONException | IOException | NanoHTTPD.ResponseException e) {
            // Body parsing and JSON errors are rethrown unchecked and are not reported as a result
            // code.
            throw new RuntimeException(e);
        }
    }

    /**
     * 处理文件
     *
     * @param request 请求参数
     * @return 页面内容
     */
    public final Response serveRequest(IHTTPSession request)
    {
        //响应状态码
        Response.Status httpStatus = Response.Status.OK;
        // The URI path is used directly as a filesystem path, for example
        // /storage/emulated/0/Music/a.mp3.
        String path = request.getUri();
        // t=download switches to a raw download that ignores the extension; any other value or no
        // value goes to serveFile.
        String token = getParam(request, "t");
        if ("download".equals(token)) {
            // Paths outside the storage root get a plain "download failed" text with status 200,
            // and the file is never opened.
            if (!isUnderRoot(path)) {
                return NanoHTTPD.newFixedLengthResponse(httpStatus, "text/plain", "download failed");
            }
            try {
                //以二进制的形式响应
                InputStream inputStream = new FileInputStream(path);
                // The file length sets the response size, and the open stream is handed to the
                // response to be sent.
                long size = (new File(path)).length();
                return NanoHTTPD.newFixedLengthResponse(httpStatus, "application/octet-stream", inputStream, size);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing or unreadable file gives the same "download failed" text as a path
                // outside the root.
                return NanoHTTPD.newFixedLengthResponse(httpStatus, "text/plain", "download failed");
            }
        } else {
            // Pages, assets and media streaming are all decided in serveFile by the extension of
            // the path.
            return serveFile(request);
        }
    }

    /**
     * 提供文件服务
     *
     * @param request 请求参数
     */
    public final Response serveFile(IHTTPSession request)
    {
        //请求资源路径
        String filePath = request.getUri();
        //去掉开头的"/"字符
        String file = filePath.substring(1);
        //获取资源的MIME类型
        String mimeTypeForFile = getMimeType(filePath);
        //响应状态码
        Response.Status httpStatus = Response.Status.OK;
        //以二进制流响应，否则以文本响应
        boolean directReturn = false;
        // The branch depends only on the extension's MIME type; a path without any dot comes back
        // as "unknown" and reaches the default case.
        switch (mimeTypeForFile) {
            // Streamable media are served only from disk, support Range requests, and send a 404
            // page instead of falling back to assets.
            case "video/mp2t":
            case "video/mp4":
            case "video/ogg":
            case "video/x-flv":
            case "video/quicktime":
            case "audio/mpeg":
            case "audio/mpeg-url":
            case "application/x-ogg":
            case "application/vnd.apple.mpegurl":
            case "application/x-shockwave-flash":{
                try {
                    String fullPath = request.getUri();
                    // Media outside the storage root are never read, so they get the not-found
                    // page.
                    if (fullPath == null || !isUnderRoot(fullPath)) {
                        return notFoundPage();
                    }
                    Map<String, String> reqHeaders = request.getHeaders();
                    String range = null;
                    // NanoHTTPD stores request header names in lowercase, so matching "range"
                    // finds a Range header whatever its case in the request.
                    for (String key : reqHeaders.keySet()) {
                        if ("range".equals(key)) {
                            range = reqHeaders.get(key);
                        }
                    }
                    File requestedFile = new File(fullPath);
                    if (requestedFile.exists()) {
                        String mimeType = getMimeType(fullPath);
                        //文件标识
                        String fullPathHashCode = Integer.toHexString((requestedFile.getAbsolutePath() + requestedFile.lastModified() + requestedFile.length()).hashCode());
                        Response httpResponse;
                        // Without a Range header the whole file goes out with status 200; with
                        // one, partialContent builds a 206 or 416 response.
                        if (range == null) {
                            InputStream fis = new FileInputStream(requestedFile);
                            httpResponse = NanoHTTPD.newFixedLengthResponse(httpStatus, mimeType, fis, fis.available());
                            //文件大小
                            httpResponse.addHeader("Content-Length", String.valueOf(requestedFile.length()));
                            //文件标识
                            httpResponse.addHeader("ETag", fullPathHashCode);
                            //多线程
                            httpResponse.addHeader("Accept-Ranges", "bytes");
                            //保持连接不断开
                            httpResponse.addHeader("Connection", "keep-alive");
                        } else {
                            //根据 range
                            httpResponse = partialContent(requestedFile, range, mimeType);
                        }
                        // Last-Modified uses the HTTP date layout in GMT with Locale.US, so day
                        // and month names stay English on every device locale.
                        SimpleDateFormat lastModifiedFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                        lastModifiedFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                        calendar.setTimeInMillis(requestedFile.lastModified());
                        httpResponse.addHeader("Last-Modified", lastModifiedFormat.format(calendar.getTime()));
                        // Added after both branches so that range responses also carry the
                        // validator and the byte-range hint.
                        httpResponse.addHeader("ETag", fullPathHashCode);
                        httpResponse.addHeader("Accept-Ranges", "bytes");
                        return httpResponse;
                    }
                } catch (Exception e) {
                    //记录异常信息
                    e.printStackTrace();
                }

                // Reached when the file does not exist or when any exception occurred above,
                // including a malformed Range header thrown from partialContent.
                return notFoundPage();
            }
            // Text types break out to the text branch below, which reads line by line from disk or
            // assets.
            case "text/html":
            case "text/css":
            case "text/java":
            case "text/xml":
            case "text/plain":
            case "application/javascript":
            case "application/x-font-woff": {
                break;
            }
            // Images, documents and every octet-stream type, including unlisted extensions, are
            // streamed as raw bytes.
            case "image/jpeg":
            case "image/gif":
            case "image/png":
            case "image/svg+xml":
            case "application/pdf":
            case "application/msword":
            case "application/octet-stream":{
                //设置直接响应
                directReturn = true;
                break;
            }
            // Only extensionless paths such as "/" or a directory path reach this case: before
            // login they are answered with the login page, after login with 404.
            default: {
                if (!this.logined) {
                    mimeTypeForFile = "text/html";
                    file = "login.html";
                    break;
                }
                return notFoundPage();
            }
        }
        // Under the storage root the file is read from disk; otherwise the URI without its leading
        // slash is looked up in the assets, so "/img/fileIcon.png" becomes
        // "MicroSvr/img/fileIcon.png".
        if (directReturn) {
            Response httpResponse = null;
            InputStream fis;
            try {
                if (isUnderRoot(filePath)) {
                    // On API 26 and later the NIO stream is used; older versions fall back to
                    // FileInputStream.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        fis = Files.newInputStream(Paths.get(filePath));
                    } else {
                        fis = new FileInputStream(filePath);
                    }
                } else {
                    fis = this.context.getAssets().open("MicroSvr/" + file);
                }
                int length = fis.available();
                httpResponse = NanoHTTPD.newFixedLengthResponse(httpStatus, mimeTypeForFile, fis, length);
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure here still answers 200 with an empty body of the requested type,
                // not the 404 page.
                httpResponse = NanoHTTPD.newFixedLengthResponse(httpStatus, mimeTypeForFile, "");
            }
            return httpResponse;
        } else {
            //登录页面单独生成
            if (file.equals("login.html")) {
                return loginPage(request);
            }
            StringBuilder msg = new StringBuilder();
            BufferedReader reader;
            try {
                // Under the root the full URI path is read from disk; otherwise the stripped name
                // set above is resolved in the assets.
                boolean underRoot = isUnderRoot(filePath);
                if (underRoot) {
                    file = filePath;
                }

                if (underRoot) {
                    FileReader fileReader = new FileReader(file);
                    reader = new BufferedReader(fileReader);
                } else {
                    reader = new BufferedReader(new InputStreamReader(context.getAssets().open("MicroSvr/" + file)));
                }
                try (BufferedReader lines = reader) {
                    String line;
                    // Every line gets "\n" appended, so CRLF endings become LF and the body always
                    // ends with a newline.
                    while ((line = lines.readLine()) != null) {
                        msg.append(line);
                        msg.append("\n");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable text file or a missing asset gives the 404 page.
                return notFoundPage();
            }
            return NanoHTTPD.newFixedLengthResponse(httpStatus, mimeTypeForFile, msg.toString());
        }
    }

    /**
     * 处理文件操作，比如 创建、删除、重命名、批量删除等操作
     *
     * @param request 请求参数
     */
    public final Response handleFileAction(IHTTPSession request)
    {
        String result = "";
        // The i parameter must be JSON with action and file_path; either one missing throws and is
        // rethrown unchecked.
        String jsonString = getParam(request, "i");
        try {
            JSONObject jsonData = new JSONObject(jsonString);
            String action = jsonData.getString("action");
            String path = jsonData.getString("file_path");
            int action_type = -1;
            //获取action 类型
            switch (action) {
                case "create": {
                    action_type = 0;
                    break;
                }
                case "batch_delete": {
                    action_type = 1;
                    break;
                }
                case "delete": {
                    action_type = 2;
                    break;
                }
                case "rename": {
                    action_type = 3;
                    break;
                }
                default: {
                    action_type = -1;
                    break;
                }
            }
            switch (action_type) {
                case 0: {
                    //创建文件夹
                    String new_dir_name = jsonData.getString("new_dir_name");
                    result = FileActions.createDirectory(this.context, path, new_dir_name);
                    break;
                }
                case 1: {
                    //批量删除
                    int file_type = jsonData.getInt("file_type");
                    result = FileActions.batchDeleteFiles(file_type, this.context, path);
                    break;
                }
                case 2: {
                    //删除文件
                    int file_type = jsonData.getInt("file_type");
                    result = FileActions.deleteFile(file_type, this.context, path);
                    break;
                }
                case 3: {
                    //重命名
                    String new_file_name = jsonData.getString("new_file_name");
                    result = FileActions.renameFile(this.context, path, new_file_name);
                    break;
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", result);
    }

    /**
     * 关键字提示
     *
     * @param request 请求参数
     */
    public static Response keywordTips(IHTTPSession request)
    {
        // The keyword is only echoed back; a missing keyword is concatenated as the text "null".
        String keyword = getParam(request, "keyword");
        JSONObject data = new JSONObject();
        try {
            data.put("result", 0);
            // The one-element array acts as a counter that numbers the entries from 0 to 9.
            int[] number = new int[]{
                    0
            };
            JSONArray jsonArray = new JSONArray();
            String[] source = new String[]{
                    "一生一世",
                    "一生所爱",
                    "一生不变",
                    "一生何求",
                    "一生有你",
                    "一心一意",
                    "一生一世",
                    "一生所求",
                    "一生戎马",
                    "一生荣光"
            };
            // Always ten entries from the fixed source list, whatever the keyword; with keyword
            // "ab" each tip reads "ab>>" plus the title, a dash and its number.
            for (int i = 0; i < 10; i++) {
                String title = source[i];
                int num = number[0]++;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", title);
                jsonObject.put("tips", keyword + ">>" + title + "-" + num);
                jsonArray.put(jsonObject);
            }
            data.put("list", jsonArray);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", data.toString());
    }

    /**
     * 按 range 分段响应文件
     */
    public static Response partialContent(File file, String range, String mimeType) throws IOException
    {
        Response httpResponse;
        // Same ETag formula as serveFile, so full and partial responses for one file carry the
        // same tag; the two need to change together.
        String fullPathHashCode = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + file.length()).hashCode());
        //去掉 "bytes=" 前缀
        String realRange = range.trim().substring(6);
        long start, end, fileLen;
        fileLen = file.length();
        // Suffix form: "-500" on a 1000-byte file gives start 500 and end 999, and a suffix longer
        // than the file starts at 0.
        if (realRange.startsWith("-")) {
            end = fileLen - 1;
            start = Math.max(0, fileLen - Long.parseLong(realRange.substring(1)));
        } else {
            // "0-499" gives 0 to 499 and "500-" leaves the end open up to the last byte; a list
            // such as "0-1,5-9" fails in parseLong and ends up as 404.
            String[] ranges = realRange.split("-");
            start = Long.parseLong(ranges[0]);
            end = ranges.length > 1 ? Long.parseLong(ranges[1]) : fileLen - 1;
        }
        // An end past the file is clamped, so "0-5000" on a 1000-byte file becomes 0 to 999.
        if (end > fileLen - 1) {
            end = fileLen - 1;
        }
        // A start past the end gives 416, with the raw Range header as the body; an empty file
        // always ends here, since its end is -1.
        if (start <= end) {
            // Both ends are inclusive, so "0-499" is 500 bytes.
            long contentLength = end - start + 1;
            InputStream fileInputStream = new FileInputStream(file);
            // The stream is advanced to the first requested byte before it is handed to the
            // response.
            fileInputStream.skip(start);
            //响应成功
            httpResponse = NanoHTTPD.newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mimeType, fileInputStream, fileInputStream.available());
            // For example "bytes 0-499/1000": the inclusive range and the full file length.
            httpResponse.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLen);
            httpResponse.addHeader("Content-Length", contentLength + "");
            //文件标识
            httpResponse.addHeader("ETag", fullPathHashCode);
            //多线程
            httpResponse.addHeader("Accept-Ranges", "bytes");
        } else {
            httpResponse = NanoHTTPD.newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, mimeType, range);
        }
        return httpResponse;
    }

    /**
     * 读取Asset中的页面
     *
     * @param name 页面名
     */
    public final String readAsset(final String name)
    {
        final StringBuilder msg = new StringBuilder();
        BufferedReader reader;
        try {
            // Assets live under the MicroSvr folder; a missing or unreadable asset is logged and
            // whatever was read before the failure, usually nothing, is returned.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("MicroSvr" + "/" + name)));
            String line;
            while ((line = reader.readLine()) != null) {
                msg.append(line);
                msg.append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return msg.toString();
    }

    /**
     * 请求参数
     *
     * @param request 请求
     * @param name    参数名
     */
    public static String getParam(IHTTPSession request, String name)
    {
        try {
            HashMap<String, String> postData = new HashMap<>();
            // For POST, parseBody must run first so that form fields join the query parameters in
            // getParameters; other methods search the query string alone.
            boolean bPostRequest = NanoHTTPD.Method.POST.equals(request.getMethod());
            if (bPostRequest) {
                request.parseBody(postData);
                Map<String, List<String>> parameters = request.getParameters();
                for (String key : parameters.keySet()) {
                    if(key.equals(name)){
                        List<String> values = parameters.get(key);
                        Objects.requireNonNull(values);
                        // Only the first value of a repeated parameter is returned.
                        return values.get(0);
                    }
                }
            }
            Map<String, List<String>> parameters = request.getParameters();
            for (String key : parameters.keySet()) {
                if(key.equals(name)){
                    List<String> values = parameters.get(key);
                    Objects.requireNonNull(values);
                    return values.get(0);
                }
            }
        } catch (IOException | NanoHTTPD.ResponseException e) {
            // Body parsing errors are logged, and the method then returns null just as it does for
            // an absent parameter.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断路径是否位于磁盘根路径之内
     *
     * @param path 文件路径
     */
    private boolean isUnderRoot(String path)
    {
        try {
            // Canonical paths resolve ".." and symbolic links, so "/storage/emulated/0/../../data"
            // resolves outside the base and is rejected.
            String base = new File(this.rootPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended before the prefix test, so with base "/storage/emulated/0"
            // the path "/storage/emulated/0x/a" is rejected while the base itself is accepted.
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated as outside the root.
            return false;
        }
    }

    /**
     * 判断文件类型
     *
     * @param fileName 文件名
     */
    public final String getMimeType(String fileName)
    {
        // The last dot in the whole string is used, so "/a.b/c" gives the extension "b/c" and
        // falls back to application/octet-stream.
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex != -1) {
            //截取资源的后缀名
            String extension = fileName.toLowerCase(Locale.ROOT).substring(dotIndex + 1, fileName.length());
            String mimeType = this.mimeTypes.get(extension) == null ? "application/octet-stream" : this.mimeTypes.get(extension);
            return mimeType;
        }
        // Without any dot the result is "unknown", which serveFile sends to its default case: the
        // login page before login and 404 after.
        return "unknown";
    }
}
