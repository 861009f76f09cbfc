/*
 * Full-screen pager over the JPEG images of one conversation, opened on the image named by the
 * "filePath" extra. onCreate reads from MessageDB the ordered image names for the current user and
 * the given chat person or group. It keeps only the names found as .jpg files in the opened file's
 * folder and hands the resulting paths to a ViewPageAdapter. Paging resets the zoom of a
 * neighbouring PhotoView, the save button copies the current image to a new file, and
 * NavigationBarHandler shows or hides the translucent top bar on request.
 */
package com.oa8000.android.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.Util;
import com.oa8000.android.util.ViewPageAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.sample.HackyViewPager;

public class ChatImageView extends BaseAct implements View.OnClickListener {
	private String filePath;
	private List<String> listPath;
	private String url;
	private TextView previewText;
	private ViewPager mViewPager;
	private ViewPageAdapter viewPageAdapter;
	// 标识是否显示
	private boolean isShow = false;
	private ViewTreeObserver viewTreeObserver;
	private int window_height, state_height, window_width;
	private int currentPosition;
	public NavigationBarHandler handler;
	private RelativeLayout relativeLayout;
	private MessageDB mDB;
	private List<String> imagePathList;
	private String chatPersonId = "";// 聊天人员ID
	private String groupId = "";// 群组ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the saved state holds a "quit" string, nothing is set up, not even the layout.
		if (savedInstanceState != null
				&& savedInstanceState.getString("quit") != null) {
		} else {
			setContentView(R.layout.chat_image_view);
			relativeLayout = (RelativeLayout) findViewById(R.id.navigation);
			// View.setAlpha needs API level 11, so the bar is made 60% opaque only when
			// App.sysVersion is at least 11.
			if (App.sysVersion >= 11) {
				relativeLayout.setAlpha((float) 0.6);
			}
			// The navigation bar sits above the pager and starts hidden. NavigationBarHandler shows or hides
			// it.
			relativeLayout.bringToFront();
			relativeLayout.setVisibility(View.INVISIBLE);
			previewText = (TextView) findViewById(R.id.tv_navigation_second);
			TextView backView = (TextView) findViewById(R.id.btn_nv_left);
			previewText.setText("预览");
			final TextView saveBtn = (TextView) findViewById(R.id.btn_nv_home);
			saveBtn.setText("保存");
			saveBtn.setVisibility(View.VISIBLE);
			handler = new NavigationBarHandler();
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					doBack();
				}
			});
			filePath = getIntent().getStringExtra("filePath");
			if (getIntent().getStringExtra("chatPersonId") != null) {
				chatPersonId = getIntent().getStringExtra("chatPersonId");
			}
			if (getIntent().getStringExtra("groupId") != null) {
				groupId = getIntent().getStringExtra("groupId");
			}
			mDB = MessageDB.getMessageDB(ChatImageView.this);
			imagePathList = mDB.getMessageImageList(App.USER_ID, chatPersonId,
					groupId);
			// filePath must contain a slash; the folder scanned is the part before the last one.
			File file = new File(filePath.substring(0,
					filePath.lastIndexOf("/")));
			File[] files = file.listFiles();
			listPath = new ArrayList<String>();
			// Stays 0 when the opened file's name is not among the matched images.
			int imagPosition = 0;// 初始化位置标志
			// 从数据库中取出相关联的图片
			for (int j = 0; j < imagePathList.size(); j++) {
				// 这里循环文件夹中的文件
				for (int i = 0; files != null && i < files.length; i++) {
					File mFile = files[i];
					if (!mFile.getName().endsWith(".jpg")) {
					} else {
						// 根据从数据库取出的图片的名称，把图片重新放入一个LIST表中。
						if (mFile.getName().equals(imagePathList.get(j))) {
							listPath.add(filePath.substring(0,
									filePath.lastIndexOf("/"))
									+ "/"
									+ mFile.getName());
							// 与传递过来的图片名称相同时，记住位置标志
							if (mFile.getName().equals(
									filePath.substring(filePath
											.lastIndexOf("/") + 1))) {
								imagPosition = listPath.size() - 1;
							}
						}

					}
				}
			}
			// Reports disk reads, disk writes and network use on the main thread to the log
			// without blocking them.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			mViewPager = (HackyViewPager) findViewById(R.id.div_main);
			viewPageAdapter = new ViewPageAdapter(this, this);
			viewPageAdapter.setRelativeLayout(relativeLayout);
			viewPageAdapter.change(listPath);
			mViewPager.setAdapter(viewPageAdapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					currentPosition = arg0;
					// At most one neighbour is reset per change: the page to the left is checked
					// first, and the right one only when the adapter's map holds no left view.
					if (viewPageAdapter.getViewMap().get(
							(int) (currentPosition - 1)) != null) {
						// 向左移动
						PhotoView preImage = (PhotoView) viewPageAdapter
								.getViewMap().get((int) (currentPosition - 1));
						// Zoom returns to 1, so a page that was scrolled away from is unzoomed
						// when the user comes back to it.
						if (preImage.getScale() != 1) {
							preImage.zoomTo(1, 0, 0);
						}
					} else if (viewPageAdapter.getViewMap().get(
							(int) (currentPosition + 1)) != null) {
						// 向右移动
						PhotoView nextImage = (PhotoView) viewPageAdapter
								.getViewMap().get((int) (currentPosition + 1));
						if (nextImage.getScale() != 1) {
							nextImage.zoomTo(1, 0, 0);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// 根据相关联的位置提升图片
			mViewPager.setCurrentItem(imagPosition);
			// The folder is made once per screen; each save gets a new file name in it.
			final String newFilePath = ChatUtil.returnSaveImagePath();
			saveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Copies the image at currentPosition, which only onPageSelected updates, into
					// the save folder under a name from ChatUtil.gainedNo(); nothing is saved when
					// no images were matched.
					String newFileName = newFilePath + "/" + ChatUtil.gainedNo()
							+ ".jpg";
					if (listPath != null
							&& listPath.size() > 0) {
						Util.copyFile(listPath.get(currentPosition),
								newFileName);
						// 文件存储路径
						CommToast.show(ChatImageView.this, "图片已保存，路径为"
								+ newFileName, Toast.LENGTH_LONG);
					}
				}
			});
		}
	}

	@Override
	protected void doBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	@Override
	public void onClick(View v) {
		// Only the footer_left id is handled, as a back action; other clicks are ignored.
		switch (v.getId()) {
		case R.id.footer_left:
			doBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes a raw resource as an RGB_565 bitmap (two bytes per pixel) with the purgeable and
	 * input-shareable options set. The stream is closed in finally, and close errors are ignored.
	 * Returns null when the data cannot be decoded.
	 */
	public static Bitmap ReadBitmapById(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public class NavigationBarHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 0 shows the bar and 1 hides it; any other value changes nothing.
			if (msg.what == 0) {
				relativeLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == 1) {
				relativeLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
}
