/*
 * Adapter for message module rows in common_list_item, each with a module name, a count and an add
 * button (list_add). The add flag, given at construction or through setAddFlag, decides whether
 * that button shows; when it does, items whose sendFlag is false get a gray background and the
 * rest get the layout's own background, saved once when the row is inflated. Button clicks go to
 * the MessageMain passed in, which can read the row position from the button's tag. MsgModuleItem
 * is the serializable record behind each row.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.ui.message.MessageMain;

import java.io.Serializable;
import java.util.List;

public class MsgModuleItemAdapter extends BaseAdapter {

	private List<MsgModuleItem> mCategoryItems = null;
	private Context mContext;
	
	/**
	 * One flag for the whole adapter, not per item; getView reads it on every bind.
	 */
	private boolean add = false;
	
	private MessageMain message;


	public MsgModuleItemAdapter(Context context, List<MsgModuleItem> items,boolean add,
			MessageMain message) {
		mCategoryItems = items;
		mContext = context;
		this.add = add;
		this.message = message;

	}
	
	/**
	 * Only changes the field; rows already on screen keep their old look until getView binds them
	 * again.
	 */
	public void setAddFlag(boolean add){
		this.add = add;
	}

	@Override
	public int getCount() {
		return mCategoryItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		MsgModuleItemHolder itemHolder = null;
		if (convertView == null) {
			itemHolder = new MsgModuleItemHolder();
			convertView = View.inflate(mContext, R.layout.common_list_item,
					null);
			itemHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
			itemHolder.countNum = (TextView) convertView.findViewById(R.id.count_num);
			itemHolder.listAdd = (LinearLayout) convertView.findViewById(R.id.list_add);
			// The original background is saved at inflation so a recycled row that was grayed for
			// one item can be restored for another; without it the gray would stick.
			itemHolder.listAddBackground = itemHolder.listAdd.getBackground();
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (MsgModuleItemHolder) convertView.getTag();
		}

		MsgModuleItem item = mCategoryItems.get(position);

		// moduleNum must be non-null, because trim() is called on it. A blank count clears
		// count_num.
		if(item.moduleNum.trim().length() != 0){
			itemHolder.countNum.setText(item.moduleNum);
		} else {
			itemHolder.countNum.setText("");
		}
		
		itemHolder.mTitle.setText(item.moduleName);
		
		if (add) {//新增
			itemHolder.listAdd.setVisibility(View.VISIBLE);

			if (!item.sendFlag) {// 已经添加,则灰显
				itemHolder.listAdd.setBackgroundColor(Color.GRAY);
			} else {
				// Restores the saved drawable, undoing any gray left on this recycled row.
				itemHolder.listAdd.setBackgroundDrawable(itemHolder.listAddBackground);
			}

		} else {
			// GONE rather than INVISIBLE, so the hidden button takes no room in the row.
			itemHolder.listAdd.setVisibility(View.GONE);
		}
		
		// The tag is reset on every bind so a recycled button reports its current row; the
		// listener is attached even when the button is hidden.
		itemHolder.listAdd.setTag(position);
		itemHolder.listAdd.setOnClickListener(message);

		return convertView;
	}

	/**
	 * 
	 *This Class is 消息模块数据封装
	 * 
	 */
	public static class MsgModuleItem implements Serializable {

		/**
		 * Fixed serialVersionUID so serialized items stay readable while the field set keeps
		 * matching.
		 */
		private static final long serialVersionUID = 7627512239810314152L;
		//接受到的模块名称
		private String moduleName;
		//接受模块的数量
		private String moduleNum;
		//发送的模块名称
		private String sendModuleName;
		//发送的模块是否读取完成标识符     true已经读取完成  false没有读取完成
		private boolean readSendFlag;
		//接受的模块名称
		private String receiveModuleName;
		//接受的模块是否读取完成标识符      true已经读取完成  false没有读取完成
		private boolean readReceiveFlag;
		//发送者名称
		private String sendName;
		//标识该公文是否发送成功   true   发送成功  false  发送不成功
		private boolean sendFlag;
		//模块的标识
		private String moduleType;
		//发送接受模块的主键id
		private String sendFunctionId;
		
		private String receiveFunctionid;

		/**
		 * Only name and count are set; every other field starts as null or false, so a new item
		 * has sendFlag false and is grayed when add mode is on.
		 */
		public MsgModuleItem(String title ,String num) {
			this.moduleName = title;
			this.moduleNum = num;
		}
		
		public String getModuleName() {
			return moduleName;
		}

		public void setModuleName(String moduleName) {
			this.moduleName = moduleName;
		}

		public String getModuleNum() {
			return moduleNum;
		}

		public void setModuleNum(String moduleNum) {
			this.moduleNum = moduleNum;
		}

		public String getSendModuleName() {
			return sendModuleName;
		}

		public void setSendModuleName(String sendModuleName) {
			this.sendModuleName = sendModuleName;
		}

		public boolean isReadSendFlag() {
			return readSendFlag;
		}

		public void setReadSendFlag(boolean readSendFlag) {
			this.readSendFlag = readSendFlag;
		}

		public String getReceiveModuleName() {
			return receiveModuleName;
		}

		public void setReceiveModuleName(String receiveModuleName) {
			this.receiveModuleName = receiveModuleName;
		}

		public boolean isReadReceiveFlag() {
			return readReceiveFlag;
		}

		public void setReadReceiveFlag(boolean readReceiveFlag) {
			this.readReceiveFlag = readReceiveFlag;
		}

		public String getSendName() {
			return sendName;
		}

		public void setSendName(String sendName) {
			this.sendName = sendName;
		}

		public boolean isSendFlag() {
			return sendFlag;
		}

		public void setSendFlag(boolean sendFlag) {
			this.sendFlag = sendFlag;
		}

		public String getModuleType() {
			return moduleType;
		}

		public void setModuleType(String moduleType) {
			this.moduleType = moduleType;
		}

		public String getSendFunctionId() {
			return sendFunctionId;
		}

		public void setSendFunctionId(String sendFunctionId) {
			this.sendFunctionId = sendFunctionId;
		}

		public String getReceiveFunctionid() {
			return receiveFunctionid;
		}

		public void setReceiveFunctionid(String receiveFunctionid) {
			this.receiveFunctionid = receiveFunctionid;
		}
	}

	/**
	 * Caches the row views and the add button's original background for reuse when the row is
	 * recycled.
	 */
	private class MsgModuleItemHolder {

		public TextView mTitle;

		public TextView countNum;
		
		public LinearLayout listAdd;

		public android.graphics.drawable.Drawable listAddBackground;
	}
}
