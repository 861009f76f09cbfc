/*
 * Keeps a local SQLite store of chat messages and of conversation summary rows, each in a table
 * whose name ends with App.BASE_KEY. getMessageDB hands out one shared instance. Its constructor
 * opens the database file and creates both tables, and later calls reuse it until setMessageNull
 * or a creation failure drops it. Message rows are written by saveMsg, changed or removed by _id,
 * and read back a page at a time, counted, or filtered down to image file names. Summary rows are
 * written by saveChatNew and read as lists, by id, or as a map keyed by user, peer or group and
 * type.
 */
package com.oa8000.android.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oa8000.android.App;
import com.oa8000.android.model.ChatNewItemVO;
import com.oa8000.android.model.MessageItemVO;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MessageDB
 * @Description: 聊天信息数据库
 */
public class MessageDB {

	public static final String MSG_DBNAME = "message.db"; // 数据库名称
	/**
	 * Set only after the constructor's one retry has also failed. Once true, getMessageDB returns
	 * null on every call, and nothing shown clears it.
	 */
	private static boolean createDbError = false;
	private static MessageDB mDB = null;
	/**
	 * Holds the context passed when an instance is first built; later calls that find mDB set
	 * leave it unchanged.
	 */
	private static Context context = null;
	private SQLiteDatabase db;
	/**
	 * Lazily builds the single instance under the class lock, and the lock is reentrant so the
	 * constructor's retry can call back in. A failed build still assigns mDB before the
	 * createDbError check, so that check is what turns the failure into a null result for the
	 * caller.
	 */
	public static synchronized MessageDB getMessageDB(final Context mContext) {
		if (mDB == null) {
			context = mContext;
			mDB = new MessageDB(mContext);
		}
		if(createDbError){
			mDB = null;
		}
		
		return mDB;
	}
	/**
	 * Only forgets the cached instance; closing the database is a separate call. The next
	 * getMessageDB builds a new instance, whose table names pick up the current App.BASE_KEY.
	 */
	public static void setMessageNull(){
		if(mDB!=null){
			mDB = null;
		}
	}
	/**
	 * The field initializers for chatTableName and chatNewTableName run before this body, so both
	 * names already hold App.BASE_KEY when the CREATE statements execute.
	 */
	private MessageDB(Context context){
		try{
			db = context.openOrCreateDatabase(MSG_DBNAME, Context.MODE_PRIVATE, null);
			// IF NOT EXISTS makes repeated construction harmless. The reserve columns are
			// declared, but no shown insert fills them.
			db.execSQL("CREATE table IF NOT EXISTS " + chatTableName
				+ "(_id VARCHAR(24) PRIMARY KEY ,sender VARCHAR(24),receiver VARCHAR(24),"
				+ "send_name VARCHAR(255),receiver_name VARCHAR(255),chat_time VARCHAR(255),"
				+ "create_time VARCHAR(255),content VARCHAR(255),group_id VARCHAR(24),"
				+ "img_path VARCHAR(255),voice_path VARCHAR(255),voice_length Integer,"
				+ "client_id VARCHAR(24),receiver_state Integer,read_state Integer,"
				+ "download_path VARCHAR(24),html_content VARCHAR(24),type Integer,reserve_1 VARCHAR(255),reserve_2 VARCHAR(255),"
				+ "reserve_3 VARCHAR(255),reserve_4 TEXT,reserve_5 TEXT)");
			
			db.execSQL("CREATE table IF NOT EXISTS " + chatNewTableName
				+ "(_id VARCHAR(24) PRIMARY KEY ,sender VARCHAR(24),sender_name VARCHAR(24),type_flg Integer,group_id VARCHAR(24),"
				+ "group_name VARCHAR(255),content VARCHAR(255),send_time VARCHAR(255),create_time VARCHAR(255),update_time VARCHAR(255),"
				+ "uncheck_num Integer,user_id VARCHAR(24),reserve_1 VARCHAR(255))");
		}catch(Exception e){
			// 首次失败时过滤表名中的非法字符后重试一次
			if(!catchException){
				// The retry runs as a nested getMessageDB call. mDB is still null at this point,
				// so that call constructs a second instance whose field initializers read the
				// filtered App.BASE_KEY. If that construction throws too, catchException is
				// already true, so it takes the else branch instead.
				catchException=true;
				// Filtering rewrites App.BASE_KEY for the whole app, so every later instance uses
				// the filtered table names as well.
				App.BASE_KEY = Util.stringFilter(App.BASE_KEY);
				// This instance is renamed too, because it, not the nested one, is the instance
				// the outer getMessageDB call stores.
				chatTableName = "chat_"+App.BASE_KEY+" ";
				chatNewTableName = "chat_new_"+App.BASE_KEY+" ";
				getMessageDB(context);
				// Cleared so that a later construction, for example after setMessageNull, gets its
				// own single retry.
				catchException=false;
				// The nested instance is closed and discarded. What it leaves behind is the tables
				// created under the filtered names.
				if(mDB!=null){
					mDB.close();
					mDB = null;
				}
			}else{
				// Second failure: with createDbError set, getMessageDB returns null from now on,
				// and the user is told through App.baseAct that chat cannot be used.
				createDbError = true;
				App.baseAct.alertTimeout("因未知原因导致聊天数据库无法创建，无法正常使用聊天功能");
			}
		}
		
	}

	private String[] chatNewCols = { "_id", "sender", "sender_name", "group_name", "type_flg",
			"group_id", "content", "send_time", "uncheck_num", "user_id" };
	
	/**
	 * Built from App.BASE_KEY when the object is constructed, so each key gets its own pair of
	 * tables in the same file. The trailing space separates the name from the SQL appended after
	 * it.
	 */
	private String chatTableName = "chat_"+App.BASE_KEY+" ";
	private String chatNewTableName = "chat_new_"+App.BASE_KEY+" ";
	/**
	 * This is shared, so the nested instance built during a retry sees it set.
	 */
	private static boolean catchException;
	/**
	 * Inserts one message with 18 bound values and leaves the reserve columns NULL. An existing
	 * _id violates the primary key, and execSQL reports this as an SQLException rather than
	 * replacing the row.
	 */
	public void saveMsg(MessageItemVO entity) {
		db.execSQL(
						"insert into "
								+ chatTableName
								+ " (_id,sender,receiver,send_name,receiver_name,chat_time,create_time,"
								+ "content,group_id,img_path,voice_path,voice_length,client_id,receiver_state,"
								+ "read_state,download_path,html_content,type) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {
								entity.getMessageId(), 
								entity.getSender(),
								entity.getReceiver(), 
								entity.getSenderName(), 
								entity.getReceiverName(), 
								entity.getChatTime(), 
								entity.getCreateTime(), 
								entity.getMessage(), 
								entity.getGroupId(),
								entity.getImgPath(),
								entity.getVoicePath(),
								entity.getVoiceLength(),
								entity.getClientId(),
								entity.getReceiverState(),
								entity.getReadState(),
								entity.getDownLoadPath(),
								entity.getHtmlMessage(),
								entity.getType()
								});
	}

	/**
	 * Uses the same insert pattern for a summary row: twelve bound values, reserve_1 left NULL,
	 * and a duplicate _id throws. hasChatNew lets a caller check first, and updateChatNew changes
	 * an existing row.
	 */
	public void saveChatNew(ChatNewItemVO entity) {
		System.out.println("entity。。"+entity.getId());
		db.execSQL(
				"insert into " + chatNewTableName
						+ " (_id,sender,sender_name,type_flg,group_id,group_name,content," +
								"send_time,create_time,update_time,uncheck_num,user_id) " +
								"values(?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { entity.getId(),
						entity.getSenderId(),
						entity.getSenderName(),
						entity.getTypeFlg(),
						entity.getGroupId(),
						entity.getGroupName(),
						entity.getContent(),
						entity.getSendTime(),
						entity.getCreateTime(),
						entity.getUpdateTime(),
						entity.getUncheckNum(), 
						entity.getUserId()});
	}

	/**
	 * The sql argument is placed verbatim after SET, so it must be a complete assignment list such
	 * as "read_state=1". Only the id is bound as a parameter.
	 */
	public void updateMsg(String sql,String id){
		db.execSQL("update "+chatTableName+" set "+sql+" where _id=?", new Object[]{ id });
	}
	public void updateChatNew(String sql,String id){
		db.execSQL("update "+chatNewTableName+" set "+sql+" where _id=?", new Object[]{ id });
	}
	/**
	 * Rewrites only content, uncheck_num, send_time and update_time on the row with the item's
	 * _id. It returns the number of rows changed: 0 when no such row exists, otherwise 1, because
	 * _id is the primary key.
	 */
	public int updateChatNew(ChatNewItemVO chatNew){
		ContentValues contents = new ContentValues();
		contents.put("content",chatNew.getContent());
		contents.put("uncheck_num",chatNew.getUncheckNum());
		contents.put("send_time",chatNew.getSendTime());
		contents.put("update_time",chatNew.getUpdateTime());
		return db.update(chatNewTableName, contents, "_id=?", new String[]{chatNew.getId()});
	}
	public void deleteMsg(String id) {
		db.execSQL("delete from " + chatTableName + " where _id=?", new Object[]{ id });
	}

	public void deleteChatNew(String id) {
		db.execSQL("delete from " + chatNewTableName + " where _id=?", new Object[]{ id });
	}
	/**
	 * Empties this key's message table only; tables for other keys in the same file are kept.
	 */
	public void deleteAllMsg() throws Exception{
		db.execSQL("delete from " + chatTableName);
	}
	public void deleteAllChatNew() throws Exception{
		db.execSQL("delete from " + chatNewTableName);
	}
	/**
	 * Returns one page of up to ten messages in ascending create_time order. With an empty groupId
	 * it matches direct messages in either direction whose group_id is the empty string; otherwise
	 * it matches every message of that group. A null groupId throws from equals.
	 */
	public List<MessageItemVO> getMsg(String sender, String receiver,
			int pager, String groupId) {
		List<MessageItemVO> list = new LinkedList<MessageItemVO>();

		Cursor c = null;
		// 每页10条
		int startNumber = (pager - 1) * 10;
		int endNumber = 10;
		if (groupId.equals("")) {
			// AND binds tighter than OR, so the test reads (sender=a and receiver=b) or (sender=b
			// and receiver=a), combined with the group_id match. create_time is a VARCHAR column,
			// so rows are ordered as text.
			c = db.rawQuery(
					"SELECT * from "
							+ chatTableName
							+ " where (sender=? and  receiver=? or sender=? and receiver=?) and group_id=?"
							+ " ORDER BY create_time desc limit " + startNumber
							+ "," + endNumber,
					new String[] { String.valueOf(sender), String.valueOf(receiver),
							String.valueOf(receiver), String.valueOf(sender), groupId });
		} else {
			c = db.rawQuery("SELECT * from " + chatTableName
					+ " where group_id=?"
					+ " ORDER BY create_time desc limit " + startNumber + ","
					+ endNumber, new String[] { groupId });
		}
		while (c.moveToNext()) {
			String messageId = c.getString(c.getColumnIndex("_id"));
			String ssender = c.getString(c.getColumnIndex("sender"));
			String sreceiver = c.getString(c.getColumnIndex("receiver"));
			String sendName = c.getString(c.getColumnIndex("send_name"));
			String receiverName = c.getString(c
					.getColumnIndex("receiver_name"));
			String chatTime = c.getString(c.getColumnIndex("chat_time"));
			String createTime = c.getString(c.getColumnIndex("create_time"));
			String message = c.getString(c.getColumnIndex("content"));
			String ssgroupId = c.getString(c.getColumnIndex("group_id"));
			String imgPath = c.getString(c.getColumnIndex("img_path"));
			String voicePath = c.getString(c.getColumnIndex("voice_path"));
			// voice_length, receiver_state, read_state and type are declared Integer, but all of
			// them are read back here as strings.
			String voiceLength = c.getString(c.getColumnIndex("voice_length"));
			String clientId = c.getString(c.getColumnIndex("client_id"));
			String receiverState = c.getString(c.getColumnIndex("receiver_state"));
			String readState = c.getString(c.getColumnIndex("read_state"));
			String downLoadPath = c.getString(c.getColumnIndex("download_path"));
			String htmlMessage = c.getString(c.getColumnIndex("html_content"));
			String type = c.getString(c.getColumnIndex("type"));
			MessageItemVO entity = new MessageItemVO(1, messageId, ssender,
					sreceiver, sendName, receiverName, chatTime, createTime,
					message, ssgroupId, imgPath,voicePath,voiceLength,clientId,receiverState,readState,downLoadPath,htmlMessage,type);
			list.add(entity);
		}
		c.close();
		// The query takes the newest rows first so that LIMIT selects the latest page, and
		// reversing puts that page back in ascending create_time order.
		Collections.reverse(list);
		return list;
	}

	/**
	 * Lists a user's summary rows by create_time, newest first. With a non-empty groupId it
	 * instead returns every row of that group, with no ORDER BY.
	 */
	public List<ChatNewItemVO> getChatNew(String userId, String groupId) {
		List<ChatNewItemVO> list = new LinkedList<ChatNewItemVO>();
		Cursor c = null;
		if (groupId.equals("")) {
			c = db.rawQuery("SELECT * from " + chatNewTableName
					+ "  where user_id=?" + " ORDER BY create_time desc",
					new String[] { String.valueOf(userId) });
		} else {
			c = db.rawQuery("SELECT * from " + chatNewTableName
					+ " where group_id=?", new String[] { groupId });
		}

		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("_id"));
			String ssender = c.getString(c.getColumnIndex("sender"));
			String senderName = c.getString(c.getColumnIndex("sender_name"));
			String typeFlg = c.getString(c.getColumnIndex("type_flg"));
			String ssgroupId = c.getString(c.getColumnIndex("group_id"));
			String groupName = c.getString(c.getColumnIndex("group_name"));
			String contentVal = c.getString(c.getColumnIndex("content"));
			String sendTime = c.getString(c.getColumnIndex("send_time"));
			String createTime = c.getString(c.getColumnIndex("create_time"));
			String updateTime = c.getString(c.getColumnIndex("update_time"));
			String uncheckNum = c.getString(c.getColumnIndex("uncheck_num"));
			String suserId = c.getString(c.getColumnIndex("user_id"));
			ChatNewItemVO entity = new ChatNewItemVO(id, ssender, senderName,
					typeFlg, ssgroupId, groupName, contentVal, sendTime,
					createTime, updateTime, uncheckNum, suserId);
			list.add(entity);
		}
		c.close();
		return list;
	}

	/**
	 * True when a row with this _id exists. A null cursor also counts as true, which is the
	 * opposite of hasChatMessage.
	 */
	public boolean hasChatNew(String id) {
		boolean bool = false;
		String sql = "select * from "+chatNewTableName+" where _id = ?";
		Cursor c = db.rawQuery(sql, new String[]{ id });
		if (c != null) {
			bool = c.moveToFirst();
			c.close();
		} else {
			bool = true;
		}
		return bool;
	}
	/**
	 * Matches on client_id rather than _id; a null cursor yields false.
	 */
	public boolean hasChatMessage(String clientId) {
		boolean bool = false;
        String sql = "select * from "+chatTableName+" where client_id= ?";
        Cursor c = db.rawQuery(sql, new String[]{ String.valueOf(clientId) });
        if (c != null) {
            bool = c.moveToFirst();
            c.close();
        }
		return bool;
	}
	/**
	 * Builds a lookup of summary rows. Rows with a group_id get the key user:group:type:groupName,
	 * for example "u1:g7:2:Team", and the rest get user:sender:type, for example "u1:s3:2". The
	 * userId argument forms the key, not the row's own user_id.
	 */
	public Map<String, ChatNewItemVO> getChatNewMap(String userId, String groupId) {
		Map<String, ChatNewItemVO> chatNewMap = new HashMap<String, ChatNewItemVO>();
	    Cursor c = null;
		try {
			if (groupId.equals("")) {
				c = db.rawQuery("SELECT * from " + chatNewTableName
						+ "  where user_id=?" + " ORDER BY update_time desc",
						new String[] { String.valueOf(userId) });
			} else {
				c = db.rawQuery("SELECT * from " + chatNewTableName
						+ " where group_id=?", new String[] { groupId });
			}
	
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("_id"));
				String ssender = c.getString(c.getColumnIndex("sender"));
				String senderName = c.getString(c.getColumnIndex("sender_name"));
				String typeFlg = c.getString(c.getColumnIndex("type_flg"));
				String ssgroupId = c.getString(c.getColumnIndex("group_id"));
				String groupName = c.getString(c.getColumnIndex("group_name"));
				String contentVal = c.getString(c.getColumnIndex("content"));
				String sendTime = c.getString(c.getColumnIndex("send_time"));
				String createTime = c.getString(c.getColumnIndex("create_time"));
				String updateTime = c.getString(c.getColumnIndex("update_time"));
				String uncheckNum = c.getString(c.getColumnIndex("uncheck_num"));
				String suserId = c.getString(c.getColumnIndex("user_id"));
				ChatNewItemVO entity = new ChatNewItemVO(id, ssender, senderName,
						typeFlg, ssgroupId, groupName, contentVal, sendTime,
						createTime, updateTime, uncheckNum, suserId);
				String ckey = "";
				if(null!=ssgroupId&&!"".equals(ssgroupId)){
					ckey = userId+":"+ssgroupId+":"+typeFlg+":"+groupName;
				}else{
					ckey = userId+":"+ssender+":"+typeFlg;
				}
				// put overwrites on a repeated key, so when two rows share a key the one read last
				// wins. Under update_time desc, that is the least recently updated row.
				chatNewMap.put(ckey, entity);
			}
		}	catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
		}
		
		return chatNewMap;
	}
	
	/**
	 * Despite the parameter name, the value is matched against _id. Because _id is the primary
	 * key, at most one row matches; the method returns it, or null when none matches or reading
	 * fails.
	 */
	public ChatNewItemVO getMainUncheckChatNewById(String sender) {
		ChatNewItemVO entity = null;
		Cursor c = db.rawQuery("select * from "+chatNewTableName+" where _id =?", new String[]{ String.valueOf(sender) });
		try{
			while (c.moveToNext()) {	
				String id = c.getString(c.getColumnIndex("_id"));
				String ssender = c.getString(c.getColumnIndex("sender"));
				String senderName = c.getString(c.getColumnIndex("sender_name"));
				String typeFlg = c.getString(c.getColumnIndex("type_flg"));
				String ssgroupId = c.getString(c.getColumnIndex("group_id"));
				String groupName = c.getString(c.getColumnIndex("group_name"));
				String contentVal = c.getString(c.getColumnIndex("content"));
				String sendTime = c.getString(c.getColumnIndex("send_time"));
				String createTime = c.getString(c.getColumnIndex("create_time"));
				String updateTime = c.getString(c.getColumnIndex("update_time"));
				String uncheckNum = c.getString(c.getColumnIndex("uncheck_num"));
				String suserId = c.getString(c.getColumnIndex("user_id"));
				entity = new ChatNewItemVO(id, ssender, senderName,
						typeFlg,ssgroupId, groupName, contentVal, sendTime,
						createTime, updateTime, uncheckNum, suserId);
			}	
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
		}
		return entity;
	}

	/**
	 * Concatenates "system", the current epoch milliseconds and a random int from 0 to 99999 with
	 * no separator. For example, millis 1000 and random 42 give "system100042".
	 */
	public static String gainedNo() {
		// "system" + 当前时间毫秒数 + 随机数
		return ("system" + new Date().getTime() + (int) (Math.random() * 100000));
	}

	/**
	 * 查询个人/群聊聊天记录数
	 * 
	 * @param sender
	 * @param receiver
	 * @param groupId
	 * @return 聊天记录数
	 */
	public int getMessageCount(String sender, String receiver, String groupId) {
		Cursor c = null;
		if (groupId.equals("")) {
			// Uses the same two-way sender/receiver test as getMsg.
			c = db.rawQuery(
					"SELECT * from " + chatTableName
							+ " where (sender=? and  receiver=? or sender=? and receiver=?) and group_id=?"
							+ " ORDER BY create_time ",
					new String[] { String.valueOf(sender), String.valueOf(receiver),
							String.valueOf(receiver), String.valueOf(sender), groupId });
		} else {
			c = db.rawQuery("SELECT * from " + chatTableName
					+ " where group_id=?", new String[] { groupId });
		}

		// The count comes from the cursor size rather than SELECT COUNT(*), so the ORDER BY in the
		// direct-message branch has no effect on it.
		int groupCount = c.getCount();

		c.close();

		return groupCount;

	}

	/**
	 * 根据个人/群聊，获取聊天记录中的图片文件名集合
	 * 
	 * @param sender
	 * @param receiver
	 * @param groupId
	 * @return listImagePath
	 */
	public List<String> getMessageImageList(String sender, String receiver,
			String groupId) {
		Cursor c = null;
		List<String> listImagePath = new ArrayList<String>();

		if (groupId.equals("")) {
			// Only rows whose type is '1' are returned, in ascending create_time order.
			c = db.rawQuery(
					"SELECT img_path from " + chatTableName
							+ " where (sender=? and  receiver=? or sender=? and receiver=?) and group_id=?"
							+ " and type='1' ORDER BY create_time ",
					new String[] { String.valueOf(sender), String.valueOf(receiver),
							String.valueOf(receiver), String.valueOf(sender), groupId });
		} else {
			c = db.rawQuery("SELECT img_path from " + chatTableName
					+ " where group_id=? and type='1' "
					+ " ORDER BY create_time ", new String[] { groupId });
		}

		while (c.moveToNext()) {

			String ImagePath = c.getString(c.getColumnIndex("img_path"));
			// Keeps the text after the last slash, so "/sdcard/chat/a.jpg" becomes "a.jpg". With
			// no slash, lastIndexOf gives -1 and the whole path is kept.
			ImagePath = ImagePath.substring(ImagePath.lastIndexOf("/") + 1);
			listImagePath.add(ImagePath);
		}
		c.close();

		return listImagePath;
	}
	
	
	/**
	 * Closes the underlying database but leaves mDB pointing at this instance; clearing it is a
	 * separate step through setMessageNull.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}

}
