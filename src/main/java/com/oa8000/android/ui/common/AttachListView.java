/*
 * Shows a list of attachment files inside an Activity in one of three row styles picked by the
 * constructor: a compact list looked up inside a given view, a large-icon list, or a small-icon
 * list with optional divider lines. The adapter shares the same list object held here, so addFiles
 * and remove change it in place, notify the adapter and then resize the ListView to fit its rows.
 * The container layout is hidden when the list is or becomes empty and shown again when files are
 * added to an empty list. Row click listeners work out their save path when they are created, so
 * setDownloadPathData must run before rows are built.
 */
package com.oa8000.android.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.ui.doc.DocRarZipCategory;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.util.List;

public class AttachListView {
	private String moduleName; // 模块名称
	private String fileObjectId; // 模块对应ID号

	private List<AttachFile> attachList;
	private ListView attachListView;
	private AttachAdapter adapter;
	private boolean editFlag;
	private boolean viewFlag;
	/**
	 * When true, getView builds large-icon rows; otherwise every row goes through
	 * getSmallAttachView. Only the two-list-argument constructor sets it.
	 */
	private boolean bigFlag = false; // 是否是大列表显示
	private boolean showImageLine; // 是否显示图片线
	private boolean unClickAttachment; // 附件不可点击
	private AttachInterface myInterface;
	private Activity context;
	private RelativeLayout attachLayout;
	/**
	 * Static, so one lock is shared by every instance; it guards only the list removal in remove.
	 */
	public static Object mLock = new Object();
	private Util util = new Util();

	public AttachListView() {

	}

	/**
	 * Looks the ListView up inside v and never sets attachLayout, so hidden and show do nothing
	 * here and an empty list is not hidden.
	 */
	public AttachListView(Activity act, View v, List<AttachFile> list,
			boolean editFlag, boolean viewFlag) {
		context = act;
		attachListView = (ListView) v.findViewById(R.id.attachmaent_list_min);
		attachList = list;
		adapter = new AttachAdapter(list);
		attachListView.setAdapter(adapter);
		this.editFlag = editFlag;
		this.viewFlag = viewFlag;
		setHeightBaseOnChildren();
	}

	/**
	 * Large-icon mode; the container to hide or show is looked up in the activity itself.
	 */
	public AttachListView(Activity act, List<AttachFile> list,
			boolean editFlag, boolean viewFlag) {
		bigFlag = true;
		context = act;
		attachListView = (ListView) act.findViewById(R.id.attachmaent_list);
		attachList = list;
		adapter = new AttachAdapter(attachList);
		attachListView.setAdapter(adapter);
		this.editFlag = editFlag;
		this.viewFlag = viewFlag;
		attachLayout = (RelativeLayout) act
				.findViewById(R.id.message_attach_id);
		if (attachList.isEmpty()) { // 如果列表为空就隐藏
			hidden();
		} else {
			setHeightBaseOnChildren();
		}
	}

	/**
	 * Small-icon mode; the caller supplies the container that hidden and show toggle, and
	 * showImageLine picks the row layout.
	 */
	public AttachListView(Activity act, List<AttachFile> list,
			boolean editFlag, boolean viewFlag, RelativeLayout relativeLayout,
			boolean showImageLine) {
		context = act;
		attachListView = (ListView) act
				.findViewById(R.id.attachmaent_list_small);
		attachList = list;
		this.showImageLine = showImageLine;
		adapter = new AttachAdapter(list);
		attachListView.setAdapter(adapter);
		this.editFlag = editFlag;
		this.viewFlag = viewFlag;
		attachLayout = relativeLayout;
		if (attachList.isEmpty()) { // 如果列表为空就隐藏
			hidden();
		} else {
			setHeightBaseOnChildren();
		}
	}

	public void setAttachInterface(AttachInterface infc) {
		myInterface = infc;
	}

	public void setUnclickAttachment(boolean unClickAttachment) {
		this.unClickAttachment = unClickAttachment;
	}

	/**
	 * 设置分割线是否显示
	 */
	public void setImageLineVisible(boolean visible) {
		this.showImageLine = visible;
	}

	/**
	 * 设置附件下载路径相关数据
	 */
	public void setDownloadPathData(String moduleName, String fileObjectId) {
		this.moduleName = moduleName;
		this.fileObjectId = fileObjectId;
	}

	public void hidden() {
		if (attachLayout != null) {
			attachLayout.setVisibility(View.GONE);
		}
	}

	public void show() {
		if (attachLayout != null) {
			attachLayout.setVisibility(View.VISIBLE);
		}
	}

	public void addFiles(List<AttachFile> list) {
		// Emptiness is checked before adding, so show runs only when going from no files to some.
		// addAll changes the caller's list, which the adapter also reads.
		if (attachList.isEmpty()) {
			show();
		}
		attachList.addAll(list);
		adapter.notifyDataSetChanged();
		setHeightBaseOnChildren();
	}

	/**
	 * When removing the only file, the list becomes empty, the container is hidden and afterRemove
	 * fires; removing one of several files does neither.
	 */
	public void remove(AttachFile object) {
		synchronized (mLock) {
			if (attachList != null) {
				attachList.remove(object);
			}
		}
		if (attachList.isEmpty()) { // 如果列表为空就隐藏
			hidden();
			if (null != myInterface) {
				myInterface.afterRemove();
			}
		}
		// The adapter is notified after the list changes, so rows are rebuilt from the new
		// contents.
		adapter.notifyDataSetChanged();
		setHeightBaseOnChildren();
	}

	/**
	 * 设置listView的高度为集合的高度
	 */
	private void setHeightBaseOnChildren() {
		util.setListViewHeightBasedOnChildren(attachListView);
	}

	public interface AttachInterface {

		/**
		 * 移除最后一个附件后回调
		 */
		public void afterRemove();
	}

	/**
	 * Holds the same list reference passed to the constructor, so changes made by addFiles and
	 * remove show up after notifyDataSetChanged.
	 */
	private class AttachAdapter extends BaseAdapter {
		List<AttachFile> list;

		public AttachAdapter(List<AttachFile> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, so ids shift down by one for every row after a
			// removed file.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (bigFlag) {
				return getBigView(position, convertView, parent);
			} else {
				return getSmallAttachView(position, convertView, parent);
			}
		}

		/**
		 * 附件列表中的附件
		 */
		private View getSmallView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.attachmaent_list_min_item, null);
			}
			final AttachFile file = list.get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.item1_image);
			tv.setBackgroundResource(Util.getSmallImageByFileName(file
					.getFileName()));
			tv = (TextView) convertView.findViewById(R.id.item1);
			tv.setText(file.getFileName());
			// 能够下载附件，则添加监听器
			if (viewFlag && (file.getFileStorageId() != null)) {
				convertView.setOnClickListener(new DownloadAttachmentListener(
						file));
			}
			return convertView;
		}

		/**
		 * 小图标附件列表，点击后显示操作dialog
		 */
		private View getSmallAttachView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// The layout is chosen only when a row is first inflated; a recycled row keeps
				// whichever layout it was created with.
				if (!showImageLine) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.attachment_list_small_item, null);
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.attachment_list_small_item_2, null);
				}
			}
			final AttachFile file = list.get(position);
			LinearLayout ltv = (LinearLayout) convertView
					.findViewById(R.id.attach_check_image);
			// The remove button is shown only in edit mode. Its click removes this row's file
			// through the outer remove.
			if (editFlag) {
				ltv.setVisibility(View.VISIBLE);
				ltv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						remove(file);
						setHeightBaseOnChildren();
					}
				});
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.item1_image);
			imageView.setImageResource(Util
					.getSmallImageByFileName(file.getFileName()));
			// The row position is stored as the icon's tag, for use by code that later gets this
			// ImageView.
			imageView.setTag(Integer.valueOf(position));
			TextView tv = (TextView) convertView.findViewById(R.id.item1);
			tv.setText(file.getFileName());
			tv = (TextView) convertView.findViewById(R.id.item1_size);
			tv.setText(file.getSize());
			// 设置横线为不可见状态
			if (showImageLine) {
				ImageView imageLine = (ImageView) convertView
						.findViewById(R.id.image_line);
				// The divider is hidden only on the last row and only in view mode; with three
				// files the row at position 2 hides it.
				if ((viewFlag) && (position == list.size() - 1)) {
					imageLine.setVisibility(View.GONE);
				} else {
					imageLine.setVisibility(View.VISIBLE);
				}
			} else {
				TextView tvHint = (TextView) convertView
						.findViewById(R.id.text_line);
				// Hidden first and shown again for every row but the last, so with three files
				// positions 0 and 1 show the line and position 2 does not.
				tvHint.setVisibility(View.GONE);
				if (position != list.size() - 1) {
					tvHint.setVisibility(View.VISIBLE);
				}
			}
			// 能够下载附件，则添加监听器
			if (viewFlag && (file.getFileStorageId() != null)) {
				convertView
						.setOnClickListener(new DownloadAttachmentListener(
								file, imageView));
			} else {
				// Recycled rows may still carry a listener from a downloadable file, so it is
				// cleared here and the row is made non-clickable.
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
			}
			return convertView;
		}

		/**
		 * 大图标附件列表
		 */
		private View getBigView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.attachmaent_list_item, null);
			}
			final AttachFile file = list.get(position);
			LinearLayout ltv = (LinearLayout) convertView
					.findViewById(R.id.attach_check_image);
			if (editFlag) {
				ltv.setVisibility(View.VISIBLE);
				ltv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						remove(file);
						setHeightBaseOnChildren();
					}
				});
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.item1_image);
			imageView.setImageResource(Util
					.getImageByFileName(file.getFileName()));
			imageView.setTag(Integer.valueOf(position));
			TextView tv = (TextView) convertView.findViewById(R.id.item1);
			tv.setText(file.getFileName());
			Util.setTextBold(tv);
			tv = (TextView) convertView.findViewById(R.id.item1_size);
			tv.setText(file.getSize());
			// 能够下载附件，则添加监听器
			if (viewFlag && (file.getFileStorageId() != null)) {
				convertView
						.setOnClickListener(new DownloadAttachmentListener(
								file, imageView));
			}
			return convertView;
		}

		private void prepareDownloadAttach(AttachFile file,
				String downLoadSavePath) {
			FileOperation.download(context, file, downLoadSavePath);
		}

		public class DownloadAttachmentListener implements View.OnClickListener {
			AttachFile file;
			String downLoadSavePath;

			ImageView imageView; // 下载音频文件时，需要播放图片里的声音

			public DownloadAttachmentListener(AttachFile newFile) {
				file = newFile;
				// The path is built from moduleName and fileObjectId as they are at this moment,
				// so setting them afterwards does not change existing listeners.
				downLoadSavePath = Util.getDownLoadSavePath(moduleName,
						fileObjectId, newFile.getFileStorageId());
			}

			public DownloadAttachmentListener(AttachFile newFile,
					ImageView imageView) {
				file = newFile;
				this.imageView = imageView;
				downLoadSavePath = Util.getDownLoadSavePath(moduleName,
						fileObjectId, newFile.getFileStorageId());
			}

			@Override
			public void onClick(View v) {
				// 附件不可点击
				if (unClickAttachment) {
					return;
				}
				// The suffix check is case-sensitive. Files ending in "amr" go to audio download
				// and playback with the row icon; this constructor's one-argument form leaves
				// imageView null.
				if (file.getFileName().endsWith("amr")) {
					FileOperation.downloadForAudio(context, file, imageView,
							downLoadSavePath);
				} else {
					// 停止音频
					FileOperation.executeStop();
					FileOperation
							.stopAnimation(FileOperation.getLastPlayImageView()); // 停止上一个文件的动画播放

					new FileOperationDialog(context, file) {

						protected void onDismiss() {
							// Releases the single-click lock held on the activity when the dialog
							// closes.
							SingleClickSync.clickUnlock(AttachListView.this.context);
						}

						protected void onDownload() {
							prepareDownloadAttach(DownloadAttachmentListener.this.file,
									DownloadAttachmentListener.this.downLoadSavePath);
						}

						protected void onDump() {
						}

						protected void onPlay() {
						}

						protected void onCheck() {
							AttachFile checkFile = DownloadAttachmentListener.this.file;
							// Only rar and zip files open the archive browser, which gets the
							// storage id as "docId"; for other types the check action does
							// nothing.
							if (checkFile.getFileName().endsWith("rar")
									|| checkFile.getFileName().endsWith("zip")) {
								Intent intent = new Intent();
								intent.setClass(AttachListView.this.context, DocRarZipCategory.class);
								intent.putExtra("docId",
										checkFile.getFileStorageId());
								AttachListView.this.context.startActivity(intent);
							}
						}
					}.show();
				}
			}
		}
	}

	/**
	 * 获取单个附件的高度
	 */
	public int getItemHeight(int pos) {
		// Builds a new row with no view to recycle and measures it with 0 (unspecified)
		// constraints, then adds the divider; a 48-pixel row with a 1-pixel divider gives 49.
		View listItem = adapter.getView(pos, null, attachListView);
		listItem.measure(0, 0); // 计算子项View的宽高
		return listItem.getMeasuredHeight() + attachListView.getDividerHeight();
	}
}
