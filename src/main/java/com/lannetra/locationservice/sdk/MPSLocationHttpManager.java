/*
 * Performs the location service's HTTP GET. The parameters become a UTF-8 URL-encoded query, and
 * the response body comes back as a string whatever the status.
 */
package com.lannetra.locationservice.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MPSLocationHttpManager {

	/**
	 * GET url with the encoded params as its query, and return the body, also on an error status.
	 */
	public static String HttpGetMethod(String url, List<BasicNameValuePair> params) throws IOException {
		// Each pair gets a leading "&", and the first one is cut off below, e.g. (a,1),(b,2) gives
		// url?a=1&b=2; with no params the URL is used unchanged.
		String query = "";
		for (BasicNameValuePair param : params) {
			query += "&" + URLEncoder.encode(param.getName(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query.substring(1)).openConnection();
		try {
			// A status of 400 or above reads the error stream, which can be null, hence the check
			// below.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				in.close();
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
