package com.oa8000.android.dao;

import com.oa8000.android.App;
import com.oa8000.android.dao.DataAccessSoap.PropertyType;
import com.oa8000.android.exception.OaSocketTimeoutException;

/**
 * 日报与工作进展主要接口业务类
 *
 */
public class HiReportManagerWs extends BaseWs {

	/**
	 * 
	 * 读取日报或工作进展内容
	 * 
	 * @param parentId
	 * @return 服务端返回的原始结果
	 * @throws  OaSocketTimeoutException 
	 */
	public static String getFileReportContent(String parentId) throws OaSocketTimeoutException {

		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"getFileReportContent", true);

		ksoap2.setProperty("parentId", parentId, PropertyType.TYPE_STRING);
		ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);

		String request = null;
		try {
			// The response is returned raw and callers parse it. It stays null when a non-timeout
			// exception occurs.
			request = ksoap2.request();
			System.out.println("request------------->" + request);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return request;
	}

	/**
	 * 获取日报与工作进展URL地址
	 * 
	 * @param fileReportId
	 * @throws OaSocketTimeoutException
	 */
	public static String getFileReportUrl(String fileReportId) throws OaSocketTimeoutException {

		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"getFileReportUrl", true);

		ksoap2.setProperty("fileReportId", fileReportId, PropertyType.TYPE_STRING);
		ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);

		String request = null;
		try {
			// Same contract as getFileReportContent: a raw string, or null after a non-timeout
			// failure.
			request = ksoap2.request();
			System.out.println("request------------->" + request);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return request;
	}
}
