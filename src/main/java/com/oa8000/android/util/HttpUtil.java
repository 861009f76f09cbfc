/*
 * Wraps Apache HttpClient for form POSTs, raw byte POSTs, query-string GETs and file downloads,
 * creating a new DefaultHttpClient for each call. The varargs methods read their params as
 * alternating name and value. In every method except getBytesFromHttp, a status other than 200 is
 * logged and thrown. Any exception during the request is logged and rethrown inside a
 * RuntimeException, so callers get unchecked errors. getBytesFromHttp instead declares checked
 * IOExceptions and does not check the status.
 */
package com.oa8000.android.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * <b>功能描述：</b>http文件处理工具<br/>
 * <b>使用方法：</b>用于处理http请求<br/>
 * 
 */
public class HttpUtil {

	/**
	 * 日志tag
	 */
	private final static String LOG_TAG = "HttpUtil";

	/**
	 * 以post的方式请求指定地址(uri)并返回执行结果
	 * 
	 * @param uri
	 *            请求的地址
	 * @param params
	 *            交替传递。第一个位参数名，第二个为参数值，第三个为参数名，第四个为参数值，依此类推
	 * @return 字符串形式的返回结果
	 */
	public static String postRespString(String uri, String... params) {
		// The request is made with resp true, so a 200 reply yields the body bytes. The UTF-8
		// catch cannot fire, since every Java platform must support UTF-8.
		try {
			byte[] result = post(uri, true, params);
			return new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 以post的方式请求指定地址(uri)
	 * 
	 * @param uri
	 *            请求的地址
	 * @param resp
	 *            是否需要返回
	 * @param params
	 *            交替传递。第一个位参数名，第二个为参数值，第三个为参数名，第四个为参数值，依此类推
	 * @return 字节数组形式的返回结果
	 */
	public static byte[] post(String uri, boolean resp, String... params) {
		// Pairs params in order: ("a","1","b") yields only a=1, and a trailing unpaired name is
		// dropped.
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		String name = null;
		for (String param : params) {
			if (name == null) {
				name = param;
			} else {
				paramList.add(new BasicNameValuePair(name, param));
				name = null;
			}
		}
		@SuppressWarnings("deprecation")
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(uri);
		byte[] content = null;
		try {
			// Sends the pairs as a UTF-8 form-encoded body.
			post.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// With resp false, a successful call returns null.
				if (resp) {
					content = EntityUtils.toByteArray(response.getEntity());
				}
			} else {
				Log.e(LOG_TAG, "Http status: " + response.getStatusLine().getStatusCode());
				throw new RuntimeException("Http status: " + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			// Runs on success and failure alike, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
		return content;
	}

	/**
	 * 以post的方式请求指定地址(uri)并返回执行结果
	 * 
	 * @param uri
	 *            请求的地址
	 * @param buffer
	 *            要发送的数据
	 * @return 字符串形式的返回结果
	 */
	public static String postBinaryRespString(String uri, byte[] buffer) {
		byte[] result = postBinary(uri, buffer, true);
		// Decodes with the platform default charset, unlike postRespString, which uses UTF-8.
		return new String(result);
	}

	/**
	 * 以post的方式请求指定地址(uri)并返回执行结果
	 * 
	 * @param uri
	 *            请求的地址
	 * @param buffer
	 *            要发送的数据
	 * @param resp
	 *            是否需要返回
	 * @return 字节数组形式的返回结果
	 */
	public static byte[] postBinary(String uri, byte[] buffer, boolean resp) {
		@SuppressWarnings("deprecation")
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(uri);
		byte[] content = null;
		try {
			// The buffer is sent unchanged as the request body.
			post.setEntity(new ByteArrayEntity(buffer));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (resp) {
					content = EntityUtils.toByteArray(response.getEntity());
				}
			} else {
				Log.e(LOG_TAG, "Http status: " + response.getStatusLine().getStatusCode());
				throw new RuntimeException("Http status: " + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new RuntimeException(e);
		}
		return content;
	}

	/**
	 * 以get的方式请求指定地址(uri)并返回执行结果
	 * 
	 * @param uri
	 *            请求的地址
	 * @param params
	 *            交替传递。第一个位参数名，第二个为参数值，第三个为参数名，第四个为参数值，依此类推
	 * @return 字符串形式的返回结果
	 */
	public static String getRespString(String uri, String... params) {
		try {
			byte[] result = get(uri, true, params);
			return new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 以get的方式请求指定地址(uri)并返回执行结果
	 * 
	 * @param uri
	 *            请求的地址
	 * @param resp
	 *            是否需要返回
	 * @param params
	 *            交替传递。第一个位参数名，第二个为参数值，第三个为参数名，第四个为参数值，依此类推
	 * @return 字节数组形式的返回结果
	 */
	public static byte[] get(String uri, boolean resp, String... params) {
		// Builds the query string: ("q","a b","n","2") gives "&q=a+b&n=2", which becomes
		// "?q=a+b&n=2" below. Only values are encoded, and uri is expected to carry no query of
		// its own.
		String param = "";
		String name = null;
		for (String p : params) {
			if (name == null) {
				name = p;
			} else {
				// The empty catch never runs in practice, since UTF-8 is always supported.
				try {
					param += "&" + name + "=" + URLEncoder.encode(p, "UTF-8");
				} catch (UnsupportedEncodingException e) {

				}
				name = null;
			}
		}
		// Turns the first "&" into "?". With no params the string stays empty and uri is used as
		// is.
		param = param.replaceFirst("&", "?");
		@SuppressWarnings("deprecation")
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(uri + param);
		byte[] content = null;
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (resp) {
					content = EntityUtils.toByteArray(response.getEntity());
				}
			} else {
				Log.e(LOG_TAG, "Http status: " + response.getStatusLine().getStatusCode());
				throw new RuntimeException("Http status: " + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new RuntimeException(e);
		}
		return content;
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 *            下载地址
	 * @param fileName
	 *            保存的文件名
	 */
	public static void downloadFile(String url, String fileName) {
		downloadFile(url, new File(fileName));
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 *            下载地址
	 * @param file
	 *            保存的文件
	 */
	public static void downloadFile(String url, File file) {
		@SuppressWarnings("deprecation")
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			// The status is checked before the body is read, so on failure no file is written.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e(LOG_TAG, "Http status: " + response.getStatusLine().getStatusCode());
				throw new RuntimeException("Http status: " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			// When the entity has no content stream, no file is created.
			if (is != null) {
				// Overwrites any existing file at this path.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte[] buf = new byte[1024];
					int len = 0;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 获取网络资源内容
	 * 
	 * @param url
	 *            资源地址
	 * @return 返回内容的字节数组
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static byte[] getBytesFromHttp(String url) throws ClientProtocolException, IOException {
		byte[] content = null;
		// Reads the body for any status code, with no check for 200.
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// A length of 0, or -1 when unknown as with chunked replies, skips reading, and the
			// method returns null.
			int len = (int) entity.getContentLength();
			if (len > 0) {
				InputStream is = entity.getContent();
				int current = 0;
				if (is != null) {
					// len only sizes the buffer at first; it grows if more bytes arrive. Bytes are
					// read one at a time.
					ByteArrayBuffer baf = new ByteArrayBuffer(len);
					while ((current = is.read()) != -1) {
						baf.append((byte) current);
					}
					content = baf.toByteArray();
				}
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return content;
	}
}
