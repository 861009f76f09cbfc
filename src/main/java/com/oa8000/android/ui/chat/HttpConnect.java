/*
 * Wraps one HttpURLConnection for a single form-encoded request and a JSON reply. The constructor
 * opens and configures the connection, request writes the body, and one of the response methods
 * then reads the reply line by line and parses it as a JSON object or array. The plain variants
 * Base64-decode each line before parsing, while the ForState variants parse the raw text. Any line
 * reading "not found" makes a response method return null. responseByArray also treats a "kick
 * off" line as a forced logout: it stops message polling, sets App.isKickOff and sends a message
 * to the current base activity.
 */
package com.oa8000.android.ui.chat;

import android.content.Context;
import android.os.Message;

import com.oa8000.android.App;
import com.oa8000.android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpConnect {
	/**
	 * Both timeouts are two minutes, given in milliseconds.
	 */
	private static final int HTTP_READ_TIMEOUT = 120000;
	private static final int HTTP_CONNECT_TIMEOUT = 120000;

	private String method = "POST";
	private String charset = "UTF-8";
	private HttpURLConnection connection;
	@SuppressWarnings("unused")
	private Context mContext;

	/**
	 * Any IOException while opening or configuring is only printed, so later calls on connection
	 * may fail.
	 */
	public HttpConnect(URL url, String requestMethod, String encode) {
		this.method = requestMethod;
		this.charset = encode;
		try {
			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", charset);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			// Output must be enabled, or request cannot get an output stream for the body.
			connection.setDoOutput(true);
			connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			connection.setReadTimeout(HTTP_READ_TIMEOUT);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins every entry as key=value followed by '&', in the map's key order; a map with a = 1 and
	 * b = "x" becomes "a=1&b=x" once the final '&' is cut off.
	 */
	public void request(Map<String, Object> params) {
		DataOutputStream wr = null;
		try {
			wr = new DataOutputStream(connection.getOutputStream());

			Set<String> keySet = params.keySet();
			Iterator<String> keyItrator = keySet.iterator();
			StringBuffer strParams = new StringBuffer();
			while (keyItrator.hasNext()) {
				String key = keyItrator.next();
				strParams.append(key).append("=").append(params.get(key))
						.append("&");
			}

			// The substring drops the trailing '&'. With an empty map the end index is -1, which
			// throws; the catch swallows it, so nothing is written.
			wr.writeBytes(strParams.toString().substring(0,
					strParams.length() - 1));
			wr.flush();
		} catch (Exception ignore) {

		} finally {
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes each line from Base64 on its own and joins the results with '\r'. Returns null for a
	 * "not found" line, for an empty body or for any exception.
	 */
	public JSONObject responseByObject() {

		InputStream is = null;
		JSONObject jsonRtnData = null;

		try {

			is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer out = new StringBuffer("");
			String line = null;

			boolean sk = false;
			while ((line = rd.readLine()) != null) {

				if (line.equalsIgnoreCase("not found")) {
					sk = true;
					break;

				} else {
					// The decoded bytes become a String in the platform default charset.
					out.append(new String(Base64.decode(line)));
					out.append('\r');
				}
			}

			if (sk || out == null) {

				return null;
			}
			System.out.println(out.toString());
			if (out.length() == 0)
				return null;
			// The '\r' separators fall between JSON tokens, where the parser skips them as
			// whitespace.
			jsonRtnData = new JSONObject(out.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonRtnData;
	}

	/**
	 * 不作base64解码
	 */
	public JSONObject responseByObjectForState() {
		// Same reading loop as responseByObject without decoding; an empty body here reaches the
		// JSONObject constructor, which throws, so the catch returns null.
		InputStream is = null;
		JSONObject jsonRtnData = null;

		try {
			is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer out = new StringBuffer("");
			String str = null;

			boolean sk = false;
			while ((str = rd.readLine()) != null) {
				if (str.equalsIgnoreCase("not found")) {
					sk = true;
					break;
				} else {
					out.append(str);
					out.append('\r');
				}
			}
			if (sk || out == null) {
				return null;
			}
			jsonRtnData = new JSONObject(new StringBuilder(
					String.valueOf(out.toString())).toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonRtnData;
	}

	/**
	 * Base64 array variant; a failure while reading or parsing is printed and the still-null
	 * result is returned.
	 */
	public JSONArray responseByArray() {
		InputStream is = null;
		JSONArray jsonRtnData = null;

		try {
			is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer out = new StringBuffer("");
			String str = null;

			boolean sk = false;
			while ((str = rd.readLine()) != null) {
				if (str.equalsIgnoreCase("not found")) {
					sk = true;
					break;
				} else {

					// 被踢出时通知界面并停止
					if (str.equalsIgnoreCase("kick off")) {
						System.out.println("line。。。" + str);
						if (App.baseAct != null) {
							// 停止获取消息
							ChatGetMessageThread.stop();

							App.isKickOff = true;
							Message message = Message.obtain();
							// Posts a message with what set to 1 to the base activity's timeout
							// handler.
							message.what = 1;
							App.baseAct.getTimeOutHandler().sendMessage(message);
						}
						return null;
					}
					out.append(new String(Base64.decode(str)));
					out.append('\r');
				}
			}
			if (sk || out == null || out.length() == 0) {
				return null;
			}
			System.out.println(out.toString());
			jsonRtnData = new JSONArray(out.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonRtnData;
	}

	/**
	 * 不做base64解码
	 */
	public JSONArray responseByArrayForState() {
		// Raw-text array variant: no Base64 decoding and no kick-off check, but "not found" and
		// empty bodies still give null.
		InputStream is = null;
		JSONArray jsonRtnData = null;

		try {
			is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer out = new StringBuffer("");
			String str = null;

			boolean sk = false;
			while ((str = rd.readLine()) != null) {
				if (str.equalsIgnoreCase("not found")) {
					sk = true;
					break;
				} else {
					out.append(str);
					out.append('\r');
				}
			}
			if (sk || out == null || out.length() == 0) {
				return null;
			}
			System.out.println(out.toString());
			jsonRtnData = new JSONArray(out.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonRtnData;
	}

	// 专门关闭connection的方法
	public boolean closeConnection() {
		// Closes the underlying connection; call this after the response is read.
		if (connection != null) {
			connection.disconnect();
		}
		return false;
	}

	public boolean checkServiceReturnSuccess() {
		try {
			// getResponseCode waits for the reply headers and sends the request first if it has
			// not gone out yet; an IOException gives false.
			int respCode = connection.getResponseCode();
			if (respCode == HttpURLConnection.HTTP_OK) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	public boolean checkServiceNotFoundError() {
		try {
			int respCode = connection.getResponseCode();
			// True only for status 404; any other code or an IOException gives false.
			if (respCode == HttpURLConnection.HTTP_NOT_FOUND) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
}
