/*
 * Calls the server's task-management SOAP operations and turns their JSON replies into task,
 * feedback, history, category and user-choice objects for the task screens. Each method builds a
 * fresh DataAccessSoap aimed at WSClientInterface under App.BASE_DOMAIN, sets string properties,
 * sends one request and reads the reply's "type" field, treating "1" as success. On success it
 * decodes "info", which is itself a JSON string parsed a second time. The paged lists also write
 * the server's page numbers back into the view object passed in. Timeouts are rethrown to the
 * caller; other errors are printed and the method returns its default, usually null.
 */
package com.oa8000.android.dao;

import com.oa8000.android.App;
import com.oa8000.android.dao.DataAccessSoap.PropertyType;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.TaskClassOrParentModuleVO;
import com.oa8000.android.model.TaskFeedBackModuleVO;
import com.oa8000.android.model.TaskHistoryItemVO;
import com.oa8000.android.model.TaskHistoryModuleVO;
import com.oa8000.android.model.TaskListModuleVO;
import com.oa8000.android.model.TaskModuleVO;
import com.oa8000.android.model.UserSelectItem;
import com.oa8000.android.ui.task.TaskChangeHistoryView;
import com.oa8000.android.ui.task.TaskFeedBackView;
import com.oa8000.android.ui.task.TaskMyView;
import com.oa8000.android.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>任务管理中的webservice请求数据，解析数据！</p>
 */
public class TaskManagerWs extends BaseWs {


    /**
     * 创建并请求任务管理中判断是否有新建任务的权限.
     *
     * @param otherData
     * @return boolean
     * @throws OaSocketTimeoutException
     */
    public static boolean getTaskRank(String otherData) throws OaSocketTimeoutException {
        // Starts as true, so the method reports the right to create tasks unless the reply says
        // otherwise. A "type" other than "0" or "1", an IOException or an unparsable reply all
        // leave it true.
        boolean taskRank = true;

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getTaskRank", true);

        // The only property sent is otherData, which every method in this class passes on
        // unchanged with its other arguments.
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);

        String json;
        JSONObject jsonObject = null;
        try {
            // 调用请求方法并返回结果
            json = ksoap2.request();
            // The reply must be a JSON object. A non-JSON body throws here and is caught by the
            // general handler below, so taskRank keeps its starting value.
            jsonObject = new JSONObject(json);
            System.out.println("JSONObject。。。" + jsonObject);
            String type = Util.getJasonValue(jsonObject, "type", "0");
            // Type "0" denies the right outright, while type "1" defers to the createTaskFlg field
            // inside info.
            if ("0".equals(type)) {
                taskRank = false;
            } else if ("1".equals(type)) {
                String info = Util.getJasonValue(jsonObject, "info", "0");

                // info arrives as a string holding another JSON object, so it is parsed a second
                // time before the flag can be read.
                JSONObject jsonObjectInfo = new JSONObject(info);
                // Only the exact string "true" grants the right, so a flag of "false" or "TRUE"
                // yields false. The fallback argument passed here is "true".
                taskRank = "true".equals(Util.getJasonValue(jsonObjectInfo, "createTaskFlg", "true"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            // A timeout is passed up to the caller rather than printed, so the UI can react to it;
            // every other failure is printed and the method returns its current value.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskRank;

    }

    /**
     * 获取任务列表.
     *
     * @param strPageNum 第几页
     * @param otherData
     * @return list
     */
    public static List<TaskListModuleVO> getTaskList(
            TaskMyView taskMyView, String parentId, String checkFlg,
            String strPageNum, String status, String otherData) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getSubTaskList", true);

        // All five values go to the getSubTaskList operation as strings, exactly as given, so the
        // caller formats the page number itself, for example "1".
        ksoap2.setProperty("parentId", parentId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("checkFlg", checkFlg, PropertyType.TYPE_STRING);
        ksoap2.setProperty("pageNum", strPageNum, PropertyType.TYPE_STRING);
        ksoap2.setProperty("status", status, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String json = null;
        JSONArray jsonBjectArray = null;
        // Stays null unless the reply type is "1". Callers must therefore tell a null result
        // (refused or failed request) apart from an empty list (a page with no tasks).
        List<TaskListModuleVO> taskArr = null;

        try {
            json = ksoap2.request();
            JSONObject jb = new JSONObject(json);
            String type = Util.getJasonValue(jb, "type", "0");
            // The null check keeps the equals call from throwing, and only the value "1" goes on
            // to build a list.
            if (type != null && type.equals("1")) {
                // 我的任务列表
                taskArr = new ArrayList<TaskListModuleVO>();
                // 得到返回结果的info信息
                String listValue = Util.getJasonValue(jb, "info", "");
                JSONObject jb2 = new JSONObject(listValue);
                // 分页
                // 得到信息
                String pageNum = Util.getJasonValue(jb2, "pageNum", "");
                // Page numbers are pushed into the view before the task array is read, so the
                // view's paging state updates even if decoding the array then fails. A non-numeric
                // value makes Integer.parseInt throw, and the general catch below handles it.
                if (pageNum != null && !pageNum.equals("")) {
                    taskMyView.setPageNum(Integer.parseInt(pageNum));
                }
                String lastPageNumber = Util.getJasonValue(jb2, "lastPageNumber", "");
                if (lastPageNumber != null && !lastPageNumber.equals("")) {
                    taskMyView.setlastPageNumber(Integer.parseInt(lastPageNumber));
                }

                String taskArrValue = Util.getJasonValue(jb2, "taskList", "");
                // taskList is again a JSON string. Each element becomes one TaskListModuleVO,
                // added in the order the server sent them.
                jsonBjectArray = new JSONArray(taskArrValue);
                for (int i = 0; i < jsonBjectArray.length(); i++) {
                    JSONObject jb3 = jsonBjectArray.getJSONObject(i);
                    TaskListModuleVO m = new TaskListModuleVO();

                    String taskTitle = Util.getJasonValue(jb3, "taskTitle", "");
                    m.setTaskTitle(taskTitle);

                    String responsiblePerson = Util.getJasonValue(jb3, "responsiblePerson", "");
                    m.setResponsiblePerson(responsiblePerson);

                    String startTime = Util.getJasonValue(jb3, "startTime", "");
                    m.setStartTime(startTime);

                    // Only the exact text "true" marks a task as having subtasks; any other value,
                    // including "True", leaves it false.
                    boolean subTaskFlg = false; // 无子任务
                    String value = Util.getJasonValue(jb3, "subTaskFlg", "false");
                    if ("true".equals(value)) {
                        subTaskFlg = true;
                    }
                    m.setSubTaskFlg(subTaskFlg);

                    // Status and importance are stored as the raw strings the server sends, with
                    // no mapping or validation.
                    String taskStatus = Util.getJasonValue(jb3, "taskStatus", "");
                    m.setTaskState(taskStatus);

                    String importantFlg = Util.getJasonValue(jb3, "importantFlg", "");
                    m.setTaskImportant(importantFlg);

                    String taskId = Util.getJasonValue(jb3, "taskId", "");
                    m.setTaskId(taskId);

                    taskArr.add(m);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null on refusal or when the request fails before the list exists; otherwise it
        // is the list, possibly empty or partial.
        return taskArr;
    }

    /**
     * 获取任务详情.
     *
     * @param taskListId 任务id
     * @param otherData
     * @throws OaSocketTimeoutException
     */
    public static TaskModuleVO getTaskListDetail(String taskListId, String otherData) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getTaskListDetail", true);
        // taskListId names the task whose detail is loaded; otherData is passed through as in
        // every other call.
        ksoap2.setProperty("taskListId", taskListId,
                PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;
        String listValue = null;
        // Remains null unless the type is "1" and info is non-empty, so callers receive null for a
        // refused or failed request.
        TaskModuleVO taskModuleVO = null;
        try {
            result = ksoap2.request();
            System.out.println("result。。。" + result);

            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            if (type.equals("1")) {
                listValue = Util.getJasonValue(jbServices, "info", "");
                if (!listValue.equals("")) {
                    JSONObject jsonBject = new JSONObject(listValue);
                    // The object exists from this point on. An exception while reading later
                    // fields therefore returns it with only the fields set so far, not null.
                    taskModuleVO = new TaskModuleVO();
                    // 任务标题
                    String title = Util.getJasonValue(jsonBject, "title", "");
                    taskModuleVO.setTitle(title);
                    // taskProgress
                    String taskProgress = Util.getJasonValue(jsonBject, "taskProgress", "");
                    taskModuleVO.setTaskProgress(taskProgress);
                    // 任务时间
                    String taskTime = Util.getJasonValue(jsonBject, "taskTime", "");
                    taskModuleVO.setTaskTime(taskTime);
                    // assignUser
                    String assignUser = Util.getJasonValue(jsonBject, "assignUser", "");
                    taskModuleVO.setAssignUser(assignUser);
                    // performUser
                    String performUser = Util.getJasonValue(jsonBject, "performUser", "");
                    taskModuleVO.setPerformUser(performUser);
                    // 关键字
                    String keyword = Util.getJasonValue(jsonBject, "keyword", "");
                    taskModuleVO.setKeyword(keyword);
                    // taskContent
                    String taskContent = Util.getJasonValue(jsonBject, "taskContent", "");
                    taskModuleVO.setTaskContent(taskContent);
                    // category
                    String category = Util.getJasonValue(jsonBject, "category", "");
                    taskModuleVO.setCategory(category);
                    // monitorUser
                    String monitorUser = Util.getJasonValue(jsonBject, "monitorUser", "");
                    taskModuleVO.setMonitorUser(monitorUser);

                    // referenceUser
                    String referenceUser = Util.getJasonValue(jsonBject, "referenceUser", "");
                    taskModuleVO.setReferenceUser(referenceUser);

                    // progressRank
                    String progressRank = Util.getJasonValue(jsonBject, "progressRank", "");
                    // The four permission flags are only ever switched on here. Any value other
                    // than "true", such as "false" or "1", leaves the field as the new
                    // TaskModuleVO had it.
                    if (progressRank.equals("true")) {
                        taskModuleVO.setProgressRank(true);
                    }
                    // feedBackRank 是否有反馈权限
                    String feedBackRank = Util.getJasonValue(jsonBject, "feedBackRank", "");
                    if (feedBackRank.equals("true")) {
                        taskModuleVO.setFeedBackRank(true);
                    }

                    // feedbackConfirmFinishRank 是否反馈并完成权限
                    String feedbackConfirmFinishRank = Util.getJasonValue(jsonBject, "feedbackConfirmFinishRank", "");
                    if (feedbackConfirmFinishRank.equals("true")) {
                        taskModuleVO.setFeedbackConfirmFinishRank(true);
                    }

                    // confirmFinishRank 是否完成权限
                    String confirmFinishRank = Util.getJasonValue(jsonBject, "confirmFinishRank", "");
                    if (confirmFinishRank.equals("true")) {
                        taskModuleVO.setConfirmFinishRank(true);
                    }
                    // attachment holds a JSON array string. When it is empty, setListAttach is
                    // never called and the attachment list stays as the VO initialises it.
                    String listStr = Util.getJasonValue(jsonBject, "attachment", "");
                    if (!listStr.equals("")) {
                        JSONArray jar = new JSONArray(listStr);
                        List<AttachFile> list = new ArrayList<AttachFile>();
                        for (int i = 0; i < jar.length(); i++) {
                            JSONObject jb2 = jar.getJSONObject(i);
                            AttachFile vo = new AttachFile();
                            String fileId = Util.getJasonValue(jb2, "fileId", "");
                            vo.setFileStorageId(fileId);
                            String fileLength = Util.getJasonValue(jb2, "fileLength", "");
                            // Size is set only for non-empty lengths. A non-numeric length such as
                            // "12kb" throws, and because setListAttach runs only after the loop,
                            // all attachments are dropped and the VO is returned without them.
                            if (!fileLength.equals("")) {
                                vo.setSize(Long.parseLong(fileLength));
                            }

                            String downloadLink = Util.getJasonValue(jb2, "downloadLink", "");
                            // The download link is appended to BASE_DOMAIN with no separator
                            // added. A relative path such as "/files/1" therefore becomes
                            // BASE_DOMAIN followed directly by "/files/1".
                            vo.setUrl(App.BASE_DOMAIN + downloadLink);
                            String fileName = Util.getJasonValue(jb2, "fileName", "");
                            vo.setFileName(fileName);
                            list.add(vo);
                        }
                        taskModuleVO.setListAttach(list);
                    }

                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskModuleVO;
    }

    /**
     * 任务完成.
     *
     * @param taskListId 任务id
     * @param otherData
     * @return String
     * @throws OaSocketTimeoutException
     */
    public static String finishTask(String taskListId, String otherData) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl + "WSClientInterface", "finishTask", true);
        // Asks the server's finishTask operation to finish the task identified by taskListId.
        ksoap2.setProperty("taskListId", taskListId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;
        try {
            result = ksoap2.request();
            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            // Only type "1" counts as success, reported as the literal "success". Any other type,
            // an I/O error or a bad reply returns null, so callers test for null rather than
            // reading an error message.
            if (type.equals("1")) {
                return "success";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取任务变更历史.
     *
     * @param taskListId 任务id
     * @param otherData
     * @throws OaSocketTimeoutException
     */
    public static List<TaskHistoryModuleVO> getTaskChangeList(String taskListId, String pagenum, String otherData,
                                                              TaskChangeHistoryView changeHistoryView) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getTaskChangeList", true);
        // The pagenum argument is sent under the property name "pageNum", the same name the other
        // paged calls use.
        ksoap2.setProperty("taskListId", taskListId,
                PropertyType.TYPE_STRING);
        ksoap2.setProperty("pageNum", pagenum, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;
        String listValue = null;
        // Stays null unless a complete change list is decoded.
        List<TaskHistoryModuleVO> listchange = null;
        try {
            result = ksoap2.request();
            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            if (type.equals("1")) {
                listValue = Util.getJasonValue(jbServices, "info", "");
                if (!listValue.equals("")) {
                    JSONObject jsonbject = new JSONObject(listValue);
                    // 分页
                    String pageNum = Util.getJasonValue(jsonbject, "pageNum", "");
                    // As in the task list, the view's page numbers are set before the change list
                    // is parsed, so they update even when the list itself fails.
                    if (!pageNum.equals("")) {
                        changeHistoryView.setPageNum(Integer.parseInt(pageNum));
                    }
                    String lastPageNumber = Util.getJasonValue(jsonbject, "lastPageNumber", "");
                    if (!lastPageNumber.equals("")) {
                        changeHistoryView.setlastPageNumber(Integer.parseInt(lastPageNumber));
                    }

                    // Null is returned when changeList is empty, and also when parsing throws
                    // after some entries were built. The list is only returned from inside the
                    // try, once the loop has finished.
                    String changerList = Util.getJasonValue(jsonbject, "changeList", "");
                    if (!changerList.equals("")) {
                        listchange = new ArrayList<TaskHistoryModuleVO>();
                        JSONArray jar = new JSONArray(changerList);
                        for (int i = 0; i < jar.length(); i++) {
                            // Each outer entry groups its changes under one dateTime, and its
                            // dateList array holds the individual changed items with their title
                            // and responsible person.
                            TaskHistoryModuleVO vo = null;
                            JSONObject jb3 = jar.getJSONObject(i);
                            vo = new TaskHistoryModuleVO();

                            String dateTime = Util.getJasonValue(jb3, "dateTime", "");
                            vo.setDateTime(dateTime);
                            String dateList = Util.getJasonValue(jb3, "dateList", "");
                            // An entry with an empty dateList is still added to the result, but
                            // setList is never called on it.
                            if (!dateList.equals("")) {
                                List<TaskHistoryItemVO> listTaskHistoryItemVO = new ArrayList<TaskHistoryItemVO>();
                                JSONArray jarry = new JSONArray(dateList);
                                for (int j = 0; j < jarry.length(); j++) {
                                    TaskHistoryItemVO changeVO = new TaskHistoryItemVO();
                                    JSONObject jb = jarry.getJSONObject(j);
                                    String taskTitle = Util.getJasonValue(jb, "taskTitle", "");
                                    changeVO.setTaskTitle(taskTitle);
                                    String responsiblePerson = Util.getJasonValue(jb, "responsiblePerson", "");
                                    changeVO.setResponsiblePerson(responsiblePerson);
                                    listTaskHistoryItemVO.add(changeVO);
                                }
                                vo.setList(listTaskHistoryItemVO);
                            }
                            listchange.add(vo);
                        }
                        // Reaching this point means every entry decoded without error.
                        return listchange;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取任务反馈列表
     *
     * @param taskListId 任务id
     * @param pagenum    第几页
     * @param otherData
     * @param taskFeedBackView
     * @return List
     * @throws OaSocketTimeoutException
     */
    public static List<TaskFeedBackModuleVO> getTaskFeedbackList(String taskListId, String pagenum, String otherData,
                                                                 TaskFeedBackView taskFeedBackView) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getTaskFeedbackList", true);
        // The pagenum argument is sent as "pageNum", and taskFeedBackView receives the page
        // numbers from the reply.
        ksoap2.setProperty("taskListId", taskListId,
                PropertyType.TYPE_STRING);
        ksoap2.setProperty("pageNum", pagenum, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;
        String listValue = null;
        List<TaskFeedBackModuleVO> listFeedBack = null;
        try {
            result = ksoap2.request();
            System.out.println("result。。。" + result);
            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            if (type.equals("1")) {
                listValue = Util.getJasonValue(jbServices, "info", "");
                if (!listValue.equals("")) {
                    // The list is created before paging and parsing. A non-empty info with an
                    // empty changeList therefore returns an empty list, and a failure midway
                    // returns the entries added so far through the final return.
                    listFeedBack = new ArrayList<TaskFeedBackModuleVO>();
                    JSONObject jbInfo = new JSONObject(listValue);
                    // 分页
                    String pageNum = Util.getJasonValue(jbInfo, "pageNum", "");
                    if (!pageNum.equals("")) {
                        taskFeedBackView.setPageNum(Integer.parseInt(pageNum));
                    }
                    String lastPageNumber = Util.getJasonValue(jbInfo, "lastPageNumber", "");
                    if (!lastPageNumber.equals("")) {
                        taskFeedBackView.setlastPageNumber(Integer.parseInt(lastPageNumber));
                    }
                    // Feedback entries are read from the key "changeList", the same key the
                    // change-history reply uses.
                    String feedList = Util.getJasonValue(jbInfo, "changeList", "");
                    if (!feedList.equals("")) {
                        JSONArray jaray = new JSONArray(feedList);
                        for (int i = 0; i < jaray.length(); i++) {
                            TaskFeedBackModuleVO vo = new TaskFeedBackModuleVO();
                            JSONObject json = jaray.getJSONObject(i);

                            String content = Util.getJasonValue(json, "content", "");
                            vo.setContent(content);

                            String feedbackId = Util.getJasonValue(json, "feedbackId", "");
                            vo.setFeedbackId(feedbackId);

                            String feedbackUser = Util.getJasonValue(json, "feedbackUser", "");
                            vo.setFeedbackUser(feedbackUser);

                            String feedbackTime = Util.getJasonValue(json, "feedbackTime", "");
                            vo.setFeedbackTime(feedbackTime);

                            String feedbackAttachment = Util.getJasonValue(json, "feedbackAttachment",
                                    "");
                            // Attachments are decoded as in the task detail. An unparsable
                            // fileLength throws out of both loops, so this feedback and every
                            // later one are missing from the returned list.
                            if (!feedbackAttachment.equals("")) {
                                JSONArray jar = new JSONArray(feedbackAttachment);
                                List<AttachFile> listAttachFile = new ArrayList<AttachFile>();
                                for (int j = 0; j < jar.length(); j++) {
                                    JSONObject jb2 = jar.getJSONObject(j);
                                    AttachFile vo2 = new AttachFile();
                                    String fileId = Util.getJasonValue(jb2, "fileId", "");
                                    vo2.setFileStorageId(fileId);
                                    String fileLength = Util.getJasonValue(jb2, "fileLength", "");
                                    if (!fileLength.equals("")) {
                                        vo2.setSize(Long.parseLong(fileLength));
                                    }
                                    String downloadLink = Util.getJasonValue(jb2, "downloadLink", "");
                                    // The download link is appended to BASE_DOMAIN unchanged,
                                    // exactly as for task-detail attachments.
                                    vo2.setUrl(App.BASE_DOMAIN + downloadLink);
                                    String fileName = Util.getJasonValue(jb2, "fileName", "");
                                    vo2.setFileName(fileName);
                                    listAttachFile.add(vo2);
                                }
                                vo.setListAttach(listAttachFile);
                            }
                            listFeedBack.add(vo);
                        }
                        return listFeedBack;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null on refusal or empty info, an empty list when changeList is empty, and
        // whatever was built before a caught error.
        return listFeedBack;
    }

    /**
     * 任务反馈
     *
     * @param taskListId      任务id
     * @param feedbackContent 内容
     * @param newTaskProcess  进度
     * @param attachmentList  附件
     * @param processFlg      进度标识
     * @param otherData
     * @return String
     * @throws OaSocketTimeoutException
     */
    public static String saveTaskFeedBack(String taskListId, String feedbackContent, String newTaskProcess,
                                          String attachmentList, String processFlg, String otherData)
            throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "saveTaskFeedBack", true);
        // Six string properties are sent. attachmentList travels as one preformatted string, so
        // the caller is responsible for its format; newTaskProcess and processFlg are sent exactly
        // as given.
        ksoap2.setProperty("taskListId", taskListId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("feedbackContent", feedbackContent, PropertyType.TYPE_STRING);
        ksoap2.setProperty("newTaskProcess", newTaskProcess, PropertyType.TYPE_STRING);
        ksoap2.setProperty("attachmentList", attachmentList, PropertyType.TYPE_STRING);
        ksoap2.setProperty("processFlg", processFlg, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;
        try {
            result = ksoap2.request();
            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            // Returns "success" only for type "1"; every other outcome, including caught errors,
            // returns null.
            if (type.equals("1")) {
                return "success";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 反馈并完成任务
     *
     * @param taskListId      任务id
     * @param feedbackContent 内容
     * @param attachmentList  附件list
     * @param otherData
     * @return String
     * @throws OaSocketTimeoutException
     */
    public static String finishTaskWithFeedback(String taskListId, String feedbackContent, String attachmentList,
                                                String otherData) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "finishTaskWithFeedback", true);
        // Feedback and completion are sent to the server together in this single
        // finishTaskWithFeedback request.
        ksoap2.setProperty("taskListId", taskListId,
                PropertyType.TYPE_STRING);
        ksoap2.setProperty("feedbackContent", feedbackContent, PropertyType.TYPE_STRING);
        ksoap2.setProperty("attachmentList", attachmentList, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;

        try {
            result = ksoap2.request();
            JSONObject jbServices = new JSONObject(result);
            // The raw reply is printed only after it has parsed as JSON, so an unparsable reply
            // never reaches this print.
            System.out.println("result。反馈完成。。" + result);
            String type = Util.getJasonValue(jbServices, "type", "");
            // As with the other save calls, only type "1" gives "success"; anything else ends in
            // null.
            if (type.equals("1")) {
                return "success";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // -------------------------------------------------新增任务---------------------
    /**
     * 获取创建任务配置(monitorFlg).
     *
     * @param otherData
     * @return boolean
     * @throws OaSocketTimeoutException
     */
    public static boolean getCreateTaskConfig(String otherData) throws OaSocketTimeoutException {
        // Defaults to false, the opposite of getTaskRank, so any failure or refusal here reports
        // the monitor setting as off.
        boolean createTaskRank = false;

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getCreateTaskConfig", true);

        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);

        String json;
        JSONObject jsonObject = null;
        try {
            // 调用请求方法并返回结果
            json = ksoap2.request();
            // A null or empty reply is checked before parsing, because constructing a JSONObject
            // from it would throw. Either way, the result is false.
            if (null == json || "".equals(json)) {  //判断返回值是否为空
                createTaskRank = false;
            } else {
                jsonObject = new JSONObject(json);
                String type = Util.getJasonValue(jsonObject, "type", "");
                if (type.equals("1")) {
                    String value = Util.getJasonValue(jsonObject, "info", "");
                    if (!value.equals("")) {
                        JSONObject jsonInfo = new JSONObject(value);
                        // Only the monitorFlg field inside info decides the result, and only the
                        // exact string "true" gives true.
                        String value2 = Util.getJasonValue(jsonInfo, "monitorFlg", "");
                        if (value2.equals("true")) {
                            createTaskRank = true;
                        }
                    }

                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            createTaskRank = false;
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            createTaskRank = false;
        }
        return createTaskRank;

    }

    /**
     * 获取任务分类.
     *
     * @param otherData
     * @throws OaSocketTimeoutException
     */
    public static List<TaskClassOrParentModuleVO> getTaskCategoryList(String otherData) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getTaskCategoryList", true);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;
        String info = null;
        try {
            result = ksoap2.request();
            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            // Unlike the paged lists, info is itself a JSON array string here, not an object that
            // wraps one.
            if (type.equals("1")) {
                info = Util.getJasonValue(jbServices, "info", "");
                if (!info.equals("")) {
                    // Built and returned only on type "1" with non-empty info. Any error, even
                    // midway through the loop, falls through to the final null, so there are no
                    // partial results.
                    List<TaskClassOrParentModuleVO> listTaskModuleVO = new ArrayList<TaskClassOrParentModuleVO>();
                    JSONArray jsarry = new JSONArray(info);
                    for (int i = 0; i < jsarry.length(); i++) {
                        JSONObject jsonObject = jsarry.getJSONObject(i);
                        TaskClassOrParentModuleVO vo = new TaskClassOrParentModuleVO();
                        // 分类名称
                        String className = Util.getJasonValue(jsonObject, "className", "");
                        // Each category keeps its display name and its id. The id is presumably
                        // what saveTaskList later sends as categoryId, though nothing here ties
                        // the two together.
                        vo.setClassName(className);
                        String classId = Util.getJasonValue(jsonObject, "classId", "");
                        vo.setClassId(classId);
                        listTaskModuleVO.add(vo);
                    }
                    return listTaskModuleVO;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取任务执行人.
     *
     * @param otherData
     * @throws OaSocketTimeoutException
     */
    public static List<UserSelectItem> getTaskPerformerList(String otherData) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getTaskPerformerList", true);
        // Only otherData is sent; the server decides which users are offered as performers.
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;
        String info = null;
        try {
            result = ksoap2.request();
            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            if (type.equals("1")) {
                info = Util.getJasonValue(jbServices, "info", "");
                if (!info.equals("")) {
                    System.out.println("info。。。" + info);
                    // Each user becomes a UserSelectItem with mLeftname holding the user name,
                    // mRightname the department name and mId the user id. The monitor and
                    // reference lookups below fill the same fields in the same way.
                    List<UserSelectItem> listTaskModuleVO = new ArrayList<UserSelectItem>();
                    JSONArray jsarry = new JSONArray(info);
                    for (int i = 0; i < jsarry.length(); i++) {
                        JSONObject jsonObject = jsarry.getJSONObject(i);
                        UserSelectItem m = new UserSelectItem();
                        // 用户名
                        String userName = Util.getJasonValue(jsonObject, "userName", "");
                        m.mLeftname = userName;

                        String userId = Util.getJasonValue(jsonObject, "userId", "");
                        m.mId = userId;

                        String deptName = Util.getJasonValue(jsonObject, "deptName", "");
                        m.mRightname = deptName;
                        listTaskModuleVO.add(m);
                    }
                    // Returned only when every entry decoded; a failure midway gives null, not a
                    // partial list.
                    return listTaskModuleVO;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取任务监控人.
     *
     * @param otherData
     * @throws OaSocketTimeoutException
     */
    public static List<UserSelectItem> getTaskMonitorList(String otherData) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getTaskMonitorList", true);
        // The reply shape and field mapping are the same as in getTaskPerformerList; only the
        // operation name differs.
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;
        String info = null;
        try {
            result = ksoap2.request();
            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            if (type.equals("1")) {
                info = Util.getJasonValue(jbServices, "info", "");
                if (!info.equals("")) {
                    System.out.println("info。。。" + info);
                    List<UserSelectItem> listTaskModuleVO = new ArrayList<UserSelectItem>();
                    JSONArray jsarry = new JSONArray(info);
                    for (int i = 0; i < jsarry.length(); i++) {
                        JSONObject jsonObject = jsarry.getJSONObject(i);
                        // Fields are mapped as for performers: name on the left, department on the
                        // right, user id in mId.
                        UserSelectItem vo = new UserSelectItem();
                        // 用户名
                        String userName = Util.getJasonValue(jsonObject, "userName", "");
                        vo.mLeftname = userName;

                        String userId = Util.getJasonValue(jsonObject, "userId", "");
                        vo.mId = userId;

                        String deptName = Util.getJasonValue(jsonObject, "deptName", "");
                        vo.mRightname = deptName;
                        listTaskModuleVO.add(vo);
                    }
                    return listTaskModuleVO;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取任务参阅人.
     *
     * @param otherData
     * @throws OaSocketTimeoutException
     */
    public static List<UserSelectItem> getTaskReferenceList(String otherData) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getTaskReferenceList", true);
        // This also follows the getTaskPerformerList pattern, calling the getTaskReferenceList
        // operation.
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;
        String info = null;
        try {
            result = ksoap2.request();
            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            if (type.equals("1")) {
                info = Util.getJasonValue(jbServices, "info", "");
                if (!info.equals("")) {
                    System.out.println("info。。。" + info);
                    List<UserSelectItem> listTaskModuleVO = new ArrayList<UserSelectItem>();
                    JSONArray jsarry = new JSONArray(info);
                    for (int i = 0; i < jsarry.length(); i++) {
                        JSONObject jsonObject = jsarry.getJSONObject(i);
                        UserSelectItem vo = new UserSelectItem();
                        // 用户名
                        String userName = Util.getJasonValue(jsonObject, "userName", "");
                        vo.mLeftname = userName;

                        String userId = Util.getJasonValue(jsonObject, "userId", "");
                        vo.mId = userId;

                        String deptName = Util.getJasonValue(jsonObject, "deptName", "");
                        vo.mRightname = deptName;
                        listTaskModuleVO.add(vo);
                    }
                    // As in the other user lookups, the list is returned only after the whole
                    // array decodes.
                    return listTaskModuleVO;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取上级任务.
     *
     * @param otherData
     * @throws OaSocketTimeoutException
     */
    public static List<TaskClassOrParentModuleVO> getParentTask(String otherData) throws OaSocketTimeoutException {

        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "getParentTask", true);
        // Fetches the tasks that can be chosen as a parent for a new task.
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        String result = null;
        String info = null;
        try {
            result = ksoap2.request();
            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            if (type.equals("1")) {
                info = Util.getJasonValue(jbServices, "info", "");
                if (!info.equals("")) {
                    // Candidate parent tasks reuse TaskClassOrParentModuleVO, with taskTitle going
                    // to parentName and taskListId to parentId. The class-name and class-id fields
                    // are left unset.
                    List<TaskClassOrParentModuleVO> listTaskModuleVO = new ArrayList<TaskClassOrParentModuleVO>();
                    JSONArray jsarry = new JSONArray(info);
                    for (int i = 0; i < jsarry.length(); i++) {
                        JSONObject jsonObject = jsarry.getJSONObject(i);
                        TaskClassOrParentModuleVO vo = new TaskClassOrParentModuleVO();
                        // 任务标题
                        String parentName = Util.getJasonValue(jsonObject, "taskTitle", "");
                        vo.setParentName(parentName);
                        // 任务id
                        String taskListId = Util.getJasonValue(jsonObject, "taskListId", "");
                        vo.setParentId(taskListId);
                        listTaskModuleVO.add(vo);
                    }
                    // Returned only after every entry decodes; otherwise the method ends in null.
                    return listTaskModuleVO;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存并发送任务
     *
     * @param keywords        关键字
     * @param categoryId      任务分类id
     * @param beginDate       任务开始时间
     * @param endDate         任务结束时间
     * @param performerId     执行人
     * @param monitorId       监控人
     * @param referenceId     参阅人
     * @param title           任务标题
     * @param content         任务内容
     * @param attachmentList  附件
     * @param parentTaskId    上级任务id
     * @param importantFlg    是否重要任务
     * @param otherData
     * @return String
     * @throws OaSocketTimeoutException
     */
    public static String saveTaskList(String keywords, String categoryId,
                                      String beginDate, String endDate, String performerId, String monitorId,
                                      String referenceId, String title, String content, String attachmentList, String parentTaskId,
                                      String importantFlg, String otherData) throws OaSocketTimeoutException {
        String result = null;
        String info = null;
        // 实例化String类型变量，用于接收基础网址webservice地址
        String WsUrl = App.BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";
        // 创建soap请求，传入方法名
        DataAccessSoap ksoap2 = new DataAccessSoap(WsUrl, WsUrl
                + "WSClientInterface", "saveTaskList", true);
        // All thirteen values are sent as strings, unchanged. Dates, ids and importantFlg must
        // already be in the text form the server expects.
        System.out.println("beginDate。。。" + beginDate);
        System.out.println("endDate。。。" + endDate);
        ksoap2.setProperty("keywords", keywords, PropertyType.TYPE_STRING);
        ksoap2.setProperty("categoryId", categoryId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("beginDate", beginDate, PropertyType.TYPE_STRING);
        ksoap2.setProperty("endDate", endDate, PropertyType.TYPE_STRING);
        ksoap2.setProperty("performerId", performerId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("monitorId", monitorId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("referenceId", referenceId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("title", title, PropertyType.TYPE_STRING);
        ksoap2.setProperty("content", content, PropertyType.TYPE_STRING);
        System.out.println("attachmentList。。。" + attachmentList);
        ksoap2.setProperty("attachmentList", attachmentList, PropertyType.TYPE_STRING);
        ksoap2.setProperty("parentTaskId", parentTaskId, PropertyType.TYPE_STRING);
        ksoap2.setProperty("importantFlg", importantFlg, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", otherData, PropertyType.TYPE_STRING);
        try {
            result = ksoap2.request();
            System.out.println("保存。。。" + result);
            JSONObject jbServices = new JSONObject(result);
            String type = Util.getJasonValue(jbServices, "type", "");
            // There are three outcomes: "success" for type "1", the server's info text for type
            // "0", and null for any other type or a caught error. Callers must compare the result
            // with "success", because a non-null value may be an error message.
            if (type.equals("1")) {
                return "success";
            } else if (type.equals("0")) {
                // The info text is returned as is, without the second JSON parse the read methods
                // apply to info.
                info = Util.getJasonValue(jbServices, "info", "");
                return info;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OaSocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
