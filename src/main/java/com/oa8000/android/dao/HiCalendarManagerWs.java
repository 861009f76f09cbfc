/*
 * Calls the calendar actions of a SOAP web service at App.BASE_URL + "WSClientInterface" and turns
 * the JSON replies into calendar, reminder and permission objects. Each method follows the same
 * pattern: build a DataAccessSoap for one action name, set string properties, call request(), then
 * read the reply's "info" field. getCalendarData merges a calendar list cached in
 * SharedPreferences with the entries the server returns, rebuilds the static
 * CalendarActivity.cycleMap of recurring child entries, and writes the merged list and a server
 * timestamp back to the cache. A socket timeout is rethrown to the caller, while any other
 * exception is printed and whatever result was built so far is returned.
 */
package com.oa8000.android.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.oa8000.android.App;
import com.oa8000.android.dao.DataAccessSoap.PropertyType;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.CalendarVO;
import com.oa8000.android.model.HiAwokeSetup;
import com.oa8000.android.model.HiCycleSetup;
import com.oa8000.android.ui.calendar.CalendarActivity;
import com.oa8000.android.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls share no state here apart from the
 * SharedPreferences cache and CalendarActivity.cycleMap used by getCalendarData.
 */
public class HiCalendarManagerWs extends BaseWs {

    /**
     * 获得日历
     * 
     * @param mContext
     * @param clear
     * @return
     */
    public static List<CalendarVO> getCalendarData(Context mContext,
            boolean clear) throws OaSocketTimeoutException{
        // cycleMap is static and shared with CalendarActivity, so it is emptied before being
        // rebuilt from the cache and the server reply; if parsing fails midway, it keeps only the
        // entries added before the failure.
        CalendarActivity.cycleMap.clear();
        // Mode 0 is private mode; keys are prefixed with App.BASE_DOMAIN + App.USER_ID so each
        // server and user pair has its own cached list and timestamp.
        SharedPreferences cear = mContext.getSharedPreferences("Calendar", 0);
        if (clear) {// 如果是刷新数据,清除cear中关于calendar的信息
            // Clearing wipes every key in the "Calendar" file, for all users, so the timestamp
            // read next is "" and the cached list starts empty.
            cear.edit().clear().commit();
        }
        // 最終更新日付、日历数据
        SharedPreferences.Editor editor = cear.edit();
        // A JSON array text written by this method at the end, with times in the "yyyy-MM-dd
        // HH:mm:ss" form that sdf parses below.
        String listCalendar = cear.getString(App.BASE_DOMAIN + App.USER_ID
                + "listCalendar", "");
        // The last stored server time; it is sent as the "date" property, and the reply is then
        // applied on top of the cache by detail id.
        String time = cear.getString(App.BASE_DOMAIN + App.USER_ID
                + "timeCalendar", "");
        final String SOAPACTION = "getPersonAllCalendar";
        List<CalendarVO> list = null;
        // The same pattern both parses the cached times and formats them when writing back, so the
        // cache round-trips.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "WSClientInterface", SOAPACTION, true);
        ksoap2.setProperty("date", time, PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", null, PropertyType.TYPE_STRING);
        String dateS = null;
        String serverTime = null;

        // Keyed by calendarDetailId; cached entries go in first, then server entries with the same
        // id replace or remove them, so the server version wins. Being a HashMap, the output order
        // is not the input order.
        Map<String, CalendarVO> map = new HashMap<String, CalendarVO>();

        try {
            String result = ksoap2.request();
            JSONObject jo = new JSONObject(result);
            // info is either a bare JSON array of entries, which carries no server time, or an
            // object holding serverTime and calendarAry.
            String j = jo.getString("info");
            JSONArray ja = null;
            if (j.startsWith("[")) {
                ja = new JSONArray(j);
            } else if (j.startsWith("{")) {
                JSONObject job = new JSONObject(j);
                serverTime = Util.getJasonValue(job, "serverTime", "");
                String calendarJSONAry=Util.getJasonValue(job, "calendarAry", "");
                // A missing or empty calendarAry leaves ja null, so the server loop below is
                // skipped and only the cached entries are returned.
                if(calendarJSONAry!=null&&!"".equals(calendarJSONAry)){
                	ja=new JSONArray(calendarJSONAry);
                }
            }
            JSONArray jaCalendar;
            // The list is filled only in the final loop, so a failure before that loop returns an
            // empty list, and a failure before this line returns null.
            list = new ArrayList<CalendarVO>();
            // Cached fields are read with getString, which throws JSONException on a missing key;
            // that aborts the whole merge into the generic catch and nothing is saved back.
            if (listCalendar != null && !"".equals(listCalendar)) {
                jaCalendar = new JSONArray(listCalendar);
                for (int index = 0; index < jaCalendar.length(); index++) {
                    JSONObject joTemp = (JSONObject) jaCalendar.get(index);
                    CalendarVO cal = new CalendarVO();
                    cal.setCalendarDetailId(joTemp.getString("calendarDetailId"));
                    cal.setAuthor(joTemp.getString("author"));
                    cal.setAuthorName(joTemp.getString("authorName"));
                    if(!"".equals(Util.getJasonValue(joTemp, "state", ""))){
                    	cal.setState(Integer.parseInt(Util.getJasonValue(joTemp, "state", "")));
                    }
                    Date starTime = sdf.parse(joTemp.getString("startTime"));
                    cal.setStartTime(starTime);
                    Date overTime = sdf.parse(joTemp.getString("overTime"));
                    cal.setOverTime(overTime);
                    cal.setIsFullDayCalendar(Integer.parseInt(joTemp
                            .getString("isFullDayCalendar")));
                    cal.setUserId(joTemp.getString("userId"));
                    cal.setUserName(Util.getJasonValue(joTemp, "userName", ""));
                    cal.setParentId(joTemp.getString("parentId"));
                    if(!"".equals(Util.getJasonValue(joTemp, "awokeTimeslice", ""))){
                    	cal.setAwokeTimeslice(Integer.parseInt(joTemp
                            .getString("awokeTimeslice")));
                    }
                    cal.setAwokeConfig(joTemp.getString("awokeConfig"));
                    cal.setCalendarCircleType(Integer.parseInt(joTemp
                            .getString("calendarCircleType")));
                    if(!"".equals(Util.getJasonValue(joTemp, "calendarCircleDetail", ""))){
                    	cal.setCalendarCircleDetail(Integer.parseInt(joTemp
                            .getString("calendarCircleDetail")));
                    }
                    cal.setMemo(joTemp.getString("memo"));
                    map.put(cal.getCalendarDetailId(), cal);
                    // Recurring child rule: the parent id is not "ROOT", the circle type is
                    // non-zero, the state is 0 and no delete flag is set.
                    if (!"ROOT".equalsIgnoreCase(cal.getParentId())
                            && cal.getCalendarCircleType() != 0
                            && cal.getState() == 0 && cal.getFlag() == null) {
                        // Each parent id gets its own inner map of child entries, keyed by detail
                        // id, created on first use.
                        if (CalendarActivity.cycleMap.get(cal.getParentId()) == null) {
                            CalendarActivity.cycleMap.put(cal.getParentId(),
                                    new HashMap<String, CalendarVO>());
                        }
                        CalendarActivity.cycleMap.get(cal.getParentId()).put(
                                cal.getCalendarDetailId(), cal);

                    }
                }
            }
            /* ====缓存结束==== */

            for (int i = 0; ja != null && i < ja.length(); i++) {
                CalendarVO cal = new CalendarVO();
                JSONObject _jo = (JSONObject) ja.get(i);
                cal.setCalendarDetailId(Util.getJasonValue(_jo,
                        "calendarDetailId", ""));
                cal.setAuthor(Util.getJasonValue(_jo, "author",
                        ""));
                cal.setAuthorName(Util.getJasonValue(_jo, "authorName", ""));
                // A missing state defaults to 0, which counts as active in the recurring rule
                // below.
                if(!"".equals(Util.getJasonValue(_jo, "state", ""))){
                	cal.setState(Integer.parseInt(Util.getJasonValue(_jo, "state", "")));
                }else{
                	cal.setState(0);
                }

                 // Server times, unlike cached ones, are nested JSON objects whose "time" field is
                 // a millisecond count that goes straight into Date.
                 JSONObject jtime = new JSONObject(Util.getJasonValue(_jo,
                 "startTime", ""));
                 String sTime = Util.getJasonValue(jtime, "time", "");
                 Date startTime = new Date(Long.parseLong(sTime));

                 cal.setStartTime(startTime);

                 JSONObject otime = new JSONObject(Util.getJasonValue(_jo,
                 "overTime", ""));
                 String oTime = Util.getJasonValue(otime, "time", "");
                 Date overTime = new Date(Long.parseLong(oTime));
                 cal.setOverTime(overTime);

                // isFullDayCalendar has no empty check, so an empty value throws
                // NumberFormatException, which ends the merge in the generic catch.
                cal.setIsFullDayCalendar(Integer.parseInt(Util.getJasonValue(_jo, "isFullDayCalendar", "")));
                cal.setUserId(Util.getJasonValue(_jo, "userId",""));
                cal.setUserName(Util.getJasonValue(_jo, "userName",""));
                cal.setParentId(Util.getJasonValue(_jo, "parentId",""));
                
                // A missing circle type becomes 0, which keeps the entry out of cycleMap.
                if(!"".equals(Util.getJasonValue(_jo, "calendarCircleType", ""))){
                	 cal.setCalendarCircleType(Integer.parseInt(Util.getJasonValue(_jo,"calendarCircleType", "")));
				}else{
					cal.setCalendarCircleType(0);
				}
                if(!"".equals(Util.getJasonValue(_jo, "calendarCircleDetail", ""))){
                	cal.setCalendarCircleDetail((Integer.parseInt(Util.getJasonValue(_jo,"calendarCircleDetail", ""))));
				}
                if(!"".equals(Util.getJasonValue(_jo, "awokeTimeslice", ""))){
                	cal.setAwokeTimeslice(Integer.parseInt(Util.getJasonValue(_jo, "awokeTimeslice", "")));
				}
                cal.setAwokeConfig(Util.getJasonValue(_jo, "awokeConfig", ""));
                cal.setMemo(Util.getJasonValue(_jo, "memo", ""));
                // flag，值为-1，标记为删除
                if (Util.getJasonValue(_jo, "flag", "").equals("-1")) {
                    cal.setFlag(Integer.parseInt(Util.getJasonValue(_jo, "flag",
                            "")));
                }

              
                if (!"ROOT".equalsIgnoreCase(cal.getParentId())
                        && cal.getCalendarCircleType() != 0
                        && cal.getState() == 0 && cal.getFlag() == null) {
                    if (CalendarActivity.cycleMap.get(cal.getParentId()) == null) {
                        CalendarActivity.cycleMap.put(cal.getParentId(),
                                new HashMap<String, CalendarVO>());
                    }
                    CalendarActivity.cycleMap.get(cal.getParentId()).put(
                            cal.getCalendarDetailId(), cal);

                } else if ((!"ROOT".equalsIgnoreCase(cal
                        .getParentId())
                        && cal.getCalendarCircleType() != 0
                        && cal.getState() == 1 ||
                		(!"ROOT".equalsIgnoreCase(cal
                        .getParentId())
                        && cal.getCalendarCircleType() != 0
                        && cal.getFlag() != null
                        &&cal.getFlag()==-1))
                        && CalendarActivity.cycleMap.get(cal.getParentId()) != null
                        && CalendarActivity.cycleMap.get(cal.getParentId()).get(
                                cal.getCalendarDetailId()) != null) {
                    CalendarActivity.cycleMap.get(cal.getParentId()).remove(
                            cal.getCalendarDetailId());
                }
              
              //如果为删除的日历则删除
                if (Util.getJasonValue(_jo, "flag", "").equals("-1")) {
                    map.remove(cal.getCalendarDetailId());
                } else {
                    map.put(cal.getCalendarDetailId(), cal);
                }

            }
            // Serializes the merged map back to the cache format; the for-loop update clause adds
            // each entry to list after its JSON object is built.
            Iterator it = map.keySet().iterator();
            JSONObject obj = new JSONObject();
            JSONArray jayCalendar = new JSONArray();
            for (CalendarVO c; it.hasNext(); list.add(c)) {
                c = map.get(it.next());
                JSONObject o = new JSONObject();
                o.put("calendarDetailId", c.getCalendarDetailId());
                o.put("author", c.getAuthor());
                o.put("authorName", c.getAuthorName());
                // Start and over times must be non-null here, since format throws on null.
                String startTime = sdf.format(c.getStartTime());
                o.put("startTime", startTime);
                String overTime = sdf.format(c.getOverTime());
                o.put("overTime", overTime);
                o.put("isFullDayCalendar", c.getIsFullDayCalendar());
                o.put("userId", c.getUserId());
                o.put("state", c.getState());
                o.put("userName", c.getUserName());
                o.put("awokeTimeslice", c.getAwokeTimeslice());
                o.put("awokeConfig", c.getAwokeConfig());
                o.put("parentId", c.getParentId());
                o.put("calendarCircleType", c.getCalendarCircleType());
                // Omitted when null; the cache reader treats calendarCircleDetail as optional.
                if(c.getCalendarCircleDetail()!=null){
                o.put("calendarCircleDetail", c.getCalendarCircleDetail());
                }
                o.put("memo", c.getMemo());
                jayCalendar.put(o);
            }

            // Wrapping the array in an object and reading it back as a string yields the array's
            // JSON text for storage.
            obj.put("jsonList", jayCalendar);
            listCalendar = obj.getString("jsonList");
            if (serverTime != null && !serverTime.equals("")) {
                // serverTime holds six underscore-separated parts; "1_2_3_4_5_6" becomes "1-2-3
                // 4:5:6". Fewer than six parts throws and skips the save. Every pass of the loop
                // builds the same string from the first six parts.
                String[] s = serverTime.split("_");
                for (int i = 0; i < s.length; i++) {
                    dateS = s[0] + "-" + s[1] + "-" + s[2] + " " + s[3] + ":"
                            + s[4] + ":" + s[5];

                }

            }
            System.out.println("dateS\u3002\u3002\u3002" + dateS);
            // Both keys are committed together; the stored time is dateS, which stays null when
            // the reply had no serverTime.
            editor.putString(App.BASE_DOMAIN + App.USER_ID + "listCalendar",
                    listCalendar);
            editor.putString(App.BASE_DOMAIN + App.USER_ID + "timeCalendar",
                    dateS);
            editor.commit();
        } catch (OaSocketTimeoutException e){
        	throw e;
		}catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 检查是否有权限查看其他人日历
     * 
     * @return
     */
    public static int getCheckOtherCalendarFlg() throws OaSocketTimeoutException {
        final String SOAPACTION = "getCheckOtherCalendarFlg";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "WSClientInterface", SOAPACTION, true);
        ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);
        // Defaults to 0 when info is empty or the call fails for a reason other than a timeout.
        int flg = 0;
        try {
            String result = ksoap2.request();
            JSONObject jo = new JSONObject(result);
            String j = jo.getString("info");
            if (j != null && !"".equals(j)) {
                // A non-numeric info throws NumberFormatException here, which is printed, and 0 is
                // returned.
                flg = Integer.parseInt(j);
            }
        } catch (OaSocketTimeoutException e){
        	throw e;
		}catch (Exception e) {
            e.printStackTrace();
        }
        return flg;
    }

    /**
     * 获取可查看日程用户信息
     * 
     * @return
     */
    public static String [] getCheckOtherCalendarUserList() throws OaSocketTimeoutException {
        final String SOAPACTION = "getCalendarSelectIdList";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "WSClientInterface", SOAPACTION, true);
        ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);
        // Slot 0 gets the user ids and slot 1 the names, each followed by ";"; two users u1/A and
        // u2/B give "u1;u2;" and "A;B;". An empty list leaves both slots null.
        String[] userList = new String[2];
        try {
            String result = ksoap2.request();
            JSONObject jo = new JSONObject(result);
            String j = jo.getString("info");
            // info must be JSON array text; anything else fails here and both slots stay null.
            JSONArray jar=new JSONArray(j);
            for(int i=0;i<jar.length();i++){
            	JSONObject temp=(JSONObject)jar.get(i);
            	if(userList[0]!=null){
            		userList[0]+=Util.getJasonValue(temp, "userId", "")+";";
            	}else{
            		userList[0]=Util.getJasonValue(temp, "userId", "")+";";
            	}
            	if(userList[1]!=null){
            		userList[1]+=Util.getJasonValue(temp, "userName", "")+";";
            	}else{
            		userList[1]=Util.getJasonValue(temp, "userName", "")+";";
            	}
            }
        } catch (OaSocketTimeoutException e){
        	throw e;
		}catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * 新建日历
     */
    public static CalendarVO getCalendarObject() throws OaSocketTimeoutException  {
        // The createCalendar action returns a server-side template; its ids, awoke config, company
        // and audit fields are combined with local defaults below.
        String SOAPACTION = "createCalendar";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                + "WSClientInterface", SOAPACTION, true);
        ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);
        CalendarVO calen = null;
        try {
            String result = ksoap2.request();
            JSONObject jo = new JSONObject(result);
            String j = jo.getString("info");
            /* 解析数据 */
            calen = new CalendarVO();
            JSONObject _jso = new JSONObject(j);
            // New entries are authored by the current user, not recurring (null circle type),
            // state 0 and not full-day, with only the owner receiving reminders.
            calen.setAuthor(App.USER_ID);
            calen.setParentId("");
            calen.setLinkman("");
            calen.setLinkMode("");
            calen.setGotoAddress("");
            calen.setState(0);
            calen.setImportant(0);
            calen.setIsFullDayCalendar(0);
            calen.setUserId("");
            calen.setCalendarCircleType(null);
            calen.setCalendarCircleDetail(null);
            calen.setCalendarTypeId(Util.getJasonValue(_jso, "calendarTypeId", ""));
            calen.setCalendarTypeFlg(1);
            calen.setCalendarIndexId(Util.getJasonValue(_jso, "calendarIndexId", ""));
            calen.setAwokeConfig(Util.getJasonValue(_jso, "awokeConfig", ""));
            calen.setIsAuthorRecieveAwoke(0);
            calen.setIsOwnerRecieveAwoke(1);
            calen.setCompanyId(Util.getJasonValue(_jso, "companyId", ""));
 
            // createTime and updateTime come as nested objects with a millisecond "time" field,
            // like the times in getCalendarData.
            JSONObject ctime = new JSONObject(Util.getJasonValue(_jso,
                    "createTime", ""));
            String createTime = Util.getJasonValue(ctime, "time", "");
            Date creaTime = new Date(Long.parseLong(createTime));

            calen.setCreateTime(creaTime);
 
            calen.setCreateUserId(Util.getJasonValue(_jso, "createUserId", "")); 

            JSONObject utime = new JSONObject(Util.getJasonValue(_jso,
                    "updateTime", ""));
            String updateTime = Util.getJasonValue(utime, "time", "");
            Date upTime = new Date(Long.parseLong(updateTime));

            calen.setUpdateTime(upTime);
            calen.setUpdateUserId(Util.getJasonValue(_jso, "updateUserId", ""));

        } catch (OaSocketTimeoutException e){
        	throw e;
		}catch (Exception e) {
            e.printStackTrace();
        }
        return calen;
    }

    /**
     * 保存日历
     * 
     * @param calendar
     * @param awokeSetup
     * @param cycleSetup
     * @return
     */
    public static String saveCalendar(CalendarVO calendar, HiAwokeSetup awokeSetup, HiCycleSetup cycleSetup) throws OaSocketTimeoutException {
        // Builds three JSON objects (calendar, reminder, recurrence) that are sent as separate
        // string properties to saveCalendarForCell.
        JSONObject awokeSetupData = new JSONObject();
        JSONObject cycleSetupData = new JSONObject();
        JSONObject calendarData = new JSONObject();
        
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        try {
		    // Every declared method of the runtime class whose name starts with "get" is called
		    // with no arguments and stored under its decapitalized suffix, for example getMemo
		    // becomes "memo". Only methods declared on that class are included, not inherited
		    // ones.
		    Method[] methods = calendar.getClass().getDeclaredMethods(); 
		    for(Method getMethod : methods){  
		        String fieldName = "";
		        boolean getMethodFlg = false;
		        if(getMethod.getName().startsWith("get")){  
		            getMethodFlg = true;  
		            fieldName = getMethod.getName().substring(3);  
		        }
		        if(getMethodFlg){  
		            fieldName = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1);  
		            try {
		                // Getters whose key ends in "Time" are skipped because those Date values
		                // are formatted explicitly below.
		                if (!fieldName.endsWith("Time")){
		                    calendarData.put(fieldName, getMethod.invoke(calendar)); 
	                    }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
		        }
		    }
		    
		    // createTime and updateTime are formatted without a null check, so both must be set,
		    // as getCalendarObject does.
		    calendarData.put("createTime", sd.format(calendar.getCreateTime()));
		    calendarData.put("updateTime", sd.format(calendar.getUpdateTime()));
		    if(calendar.getStartTime() != null && !"".equals(calendar.getStartTime())){
		        calendarData.put("startTime", sd.format(calendar.getStartTime()));
            }
		    
		    if(calendar.getOverTime() != null && !"".equals(calendar.getOverTime())){
		        calendarData.put("overTime", sd.format(calendar.getOverTime()));
            }
		    
		    // actualEndTime is always present in the payload, as an empty string when unset.
		    if(calendar.getActualEndTime() != null && !"".equals(calendar.getActualEndTime())){
		        calendarData.put("actualEndTime", sd.format(calendar.getActualEndTime()));
            }else{
                calendarData.put("actualEndTime", "");
            }
		    
		    calendarData.put("awokeTime", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // With a null awokeSetup the reminder payload stays an empty object, "{}".
        if (awokeSetup != null) {
            try {
                Method[] methods = awokeSetup.getClass().getDeclaredMethods(); 
                for(Method getMethod : methods){  
                    String fieldName = "";
                    boolean getMethodFlg = false;
                    if(getMethod.getName().startsWith("get")){  
                        getMethodFlg = true;  
                        fieldName = getMethod.getName().substring(3);  
                    }
                    if(getMethodFlg){  
                        fieldName = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1);  
                        try {
                            awokeSetupData.put(fieldName, getMethod.invoke(awokeSetup)); 
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // These flags are public fields, not getters, so the reflection loop misses them
                // and they are added explicitly.
                awokeSetupData.put("beforeFlg", awokeSetup.beforeFlg);
                awokeSetupData.put("endFlg", awokeSetup.endFlg);
                awokeSetupData.put("beyondFlg", awokeSetup.beyondFlg);
                awokeSetupData.put("sendByMsg", awokeSetup.sendByMsg);
                awokeSetupData.put("sendBySms", awokeSetup.sendBySms);
                awokeSetupData.put("sendByMail", awokeSetup.sendByMail);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
		
		// Only these five recurrence fields are sent; a null cycleSetup leaves "{}".
		if (cycleSetup != null) {
			try {
				cycleSetupData.put("cycleStart", cycleSetup.getCycleStart());
				cycleSetupData.put("lonelyCalendarMinutes", cycleSetup.getLonelyCalendarMinutes());
				cycleSetupData.put("cycleDistanceMinutes", cycleSetup.getCycleDistanceMinutes());
				cycleSetupData.put("cycleType", cycleSetup.getCycleType());
				cycleSetupData.put("weekDay", cycleSetup.getWeekDay());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// 日历数据json对象序列化
		String calendarSO = calendarData.toString();
		// 周期性数据json对象序列化
		String cycleSO = cycleSetupData.toString();
		// 提醒数据json对象序列化
		String awokeSO = awokeSetupData.toString();

        String re = null;
        final String SOAPACTION="saveCalendarForCell";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                 + "WSClientInterface", SOAPACTION, true);
        ksoap2.setProperty("calendarData", calendarSO,PropertyType.TYPE_STRING);
        ksoap2.setProperty("awokeSetupData", awokeSO,PropertyType.TYPE_STRING);
        ksoap2.setProperty("cycleSetupData", cycleSO, PropertyType.TYPE_STRING);
        // The calendar's own userId value is passed as userIdList.
        ksoap2.setProperty("userIdList", calendar.getUserId(),PropertyType.TYPE_STRING);
        // The save is always requested with updateCycleCalendarFlg "false".
        ksoap2.setProperty("updateCycleCalendarFlg", "false",PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", "", PropertyType.TYPE_STRING);
        try {
            String result = ksoap2.request();
            JSONObject jo = new JSONObject(result);
            System.out.println("jo----->"+jo);
            // Returns the raw info string; it is null after any failure other than a timeout, and
            // a reply without info also fails here.
            re = jo.getString("info");
        } catch (OaSocketTimeoutException e){
        	throw e;
		}catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /** 获取日历的提醒配置
     * @param calendarId
     * @return
     * @throws OaSocketTimeoutException 
     */
    public static HiAwokeSetup getAwokeSetup(String calendarId) throws OaSocketTimeoutException{
        String SOAPACTION="getAwokeSetupForCalendar";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                 + "WSClientInterface", SOAPACTION, true);
        // calendarId selects whose reminder settings the getAwokeSetupForCalendar action returns.
        ksoap2.setProperty("calendarId", calendarId,PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", "",PropertyType.TYPE_STRING);
        HiAwokeSetup awokeSetup = null;
        try {
            String result = ksoap2.request();
            
            JSONObject jo = new JSONObject(result);
           
            String j = jo.getString("info");
            JSONObject jobj=new JSONObject(j);
            
            // Created only after info parses as an object, so null means the call or parsing
            // failed, while a later failure returns a partly filled setup.
            awokeSetup =new HiAwokeSetup();
            
                // Only the string "1" turns a flag on; a missing or other value leaves it false.
                if ("1".equals(Util.getJasonValue(jobj, "beforeFlg", ""))) {
                    awokeSetup.beforeFlg = true;

                } else {
                    awokeSetup.beforeFlg = false;

                }
                if ("1".equals(Util.getJasonValue(jobj, "endFlg", ""))) {
                    awokeSetup.endFlg = true;

                } else {
                    awokeSetup.endFlg = false;

                }
                if ("1".equals(Util.getJasonValue(jobj, "beyondFlg", ""))) {
                    awokeSetup.beyondFlg = true;

                } else {
                    awokeSetup.beyondFlg = false;

                }
                // Minute values are set only when present; absent ones keep HiAwokeSetup's own
                // defaults.
                if(!"".equals(Util.getJasonValue(jobj, "startBeforeMins", ""))){
                    awokeSetup.setStartBeforeMins(Integer.parseInt(Util.getJasonValue(jobj, "startBeforeMins", "")));
                }
                if(!"".equals(Util.getJasonValue(jobj, "endBeforeMins", ""))){
                    awokeSetup.setEndBeforeMins(Integer.parseInt(Util.getJasonValue(jobj, "endBeforeMins", "")));
                }
                if(!"".equals(Util.getJasonValue(jobj, "beyondMins", ""))){
                    awokeSetup.setBeyondMins(Integer.parseInt(Util.getJasonValue(jobj, "beyondMins", "")));
                }

        } catch (OaSocketTimeoutException e){
        	throw e;
		}catch (Exception e) {
            e.printStackTrace();
        }
        return awokeSetup;
    }

    /** 完成日历
     * @param calendarId
     * @return
     */
    public static String finishCalendar(String calendarId)throws OaSocketTimeoutException{
        String returnResult=null;
        String SOAPACTION="finishCalendar";
        DataAccessSoap ksoap2 = new DataAccessSoap(App.BASE_URL, App.BASE_URL
                 + "WSClientInterface", SOAPACTION, true);
        ksoap2.setProperty("calendarId", calendarId,PropertyType.TYPE_STRING);
        ksoap2.setProperty("otherData", "",PropertyType.TYPE_STRING);
        try {
            String result = ksoap2.request();
            
            JSONObject jo = new JSONObject(result);
           
            // Read with an empty default, so a reply without info gives "", while a failure other
            // than a timeout gives null.
            returnResult = Util.getJasonValue(jo, "info", "");

        } catch (OaSocketTimeoutException e){
        	throw e;
		}catch (Exception e) {
            e.printStackTrace();
        }
        return returnResult;        
    }
}
