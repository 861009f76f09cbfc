/*
 * Static SOAP client for chat. Each method builds a DataAccessSoap for an operation on the
 * WSClientInterface endpoint under App.BASE_DOMAIN, sets named properties and sends the request.
 * It then reads the JSON reply. The list methods return the reply's "info" array, or null on an
 * empty reply or any exception. saveChatSetting returns true only when the reply's "type" is "1".
 * The upload method passes its exceptions on to the caller.
 */
package com.oa8000.android.dao;

import com.oa8000.android.App;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * ChatManagerWs WebServcie客户端
 */
public class ChatManagerWs extends BaseWs{
	/**
	 * Wap 登录聊天文件上传
	 * @param bytes 文件内容
	 * @param senderId 发送者ID
	 * @param receiverId 接受者ID
	 * @param groupId 群组ID 
	 * @param type 类型
	 * @param voiceLength 语音长度 单位：秒
	 * @param clientId 消息唯一标识
	 */
	public static String uploadImageFileForWapChat(byte[] bytes,String senderId,String receiverId,String groupId,String type,String voiceLength,String clientId)throws Exception{
		// Rebuilt from BASE_DOMAIN on every call rather than read from App.BASE_URL, so it
		// reflects the latest setBaseUrl.
		String url = App.BASE_DOMAIN +"/OAapp/WebObjects/OAapp.woa/ws/";
		DataAccessSoap s = new DataAccessSoap(url, url+"WSClientInterface", "uploadFileForWapChat", false);
		// The file content goes as an object property; every other property is sent as a string.
		s.setProperty("bytes",bytes, DataAccessSoap.PropertyType.TYPE_OBJECT);          
		s.setProperty("senderId",senderId, DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("receiverId",receiverId, DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("groupId",groupId, DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("type",type, DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("voiceLength",voiceLength, DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("clientId",clientId, DataAccessSoap.PropertyType.TYPE_STRING);
		// Request failures are not caught here; they reach the caller through the throws clause.
		String content = s.request();

		// 校验返回内容为合法JSON，否则抛出异常
		JSONObject json = new JSONObject(content);

		// The raw reply string is returned, so callers parse it again to read fields.
		return content;
	}
	/**
	 * Returns the "info" array from getDiscussionGroupList. userId and deptId are always sent as
	 * empty strings, and only otherData comes from the caller.
	 */
	public static JSONArray getDiscussionGroupList(String otherData){
		String url = App.BASE_DOMAIN +"/OAapp/WebObjects/OAapp.woa/ws/";
		DataAccessSoap s = new DataAccessSoap(url, url+"WSClientInterface", "getDiscussionGroupList", true);
		s.setProperty("userId","", DataAccessSoap.PropertyType.TYPE_STRING);          
		s.setProperty("deptId","", DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("otherData",otherData, DataAccessSoap.PropertyType.TYPE_STRING);
		JSONArray jasonArr = null;			
		try {
			String result = s.request();
			// A null or empty reply skips parsing and leaves the result null.
			if(result != null && !"".equals(result)){
				JSONObject json = new JSONObject(result);
				// getJSONArray throws if "info" is missing or is not an array. The catch below
				// turns that into a null return.
				jasonArr = json.getJSONArray("info");
			}

		}catch (Exception e) {
			// Every failure, including network errors, is only printed, so callers must treat null
			// as "no data".
			e.printStackTrace();
		}		
		return jasonArr;
	}
	
	
	/**
	 * Wap 登录聊天群组列表取得
	 * @return 群组信息
	 */
	public static JSONArray getGroupList(String otherData){
		String url = App.BASE_DOMAIN +"/OAapp/WebObjects/OAapp.woa/ws/";
		DataAccessSoap s = new DataAccessSoap(url, url+"WSClientInterface", "getGroupList", true);
		s.setProperty("otherData",otherData, DataAccessSoap.PropertyType.TYPE_STRING);
		JSONArray jasonArr = null;			
		try {
			String result = s.request();
			if(result != null && !"".equals(result)){
				JSONObject json = new JSONObject(result);
				jasonArr = json.getJSONArray("info");
			}

		}catch (Exception e) {
			e.printStackTrace();
		}		
		return jasonArr;
	}
	/**
	 * 保存聊天设置
	 * @param acceptNotificationFlg
	 * @param ringNotificationFlg
	 * @param groupRemindFlg
	 * @param acceptChatFromWapFlg
	 * @param acceptChatFromClientFlg
	 * @return
	 */
	public static boolean saveChatSetting(boolean acceptNotificationFlg,boolean ringNotificationFlg,boolean groupRemindFlg
			,boolean acceptChatFromWapFlg, boolean acceptChatFromClientFlg, String otherData){
		String url = App.BASE_DOMAIN +"/OAapp/WebObjects/OAapp.woa/ws/";
		DataAccessSoap s = new DataAccessSoap(url, url+"WSClientInterface", "saveChatSetup", true);
		// Each boolean goes to the server as "1" for true or "0" for false.
		s.setProperty("acceptNotificationFlg",acceptNotificationFlg? "1":"0", DataAccessSoap.PropertyType.TYPE_STRING);          
		s.setProperty("ringNotificationFlg",ringNotificationFlg?"1":"0", DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("groupRemindFlg",groupRemindFlg?"1":"0", DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("acceptChatFromWapFlg",acceptChatFromWapFlg?"1":"0", DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("acceptChatFromClientFlg",acceptChatFromClientFlg?"1":"0", DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("otherData",otherData, DataAccessSoap.PropertyType.TYPE_STRING);
		try {
			String result = s.request();
			if(result != null && !"".equals(result)){
				JSONObject json = new JSONObject(result);
				String type = json.getString("type");
				// Example: {"type":"1"} gives true and {"type":"0"} gives false. A reply without
				// "type" makes getString throw, so false is returned.
				return "1".equals(type);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}		
		return false;
	}
	
	/**
	 * Wap群组用户取得
	 * 
	 * */
	public static JSONArray getGroupUserList(String groupId, String otherData){
		// Same request-and-parse pattern as getGroupList, with groupId choosing whose members are
		// listed.
		String url = App.BASE_DOMAIN +"/OAapp/WebObjects/OAapp.woa/ws/";
		DataAccessSoap s = new DataAccessSoap(url, url+"WSClientInterface", "getGroupUserList", true);
		s.setProperty("groupId",groupId, DataAccessSoap.PropertyType.TYPE_STRING);
		s.setProperty("otherData",otherData, DataAccessSoap.PropertyType.TYPE_STRING);
		JSONArray jasonArr = null;			
		try {
			String result = s.request();
			if(result != null && !"".equals(result)){
				JSONObject json = new JSONObject(result);
				jasonArr = json.getJSONArray("info");
			}

		}catch (Exception e) {
			e.printStackTrace();
		}		
		return jasonArr;
	}
}
