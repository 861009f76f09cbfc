/*
 * Shows the chat face icons as list rows of six images each, taking the icons from the shared
 * ChatUtil.mapFace map of keys to drawable resource ids. The constructor sizes one shared layout
 * for every face cell, scaling its vertical margins to the screen width. It then copies the map
 * into two parallel lists, so index i in faceList and in keys always refers to the same entry.
 * getView fills each row from those lists, and a tap on a face passes its index and key to
 * ChatTalkActivity.addFaceForEditText.
 */
package com.oa8000.android.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oa8000.android.R;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceAdapter extends BaseAdapter {
	private LayoutInflater inflater; // 视图容器

	private Map<String, Integer> mFaceMap;

	// 表情包的地址；
	private List<Integer> faceList = new ArrayList<Integer>();

	/**
	 * Face keys in the same order as faceList, so one index looks up both the drawable and its
	 * key.
	 */
	private List<String> keys = new ArrayList<String>();

	private ChatTalkActivity chatTalkActivity;

	/**
	 * Pixel width of one face cell; each image is 10 px narrower to leave room for its 5 px left
	 * and right margins.
	 */
	private int faceItemWidth;

	private LinearLayout.LayoutParams layoutParam;

	/**
	 * Reference screen width that the active width is divided by to scale the vertical margins.
	 */
	private int normWidth = 720;

	public FaceAdapter(Context context, ChatTalkActivity chatTalkActivity,
			int faceItemWidth) {
		inflater = LayoutInflater.from(context);

		mFaceMap = ChatUtil.mapFace;
		this.chatTalkActivity = chatTalkActivity;

		this.faceItemWidth = faceItemWidth;
		// Cell height is 35 dp converted to pixels for this device.
		int h = Util.dip2px(chatTalkActivity, 35);
		layoutParam = new LinearLayout.LayoutParams(faceItemWidth - 10, h);
		// Ratio of the active screen width to 720: a width of 1080 gives 1.5, so each vertical
		// margin is ceil(16.5) = 17 px, while a width of 480 gives about 0.67 and falls back to a
		// fixed 7 px.
		float add = (float) (1.0d
				* Util.getActiveWidth(chatTalkActivity, true) / normWidth);
		
		
		if (add >= 1)
			layoutParam.setMargins(5, (int) Math.ceil(11 *add), 5, (int) Math.ceil(11*add));
		else
			layoutParam.setMargins(5, 7, 5, 7);
		// Runs last because it reads mFaceMap, which is assigned above.
		initData();
	}

	private void initData() {
		// A single pass fills both lists, keeping them aligned; the map's iteration order sets the
		// order the faces appear in.
		for (Map.Entry<String, Integer> map : mFaceMap.entrySet()) {
			faceList.add(map.getValue());
			keys.add(map.getKey());
		}
	}

	@Override
	public int getCount() {
		// Row count is the face count divided by six, rounded up: 20 faces give 3 full rows plus
		// one partial row, so 4; 18 faces give 3.
		return faceList.size() % 6 != 0 ? faceList.size() / 6 + 1 : faceList
				.size() / 6;
	}

	@Override
	public Object getItem(int position) {
		return faceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when none is recycled and caches its six image views in a tag, so
		// reused rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_face_list_item, null);
			holder = new ViewHolder();
			holder.image0 = (ImageView) convertView.findViewById(R.id.image0);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			holder.image4 = (ImageView) convertView.findViewById(R.id.image4);
			holder.image5 = (ImageView) convertView.findViewById(R.id.image5);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every slot is hidden first because a recycled row may still show faces from another
		// position, and the last row may need fewer than six.
		holder.image0.setVisibility(View.GONE);
		holder.image1.setVisibility(View.GONE);
		holder.image2.setVisibility(View.GONE);
		holder.image3.setVisibility(View.GONE);
		holder.image4.setVisibility(View.GONE);
		holder.image5.setVisibility(View.GONE);

		// Slot k shows face position*6+k only if that index exists: with 20 faces, row 3 shows
		// faces 18 and 19 and leaves slots 2 to 5 hidden.
		if (faceList.size() > position * 6) {
			holder.image0.setImageResource(faceList.get(position * 6));
			holder.image0.setVisibility(View.VISIBLE);
			holder.image0.setLayoutParams(layoutParam);
			MyOnclickListener listener1 = getMyOnclickListener(position * 6);
			holder.image0.setOnClickListener(listener1);
		}

		if (faceList.size() > position * 6 + 1) {
			holder.image1.setImageResource(faceList.get(position * 6 + 1));
			holder.image1.setVisibility(View.VISIBLE);
			holder.image1.setLayoutParams(layoutParam);
			MyOnclickListener listener2 = getMyOnclickListener(position * 6 + 1);
			holder.image1.setOnClickListener(listener2);
		}

		if (faceList.size() > position * 6 + 2) {
			holder.image2.setImageResource(faceList.get(position * 6 + 2));
			holder.image2.setVisibility(View.VISIBLE);
			holder.image2.setLayoutParams(layoutParam);
			MyOnclickListener listener3 = getMyOnclickListener(position * 6 + 2);
			holder.image2.setOnClickListener(listener3);
		}
		if (faceList.size() > position * 6 + 3) {
			holder.image3.setImageResource(faceList.get(position * 6 + 3));
			holder.image3.setVisibility(View.VISIBLE);
			holder.image3.setLayoutParams(layoutParam);
			MyOnclickListener listener4 = getMyOnclickListener(position * 6 + 3);
			holder.image3.setOnClickListener(listener4);
		}
		if (faceList.size() > position * 6 + 4) {
			holder.image4.setImageResource(faceList.get(position * 6 + 4));
			holder.image4.setVisibility(View.VISIBLE);
			holder.image4.setLayoutParams(layoutParam);
			MyOnclickListener listener5 = getMyOnclickListener(position * 6 + 4);
			holder.image4.setOnClickListener(listener5);
		}
		if (faceList.size() > position * 6 + 5) {
			holder.image5.setImageResource(faceList.get(position * 6 + 5));
			holder.image5.setVisibility(View.VISIBLE);
			holder.image5.setLayoutParams(layoutParam);
			MyOnclickListener listener6 = getMyOnclickListener(position * 6 + 5);
			holder.image5.setOnClickListener(listener6);
		}
		return convertView;
	}

	/**
	 * Each slot gets its own listener holding that face's index and its key from the parallel
	 * list.
	 */
	private MyOnclickListener getMyOnclickListener(int i) {
		MyOnclickListener listener = new MyOnclickListener();
		listener.position = i;
		listener.key = keys.get(i);
		return listener;
	}

	public class ViewHolder {
		ImageView image0;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
	}

	public class MyOnclickListener implements View.OnClickListener {

		int position;
		String key;

		@Override
		public void onClick(View v) {

			chatTalkActivity.addFaceForEditText(position, key);

		}

	}

}
