/*
 * Wraps Apache HttpClient for the push request classes: a GET returning the body as UTF-8 text, a
 * GET returning the open body stream, and a form POST. setParams pairs two arrays into the
 * name/value list these methods take. getBytes drains the stream for the text GET. Each call
 * builds its own DefaultHttpClient. Failures are printed and reported through the return value,
 * never thrown.
 */
package com.zenlanor.privacysecurity.push.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	/**
	 * One shared instance, carrying no message, thrown by setParams whenever the name and value
	 * arrays differ in length.
	 */
	private static IllegalArgumentException lengthMismatch = new IllegalArgumentException();

	private static final String TAG = "HttpUtils";

	private static HttpUtils httpUtil = new HttpUtils();

	private HttpUtils() {

	}

	public static HttpUtils getInstance() {
		return httpUtil;
	}

	public String getUrlResultContent(String url,
			List<BasicNameValuePair> params) {
		String param = URLEncodedUtils.format(params, "UTF-8");
		// The query is joined with "&", so url must already hold a "?" query; for a=1, b=2 and
		// "...do?listforjson" the request becomes "...do?listforjson&a=1&b=2".
		HttpGet getMethod = new HttpGet(url + "&" + param);
		HttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream = null;
		try {
			HttpResponse httpResponse = httpClient.execute(getMethod);
			// Text comes back only on HTTP 200; any other status gives null, and an exception
			// gives the literal "error" below.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				inputStream = httpResponse.getEntity().getContent();
				byte[] data = getBytes(inputStream);
				return new String(data, "utf-8");
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return "error";
	}

	public InputStream getUrlInputStream(String url,
			List<BasicNameValuePair> params) {
		String param = URLEncodedUtils.format(params, "UTF-8");
		// Here the query is joined with "?", so url must carry no query of its own.
		HttpGet getMethod = new HttpGet(url + "?" + param);

		HttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream = null;
		try {
			HttpResponse httpResponse = httpClient.execute(getMethod);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				inputStream = httpResponse.getEntity().getContent();
				// Returned still open; the caller reads and closes it. Null covers both a non-200
				// status and an exception.
				return inputStream;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public List<BasicNameValuePair> setParams(String[] nmae, String[] value) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		// Names and values pair by index, so the arrays must match in length before anything is
		// added.
		if (nmae.length != value.length) {
			throw lengthMismatch;
		}

		for (int i = 0; i < value.length; i++) {
			params.add(new BasicNameValuePair(nmae[i], value[i]));
		}

		return params;
	}

	public String postUrlContent(String url, List<BasicNameValuePair> params) {
		String param = URLEncodedUtils.format(params, "UTF-8");
		String content = null;
		HttpPost httpPost = new HttpPost(url);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				content = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null unless the status was 200, so it stands for both a failed status and an exception.
		return content;
	}

	/**
	 * 将InputStream转换为byte数组
	 * 
	 * @param is
	 */
	public static byte[] getBytes(InputStream is) throws Exception {
		// Copies is in 1024-byte chunks until read returns -1, then closes is itself, so callers
		// must not read it afterwards.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		bos.flush();
		bos.close();
		return bos.toByteArray();
	}
}
