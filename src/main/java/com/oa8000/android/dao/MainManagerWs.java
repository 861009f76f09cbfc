package com.oa8000.android.dao;

import com.oa8000.android.App;
import com.oa8000.android.dao.DataAccessSoap.PropertyType;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.ui.Main;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页业务类的Web Service接口类
 * 
 *  
 */
public class MainManagerWs extends BaseWs {

	/**
	 * 
	 * 获取模块未读/未办数量
	 * <p>
	 * 程序功能说明<br>
	 * 调用者，无任何参数<br>
	 * 服务提供方，执行成功，系统内返回所有对应的未读、未办数量<br>
	 * 使用到了、相对应的可配置的值进行控制显隐<br>
	 * 
	 * @return List<String>
	 * @throws OaSocketTimeoutException
	 */
	public static List getModuleNums() throws OaSocketTimeoutException {
		DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getMainUnDoNum",
				true);
		ksoap.setProperty("otherData", "", PropertyType.TYPE_STRING);

		// The list is filled positionally with add(index, value). Each Main index must be no
		// larger than the list size at the moment of its add. For example, adding at 3 to a list
		// of size 2 throws IndexOutOfBoundsException, and the partly filled list is then returned.
		// Skipping an optional entry changes the size that later adds see, so the order of these
		// adds matters.
		List<String> moduleNum = new ArrayList<String>();
		try {
			String result = ksoap.request();
			JSONObject json = new JSONObject(result);
			JSONObject info = new JSONObject(json.getString("info"));
			// A missing count defaults to "0".
			String msgNum = Util.getJasonValue(info, "msgNum", "0");
			String calendarNum = Util.getJasonValue(info, "calendarNum", "0");

			String traceNum0 = Util.getJasonValue(info, "traceNum0", "0");
			String waitMeetingCount = Util.getJasonValue(info, "waitMeetingCount", "0");
			String taskNum = Util.getJasonValue(info, "taskNum", "0");
			moduleNum.add(Main.messageIndex, msgNum);
			moduleNum.add(Main.calendarIndex, calendarNum);
			moduleNum.add(Main.traceIndex, traceNum0);
			// The file and address counts are always "0" and are not read from the response.
			moduleNum.add(Main.fileIndex, "0");
			moduleNum.add(Main.addressIndex, "0");
			moduleNum.add(Main.meetingIndex, waitMeetingCount);
			if (App.chatFlg) {
				moduleNum.add(Main.chatIndex, "0");
			}
			if (App.diaryFlg) {
				moduleNum.add(Main.dailyIndex, "0");
			}
			if (App.showTrace04) {
				moduleNum.add(Main.senddocIndex, Util.getJasonValue(info, "traceNum1", "0"));
			}
			if (App.showTrace03) {
				moduleNum.add(Main.receivedocIndex, Util.getJasonValue(info, "traceNum2", "0"));
			}
			if (App.fileReport) {
				// 固定数值
				moduleNum.add(Main.reportIndex, "0");
			}
			moduleNum.add(Main.webIndex, "0");
			if (App.taskFlg) {
				moduleNum.add(Main.taskIndex, taskNum);
			}

		} catch (ClassCastException e) {
			// This is handled like the generic catch below. The method never returns null, only
			// the list as far as it got, which may be empty.
			App.Logger.e("HTOA DEBUG TAG:" + HiUserInfoWs.class.getSimpleName(), "getWapLogin occured exception", e);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			App.Logger.e("HTOA DEBUG TAG:" + HiUserInfoWs.class.getSimpleName(), "getWapLogin occured exception", e);
		}
		return moduleNum;
	}

	/**
	 * 获取客户端地址
	 * 
	 * @throws OaSocketTimeoutException
	 */
	public static String getClientURLStrForPhone() throws OaSocketTimeoutException {
		DataAccessSoap soap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"getClientURLStrForPhone", true);
		String result = null;
		try {
			result = soap.request();
			JSONObject json = new JSONObject(result);
			// getInt throws when "type" is missing or non-numeric, which gives null. For any type
			// other than 1, the raw response string is returned unchanged.
			int type = json.getInt("type");
			if (type == 1) {
				result = Util.getJasonValue(json, "info", "");
			}
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			result = null;
			App.Logger.e("HTOA DEBUG TAG:" + HiUserInfoWs.class.getSimpleName(), "getClientURLStrForPhone occured exception",
					e);
		}
		return result;
	}

	/**
	 * 上传经纬度及更新在线时间
	 * 
	 * @param address
	 * @param longitude
	 * @param latitude
	 * @throws OaSocketTimeoutException
	 */
	public static String setPhoneLocationOnlineTime(String address, String longitude, String latitude)
			throws OaSocketTimeoutException {
		DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"setPhoneLocationOnlineTime", true);
		String returnResult = null;
		// This overload returns the parsed "info". The four-argument overload also sends "flg" and
		// returns the raw response. Neither sends otherData.
		ksoap.setProperty("address", address, PropertyType.TYPE_STRING);
		ksoap.setProperty("longitude", longitude, PropertyType.TYPE_STRING);
		ksoap.setProperty("latitude", latitude, PropertyType.TYPE_STRING);
		String result;
		try {
			result = ksoap.request();
			JSONObject json = new JSONObject(result);
			returnResult = Util.getJasonValue(json, "info", "");
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnResult;
	}

	/**
	 * 修改密码
	 * 
	 * @param oldpsd
	 * @param newpsd
	 * @throws OaSocketTimeoutException
	 */
	public static String updateUserPassword(String userId, String oldpsd, String newpsd, String otherdata)
			throws OaSocketTimeoutException {
		DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"updateUserPassword", true);

		ksoap.setProperty("userId", userId, PropertyType.TYPE_STRING);
		ksoap.setProperty("oldpsd", oldpsd, PropertyType.TYPE_STRING);
		ksoap.setProperty("newpsd", newpsd, PropertyType.TYPE_STRING);
		// This call names the property "otherdata" in lower case and takes its value from the
		// caller.
		ksoap.setProperty("otherdata", otherdata, PropertyType.TYPE_STRING);
		String result = null;
		try {
			result = ksoap.request();
			System.out.println("updateUserPassword : " + result);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 上传经纬度及更新在线时间
	 * 
	 * @throws OaSocketTimeoutException
	 */
	public static String setPhoneLocationOnlineTime(String address, String longitude, String latitude, String flg)
			throws OaSocketTimeoutException {
		DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"setPhoneLocationOnlineTime", true);
		ksoap.setProperty("address", address, PropertyType.TYPE_STRING);
		ksoap.setProperty("longitude", longitude, PropertyType.TYPE_STRING);
		ksoap.setProperty("latitude", latitude, PropertyType.TYPE_STRING);
		ksoap.setProperty("flg", flg, PropertyType.TYPE_STRING);
		String result = null;
		try {
			result = ksoap.request();
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 登出接口
	 * 
	 * @throws OaSocketTimeoutException
	 */
	public static String logout() throws OaSocketTimeoutException {

		JSONObject job = new JSONObject();
		String otherData = "";
		try {
			job.put("mode", "wap");
			// org.json drops a key whose value is null, so a null App.BAIDU_ID sends otherData
			// without "deviceToken".
			job.put("deviceToken", App.BAIDU_ID);
			otherData = job.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "logout", true);
		ksoap.setProperty("otherData", otherData, PropertyType.TYPE_STRING);

		String returnResult = null;
		try {
			String result = ksoap.request();
			JSONObject jso = new JSONObject(result);
			System.out.println("jso。。。>" + jso);
			// getString throws when "info" is absent, so the method returns null.
			returnResult = jso.getString("info");
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnResult;
	}
}
