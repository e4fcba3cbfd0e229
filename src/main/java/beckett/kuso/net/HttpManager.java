/*
 * Wraps HttpURLConnection for three jobs: a POST that returns the body as a UTF-8 string, a GET
 * that returns the live response stream, and handing a URL to the system DownloadManager. Both
 * requests use ten-second connect and read timeouts and turn any status other than 200 into an
 * IOException. The POST body is built fully in memory first. It is sent as urlencoded fields, or
 * as multipart parts when any value is a byte array.
 */
package beckett.kuso.net;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import beckett.kuso.system.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpManager {

	private static final int TIMEOUT = 10 * 1000;
	/**
	 * Marks the start of each part and the end of a multipart body. Under the multipart rules it
	 * must not occur inside any value sent.
	 */
	private static final String BOUNDARY = "----kuso7d4a6d158c9";

	/**
	 * POST请求，返回响应内容。有byte[]参数时按multipart上传。
	 */
	public static String openUrl(String url, HttpParameters parameters) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		boolean multipart = false;
		if (parameters != null) {
			// A single byte[] value anywhere switches the whole request to multipart. Strings then
			// travel as plain parts.
			for (Object value : parameters.values()) {
				multipart |= value instanceof byte[];
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (multipart) {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				// Example: key "uid" with value "7" becomes "--" + BOUNDARY, a Content-Disposition
				// line naming uid, a blank line, then 7 and CRLF.
				String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
				if (entry.getValue() instanceof byte[]) {
					// A byte[] part reuses its key as the filename and is labelled octet-stream.
					body.write((head + "; filename=\"" + entry.getKey()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					body.write((byte[]) entry.getValue());
				} else {
					body.write((head + "\r\n\r\n" + entry.getValue()).getBytes("UTF-8"));
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
			// The closing marker has two trailing dashes, which end the body.
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder form = new StringBuilder();
			if (parameters != null) {
				for (Map.Entry<String, Object> entry : parameters.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					// Each key and value is percent-encoded as UTF-8, in insertion order. For
					// example, a=1 and b="x y" give a=1&b=x+y.
					form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}
			body.write(form.toString().getBytes("UTF-8"));
		}
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " " + url);
		}
		// readInputStream reads the stream to its end and closes it.
		return new String(ImageUtil.readInputStream(conn.getInputStream()), "UTF-8");
	}

	/**
	 * GET请求，返回响应流
	 */
	public static InputStream getRequest(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		// The caller owns this stream and must close it.
		return conn.getInputStream();
	}

	/**
	 * 交给系统下载管理器下载应用
	 */
	public static void downloadApp(String url, Context context) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The file is named after the URL's last path segment and saved under the public Downloads
		// folder. enqueue returns at once, and the system service does the download.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}
}
