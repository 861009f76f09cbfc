/*
 * Feeds a department-grouped contact list into a ListView. Each row shows the name, a department
 * header where the department differs from the row above, an avatar from a local headImage folder,
 * and call, SMS and import icons. Tapping a row reveals its icons: from API 11 on, its inner
 * layout slides with animate(); on older systems the icons' visibility is toggled. One row is
 * expanded at a time, tracked in the shared fields showPosition, moveIn, lastLinearlayout and
 * lastImageView*, which getView also reads to place recycled rows. Icon taps reach
 * MyClickLinstener, which opens the context menus that getView registers.
 */
package com.oa8000.android.ui.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiContactManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 按部门查看联系人的Adapter
 */
public class ContactUserByDeptAdapter extends BaseAdapter {

	private Context mContext;
	private TelephonyManager mTelephonyManager;
	private List<Contact> Lcontact;
	private Contact[] mNicks;
	/**
	 * Avatar cache folder on external storage; setImage and DownLoadImgeTask both look for files
	 * named id + ".jpg" here.
	 */
	private String imagePath = Environment.getExternalStorageDirectory() + "/"
			+ App.APP_DIR_NAME + "/" + App.BASE_KEY + "/headImage";

	public boolean clickHolder;
	public int currentPosition = -1;

	private ContactUserByDept contactUser;

	private int type;

	private boolean isShowFlg = true;

	private HashMap<String, String> localPathMap;
	
	public ContactUserByDeptAdapter(Context context,ContactUserByDept contactUser,List<Contact> Lcontact,
			int currentPosition, int type,
			TelephonyManager telephonyManager,HashMap<String, String> localPathMap) {
		this.mContext = context;
		this.contactUser = contactUser;
		this.currentPosition = currentPosition;
		this.type = type;
		mTelephonyManager = telephonyManager;
		this.localPathMap = localPathMap;
		this.Lcontact = Lcontact;
		// 图片存放文件夹
		File clearFiles = new File(imagePath);
		// The folder is created up front so downloaded avatars have somewhere to go; mkdirs also
		// creates any missing parent folders.
		if (!clearFiles.exists()) {
			clearFiles.mkdirs();
		}
	}

	public int getCount() {
		// Reads whichever list is current, so after setDataList the count follows the new list.
		return Lcontact.size();
	}

	public Object getItem(int position) {
		return Lcontact.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setDataList(List<Contact> Lcontact) {
		// Only the reference is swapped and notifyDataSetChanged is not called here, so the
		// ListView shows the new rows when it next asks for views.
		this.Lcontact = Lcontact;
	}

	public void setShowClass(boolean isShowFlg) {
		// With false, getView hides every department header.
		this.isShowFlg = isShowFlg;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		Contact contac= Lcontact.get(position);
		String nickName = contac.getName();
		String nickDept = contac.getDep();
		final String nickId = contac.getId();
		ViewHolder viewholder;
		// The layout depends on App.sysVersion; both are searched for the same view ids, so one
		// ViewHolder serves either.
		if (convertView == null) {
			if (App.sysVersion >= 11) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_user_contact_item, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_user_contact_item_old, null);
			}
			viewholder = new ViewHolder();
			viewholder.contactitemLayout = (LinearLayout) convertView
					.findViewById(R.id.contactitem_layout);
			viewholder.animationClickLayout = (LinearLayout) convertView
					.findViewById(R.id.animation_click_layout);
			viewholder.textViewCatalog = (TextView) convertView
					.findViewById(R.id.contactitem_catalog);
			viewholder.imageViewHead = (ImageView) convertView
					.findViewById(R.id.contactitem_avatar_iv);
			viewholder.textViewName = (TextView) convertView
					.findViewById(R.id.contactitem_nick);
			viewholder.tvDept = (TextView) convertView
					.findViewById(R.id.contactitem_dept);
			viewholder.imageViewPhone = (ImageView) convertView
					.findViewById(R.id.contactitem_avatar_1);
			viewholder.imageViewMessage = (ImageView) convertView
					.findViewById(R.id.contactitem_avatar_2);
			viewholder.imageViewImport = (ImageView) convertView
					.findViewById(R.id.contactitem_avatar_3);
			// The holder is kept as the tag so a recycled convertView skips the findViewById
			// calls.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		String catalog = contac.getDep();
		// A header shows at position 0 and wherever the department changes, e.g. departments [A,
		// A, B] give headers at rows 0 and 2 only; this assumes the list is grouped by department,
		// or one department gets several headers.
		if (isShowFlg) { // 是否显示部门
			if (position == 0) {
				viewholder.textViewCatalog.setVisibility(View.VISIBLE);
				viewholder.textViewCatalog.setText(nickDept);
			} else {
				String lastCatalog = Lcontact.get(position - 1).getDep();
				if (catalog.equals(lastCatalog)) {
					viewholder.textViewCatalog.setVisibility(View.GONE);
				} else {
					viewholder.textViewCatalog.setVisibility(View.VISIBLE);
					viewholder.textViewCatalog.setText(catalog);
				}
			}
		} else {
			viewholder.textViewCatalog.setVisibility(View.GONE);
		}
		// 移动手机
		viewholder.imageViewPhone.setTag(contac);
		// 移动信息
		viewholder.imageViewMessage.setTag(contac);
		// 添加至联系人
		viewholder.imageViewImport.setTag(contac);
		viewholder.animationClickLayout.setTag(contac);
		// 头像
		viewholder.imageViewHead.setTag(contac);
		// Slide distance: 181 dp converted to pixels. A collapsed row sits at x = -moveX and the
		// expanded row at x = 0.
		final int moveX = Util.dip2px(mContext, 181);

		if (App.sysVersion >= 11) {
			// holderMap records layouts already seen, keyed by hashCode. A recycled layout found
			// at x 0 is pushed back to -moveX, so a previous row's expanded state does not carry
			// over.
			int hashCode = viewholder.contactitemLayout.hashCode();
			if (holderMap.get(hashCode) != null
					&& viewholder.contactitemLayout.getX() == 0) {
				viewholder.contactitemLayout.setX(-moveX);
			}
			// If this position is the expanded one, its layout is put at x 0 and becomes
			// lastLinearlayout, so the next tap collapses the view now on screen.
			if (showPosition == position) {
				moveIn = true;
				viewholder.contactitemLayout.setX(0);
				lastLinearlayout = viewholder.contactitemLayout;
			}
			// 给hashCode 创建一个映射
			if (holderMap != null && holderMap.get(hashCode) == null) {
				holderMap.put(hashCode, hashCode);
			}
		}

		// Menu groups tell the action apart (0 call, 1 SMS, 2 import), and item ids 0, 1 and 2 the
		// business, mobile and tel numbers. An item is added only for a non-empty number.
		viewholder.imageViewPhone
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						/* 菜单创建时获取View的Tag值 */
						Contact contac = (Contact) v.getTag();
						menu.setHeaderTitle(R.string.call);
						if (!contac.getBizPhone().isEmpty()) {
							menu.add(0, 0, 0,mContext.getString(R.string.contact_business) + contac.getBizPhone());
						}
						if (!contac.getPhone().isEmpty()) {
							menu.add(0, 1, 0,mContext.getString(R.string.contact_mobile) + contac.getPhone());
						}
						if (!contac.getmTel().isEmpty()) {
							menu.add(0, 2, 0,mContext.getString(R.string.contact_tel) + contac.getmTel());
						}
					}
				});
		viewholder.imageViewMessage
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						/* 菜单创建时获取View的Tag值 */
						Contact contac = (Contact) v.getTag();
						menu.setHeaderTitle(R.string.send_sms);
						if (!contac.getBizPhone().isEmpty()) {
							menu.add(1, 0, 0,mContext.getString(R.string.contact_business) + contac.getBizPhone());
						}
						if (!contac.getPhone().isEmpty()) {
							menu.add(1, 1, 0,mContext.getString(R.string.contact_mobile) + contac.getPhone());
						}
						if (!contac.getmTel().isEmpty()) {
							menu.add(1, 2, 0,mContext.getString(R.string.contact_tel) + contac.getmTel());
						}
					}

				});
		viewholder.imageViewImport
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// The tapped contact is kept in the public field contact so the chosen
						// import option can be applied after the menu closes; this menu lists no
						// numbers.
						contact = (Contact) v.getTag();
						menu.setHeaderTitle(R.string.msg_operation);
						menu.add(2, 0, 0, mContext.getString(R.string.create_new_contact));
						menu.add(2, 1, 0, mContext.getString(R.string.add_current_contact));
					}
				});
		/* 注册点击事件 */
		viewholder.imageViewPhone.setOnClickListener(new MyClickLinstener() {

		});
		viewholder.imageViewMessage.setOnClickListener(new MyClickLinstener() {

		});
		viewholder.imageViewImport.setOnClickListener(new MyClickLinstener() {

		});
		final ImageView imageViewPhone = viewholder.imageViewPhone;
		final ImageView imageViewMessage = viewholder.imageViewMessage;
		final ImageView imageViewImport = viewholder.imageViewImport;
		final LinearLayout linearLayout = viewholder.contactitemLayout;
		// Captured per getView call; the click listeners compare it with the shared showPosition
		// to tell a repeat tap from a tap on another row.
		final int clickPosition = position;
		linearLayout.setTag(nickId);
		if (App.sysVersion >= 11) {
			viewholder.animationClickLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Contact contac = (Contact) v.getTag();
							// A contact with no business, mobile or tel number ignores the tap, so
							// its icons are never revealed.
							if (contac.getBizPhone().trim().length() == 0
									&& contac.getPhone().trim().length() == 0
									&& contac.getmTel().trim().length() == 0) {

							} else {
								// Same row tapped again: it toggles between collapsed and
								// expanded. Either way showPosition is then cleared to -1, so
								// getView no longer forces this row open and the next tap on it
								// takes the other branch.
								if (lastLinearlayout != null
										&& showPosition == clickPosition) {
									if (moveIn) {
										linearLayout.animate().x(-moveX);
										moveIn = false;
									} else {
										linearLayout.animate().x(0);
										showPosition = clickPosition;
										moveIn = true;
										lastLinearlayout = linearLayout;
										lastLinearlayout.setTag(nickId);
									}
									showPosition = -1;
								} else {
									// Another row tapped: the previously expanded row slides back
									// only if moveIn says one is open, then this row slides to 0
									// and becomes the remembered one.
									if (moveIn) {
										lastLinearlayout.animate().x(
												-moveX);
									}
									linearLayout.animate().x(0);
									moveIn = true;
									showPosition = clickPosition;
									lastLinearlayout = linearLayout;
									lastLinearlayout.setTag(nickId);
								}

							}
						}
					});
		} else {
			viewholder.animationClickLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Contact contac = (Contact) v.getTag();
							if (contac.getBizPhone().trim().length() == 0
									&& contac.getPhone().trim().length() == 0
									&& contac.getmTel().trim().length() == 0) {

							} else {

								if (lastLinearlayout != null
										&& showPosition == clickPosition) {
									// Same row again: its icons were recorded in the lastImageView
									// fields, so toggling those toggles this row.
									if (imageViewPhone.getVisibility() == View.GONE) {
										lastImageViewPhone
												.setVisibility(View.VISIBLE);
										lastImageViewMsg
												.setVisibility(View.VISIBLE);
										lastImageViewImport
												.setVisibility(View.VISIBLE);
									} else {
										lastImageViewPhone
												.setVisibility(View.GONE);
										lastImageViewMsg
												.setVisibility(View.GONE);
										lastImageViewImport
												.setVisibility(View.GONE);
									}
								} else {
									// A new row: the old row's icons are hidden and this row's are
									// shown and remembered.
									showPosition = clickPosition;
									// 第一次点击时还没有上一次展开的按钮
									if (lastImageViewPhone != null) {
										lastImageViewPhone
												.setVisibility(View.GONE);
										lastImageViewMsg.setVisibility(View.GONE);
										lastImageViewImport
												.setVisibility(View.GONE);
									}

									imageViewPhone.setVisibility(View.VISIBLE);
									imageViewMessage
											.setVisibility(View.VISIBLE);
									imageViewImport.setVisibility(View.VISIBLE);

									lastImageViewPhone = imageViewPhone;
									lastImageViewMsg = imageViewMessage;
									lastImageViewImport = imageViewImport;
									lastLinearlayout = linearLayout;
								}

							}
						}
					});
		}

		viewholder.textViewName.setText(nickName);
		viewholder.imageViewHead
				.setImageResource(R.drawable.default_user_image);
		setImage(viewholder, contac.getId());

		return convertView;
	}

	/**
	 * Selection state shared by every row and read or written from getView and its click
	 * listeners.
	 */
	private HashMap<Integer, Integer> holderMap = new HashMap<Integer, Integer>();
	private boolean moveIn;
	private LinearLayout lastLinearlayout;
	private ImageView lastImageViewPhone;
	private ImageView lastImageViewMsg;
	private ImageView lastImageViewImport;
	public Contact contact;
	/**
	 * -1 means no row is expanded.
	 */
	private int showPosition = -1;

	public void clearImage() {
		// Removes the whole avatar folder, including the folder itself; only the constructor
		// recreates it, and rows without a file keep the default image.
		File file = new File(imagePath);
		if (file.exists()) {
			deleteFile(file);
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 */
	private void deleteFile(File file) {
		// Children are deleted before their directory because File.delete does not remove a
		// non-empty directory.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
				file.delete(); // 删除文件夹
			}
		} else {
			System.out.println("所删除的文件不存在");
		}
	}

	class ViewHolder {
		LinearLayout contactitemLayout;
		LinearLayout animationClickLayout;
		TextView textViewCatalog;
		ImageView imageViewHead;
		int position;
		TextView textViewName;
		TextView tvDept;
		ImageView imageViewPhone;
		ImageView imageViewMessage;
		ImageView imageViewImport;
	}

	public class MyClickLinstener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Contact contac = (Contact) v.getTag();
			// The call and SMS icons share one branch; the import icon has its own.
			switch (v.getId()) {
			case R.id.contactitem_avatar_1:
			case R.id.contactitem_avatar_2:

				if (contac.getBizPhone().trim().length() == 0
						&& contac.getPhone().trim().length() == 0
						&& contac.getmTel().trim().length() == 0) {

				} else if (contac.getBizPhone().trim().length() == 0
						&& contac.getPhone().trim().length() == 0
						&& contac.getmTel().trim().length() == 0) {
					if (v.getId() == R.id.contactitem_avatar_1) {
						String telNumber;
						if (contac.getBizPhone().trim().length() != 0) {
							telNumber = contac.getBizPhone();
						} else {
							telNumber = contac.getPhone();
						}
						 Util.call(telNumber, mTelephonyManager, mContext);
					} else if (v.getId() == R.id.contactitem_avatar_2) {
						String telNumber;
						if (contac.getBizPhone().trim().length() != 0) {
							telNumber = contac.getBizPhone();
						} else {
							telNumber = contac.getPhone();
						}
						 Util.sendMessage(telNumber, mTelephonyManager, mContext);
					}

				} else {

					// A contact with at least one number gets the menu registered in getView for
					// this icon, listing each non-empty number.
					v.showContextMenu();
				}

				break;

			case R.id.contactitem_avatar_3:

				if (contac.getBizPhone().trim().length() == 0
						&& contac.getPhone().trim().length() == 0
						&& contac.getmTel().trim().length() == 0) {

				} else {

					// The import menu opens for any contact with at least one number.
					v.showContextMenu();
				}

				break;
			}
		}
	}

	/* 给头像设置图片 */
	private void setImage(ViewHolder viewholder, String id) {
		// The default image set just before this call stays when no cached file exists for the id.
		File imgFile = new File(imagePath + "/" + id + ".jpg");
		if (imgFile.exists()) {
			Bitmap mBitmap = BitmapFactory.decodeFile(imagePath + "/" + id
					+ ".jpg");
			viewholder.imageViewHead.setImageBitmap(mBitmap);
		}
	}

	/**
	 * 异步下载图片
	 */
	public class DownLoadImgeTask extends AsyncTask<String, String, String> {
		ViewHolder viewholder;
		String id;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// Kept in a field so onPostExecute can rebuild the same file path.
			id = params[0];
			try {
				result = HiContactManagerWs.getImgStream(id, imagePath + "/");
			} catch (OaSocketTimeoutException ex) {
				contactUser.alertTimeout(ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the download failed or timed out, and the current avatar is left
			// as it is.
			if (result != null) {
				Bitmap mBitmap = BitmapFactory.decodeFile(imagePath + "/" + id
						+ ".jpg");
				viewholder.imageViewHead.setImageBitmap(mBitmap);
			}
		}

	}
}
