package com.oa8000.android.dao;

import com.oa8000.android.App;
import com.oa8000.android.dao.DataAccessSoap.PropertyType;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.MeetingVO;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 会议业务的Web Service接口类
 *
 */
public class HiMeetingManagerWs extends BaseWs {

	/**
	 * 
	 * 查询待办会议列表，出错时返回null
	 * 
	 * @throws OaSocketTimeoutException
	 */
	public static List<MeetingVO> getWaitMeetingList(String pageNum) throws OaSocketTimeoutException {

		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
				"getMeetingWaitList", true);
		ksoap2.setProperty("pageNum", pageNum, PropertyType.TYPE_STRING);
		ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);
		List<MeetingVO> list = null;
		try {
			String result = ksoap2.request();
			JSONObject jo = new JSONObject(result);
			// getString throws when "info" is absent, so a missing list gives null rather than an
			// empty list.
			String li = jo.getString("info");
			// This stores the response's "pageNum" field in the global App.DATA_TOTAL_SIZE as a
			// side effect. A non-numeric value throws, and the whole result becomes null.
			App.DATA_TOTAL_SIZE = Integer.parseInt(jo.getString("pageNum"));
			JSONArray jarry = new JSONArray(li);
			list = new ArrayList<MeetingVO>();
			for (int index = 0; index < jarry.length(); index++) {
				JSONObject joTemp = jarry.getJSONObject(index);
				MeetingVO meeting = new MeetingVO();
				meeting.setMeetingId(Util.getJasonValue(joTemp, "meetingId", ""));
				meeting.setMeetingTopic(Util.getJasonValue(joTemp, "meetingTopic", ""));
				meeting.setMeetingAddress(Util.getJasonValue(joTemp, "meetingAddress", ""));
				meeting.setCreateUser(Util.getJasonValue(joTemp, "createName", ""));
				meeting.setStartTime(Util.getJasonValue(joTemp, "startTime", ""));
				meeting.setEndTime(Util.getJasonValue(joTemp, "endTime", ""));
				meeting.setUserIdList(Util.getJasonValue(joTemp, "userIdList", ""));
				meeting.setCompere(Util.getJasonValue(joTemp, "compereName", ""));
				meeting.setUserList(Util.getJasonValue(joTemp, "userList", ""));
				meeting.setMeetingRemark(Util.getJasonValue(joTemp, "meetingRemark", ""));

				String attachment = Util.getJasonValue(joTemp, "attachmentList", "");
				// setAttachments is called only when "attachmentList" is non-empty. Otherwise the
				// meeting's attachments are left as MeetingVO sets them.
				if (attachment != null && !"".equals(attachment)) {
					JSONArray jar = new JSONArray(attachment);
					List<AttachFile> files = new ArrayList<AttachFile>();
					for (int i = 0; i < jar.length(); i++) {
						JSONObject job = jar.getJSONObject(i);
						AttachFile attachFile = new AttachFile();
						String fileId = Util.getJasonValue(job, "fileId", "");
						String fileLength = Util.getJasonValue(job, "fileLength", "");
						String fileName = Util.getJasonValue(job, "fileName", "");
						String downloadLink = Util.getJasonValue(job, "downloadLink", "");
						attachFile.setFileStorageId(fileId);
						attachFile.setFileName(fileName);
						// Long.parseLong throws on an empty or non-numeric "fileLength". One such
						// attachment makes the whole list null.
						attachFile.setSize(Long.parseLong(fileLength));
						// The download link is appended to App.BASE_DOMAIN. For example, "/f/1"
						// becomes App.BASE_DOMAIN + "/f/1".
						attachFile.setUrl(App.BASE_DOMAIN + downloadLink);
						files.add(attachFile);
					}
					meeting.setAttachments(files);
				}

				list.add(meeting);
			}

		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			// Meetings already read are dropped, so callers get either every row or null.
			list = null;
		}
		return list;
	}

	/**
	 * 
	 * 查询会议详情，出错时返回null
	 * 
	 * @throws OaSocketTimeoutException
	 */
	public static MeetingVO getMeetingInfo(String meetingId) throws OaSocketTimeoutException {

		DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getMeetingInfo",
				true);
		ksoap2.setProperty("meetingId", meetingId, PropertyType.TYPE_STRING);
		ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);
		try {
			String result = ksoap2.request();
			JSONObject jo = new JSONObject(result);
			MeetingVO meeting = new MeetingVO();

			// A type of "0" marks a server-side error, and the method returns null.
			if ("0".equals(Util.getJasonValue(jo, "type", ""))) {
				meeting.setErrorFlag(true);
				meeting.setErrorMsg(Util.getJasonValue(jo, "info", ""));
				return null;
			}

			String li = jo.getString("info");
			// "info" is a JSON object in string form and is parsed again. A missing "info" makes
			// getString throw, which ends in null.
			JSONObject joTemp = new JSONObject(li);

			meeting.setMeetingId(Util.getJasonValue(joTemp, "meetingId", ""));
			meeting.setMeetingTopic(Util.getJasonValue(joTemp, "meetingTopic", ""));
			meeting.setMeetingAddress(Util.getJasonValue(joTemp, "meetingAddress", ""));
			meeting.setCreateUser(Util.getJasonValue(joTemp, "createName", ""));
			meeting.setStartTime(Util.getJasonValue(joTemp, "startTime", ""));
			meeting.setEndTime(Util.getJasonValue(joTemp, "endTime", ""));
			meeting.setUserIdList(Util.getJasonValue(joTemp, "userIdList", ""));
			meeting.setCompere(Util.getJasonValue(joTemp, "compereName", ""));
			meeting.setUserList(Util.getJasonValue(joTemp, "userList", ""));
			meeting.setMeetingRemark(Util.getJasonValue(joTemp, "meetingRemark", ""));
			String attachment = Util.getJasonValue(joTemp, "attachmentList", "");
			if (attachment != null && !"".equals(attachment)) {
				JSONArray jar = new JSONArray(attachment);
				List<AttachFile> files = new ArrayList<AttachFile>();
				for (int i = 0; i < jar.length(); i++) {
					JSONObject job = jar.getJSONObject(i);
					AttachFile attachFile = new AttachFile();
					String fileId = Util.getJasonValue(job, "fileId", "");
					String fileLength = Util.getJasonValue(job, "fileLength", "");
					String fileName = Util.getJasonValue(job, "fileName", "");
					String downloadLink = Util.getJasonValue(job, "downloadLink", "");
					attachFile.setFileStorageId(fileId);
					attachFile.setFileName(fileName);
					// As in the list call, an empty or non-numeric "fileLength" throws here and
					// the method returns null.
					attachFile.setSize(Long.parseLong(fileLength));
					attachFile.setUrl(App.BASE_DOMAIN + downloadLink);
					files.add(attachFile);
				}
				meeting.setAttachments(files);
				return meeting;
			}
			return meeting;
		} catch (OaSocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			// 解析失败时返回null
		}
		// This is reached only after an exception other than a timeout.
		return null;
	}

}
