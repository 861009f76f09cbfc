package com.oa8000.android.dao;

import com.oa8000.android.App;
import com.oa8000.android.dao.DataAccessSoap.PropertyType;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 考勤相关业务的Web Service接口类
 *
 */
public class HiHrWorkManagerWs extends BaseWs {
	/**
	 * 
	 * 是否有在线考勤的判断接口；type为0时返回null，否则返回info
	 * 
	 * @throws OaSocketTimeoutException
	 */
	public static String getAttendanceRank() throws OaSocketTimeoutException {
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"isHaveOnlineAttendanceFlag", true);
		ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);
		String res = null;
		try {
			String result = ksoap2.request();
			JSONObject jo = new JSONObject(result);
			System.out.println(result);
			String type = Util.getJasonValue(jo, "type", "");

			// A type of "0" returns null, as does any failure other than a timeout, so a null
			// result does not say which of these happened.
			if ((type.equals("0"))) {
				res = null;
			} else {
				res = Util.getJasonValue(jo, "info", "");
			}
		} catch (OaSocketTimeoutException e) {
			// Timeouts are rethrown to the caller. Any other exception is only printed, and the
			// method returns null.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 
	 * 获取在线打卡时间
	 * 
	 * @throws OaSocketTimeoutException
	 */
	public static String getPunchOnlineTime(String checkFlg) throws OaSocketTimeoutException {
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"getPunchOnlineTime", true);
		ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);
		ksoap2.setProperty("checkFlg", checkFlg, PropertyType.TYPE_STRING);
		String res = null;
		try {
			String result = ksoap2.request();
			JSONObject jo = new JSONObject(result);
			System.out.println(result);
			// The "info" value is returned as it is, and is read with "" as its default.
			res = Util.getJasonValue(jo, "info", "");

		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取考勤打卡记录
	 * 
	 * @throws OaSocketTimeoutException
	 */
	public static Map<String, String> getHrWorkRowData() throws OaSocketTimeoutException {
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getHrWorkRowData",
				true);
		ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);
		Map<String, String> map = null;
		try {
			String result = ksoap2.request();
			JSONObject jo = new JSONObject(result);
			System.out.println(result);
			String res = Util.getJasonValue(jo, "info", "");

			// "info" holds a JSON object serialized as a string, so it is parsed a second time. A
			// missing "info" falls back to "", which fails to parse and makes the method return
			// null.
			JSONObject job = new JSONObject(res);
			// The map is built only after both parses succeed. A caller gets either null or a map
			// holding all four keys, each with "" as its default.
			map = new HashMap<String, String>();
			map.put("onRecord", Util.getJasonValue(job, "onRecord", ""));
			map.put("midOnRecord", Util.getJasonValue(job, "midOnRecord", ""));
			map.put("midOffRecord", Util.getJasonValue(job, "midOffRecord", ""));
			map.put("offRecord", Util.getJasonValue(job, "offRecord", ""));

		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 
	 * 查询当前用户考勤历史记录列表
	 *
	 */
	public static String getAttendanceHistoryList(String pageNum) throws OaSocketTimeoutException {

		DataAccessSoap soap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"getAttendanceHistoryList", true);
		soap2.setProperty("pageNum", pageNum, PropertyType.TYPE_STRING);
		String otherData = "";
		soap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);

		String request = null;
		try {
			request = soap2.request();
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is the raw response string, left unparsed. It is null after any failure other than
		// a timeout.
		return request;
	}
}
