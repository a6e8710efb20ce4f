package obbedor.livewallpaper.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Talks to the store's backend. Every call names the device, so the backend keeps a coin balance
 * and the purchases of each device.
 */
public class HttpUtility {

	/** The backend's API root; the system property lwp.backend points the app at another one. */
	public static String backend() {
		return System.getProperty("lwp.backend", "http://203.0.113.10/api/");
	}

	// Purchases, catalogue and balance: {"purchased":[{content_id}], "available":[...], "updates":{...}},
	// or an empty object when the backend is out of reach
	public static JSONObject getAll(Context context) {
		try {
			return new JSONObject(request(context, "getall.php", null, null));
		} catch (Exception e) {
			RLog.i("getAll failed " + e);
			return new JSONObject();
		}
	}

	public static int getPoints(Context context) {
		try {
			return Integer.parseInt(request(context, "getpoints.php", null, null).trim());
		} catch (Exception e) {
			RLog.i("getPoints failed " + e);
			return 0;
		}
	}

	// "success", or the backend's message
	public static String makePurchase(Context context, String content_id) {
		try {
			return request(context, "purchase.php", null, "content_id=" + encode(content_id)).trim();
		} catch (IOException e) {
			return "Could not reach the store, double check your internet connection and try again!";
		}
	}

	// The backend serves the zip only to a device that owns the pack
	public static String getAuthenticatedUrl(Context context, String content_id) {
		return backend() + "download.php?device=" + encode(deviceId(context)) + "&content_id=" + encode(content_id);
	}

	public static Bitmap getPreview(Context context, String content_id) {
		try {
			HttpURLConnection conn = open(backend() + "preview.php?content_id=" + encode(content_id));
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			RLog.i("getPreview failed " + e);
			return null;
		}
	}

	// bundle 0, 1 or 2 (100, 550 or 1200 coins), paid with PayPal under payKey
	public static void awardPointsPaypal(Context context, int bundle, String payKey) {
		try {
			RLog.i("awardPointsPaypal " + request(context, "award_paypal.php", null,
					"bundle=" + bundle + "&pay_key=" + encode(payKey)));
		} catch (IOException e) {
			RLog.i("awardPointsPaypal failed " + e);
		}
	}

	private static String request(Context context, String page, String query, String form) throws IOException {
		String url = backend() + page + "?device=" + encode(deviceId(context)) + (query == null ? "" : "&" + query);
		HttpURLConnection conn = open(url);
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		return DownloadManager.convertStreamToString(conn.getInputStream());
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	private static synchronized String deviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("device_ffg_downloader", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
