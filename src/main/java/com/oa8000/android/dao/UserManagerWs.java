/*
 * Fetches companies, departments and users from the server's WSClientInterface SOAP service and
 * turns each JSON reply into UserSelectItem rows for a contact picker. Every fetch reads the
 * "info" array, skips entries with a blank id, and marks an item selected when its id is a key of
 * the caller's checkList map. Ids that are a suffix of ";;" or end in "*" are relabelled with the
 * shared static labels allCompanyUser and allUser. A socket timeout is rethrown; any other failure
 * is logged and the list built so far is returned. Two helpers turn the chosen contacts back into
 * a list or a JSON string.
 */
package com.oa8000.android.dao;

import android.content.Context;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.UserSelectItem;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManagerWs extends BaseWs {

	public final static String SELECT_BY_DEPT = "select_by_dept";// 按部门选择
	public final static String SELECT_BY_USER = "select_by_user";// 按用户选择
	/**
	 * Both labels are static and non-final, so they stay null until assigned; every fetch below
	 * reads them when it relabels an entry.
	 */
	public static String allCompanyUser;	  // 全部同事标签
	public static String allUser;			  // 全部用户标签

	/**
	 * Builds the company list; with companySelectedAble false the company-wide entry is left out,
	 * and the two mode entries SELECT_BY_DEPT and SELECT_BY_USER are always appended last when
	 * parsing succeeds.
	 */
	public static ArrayList<UserSelectItem> getComList(LinkedHashMap<String, Contact> checkList, Context context,
			boolean companySelectedAble) throws OaSocketTimeoutException {
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"getCompanyAryForM", true);
		ksoap2.setProperty("otherData", "", DataAccessSoap.PropertyType.TYPE_STRING);
		ArrayList<UserSelectItem> comAry = new ArrayList<UserSelectItem>();
		try {
			String result = ksoap2.request();
			// A null or unparsable reply throws here and lands in the general catch, so the list
			// comes back empty and without the two mode entries.
			JSONObject jasonStr = new JSONObject(result);
			JSONArray jary = jasonStr.getJSONArray("info");

			if (jary != null) {
				int count = jary.length();
				for (int i = 0; i < count; i++) {
					JSONObject joTemp = jary.getJSONObject(i);

					String deptId = Util.getJasonValue(joTemp, "deptId", "");
					if (deptId == null || "".equals(deptId.trim())) {
						continue;
					}
					String deptName = Util.getJasonValue(joTemp, "deptName", "");
					// ";;".endsWith(deptId) holds when deptId is ";" or ";;" (blank ids were
					// skipped above); such an entry shows the all-colleagues label in group mode,
					// otherwise the all-users label.
					if (";;".endsWith(deptId)) {
						if (companySelectedAble) {
							if (App.isGroupFlag) {
								deptName = allCompanyUser;
							} else {
								deptName = allUser;
							}
						} else {
							continue;
						}
					} else if (deptId.endsWith("*")) {
						deptName = allUser;
					}
					boolean isSelected = checkList.containsKey(deptId);
					UserSelectItem item = new UserSelectItem(deptId, deptName, null, null, isSelected,
							companySelectedAble);
					comAry.add(item);
				}
			}
			// These two rows come after all server rows and are never preselected or selectable.
			UserSelectItem item = new UserSelectItem(SELECT_BY_DEPT,context.getString(R.string.select_by_dept), null, null, false, false);
			comAry.add(item);
			UserSelectItem item1 = new UserSelectItem(SELECT_BY_USER,context.getString(R.string.select_by_user), null, null, false, false);
			comAry.add(item1);
			App.Logger.e("HTOA DEBUG TAG:getComList", result);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + UserManagerWs.class.getSimpleName(), "getDeptList occured exception", e);
		}

		return comAry;
	}

	/**
	 * Get the department list of user
	 * 
	 * @param checkList
	 * @param companyId
	 *            the company ID
	 * @param deptSelectedAbleFlag
	 *            is department selectable
	 * @return the list of user selectable departments
	 * @throws OaSocketTimeoutException
	 */
	public static ArrayList<UserSelectItem> getDeptList(LinkedHashMap<String, Contact> checkList, String companyId,
			boolean deptSelectedAbleFlag) throws OaSocketTimeoutException {
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL,App.BASE_URL+ "WSClientInterface", "getDeptAryForM", true);
		ksoap2.setProperty("otherData", "", DataAccessSoap.PropertyType.TYPE_STRING);// 备用的String

		// A leading "*" is stripped before sending, e.g. "*12" becomes "12"; a lone "*" becomes
		// "", which then counts as blank below.
		if (companyId != null && companyId.startsWith("*")) {
			companyId = companyId.substring(1);
		}
		ksoap2.setProperty("companyId", companyId, DataAccessSoap.PropertyType.TYPE_STRING);
		ArrayList<UserSelectItem> deptAry = new ArrayList<UserSelectItem>();
		try {
			String result = ksoap2.request();
			JSONObject jasonStr = new JSONObject(result);
			JSONArray jary = jasonStr.getJSONArray("info");
			if (jary != null) {
				int count = jary.length();
				for (int i = 0; i < count; i++) {
					JSONObject joTemp = jary.getJSONObject(i);
					String deptId = Util.getJasonValue(joTemp, "deptId", "");
					if (deptId == null || "".equals(deptId.trim())) {
						continue;
					}
					String deptName = Util.getJasonValue(joTemp, "deptName", "");
					// Unlike getComList, company-wide and "*" entries are dropped from the
					// department list altogether.
					if (";;".endsWith(deptId) || deptId.endsWith("*")) {
						continue;
					}
					boolean isSelected = checkList.containsKey(deptId);
					String selectable = Util.getJasonValue(joTemp, "selectable", "false");
					// A department is selectable only when the server sends the string "true" and
					// the caller allows department selection; any other value, or a missing key,
					// gives "false".
					UserSelectItem item = new UserSelectItem(deptId, deptName, isSelected,
							"true".equals(selectable) && deptSelectedAbleFlag);
					// Without a company id the reply may span companies, so each row carries its
					// company name in mRightname.
					if (companyId == null || "".equals(companyId.trim())) {
						String companyName = Util.getJasonValue(joTemp, "companyName", "");
						item.mRightname = companyName;
					}
					deptAry.add(item);
				}
			}
			App.Logger.e("HTOA DEBUG TAG:getDeptList", result);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + UserManagerWs.class.getSimpleName(), "getDeptList occured exception", e);
		}

		return deptAry;
	}

	/**
	 * Returns the user list under a specified department
	 * 
	 * @param queryDeptId
	 *            the department ID
	 * @param checkList
	 * @return the user list under the department
	 * @throws OaSocketTimeoutException
	 */
	public static ArrayList<UserSelectItem> getUserList(String queryDeptId, LinkedHashMap<String, Contact> checkList) throws OaSocketTimeoutException {
		// Asks for the users of one department; unlike the company and department lists, every
		// user row is built selectable.
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL,App.BASE_URL + "WSClientInterface", "getUserArrayForM", true);
		ksoap2.setProperty("otherData", "", DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("deptId", queryDeptId, DataAccessSoap.PropertyType.TYPE_STRING);

		ArrayList<UserSelectItem> userAry = new ArrayList<UserSelectItem>();
		try {
			String result = ksoap2.request();
			JSONObject jasonStr = new JSONObject(result);
			JSONArray jary = jasonStr.getJSONArray("info");
			if (jary != null) {
				int count = jary.length();
				for (int i = 0; i < count; i++) {
					JSONObject joTemp = jary.getJSONObject(i);

					String userId = Util.getJasonValue(joTemp, "userId", "");
					if (userId == null || "".equals(userId.trim())) {
						continue;
					}
					String userName = Util.getJasonValue(joTemp, "userName", "");
					// Same relabelling as getComList, but the ";;" case applies whether or not
					// selection is allowed.
					if (";;".endsWith(userId)) {
						if (App.isGroupFlag) {
							userName = allCompanyUser;
						} else
							userName = allUser;
					} else if (userId.endsWith("*")) {
						userName = allUser;
					}
					boolean isSelected = checkList.containsKey(userId);
					String pinyin = Util.getJasonValue(joTemp, "pinyin", "");
					String deptName = Util.getJasonValue(joTemp, "deptName", "");
					// pinyin and deptName default to "" when the server omits them.
					UserSelectItem item = new UserSelectItem(userId, userName, pinyin, deptName, isSelected, true);
					userAry.add(item);
				}
			}
			App.Logger.e("HTOA DEBUG TAG:getUserList", result);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + UserManagerWs.class.getSimpleName(), "getDeptList occured exception", e);
		}

		return userAry;
	}
	
	/**
	 * Returns the users for a list of user IDs
	 * 
	 * @param checkList
	 * @param selectedIdList
	 *            the user ID list
	 * @return the user list
	 * @throws OaSocketTimeoutException
	 */
	public static ArrayList<UserSelectItem> getUserAryFromUserIdList(LinkedHashMap<String, Contact> checkList, String selectedIdList) throws OaSocketTimeoutException {

		// selectedIdList is passed to the server unchanged; its format is whatever the service
		// expects.
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL,App.BASE_URL + "WSClientInterface","getUserAryFromUserIdList", true);
		ksoap2.setProperty("selectedIdList", selectedIdList, DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("otherData", "", DataAccessSoap.PropertyType.TYPE_STRING);

		ArrayList<UserSelectItem> userAry = new ArrayList<UserSelectItem>();
		try {
			String result = ksoap2.request();
			JSONObject jasonStr = new JSONObject(result);
			JSONArray jary = jasonStr.getJSONArray("info");
			if (jary != null) {
				int count = jary.length();
				for (int i = 0; i < count; i++) {
					JSONObject joTemp = jary.getJSONObject(i);

					String userId = Util.getJasonValue(joTemp, "userId", "");
					if (userId == null || "".equals(userId.trim())) {
						continue;
					}
					String userName = Util.getJasonValue(joTemp, "userName", "");
					if (";;".endsWith(userId)) {
						if (App.isGroupFlag) {
							userName = allCompanyUser;
						} else
							userName = allUser;
					} else if (userId.endsWith("*")) {
						userName = allUser;
					}
					boolean isSelected = checkList.containsKey(userId);
					String pinyin = Util.getJasonValue(joTemp, "pinyin", "");
					String deptName = Util.getJasonValue(joTemp, "deptName", "");
					
					UserSelectItem item = new UserSelectItem(userId, userName, pinyin, deptName, isSelected, true);
					userAry.add(item);
				}
			}
			// The reply is parsed exactly as in getUserList, with the same relabelling and
			// selection marking.
			App.Logger.e("HTOA DEBUG TAG:getUserList", result);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + UserManagerWs.class.getSimpleName(), "getDeptList occured exception", e);
		}

		return userAry;
	}

	/**
	 * Sends the same getUserArrayForM request with the same fields as getUserList and builds its
	 * rows the same way.
	 */
	public static ArrayList<UserSelectItem> getSingleUserList(String queryDeptId, LinkedHashMap<String, Contact> checkList) throws OaSocketTimeoutException {
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "WSClientInterface", "getUserArrayForM", true);
		ksoap2.setProperty("otherData", "", DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("deptId", queryDeptId, DataAccessSoap.PropertyType.TYPE_STRING);

		ArrayList<UserSelectItem> userAry = new ArrayList<UserSelectItem>();
		try {
			String result = ksoap2.request();
			JSONObject jasonStr = new JSONObject(result);
			JSONArray jary = jasonStr.getJSONArray("info");
			if (jary != null) {
				int count = jary.length();
				for (int i = 0; i < count; i++) {
					JSONObject joTemp = jary.getJSONObject(i);

					String userId = Util.getJasonValue(joTemp, "userId", "");
					if (userId == null || "".equals(userId.trim())) {
						continue;
					}
					String userName = Util.getJasonValue(joTemp, "userName", "");
					if (";;".endsWith(userId)) {
						if (App.isGroupFlag) {
							userName = allCompanyUser;
						} else
							userName = allUser;
					} else if (userId.endsWith("*")) {
						userName = allUser;
					}
					boolean isSelected = checkList.containsKey(userId);
					String pinyin = Util.getJasonValue(joTemp, "pinyin", "");
					String deptName = Util.getJasonValue(joTemp, "deptName", "");

					UserSelectItem item = new UserSelectItem(userId, userName,pinyin, deptName, isSelected, true);
					userAry.add(item);
				}
			}
			App.Logger.e("HTOA DEBUG TAG:getUserList", result);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + UserManagerWs.class.getSimpleName(), "getDeptList occured exception", e);
		}

		return userAry;
	}
	/**
	 * Serialises contacts as a JSON array of {"id", "name"} objects, e.g. two contacts give a
	 * two-element array string; an empty list returns "" rather than "[]".
	 */
	public static String getContactsIdList(List<Contact> contacts) {
		int count = contacts.size();
		if(count == 0)
			return "";
		JSONArray ja = new JSONArray();
		try {
			for (int i = 0; i < count; i++) {
				Contact contact = contacts.get(i);
				JSONObject json = new JSONObject();
				json.put("id", contact.getId());
				// With org.json, putting a null name removes the key, so that object holds only
				// "id".
				json.put("name", contact.getName());
				ja.put(json);
			}
		} catch (JSONException e) {

		}
		return ja.toString();
	}

	/**
	 * Returns the map's values in the LinkedHashMap's insertion order, so contacts keep the order
	 * in which they were checked.
	 */
	public static ArrayList<Contact> getCotactList(LinkedHashMap<String, Contact> checkList) {
		Iterator it = checkList.keySet().iterator();
		ArrayList<Contact> list = new ArrayList<Contact>();
		while (it.hasNext()) {
			String id = (String) it.next();
			list.add(checkList.get(id));
		}
		return list;
	}

}
