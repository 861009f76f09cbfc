/*
 * Builds grid cells from parallel title, image and message lists, one GridItem per image id, and
 * renders them from the grid_item layout. A message that is null, empty or "0" hides the badge
 * text; any other message is shown. Each cell's height is the main_message drawable's minimum
 * height plus itemHeight. The icon is centered in its RelativeLayout.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.R;

import java.util.ArrayList;
import java.util.List;

public class GridItemAdapter extends BaseAdapter{
	private List<GridItem> gridItemList = new ArrayList<GridItem>();
	private LayoutInflater inflater;
	private Context context;
	private int itemHeight;
	class GridItem {
		private String title;
		private int imageId;
		private String msg;

		public GridItem() {
		};

		public GridItem(String gridTitle, int imageId, String msg) {
			this.title = gridTitle;
			this.imageId = imageId;
			this.msg = msg;
		}

		public String getMsg() {
			return msg;
		}

		public String getTitle() {
			return title;
		}

		public int getImageId() {
			return imageId;
		}
	}

	public GridItemAdapter(List<String> titleList, List<Integer> imageIds,
			List<String> msgList, int[] title, Context context, int itemHeight) {
		inflater = LayoutInflater.from(context);
		// The image list sets the cell count, so titleList needs at least as many entries. msgList
		// is padded in place: with 3 images and msgList ["5"], it becomes ["5","0","0"] and the
		// last two cells hide their badge.
		for (int i = 0; i < imageIds.size(); i++) {
			if(i < msgList.size()) {
				
			}else{
				// At this point i equals the list size, so add(i, ...) appends; the caller's list
				// must be modifiable.
				msgList.add(i, "0");
			}
			GridItem picture = new GridItem(titleList.get(i), imageIds.get(i),msgList.get(i));
			gridItemList.add(picture);
		}
		this.context = context;
		this.itemHeight = itemHeight;
	}

	@Override
	public int getCount() {
		return gridItemList != null ? gridItemList.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return gridItemList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
			if (view == null) {
				//记得inflate试图
				view = inflater.inflate(R.layout.grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) view.findViewById(R.id.ItemText);
				viewHolder.image = (ImageView) view.findViewById(R.id.ItemImage);
				viewHolder.msg = (TextView) view.findViewById(R.id.ItemMsg);
				viewHolder.layout = (RelativeLayout) view.findViewById(R.id.MyGridItem);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.title.setText(gridItemList.get(i).getTitle());
			// Treats "0", empty and null alike as having nothing to show.
			if("0".equals(gridItemList.get(i).getMsg()) || "".equals(gridItemList.get(i).getMsg()) || null == gridItemList.get(i).getMsg()) {
				viewHolder.msg.setVisibility(View.GONE);
			}else{
				viewHolder.msg.setText(gridItemList.get(i).getMsg());
				viewHolder.msg.setVisibility(View.VISIBLE);
			}
			viewHolder.image.setBackgroundResource(gridItemList.get(i).getImageId());
			Drawable item = context.getResources().getDrawable(R.drawable.main_message);
			// Cell height is recomputed on every bind; for example, a minimum height of 60 plus an
			// itemHeight of 20 gives an 80-pixel cell.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (item.getMinimumHeight()+itemHeight));
			view.setLayoutParams(param);
			context.getResources().getDrawable(gridItemList.get(i).getImageId());
			
			// Fresh zero-margin, centered params replace whatever the layout file gave the icon,
			// each time a cell is bound.
			RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			iconParam.setMargins(0, 0, 0, 0);
			iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			viewHolder.image.setLayoutParams(iconParam);
		return view;
	}

	/**
	 * Holds the views found in a grid_item row so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView title;//定义控件
		public TextView msg;
		public ImageView image;
		public RelativeLayout layout;
	}

}
