/*
 * Browses external storage from its root and lets the user pick a file to upload as an attachment.
 * fill lists the current directory into mLocalFiles, which backs the FileAdapter rows, with
 * folders first. Tapping a folder opens it and the back button climbs toward the storage root. In
 * single-select mode, tapping a file opens a context menu; choosing upload sends the file in
 * 524288-byte chunks through MsgManagerWs.uploadFile on a background task. On success the server's
 * file list is returned to the caller as the activity result. The static MODE is read at setup and
 * at click time, so it must be set before this activity starts.
 */
package com.oa8000.android.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.MsgManagerWs;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.LocalFile;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.Base64;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.FileUtil;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地文件管理器
 */
public class FileListAct extends BaseAct {
	/**
	 * Selection behaviours for file taps; value holds a numeric code but is not read anywhere in
	 * this class.
	 */
	public enum Mode {
		MD_NON_SELECT(0), MD_SINGLE_SELECT(1), MD_MUTIPLE_SELECT(2);
		public int value = 0;
		private Mode(int aValue) {
			value = aValue;
		}
	}
	
	/**
	 * Static, so it is shared by every instance and keeps its value across launches; initComponent
	 * reads it once to choose the footer, and the item click listener reads it on each tap.
	 */
	public static Mode MODE = Mode.MD_SINGLE_SELECT;

	/**
	 * Always built over mLocalFiles, so clearing and refilling that list in fill changes what the
	 * rows show.
	 */
	private FileAdapter mFileListAdapter;
	/**
	 * Holds the entries of mCurrentDir in display order; list positions from the ListView and the
	 * context menu index directly into it.
	 */
	private List<LocalFile> mLocalFiles;
	private ListView mFileLv;
	/**
	 * The directory last passed to fill; the back button reads it to find the parent. It stays
	 * null if the SD card is not writable.
	 */
	private File mCurrentDir;
	private EditText mCurrentDirEdt;
	private Button mUploadBtn;
	private Button mCancelBtn;
	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The UI is built only on a fresh start or when the restored bundle has no "quit" string;
		// otherwise the layout is never set.
		if (savedInstanceState == null
				|| savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.directory_list);
			mLocalFiles = new ArrayList<LocalFile>();
			initComponent();
			// Without writable storage, navigation and upload are disabled and no listing is
			// loaded.
			if (!FileUtil.isSdCardWritable()) {
				mBackBtn.setEnabled(false);
				mUploadBtn.setEnabled(false);
				CommToast.show(this, R.string.no_sdcard);
			} else
				fill(Environment.getExternalStorageDirectory());
		}
	}

	private void initComponent() {
		mFileLv = (ListView) findViewById(R.id.file_list);
		// Adds menu items only for plain files; a directory gets no items, so no menu appears for
		// it. Item id 0 is upload and id 1 is cancel.
		mFileLv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				LocalFile f = (LocalFile) mLocalFiles.get(info.position);
				File file = f.getFile();
				if (!file.isDirectory()) {
					menu.setHeaderTitle(R.string.file_upload);
					String[] ss = { getString(R.string.upload_str),
							getString(R.string.cancel_str) };
					for (int i = 0; i < ss.length; i++) {
						menu.add(Menu.NONE, i, Menu.NONE, ss[i]);
					}
				}
			}

		});
		mFileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LocalFile att = mLocalFiles.get(position);
				if (att.getFile().isDirectory()) {
					fill(att.getFile());
				} else {
					// MODE is checked at tap time, so it applies to every tap, not just the first.
					switch (FileListAct.MODE) {
					case MD_NON_SELECT:
						break;
					case MD_SINGLE_SELECT:
						// Opens the context menu built above; its upload item is handled in
						// onContextItemSelected.
						view.showContextMenu();
						break;
					case MD_MUTIPLE_SELECT:
						// Toggles the row's selected flag and its colour together; getView later
						// reapplies the colour from the flag, so recycled rows stay consistent.
						if (att.isSelected()) {
							view.setBackgroundColor(Color.TRANSPARENT);
							att.setSelected(false);
						}
						else{
							view.setBackgroundColor(Color.YELLOW);
							att.setSelected(true);
						}
						break;
					default:
						break;
					}
				}
			}
		});
		mCurrentDirEdt = (EditText) findViewById(R.id.current_path_edt);
		mCurrentDirEdt.setEnabled(false);

		mBackBtn = (Button) findViewById(R.id.btn_back);
		mUploadBtn = (Button) findViewById(R.id.btn_save);
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);

		LinearLayout layout = (LinearLayout) findViewById(R.id.file_list_footer);

		// In single-select mode the footer is hidden and its cancel and upload buttons get no
		// listeners.
		if (FileListAct.MODE == Mode.MD_SINGLE_SELECT) {
			layout.setVisibility(View.GONE);
		} else {
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			mUploadBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					upload();
				}
			});
		}

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops at the storage root, so the user cannot climb above it; below that, the
				// parent directory is listed.
				if (!Environment.getExternalStorageDirectory().equals(
						mCurrentDir)) {
					fill(mCurrentDir.getParentFile());
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is valid in mLocalFiles because the adapter shows that list in the same
		// order.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		LocalFile f = mLocalFiles.get(info.position);
		switch (item.getItemId()) {
		// Only id 0 (upload) acts; id 1 (cancel) just lets the menu close.
		case 0:
			upload(f);
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void upload(){
		
	}
	
	private void upload(final LocalFile file) {
		final File f = file.getFile();
		// Rejects empty files before any network work; File.length() also returns 0 for a file
		// that does not exist.
		if (f.length() == 0) {
			CommToast.show(this, R.string.msg_please_select_valid_file);
			return;
		}else{

			// Runs the upload off the UI thread with a spinner; doInBackground yields the server
			// reply, and onPostExecute maps it to a toast or to a returned result.
			new SpinnerProgressTask<Void, String>(this, R.string.attachment_uploading,
					R.string.wait) {
				

		        // Each pass reads up to 524288 bytes and sends only readLength of them. The first
		        // call sends an empty writeToPath, and every later call sends the writeToPath from
		        // the previous JSON reply, chaining the chunks. A file of 1,200,000 bytes takes
		        // three calls, sending 524288, 524288 and 151424 bytes. The fourth read returns
		        // -1, and the last reply is parsed for uploadFileNameAry.
		        private String doSingleUpload(LocalFile file) throws IOException {   

		        	App.Logger.e("HTOA DEBUG TAG:upload", "default segment size:"+524288);

					int segment = 524288;
					byte[] buffer = new byte[segment];

					String result = null;
					String filePath = file.getFile().getAbsolutePath();
					FileInputStream fin;

					fin = new FileInputStream(filePath);

					String absolutePath = filePath;

						int readLength = 0;
						String currentFileJSONStr = FileListAct.this.getIntent().getStringExtra("currentFiles");
						String writeToPath = "";

						long startTime = System.currentTimeMillis();
						
						try {
							while (true) {
								// Checked before each read, so cancelling stops the loop at a
								// chunk boundary rather than mid-send.
								if (isCancelled()) {
									App.Logger.e("HTOA DEBUG TAG:", "upload task has been cancelled");
									break;
								}

								long every_read_start_time = System.currentTimeMillis();

								readLength = fin.read(buffer);
								if (readLength == -1) {
									break;
								}
								
								long every_read_end_time = System.currentTimeMillis();
								
								App.Logger.e("HTOA DEBUG TAG:local upload", "every read time:"+(every_read_end_time - every_read_start_time)/1000);

								result = MsgManagerWs.uploadFile(buffer, 
										"dat", currentFileJSONStr,
										absolutePath, writeToPath, readLength);
								// A null reply, the text "null" or the upload-failure marker ends
								// the upload with null, which onPostExecute shows as the failure
								// toast.
								if (result == null
										|| result.contains("文件上传失败")
										|| result.equals("null")) {
									return null;
								}

								// The already-exists and maximum-size replies are not JSON, so
								// they are returned as-is before parsing; onPostExecute matches
								// the same substrings.
								if (result.contains("该文件已存在")) {
									return result;
								}
								
								if (result.contains("您可以上传的最大文件是")) {
									return result;
								}

								long every_upload_end_time = System.currentTimeMillis();
								
								App.Logger.e("HTOA DEBUG TAG:local upload", "every upload time:"+(every_upload_end_time - every_read_end_time)/1000);

								// The reply for a chunk in progress must carry writeToPath; if it
								// is missing, the JSON exception is caught below and null is
								// returned.
								JSONObject jsonObject = new JSONObject(result);
								writeToPath = jsonObject.getString("writeToPath");
							}

							long endTime = System.currentTimeMillis();
							
							App.Logger.e("HTOA DEBUG TAG:local upload", "total time:"+(endTime - startTime)/1000);
							

							JSONObject jsonObject = new JSONObject(result);
							result = jsonObject.getString("uploadFileNameAry");
							App.Logger.e("HTOA DEBUG TAG:local upload final result:", result);
							return result;

						} catch (Exception e) {
							App.Logger.e("HTOA DEBUG TAG:local upload final result:", result,e);
							e.printStackTrace();
							return null;
						} finally {
							// Closes the stream on every exit, including the early returns inside
							// the loop and the exception path.
							fin.close();
						}

		        }
		        
				@Override
				protected String doInBackground(Void... params) {
					// Any exception thrown before the inner try, such as failing to open the file,
					// leaves the result null and so shows the failure toast.
					String doSingleUpload = null;
					try {
						doSingleUpload = doSingleUpload(file);
					} catch (Exception e) {
						return doSingleUpload;
					}
					return doSingleUpload;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Null is tested first so contains is never called on null; the size-limit
					// reply is shown verbatim because it carries the server's own message.
					if (result == null || result.contains("文件上传失败")) {
						CommToast.show(FileListAct.this,R.string.attach_upload_failure,3000);
					}else if (result.contains("该文件已存在")) {
						CommToast.show(FileListAct.this,R.string.file_already_exist,3000);
					}else if (result.contains("您可以上传的最大文件是")) {
						CommToast.show(FileListAct.this,result,3000);
					} else {
						returnFiles(result);
					}
				}

			}.execute();
		}
	}

	protected boolean doUpload() {
		for (LocalFile attach : mLocalFiles) {
			if (!attach.isSelected()) {
				continue;
			}
		}

		return true;
	}

	protected String doSingleUpload(LocalFile file, int segment)
			throws IOException {
		byte[] buffer = new byte[524288];
		int index = 0;

		String result = null;
		String filePath = file.getFile().getAbsolutePath();
		String encodedBuffer;
		FileInputStream fin;

		int readLength = 0;
		fin = new FileInputStream(filePath);
		try {
			Intent intent = getIntent();
			String currentFileJSONStr = intent.getStringExtra("currentFiles");
			String writeToPath = "";

			long startTime = System.currentTimeMillis();
			while (true) {
				long every_read_start_time = System.currentTimeMillis();
				readLength = fin.read(buffer);
				if (readLength == -1) {
					long endTime = System.currentTimeMillis();
					App.Logger.e("HTOA DEBUG TAG:local upload", "total time:"+(endTime - startTime)/1000);
					JSONObject jsonObject = new JSONObject(result);
					result = jsonObject.getString("uploadFileNameAry");
					App.Logger.e("HTOA DEBUG TAG:local upload final result:", result);
					return result;
				}
				
				long every_read_end_time = System.currentTimeMillis();
				
				App.Logger.e("HTOA DEBUG TAG:local upload", "every read time:"+(every_read_end_time - every_read_start_time)/1000);
				
				encodedBuffer = Base64.encodeBytes(buffer, 0, readLength);
				
				long every_encode_end_time = System.currentTimeMillis();
				
				App.Logger.e("HTOA DEBUG TAG:local upload", "every encode time:"+(every_encode_end_time - every_read_end_time)/1000);
				

				if (index != 0 && !result.contains("文件上传失败")) {
					if (result.contains("该文件已存在")) {
						return result;
					}else if (result.contains("您可以上传的最大文件是")) {
						return result;
					} else {
						JSONObject jsonObject = new JSONObject(result);
						writeToPath = jsonObject.getString("writeToPath");
						
						
						long every_upload_end_time = System.currentTimeMillis();
						
						App.Logger.e("HTOA DEBUG TAG:local upload", "every upload time:"+(every_upload_end_time - every_encode_end_time)/1000);
					}
				} else {
					result = null;
					break;
				}
			}
		} catch (JSONException e) {
			result = null;
		} finally {
			fin.close();
		}
		return result;
	}

	/**
	 * Parses the uploadFileNameAry JSON with Util into AttachFile objects and hands them back
	 * under the "attachments" key with RESULT_OK before closing this screen.
	 */
	private void returnFiles(String uploadFileNameAry) {
		List<AttachFile> fileList = new ArrayList<AttachFile>();
		fileList.addAll(Util.getFileListByJSONStr(uploadFileNameAry));
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("attachments", (ArrayList) fileList);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void fill(File f) {
		// A null directory is ignored, which covers the parent of a filesystem root.
		if (f != null) {
			mCurrentDir = f;
			mCurrentDirEdt.setText(mCurrentDir.getAbsolutePath());
			File[] files = f.listFiles();
			mLocalFiles.clear();
			// listFiles gives null for an unreadable directory; the path is still shown and the
			// list is left empty.
			if (files != null) {
				for (File file : files) {
					LocalFile attachment = new LocalFile();
					attachment.setFile(file);
					mLocalFiles.add(attachment);
				}
			}

			// Folders sort before files; otherwise names compare with String.compareTo, which is
			// case-sensitive, so "Zeta" sorts before "alpha".
			Collections.sort(mLocalFiles, new Comparator<LocalFile>() {
				@Override
				public int compare(LocalFile object1, LocalFile object2) {
					if (object1.getFile().isDirectory()
							&& object2.getFile().isFile())
						return -1;
					else if (object1.getFile().isFile()
							&& object2.getFile().isDirectory())
						return 1;
					else
						return object1.getFile().getName()
								.compareTo(object2.getFile().getName());
				}
			});

			ArrayList<String> items = new ArrayList<String>();
			for (LocalFile att : mLocalFiles) {
				if (att.getFile().isDirectory()) {
					items.add("[" + att.getFile().getName() + "]");
				} else {
					items.add(att.getFile().getName());
				}
			}

			// A fresh adapter is set on each fill, so the list redraws from the top for the new
			// directory.
			mFileListAdapter = new FileAdapter(mLocalFiles, this);
			mFileLv.setAdapter(mFileListAdapter);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// 定义中间文件的列表adapter
	private class FileAdapter extends BaseAdapter {
		/**
		 * This is the activity's mLocalFiles, not a copy.
		 */
		private List<LocalFile> mAttachments;
		private Context mContext;

		public FileAdapter(List<LocalFile> attachments, Context context) {
			mAttachments = attachments;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mAttachments.size();
		}

		/**
		 * Returns the position, not the LocalFile; callers use mLocalFiles directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			// Inflates a row only when none can be recycled and caches its two views in the tag,
			// so reused rows skip findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.directory_list_item, null);
				vh.ivFile = (ImageView) convertView.findViewById(R.id.iv_dli);
				vh.tvFileName = (TextView) convertView.findViewById(R.id.tv_dli);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			LocalFile attachment = mAttachments.get(position);
			File file = attachment.getFile();
			if (file.isDirectory()) {
				vh.ivFile.setBackgroundResource(R.drawable.folder);
				vh.tvFileName.setText(file.getName());
			} else {
				vh.ivFile.setBackgroundResource(Util.getImageByFileName(file
						.getName()));
				// Files show their name followed directly by the LocalFile size text; folders show
				// the name only.
				vh.tvFileName.setText(file.getName() + mAttachments.get(position).getSize());
			}

			// Both branches set a colour because a recycled row may still carry the previous row's
			// highlight.
			if (attachment.isSelected()){
				convertView.setBackgroundColor(Color.YELLOW);
			}
			else{
				convertView.setBackgroundColor(Color.TRANSPARENT);				
			}
				
			return convertView;
		}

		// ViewHolder保证findViewById()方法只在初始时调用,在以后的效率上有提升.
		private class ViewHolder {
			ImageView ivFile;
			TextView tvFileName;
		}
	}
	 

}
