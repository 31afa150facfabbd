/*
 * Sends the social service's POST requests over HttpURLConnection, either as a URL-encoded form or
 * as multipart with a file part, and returns the UTF-8 response body whatever the status. Both
 * public methods build the connection through open, write their body, then read the answer and
 * disconnect through readBody. copy moves the bytes both for file uploads and for reading
 * responses.
 */
package com.lannetra.socialservice.sdk;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MPSSocialHttpAPI {

	/**
	 * The boundary is fixed, so it must not occur inside any text value or uploaded file, or the
	 * server would split the body there.
	 */
	private static final String BOUNDARY = "----MPSSocialBoundary";

	/**
	 * POST params form-encoded to url, and return the body.
	 */
	public static String HttpPostMethod(String url, List<BasicNameValuePair> params) throws IOException {
		// As in a query string, each pair gets a leading "&" that is dropped when writing; no
		// params send an empty body.
		String content = "";
		for (BasicNameValuePair param : params) {
			content += "&" + URLEncoder.encode(param.getName(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
		}
		HttpURLConnection conn = open(url, "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		// The body is written before readBody asks for the status, because the request is only
		// sent once output is done.
		out.write(content.isEmpty() ? new byte[0] : content.substring(1).getBytes("UTF-8"));
		out.close();
		return readBody(conn);
	}

	/**
	 * POST params as multipart: "pic" is the path of a local file sent as a file part, the others are
	 * text fields.
	 */
	public static String uploadfile(String url, List<BasicNameValuePair> params) throws IOException {
		HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (BasicNameValuePair param : params) {
			// Every part opens with the boundary and names its field; the part then ends with its
			// own CRLF below.
			String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getName() + "\"";
			// The value of a "pic" pair is taken as a local file path whose bytes are streamed
			// into the part.
			if (param.getName().equals("pic")) {
				// The file name is what follows the last '/', e.g. /tmp/share1.png gives
				// share1.png; a path without '/' is used whole, since -1 + 1 is 0.
				String fileName = param.getValue().substring(param.getValue().lastIndexOf('/') + 1);
				out.write((head + "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				copy(new FileInputStream(param.getValue()), out);
			} else {
				out.write((head + "\r\n\r\n" + param.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// Closing delimiter: the boundary with a trailing "--" ends the multipart body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return readBody(conn);
	}

	private static HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		// Needed for getOutputStream to be allowed on this connection.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Bodies of error statuses come from the error stream, which may be null, so an empty
			// string is returned then.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				copy(in, body);
			}
			return body.toString("UTF-8");
		} finally {
			// Disconnects on failure too, so that no connection is left open when reading throws.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		// Closes only the input stream; callers close their output themselves.
		in.close();
	}
}
