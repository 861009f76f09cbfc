/*
 * Fetches the address book over SOAP, keeps a JSON copy in the "SP" SharedPreferences, and
 * downloads contact photos. fetchAddressDetail merges a cached list with the server reply: cached
 * entries load first, "unDelete" entries overwrite them by id, and "delete" ids are removed. The
 * merged map is written back with the fetch time, which the next call sends as dateString. Only
 * showType 2 reads and writes this cache, under keys prefixed by App.BASE_DOMAIN. getImgStream
 * saves one photo as a jpg file named after the id.
 */
package com.oa8000.android.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.oa8000.android.App;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.util.Util;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class HiContactManagerWs extends BaseWs {

	/**
	 * Returns contacts keyed by id; timeouts propagate, while any other failure, such as
	 * unexpected JSON, returns whatever was merged so far, possibly empty.
	 */
	public static HashMap<String, Contact> fetchAddressDetail(int showType, HashMap path,Context mContext, boolean updateAddress) throws OaSocketTimeoutException{
		SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);
		// Clears every key in "SP", not only this domain's, so a type 2 fetch then starts with no
		// cached list and an empty date.
		if(updateAddress){
			sp.edit().clear().commit();
		}
		
		SharedPreferences.Editor editor = sp.edit();
		String listPhone = "";
		String date = null;
		// Other show types send a null date and start from an empty map.
		if(showType == 2){
			listPhone = sp.getString(App.BASE_DOMAIN+"listCompany", "");
			date = sp.getString(App.BASE_DOMAIN+"timeCompany", "");
		}
		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL,
				App.BASE_URL + "WSClientInterface", "getAddress",true);
		
		ksoap2.setProperty("type", showType + "", DataAccessSoap.PropertyType.TYPE_STRING);
		// Sends the time saved by the last stored fetch, or "" when nothing is cached.
		ksoap2.setProperty("dateString", date, DataAccessSoap.PropertyType.TYPE_STRING);
		ksoap2.setProperty("otherData", "", DataAccessSoap.PropertyType.TYPE_STRING);
		HashMap<String, Contact> contactUnDelete = new HashMap<String, Contact>();
		try {
			String str = ksoap2.request();
			JSONObject jo = new JSONObject(str);
			String li = jo.getString("info");
			// The "info" value is parsed a second time to reach the "unDelete" and "delete"
			// arrays.
			JSONObject joson = new JSONObject(li);
			String list1 = joson.getString("unDelete");
			String list2 = joson.getString("delete");
			JSONArray ja = new JSONArray(list1);
			JSONArray ja2 = new JSONArray(list2);
			JSONObject joTemp;
			Contact contactPhone;
			// Cached rows use the short keys written further down (id, name, dept, phone,
			// bizPhone, personnelPy, deptId, tel), not the server's field names.
			if(listPhone != null && !"".equals(listPhone)){
				JSONArray jaPhone = new JSONArray(listPhone);
				for(int i=0; i<jaPhone.length(); i++){
					joTemp = jaPhone.getJSONObject(i);
					contactPhone = new Contact();
					contactPhone.setId(Util.getJasonValue(joTemp, "id", ""));
					contactPhone.setName(Util.getJasonValue(joTemp, "name", ""));
					contactPhone.setDep(Util.getJasonValue(joTemp, "dept", ""));
					contactPhone.setPhone(Util.getJasonValue(joTemp, "phone", ""));
					contactPhone.setBizPhone(Util.getJasonValue( joTemp, "bizPhone", ""));
					contactPhone.setPy(Util.getJasonValue(joTemp, "personnelPy", ""));
					contactPhone.setDeptId(Util.getJasonValue(joTemp, "deptId", ""));
					contactPhone.setmTel(Util.getJasonValue(joTemp, "tel", ""));
					contactPhone.setIsSelected(0);
					contactUnDelete.put(contactPhone.getId(), contactPhone);
				}
			}
			Contact contact = null;
			// A server row replaces any cached contact with the same id; for example, a cached id
			// "7" is overwritten by the new row "7".
			for (int i = 0; i < ja.length(); i++) {
				joTemp = ja.getJSONObject(i);
				contact = new Contact();
				contact.setId(Util.getJasonValue(joTemp, "addressListDetailId", ""));
				contact.setName(Util.getJasonValue(joTemp, "userName", ""));
				contact.setDep(Util.getJasonValue(joTemp, "deptName", ""));
				contact.setPhone(Util.getJasonValue(joTemp, "personnelMobile", ""));
				contact.setBizPhone(Util.getJasonValue( joTemp, "businessTel", ""));
				contact.setPy(Util.getJasonValue(joTemp, "personnelPy", ""));
				contact.setDeptId(Util.getJasonValue(joTemp, "deptId", ""));
				contact.setmTel(Util.getJasonValue(joTemp, "personalTel", ""));
				contact.setIsSelected(0);
				contactUnDelete.put(contact.getId(), contact);
			}
			
			Contact contact2 = null;
			// Only the id of each delete row is used; the other fields are filled but discarded
			// after the removal.
			for (int i = 0; i < ja2.length(); i++) {
				joTemp = ja2.getJSONObject(i);
				contact2 = new Contact();
				contact2.setId(Util.getJasonValue(joTemp, "addressListDetailId", ""));
				contact2.setName(Util.getJasonValue( joTemp, "userName", ""));
				contact2.setDep(Util.getJasonValue(joTemp, "deptName", ""));
				contact2.setPhone(Util.getJasonValue(joTemp, "personnelMobile", ""));
				contact2.setBizPhone(Util.getJasonValue(joTemp, "businessTel", ""));
				contact2.setPy(Util.getJasonValue(joTemp, "personnelPy", ""));
				contact2.setDeptId(Util.getJasonValue(joTemp, "deptId", ""));
				contact2.setmTel(Util.getJasonValue(joTemp, "personalTel", ""));
				contact2.setIsSelected(0);
				contactUnDelete.remove(contact2.getId());
			}
			
			JSONObject obj;
			// Serializes the merged map back into the cache key format; HashMap iteration means
			// the stored order is not stable between runs.
			Iterator<String> iterator = contactUnDelete.keySet().iterator();
			obj = new JSONObject();
			JSONArray jaList = new JSONArray();
			
			while (iterator.hasNext()) {
				JSONObject joItem = new JSONObject();
				Contact item = contactUnDelete.get(iterator.next());
				joItem.put("id", item.getId());
				joItem.put("name", item.getName());
				joItem.put("dept", item.getDep());
				joItem.put("phone", item.getPhone());
				joItem.put("bizPhone", item.getBizPhone());
				joItem.put("personnelPy", item.getPy());
				joItem.put("deptId", item.getDeptId());
				joItem.put("tel", item.getmTel());
				jaList.put(joItem);
			}

			obj.put("jsonList", jaList);
			// getString on the array yields its JSON text, which is what gets stored.
			listPhone = obj.getString("jsonList");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateS = sdf.format(new Date());
			if(showType == 2){
				editor.putString(App.BASE_DOMAIN + "listCompany", listPhone);
				editor.putString(App.BASE_DOMAIN + "timeCompany", dateS);
			}
			// For show types other than 2 nothing was put, so this commit changes nothing.
			editor.commit();
			return contactUnDelete;
		}catch(OaSocketTimeoutException e){
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			return contactUnDelete;
		}
	}

	/**
	 * Writes the photo for imgId to path + imgId + ".jpg", so path must end with a separator;
	 * returns "success", or null when no bytes arrive, the server faults, or writing fails.
	 */
	public static String getImgStream(String imgId, String path) throws OaSocketTimeoutException {
		String retureResult = null;
		DataAccessSoap dataAccessSoap = new DataAccessSoap(App.BASE_URL,
				App.BASE_URL + "WSClientInterface", "downloadAddressImages",true);
		dataAccessSoap.setProperty("userId", imgId,DataAccessSoap.PropertyType.TYPE_STRING);
		try {
			byte[] imgByte = dataAccessSoap.requestBytes();
			if(imgByte != null && imgByte.length != 0){
				FileOutputStream fos = new FileOutputStream(path + imgId + ".jpg");
				try {
					fos.write(imgByte);
					fos.flush();
				} finally {
					fos.close();
				}
				retureResult = "success";
			}
		} catch(OaSocketTimeoutException e){
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retureResult;
	}
}
