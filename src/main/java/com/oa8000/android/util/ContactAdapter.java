/*
 * Binds an array of Contact records to list rows that show a letter header, a name and an avatar,
 * and lets a tapped row reveal call, SMS and import buttons. getView wires each recycled row: it
 * decides whether the header shows, restores the open or closed state from showPosition, and
 * attaches click and context-menu listeners that read the Contact stored in each view's tag. On
 * API 11 and later a row opens by animating its layout's x position, and opening another row
 * slides the previous one shut; on older versions the three buttons are toggled between VISIBLE
 * and GONE. Avatars are read from a headImage folder on external storage, which the constructor
 * creates and clearImage deletes.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.model.Contact;
import com.oa8000.android.ui.contact.ContactUser;

import java.io.File;
import java.util.HashMap;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {

	/** 当前选中的项 */
	public int currentPosition = -1;

	private Context mContext;

	private Contact[] mNicks;

	private ContactUser contactUser;

	/**
	 * Position whose buttons are shown, or -1 when none; compared with each bound position in
	 * getView and changed by the row click listeners.
	 */
	private int showPosition = -1;

	private int type;

	private TelephonyManager mTelephonyManager;

	/**
	 * The buttons and row layout of the last opened row are kept so that a later click on another
	 * row can close them; they stay null until a row is first opened.
	 */
	private ImageView lastImageViewPhone;

	private ImageView lastImageViewMsg;

	private ImageView lastImageViewImport;

	private LinearLayout lastLinearlayout;

	/**
	 * True while the layout held in lastLinearlayout is slid open at x = 0 on API 11 and later; a
	 * click on another row slides that one shut only when this is set.
	 */
	private boolean moveIn;

	/**
	 * Keyed by the hash code of each row layout that getView has seen, so a layout bound for the
	 * second time can be told apart from a freshly inflated one.
	 */
	private HashMap<Integer, Integer> holderMap = new HashMap<Integer, Integer>();

	/**
	 * Folder holding avatar images named by contact id with a .jpg suffix.
	 */
	private String imagePath = Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/"
			+ App.BASE_KEY + "/headImage";

	private HashMap<String, String> localPathMap;

	public boolean clickHolder;

	public ContactAdapter(Context context, ContactUser contactUser, Contact[] nicks, int position,
			int type, TelephonyManager mTelephonyManager, HashMap<String, String> localPathMap) {
		mContext = context;
		this.contactUser = contactUser;
		mNicks = nicks;
		currentPosition = position;
		this.type = type;
		this.mTelephonyManager = mTelephonyManager;
		this.localPathMap = localPathMap;

		// mkdirs also creates missing parent folders, so setImage checks an existing folder from
		// the first bind on.
		File f = new File(imagePath);
		if (!f.exists()) {
			f.mkdirs();
		}

	}

	public int getCount() {
		return mNicks.length;
	}

	public Object getItem(int position) {
		return mNicks[position];
	}

	/**
	 * Replaces the backing array without calling notifyDataSetChanged; showPosition and the saved
	 * last-row views are left unchanged.
	 */
	public void setDataList(Contact[] contact) {
		mNicks = contact;

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final Contact contac = mNicks[position];

		String nickName = contac.getName();

		contac.getDep();
		final String nickId = contac.getId();

		ViewHolder vh = null;
		// API 11 and later inflate the layout used for the slide animation, and older versions
		// inflate the one whose buttons are toggled; the holder caches the lookups so recycled
		// rows skip findViewById.
		if (convertView == null) {
			if (App.sysVersion >= 11) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_user_contact_item, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_user_contact_item_old, null);

			}
			vh = new ViewHolder();
			vh.contactitemLayout = (LinearLayout) convertView.findViewById(R.id.contactitem_layout);
			vh.animationClickLayout = (LinearLayout) convertView
					.findViewById(R.id.animation_click_layout);
			vh.textViewCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
			vh.imageViewHead = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);

			vh.textViewName = (TextView) convertView.findViewById(R.id.contactitem_nick);
			vh.tvDept = (TextView) convertView.findViewById(R.id.contactitem_dept);
			vh.imageViewPhone = (ImageView) convertView.findViewById(R.id.contactitem_avatar_1);
			vh.imageViewMessage = (ImageView) convertView.findViewById(R.id.contactitem_avatar_2);
			vh.imageViewImport = (ImageView) convertView.findViewById(R.id.contactitem_avatar_3);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();

		}

		String catalog = contac.getPy();

		// A letter header shows on the first row and wherever py differs from the previous row's,
		// so it appears once per run of equal py values; for py values A, A, B the headers show at
		// positions 0 and 2. Each branch sets the visibility because a recycled view may carry the
		// other state.
		if (position == 0) {
			vh.textViewCatalog.setVisibility(View.VISIBLE);
			vh.textViewCatalog.setText(catalog);
		} else {
			String lastCatalog = mNicks[position - 1].getPy();
			if (catalog.equals(lastCatalog)) {
				vh.textViewCatalog.setVisibility(View.GONE);
			} else {
				vh.textViewCatalog.setVisibility(View.VISIBLE);
				vh.textViewCatalog.setText(catalog);
			}
		}
		// Each clickable view carries the current Contact as its tag, so the shared listeners act
		// on the contact of the row they are in, even after the view is recycled to another
		// position.
		vh.imageViewPhone.setTag(contac);
		vh.imageViewMessage.setTag(contac);
		vh.imageViewImport.setTag(contac);
		vh.animationClickLayout.setTag(contac);
		vh.imageViewHead.setTag(contac);

		// Slide distance is 181 dp converted to pixels; an open row sits at x = 0 and a closed one
		// at -moveX.
		final int moveX = Util.dip2px(mContext, 181);
		if (App.sysVersion >= 11) {
			int hashCode = vh.contactitemLayout.hashCode();
			// A layout that has been seen before and sits at x = 0 was open for some earlier
			// position, so it is pushed back to -moveX before this position's state is applied.
			if (holderMap.get(hashCode) != null && vh.contactitemLayout.getX() == 0) {
				vh.contactitemLayout.setX(-moveX);
			}
			// The open position is put back at x = 0 and becomes lastLinearlayout, so a later
			// click can close it.
			if (showPosition == position) {
				moveIn = true;
				vh.contactitemLayout.setX(0);
				lastLinearlayout = vh.contactitemLayout;
			}
			if (holderMap != null && holderMap.get(hashCode) == null) {
				holderMap.put(hashCode, hashCode);
			}
		} else {
			// Before API 11 only the open position shows its three buttons; those buttons are
			// remembered so that a later click can hide them.
			int visibility = showPosition == position ? View.VISIBLE : View.GONE;
			vh.imageViewPhone.setVisibility(visibility);
			vh.imageViewMessage.setVisibility(visibility);
			vh.imageViewImport.setVisibility(visibility);
			if (showPosition == position) {
				lastImageViewPhone = vh.imageViewPhone;
				lastImageViewMsg = vh.imageViewMessage;
				lastImageViewImport = vh.imageViewImport;
			}
		}

		// Menu group 0 offers calling; item ids 0, 1 and 2 stand for the business, mobile and
		// other number, and a number is listed only when its string is non-empty.
		vh.imageViewPhone.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					android.view.ContextMenu.ContextMenuInfo menuInfo) {
				Contact contac = (Contact) v.getTag();

				menu.setHeaderTitle(R.string.call);

				if (!contac.getBizPhone().isEmpty()) {
					menu.add(0, 0, 0, mContext.getString(R.string.contact_business)
							+ contac.getBizPhone());
				}
				if (!contac.getPhone().isEmpty()) {
					menu.add(0, 1, 0, mContext.getString(R.string.contact_mobile)
							+ contac.getPhone());
				}
				if (!contac.getmTel().isEmpty()) {
					menu.add(0, 2, 0, mContext.getString(R.string.contact_tel) + contac.getmTel());
				}

			}
		});

		// Uses the same item ids as the call menu but group 1, which separates these entries from
		// the call entries.
		vh.imageViewMessage.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v,
					android.view.ContextMenu.ContextMenuInfo menuInfo) {
				Contact contac = (Contact) v.getTag();
				menu.setHeaderTitle(R.string.send_sms);

				if (!contac.getBizPhone().isEmpty()) {
					menu.add(1, 0, 0, mContext.getString(R.string.contact_business)
							+ contac.getBizPhone());
				}
				if (!contac.getPhone().isEmpty()) {
					menu.add(1, 1, 0, mContext.getString(R.string.contact_mobile)
							+ contac.getPhone());
				}
				if (!contac.getmTel().isEmpty()) {
					menu.add(1, 2, 0, mContext.getString(R.string.contact_tel) + contac.getmTel());
				}

			}
		});

		vh.imageViewImport.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v,
					android.view.ContextMenu.ContextMenuInfo menuInfo) {
				// Besides building the menu, this stores the tapped contact in the public field
				// contact, the only place the class sets it.
				contact = (Contact) v.getTag();

				menu.setHeaderTitle(R.string.msg_operation);
				menu.add(2, 0, 0, mContext.getString(R.string.create_new_contact));
				menu.add(2, 1, 0, mContext.getString(R.string.add_current_contact));

			}
		});

		// Each button gets its own listener instance; MyClickLinstener tells the buttons apart by
		// view id.
		vh.imageViewPhone.setOnClickListener(new MyClickLinstener());
		vh.imageViewMessage.setOnClickListener(new MyClickLinstener());
		vh.imageViewImport.setOnClickListener(new MyClickLinstener());
		final ImageView imageViewPhone = vh.imageViewPhone;
		final ImageView imageViewMessage = vh.imageViewMessage;
		final ImageView imageViewImport = vh.imageViewImport;
		final LinearLayout linearLayout = vh.contactitemLayout;
		// Final copies let the anonymous click listeners below reach this row's views and
		// position.
		final int clickPosition = position;
		vh.contactitemLayout.setTag(nickId);
		if (App.sysVersion >= 11) {
			vh.animationClickLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Contact contac = (Contact) v.getTag();

					// A contact whose three numbers are all blank after trimming ignores the
					// click, so rows with nothing to call never open.
					if (contac.getBizPhone().trim().length() == 0
							&& contac.getPhone().trim().length() == 0
							&& contac.getmTel().trim().length() == 0) {

					} else {
						// Clicking the row that is currently shown toggles it: an open row slides
						// to -moveX and a closed one to x = 0.
						if (lastLinearlayout != null && showPosition == clickPosition) {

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

							// Whichever way the toggle went, showPosition is cleared to -1, so the
							// next click on this row takes the other branch, which opens it.
							showPosition = -1;
						} else {
							// A click on a different row first slides the open one back, then
							// opens this row and records it as the last one.
							if (moveIn) {
								lastLinearlayout.animate().x(-moveX);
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
			vh.animationClickLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Contact contac = (Contact) v.getTag();
					if (contac.getBizPhone().trim().length() == 0
							&& contac.getPhone().trim().length() == 0
							&& contac.getmTel().trim().length() == 0) {

					} else {
						// Makes the same decisions as the sliding version, but toggles the three
						// buttons between VISIBLE and GONE; the visibility of this row's phone
						// button tells whether the row is open.
						if (lastLinearlayout != null && showPosition == clickPosition) {
							if (imageViewPhone.getVisibility() == View.GONE) {
								lastImageViewPhone.setVisibility(View.VISIBLE);
								lastImageViewMsg.setVisibility(View.VISIBLE);
								lastImageViewImport.setVisibility(View.VISIBLE);
							} else {
								lastImageViewPhone.setVisibility(View.GONE);
								lastImageViewMsg.setVisibility(View.GONE);
								lastImageViewImport.setVisibility(View.GONE);
								showPosition = -1;

							}

						} else {
							// The previously shown row's buttons are hidden before this row's are
							// shown and remembered.
							showPosition = clickPosition;
							lastLinearlayout = linearLayout;
							// nothing was shown before the first click
							if (lastImageViewPhone != null) {
								lastImageViewPhone.setVisibility(View.GONE);
								lastImageViewMsg.setVisibility(View.GONE);
								lastImageViewImport.setVisibility(View.GONE);
							}
							imageViewPhone.setVisibility(View.VISIBLE);
							imageViewMessage.setVisibility(View.VISIBLE);
							imageViewImport.setVisibility(View.VISIBLE);
							lastImageViewPhone = imageViewPhone;
							lastImageViewMsg = imageViewMessage;
							lastImageViewImport = imageViewImport;

						}
					}

				}
			});
		}

		// Resets to the default avatar first, so a recycled view does not keep the previous
		// contact's picture when this contact has no image file.
		vh.imageViewHead.setImageResource(R.drawable.default_user_image);

		setImage(contac.getId(), vh);

		vh.textViewName.setText(nickName);

		return convertView;
	}

	/**
	 * Handles taps on a row's three buttons. For each button, a contact with no non-blank number
	 * does nothing; a contact with at least one number opens the view's context menu, whose
	 * entries come from the listeners set in getView.
	 */
	public class MyClickLinstener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Contact contac = (Contact) v.getTag();

			switch (v.getId()) {

			case R.id.contactitem_avatar_1: {

				if (contac.getBizPhone().trim().length() == 0
						&& contac.getPhone().trim().length() == 0
						&& contac.getmTel().trim().length() == 0) {
				} else {

					if (contac.getBizPhone().trim().length() == 0
							&& contac.getPhone().trim().length() == 0
							&& contac.getmTel().trim().length() == 0) {

						if (v.getId() == R.id.contactitem_avatar_1) {
							String telNumber = "";
							if (contac.getBizPhone().trim().length() != 0) {
								telNumber = contac.getBizPhone();
							} else {
								telNumber = contac.getPhone();
							}
							Util.call(telNumber, mTelephonyManager, mContext);
						} else if (v.getId() == R.id.contactitem_avatar_2) {
								String telNumber = "";
								if (contac.getBizPhone().trim().length() != 0) {
									telNumber = contac.getBizPhone();
								} else {
									telNumber = contac.getPhone();
								}
							Util.sendMessage(telNumber, mTelephonyManager,mContext);
						}
					} else {

						v.showContextMenu();
					}
				}

			}
				break;
			case R.id.contactitem_avatar_2: {
				if (contac.getBizPhone().trim().length() == 0
						&& contac.getPhone().trim().length() == 0
						&& contac.getmTel().trim().length() == 0) {
				} else {

					if (contac.getBizPhone().trim().length() == 0
							&& contac.getPhone().trim().length() == 0
							&& contac.getmTel().trim().length() == 0) {

						if (v.getId() == R.id.contactitem_avatar_1) {
							String telNumber = "";
							if (contac.getBizPhone().trim().length() != 0) {
								telNumber = contac.getBizPhone();
							} else {
								telNumber = contac.getPhone();
							}
							Util.call(telNumber, mTelephonyManager, mContext);
						} else if (v.getId() == R.id.contactitem_avatar_2) {
								String telNumber = "";
								if (contac.getBizPhone().trim().length() != 0) {
									telNumber = contac.getBizPhone();
								} else {
									telNumber = contac.getPhone();
								}
							Util.sendMessage(telNumber, mTelephonyManager,mContext);
						}
					} else {

						v.showContextMenu();
					}
				}

			}
				break;
			case R.id.contactitem_avatar_3: {

				if (contac.getBizPhone().trim().length() == 0
						&& contac.getPhone().trim().length() == 0
						&& contac.getmTel().trim().length() == 0) {

				} else {
					v.showContextMenu();
				}

			}
				break;

			}

		}
	}

	/**
	 * Caches the views of one inflated row; it is stored as the row's tag and reused when the row
	 * is recycled.
	 */
	class ViewHolder {

		LinearLayout contactitemLayout;

		LinearLayout animationClickLayout;

		int position;
		TextView textViewCatalog;
		ImageView imageViewHead;
		TextView textViewName;
		TextView tvDept;
		ImageView imageViewPhone;
		ImageView imageViewMessage;
		ImageView imageViewImport;
	}

	/**
	 * Contact whose import menu was opened last; null until that first happens.
	 */
	public Contact contact;

	/**
	 * Returns the index of the first contact whose upper-cased py starts with the character given
	 * as section; section 'B' (66) matches py beginning with b or B. Contacts with null or empty
	 * py are skipped, and -1 comes back when nothing matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mNicks.length; i++) {
			String l = mNicks[i].getPy();
			if (l != null && !"".equals(l)) {
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Deletes the avatar folder with all its files; afterwards setImage finds no files and every
	 * row keeps the default avatar until a new adapter recreates the folder.
	 */
	public void clearImage() {
		File file = new File(imagePath);
		if (file.exists()) {
			deleteFile(file);
			System.out.println("删除文件夹。。。");
		}

	}

	/**
	 * Deletes depth first, so a directory's entries go before the directory itself, because
	 * File.delete does not remove a non-empty directory.
	 */
	private void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
				file.delete();
			}
		} else {
			System.out.println("所删除的文件不存在");
		}
	}

	/**
	 * Loads the contact's .jpg from imagePath into the avatar when the file exists; otherwise the
	 * default image set by getView stays.
	 */
	private void setImage(String id, ViewHolder viewHolder) {

		File file = new File(imagePath + "/" + id + ".jpg");
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath + "/" + id + ".jpg");
			viewHolder.imageViewHead.setImageBitmap(bitmap);
		}
	}

}
