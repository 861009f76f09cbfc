package com.oa8000.android.dao;

import com.oa8000.android.App;
import com.oa8000.android.dao.DataAccessSoap.PropertyType;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.Trace;
import com.oa8000.android.model.TraceFreeStep;
import com.oa8000.android.model.TraceHistory;
import com.oa8000.android.model.TraceNode;
import com.oa8000.android.model.TraceReadRecordModel;
import com.oa8000.android.model.TraceRecordListModel;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.model.TraceStep;
import com.oa8000.android.model.TraceStepDetail;
import com.oa8000.android.model.TraceStepHeader;
import com.oa8000.android.model.TraceTemplate;
import com.oa8000.android.model.TraceUserRole;
import com.oa8000.android.model.UserSelectItem;
import com.oa8000.android.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so no instance state is involved; each call opens its own DataAccessSoap
 * request and only the App fields and the date-suffix fields below are shared between calls.
 */
public class HiTraceManagerWs extends BaseWs {

	/**
	 * 获得流程模版
	 * 
	 * @return
	 * @throws com.oa8000.android.exception.OaSocketTimeoutException 
	 */
	public static List<TraceTemplate> getTraceTemplateList() throws OaSocketTimeoutException {
		// traceMark goes out as a string here, whereas the paged wait, read and finish lists send
		// it typed as an integer.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "fetchTraceTemplateDictForPhone", true);
		// 参数
		dataAccess.setProperty("traceMark", App.traceMark + "", PropertyType.TYPE_STRING);
        dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		List<TraceTemplate> result = null;
		try {
			String data = dataAccess.request();
			// info is a JSON array held as a string, so it is read with getString and parsed
			// again; each element is a category whose templateList is a string parsed the same
			// way.
			JSONObject jo = new JSONObject(data);
			String li = jo.getString("info");
			JSONArray jarry =new JSONArray(li);
			// The list is created only after the reply has parsed, so a failure before this point
			// returns null, while a failure inside the loops returns the templates added so far.
			result = new ArrayList<TraceTemplate>();
			for (int i = 0; i < jarry.length(); i++) {
				JSONObject joTemp = jarry.getJSONObject(i);
				String categoryName = joTemp.getString("categoryName");
				String tampList = joTemp.getString("templateList");
				JSONArray jar =new JSONArray(tampList);
				for (int j = 0; j < jar.length(); j++) {
					TraceTemplate app = new TraceTemplate();
					JSONObject  joTemp1 =jar.getJSONObject(j);
					app.setTemplateId(joTemp1.getString("traceTemplateId"));
					app.setTemplateName(joTemp1.getString("templateTitle"));
					// The two-level category and template tree is flattened into one list in reply
					// order; each template carries its category name instead of being nested under
					// it.
					app.setCategoryName(categoryName);
					result.add(app);
				}
			}
		} catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return result;
	}
	/**
	 * 获得新建流程
	 * 
	 * @param traceTemplateDictId 模版ID
	 * @param tracePathId 分支ID
	 * @return
     * @throws com.oa8000.android.exception.OaSocketTimeoutException
	 */
	public static Trace openCreateTraceForPhone(String traceTemplateDictId,
			String tracePathId) throws OaSocketTimeoutException {
		// A null branch id is replaced by an empty string so the request always carries a
		// tracePathId value.
		if(tracePathId == null){
			tracePathId ="";
		}
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "openCreateTraceForPhone", true);

		// 参数
		dataAccess.setProperty("traceTemplateDictId", traceTemplateDictId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("tracePathId", tracePathId, PropertyType.TYPE_STRING);
        dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		Trace result = null;
		try {
			String data = dataAccess.request();
			JSONObject jo = new JSONObject(data);
			String li = jo.getString("info");
			JSONObject jarry =new JSONObject(li);
			result = new Trace();
			// The returned Trace's id is the template id passed in, not an id read from the reply.
			result.setId(traceTemplateDictId);

			// When pathList is present and not empty, its entries fill two parallel arrays index
			// by index, so pathId[i] pairs with pathName[i]; otherwise pageName must be present
			// and becomes the url. A reply lacking both ends in the catch with the Trace holding
			// only its id, and that partly filled Trace is still returned.
			if (!"".equals(Util.getJasonValue(jarry, "pathList", ""))) {

				String path = jarry.getString("pathList");
				JSONArray ja = new JSONArray(path);
				String[] pathId = new String[ja.length()];
				String[] pathName = new String[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joTemp = ja.getJSONObject(i);
					pathId[i] = joTemp.getString("tracePathIndexId");
					pathName[i] = joTemp.getString("pathTitle");
				}
				result.setTracePathId(pathId);
				result.setTracePathName(pathName);
			}else{
				String url = jarry.getString("pageName");
				result.setUrl(url);
			}
		} catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * 获得新建流程
	 * 
	 * @param traceTemplateDictId 模版ID
	 *
	 * @return
	 */
	public static String openCreateTraceForPhone(String traceTemplateDictId)
			throws OaSocketTimeoutException {
		// Same request as the two-argument overload with an empty branch id, but only the pageName
		// is returned: the result is null when the reply lists paths, and null on any non-timeout
		// failure.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "openCreateTraceForPhone", true);

		// 参数
		dataAccess.setProperty("traceTemplateDictId", traceTemplateDictId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("tracePathId", "", PropertyType.TYPE_STRING);
        dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		String url = null;
		try {
			String data = dataAccess.request();
			JSONObject jo = new JSONObject(data);
			String li = jo.getString("info");
			JSONObject jarry =new JSONObject(li);
			Trace result = new Trace();
			result.setId(traceTemplateDictId);
			// The branch test matches the overload above: a non-empty pathList takes the path
			// branch, which leaves url null.
			if (!"".equals(Util.getJasonValue(jarry, "pathList", ""))) {
				String path = jarry.getString("pathList");
				JSONArray ja = new JSONArray(path);
				String[] pathId = new String[ja.length()];
				String[] pathName = new String[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joTemp = ja.getJSONObject(i);
					pathId[i] = joTemp.getString("tracePathIndexId");
					pathName[i] = joTemp.getString("pathTitle");
				}
				result.setTracePathId(pathId);
				result.setTracePathName(pathName);
			}else{
				url = jarry.getString("pageName");
				result.setUrl(url);
			}
		} catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * 待审阅表
	 * 
	 * @param pageNumber
	 *            页码
	 * @return 待签阅信息
	 */
	public static List<Trace> getTraceShowListByWait(int pageNumber) throws OaSocketTimeoutException{
		// Sends the caller's page number and traceMark as integers; the reply is expected to hold
		// info.RecordNums and info.list.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getWaitTraceListForM", true);

		// 参数
        dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
        dataAccess.setProperty("traceMark", App.traceMark, PropertyType.TYPE_INTEGER);
        dataAccess.setProperty("pageNum", pageNumber, PropertyType.TYPE_INTEGER);

		List<Trace> infos=new ArrayList<Trace>();
		try {
			String result = dataAccess.request();

			JSONObject jso = new JSONObject(result);
			// info must be an object here; if it is missing or a plain string, the catch leaves
			// the returned list empty.
			JSONObject infoJason = jso.getJSONObject("info");
			// RecordNums is copied into the shared App.DATA_TOTAL_SIZE; a non-numeric value makes
			// Integer.valueOf throw NumberFormatException, which the general catch absorbs before
			// any row is read, so the list comes back empty.
			String totalSize = Util.getJasonValue(infoJason, "RecordNums", "0");
			if(totalSize != null && !"".equals(totalSize)){
				App.DATA_TOTAL_SIZE = Integer.valueOf(totalSize);
			}
			JSONArray ary = infoJason.getJSONArray("list");
			int count = ary.length();
			// The page size is set to 30 on every call regardless of how many rows this reply
			// holds; a reply with 30 rows out of 45 records leaves DATA_PAGE_SIZE 30 and
			// DATA_TOTAL_SIZE 45.
			App.DATA_PAGE_SIZE = 30;
			System.out.println("result。。。" + result);
			for (int m = 0; m < count; m++) {
				// Each row is re-parsed from its string form, and its fields are read through
				// Util.getJasonValue with an empty string passed as the default.
				JSONObject _jso = new JSONObject(ary.get(m).toString());
				Trace info = new Trace();
				info.setId(Util.getJasonValue(_jso, "traceInstanceIndexId", ""));
				info.setTitle(Util.getJasonValue(_jso, "traceTitle", ""));
				info.setAppUser(Util.getJasonValue(_jso, "createUserName", ""));
				// linkId and linkType are read only by this list; the read, finish and application
				// lists leave them unset.
				info.setLinkId(Util.getJasonValue(_jso, "linkId", ""));
				info.setLinkType(Util.getJasonValue(_jso, "linkType", ""));
                // The start time is cut down to month and day by getMonthDayStr; a time that does
                // not parse gives a null app date instead of an exception.
                String traceStartTime = Util.getJasonValue(_jso, "traceStartTime", "");

                info.setAppDate(getMonthDayStr(traceStartTime));
				// A failure on row m keeps rows 0 to m-1 in the list, because the catch does not
				// clear it.
				infos.add(info);
			}


		}catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceShowListByWait occured exception", e);
		}
		return infos;
	}

	/**
	 * 待阅读表
	 *
	 * @return 待签阅信息
	 */
	public static List<Trace> getWaitTraceReadListForM(int pageNumber) throws OaSocketTimeoutException{
		// Same paging and shared-state updates as the wait list, but each row is keyed by its
		// handout: traceHandoutId is kept, the user comes from handoutUser and the date from
		// handoutDate.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getWaitTraceReadListForM", true);

		// 参数
        dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
        dataAccess.setProperty("traceMark", App.traceMark, PropertyType.TYPE_INTEGER);
        dataAccess.setProperty("pageNum", pageNumber, PropertyType.TYPE_INTEGER);

		List<Trace> infos=new ArrayList<Trace>();
		try {
			String result = dataAccess.request();

			JSONObject jso = new JSONObject(result);
			JSONObject infoJason = jso.getJSONObject("info");
			String totalSize = Util.getJasonValue(infoJason, "RecordNums", "0");
			if(totalSize != null && !"".equals(totalSize)){
				App.DATA_TOTAL_SIZE = Integer.valueOf(totalSize);
			}
			JSONArray ary = infoJason.getJSONArray("list");
			int count = ary.length();
			App.DATA_PAGE_SIZE = 30;
			for (int m = 0; m < count; m++) {
				JSONObject _jso = new JSONObject(ary.get(m).toString());
				Trace info = new Trace();
				info.setId(Util.getJasonValue(_jso, "traceInstanceIndexId", ""));
				info.setTitle(Util.getJasonValue(_jso, "traceTitle", ""));
				// The handout id stored here is what saveHandoutMind takes to record a reading
				// opinion.
				info.setTraceHandoutId(Util.getJasonValue(_jso, "traceHandoutId", ""));
				info.setAppUser(Util.getJasonValue(_jso, "handoutUser", ""));
				String traceStartTime = Util.getJasonValue(_jso, "handoutDate", "");
				info.setAppDate(getMonthDayStr(traceStartTime));
				infos.add(info);
			}


		}catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceShowListByWait occured exception", e);
		}
		return infos;
	}

	/**
	 * 已完成表
	 *
	 * @return 待签阅信息
	 */
	public static List<Trace> getTraceShowListByFinish(int pageNumber) throws OaSocketTimeoutException{
		// Same request shape and paging as the wait list; rows carry id, title, creator and date
		// but no link fields.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getFinishTraceListForM", true);

		// 参数
        dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
        dataAccess.setProperty("traceMark", App.traceMark, PropertyType.TYPE_INTEGER);
        dataAccess.setProperty("pageNum", pageNumber, PropertyType.TYPE_INTEGER);

		List<Trace> infos=new ArrayList<Trace>();
		try {
			String result = dataAccess.request();
			JSONObject jso = new JSONObject(result);
			JSONObject infoJason = jso.getJSONObject("info");
			String totalSize = Util.getJasonValue(infoJason, "RecordNums", "0");
			if(totalSize != null && !"".equals(totalSize)){
				App.DATA_TOTAL_SIZE = Integer.valueOf(totalSize);
			}
			JSONArray ary = infoJason.getJSONArray("list");
			int count = ary.length();

			App.DATA_PAGE_SIZE = 30;
			for (int m = 0; m < count; m++) {
				JSONObject _jso = new JSONObject(ary.get(m).toString());
				Trace info = new Trace();
				info.setId(Util.getJasonValue(_jso, "traceInstanceIndexId", ""));
				info.setTitle(Util.getJasonValue(_jso, "traceTitle", ""));
				info.setAppUser(Util.getJasonValue(_jso, "createUserName", ""));
				String traceStartTime = Util.getJasonValue(_jso, "traceStartTime", "");
				info.setAppDate(getMonthDayStr(traceStartTime));
				infos.add(info);
			}


		} catch (OaSocketTimeoutException e ) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceShowListByFinish occured exception", e);
		}
		return infos;
	}

	/**
	 * 我的申请表
	 *
	 * @return 待签阅信息
	 */
	public static List<Trace> getTraceShowListByMyApply(int pageNumber) throws OaSocketTimeoutException{
		// traceMark goes out as a string here, unlike the other three paged lists that send it as
		// an integer.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getMyApplicationListForM", true);

		// 参数
        dataAccess.setProperty("traceMark", App.traceMark + "", PropertyType.TYPE_STRING);
        dataAccess.setProperty("pageNum", pageNumber, PropertyType.TYPE_INTEGER);
        dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		List<Trace> infos=new ArrayList<Trace>();
		try {
			String result = dataAccess.request();

			JSONObject jso = new JSONObject(result);
			JSONObject infoJason = jso.getJSONObject("info");
			String totalSize = Util.getJasonValue(infoJason, "RecordNums", "0");
			if(totalSize != null && !"".equals(totalSize)){
				App.DATA_TOTAL_SIZE = Integer.valueOf(totalSize);
			}
			JSONArray ary = infoJason.getJSONArray("list");
			int count = ary.length();

			App.DATA_PAGE_SIZE = 30;
			for (int m = 0; m < count; m++) {
				JSONObject _jso = new JSONObject(ary.get(m).toString());
				// Application rows carry only id, title and date; no user name is read because the
				// rows are the current user's own applications by this call's operation name.
				Trace info = new Trace();
				info.setId(Util.getJasonValue(_jso, "traceInstanceIndexId", ""));
				info.setTitle(Util.getJasonValue(_jso, "traceTitle", ""));
				String traceStartTime = Util.getJasonValue(_jso, "traceStartTime", "");
				info.setAppDate(getMonthDayStr(traceStartTime));
				infos.add(info);
			}


		} catch (OaSocketTimeoutException e ) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceShowListByWait occured exception", e);
		}
		return infos;
	}

	/**
	 * Shared parser for timestamps in yyyy-MM-dd HH:mm form, used by both date helpers; text that
	 * does not match throws ParseException, which each helper turns into null.
	 */
	private static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Public suffixes inserted after the year, month and day numbers by getDateStr and
	 * getMonthDayStr; their values come from outside these methods.
	 */
	static public String yearStr ;
	static public String monthStr ;
	static public String dayStr ;



	/**
	 * 解析 XMl 时间
	 *
	 * @param res
	 * @return 正常日期
	 */
	private static String getDateStr(String res) {

		String dateStr = null;

		try {
			// Parsing goes through the shared sf instance, so both helpers depend on its fixed
			// pattern.
			Date date = sf.parse(res);
			Calendar calender = Calendar.getInstance();
			calender.setTime(date);

			// Calendar.MONTH is zero-based, hence the +1, and numbers are not zero-padded: a time
			// whose month field is 03 and day field 07 gives the year, yearStr, "3", monthStr, "7"
			// and dayStr joined in that order.
			dateStr = calender.get(Calendar.YEAR) + yearStr + (calender.get(Calendar.MONTH) + 1) + monthStr + (calender.get(Calendar.DAY_OF_MONTH) + dayStr);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateStr;
	}

	/**
	 * 解析 XMl 时间
	 *
	 * @param res
	 * @return 正常日期
	 */
	private static String getMonthDayStr(String res) {

		// Same conversion as getDateStr without the year part; returns null when res does not
		// parse.
		String dateStr = null;

		try {
			Date date = sf.parse(res);
			Calendar calender = Calendar.getInstance();
			calender.setTime(date);

			// Month 12 in the input comes back from Calendar as 11 and is printed as 12 after the
			// +1; the day needs no adjustment because DAY_OF_MONTH starts at 1.
			dateStr = (calender.get(Calendar.MONTH) + 1) + monthStr + (calender.get(Calendar.DAY_OF_MONTH) + dayStr);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateStr;
	}


	/**
	 * 查看流程按钮
	 *
	 * @param traceInstanceIndexId
	 * @return
	 */
	public static HashMap<String, Object> getTraceButtonShow(
			String traceInstanceIndexId)  throws OaSocketTimeoutException{
		// Asks which actions the current user may take on one instance; the result map exists only
		// when the top-level type is the text "1", and any other type returns null.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getTraceButtonShow", true);

		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
        dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		Trace trace = new Trace();
		HashMap<String, Object> map = null;
		try {
			String result = dataAccess.request();
			System.out.println("result。。。" + result);

			JSONObject jso = new JSONObject(result);
			// info is read as an object before type is checked, so a reply whose info is a plain
			// message string fails here and the method returns null.
			JSONObject json = jso.getJSONObject("info");
			String  type= jso.getString("type");
			if(type.equals("1")){
				map = new HashMap<String, Object>();

				boolean showShare = "false".equals(Util.getJasonValue(json, "traceBtnShow", "")) ? false : false;

				// Each flag below is true only when the value read is exactly the text "true"; any
				// other text gives false.
				boolean addTagFlg = "true".equals(Util.getJasonValue(json, "addFlg", "")) ? true : false;
				trace.setAddTagFlg(addTagFlg);

				boolean lastStepFlg = "true".equals(Util.getJasonValue(json, "backFlg", "")) ? true : false;
				trace.setLastStepFlg(lastStepFlg);
				boolean overFlg = "true".equals(Util.getJasonValue(json, "overFlg", "")) ? true : false;
				trace.setOverFlg(overFlg);

				// Both agree and disagree flags start from noFlg; the agree flag is overwritten
				// only when the reply carries a yesFlg key, so without it the two flags stay
				// equal.
				boolean agreeFlg = "true".equals(Util.getJasonValue(json, "noFlg", "")) ? true : false;
				//是否执行阅读并反馈
				boolean readFlg = "true".equals(Util.getJasonValue(json, "readFlg", "")) ? true : false;
                trace.setReadFlg(readFlg);
				//是否执行核对
				boolean checkFlg = "true".equals(Util.getJasonValue(json, "checkFlg", "")) ? true : false;
                trace.setCheckFlg(checkFlg);
				//显示阅读并反馈页面
                trace.setShowReadViewFlg("true".equals((Util.getJasonValue(json, "showReadViewFlg", ""))) ? true : false) ;
				//显示承办并反馈页面
                trace.setShowHandleViewFlg("true".equals(Util.getJasonValue(json, "showHandleViewFlg", "")) ? true : false);

				trace.setAgreeFlg(agreeFlg);
				trace.setDisagreeFlg(agreeFlg);
				if(json.has("yesFlg")){
					boolean yesFlg = "true".equals(Util.getJasonValue(json, "yesFlg", "")) ? true : false;
					trace.setAgreeFlg(yesFlg);
				}

				String traceTitle = Util.getJasonValue(json, "traceTitle", "");
				trace.setTitle(traceTitle);

				boolean handOutFlg = "true".equals(Util.getJasonValue(json, "handoutFlg", "")) ? true : false;
				trace.setHandOutFlg(handOutFlg);
				boolean uploadFlg = "true".equals(Util.getJasonValue(json,"attachmentFlg","")) ? true : false;
				trace.setUploadFlg(uploadFlg);
				boolean secretFlg = "true".equals(Util.getJasonValue(json, "secretFlg", "")) ? true : false;
				trace.setSecretFlg(secretFlg);
				boolean docFlag = "true".equals(Util.getJasonValue(json, "contentFlg", "")) ? true : false;
				trace.setDocFlag(docFlag);
				// When the content flag is set, a second request fetches the body document; a
				// timeout there propagates out of this method, and any other failure there leaves
				// docFile null without aborting the map.
				if(trace.getDocFlag()){
					AttachFile docFile = getTraceContentFile(traceInstanceIndexId);
					trace.setDocFile(docFile);
				}
				boolean signFlg = "true".equals(Util.getJasonValue(json, "showSignFlg", "")) ? true : false;
				trace.setSignFlg(signFlg);

				//增加发送功能
                trace.setHtmlFlag("true".equals(Util.getJasonValue(json, "sendFlg", "")) ? true : false);

				// The map stores the Trace object itself, so the attachments set further down
				// still show up through the "trace" entry.
				map.put("trace", trace);

				// yesButtonShow and noButtonShow are passed through as raw strings without
				// parsing.
				String yesButtonShow = Util.getJasonValue(json,"yesButtonShow", "");
				map.put("yesButtonShow",yesButtonShow);

				String noButtonShow = Util.getJasonValue(json,"noButtonShow", "");
				map.put("noButtonShow", noButtonShow);

                //附件列表
                String attaches = Util.getJasonValue(json, "attachmentList", "");
                // attachmentList arrives as a JSON string and is converted into AttachFile objects
                // by Util.getFileListByJSONStr.
                List<AttachFile> files = Util.getFileListByJSONStr(attaches);

                trace.setAttachments(files);

			}
		}catch (OaSocketTimeoutException e ) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceShowListByWait occured exception", e);
		}
		return map;
	}

	/**
	 * 流程的基本方法－保存结论信息
	 * @param traceResult 传来的结论Id
	 * @param traceInstanceIndexId 流程的ID
     * @param traceMind
	 * @return
	 */
	public static TraceFreeStep saveTraceMind(int traceResult,
			String traceInstanceIndexId, String traceMind, List<AttachFile> fileList, String otherData)  throws OaSocketTimeoutException{
		System.out.println("fileList。。。"+fileList);
		System.out.println("Util.getFileJSONArrayString(fileList)。。。'"+ Util.getFileJSONArrayString(fileList));
		// traceResult is the chosen conclusion id sent as text under "state", the attachments go
		// out as the JSON string built from fileList, and otherData comes from the caller, unlike
		// most calls here which send an empty string.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "saveTraceMind", true);
		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("state", traceResult + "", PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceMind", traceMind, PropertyType.TYPE_STRING);
		dataAccess.setProperty("attachmentAry", Util.getFileJSONArrayString(fileList), PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", otherData, PropertyType.TYPE_STRING);

		TraceFreeStep mFreeStepSetting = null;
		try {
			String result = dataAccess.request();
			App.Logger.e("saveTraceMind", "result:" + result);
			// 根据返回的标示来判断是执行怎么样的操作，
			JSONObject jo = new JSONObject(result);

			// The step is created with the instance id before the reply is inspected, so the
			// follow-up save methods can send that id back; any non-timeout failure, even after
			// partial filling, returns null.
			mFreeStepSetting = new TraceFreeStep();
			mFreeStepSetting.setId(traceInstanceIndexId);

			int type = jo.getInt("type");
			// type 0 means an error whose info is the message text; in that case info is not
			// parsed as an object.
			if(type == 0){//出错
				mFreeStepSetting.setErrorFlg(true);
				mFreeStepSetting.setMessage(Util.getJasonValue(jo, "info", ""));
			}else{
				// For any other type, info must be an object carrying KEY, and the rest of the
				// reply is read from inside it.
				jo = jo.getJSONObject("info");

				// type is nonzero in this branch, so the error flag is false and the KEY handling
				// below always runs.
				mFreeStepSetting.setErrorFlg((type == 0));
				if(!mFreeStepSetting.isErrorFlg()){
					String key = Util.getJasonValue(jo, "KEY", "");
					mFreeStepSetting.setTarget(key);
					// STEP sets nothing extra here; its choices arrive through nextStepList, which
					// is read after the key handling for every key.
					if("STEP".equals(key)) {//STEP  表示由下一步组成

					}else if("OK".equals(key)) {//   OK 表示成功

						mFreeStepSetting.setMessage(Util.getJasonValue(jo, "alertMsg", ""));
					} else if ("USER".equals(key)) {//USER 表示选择接收用户

						//统一处理用户选择
						int mode = jo.getInt("MODE");

						mFreeStepSetting.setMode(mode);

						String userRange = Util.getJasonValue(jo, "USERS", "");
						mFreeStepSetting.setNextTraceUserList(userRange);

					}else if("SELECTROLEFORCREATER".equals(key)|| "SELECTROLE".equals(key)){//SELECTROLEFORCREATER 选择角色
						// roleList is read with getJSONArray for both role keys, so it must be
						// present; each entry becomes a TraceUserRole with id and name.
						JSONArray roleAry = jo.getJSONArray("roleList");
						List<TraceUserRole> roleList = new ArrayList<TraceUserRole>();
						if(roleAry != null){
							int count = roleAry.length();
							for(int o = 0;o < count;o++){
								JSONObject roleObj = roleAry.getJSONObject(o);
								TraceUserRole role = new TraceUserRole();
								String roleId = Util.getJasonValue(roleObj, "traceUserRoleId", "");
								role.setRoleId(roleId);
								String roleName = Util.getJasonValue(roleObj, "roleName", "");
								role.setRoleName(roleName);
								roleList.add(role);
							}
						}
						mFreeStepSetting.setRoleList(roleList);
					}

					// Runs for every non-error key, including OK and unknown keys; the stored list
					// is null when the reply has no next steps.
					mFreeStepSetting.setTracePathDetailArray(nextSteps(jo));
				}
			}

		}catch (OaSocketTimeoutException e ) {
			throw e;
		}catch (Exception e) {
			mFreeStepSetting = null;
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "saveTraceMind occured exception", e);
		}
		return mFreeStepSetting;
	}

	/**
	 * The nextStepList of a reply, or null when it has none.
	 */
	private static List<TraceStep> nextSteps(JSONObject jo) throws JSONException {
		// nextStepList is a JSON array held as a string; an empty value returns null instead of an
		// empty list.
		String nextStepList = Util.getJasonValue(jo, "nextStepList", "");
		if ("".equals(nextStepList)) {
			return null;
		}
		JSONArray ja = new JSONArray(nextStepList);
		List<TraceStep> branchSteps = new ArrayList<TraceStep>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject joTemp = ja.getJSONObject(i);
			TraceStep branchStep = new TraceStep();
			branchStep.setPathTitle(Util.getJasonValue(joTemp, "pathTitle",""));
			branchStep.setPathId(Util.getJasonValue(joTemp,"tracePathDetailId",""));
			// SELECTUSER must be exactly "YES" for the step to require picking users.
			branchStep.setNeedSelUserFlag("YES".equals(Util.getJasonValue(joTemp, "SELECTUSER", ""))?true:false);
			String userIdList = Util.getJasonValue(joTemp,"USERLIST","");
			// A USERLIST whose text is null in any letter case and with surrounding spaces, such
			// as " NULL ", becomes a real null.
			if("null".equals(userIdList.toLowerCase().trim())){
				userIdList = null;
			}
			branchStep.setUserIdList(userIdList);
			// stepId is the position in the reply (0, 1, 2 and so on), not a server id; the
			// server's path id is kept in pathId.
			branchStep.setStepId(i);
			branchSteps.add(branchStep);
		}
		return branchSteps;
	}

	/**
	 * 流程的基本方法－保存结论信息
	 * @param mFreeStepSetting
	 * @param userIdList
	 * @return
	 */
	public static TraceResult saveTraceMindByUser(TraceFreeStep mFreeStepSetting, String userIdList)   throws OaSocketTimeoutException{
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "saveTraceMindByUser", true);
		// Sends back the id, mind text and attachments held by the TraceFreeStep from the first
		// save, together with the chosen user ids.
		dataAccess.setProperty("traceInstanceIndexId", mFreeStepSetting.getId(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceMind", mFreeStepSetting.getTraceMind(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("selectUserId", userIdList, PropertyType.TYPE_INTEGER);
		dataAccess.setProperty("attachmentAry", mFreeStepSetting.getAttachFiles(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		TraceResult ar = null;
		try {
			String result = dataAccess.request();

			JSONObject jo = new JSONObject(result);

			// The result is built after the reply parses; type 0 sets the error flag and info is
			// stored as text in both cases.
			ar = new TraceResult();
			int type = jo.getInt("type");
			ar.setErrorFlag((type == 0));
			ar.setResultInfo(Util.getJasonValue(jo, "info", ""));
			App.Logger.e("actChoseDataBtn", "result:" + result);
		}catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			ar = null;
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actChoseDataBtn occured exception", e);
		}
		return ar;
	}

	/**
	 * 根据用户ID列表获取用户信息
	 * @param nextTraceUserList
	 * @return
	 */
	public static List<UserSelectItem> getUserAry(String nextTraceUserList) throws OaSocketTimeoutException{
		// Expands an id-list string, such as the USERS value of a USER reply, into selectable
		// users.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getUserAryFromUserIdList", true);
		dataAccess.setProperty("selectedIdList", nextTraceUserList, PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		List<UserSelectItem> approvers = new ArrayList<UserSelectItem>();
		try {
			String result = dataAccess.request();
			App.Logger.e("getUserAry", "result:" + result);

			JSONObject json = new JSONObject(result);
			JSONArray ja = json.getJSONArray("info");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String userId = Util.getJasonValue(jo, "userId","");

				// Rows with an empty userId are skipped, so the list can be shorter than the
				// reply's array.
				if(!"".equals(userId)){
					String userName = Util.getJasonValue(jo, "userName","");
					String deptName = Util.getJasonValue(jo, "deptName","");
					String pinyin = Util.getJasonValue(jo, "pinyin","");
					UserSelectItem item = new UserSelectItem(userId, userName, pinyin, deptName, false, true);
					approvers.add(item);
				}
			}
		}catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			// On a non-timeout failure null is returned rather than the users read so far.
			approvers = null;
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getUserAry occured exception", e);
		}
		return approvers;
	}

	/**
	 * 流程的基本方法－保存流程相关信息
	 *
	 * @param freeStep
	 * @return
	 */
	public static TraceResult saveTraceMindByFree(TraceFreeStep freeStep, String pathTitle, String traceActionDictId, String userId)   throws OaSocketTimeoutException{
		// Free-path save: sends a path title, target user and action dictionary id along with the
		// step's mind text and attachments.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "saveTraceMindByFree", true);
		dataAccess.setProperty("traceInstanceIndexId", freeStep.getId(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceMind", freeStep.getTraceMind(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("pathTitle", pathTitle, PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceUserId", userId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceActionDictId ", traceActionDictId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("attachmentAry", freeStep.getAttachFiles(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		TraceResult ar = null;

		try {
			String result = dataAccess.request();

			JSONObject jo = new JSONObject(result);

			ar = new TraceResult();
			int type = jo.getInt("type");
			// type 0 sets the error flag; the info text is kept as the result message either way.
			ar.setErrorFlag((type == 0));
			ar.setResultInfo(Util.getJasonValue(jo, "info", ""));

			App.Logger.e("actChoseDataBtn", "result:" + result);
		}catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			ar = null;
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actChoseDataBtn occured exception", e);
		}
		return ar;
	}

	/**
	 * 流程的基本方法－普通选择方法
	 *
	 * @param freeStep
	 * @return
	 */
	public static TraceResult saveTraceMindBySecret(TraceFreeStep freeStep, String traceActionDictId, String userId)   throws OaSocketTimeoutException{
		// Unlike the other save calls, attachments go under attachmentList, the user ids travel as
		// userIdList, and no otherData is sent.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "saveTraceMindBySecret", true);
		dataAccess.setProperty("traceInstanceIndexId", freeStep.getId(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceActionDictId ", traceActionDictId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("userIdList", userId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceMind", freeStep.getTraceMind(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("attachmentList", freeStep.getAttachFiles(), PropertyType.TYPE_STRING);

		TraceResult ar = null;

		try {
			String result = dataAccess.request();

			JSONObject jo = new JSONObject(result);

			ar = new TraceResult();
			int type = jo.getInt("type");
			ar.setErrorFlag((type == 0));

			ar.setResultInfo(Util.getJasonValue(jo, "info", ""));

			App.Logger.e("actChoseDataBtn", "result:" + result);
		}catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			ar = null;
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actChoseDataBtn occured exception", e);
		}
		return ar;
	}


	/**
	 * 流程的基本方法－查看指定动作（原型／
	 *
	 * @return
	 */
	public static List<TraceNode> getTraceActionDict(String eoTraceInstanceIndex)   throws OaSocketTimeoutException{
		// The action list is selected by traceMark alone, so it depends on whatever value
		// App.traceMark holds at call time.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getTraceActionList", true);
		dataAccess.setProperty("traceMark", App.traceMark + "", PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
		List<TraceNode> nodes = new ArrayList<TraceNode>();
		try {
			String result = dataAccess.request();
			JSONObject json = new JSONObject(result);
			// info must be an array; each entry becomes a TraceNode with title and dictionary id,
			// and a failure returns null.
			JSONArray ja =json.getJSONArray("info");
			for(int i=0;i<ja.length();i++){
				JSONObject  jo =ja.getJSONObject(i);
				TraceNode  node= new TraceNode();
				node.setActionTitle(Util.getJasonValue(jo, "actionTitle", ""));
				node.setTraceActionDictId(Util.getJasonValue(jo, "traceActionDictId", ""));
				nodes.add(node);
			}
			App.Logger.e("getTraceActionDict", "result:" + result);
		}catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			nodes = null;
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceActionDict occured exception", e);
		}
		return nodes;
	}

	/**
	 * 流程的基本方法－选中执行原型信息
	 *
	 * @param freeStepSetting
	 * @return
	 */
	public static TraceResult actSelectBtn(TraceFreeStep freeStepSetting, String selectedSteps)   throws OaSocketTimeoutException{
		// Posts to the same saveTraceMindByStep operation as the saveTraceMindByStep method, but
		// builds the selectedSteps payload itself.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "saveTraceMindByStep", true);
		dataAccess.setProperty("traceInstanceIndexId", freeStepSetting.getId(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceMind", freeStepSetting.getTraceMind(), PropertyType.TYPE_STRING);

		// The payload is a one-element array naming a single path detail id with an empty user
		// list, the same shape getSelectedSteps builds with users filled in.
		JSONArray jsonAry = new JSONArray();
		JSONObject jo1 = new JSONObject();
		try {
			jo1.put("tracePathDetailId",selectedSteps);
			jo1.put("userIdList","");
			jsonAry.put(jo1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		dataAccess.setProperty("selectedSteps", jsonAry.toString(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("attachmentAry", freeStepSetting.getAttachFiles(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		TraceResult ar = null;
		try {
			TraceResult ar1 = new TraceResult();
			ar1.setResultKey("USER");
			ar1.setResultInfo("ddd");
			String result = dataAccess.request();

			ar = new TraceResult();

			// type 0 sets the error flag and info is kept as text; a reply that is not JSON
			// returns null.
			JSONObject jo = new JSONObject(result);
			int type = jo.getInt("type");
			ar.setErrorFlag((type == 0));

			ar.setResultInfo(Util.getJasonValue(jo, "info", ""));

			App.Logger.e("actSelectBtn", "result:" + result);
		} catch (OaSocketTimeoutException e ) {
			throw e;
		}  catch (Exception e) {
			e.printStackTrace();
			ar = null;
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actSelectBtn occured exception", e);
		}
		return ar;
	}


	/**
	 * 选择回退步骤时执行的操作
	 *
	 * @param traceInstanceIndexId
	 * @param orderId
	 * @return
	 */
	public static String backStep(String traceInstanceIndexId, String orderId, String traceMind)   throws OaSocketTimeoutException{
		// orderId is a step's order id as listed by the one-argument backStep, sent back as text
		// along with the mind text.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "backStep", true);

		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("orderId", orderId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceMind", traceMind, PropertyType.TYPE_STRING);
		String result = null;
		try {
			result = dataAccess.request();
			JSONObject json = new JSONObject(result);
			// The returned string is the reply's info; if the reply arrives but is not JSON, the
			// catch leaves the raw reply text in result, and it is null only when the request
			// itself fails.
			result = Util.getJasonValue(json, "info", "");
		} catch (OaSocketTimeoutException e ) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceShowListByWait occured exception", e);
		}
		return result;
	}

	/**
	 * 获取可回退的步骤
	 * @param traceInstanceIndexId
	 * @return
	 */
	public static List<TraceStep> backStep(String traceInstanceIndexId)throws OaSocketTimeoutException{
		// Lists the steps the instance can be sent back to; info must be an array of objects
		// carrying orderId and pathTitle.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "findBackStepsByTraceInstanceIndexId", true);
		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		List<TraceStep> list = new ArrayList<TraceStep>();
		try {
			String result = dataAccess.request();

			JSONObject resultJson = new JSONObject(result);

			JSONArray json = resultJson.getJSONArray("info");

			if(json != null){
				int count = json.length();
				for(int i = 0 ; i < count ; i++){
					JSONObject _ja =  json.getJSONObject(i);
					if(_ja != null){
						String orderId = Util.getJasonValue(_ja, "orderId", "");
						// Rows with a blank orderId are skipped, so only usable steps reach the
						// list.
						if(orderId != null && !"".equals(orderId.trim())){
							TraceStep step = new TraceStep();
							// orderId must be an integer because it becomes the TraceStep's
							// stepId; a non-numeric value throws and the catch returns the steps
							// collected so far.
							step.setStepId(Integer.valueOf(orderId));
							step.setPathTitle(Util.getJasonValue(_ja, "pathTitle", ""));
							list.add(step);
						}
					}
				}
				return list;
			}
		}catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceShowListByWait occured exception", e);
		}
		return list;
	}

	/**
	 * 流程的基本方法－发起加签
	 * @param traceInstanceIndexId
	 * @param userIdList
	 * @param traceType
	 * @param moreAssignMethod
	 * @param traceMind
	 * @return
	 */
	public static TraceResult actSaveAddBtn(String traceInstanceIndexId, String userIdList,
											String traceType,String moreAssignMethod, String traceMind , String fileAry)   throws OaSocketTimeoutException {
		//加签请求地址

		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "saveTraceAdd", true);
		// userIdList names the users being added, traceType goes out as jqCategory and
		// moreAssignMethod as addTraceMethod; fileAry is passed through unchanged.
		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("addUserIdList", userIdList, PropertyType.TYPE_STRING);
		dataAccess.setProperty("jqCategory", traceType, PropertyType.TYPE_STRING);
		dataAccess.setProperty("addTraceMethod", moreAssignMethod, PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceMind", traceMind, PropertyType.TYPE_STRING);
		dataAccess.setProperty("fileAry", fileAry, PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		TraceResult traceResult = null;
		try {
			String result = dataAccess.request();
			JSONObject jso = new JSONObject(result);
			int type = jso.getInt("type");
			result = Util.getJasonValue(jso, "info", "");
			// The result object is built only after type is read, so a reply without an integer
			// type returns null.
			traceResult = new TraceResult();
			traceResult.setErrorFlag(type == 0);
			traceResult.setResultInfo(result);

		} catch (OaSocketTimeoutException e ) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceShowListByWait occured exception", e);
		}
		return traceResult;
	}

	/**
	 * 查看流程历史记录
	 * @param traceInstanceIndexId
	 * @return
	 */
	public static TraceHistory recordShow(String traceInstanceIndexId)  throws OaSocketTimeoutException {

		// Reads the full history of one instance: title, starter, start time, attachments and each
		// step with its approvals.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "recordShow", true);
		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
		TraceHistory traceHistory = null;
		try {
			@SuppressWarnings("unused")
			TraceHistory model = new TraceHistory();
			traceHistory = null;
			String result = dataAccess.request();
			App.Logger.e("HTOA DEBUG TAG:recordShow", "result:" + result);
			JSONObject jo = new JSONObject(result);
			// info must be an object; if it is not, the catch returns null.
			jo = jo.getJSONObject("info");

			traceHistory = new TraceHistory();
			traceHistory.setTitle(Util.getJasonValue(jo, "traceTitle", ""));
			traceHistory.setTracerName(Util.getJasonValue(jo, "userName", ""));
			traceHistory.setTraceStartTime(Util.getJasonValue(jo, "traceStartTime", ""));
			// Starts with the top-level fileAry; the attachments of every step detail are appended
			// to this same list in reply order, so the history ends up with all files in one list.
			List<AttachFile> attachFiles = Util.getFileListByJSONStr(Util.getJasonValue(jo,"fileAry", ""));
			String approvalSteps = jo.getString("pathList");
			List<TraceStep> steps = null;
			// A pathList given as the text null leaves steps null; any other value must parse as a
			// JSON array.
			if(!approvalSteps.equals("null")){
				steps = new ArrayList<TraceStep>();
				JSONArray jaSteps = new JSONArray(approvalSteps);
				for(int j = 0; j < jaSteps.length(); j++){
					TraceStep step = new TraceStep();
					JSONObject joSteps = jaSteps.getJSONObject(j);
					// Each step must hold a detailShowList array; each detail becomes one
					// TraceStepDetail with result, opinion, time and approver.
					JSONArray jaStepDetails = joSteps.getJSONArray("detailShowList");
					List<TraceStepDetail> stepDetails = new ArrayList<TraceStepDetail>();
					for(int i = 0; i < jaStepDetails.length(); i++){
						TraceStepDetail stepDetail = new TraceStepDetail();
						JSONObject joStepDetail = jaStepDetails.getJSONObject(i);
						stepDetail.setResult(Util.getJasonValue(joStepDetail, "traceResult", ""));
						stepDetail.setOpinion(Util.getJasonValue(joStepDetail, "traceMind", ""));
						stepDetail.setApproveTime(Util.getJasonValue(joStepDetail, "traceDate", ""));
						stepDetail.setApprover(Util.getJasonValue(joStepDetail, "traceUser", ""));
						attachFiles.addAll(Util.getFileListByJSONStr(Util.getJasonValue(joStepDetail, "fileAry", "")));
						stepDetails.add(stepDetail);
					}
					TraceStepHeader stepHeader = new TraceStepHeader();
					// The step header's name comes from lineShow.
					stepHeader.setStepName(Util.getJasonValue(joSteps, "lineShow", ""));
					step.setHeader(stepHeader);
					step.setDetails(stepDetails);
					steps.add(step);

				}
			}
            traceHistory.setAttachments(attachFiles);
			traceHistory.setTraceSteps(steps);
		} catch (OaSocketTimeoutException e ) {
			traceHistory = null;
			throw e;
		}catch (Exception e) {
			traceHistory = null;
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "recordShow occured exception", e);
		}
		return traceHistory;
	}

	/**
	 * 流程的基本方法－转办
	 *
	 * @param traceInstanceIndexId
	 * @param traceMind
	 * @param userIdList
	 * @return
	 */
	public static TraceFreeStep actHandOut(String traceInstanceIndexId, String traceMind,
			String userIdList, String attachFile) throws OaSocketTimeoutException{
		// Sends the hand-off targets under handoutUserList together with the mind text and
		// attachment string.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "saveTraceMindByHand", true);
		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("handoutUserList", userIdList, PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceMind", traceMind, PropertyType.TYPE_STRING);
		dataAccess.setProperty("attachmentAry", attachFile, PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		TraceFreeStep param = null;
		try {
			String result = dataAccess.request();
			App.Logger.e("actHandOut", "result:" + result);
			param = new TraceFreeStep();
			JSONObject jo = new JSONObject(result);
			int type = jo.getInt("type");
			// type 0 sets the error flag, and info is kept as the message whatever the type.
			param.setErrorFlg((type == 0));

			result = Util.getJasonValue(jo, "info", "");
			
			//获得提示信息
			param.setMessage(result);

			param.setId(traceInstanceIndexId);
			
			// Unlike saveTraceMind, KEY and nextStepList are read from the top-level reply rather
			// than from inside info.
			String key = Util.getJasonValue(jo, "KEY", "");
			param.setTarget(key);
			param.setTracePathDetailArray(nextSteps(jo));
			

		}catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			param = null;
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actHandOut occured exception", e);
		}
		return param;
	}

	/**
	 * Builds the selectedSteps payload for one path: a one-element JSON array of an object with
	 * tracePathDetailId and userIdList; a JSONException is logged and the array is still
	 * serialized.
	 */
	public static String getSelectedSteps(String tracePathDetailId,	String userIdList) {

		JSONArray jsonAry = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tracePathDetailId", tracePathDetailId);
			jsonObj.put("userIdList", userIdList);
			jsonAry.put(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getSelectedSteps occured exception", e);
		}
		return jsonAry.toString();

	}
	//通过list拼装字符串
	public static String getSelectedSteps(List<TraceStep> stepList,	HashMap<String, List<Contact>> stepUsers) {
		// Only steps marked selected are included, in list order; stepUsers is keyed by path id.
		JSONArray jsonAry = new JSONArray();
		try {
			int count = stepList.size();
			for(int i = 0; i < count;i++){
				TraceStep step = stepList.get(i);
				if(step.isSelected()){
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("tracePathDetailId", step.getPathId());
					List<Contact> contacts = stepUsers.get(step.getPathId());
					String userIdList = "";
					if(contacts != null){
						// User ids are joined with a leading and trailing semicolon: ids u1 and u2
						// give ";u1;u2;", a path with no map entry gets an empty string, and an
						// empty contact list gets ";".
						userIdList = ";";
						for(Contact contact : contacts){
							userIdList += contact.getId() + ";";
						}
					}
					jsonObj.put("userIdList", userIdList);
					jsonAry.put(jsonObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getSelectedSteps occured exception", e);
		}
		return jsonAry.toString();

	}

	/**
	 * 流程的基本方法－按选中步骤保存结论
	 * @param mFreeStepSetting
	 * @param selectedSteps
	 * @return
	 */
	public static TraceResult saveTraceMindByStep(TraceFreeStep mFreeStepSetting, String selectedSteps)   throws OaSocketTimeoutException {
		// selectedSteps is sent unchanged, so it should be a JSON array string such as the one
		// getSelectedSteps builds.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "saveTraceMindByStep", true);

		dataAccess.setProperty("traceInstanceIndexId", mFreeStepSetting.getId(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceMind", mFreeStepSetting.getTraceMind(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("selectedSteps", selectedSteps, PropertyType.TYPE_STRING);
		dataAccess.setProperty("attachmentAry", mFreeStepSetting.getAttachFiles(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);

		TraceResult traceResult = null;
		try {
			String result = dataAccess.request();

			JSONObject jso = new JSONObject(result);
			traceResult = new TraceResult();
			int type = jso.getInt("type");
			// type 0 sets the error flag; info is stored as text either way, and a failure returns
			// null.
			traceResult.setErrorFlag(type == 0);

			traceResult.setResultInfo(Util.getJasonValue(jso, "info", ""));
		}catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "saveTraceMindByStep occured exception", e);
			traceResult = null;
		}
		return traceResult;
	}

	  public static TraceFreeStep actFinishForPhone(String traceInstanceIndexId,
				String traceMind, List<AttachFile> fileList)  throws OaSocketTimeoutException{
		  // Finishes the instance; the reply's type is not read, so the returned step carries only
		  // the info text as its message, with no id or error flag set here.
		  DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "actFinishForPhone", true);

			dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
			dataAccess.setProperty("traceMind", traceMind, PropertyType.TYPE_STRING);
			dataAccess.setProperty("attachmentAry", Util.getFileJSONArrayString(fileList), PropertyType.TYPE_STRING);
			dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
			TraceFreeStep step = null;
			try {
				String result = dataAccess.request();
				JSONObject json = new JSONObject(result);
				result = Util.getJasonValue(json, "info", "");
				step = new TraceFreeStep();
				step.setMessage(result);
			} catch (OaSocketTimeoutException e ) {
				throw e;
			}catch (Exception e) {
				step = null;
				e.printStackTrace();
				App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actFinishForPhone occured exception", e);
			}

			return step;
	  }

	/**
	 * 流程的基本方法－选中执行原型信息
	 *
	 * @param mFreeStepSetting
	 * @return
	 */
	public static TraceResult actSelectRoleBtn(TraceFreeStep mFreeStepSetting, String roleId)  throws OaSocketTimeoutException{
		// roleId is one of the TraceUserRole ids from a SELECTROLE or SELECTROLEFORCREATER reply
		// to saveTraceMind.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "saveTraceMindByRole", true);

		dataAccess.setProperty("traceInstanceIndexId", mFreeStepSetting.getId(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("traceMind", mFreeStepSetting.getTraceMind(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("roleId", roleId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("attachmentAry", mFreeStepSetting.getAttachFiles(), PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
		TraceResult step = null;
		try {
			String result = dataAccess.request();

			JSONObject json = new JSONObject(result);
			result = Util.getJasonValue(json, "info", "");

			step = new TraceResult();
			int type = json.getInt("type");
			// type 0 sets the error flag; info is stored as text either way.
			step.setErrorFlag(type == 0);

			 step.setResultInfo(result);

		} catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			step = null;
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actSelectRoleBtn occured exception", e);
		}
		return step;
	}

	/**
	 * 流程的基本方法－打开流程模板
	 * @param traceInstanceIndexId
	 * @return
	 */
	public static String openTraceTemplate(String traceInstanceIndexId) throws OaSocketTimeoutException {

		// Returns the info text for viewing an existing instance; a reply that is not JSON makes
		// the catch return null.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "openViewTraceForPhone", true);

		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
		String result = null;
		try {
			result = dataAccess.request();
			System.out.println("result。。。" + result);

			JSONObject json = new JSONObject(result);
			result = Util.getJasonValue(json, "info", "");
		} catch (OaSocketTimeoutException e ) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "openTraceTemplate occured exception", e);
			result = null;
		}
		return result;
	}
	
	/**
	 * 保存分发意见
	 */
	public static String saveHandoutMind(String traceHandoutId, String mindStr) throws OaSocketTimeoutException{
		// traceHandoutId is a handout id such as those from the read list or getTraceHandoutId;
		// returns the info text, or null on a non-timeout failure.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "saveHandoutMind", true);
		
		dataAccess.setProperty("traceHandoutId", traceHandoutId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("mindStr", mindStr, PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
		String result = null;
		try {
			result = dataAccess.request();
			
			JSONObject json = new JSONObject(result);
			result = Util.getJasonValue(json, "info", "");
		} catch (OaSocketTimeoutException e ) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "saveHandoutMind occured exception", e);
			result = null;
		}
		return result;
	}

	/**
	 * 获取流程正文附件信息
	 * @param traceInstanceIndexId
	 * @return
	 */
	public static AttachFile getTraceContentFile(String traceInstanceIndexId) throws OaSocketTimeoutException {

		// Looks up the body document of an instance; only otherData-free parameters are sent here.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getTraceContentFile", true);

		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);

		AttachFile file = null;
		try {
			String result = dataAccess.request();
			JSONObject json = new JSONObject(result);
			int type = json.getInt("type");
			// Only type 1 produces a file; any other type returns null without an error.
			if(type == 1){
				json = json.getJSONObject("info");
				file = new AttachFile();
				file.setFileName(Util.getJasonValue(json, "fileName", ""));
				file.setUrl(Util.getJasonValue(json, "fullPath", ""));
				String fileSize = Util.getJasonValue(json, "fileSize", "");
				// An empty size becomes 0; a non-numeric one makes Long.valueOf throw and the
				// method returns null.
				if(fileSize != null && !"".equals(fileSize)){
					file.setSize(Long.valueOf(fileSize));
				}else{
					file.setSize(0l);
				}
			}
		} catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			file = null;
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceContentFile occured exception", e);
		}
		return file;
	}

	/**
	 * 分段进行下载
	 * @param fileFullPath
	 * @param filePointer
	 * @param getLength
	 * @return
	 */
	public static byte[] getContentFilePath(String fileFullPath, int filePointer,int getLength) throws OaSocketTimeoutException{
		// filePointer and getLength are sent as integers, so an offset or length above
		// Integer.MAX_VALUE cannot be expressed; the bytes come from requestBytes, and null is
		// returned on a non-timeout failure.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getContentFilePath", true);
		dataAccess.setProperty("fileFullPath", fileFullPath, PropertyType.TYPE_STRING);
		dataAccess.setProperty("filePointer", filePointer, PropertyType.TYPE_INTEGER);
		dataAccess.setProperty("getLength", getLength, PropertyType.TYPE_INTEGER);
		byte[] result = null;
		try {
			result = dataAccess.requestBytes();
		} catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 流程的基本方法－显示待签入页面
	 * @param traceInstanceIndexId
	 * @return
	 */
	public static TraceResult showTraceView(String traceInstanceIndexId)   throws OaSocketTimeoutException{

		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "showTraceView", true);

		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
		// otherData is "edit" here, the only call in this class that sends a fixed non-empty value
		// for it.
		dataAccess.setProperty("otherData", "edit", PropertyType.TYPE_STRING);
		TraceResult step = null;
		try {
			String result = dataAccess.request();

			JSONObject json = new JSONObject(result);
			result = Util.getJasonValue(json, "info", "");

			step = new TraceResult();

			int type = json.getInt("type");
			// type 0 sets the error flag and info is kept as text; a failure returns null.
			step.setErrorFlag(type == 0);

			step.setResultInfo(result);


		} catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			step = null;
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actSelectRoleBtn occured exception", e);
		}
		return step;
	}

	/**
	 * 获取流程ID和节点信息
	 * @param traceInstanceIndexId
	 * @return
	 */
	public static TraceResult getTraceHandoutId(String traceInstanceIndexId)   throws OaSocketTimeoutException{

		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getTraceHandoutId", true);

		// The instance id goes out under traceIndexId rather than traceInstanceIndexId.
		dataAccess.setProperty("traceIndexId", traceInstanceIndexId, PropertyType.TYPE_STRING);
		dataAccess.setProperty("otherData", "", PropertyType.TYPE_STRING);
		TraceResult step = null;
		try {
			String result = dataAccess.request();

			JSONObject json = new JSONObject(result);
			result = Util.getJasonValue(json, "info", "");

			step = new TraceResult();

			int type = json.getInt("type");
			step.setErrorFlag(type == 0);

            // On error info is the message text and is kept as is; on success it is a JSON object
            // string parsed below.
            if(step.isErrorFlag()){
                step.setResultInfo(result);
            }else{
                // handoutId becomes the result info, and traceMark is written to the shared
                // App.traceMark with "0" passed as the default, so later list, template and action
                // requests send it; a non-numeric traceMark throws and the method returns null.
                JSONObject info = new JSONObject(result);
                step.setResultInfo(Util.getJasonValue(info, "handoutId", ""));
				App.traceMark = Integer.valueOf(Util.getJasonValue(info, "traceMark", "0"));
            }

		} catch (OaSocketTimeoutException e ) {
			throw e;
		} catch (Exception e) {
			step = null;
			e.printStackTrace();
			App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actSelectRoleBtn occured exception", e);
		}
		return step;
	}

    /**
     * 获取阅读反馈或承办反馈
     */
    public static TraceReadRecordModel getReadHistoryShow(String traceInstanceIndexId, String otherData) {

        // Declares no timeout: a timeout is printed and null is returned, because the model is
        // created only after the reply has been read.
        DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getReadHistoryShow", true);
        dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_INTEGER);
        dataAccess.setProperty("otherData", otherData, PropertyType.TYPE_STRING);

        List<TraceNode> arrayNodeList = new ArrayList<TraceNode>();

        TraceReadRecordModel traceReadRecordModel = null;
        try {
            String result = dataAccess.request();
            System.out.println("阅读历史--" + result);

            JSONObject json = new JSONObject(result);
            if (json != null) {
                result = Util.getJasonValue(json, "info", "");
                try {
                    // If info does not parse as an object, the model stays null; a failure inside
                    // handoutViewList leaves the model filled but with no record list.
                    JSONObject infoObj = new JSONObject(result);
                    traceReadRecordModel = new TraceReadRecordModel();

                    traceReadRecordModel.setTitle(Util.getJasonValue(infoObj, "traceTitle", ""));
                    traceReadRecordModel.setHandOutToPerson(Util.getJasonValue(infoObj, "receiveList", "".toString()));
                    traceReadRecordModel.setUnReadPerson(Util.getJasonValue(infoObj, "notReceiveList", ""));
                    // The no-read-list flag is true only for the exact text "true".
                    boolean supportAllTakeUpFlag = "true".equals(Util.getJasonValue(infoObj, "showNoReadListFlg", ""));
                    traceReadRecordModel.setShowNoReadFlg(supportAllTakeUpFlag);

					result = Util.getJasonValue(infoObj, "handoutViewList", "");
					// A handoutViewList given as an empty string or as the text null leaves the
					// record list unset.
					if (!result.equals("") && !result.equals("null")) {
						try {
							JSONArray recordListArray = new JSONArray(result);
							List<TraceRecordListModel> recordList = new ArrayList<TraceRecordListModel>();
							for (int i = 0; i < recordListArray.length(); i++) {
								JSONObject recordObj = recordListArray.getJSONObject(i);
								TraceRecordListModel traceRecordListModel = new TraceRecordListModel();
								// Each viewer row maps its user id, name, read time and reading
								// opinion onto a TraceRecordListModel.
								traceRecordListModel.setReadUserID(Util.getJasonValue(recordObj, "viewUserId", ""));
								traceRecordListModel.setReadName(Util.getJasonValue(recordObj, "viewUserName", ""));
								traceRecordListModel.setReadTime(Util.getJasonValue(recordObj, "readTime", ""));
								traceRecordListModel.setOriginalContent(Util.getJasonValue(recordObj, "readMind", ""));
								recordList.add(traceRecordListModel);

							}
							traceReadRecordModel.setRecordList(recordList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e ) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
            traceReadRecordModel = null;
        }

        return traceReadRecordModel;
    }

	/**
	 * 获取阅读反馈或承办反馈
	 */
	public static TraceReadRecordModel getHandleHistoryShow(String traceInstanceIndexId, String otherData) {

		// Same structure and error handling as getReadHistoryShow, but the header is the all-host
		// list and rows come from handleViewList.
		DataAccessSoap dataAccess = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getHandleHistoryShow", true);
		dataAccess.setProperty("traceInstanceIndexId", traceInstanceIndexId, PropertyType.TYPE_INTEGER);
		dataAccess.setProperty("otherData", otherData, PropertyType.TYPE_STRING);

		List<TraceNode> arrayNodeList = new ArrayList<TraceNode>();

		TraceReadRecordModel traceReadRecordModel = null;
		try {
			String result = dataAccess.request();
			System.out.println("查看承办历史记录--" + result);

			JSONObject json = new JSONObject(result);
			if (json != null) {
				result = Util.getJasonValue(json, "info", "");
				try {
					JSONObject infoObj = new JSONObject(result);
					traceReadRecordModel = new TraceReadRecordModel();

					// Only the all-host list is read at the top level; the received, unread and
					// no-read-list fields of the read variant stay unset.
					traceReadRecordModel.setAllUnderTakePerson(Util.getJasonValue(infoObj, "allhostList", ""));

					result = Util.getJasonValue(infoObj, "handleViewList", "");
					if (!result.equals("") && !result.equals("null")) {
						try {
							JSONArray recordListArray = new JSONArray(result);
							List<TraceRecordListModel> recordList = new ArrayList<TraceRecordListModel>();
							for (int i = 0; i < recordListArray.length(); i++) {
								JSONObject recordObj = recordListArray.getJSONObject(i);
								TraceRecordListModel traceRecordListModel = new TraceRecordListModel();
								// Undertake fields are stored in the read-record fields, so both
								// history screens share one row model: user id, name, time and
								// memo.
								traceRecordListModel.setReadUserID(Util.getJasonValue(recordObj, "undertakeUserId", ""));
								traceRecordListModel.setReadName(Util.getJasonValue(recordObj, "undertakeUserName", ""));
								traceRecordListModel.setReadTime(Util.getJasonValue(recordObj, "undertakeTime", ""));
								traceRecordListModel.setOriginalContent(Util.getJasonValue(recordObj, "undertakeMemo", ""));
								recordList.add(traceRecordListModel);

							}
							traceReadRecordModel.setRecordList(recordList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (OaSocketTimeoutException e ) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
			traceReadRecordModel = null;
		}

		return traceReadRecordModel;
	}

}
