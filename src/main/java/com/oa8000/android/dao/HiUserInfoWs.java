package com.oa8000.android.dao;

import com.oa8000.android.App;
import com.oa8000.android.dao.DataAccessSoap.PropertyType;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.util.Util;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户相关业务的Web Service接口类
 */
public class HiUserInfoWs extends BaseWs {
	public static String CONNECT_WEB_SERVICE_FAILURE = "";
	public static String UNKNOWN_REASON = "";

	/*
	 * 登录接口
	 */
	public static String getWapLogin(String id, String pwd) throws OaSocketTimeoutException {
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"loginForAndroid", false);
		ksoap2.setProperty("loginId", id, PropertyType.TYPE_STRING);
		ksoap2.setProperty("pwd", pwd, PropertyType.TYPE_STRING);
		ksoap2.setProperty("language", "CN", PropertyType.TYPE_STRING);
		// loginMode and clientIp are fixed values sent on every login.
		ksoap2.setProperty("loginMode", "3", PropertyType.TYPE_STRING);
		ksoap2.setProperty("clientIp", "192.168.1.1", PropertyType.TYPE_STRING);

		JSONObject job = new JSONObject();
		try {
			// otherData carries the device id and equipment type as a JSON string. A JSONException
			// leaves job holding only what was put before it.
			job.put("devicesUUID", App.DEVICE_ID);
			job.put("loginEquipment", "phone");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ksoap2.setProperty("otherData", job.toString(), PropertyType.TYPE_STRING);
		// This starts as "" rather than null, so a failed login returns "".
		String result = "";
		System.out.println("job.toString()。。。" + job.toString());
		try {
			result = ksoap2.request();
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiUserInfoWs.class.getSimpleName(), "getWapLogin occured exception", e);
		}
		return result;
	}

	/**
	 * 是否显示企业群组
	 * 
	 * @return Boolean
	 * @throws OaSocketTimeoutException
	 */
	public static boolean isGroup() throws OaSocketTimeoutException {
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "isGroup", false);
		try {
			String result = ksoap2.request();
			System.out.println(result);
			JSONObject jo = new JSONObject(result);
			// The comparison is trimmed and case-insensitive, so " TRUE " counts as true. A
			// missing "info" or any failure gives false.
			String info = Util.getJasonValue(jo, "info", "").toLowerCase().trim();
			App.Logger.e("HTOA DEBUG TAG:isGroup", "result : " + result);
			return "true".equals(info);

		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiUserInfoWs.class.getSimpleName(), "getLogo occured exception", e);
		}
		return false;
	}

	/**
	 * 将android设备百度推送的id上传到服务器
	 * 
	 * @param baiduId
	 * @throws OaSocketTimeoutException
	 */
	public static String updateBaiduId(String baiduId) throws OaSocketTimeoutException {
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "updateAndroidId",
				true);
		// Unlike most calls here, this one sends no otherData property.
		ksoap2.setProperty("androidId", baiduId, PropertyType.TYPE_STRING);
		String result = null;
		try {
			result = ksoap2.request();
			App.Logger.e("HTOA DEBUG TAG:", result);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			App.Logger.e("HTOA DEBUG TAG:" + HiUserInfoWs.class.getSimpleName(), "updateBaiduId occured exception", e);
			// Failures other than a timeout return null. They are logged, not printed.
			result = null;
		}
		return result;
	}
}
