/*
 * Wraps the server's WSClientInterface SOAP operations for messages and their approval traces.
 * Each public static method builds a DataAccessSoap request, sets named properties, calls
 * request(), and then either parses the JSON reply into model objects (MsgModuleItem, Info,
 * MessageHistory, Trace, TraceFreeStep, TraceResult) or returns the raw reply text. Many replies
 * carry a "type" field, where "1" means success and "0" failure, and an "info" field holding the
 * payload. Every public method rethrows OaSocketTimeoutException to its caller; other failures are
 * logged and become null, false, or an empty or partial result. The list methods also write paging
 * totals into App, and date text depends on the static suffix fields being set beforehand.
 */
package com.oa8000.android.dao;

import com.oa8000.android.App;
import com.oa8000.android.dao.DataAccessSoap.PropertyType;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.Info;
import com.oa8000.android.model.MessageHistory;
import com.oa8000.android.model.Trace;
import com.oa8000.android.model.TraceFreeStep;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.model.TraceStep;
import com.oa8000.android.model.TraceUserRole;
import com.oa8000.android.util.MsgModuleItemAdapter.MsgModuleItem;
import com.oa8000.android.util.OaBaseTools;
import com.oa8000.android.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *短信邮件处理类
 */
public class MsgManagerWs extends BaseWs {

    /**
     * Shared parser for the server's send timestamps, used by getDateStr. parse(String) may stop
     * before the end of the text, so a value with trailing seconds still parses. A value missing
     * the time part fails, and getDateStr then returns null.
     */
    private static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Suffix that getDateStr places after the year number. Nothing in this class assigns it, so it
     * must be set before any date is formatted. Otherwise string concatenation inserts the text
     * "null" into the result.
     */
    public static String yearStr;
    /**
     * Suffix that getDateStr places after the month number; it has the same set-before-use rule as
     * yearStr.
     */
    public static String monthStr;
    /**
     * Suffix that getDateStr places after the day-of-month number; it has the same set-before-use
     * rule as yearStr.
     */
    public static String dayStr;

    /**
     *得到短信邮件主页面
     * @return 所有短信邮件模块
     */
    public static List<MsgModuleItem> getMainMsgList() throws OaSocketTimeoutException {
        // Calls getMsgModuleList with only an empty otherData. getMsgModuleItem issues this same
        // request and keeps just one module from the reply.
        DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
                "getMsgModuleList", true);
        ksoap.setProperty("otherData", "", PropertyType.TYPE_STRING);

        // Created before the try, so after a non-timeout parse failure the modules built up to
        // that point are still returned. That may be an empty list or a partial one.
        List<MsgModuleItem> msgModuleList = new ArrayList<MsgModuleItem>();
        try {
            String result = ksoap.request();
            JSONObject jso = new JSONObject(result);
            JSONObject jso1 = jso.getJSONObject("info");
            // The reply nests the module array under info.rank, with one element per module.
            JSONArray jsa = jso1.getJSONArray("rank");
            int count = jsa.length();
            for (int i = 0; i < count; i++) {
                // Each element is turned back into text and parsed into a fresh JSONObject, so
                // later reads work on a standalone object.
                JSONObject _jso = new JSONObject(jsa.get(i).toString());
                String muduleName = Util.getJasonValue(_jso, "msgModuleName", "");
                String msgNum = Util.getJasonValue(_jso, "msgNum", "");
                String msgType = Util.getJasonValue(_jso, "msgType", "");

                // The three flags start false and are switched on only by a matching entry in
                // typeAry. A module whose typeAry is empty therefore has all three flags false.
                boolean readReceiveFlag = false;
                boolean readSendFlag = false;
                boolean sendFlag = false;
                MsgModuleItem item = new MsgModuleItem(muduleName, msgNum);
                item.setModuleType(msgType);
                // getJSONArray throws when typeAry is absent. The general catch then ends the
                // whole scan, so only the modules before this one are returned.
                JSONArray _jsa = _jso.getJSONArray("typeAry");
                for (int j = 0; j < _jsa.length(); j++) {
                    JSONObject __jso = new JSONObject(_jsa.get(j).toString());
                    String functionId = Util.getJasonValue(__jso, "FunctionId", "");
                    // The last three digits of the function id decide its role: 001 is the send
                    // action, 002 the sent box and 003 the inbox. For example, an id ending in 003
                    // fills the receive module name and id and sets readReceiveFlag. The endings
                    // are distinct, so each entry hits at most one branch. A later entry with the
                    // same ending overwrites the names stored earlier.
                    if (functionId.endsWith("001")) {
                        item.setSendName(Util.getJasonValue(__jso, "MenuName", ""));
                        sendFlag = true;
                    }
                    if (functionId.endsWith("002")) {
                        item.setSendModuleName(Util.getJasonValue(__jso, "MenuName", ""));
                        item.setSendFunctionId(functionId);

                        readSendFlag = true;
                    }
                    if (functionId.endsWith("003")) {
                        item.setReceiveModuleName(Util.getJasonValue(__jso, "MenuName", ""));
                        item.setReceiveFunctionid(functionId);

                        readReceiveFlag = true;
                    }
                }
                // The flags are applied only after all typeAry entries have been scanned, so they
                // reflect the whole array.
                item.setReadReceiveFlag(readReceiveFlag);
                item.setReadSendFlag(readSendFlag);
                item.setSendFlag(sendFlag);

                msgModuleList.add(item);
            }
            // The raw reply is logged once the list is built.
            App.Logger.e("HTOA DEBUG TAG:", result);
            return msgModuleList;
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            App.Logger.e("HTOA DEBUG TAG:" + MsgManagerWs.class.getSimpleName(), "getMainMsgList occured exception", e);
        }
        // Reached only after a non-timeout failure. It returns whatever the loop had already
        // added.
        return msgModuleList;
    }

    /**
     * 短信邮件主页面已发/收件箱总数
     * @param msgType 短信邮件模块类型
     * @return
     */
    public static ArrayList<Info> getMessageShowList(int msgType, int receiveFlg, int pageNum)
            throws OaSocketTimeoutException {
        // Fetches one page of a message box. msgType, receiveFlg and pageNum go as integer
        // properties, unlike getMsgInfoRank, which sends its type as a string.
        DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
                "getMessageList", true);

        ksoap.setProperty("msgType", msgType, PropertyType.TYPE_INTEGER);
        ksoap.setProperty("receiveFlg", receiveFlg, PropertyType.TYPE_INTEGER);
        ksoap.setProperty("pageNum", pageNum, PropertyType.TYPE_INTEGER);
        ksoap.setProperty("otherData", "", PropertyType.TYPE_STRING);

        // Created before the try, so a failure partway through the rows returns the Info objects
        // already added.
        ArrayList<Info> infos = new ArrayList<Info>();
        try {
            String result = ksoap.request();
            JSONObject jso = new JSONObject(result);
            JSONObject infoJason = jso.getJSONObject("info");
            
            // RecordNums is the total count across all pages and is stored globally in
            // App.DATA_TOTAL_SIZE. An empty value leaves the previous total in place. A
            // non-numeric value throws NumberFormatException, which the general catch turns into
            // an empty list.
            String totalSize = Util.getJasonValue(infoJason, "RecordNums", "");
            if (totalSize != null && !"".equals(totalSize)) {
                App.DATA_TOTAL_SIZE = Integer.valueOf(totalSize);
            }

            JSONArray ary = infoJason.getJSONArray("PageList");
            int count = ary.length();
            // The page size is fixed at 30 on every call, whatever number of rows the reply
            // actually holds.
            App.DATA_PAGE_SIZE = 30;
            // Builds one Info per PageList element, in the server's order.
            for (int i = 0; i < count; i++) {
                JSONObject _jso = new JSONObject(ary.get(i).toString());
                Info info = new Info();

                info.setId(Util.getJasonValue(_jso, "MsgId", ""));
                info.setTitle(Util.getJasonValue(_jso, "MsgTitle", ""));
                info.setStatus(Util.getJasonValue(_jso, "MsgId", ""));
                String sendDateTime = Util.getJasonValue(_jso, "Senddatetime", "");

                // The timestamp becomes a year/month/day string through getDateStr, or null if it
                // does not match the shared pattern.
                info.setDate(getDateStr(sendDateTime));
                info.setLinkId(Util.getJasonValue(_jso, "linkId", ""));
                info.setLinkType(Util.getJasonValue(_jso, "linkType", ""));

                info.setSender(Util.getJasonValue(_jso, "SenderName", ""));
                info.setReceiver(Util.getJasonValue(_jso, "ReceiverName", ""));
                // MsgType is parsed as an int. A non-numeric value throws, and the method returns
                // the rows collected before this one.
                info.setType(Integer.valueOf(Util.getJasonValue(_jso, "MsgType", "1")));

                info.setContent(Util.getJasonValue(_jso, "MsgId", ""));
                String _attach = Util.getJasonValue(_jso, "AttachmenList", "");
                // The attachment flag is true for any value except the exact uppercase text NULL,
                // including an empty string. getMsgInfo instead derives it from the parsed
                // attachment list.
                info.setHasAttach(!"NULL".equals(_attach));
                String systeMsgMark = Util.getJasonValue(_jso, "SystemMsgMark", "");
                // Only the value "1" marks a system-sent message.
                info.setSystemSend("1".equals(systeMsgMark));
                String _isRead = Util.getJasonValue(_jso, "readFlg", "");
                // The read flag needs exactly the lowercase text "true"; any other value,
                // including "TRUE", counts as unread.
                info.setReadFlag("true".equals(_isRead));
                infos.add(info);
            }
            return infos;
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            App.Logger.e("HTOA DEBUG TAG:" + MsgManagerWs.class.getSimpleName(),
                    "getMessageShowList occured exception", e);
        }
        return infos;
    }

    /**
     *  根据MsgId获取短信邮件详细信息
     * @param msgId  短信邮件编号
     * @param senderFlg 0：收件 1：发件
     * @return
     */
    public static Info getMsgInfo(String msgId, boolean senderFlg) throws OaSocketTimeoutException {
        // Loads one message in full, including its attachment details. The direction travels
        // inside otherData as a JSON boolean, for example {"SenderFlg":true} for the sent side.
        DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
                "getMsgInfoWithAttachmentDetail", true);

        JSONObject otherData = new JSONObject();
        // The try only satisfies the checked JSONException of put. A failure would leave otherData
        // empty, and the request would still be sent.
        try {
            otherData.put("SenderFlg", senderFlg);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        ksoap.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        // The link property carries App.BASE_DOMAIN alongside the message id.
        ksoap.setProperty("link", App.BASE_DOMAIN, PropertyType.TYPE_STRING);
        ksoap.setProperty("otherData", otherData.toString(), PropertyType.TYPE_STRING);

        Info info = null;
        try {
            String result = ksoap.request();
            App.Logger.e("HTOA DEBUG TAG:findMsgByID", "result:" + result.toString());
            JSONObject jasonStr = new JSONObject(result);
            info = new Info();
            // A reply type of "0" ends with null being returned. The error flag and text are
            // written to an object that is then dropped, so the caller sees only null.
            if ("0".equals(Util.getJasonValue(jasonStr, "type", ""))) { //failure
                info.setErrorFlag(true);
                info.setErrorMsg(Util.getJasonValue(jasonStr, "info", ""));
                info = null;
            } else {
                // Any type other than "0", including a missing one, is read as success, and
                // getJSONObject throws if info is absent.
                JSONObject jo = jasonStr.getJSONObject("info");
                info.setId(msgId);
                info.setTitle(Util.getJasonValue(jo, "MsgTitle", ""));
                info.setContent(Util.getJasonValue(jo, "MsgContent", ""));

                String sendDateTime = Util.getJasonValue(jo, "Senddatetime", "");
                info.setDate(getDateStr(sendDateTime));
                // Date and time both come from the same timestamp. The date goes through
                // getDateStr and the time is the text after the space, for example the HH:mm part.
                info.setTime(getTimeStr(sendDateTime));

                String senderName = Util.getJasonValue(jo, "SenderName", "");
                // The sender, cc and bcc names are skipped when the server sends the literal text
                // null, in any letter case and with surrounding spaces. The Info field then stays
                // unset instead of showing null.
                if (senderName != null && !"null".equals(senderName.toLowerCase().trim())) {
                    info.setSender(senderName);
                }
                info.setReceiver(Util.getJasonValue(jo, "ReceiverName", ""));
                String systeMsgMark = Util.getJasonValue(jo, "SystemMsgMark", "");
                info.setSystemSend("1".equals(systeMsgMark));

                String htmlMark = Util.getJasonValue(jo, "HtmlMark", "");
                // HtmlMark must be exactly "true" for the content to be treated as HTML.
                info.setHtmlFlag("true".equals(htmlMark));

                String cc = Util.getJasonValue(jo, "CcName", "");
                if (cc != null && !"null".equals(cc.toLowerCase().trim())) {
                    info.setCc(cc);
                }

                String bcc = Util.getJasonValue(jo, "BccName", "");
                if (bcc != null && !"null".equals(bcc.toLowerCase().trim())) {
                    info.setBcc(bcc);
                }

                info.setModuleName(Util.getJasonValue(jo, "msgModularName", ""));
                // A non-numeric MsgType throws here, and the whole detail lookup then returns
                // null.
                info.setType(Integer.valueOf(Util.getJasonValue(jo, "MsgType", "1")));

                String attaches = Util.getJasonValue(jo, "AttachmenList", "");
                // The attachment text is parsed into AttachFile objects, and hasAttach is true
                // only when that list is non-null and non-empty.
                List<AttachFile> files = Util.getFileListByJSONStr(attaches);
                info.setHasAttach(files != null && !files.isEmpty());
                info.setAttachments(files);
                info.setImgUrl(Util.getJasonValue(jo, "imgUrl", ""));
            }
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // Any non-timeout failure, such as malformed JSON or a missing info object, returns
            // null, never a half-filled Info.
            info = null;
            App.Logger.e("HTOA DEBUG TAG:" + MsgManagerWs.class.getSimpleName(), "findMsgByID occured exception", e);
        }
        return info;
    }
    
    /**
     * 根据Type获取短信邮件详细信息限制状态
     * @param receiveFlag //自由流程0  人事手续 1
     * @return
     */
    public static Map<String, Boolean> getMsgInfoRank(int receiveFlag, int msgType) throws OaSocketTimeoutException {
        //正式地址
        DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
                "getMsgRank", true);

        // A receiveFlag of 1 selects page id HtMsg0106, and every other value selects HtMsg0105.
        // msgType is sent as decimal text here.
        ksoap.setProperty("pageId", receiveFlag == 1 ? "HtMsg0106" : "HtMsg0105", PropertyType.TYPE_STRING);
        ksoap.setProperty("msgType", msgType + "", PropertyType.TYPE_STRING);
        ksoap.setProperty("otherData", "", PropertyType.TYPE_STRING);

        // Holds the permissions DEL, REPLY and REVERT. Each is true only when the server value is
        // exactly "true".
        Map<String, Boolean> rankMap = new HashMap<String, Boolean>();

        try {
            String result = ksoap.request();
            JSONObject jasonStr = new JSONObject(result);
            System.out.println("jasonStr...msg..." + jasonStr);
            // If the reply has no info object, the map stays empty, so callers must expect missing
            // keys for which get returns null.
            JSONObject jo = jasonStr.getJSONObject("info");
            boolean DEL = "true".equals(Util.getJasonValue(jo, "DEL", ""));
            rankMap.put("DEL", DEL);

            boolean REPLY = "true".equals(Util.getJasonValue(jo, "REPLY", ""));
            rankMap.put("REPLY", REPLY);

            boolean REVERT = "true".equals(Util.getJasonValue(jo, "REVERT", ""));
            rankMap.put("REVERT", REVERT);
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            App.Logger.e("HTOA DEBUG TAG:" + MsgManagerWs.class.getSimpleName(), "findMsgByID occured exception", e);
        }
        return rankMap;
    }

    /**
     * 删除消息
     * @param msgId 短信邮件ID
     * @param senderFlg 0 收件 1 发件
     * @return
     */
    public static String deleteMsg(String msgId, boolean senderFlg) throws OaSocketTimeoutException {
        // Deletes one message. The direction goes as a boolean property even though the doc
        // describes 0 and 1.
        DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
                "deleteAMsg", true);

        ksoap.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap.setProperty("senderFlg", senderFlg, PropertyType.TYPE_BOOLEAN);
        ksoap.setProperty("otherData", "", PropertyType.TYPE_STRING);

        // The raw reply text is returned unparsed, so the caller has to interpret success. It is
        // null after a non-timeout failure.
        String result = null;
        try {
            result = ksoap.request();
            App.Logger.e("HTOA DEBUG TAG:findMsgByID", "result:" + result.toString());
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            App.Logger.e("HTOA DEBUG TAG:" + MsgManagerWs.class.getSimpleName(), "findMsgByID occured exception", e);
        }
        return result;
    }

    /**
     * Asks the server for prefilled reply data. The type string is forwarded unchanged, and only a
     * reply whose type is exactly "1" produces an Info; any other reply returns null.
     */
    public static Info replyMsg(String msgId, String type) throws OaSocketTimeoutException {
        DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
                "replyMsg", true);

        ksoap.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap.setProperty("type", type, PropertyType.TYPE_STRING);
        ksoap.setProperty("otherData", "", PropertyType.TYPE_STRING);

        Info info = null;
        try {
            String result = ksoap.request();
            App.Logger.e("HTOA DEBUG TAG:replyMsg", "result:" + result.toString());
            JSONObject jasonStr = new JSONObject(result);
            System.out.println("result。。。" + result);
            if (Util.getJasonValue(jasonStr, "type", "").equals("1")) {
                JSONObject jo = jasonStr.getJSONObject("info");
                info = new Info();
                info.setTitle(Util.getJasonValue(jo, "MsgTitle", ""));
                info.setContent(Util.getJasonValue(jo, "MsgContent", ""));

                info.setSender(Util.getJasonValue(jo, "SenderName", ""));
                // The receiver id and display name are set together, and only when Receiver is not
                // the literal text null. The cc id and name below are gated the same way on
                // CcName.
                String receiver = Util.getJasonValue(jo, "Receiver", "");
                if(receiver!=null&&!"null".equals(receiver.toLowerCase().trim())){
                    info.setReceiverId(receiver);
                    info.setReceiver(Util.getJasonValue(jo, "ReceiverName", ""));
                }
                
                String cc = Util.getJasonValue(jo, "CcName", "");
                if (cc != null && !"null".equals(cc.toLowerCase().trim())) {
                    info.setCc(cc);
                    info.setCcId(Util.getJasonValue(jo, "Cc", ""));
                }
                // Only "1" marks the original as system-sent.
                String systeMsgMark = Util.getJasonValue(jo, "SystemMsgMark", "");
                info.setSystemSend("1".equals(systeMsgMark));

                String attaches = Util.getJasonValue(jo, "AttachmenList", "");
                // Attachments are parsed as in getMsgInfo, and hasAttach is true only for a
                // non-empty list.
                List<AttachFile> files = Util.getFileListByJSONStr(attaches);
                info.setHasAttach(files != null && !files.isEmpty());
                info.setAttachments(files);
            }
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // Any non-timeout failure yields null, the same result as a reply that is not a
            // success.
            info = null;
            App.Logger.e("HTOA DEBUG TAG:" + MsgManagerWs.class.getSimpleName(), "findMsgByID occured exception", e);
        }
        return info;
    }

    /**
     * Sends a new message. Recipients, title and content go inside the otherData JSON, while
     * attachments, pictures and type are separate properties.
     */
    public static String sendMsg(int type, String upFile, String title, String content, String receiver, String cc,
            String bcc, String picAttchmentAry, int importance, int needReply, String tracePathIndexId)
            throws OaSocketTimeoutException {

        // JSONObject.put with a null value removes the key, so a null cc, bcc or tracePathIndexId
        // is left out of otherData rather than being sent as null.
        JSONObject otherdata = new JSONObject();
        try {
            otherdata.put("receiver", receiver);
            otherdata.put("cc", cc);
            otherdata.put("bcc", bcc);
            otherdata.put("msgTitle", title);
            // Only the content is Base64-encoded through OaBaseTools; the title is sent as plain
            // text.
            otherdata.put("msgContent", OaBaseTools.encodeBase64StringForCS(content));
            otherdata.put("importance", importance);
            otherdata.put("needReply", needReply);
            // commentary is always sent as 0 from this method.
            otherdata.put("commentary", 0);
            otherdata.put("tracePathIndexId", tracePathIndexId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "sendMsg", true);

        // sendFlg is always true here.
        ksoap.setProperty("sendFlg", true, PropertyType.TYPE_BOOLEAN);
        ksoap.setProperty("attachmentAry", upFile, PropertyType.TYPE_STRING);
        ksoap.setProperty("picAttchmentAry", picAttchmentAry, PropertyType.TYPE_STRING);
        ksoap.setProperty("type", type, PropertyType.TYPE_INTEGER);
        ksoap.setProperty("otherData", otherdata.toString(), PropertyType.TYPE_STRING);

        // The raw reply is returned unparsed. After a non-timeout failure it is null, with only a
        // stack trace printed.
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
     * Builds the same otherData as sendMsg, minus tracePathIndexId, and sends it to the
     * sendMsgForPhone operation.
     */
    public static String sendMsgForPhone(int type, String upFile, String title, String content, String receiver, String cc,
            String bcc, String picAttchmentAry, int importance, int needReply)
            throws OaSocketTimeoutException {

        JSONObject otherdata = new JSONObject();
        try {
            otherdata.put("receiver", receiver);
            otherdata.put("cc", cc);
            otherdata.put("bcc", bcc);
            otherdata.put("msgTitle", title);
            // The content is Base64-encoded the same way as in sendMsg.
            otherdata.put("msgContent", OaBaseTools.encodeBase64StringForCS(content));
            otherdata.put("importance", importance);
            otherdata.put("needReply", needReply);
            otherdata.put("commentary", 0);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "sendMsgForPhone", true);

        ksoap.setProperty("sendFlg", true, PropertyType.TYPE_BOOLEAN);
        ksoap.setProperty("attachmentAry", upFile, PropertyType.TYPE_STRING);
        ksoap.setProperty("picAttchmentAry", picAttchmentAry, PropertyType.TYPE_STRING);
        ksoap.setProperty("type", type, PropertyType.TYPE_INTEGER);
        ksoap.setProperty("otherData", otherdata.toString(), PropertyType.TYPE_STRING);

        // The raw reply goes back unparsed, so the caller decides what it means; it is null after
        // a non-timeout failure.
        String result = null;
        try {
            result = ksoap.request();
            System.out.println("发送。。。判断是否需要审批"+result);
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上传文件
     * @param readFile 需上传的文件
     * @param tempFileSuffix  文件的类型如：.jpg,.txt
     * @param uploadFileNameAryJArrayString 上传的文件单位
     * @param uploadPath 需上传的路径字串
     * @param writeToPath 写入路径
     * @param readLength  要上传文件的长度
     * @return
     * @throws OaSocketTimeoutException 
     */
    public static String uploadFile(byte[] readFile, String tempFileSuffix, String uploadFileNameAryJArrayString,
            String uploadPath, String writeToPath, int readLength) throws OaSocketTimeoutException {

        // Uploads one block of file bytes. The byte array is sent as an object property, and
        // readLength is passed through as given rather than derived from the array.
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "uploadFile",
                true);

        System.out.println("tempFileSuffix。。。" + tempFileSuffix);
        System.out.println("uploadFileNameAryJArrayString。。。" + uploadFileNameAryJArrayString);
        System.out.println("uploadPath。。。" + uploadPath);
        System.out.println("writeToPath。。。" + writeToPath);

        // The properties are set in the same order as the operation's parameters are listed.
        ksoap2.setProperty("readFile", readFile, PropertyType.TYPE_OBJECT);
        ksoap2.setProperty("tempFileSuffix", tempFileSuffix, PropertyType.TYPE_STRING);
        ksoap2.setProperty("uploadFileNameAryJArrayString", uploadFileNameAryJArrayString, PropertyType.TYPE_STRING);
        ksoap2.setProperty("uploadPath", uploadPath, PropertyType.TYPE_STRING);
        ksoap2.setProperty("writeToPath", writeToPath, PropertyType.TYPE_STRING);
        ksoap2.setProperty("readLength", readLength, PropertyType.TYPE_INTEGER);

        String result = null;
        try {
            // The reply is parsed only so that its info object can be extracted.
            result = ksoap2.request();
            System.out.println("附件上传返回值。。" + result);
            JSONObject jo = new JSONObject(result);
            // Only the info object, serialized back to JSON text, is returned, so callers get the
            // payload without the type wrapper. A reply without info throws and returns null.
            result = jo.getJSONObject("info").toString();
            App.Logger.e("HTOA DEBUG TAG:uploadFile", result);
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + MsgManagerWs.class.getSimpleName(), "uploadFile occured exception", e);
        }
        return result;
    }
    
    /**
     * Uploads audio bytes through the uploadFileForIPhone operation. Which properties are sent
     * depends on App.chatFlg.
     */
    public static String uploadFileForAudio(byte[] fileBytes, String fileType, String fileName,String otherData)
            throws OaSocketTimeoutException {

        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "uploadFileForIPhone",
                true);
        ksoap2.setProperty("fileBytes", fileBytes, PropertyType.TYPE_OBJECT);

        // With App.chatFlg on, the file name is Base64-encoded and every '+' and '=' is replaced,
        // because String.replace changes all occurrences. For example, an encoded name ending in
        // "==" is sent ending in "#7x;#7x;". fileType and otherData are sent only in this branch.
        if(App.chatFlg){
            ksoap2.setProperty("fileType", fileType, PropertyType.TYPE_STRING);
            String newFileName = Util.encodeBase64String(fileName);
            if (newFileName.contains("+")) {
                newFileName = newFileName.replace("+", "#6x;");
            }
            if (newFileName.contains("=")) {
                newFileName = newFileName.replace("=", "#7x;");
            }
            ksoap2.setProperty("fileName", newFileName, PropertyType.TYPE_STRING);
            ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        }else{
            // With App.chatFlg off, only the bytes and the plain file name are sent.
            ksoap2.setProperty("fileName", fileName, PropertyType.TYPE_STRING);
        }

        String result = null;
        try {
            result = ksoap2.request();
            System.out.println("result。。。。"+result);
            JSONObject jo = new JSONObject(result);
            // As in uploadFile, only the info object is returned, as JSON text; it is null on any
            // non-timeout failure.
            result = jo.getJSONObject("info").toString();
            App.Logger.e("HTOA DEBUG TAG:uploadFile", result);
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            App.Logger.e("HTOA DEBUG TAG:" + MsgManagerWs.class.getSimpleName(), "uploadFile occured exception", e);
        }
        return result;
    }

    public static List<MessageHistory> getMessageViewHistoryList(String msgId) throws OaSocketTimeoutException {
        // Fetches who has read a message. Here info is an array of readers, not an object.
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface", "getMsgViewList",
                false);
        ksoap2.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);
        List<MessageHistory> list = null;
        try {
            String result = ksoap2.request();
            JSONObject jasonStr = new JSONObject(result);

            // The list is created only after the reply parses. So null means failure, while an
            // empty list means the array had no entries.
            list = new ArrayList<MessageHistory>();
            JSONArray ary = jasonStr.getJSONArray("info");
            int count = ary.length();
            for (int i = 0; i < count; i++) {
                JSONObject _jso = new JSONObject(ary.get(i).toString());
                MessageHistory _history = new MessageHistory();
                // Each reader contributes a name, a department and the read time, kept as the raw
                // string from the server.
                _history.setReader(Util.getJasonValue(_jso, "userName", ""));
                _history.setDeptName(Util.getJasonValue(_jso, "deptName", ""));
                _history.setReadTime(Util.getJasonValue(_jso, "readTime", ""));
                list.add(_history);
            }
            App.Logger.e("HTOA DEBUG TAG:getMessageViewHistoryList ", result);
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through discards the readers already collected and returns null.
            list = null;
            App.Logger.e("HTOA DEBUG TAG:" + MsgManagerWs.class.getSimpleName(), "getMessageViewHistoryList occured exception", e);
        }
        return list;
    }

    /**
     * 根据消息类型得到消息实体
     * @param msgType
     * @return
     */
    public static MsgModuleItem getMsgModuleItem(int msgType) throws OaSocketTimeoutException{
        // Repeats the getMainMsgList request but returns only the module whose msgType matches. It
        // returns null when none matches or the reply cannot be parsed.
        DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
                "getMsgModuleList", true);
        ksoap.setProperty("otherData", "", PropertyType.TYPE_STRING);
        MsgModuleItem item = null;
        try {
            String result = ksoap.request();
            JSONObject jso = new JSONObject(result);
            JSONObject jso1 = jso.getJSONObject("info");
            JSONArray jsa = jso1.getJSONArray("rank");
            int count = jsa.length();
            for (int i = 0; i < count; i++) {
                JSONObject _jso = new JSONObject(jsa.get(i).toString());
                String muduleName = Util.getJasonValue(_jso, "msgModuleName", "");
                String msgNum = Util.getJasonValue(_jso, "msgNum", "");
                String type = Util.getJasonValue(_jso, "msgType", "");
                // The match compares the decimal text of msgType with the server's string exactly.
                // For example, 3 matches "3" but not "03" or " 3".
                if (!String.valueOf(msgType).equals(type)) {
                    continue;
                }
                boolean readReceiveFlag = false;
                boolean readSendFlag = false;
                boolean sendFlag = false;
                // The flag and function-id handling below is the same as in getMainMsgList.
                item = new MsgModuleItem(muduleName, msgNum);
                item.setModuleType(type);
                JSONArray _jsa = _jso.getJSONArray("typeAry");
                for (int j = 0; j < _jsa.length(); j++) {
                    JSONObject __jso = new JSONObject(_jsa.get(j).toString());
                    String functionId = Util.getJasonValue(__jso, "FunctionId", "");
                    if (functionId.endsWith("001")) {
                        item.setSendName(Util.getJasonValue(__jso, "MenuName", ""));
                        sendFlag = true;
                    }
                    if (functionId.endsWith("002")) {
                        item.setSendModuleName(Util.getJasonValue(__jso, "MenuName", ""));
                        item.setSendFunctionId(functionId);

                        readSendFlag = true;
                    }
                    if (functionId.endsWith("003")) {
                        item.setReceiveModuleName(Util.getJasonValue(__jso, "MenuName", ""));
                        item.setReceiveFunctionid(functionId);
                        readReceiveFlag = true;
                    }
                }
                item.setReadReceiveFlag(readReceiveFlag);
                item.setReadSendFlag(readSendFlag);
                item.setSendFlag(sendFlag);
                // The first matching module wins, and any later module with the same type is
                // ignored.
                break;
            }
            App.Logger.e("HTOA DEBUG TAG:", result);
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // Any non-timeout failure returns null, even if a module had already been found.
            item = null;
            App.Logger.e("HTOA DEBUG TAG:" + MsgManagerWs.class.getSimpleName(), "getMainMsgList occured exception", e);
        }
        return item;
    }

    /**
     * Turns a timestamp into year, month and day numbers joined with the suffix fields.
     * Calendar.MONTH counts from 0, hence the +1. The numbers are not zero-padded, so month 3, day
     * 7 gives "<year><yearStr>3<monthStr>7<dayStr>". A ParseException makes it return null.
     */
    private static String getDateStr(String res) throws OaSocketTimeoutException {
        Date date;
        String dateStr = null;
        try {
            date = sf.parse(res);
            Calendar calender = Calendar.getInstance();
            calender.setTime(date);
            dateStr = calender.get(Calendar.YEAR) + yearStr + (calender.get(Calendar.MONTH) + 1) + monthStr
                    + calender.get(Calendar.DAY_OF_MONTH) + dayStr;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Returns the token after the first space, for example the HH:mm part of the server timestamp.
     * A string without a space makes the [1] index throw; the exception is caught and null is
     * returned.
     */
    private static String getTimeStr(String res) {
        String dateStr = null;
        try {
            dateStr = res.split(" ")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * 获取当前人员是否具有新建短信邮件权限
     * @return
     */
    public static boolean getMessageNewRank() throws OaSocketTimeoutException {
        // Checks whether the current user may create a message. It returns true only when type is
        // "1" and info is exactly "true".
        DataAccessSoap ksoap = new DataAccessSoap(App.BASE_URL, App.BASE_URL + "WSClientInterface",
                "checkSendMsgRankForMsg01", true);
        ksoap.setProperty("otherData", "", PropertyType.TYPE_STRING);
        try {
            String result = ksoap.request();
            JSONObject jso = new JSONObject(result);
            String type = Util.getJasonValue(jso, "type", "");
            if ("1".equals(type)) {
                String info = Util.getJasonValue(jso, "info", "");
                if ("true".equals(info)) {
                    return true;
                }
            }
            return false;
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            // Any failure other than a timeout quietly means "no permission."
            return false;
        }
    }
    
    //判断当前消息是否以短信邮件模块 形式存在

    public static HashMap<String, Object> getTraceMsgTypeContent(String msgId,String otherData) throws OaSocketTimeoutException{
        
        // The trace operations build their endpoint from App.BASE_DOMAIN plus a fixed path, not
        // from App.BASE_URL.
        String url = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        DataAccessSoap ksoap2 = new DataAccessSoap(url, url + "WSClientInterface",
                "getTraceMsgTypeContent", true);
        ksoap2.setProperty("msgId", msgId, PropertyType.TYPE_STRING);

        // The map may hold "message" (an Info), "trace" (a Trace) and the two button-visibility
        // strings. The method returns null when type is not "1" or parsing fails.
        HashMap<String, Object> messageTraceMap = new HashMap<String, Object>();
        try {
            String result = ksoap2.request();
            System.out.println("result。。。" + result);
            JSONObject json = new JSONObject(result);
            String type = Util.getJasonValue(json, "type", "");
            if ("1".equals(type)) {
                Info infoMessage = new Info();
                Trace trace = new Trace();
                String info = Util.getJasonValue(json, "info", "");
                // info arrives as nested JSON text and is parsed a second time here.
                JSONObject jsonInfo = new JSONObject(info);
                if (!"".equals(jsonInfo)) {
                    String receiverNameStr = Util.getJasonValue(jsonInfo, "receiverNameStr", "");
                    infoMessage.setReceiver(receiverNameStr);
                    String receiver = Util.getJasonValue(jsonInfo, "receiver", "");
                    infoMessage.setReceiverId(receiver);
                    
                    String bccNameStr = Util.getJasonValue(jsonInfo, "bccNameStr", "");
                    infoMessage.setBcc(bccNameStr);
                    String bcc = Util.getJasonValue(jsonInfo, "bcc", "");
                    infoMessage.setBccId(bcc);
                    
                    String ccNameStr = Util.getJasonValue(jsonInfo, "ccNameStr", "");
                    infoMessage.setCc(ccNameStr);
                    String ccId = Util.getJasonValue(jsonInfo, "cc", "");
                    infoMessage.setCcId(ccId);
                    
                    String msgTitle = Util.getJasonValue(jsonInfo, "msgTitle", "");
                    infoMessage.setTitle(msgTitle);
                    String msgContent = Util.getJasonValue(jsonInfo, "msgContent", "");
                    infoMessage.setContent(msgContent);
                    String msgImportance = Util.getJasonValue(jsonInfo, "msgImportance", "");
                    // Importance is kept as the server's string, not converted to a number.
                    infoMessage.setImportant(msgImportance);
                    
                    String msgType = Util.getJasonValue(jsonInfo, "msgType", "");
                    // msgType is parsed only when non-empty. Non-numeric text throws, and the
                    // whole result becomes null.
                    if(!"".equals(msgType)){
                        infoMessage.setType(Integer.parseInt(msgType));
                    }
                    
                    String msgIdd = Util.getJasonValue(jsonInfo, "msgId", "");
                    infoMessage.setId(msgIdd);
                    
                    // The map holds a reference to infoMessage, so the attachments set on it below
                    // still show through the "message" entry.
                    messageTraceMap.put("message", infoMessage);
                    
                    String traceButton = Util.getJasonValue(jsonInfo, "traceButton", "");
                    
                    String fileListInfo = Util.getJasonValue(jsonInfo, "attachment", "");
                    List<AttachFile> file = Util.getFileListByJSONStr(fileListInfo);
                    infoMessage.setAttachments(file);
                    
                    String picFileInfo = Util.getJasonValue(jsonInfo, "picImageAry", "");
                    // Picture attachments use getFileListByJSONObject, while the other attachment
                    // lists in this class use getFileListByJSONStr.
                    List<AttachFile> picList = Util.getFileListByJSONObject(picFileInfo);
                    infoMessage.setPicImageList(picList);
                    
                    // The trace entry and the button strings are added only when traceButton is
                    // non-empty. Otherwise the map carries just "message".
                    if (!"".equals(traceButton)) {
                        JSONObject jsonTraceButton = new JSONObject(traceButton);
                        String yesButtonShow = Util.getJasonValue(jsonTraceButton, "yesButtonShow", "");
                        
                        // The button-visibility values are stored as raw strings, not booleans, so
                        // callers compare the text themselves.
                        messageTraceMap.put("yesButtonShow", yesButtonShow);
                        String noButtonShow = Util.getJasonValue(jsonTraceButton, "noButtonShow", "");
                       
                        messageTraceMap.put("noButtonShow", noButtonShow);
                        
                        String backFlg = Util.getJasonValue(jsonTraceButton, "backFlg", "");
                        trace.setLastStepFlg("true".equals(backFlg));
                        
                        String traceTitle = Util.getJasonValue(jsonTraceButton, "traceTitle", "");
                        trace.setTitle(traceTitle);
                        
                        // noFlg sets the disagree flag and yesFlg sets the agree flag. Each counts
                        // only when it is exactly "true".
                        boolean agreeFlg = "true".equals(Util.getJasonValue(jsonTraceButton, "noFlg", ""));
                        boolean yesFlg = "true".equals(Util.getJasonValue(jsonTraceButton, "yesFlg", ""));
                        trace.setAgreeFlg(yesFlg);
                        trace.setDisagreeFlg(agreeFlg);
                        
                        trace.setAddTagFlg("true".equals(Util.getJasonValue(jsonTraceButton, "addFlg", "")));
                        trace.setUploadFlg("true".equals(Util.getJasonValue(jsonTraceButton, "attachmentFlg", "")));
                        trace.setOverFlg("true".equals(Util.getJasonValue(jsonTraceButton, "overFlg", "")));
                        //附件列表
                        String fileList = Util.getJasonValue(jsonTraceButton, "attachmentList", "");
                        // The trace's own attachment list is kept separate from the message
                        // attachments set above.
                        List<AttachFile> files = Util.getFileListByJSONStr(fileList);
                        trace.setAttachments(files);
                        messageTraceMap.put("trace", trace);
                    }
                }
                return messageTraceMap;
            }
        } catch (IOException e) {

            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            // The IOException catch above compiles ahead of this one, so OaSocketTimeoutException
            // cannot be a subclass of IOException. Timeouts therefore still reach this rethrow.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    //转办退回
    public static String sendMsgForTraceByBackStep(String attachmentAry,String picAttchmentAry,String type,String otherData,String msgId,String orderId,String otherData2) throws OaSocketTimeoutException {

        // Sends a trace step back. All seven values, including orderId and otherData2, go as
        // string properties.
        String url = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        DataAccessSoap ksoap2 = new DataAccessSoap(url, url + "WSClientInterface",
                "sendMsgForTraceByBackStep", true);
        ksoap2.setProperty("attachmentAry", attachmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("picAttchmentAry", picAttchmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("type", type, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING); 
        ksoap2.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("orderId", orderId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData2", otherData2, PropertyType.TYPE_STRING);
        try {
            String result = ksoap2.request();
            JSONObject job = new JSONObject(result);
            String jsonType = Util.getJasonValue(job, "type", "");
            // For example, type "1" with info "done" returns "success;done", while any other type
            // returns the bare info text. Callers tell the cases apart by the "success;" prefix.
            return "1".equals(jsonType)?"success;"+Util.getJasonValue(job, "info", ""):Util.getJasonValue(job, "info", "");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This null is returned after an IOException or any other non-timeout failure.
        return null;
    }
    
    //自由流程办结
    public static TraceFreeStep sendMsgForTraceByActFinish(String attachmentAry,String picAttchmentAry,String type,String otherData,String msgId,String otherData2) throws OaSocketTimeoutException {

        // Finishes a free-flow trace and returns a TraceFreeStep for any reply that parses.
        String url = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        DataAccessSoap ksoap2 = new DataAccessSoap(url, url + "WSClientInterface",
                "sendMsgForTraceByActFinish", true);
        ksoap2.setProperty("attachmentAry", attachmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("picAttchmentAry", picAttchmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("type", type, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING); 
        ksoap2.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData2", otherData2, PropertyType.TYPE_STRING);
        try {
            String result = ksoap2.request();
            JSONObject job = new JSONObject(result);
            System.out.println("result11。。。。" + result);
            String jsonType = Util.getJasonValue(job, "type", "");
            
            TraceFreeStep step = new TraceFreeStep();
            // The info text is always stored as the message. errorFlg is false only when type is
            // exactly "1", so a missing type counts as an error.
            step.setMessage(Util.getJasonValue(job, "info", ""));
            if ("1".equals(jsonType)) {
                step.setErrorFlg(false);
                return step;
            } else {
                step.setErrorFlg(true);
                return step;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This null means the request or parsing failed, which is different from a server-reported
        // error.
        return null;
    }
    
    // 保存办结意见
    public static TraceFreeStep sendMsgForTraceBySaveTrace(String attachmentAry, String picAttchmentAry, String type,
            String otherData, String msgId,String state,String otherData2) throws OaSocketTimeoutException {
        
        // Saves the finishing opinion and reads back how the next step must be chosen.
        String url = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        DataAccessSoap ksoap2 = new DataAccessSoap(url, url + "WSClientInterface",
                "sendMsgForTraceBySaveTrace", true);
        ksoap2.setProperty("attachmentAry", attachmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("picAttchmentAry", picAttchmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("type", type, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING); 
        ksoap2.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("state", state, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData2", otherData2, PropertyType.TYPE_STRING);
        try {
            String result = ksoap2.request();
            JSONObject jo = new JSONObject(result);
            String jsonType = Util.getJasonValue(jo, "type", "");
            TraceFreeStep freeStepSetting = new TraceFreeStep();
            // Only an exact "0" takes this early error return. Any other type, including a missing
            // one, goes on to read info as an object, which throws and returns null if info is
            // absent.
            if ("0".equals(jsonType)) {  //失败
                freeStepSetting.setErrorFlg(true);
                freeStepSetting.setMessage(Util.getJasonValue(jo, "info", ""));
                return freeStepSetting;
            }
            jo = jo.getJSONObject("info");
            freeStepSetting.setErrorFlg(false);
            if (!freeStepSetting.isErrorFlg()) {
                // 激发下步走向信息数据
                String key = Util.getJasonValue(jo, "KEY", "");
                // KEY is stored as the target in every case so the caller can branch on it. STEP
                // stores nothing more, OK adds the alert text, USER adds mode and users, and the
                // two SELECTROLE keys add a role list.
                freeStepSetting.setTarget(key);
                if ("STEP".equals(key)) {
                } else if ("OK".equals(key)) { // 自由流程，不算
                    freeStepSetting.setMessage(Util.getJasonValue(jo, "alertMsg", ""));
                } else if ("USER".equals(key)) { // 直接指定人对应的后续流程的配置信息
                    // getInt throws when MODE is missing or not numeric, and the method then
                    // returns null.
                    freeStepSetting.setMode(jo.getInt("MODE"));
                    //0: 选择指定人
                    //1: 选择指定人第二步：确定
                    //5：选择指定人第二步：直接开始流程
                    freeStepSetting.setNextTraceUserList(Util.getJasonValue(jo, "USERS", ""));
                } else if ("SELECTROLEFORCREATER".equals(key) || "SELECTROLE".equals(key)) {
                    // Each roleList element becomes a TraceUserRole holding the role id and name.
                    // A missing roleList throws instead of giving an empty list.
                    JSONArray roleAry = jo.getJSONArray("roleList");
                    List<TraceUserRole> roleList = new ArrayList<TraceUserRole>();
                    if (roleAry != null) {
                        int size = roleAry.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject roleObj = roleAry.getJSONObject(i);
                            TraceUserRole role = new TraceUserRole();
                            role.setRoleId(Util.getJasonValue(roleObj, "traceUserRoleId", ""));
                            role.setRoleName(Util.getJasonValue(roleObj, "roleName", ""));
                            roleList.add(role);
                        }
                    }
                    freeStepSetting.setRoleList(roleList);
                }
                // 选择路线信息　1个后续结点表示直接流转，２个以上表示再选择具体路线
                String nextStepList = Util.getJasonValue(jo, "nextStepList", "");
                if (!"".equals(nextStepList)) {
                    JSONArray ja = new JSONArray(nextStepList);
                    List<TraceStep> branchSteps = new ArrayList<TraceStep>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject joTemp = ja.getJSONObject(i);
                        TraceStep branchStep = new TraceStep();
                        branchStep.setPathTitle(Util.getJasonValue(joTemp, "pathTitle", ""));
                        branchStep.setPathId(Util.getJasonValue(joTemp, "tracePathDetailId", ""));
                        String selectUserStr = Util.getJasonValue(joTemp, "SELECTUSER", "");
                        // A SELECTUSER value ending in YES marks the step as needing the user to
                        // pick people.
                        boolean selectUserFlg = selectUserStr.endsWith("YES");
                        branchStep.setNeedSelUserFlag(selectUserFlg);
                        String userIdList = Util.getJasonValue(joTemp, "USERLIST", "");
                        // USERLIST given as the literal text null, in any case and with spaces, is
                        // stored as a real null.
                        if ("null".equals(userIdList.toLowerCase().trim())) {
                            userIdList = null;
                        }
                        branchStep.setUserIdList(userIdList);
                        branchStep.setStepId(i);
                        branchSteps.add(branchStep);
                    }
                    freeStepSetting.setTracePathDetailArray(branchSteps);
                }
            }
            // A successful call returns the filled setting with errorFlg false.
            return freeStepSetting;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    //转办自由流程按步骤选中数据
    public static TraceResult sendMsgForTraceBySelectFree(String attachmentAry, String picAttchmentAry, String type,
            String otherData, String msgId, String pathTitle,String traceUserId,String traceActionDictId,String otherData2) throws OaSocketTimeoutException {
        
        // Submits a free-flow choice of path title, user and action id along with the attachment
        // and otherData values.
        String url = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        DataAccessSoap ksoap2 = new DataAccessSoap(url, url + "WSClientInterface",
                "sendMsgForTraceBySelectFree", true);
        ksoap2.setProperty("attachmentAry", attachmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("picAttchmentAry", picAttchmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("type", type, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING); 
        ksoap2.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("pathTitle", pathTitle, PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceUserId", traceUserId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("traceActionDictId", traceActionDictId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData2", otherData2, PropertyType.TYPE_STRING);
       
        try {
            String result = ksoap2.request();
            System.out.println("自由流程审批。。。" + result);
            JSONObject jo = new JSONObject(result);
            TraceResult ar = new TraceResult();
            // getInt throws if type is missing or not numeric, which returns null. Only 0 counts
            // as an error, so any other number is treated as success.
            int jsonType = jo.getInt("type");
            ar.setErrorFlag(jsonType == 0);
            // The info text is stored whether or not the call succeeded.
            ar.setResultInfo((Util.getJasonValue(jo, "info", "")));
            return ar;
        } catch (IOException e) {

            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    
    //转办详情页面加签
    public static TraceResult sendMsgForTraceByAddPerson(String attachmentAry, String picAttchmentAry, String type,
            String otherData, String msgId, String addUserIdList,String jqCategory,String addTraceMethod,String otherData2) throws OaSocketTimeoutException {
        // Adds extra signers: the user id list, the category and the add method go as string
        // properties.
        String url = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        DataAccessSoap ksoap2 = new DataAccessSoap(url, url + "WSClientInterface",
                "sendMsgForTraceByAddPerson", true);
        ksoap2.setProperty("attachmentAry", attachmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("picAttchmentAry", picAttchmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("type", type, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING); 
        ksoap2.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("addUserIdList", addUserIdList, PropertyType.TYPE_STRING);
        ksoap2.setProperty("jqCategory", jqCategory, PropertyType.TYPE_STRING);
        ksoap2.setProperty("addTraceMethod", addTraceMethod, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData2", otherData2, PropertyType.TYPE_STRING);
        try {

            String result = ksoap2.request();
            JSONObject jso = new JSONObject(result);
            System.out.println("加签。。。" + result);
            // type must be numeric or the method returns null. A value of 0 sets the error flag.
            int jsonType = jso.getInt("type");
            TraceResult traceResult = null;
            
            // The result variable is reused to hold just the info text that is handed to the
            // TraceResult.
            result = Util.getJasonValue(jso, "info", "");
            traceResult = new TraceResult();
            traceResult.setErrorFlag(jsonType == 0);
            traceResult.setResultInfo(result);
            return traceResult;
        } catch (IOException e) {

            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // Non-timeout failures other than IOException are logged before null is returned.
            App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "getTraceShowListByWait occured exception", e);
        }

        return null;
    }
    
    //选择角色
    public static TraceResult sendMsgForTraceBySelectRole(String attachmentAry, String picAttchmentAry, String type,
            String otherData, String msgId, String roleId,String otherData2) throws OaSocketTimeoutException {
        
        // Submits the chosen role id for a trace step.
        String url = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        DataAccessSoap ksoap2 = new DataAccessSoap(url, url + "WSClientInterface",
                "sendMsgForTraceBySelectRole", true);
        ksoap2.setProperty("attachmentAry", attachmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("picAttchmentAry", picAttchmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("type", type, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING); 
        ksoap2.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("roleId", roleId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData2", otherData2, PropertyType.TYPE_STRING);
        
        try {

            String result = ksoap2.request();
            JSONObject jso = new JSONObject(result);
            System.out.println("选刚。。。" + result);
            TraceResult result1;
            
            result = Util.getJasonValue(jso, "info", "");
            
            result1 = new TraceResult();
            // Same rule as the other TraceResult methods: a missing or non-numeric type returns
            // null, and only 0 marks an error.
            int jsonType = jso.getInt("type");
            result1.setErrorFlag(jsonType == 0);
            result1.setResultInfo(result);
            return result1;

        } catch (IOException e) {

            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actSelectRoleBtn occured exception", e);
        }

        return null;
    }

    //办结页面选择步骤
    public static TraceResult sendMsgForTraceBySelectStep(String attachmentAry, String picAttchmentAry, String type,
            String otherData, String msgId, String selectedSteps,String otherData2) throws OaSocketTimeoutException {
        
        // Submits the chosen step ids, as one string, when finishing a trace.
        String url = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        DataAccessSoap ksoap2 = new DataAccessSoap(url, url + "WSClientInterface",
                "sendMsgForTraceBySelectStep", true);
        ksoap2.setProperty("attachmentAry", attachmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("picAttchmentAry", picAttchmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("type", type, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING); 
        ksoap2.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("selectedSteps", selectedSteps, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData2", otherData2, PropertyType.TYPE_STRING);

        try {

            String result = ksoap2.request();
            System.out.println("选步骤。。。" + result);
            JSONObject jso = new JSONObject(result);
            TraceResult traceResult = new TraceResult();
            
            // The error flag is set only for type 0, and the info text is kept either way.
            int jsonType = jso.getInt("type");
            traceResult.setErrorFlag(jsonType == 0);
            traceResult.setResultInfo(Util.getJasonValue(jso, "info", ""));
            return traceResult;
        } catch (IOException e) {

            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "saveTraceMindByStep occured exception", e);
        }

        return null;
    }
    
    // 流程详细中轻按按钮（办结时选人）
    public static TraceResult sendMsgForTraceBySelectUser(String attachmentAry, String picAttchmentAry, String type,
            String otherData, String msgId, String selectUserId,String otherData2) throws OaSocketTimeoutException {
        
        // Submits the chosen user id when finishing a trace that asks for a person.
        String url = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        DataAccessSoap ksoap2 = new DataAccessSoap(url, url + "WSClientInterface",
                "sendMsgForTraceBySelectUser", true);
        ksoap2.setProperty("attachmentAry", attachmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("picAttchmentAry", picAttchmentAry, PropertyType.TYPE_STRING);
        ksoap2.setProperty("type", type, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING); 
        ksoap2.setProperty("msgId", msgId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("selectUserId", selectUserId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData2", otherData2, PropertyType.TYPE_STRING);

        try {

            String result = ksoap2.request();

            System.out.println("选人流程、、。。" + result);
            JSONObject jo = new JSONObject(result);
            TraceResult traceResult = new TraceResult();
            // Only type 0 marks an error. A missing or non-numeric type throws and returns null.
            int josnType = jo.getInt("type");
            traceResult.setErrorFlag(josnType == 0);
            traceResult.setResultInfo(Util.getJasonValue(jo, "info", ""));
            App.Logger.e("actChoseDataBtn", "result:" + result);
            return traceResult;
        } catch (IOException e) {

            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            // This catch logs the exception but prints no stack trace, unlike the IOException
            // catch.
            App.Logger.e("HTOA DEBUG TAG:" + HiTraceManagerWs.class.getSimpleName(), "actChoseDataBtn occured exception", e);
        }

        return null;
    }

}
