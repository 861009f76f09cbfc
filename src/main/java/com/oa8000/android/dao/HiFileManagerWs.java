/*
 * Wraps the document-center (network disk) operations as SOAP calls to the "WSClientInterface"
 * service under App.BASE_URL. Each method builds a fresh DataAccessSoap and sets named string or
 * integer properties, usually the session id from App.LOGIN_S_ID as "checkUserInfo". It then calls
 * request() for text or requestBytes() for file content, and turns the JSON reply into Doc,
 * DocCenterModule or Contact lists, or returns a string. App.BASE_URL and App.LOGIN_S_ID are
 * static and read at call time, so they must be set before any call. A socket timeout is rethrown
 * as OaSocketTimeoutException, while any other failure returns null, so callers can tell a failed
 * call (null) from an empty result (empty list).
 */
package com.oa8000.android.dao;

import android.util.Log;

import com.oa8000.android.App;
import com.oa8000.android.dao.DataAccessSoap.PropertyType;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.DocCenterModule;
import com.oa8000.android.ui.doc.Doc;
import com.oa8000.android.ui.doc.Doc.FileType;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static and builds its own request, so calls do not
 * depend on one another apart from the App statics they read.
 */
public class HiFileManagerWs extends BaseWs {
	
	/**
	 * 获得网盘模块的列表
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static List<DocCenterModule> getDocumentCenterList() throws OaSocketTimeoutException {
		// The operation name "getDocumentCenterList" picks the server method; the final false
		// argument is shared by every method here that sets "checkUserInfo" itself.
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL,
				App.BASE_URL + "WSClientInterface", "getDocumentCenterList", false);
		ks.setProperty("checkUserInfo", App.LOGIN_S_ID,
				PropertyType.TYPE_STRING);
		ks.setProperty("otherData", "",
				PropertyType.TYPE_STRING);		
		List<DocCenterModule> docModuleList = new LinkedList<DocCenterModule>();
		JSONObject jo = null;
		try {
			String jssaonStr = ks.request();	
			jo = new JSONObject(jssaonStr);
			if (jo != null) {
				// The cast expects "info" to be a JSON array; any other type throws
				// ClassCastException, which the generic catch turns into a null result.
				JSONArray moduleList = (JSONArray) jo.get("info");
				int moduleCount = moduleList.length();
				JSONObject moduleObject;
				DocCenterModule docCenterModule;
				for (int index = 0; index < moduleCount; index++) {
					moduleObject = moduleList.getJSONObject(index);
					docCenterModule = new DocCenterModule(moduleObject.getInt("type"),moduleObject.getString("name"));
					// Duplicates are judged by DocCenterModule.equals, so a repeated type/name
					// pair keeps only its first occurrence and the reply's order is otherwise
					// preserved.
					if(!docModuleList.contains(docCenterModule))
					  docModuleList.add(docCenterModule);
				}
			}
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			// A parse failure part-way through drops the partly built list, so callers get null
			// rather than a truncated module list.
			docModuleList = null;
		}
		return docModuleList;
	}
	
	/**
	 * Lists one directory, with all sub-directories first and then all files, each as a Doc tagged
	 * with its FileType.
	 */
	public static List<Doc> folderAll(String commonDirId) throws OaSocketTimeoutException{
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL,
				App.BASE_URL + "WSClientInterface", "getDirsContent", false);
		ks.setProperty("checkUserInfo", App.LOGIN_S_ID,
				PropertyType.TYPE_STRING);
		ks.setProperty("commonDirId", commonDirId,
				PropertyType.TYPE_STRING);
		ks.setProperty("otherData","" ,
				PropertyType.TYPE_STRING);
		List<Doc> docs = new ArrayList<Doc>();
		try {
			String jssaonStr = ks.request();			
			JSONObject jo = new JSONObject(jssaonStr);			
			if(jo!=null){			
			
				//处理文件夹				
				JSONObject fileObject = (JSONObject) jo.get("info");
				Log.d("fileObject", String.valueOf(fileObject));
				Log.d("DIRCLASS", String.valueOf(fileObject.getString("DIR").getClass()));
				// "DIR" is read as a string and parsed again. Android's getString returns a nested
				// array's JSON text, so this works whether the server sends a real array or a
				// string that holds one.
				JSONArray jaDir = new JSONArray(fileObject.getString("DIR"));				
				for (int index=0; index<jaDir.length(); index++) {
					JSONObject joTemp = jaDir.getJSONObject(index); // 遍历 jsonarray 数组，把每一个对象转成 json 对象
					Doc doc = new Doc();
					doc.setId(joTemp.getString("commonDirId"));
					doc.setName(joTemp.getString("dispName"));
					// "dirQuota" is optional and defaults to "", whereas the getString keys above
					// are required. If one of those is missing, it throws and the whole listing
					// becomes null.
					doc.setIsShareDir(Util.getJasonValue(joTemp, "dirQuota", ""));
					doc.setType(FileType.TYPE_DIR);
					// The raw entry JSON is kept on the Doc so later calls can send the full
					// directory record back without another lookup.
					doc.setJSONStrForDir(joTemp.toString());
					docs.add(doc);
				}
				//处理文件
				JSONArray jaFiles = new JSONArray(fileObject.getString("FILE"));
				Log.d("FILECount", String.valueOf(jaFiles.length()));
				for (int index=0; index<jaFiles.length(); index++) {
					JSONObject joTemp = jaFiles.getJSONObject(index); // 遍历 jsonarray 数组，把每一个对象转成 json 对象
					Doc doc = new Doc();
					// Files are keyed by "fileStorageId", the same id that downLoad sends to the
					// server.
					doc.setId(joTemp.getString("fileStorageId"));
					doc.setName(joTemp.getString("fileName"));
					// "asize" is required and must be numeric; getLong throws otherwise, which
					// voids the whole result.
					doc.setSize(joTemp.getLong("asize"));
					doc.setType(FileType.TYPE_FILE);
					doc.setJSONStrForFile(joTemp.toString());
					docs.add(doc);
				}				
				// Returning here hands back the filled list; the final return only runs after the
				// catch has set docs to null.
				return docs;
			}		
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			docs = null;
			App.Logger.e("HTOA DEBUG TAG:"+MsgManagerWs.class.getSimpleName(), "folderAll occured exception", e);
		}		
		return docs;
	}
	
	/**
	 * 获取根文件夹的id
	 * @param type
	 * @throws OaSocketTimeoutException 
	 */
	public static String getRootFolder(int type) throws OaSocketTimeoutException {
		// Returns the raw reply text unparsed, so any JSON decoding of the root folder id is left
		// to the caller.
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL,
				App.BASE_URL + "WSClientInterface", "getRootFolderId", false);
		ks.setProperty("checkUserInfo", App.LOGIN_S_ID,
				PropertyType.TYPE_STRING);
		// The module type is sent as an integer, matching the "type" values returned by
		// getDocumentCenterList.
		ks.setProperty("type", type, PropertyType.TYPE_INTEGER);
		String response = null;
		try {
			response = ks.request();			
			App.Logger.e("HTOA DEBUG TAG:"+"HTOA DEBUG TAG:", "getRootFolder:"+response);				
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			response = null;
			App.Logger.e("HTOA DEBUG TAG:"+MsgManagerWs.class.getSimpleName(), "getRootFolder occured exception", e);
		}
		return response;
	}

	/**
	 * 模块网盘添加文件
	 * @param tempFileSuffix
	 * @param uploadFileNameAryJArrayString
	 * @param fileArrayJArrayString
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static String uploadFileFromFileCenter(String tempFileSuffix,
			String uploadFileNameAryJArrayString, String fileArrayJArrayString) throws OaSocketTimeoutException {
		// Sends the caller's JSON-array strings as they are; the file name array and file array
		// are expected to line up entry by entry on the server side.
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL,
				App.BASE_URL + "WSClientInterface", "uploadFileFromFileCenter", false);
		ks.setProperty("checkUserInfo", App.LOGIN_S_ID,
				PropertyType.TYPE_STRING);
		ks.setProperty("tempFileSuffix", tempFileSuffix, PropertyType.TYPE_STRING);								
		ks.setProperty("uploadFileNameAryJArrayString", uploadFileNameAryJArrayString, PropertyType.TYPE_STRING);
		ks.setProperty("fileArrayJArrayString", fileArrayJArrayString, PropertyType.TYPE_STRING);
		String response = null;
		try{
			response = ks.request();	
			JSONObject jo = new JSONObject(response);			
			if(jo!=null){
				// get("info").toString() turns any JSON value into text, so a string, number,
				// object or array under "info" is returned in its JSON form.
				response = jo.get("info").toString();
			}
			App.Logger.e("HTOA DEBUG TAG:"+MsgManagerWs.class.getSimpleName(), "uploadFileFromFileCenter:"+response);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
			App.Logger.e("HTOA DEBUG TAG:"+MsgManagerWs.class.getSimpleName(), "uploadFileFromFileCenter occured exception", e);
		}
		return response;
	}
	
	/**
	 * 下载文件
	 * 
	 * @param fileStorageId
	 * @param filePointer
	 * @param getLength
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static byte[] downLoad(String fileStorageId, int filePointer,int getLength) throws OaSocketTimeoutException{
		// Fetches one range of a stored file as raw bytes through requestBytes instead of the text
		// reply used elsewhere.
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL,
				App.BASE_URL + "WSClientInterface", "download", false);
		ks.setProperty("checkUserInfo", App.LOGIN_S_ID,
				PropertyType.TYPE_STRING);
		ks.setProperty("fileStorageId", fileStorageId, PropertyType.TYPE_STRING);
		// Offset and length are Java ints sent as integer properties, so a position past
		// Integer.MAX_VALUE cannot be requested.
		ks.setProperty("filePointer", filePointer, PropertyType.TYPE_INTEGER);
		ks.setProperty("getLength", getLength, PropertyType.TYPE_INTEGER);
		byte[] result = null;
		try {
			result = ks.requestBytes();
			System.out.println("result。。。"+result);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			// Non-timeout failures return null, the same value used when no bytes come back, so
			// callers cannot tell the two apart.
			result = null;
		}
		
		return result;
	}
	
	/**
	 * 根据路径下载文件
	 * @param filePath
	 * @param filePointer
	 * @param getLength
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static byte[] downLoadByPath(String filePath, int filePointer,int getLength) throws OaSocketTimeoutException{
		// Same range request as downLoad, but addresses the file by server path through the
		// "download2" operation instead of by storage id.
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL,
				App.BASE_URL + "WSClientInterface", "download2", false);
		ks.setProperty("checkUserInfo", App.LOGIN_S_ID,
				PropertyType.TYPE_STRING);
		ks.setProperty("filePath", filePath, PropertyType.TYPE_STRING);
		ks.setProperty("filePointer", filePointer, PropertyType.TYPE_INTEGER);
		ks.setProperty("getLength", getLength, PropertyType.TYPE_INTEGER);
		byte[] result = null;
		try {
			result = ks.requestBytes();
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

    /**
     * check the file can download or not
     * @param fileName
     * @throws OaSocketTimeoutException 
     */
	public static String checkAttachment(String fileName) throws OaSocketTimeoutException {

		// Unlike most calls here, no "checkUserInfo" property is set; only the file name is sent.
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "checkAttachment", false);

		ks.setProperty("fileName", fileName, PropertyType.TYPE_STRING);
		String response = null;
		try{
		response = ks.request();
		App.Logger.e("HTOA DEBUG TAG:", "checkAttachment:" + response);	
		// This is an exact string comparison. Only that literal reply maps to "1"; anything else,
		// including the same JSON with different spacing, maps to "2". A null reply throws
		// NullPointerException and ends as null.
		if(response.equals("{\"3\":\"\"}" )){
			response="1";
		}else{
			response="2";
		}
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			response = null;
			App.Logger.e("HTOA DEBUG TAG:"+MsgManagerWs.class.getSimpleName(), "checkAttachment occured exception", e);
		}
		return response;
	}
	
	/**
	 * 保存文件
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static String dump(String jObjectHiDbFileStorageString,
			String jObjectHiDbCommonDirString) throws OaSocketTimeoutException {

		// Sends two caller-built JSON strings, one for the file storage record and one for the
		// target directory record, and returns the reply unparsed.
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "WSClientInterface", "dump", false);
		ks.setProperty("checkUserInfo", App.LOGIN_S_ID,
				PropertyType.TYPE_STRING);
		ks.setProperty("jObjectHiDbFileStorageString",
				jObjectHiDbFileStorageString, PropertyType.TYPE_STRING);
		ks.setProperty("jObjectHiDbCommonDirString",
				jObjectHiDbCommonDirString, PropertyType.TYPE_STRING);

		String response = null;
		try {
			response = ks.request();
			App.Logger.e("HTOA DEBUG TAG:dump", response);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			response = null;
			App.Logger.e("HTOA DEBUG TAG:"+MsgManagerWs.class.getSimpleName(), "dump occured exception", e);
		}
		return response;

	}
	
	/**
	 * 重名后覆盖
	 * 
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static String dumpReplaceExistFile(
			String jObjectHiDbFileStorageString,
			String jObjectHiDbCommonDirString) throws OaSocketTimeoutException {
		// Takes the same inputs as dump but calls "dumpReplaceExistFile", so the caller chooses
		// between these two operations when a name already exists.
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "WSClientInterface", "dumpReplaceExistFile",
				false);
		ks.setProperty("checkUserInfo", App.LOGIN_S_ID,
				PropertyType.TYPE_STRING);
		ks.setProperty("jObjectHiDbFileStorageString",
				jObjectHiDbFileStorageString, PropertyType.TYPE_STRING);
		ks.setProperty("jObjectHiDbCommonDirString",
				jObjectHiDbCommonDirString, PropertyType.TYPE_STRING);

		String response = null;
		try {
			response = ks.request();
			App.Logger.e("HTOA DEBUG TAG:dumpReplaceExistFile", response);
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			response = null;
			App.Logger.e("HTOA DEBUG TAG:"+MsgManagerWs.class.getSimpleName(), "dumpReplaceExistFile occured exception", e);
		}
		return response;

	}
	
	/**
	 * 模糊搜索文件夹
	 * 
	 * @param fileName
	 * @param type
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static List<Doc> searchFileFoler(String fileName, int type) throws OaSocketTimeoutException {
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL,
				App.BASE_URL + "WSClientInterface", "searchFileFoler", false);
		// Takes the user check value from buildCheckUserInfo() in BaseWs rather than the raw
		// App.LOGIN_S_ID used by the other calls.
		ks.setProperty("checkUserInfo", buildCheckUserInfo(),
				PropertyType.TYPE_STRING);
		ks.setProperty("fileName", fileName, PropertyType.TYPE_STRING);
		ks.setProperty("type", type, PropertyType.TYPE_INTEGER);
		List<Doc> docs = null;
		try {
			String jssaonStr = ks.request();			
			// The list is created only after request() returns, so a timeout never produces a
			// half-filled list.
			docs = new ArrayList<Doc>();
			JSONObject jo = new JSONObject(jssaonStr);
			// Results sit at top-level "dirAry" and "fileAry" keys, not under "info". Directory
			// hits here carry only id, name and type, with no share flag or raw JSON.
			JSONArray jaDir = new JSONArray(jo.getString("dirAry")); 
			for (int index=0; index<jaDir.length(); index++) {
				JSONObject joTemp = jaDir.getJSONObject(index); // 遍历 jsonarray 数组，把每一个对象转成 json 对象
				Doc doc = new Doc();
				doc.setId(joTemp.getString("commonDirId"));
				doc.setName(joTemp.getString("dispName"));
				doc.setType(FileType.TYPE_DIR);
				docs.add(doc);
			}
			//处理文件
			JSONArray jaFiles = new JSONArray(jo.getString("fileAry"));
			for (int index=0; index<jaFiles.length(); index++) {
				JSONObject joTemp = jaFiles.getJSONObject(index); // 遍历 jsonarray 数组，把每一个对象转成 json 对象
				Doc doc = new Doc();
				doc.setId(joTemp.getString("fileStorageId"));
				doc.setName(joTemp.getString("fileName"));
				doc.setSize(joTemp.getLong("asize"));
				doc.setType(FileType.TYPE_FILE);
				doc.setJSONStrForFile(joTemp.toString());
				docs.add(doc);
			}				
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			docs = null;
		}
		return docs;
	}
	
	/**
	 * 获取已经共享我的人
	 * 
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static List<Contact> getShareFolderUserAry() throws OaSocketTimeoutException {
		// Passing true means this request sets no "checkUserInfo" property itself, unlike the
		// calls built with false.
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL, App.BASE_URL+ "WSClientInterface", "getDocumentShareToMe", true);
		ks.setProperty("otherData", "", PropertyType.TYPE_STRING);
		String response;
		List<Contact> contacts = null;
		try {			
			response = ks.request();
			JSONObject jo = new JSONObject(response);
			// "info" is read as text and parsed again as an array, which handles both a nested
			// array and a JSON string holding one.
			String li = jo.getString("info");
			JSONArray ja = new JSONArray(li);
			contacts = new ArrayList<Contact>();
			for (int index=0; index<ja.length(); index++) {
				JSONObject joTemp = ja.getJSONObject(index); // 遍历 jsonarray 数组，把每一个对象转成 json 对象
				Contact contact=new Contact();
				// Each sharer becomes a Contact with only an id and a name. The id is the value
				// later passed to fetchFolderByShareMeWithOwnerId.
				contact.setId(joTemp.getString("userId"));
				contact.setName(joTemp.getString("userName"));

				contacts.add(contact);
			}			
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			contacts = null;
		}
		return contacts;
	}

	/** 
	 * 根据 Owner 获取共享给我的文件夹
	 * @param userId
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static List<Doc> fetchFolderByShareMeWithOwnerId(String userId) throws OaSocketTimeoutException {
		
		// Lists the folders one owner has shared with the current user. The owner is given by the
		// user id from getShareFolderUserAry.
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL, App.BASE_URL+ "WSClientInterface", "fetchFolderByShareMeWithOwnerId", true);
		ks.setProperty("userId", userId, PropertyType.TYPE_STRING);	
		String response;
		List<Doc> docs = null;
		try {
			response = ks.request();
			JSONObject jo = new JSONObject(response);
			String re = jo.getString("info");
			JSONArray jaDir = new JSONArray(re); 			
				docs= new ArrayList<Doc>();
				for (int index=0; index<jaDir.length(); index++) {
					JSONObject joTemp = jaDir.getJSONObject(index); // 遍历 jsonarray 数组，把每一个对象转成 json 对象
					Doc doc = new Doc();
					// Shared folders use the keys "dirId" and "dirName", not the
					// "commonDirId"/"dispName" pair that folderAll reads.
					doc.setId(joTemp.getString("dirId"));
					doc.setName(joTemp.getString("dirName"));
					doc.setType(FileType.TYPE_DIR);
					docs.add(doc);
				}
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			docs = null;
		}						
		return docs;
	}

	/**
	 * 查看压缩包内的文件
	 * @param fileId
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static List<Doc> getZipRarContent(String fileId) throws OaSocketTimeoutException {
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "WSClientInterface", "getZipRarContent", true);
		ks.setProperty("fileId", fileId, PropertyType.TYPE_STRING);
		String response = null;
		List<Doc> docs = null;
		try {
			
			response = ks.request();
			JSONObject jso = new JSONObject(response);
			System.out.println("jso..."+jso);
			// "type" decides the outcome. "1" builds the listing, "0" shows the server's "info"
			// text through App.baseAct.alertTimeout and returns null, and any other value also
			// returns null.
			String type = jso.getString("type");
			String jsoStr = jso.getString("info");
			System.out.println("jsoStr..."+jsoStr);
			if (type.equals("1")) {
				 JSONObject js = new JSONObject(jsoStr);
				 String jsoStr2=js.getString("fileInfoList");
				 // "currentPath" is read once per reply and stamped on every entry, so all entries
				 // share the archive location being viewed.
				 String currentPath= Util.getJasonValue(js, "currentPath", "");
				 JSONArray jar = new JSONArray(jsoStr2);
				 docs=new ArrayList<Doc>();
				 for (int i = 0; i < jar.length(); i++) {
					 Doc doc=new Doc();
						JSONObject joTemp = jar.getJSONObject(i); // 遍历 jsonarray 数组，把每一个对象转成 json 对象
						// A missing "isFile" defaults to "false", so such entries are treated as
						// directories. A directory stores its "filePath" as its URL for browsing
						// deeper.
						String isFile = Util.getJasonValue(joTemp, "isFile", "false");
						if("false".equals(isFile)){
							doc.setType(FileType.TYPE_DIR);
							doc.setUrl(Util.getJasonValue(joTemp, "filePath", ""));
						}else{
							doc.setType(FileType.TYPE_FILE);
							// An empty or absent "fileSize" leaves the size unset. A non-numeric
							// value makes parseLong throw, and the whole listing becomes null.
							if(!("".equals(Util.getJasonValue(joTemp, "fileSize", "")))){
								doc.setSize(Long.parseLong(Util.getJasonValue(joTemp, "fileSize", "")));
							}
						}
						doc.setName(Util.getJasonValue(joTemp, "fileName", ""));
						// "downloadPath" is stored as the entry's dir path for every entry, files
						// and directories alike.
						doc.setDirPath(Util.getJasonValue(joTemp, "downloadPath", ""));
						doc.setCurrentPath(currentPath);
						docs.add(doc);
				}
			}else if (type.equals("0")) {
				String jsoStr1 = jso.getString("info");
				App.baseAct.alertTimeout(jsoStr1);
			}
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			docs = null;
		}
		return docs;
	}

	/**
	 * 查看压缩包内的文件根据路径
	 * @param filePath
	 * @param relativePath
	 * @return
	 * @throws OaSocketTimeoutException 
	 */
	public static List<Doc> getRarZipContentByPath(String filePath, String relativePath) throws OaSocketTimeoutException {
		// Browses inside an archive at relativePath. Unlike getZipRarContent, it does not check a
		// "type" field and never shows an alert.
		System.out.println("filePath------>"+filePath);
		System.out.println("relativePath------>"+relativePath);
		DataAccessSoap ks = new DataAccessSoap(App.BASE_URL, App.BASE_URL
				+ "WSClientInterface", "getRarZipContentByPath", true);
		ks.setProperty("filePath", filePath, PropertyType.TYPE_STRING);
		ks.setProperty("relativePath", relativePath, PropertyType.TYPE_STRING);
		String response = null;
		List<Doc> docs = null;
		try {
			
			response = ks.request();
			JSONObject jso = new JSONObject(response);
			String jsoStr = jso.getString("info");
			JSONObject js = new JSONObject(jsoStr);
			// The list exists before "fileInfoList" is checked, so a reply without that key yields
			// an empty list rather than null.
			docs=new ArrayList<Doc>();
			String currentPath= Util.getJasonValue(js, "currentPath", "");
			 if(js.has("fileInfoList")){
				String jsoStr2=js.getString("fileInfoList");
				JSONArray jar = new JSONArray(jsoStr2);
				for (int i = 0; i < jar.length(); i++) {
					Doc doc=new Doc();
					doc.setCurrentPath(currentPath);
					JSONObject joTemp = jar.getJSONObject(i); // 遍历 jsonarray 数组，把每一个对象转成 json 对象
					String isFile = Util.getJasonValue(joTemp, "isFile", "false");
					if("false".equals(isFile)){
						doc.setType(FileType.TYPE_DIR);
						// Directory entries keep "filePath" as the URL, which callers can pass
						// back as relativePath to descend one level.
						doc.setUrl(Util.getJasonValue(joTemp, "filePath", ""));
					}else{
						doc.setType(FileType.TYPE_FILE);
						if(!("".equals(Util.getJasonValue(joTemp, "fileSize", "")))){
							doc.setSize(Long.parseLong(Util.getJasonValue(joTemp, "fileSize", "")));
						}
					}
					doc.setName(Util.getJasonValue(joTemp, "fileName", ""));
					doc.setDirPath(Util.getJasonValue(joTemp, "downloadPath", ""));
					docs.add(doc);
				}
			}
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			docs = null;
		}
		return docs;
	}
	

}
