package com.oa8000.android.ui.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.oa8000.android.App;
import com.oa8000.android.model.ChatNewItemVO;
import com.oa8000.android.model.MessageItemVO;
import com.oa8000.android.util.Base64;
import com.oa8000.android.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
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
 * 
 * 功能描述：此类出来chat聊天，定时更新，重新刷新列表等
 *
 */
@SuppressWarnings("unused")
public class ChatGetMessageThread {
	/**Context*/
	private static Context mContext;
	
	/**定时接收信息线程*/
	private static MyThread recieveThread;
	/**通知ID*/
	private static int Notification_ID_BASE = 110;
	
	/**正在接收信息*/
	private static boolean isGetMessage = false;
	
	/**此列表装载着注册着的接口*/
	private static HashMap<String, ChatRecieveMsgInterface> registers = new HashMap<String, ChatRecieveMsgInterface>();
	
	private static MessageDB mDB = null;
	
	private static final String DEFAULT_IMG_CONTENT = "[图片]";
	
	private static final String DEFAULT_VOICE_CONTENT = "[音频]";
	
	/**聊天群组标示*/
	private static String chatGroupId = "";
	
	/**聊天对象标示*/
	private static String chatPersonId = "";
	
	/**接收时间格式*/
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	
	/**主界面未读总数的记录Id*/
	private static String mainId = "MainUncheckNumber";
	
	private static String receivedIdList = "";
	
	private static String senderIdList = "";
	
	// 后台executeChangeMainUncheckNum interface
	private static ChatMessageBackgroundThreadInterface myInterface;
	
	private static MyThread buildThread() {
        recieveThread = new MyThread();
        return recieveThread;
    }
	
	public static int count = 0;
	
	/**
	 * 
	 * 功能描述：给线程表示MessageDB
	 *
	 * @param DB
	 */
	public static void setMessageDb(MessageDB DB) {
		mDB = DB;
	}

	/**
	 * 
	 * 功能描述：给线程表示mContext
	 *
	 * @param context
	 */
	public static void setContext(Context context) {
		mContext = context;
	}
	

	public interface ChatMessageBackgroundThreadInterface {
		/**
		 * 
		 * 功能描述：更新主界面未读数
		 *
		 */
		public void executeChangeMainUncheckNum(int num);
	}
	
	public static void setChatMessageBackgroundThreadInterface(ChatMessageBackgroundThreadInterface arg0) {
		myInterface = arg0;
	}
	
	/**
	 * 
	 * 功能描述：线程开启
	 *
	 */
	public static void start() {
		if(!isGetMessage && !App.isKickOff) {
			isGetMessage = true;
			System.out.println("开启？。。");
			doStart();
		}
	}
	
	/**
	 * 
	 * 功能描述：将接口记录
	 *
	 * @param maing
	 * @param register
	 */
	public static void registerObj(String maing, ChatRecieveMsgInterface register) {
		if (register != null && registers.get(maing) == null) {
			registers.put(maing, register);
		}
	}
	
	public static void remove(String maing) {
		if(maing != null && registers.get(maing) != null) {
			registers.remove(maing);
		}
	}
	
	/**
	 * 
	 * 功能描述：重新刷新调用
	 *
	 */
	public static void restart() {
		if (recieveThread != null && !recieveThread.isRunning && isGetMessage) {
			System.out.println("再次开启？。。");
			doStart();
		}
	}
	
	/**
	 * 
	 * 功能描述：开启接收线程
	 *
	 */
	private static void doStart() {
		recieveThread = buildThread();
		recieveThread.start();
	}
	
	/**
	 * 
	 * 功能描述：暂停调用方法
	 *
	 */
	public static void pause() {
		if (recieveThread != null && recieveThread.isRunning && isGetMessage) {
			recieveThread.isRunning = false;
			doStop();
		}
	}
	
	/**
	 * 
	 * 功能描述：停止
	 *
	 */
	public static void stop() {
			System.out.println("停止了。。。。。");
			if(recieveThread != null && recieveThread.isRunning && isGetMessage) {
				isGetMessage = false;
				doStop();
			}
	}
	
	/**
	 * 
	 * 功能描述：执行停止
	 *
	 */
	private static void doStop() {
		recieveThread.isRunning = false;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				noticeServiceLogout("kickChat");
			}
		}).start();
	}
	
	/**
	 * 
	 * 功能描述：设置聊天群组Id
	 *
	 */
	public static void setChatGroupId(String string) {
		chatGroupId = string;
	}
	
	/**
	 * 
	 * 功能描述：设置聊天个人Id
	 *
	 */
	public static void setChatPersonId(String string) {
		chatPersonId = string;
	}
	
	/**
	 * 
	 * 功能描述：从服务器获取聊天信息
	 *
	 * @param isRunning
	 */
	static void getMessageFromService(boolean isRunning) {
		System.out.println("getMessageFromService invoke");
		boolean isGroup = false;
		HashMap<String, ChatNewItemVO> chatNewMap = new HashMap<String, ChatNewItemVO>();
		HashMap<String, List<MessageItemVO>> chatChatMap = new HashMap<String, List<MessageItemVO>>();
		URL url = null;
		try {
			url = new URL(App.BASE_DOMAIN + "/OAapp/HtClientServlet2");
			HttpConnect httpConnect = new HttpConnect(url, "POST", "UTF-8");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("command", "getChat");
			map.put("sender", ";;");
			System.out.println("App.USER_ID。。。。" + App.USER_ID);
			map.put("receiver", App.USER_ID);
			map.put("groupId", "");
			map.put("receivedIdList", receivedIdList);
			map.put("senderIdList", senderIdList);
			if(App.DEVICE_ID == null) {
				App.DEVICE_ID = "";
			}
			map.put("macAddr", App.DEVICE_ID);
			System.out.println("receivedIdList。。。" + receivedIdList);
			System.out.println("senderIdList。。。" + senderIdList);
			if (isRunning) {
				boolean serviceFound = false;
				try {
					httpConnect.request(map);
					serviceFound = !httpConnect.checkServiceNotFoundError();
				} finally {
					if (!serviceFound) {
						httpConnect.closeConnection();
					}
				}
				if (serviceFound) {
					JSONArray jsonArray = null;
					try {
						try {
							jsonArray = httpConnect.responseByArray();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} finally {
						httpConnect.closeConnection();
					}
					System.out.println("jsonArray。。。" + jsonArray);
					if(jsonArray == null) {
						count ++;
					}
					MessageItemVO messageItemVO = null;
					String receivedIdListStr = "";
					String senderIdListStr = "";
					if (jsonArray != null && jsonArray.length() > 0) {
						count = 0;
						int len = jsonArray.length();
						int i;
						for (i = 0; i < len; i++) {
							try {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								messageItemVO = new MessageItemVO();
								Date dt = new Date(); // 接收时间
								String content = Util.getJasonValue(jsonObject, "content", "");
								if (content != null && !content.equals("")) {
									content = new String(Base64.decode(content));
								}
								String sender = jsonObject.getString("sender");
								if("".equals(senderIdListStr)) {
									senderIdListStr = sender;
								} else {
									senderIdListStr += "_" + sender;
								}
								String senderName = Util.getJasonValue(jsonObject, "senderName", "");
								
								String imageDownloadPath = Util.getJasonValue(jsonObject, "imageDownloadPath", "");
								
								String voiceDownloadPath = Util.getJasonValue(jsonObject, "voiceDownloadPath", "");
								
								String fileDownloadPath = Util.getJasonValue(jsonObject, "fileDownloadPath", "");
								
								if(fileDownloadPath != null && !fileDownloadPath.equals("")) {
									fileDownloadPath = new String(Base64.decode(fileDownloadPath));
									content = "从OA助手发来的文件：" + App.BASE_DOMAIN + fileDownloadPath;
								}
								
								String sendTime = Util.getJasonValue(jsonObject, "sendTime", "");
								
								String voiceLength = Util.getJasonValue(jsonObject, "voiceLength", "");
								
								String clientId = Util.getJasonValue(jsonObject, "clientId", "");
								
								if("".equals(receivedIdListStr)) {
									receivedIdListStr = clientId;
								} else {
									receivedIdListStr += "__" + clientId;
								}
								
								String groupId = Util.getJasonValue(jsonObject, "groupId", "");
								
								String groupName = Util.getJasonValue(jsonObject, "groupName", "");
								
								String currentImgPath = null;
								String currentVoicePath = null;
								
								String throughId = "";
								
								if(groupId == null || "".equals(groupId)) {
									throughId = sender;
								} else {
									throughId = groupId;
								}
								
								if(!mDB.hasChatMessage(clientId)) {
								
									messageItemVO.setMessageId(MessageDB.gainedNo());
									
									messageItemVO.setType("0");
									
									if (!"".equals(imageDownloadPath)) {
										messageItemVO.setDownLoadPath(imageDownloadPath);
										
										messageItemVO.setFinishDownLoad(false);
										currentImgPath = ChatUtil.getImageOrVoicPath(throughId)
												+ imageDownloadPath.substring(
												imageDownloadPath.lastIndexOf("/"), imageDownloadPath
														.indexOf("."))
												+ ".jpg";
										messageItemVO.setImgPath(currentImgPath);
										messageItemVO.setType("1");
									}
									if (!"".equals(voiceDownloadPath)) {
										messageItemVO.setDownLoadPath(voiceDownloadPath);
										
										messageItemVO.setFinishDownLoad(false);
										currentVoicePath = ChatUtil.getImageOrVoicPath(throughId)
												+ voiceDownloadPath.substring(
												voiceDownloadPath.lastIndexOf("/"), voiceDownloadPath
														.indexOf(".")) + ".amr";
										messageItemVO.setVoicePath(currentVoicePath);
										messageItemVO.setVoiceLength(voiceLength);
										messageItemVO.setType("2");
									}
									// 消息id
									messageItemVO.setClientId(clientId);
									
									// 发送人Id
									messageItemVO.setSender(sender);
									
									// 接收人Id
									messageItemVO.setReceiver(App.USER_ID);
									
									// 组Id（非群聊则为空）
									messageItemVO.setGroupId(groupId);
									
									// 阅读状态
									messageItemVO.setReadState("0");
									
									// 发送人姓名
									messageItemVO.setSenderName(senderName);
									
									// 发送内容
									messageItemVO.setMessage(content);
									
									// 接收人姓名
									messageItemVO.setReceiverName(App.USER_NAME);
									
									// 发送时间
									messageItemVO.setChatTime(sendTime);
									
									// 创建时间（接收时间）
									messageItemVO.setCreateTime(df.format(dt));
									
									// 进行分析  是群聊还是单聊
									int typeFlg = 0;
									
									// 后台表示符
									String keyString = null;
									
									if("".equals(groupId)) { // 单聊
										// 后台用的id标示，userId加发送着id和typeFlg，确定是否群聊还是单聊，0为单聊
										keyString = App.USER_ID + ":" + sender + ":" + typeFlg;
									} else { // 群聊
										typeFlg = 1;	// 1为群聊
										// 后台用标示，userId加接收群组Id和typeFlg（标示口，0为单聊，1为群聊）
										keyString = App.USER_ID + ":" + groupId + ":" + typeFlg + ":" + groupName;
									}
									List<MessageItemVO> mList = null;
									if (chatChatMap.get(keyString) != null) {
										mList = chatChatMap.get(keyString);
									} else {
										mList = new ArrayList<MessageItemVO>();
										chatChatMap.put(keyString, mList);
									}
									mList.add(messageItemVO);
									// 存入到数据库中
									mDB.saveMsg(messageItemVO);
									if(messageItemVO.getGroupId() != null && !"".equals(messageItemVO.getGroupId())) {
										isGroup = true;
									} else {
										isGroup = false;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								break;
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
						}
						// 全部消息处理完后按设置播放提示音
						if (i >= len && App.isChatPushBeep && (!isGroup || isGroup && App.isChatPushGroupBeep)) {
							if (!"".equals(chatGroupId) && messageItemVO.getGroupId() != null && messageItemVO.getGroupId().equals(chatGroupId)) {
								checkNotify();
							} else if (!"".equals(chatPersonId) && messageItemVO.getSender() != null && messageItemVO.getSender().equals(chatPersonId)
									&& "".equals(messageItemVO.getGroupId())) {
								checkNotify();
							} else {
								uncheckNotify();
							}
						}
					}
					receivedIdList = receivedIdListStr;
					senderIdList = senderIdListStr;
					chatNewMap = (HashMap<String, ChatNewItemVO>) mDB.getChatNewMap(App.USER_ID, "");
					Iterator<String> it = chatChatMap.keySet().iterator();
					int count = 0;
					int mainCount = 0;
					while (it.hasNext()) {
						String keyString = it.next();
						List<MessageItemVO> mList = chatChatMap.get(keyString);
						String[] idStr = keyString.split(":", -1);
						messageItemVO = mList.get(mList.size() - 1);
						ChatNewItemVO chatNewItemVO = null;
						if (chatNewMap.containsKey(keyString)) {
							chatNewItemVO = chatNewMap.get(keyString);
							int time = Integer.parseInt(chatNewItemVO.getUncheckNum())
									+ mList.size();
							count += mList.size();
							
							chatNewItemVO.setUncheckNum(time + "");
							
							chatNewItemVO.setUserId(idStr[0]);
							
							if ("0".equals(idStr[2])) { // 单聊
								chatNewItemVO.setSenderId(idStr[1]);
								chatNewItemVO.setSenderName(messageItemVO.getSenderName());
							} else {
								chatNewItemVO.setSenderId(messageItemVO.getSender());
								chatNewItemVO.setSenderName(messageItemVO.getSenderName());
								chatNewItemVO.setGroupId(idStr[1]);
								chatNewItemVO.setGroupName(idStr[3]);
							}
							if(messageItemVO.getImgPath() != null && !"".equals(messageItemVO.getImgPath())) {
								chatNewItemVO.setContent(DEFAULT_IMG_CONTENT);
							} else if(messageItemVO.getVoicePath() != null && !"".equals(messageItemVO.getVoicePath())) {
								chatNewItemVO.setContent(DEFAULT_VOICE_CONTENT);
							} else {
								chatNewItemVO.setContent(messageItemVO.getMessage());
							}
							chatNewItemVO.setSendTime(messageItemVO.getChatTime());
							chatNewItemVO.setCreateTime(messageItemVO.getCreateTime());
							chatNewItemVO.setUpdateTime(messageItemVO.getCreateTime());
							
							mDB.updateChatNew(chatNewItemVO);
						} else {

							chatNewItemVO = new ChatNewItemVO();
							
							chatNewItemVO.setId(idStr[0] + idStr[1]);
							
							chatNewItemVO.setTypeFlg(idStr[2]);

							count += mList.size();
							
							
							chatNewItemVO.setUncheckNum(mList.size() + "");
							
							chatNewItemVO.setUserId(idStr[0]);
							
							if ("0".equals(idStr[2])) { // 单聊
								chatNewItemVO.setSenderId(idStr[1]);
								chatNewItemVO.setSenderName(messageItemVO.getSenderName());
							} else {
								chatNewItemVO.setSenderId(messageItemVO.getSender());
								chatNewItemVO.setSenderName(messageItemVO.getSenderName());
								chatNewItemVO.setGroupId(idStr[1]);
								chatNewItemVO.setGroupName(idStr[3]);
							}
							if(messageItemVO.getImgPath() != null && !"".equals(messageItemVO.getImgPath())) {
								chatNewItemVO.setContent(DEFAULT_IMG_CONTENT);
							} else if(messageItemVO.getVoicePath() != null && !"".equals(messageItemVO.getVoicePath())) {
								chatNewItemVO.setContent(DEFAULT_VOICE_CONTENT);
							} else {
								chatNewItemVO.setContent(messageItemVO.getMessage());
							}
							chatNewItemVO.setSendTime(messageItemVO.getChatTime());
							chatNewItemVO.setCreateTime(messageItemVO.getCreateTime());
							chatNewItemVO.setUpdateTime(messageItemVO.getCreateTime());
							
							mDB.saveChatNew(chatNewItemVO);
							chatNewMap.put(keyString, chatNewItemVO);
						}
						
						if (registers != null && registers.size() == 0) {

						ChatNewItemVO chatNewItemForNum = mDB.getMainUncheckChatNewById(mainId);
						if (chatNewItemForNum != null) {
							int temp = (Integer.parseInt(chatNewItemForNum.getUncheckNum()) + count);
							mainCount = temp;
							chatNewItemForNum.setUncheckNum("" + temp);
							mDB.updateChatNew(chatNewItemForNum);
						} else {
							ChatNewItemVO chatNewItemVO2 = new ChatNewItemVO();
							chatNewItemVO2.setId(mainId);
							chatNewItemVO2.setUncheckNum("" + count);
							mainCount = count;
							mDB.saveChatNew(chatNewItemVO2);
						}
						count = 0;
						}
					}
					if (myInterface != null) {
						myInterface.executeChangeMainUncheckNum(mainCount);
					}
					Message msg = Message.obtain();
					msg.what = 0;
					Bundle data = new Bundle();
					HashMap<String, ChatNewItemVO> chatNewTemp = new HashMap<String, ChatNewItemVO>(
							chatNewMap);
					HashMap<String, List<MessageItemVO>> chatChatTemp = new HashMap<String, List<MessageItemVO>>(
							chatChatMap);
					data.putSerializable("chatChat", chatChatTemp);
					data.putSerializable("chatNew", chatNewTemp);
					msg.setData(data);
					Iterator<Map.Entry<String, ChatRecieveMsgInterface>> iterator = registers.entrySet().iterator();
					while (iterator.hasNext()) {
						iterator.next().getValue().handlerRecieveMsg(msg);
					}
					chatChatMap.clear();
					chatNewMap.clear();
				}
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 功能描述：有未处理通知
	 *
	 */
	private static void uncheckNotify() {
		Notification baseNF = new Notification();
        baseNF.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034113");
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(Notification_ID_BASE, baseNF);
	}

	/**
	 * 
	 * 功能描述：没有处理通知
	 *
	 */
	private static void checkNotify() {
		Notification baseNF = new Notification();
        baseNF.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034112");
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(Notification_ID_BASE, baseNF);
	}
	
	/**
	 * 
	 * 功能描述：通知方法与状态
	 * 
	*/
	public static void noticeServiceLogout(String method) {
		HttpConnect httpConnect = null;
		try {
			URL url = new URL(App.BASE_DOMAIN + "/OAapp/HtClientServlet5");
			httpConnect = new HttpConnect(url, "POST", "UTF-8");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sender", ";;");
			map.put("receiver", App.USER_ID);
			map.put("groupId", "");
			map.put("command", method);
			System.out.println("踢出方法与状态。。。");
			httpConnect.request(map);
			System.out.println("this is request 7。。");
			org.json.JSONObject job = httpConnect.responseByObject();
			System.out.println("job。。。" + job);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (httpConnect != null) {
				httpConnect.closeConnection();
			}
		}
	}
	
}
