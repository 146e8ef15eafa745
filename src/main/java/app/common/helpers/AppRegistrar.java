/*
 * Collects app and device details into a JSON object, encrypts it and performs two HTTP calls: a
 * registration POST and a reachability probe of a configured server. buildDeviceInfo reads the
 * package version, screen metrics, a stored UID preference and the manifest channel from
 * getChannel. It encrypts the JSON bytes with AES/CBC/PKCS5Padding, using the key and IV held by
 * DateFormatter, and returns the Base64 text under "ai". sendRegisterRequest form-encodes a
 * caller's map into both the query string and the POST body and adds timestamp and signature
 * headers. It returns the response body or a negative code string. isServerReachable formats a URL
 * from host, port and a string resource and reports whether a GET answers 200; all members are
 * static and share no state.
 */
package app.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.valtetor.server.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import app.util.DateFormatter;

/**
 * 应用注册
 */


public final class AppRegistrar {

	/**
	 * 获取设备信息（已加密）
	 *
	 */
	public static JSONObject buildDeviceInfo(Context activity) {
		// 版本号
		String appVersion = "0.0";
		// If the package lookup fails, the version stays "0.0" and the rest of the info is still
		// built.
		PackageManager pm = activity.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(activity.getPackageName(), 0);
			appVersion = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// 分辨率
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		float density = displayMetrics.density;
		int dpi = displayMetrics.densityDpi;

		JSONObject params = new JSONObject();
		try {
			// 包含uid
			// 其他信息
			JSONObject ai = new JSONObject();
			// The UID comes from the default shared preferences; if it was never stored, an empty
			// string is sent.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			String uid = preferences.getString("UID", "");
			ai.put("uid", uid);
			ai.put("os", "Android");
			ai.put("name", activity.getString(R.string.app_alias));
			ai.put("id", activity.getString(R.string.app_id));
			ai.put("sdk", Build.VERSION.SDK_INT + "");
			ai.put("release", Build.VERSION.RELEASE);
			ai.put("version", appVersion);
			// Screen is written as pixel width*height, e.g. "1080*1920", and dpi as
			// density/densityDpi, e.g. "2.75/440".
			ai.put("screen", width + "*" + height);
			ai.put("dpi", density + "/" + dpi);
			ai.put("product", Build.PRODUCT + "-" + Build.MODEL);
			ai.put("channel", getChannel(activity));
			getChannel(activity);

			// getBytes uses the platform default charset, which on Android is UTF-8.
			byte[] appInfo = ai.toString().getBytes();
			SecretKey dhtempkey = new SecretKeySpec(DateFormatter.aesKey, "AES");
			// AES加密
			Cipher c_dhtempkey = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c_dhtempkey.init(Cipher.ENCRYPT_MODE, dhtempkey, new IvParameterSpec(DateFormatter.aesIv));
			// 获取加密后的字符串（需用Base64再次转码）
			String encAppInfo = Base64.encodeToString(c_dhtempkey.doFinal(appInfo), 32);
			params.put("ai", encAppInfo);
		} catch (Exception e) {
			// Any JSON or cipher failure is only logged, so the caller may get an empty object
			// with no "ai" key.
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 读取渠道
	 *
	 */
	public static String getChannel(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data; the resulting
			// NullPointerException is caught below, so the method falls back to "".
			String channel = appInfo.metaData.getString("CHANNEL");
			if (!TextUtils.isEmpty(channel)) {
				return channel;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 注册
	 *
	 */
	public static String sendRegisterRequest(HashMap params) {
		// The "register.url" system property overrides the built-in endpoint.
		String url = System.getProperty("register.url", "https://app.service.example/v1/register");
		// 组织URL
		StringBuilder urlBuilder = new StringBuilder();
		// Keys and values are cast to String outside the try, so the map must hold only Strings or
		// a ClassCastException escapes the method.
		for (Object item : params.keySet()) {
			String key = (String) item;
			String vstr = (String) params.get(item);
			try {
				urlBuilder.append(key);
				urlBuilder.append("="); 
			    // If encoding throws, for example on a null value, "key=" is already appended, so
			    // that pair is sent with an empty value.
			    urlBuilder.append(URLEncoder.encode(vstr,"UTF-8"));  
			} catch (Exception ex) {
			}
			urlBuilder.append("&");
		}
		// Drops the trailing '&', e.g. {a=1, b="x y"} gives "?a=1&b=x+y"; pair order follows
		// HashMap iteration.
		url += "?" + urlBuilder.substring(0, urlBuilder.toString().length() - 1);

		// The millisecond timestamp is sent as the "ts" header and is also the input to
		// DateFormatter.sign for the "xs" header.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String xs = DateFormatter.sign(timestamp);
		// 访问任务
		StringBuilder sb = new StringBuilder();
		// 定义BufferedReader输入流来读取URL的响应
		HttpURLConnection urlConn = null;
		BufferedReader bufferReader = null;
		try {
			URL urlObj = new URL(url);
			// 打开URL连接（HttpURLConnection）
			urlConn = (HttpURLConnection) urlObj.openConnection();
			// 设置网络连接参数
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setConnectTimeout(60000);
			urlConn.setReadTimeout(60000);
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("ts", timestamp);
			urlConn.setRequestProperty("xs", xs);
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// 获取连接
			urlConn.connect();
			// 写入参数
			OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8");
			// The builder still ends with '&', so the form body carries the same pairs as the
			// query string plus a trailing '&'.
			wr.write(urlBuilder.toString());
			wr.flush();
			wr.close();
			// 判断请求是否成功
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 读取返回内容
				bufferReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				String tempStr;
				// 每次读取一行，若非空则添加至 stringBuilder
				while ((tempStr = bufferReader.readLine()) != null) {
					// Lines are joined without separators, so line breaks in the response are
					// lost.
					sb.append(tempStr);
				}
				bufferReader.close();

				return sb.toString();
			}
		} catch (SocketTimeoutException e) { 
			e.printStackTrace();
			return "-1";
		} catch (ProtocolException pe) {
			pe.printStackTrace();
			return "-2";
		} catch (IOException e) {
			e.printStackTrace();
			return "-3";
		} finally {
			// 使用finally块来关闭输出流、输入流
			try {
				// The finally block runs on every path, including the early returns above.
				if (urlConn != null) {
					urlConn.disconnect();
				}
				if (bufferReader != null) {
					bufferReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 测试地址是否可用
	 *
	 */
	public static boolean isServerReachable(Context activity) {
		// The server_http_url resource is used as a format with two string arguments, host address
		// then port.
		String addr = FormatUtils.getHostAddress(activity);
		int port = Preferences.getServerPort(activity);
		String server = activity.getString(R.string.server_http_url);
		String url = String.format(server, addr, port + "");

		HttpURLConnection urlConn = null;
		try {
			URL urlObj = new URL(url);
			// 打开URL连接（HttpURLConnection）
			urlConn = (HttpURLConnection) urlObj.openConnection();
			// 设置网络连接参数
			urlConn.setConnectTimeout(6000);
			urlConn.setReadTimeout(6000);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// CONNECT
			urlConn.connect();
			// Any non-200 status or I/O failure results in false.
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;
			} else {
				return false;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// 使用finally块来关闭连接
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}

}
