/*
 * Instance-based SOAP client for diary operations on the WSClientInterface endpoint under
 * App.BASE_DOMAIN. getDiaryList returns the reply's "info" object. It lets
 * OaSocketTimeoutException through so callers can tell a timeout apart from other failures, which
 * yield null. saveDiaryIndex returns the whole parsed reply, or null on any failure.
 */
package com.oa8000.android.dao;

import com.oa8000.android.App;
import com.oa8000.android.exception.OaSocketTimeoutException;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日记管理 webservice调用
 */
public class DailyManagerWs{
	
	public JSONObject getDiaryList(String pageDate, String otherDate) throws OaSocketTimeoutException{
		String url = App.BASE_DOMAIN +"/OAapp/WebObjects/OAapp.woa/ws/";
		DataAccessSoap s = new DataAccessSoap(url, url+"WSClientInterface", "getDiaryList", true);
		// The pageDate argument is sent under the property name "pageNum".
		s.setProperty("pageNum",pageDate, DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("otherData",otherDate, DataAccessSoap.PropertyType.TYPE_STRING);
		JSONObject jasonStr = null;
		try {
			String result = s.request();
			if(result != null && !"".equals(result)){
				JSONObject json = new JSONObject(result);
				jasonStr = json.getJSONObject("info");
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (OaSocketTimeoutException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return jasonStr;		
	}
	
	/**
	 * 保存日记索引
	 */
	public JSONObject saveDiaryIndex(Map<String,String> paramMap){
		String url = App.BASE_DOMAIN +"/OAapp/WebObjects/OAapp.woa/ws/";
		DataAccessSoap s = new DataAccessSoap(url, url+"WSClientInterface", "saveDiaryIndex", true);
		s.setProperty("memo", paramMap.get("memo"), DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("diaryDate", paramMap.get("diaryDate"), DataAccessSoap.PropertyType.TYPE_STRING);
		// Unlike getDiaryList, otherData is always sent empty here.
		s.setProperty("otherData","", DataAccessSoap.PropertyType.TYPE_STRING);
		JSONObject jasonStr = null;
		try {
			String result = s.request();
			// An empty or non-JSON reply makes the constructor throw; the catch below then returns
			// null.
			jasonStr = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jasonStr;
	}

}
