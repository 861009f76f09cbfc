/*
 * Uploads a handwritten signature image with extra data to the server's WSClientInterface SOAP
 * service and turns a non-empty reply into a JSONObject. Only a socket timeout reaches the caller;
 * parse, I/O and other failures are printed and the method returns null.
 */
package com.oa8000.android.dao;

import com.oa8000.android.App;
import com.oa8000.android.exception.OaSocketTimeoutException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手写签章服务类
 */
public class SignatureManagerWs {

	/**
	 * 上传手写签章
	 * 
	 * @param imageSource
	 *            图片的二进制数据
	 * @param otherData
	 *            其他数据
	 * @return 服务器返回的JSON，返回为空或出错时返回null
	 * @throws OaSocketTimeoutException
	 *             timeout
	 */
	public JSONObject uploadSignImg(byte[] imageSource, String otherData) throws OaSocketTimeoutException {

		JSONObject jo = null;

		String strWsURL = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
		String strUrl = strWsURL + "WSClientInterface";
		DataAccessSoap ksoap2 = new DataAccessSoap(strWsURL, strUrl, "uploadSignImg", true);
		// The image bytes are sent with TYPE_OBJECT, unlike the plain text field below.
		ksoap2.setProperty("imageSource", imageSource, DataAccessSoap.PropertyType.TYPE_OBJECT);
		ksoap2.setProperty("otherData", otherData, DataAccessSoap.PropertyType.TYPE_STRING);

		try {
			String strJason = ksoap2.request();
			// A null or empty reply leaves jo null, the same result as a failure.
			if (strJason != null && !"".equals(strJason)) {
				jo = new JSONObject(strJason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}
}
