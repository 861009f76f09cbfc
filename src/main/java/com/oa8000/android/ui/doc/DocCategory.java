/*
 * Browses a document-center folder tree loaded from the file web service. The mode passed in the
 * intent decides what it does: download files or open archives, pick files to attach, or save a
 * handed-over file into the current folder. retrieveDocs clears the two lists and starts
 * RetrieveDocsTask, which resolves the root folder id when given null and then fills listDoc, the
 * full current listing, and mDocs, the adapter's list that search filters. Opening a folder pushes
 * the current id and JSON onto two parallel stacks that the "..." entry pops, so both stacks must
 * stay the same depth.
 */
package com.oa8000.android.ui.doc;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiFileManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.Main;
import com.oa8000.android.ui.common.FileOperation;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.DocCategoryAdapter;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocCategory extends BaseAct implements OnClickListener
{
	// *************************************
	// 常量
	// *************************************
	// 从信息公告--创建
	public static final int FROM_INFO_MSG_CREATE = 0;
	// 从任务--创建
	public static final int FROM_TASK_CREATE = 1;
	// 从流程--阅读--流程阅读
	public static final int FROM_PROCESS_READ_DETAIL = 2;
	// 从流程--审批--流程审批
	public static final int FROM_PROCESS_APPROVE_DETAIL = 3;
	// 从信息公告--阅读--信息公告阅读
	public static final int FROM_INFO_DETAIL = 4;
	// 从任务意见详情
	public static final int FROM_PROCESS_TASK_DETIAL = 5;
	// 从流程审批记录的流程审批--（从流程--审批--流程审批--流程审批记录）
	public static final int FROM_PROCESS_APPROVE_RECORD = 6;
	// 从自建流程--创建
	public static final int FROM_TRACE_CREATE = 7;
	// *************************************
	// 静态变量
	// *************************************
	/**
	 * 是否直接返回首页标识
	 */
	public static boolean mDirectBackHome = false;

	/**
	 * Static, so it is shared by every instance and keeps whatever value was last written
	 * elsewhere; backHome compares it with the FROM_ constants.
	 */
	public static int fromWhere = -1; // 记录docCategory是从哪个位置进入的

	/**
	 * Category code passed to getRootFolder to pick which root to load. The value 6 also turns the
	 * header into the personal documents view with a link to shared documents.
	 */
	public int mCategory = 0;

	// *************************************
	// 控件
	// *************************************
	private ListView listViewDocCategory;

	private EditText mEdtFileName;

	private LinearLayout mPrevLayout;
	
	// *************************************
	// 成员变量
	// *************************************
	private DocCategoryAdapter mDocAdapter;
	/**
	 * mDirId is null at the root. mJSONStrForFile holds the file handed over for dumping, and
	 * mJSONStrForDir holds the folder currently shown.
	 */
	private String mDirId, mJSONStrForFile, mJSONStrForDir;
	/**
	 * listDoc keeps the full listing of the current folder, including the "..." entry, while mDocs
	 * is what the adapter shows. retrieveDocs clears both together.
	 */
	private List<Doc> listDoc = new ArrayList<Doc>();
	private List<Doc> mDocs = new ArrayList<Doc>();
	/**
	 * True while a non-empty filter is applied, so folder navigation knows to clear the search
	 * box.
	 */
	private boolean isSearch;
	/**
	 * 上级目录id栈
	 * */
	private Stack<String> mPrevDirIds = new Stack<String>();
	/**
	 * 上级目录JSON栈
	 * */
	private Stack<String> mPrevDirJSONs = new Stack<String>();
	private String downLoadSavePath;
	private File deleteFile;
	/**
	 * 当前模式
	 * */
	public OpMode MODE = OpMode.MODE_NORMAL;

	public static enum OpMode
	{
		// 正常浏览
		MODE_NORMAL(1),
		// 转储
		MODE_DUMP(2),
		// 附件
		MODE_ATTACH(3);

		public int value;

		private OpMode(int v)
		{
			value = v;
		}
	}

	/**
	 * 设备的api版本
	 */
	private int currentapiVersion;

	// *************************************
	// Activity及其生命周期
	// *************************************
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A saved state carrying a "quit" entry makes the activity skip layout and loading
		// entirely.
		if (savedInstanceState != null && savedInstanceState.getString("quit") != null)
			return;

		setContentView(R.layout.doc_category);
		mJSONStrForFile = getIntent().getStringExtra(DocCenter.KEY_FILE_FOR_DUMP);
		mCategory = getIntent().getIntExtra("mCategory", 0); // 获取文档中心的操作区分值
		// MODE arrives as a string: "3" selects attach mode, "2" selects dump mode, and anything
		// else leaves normal browsing.
		if (getIntent().getStringExtra("MODE") != null && getIntent().getStringExtra("MODE").equals("3"))
			MODE = OpMode.MODE_ATTACH;
		if (getIntent().getStringExtra("MODE") != null && getIntent().getStringExtra("MODE").equals("2"))
			MODE = OpMode.MODE_DUMP;

		currentapiVersion = Build.VERSION.SDK_INT;

		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Another screen can set this static flag so that returning here goes straight to Main. It
		// is reset first so it takes effect only once.
		if (mDirectBackHome)
		{
			mDirectBackHome = false;
			startActivity(new Intent(DocCategory.this, Main.class));
			finish();
		}
	}

	// *************************************
	// 控件初始化
	// *************************************
	/**
	 * 初始化
	 */
	private void init()
	{
		initFooterView();

		initHeader();

		initContent();
	}

	/**
	 * 初始化头部
	 */
	private void initHeader()
	{
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

		// 桌面按钮
		final ImageView desk = (ImageView) findViewById(R.id.desktop);
		desk.setVisibility(View.VISIBLE);
		desk.setOnClickListener(this);

		TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);

		// 二级导航标题
		TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
		// Category 6 turns the header button and its layout into a shortcut to DocShareUser, which
		// replaces this screen.
		if (mCategory == 6)
		{
			oaBtn.setVisibility(View.VISIBLE);
			oaBtn.setBackgroundDrawable(null);
			oaBtn.setText(R.string.check_share_docs);
			tvSecondNav.setText(R.string.personal_docs);

			oaLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(DocCategory.this, DocShareUser.class);
					intent.putExtra("mCategory", 6);
					startActivity(intent);
					finish();
				}
			});

			oaBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(DocCategory.this, DocShareUser.class);
					intent.putExtra("mCategory", 6);
					startActivity(intent);
					finish();
				}
			});
		}
		else
			tvSecondNav.setText(getIntent().getStringExtra("module_name"));
	}

	/**
	 * 内容初始化
	 */
	private void initContent()
	{
		initLoadingView();

		listViewDocCategory = (ListView) findViewById(R.id.lv_dcc);

		mDocAdapter = new DocCategoryAdapter(this, mDocs);
		listViewDocCategory.setAdapter(mDocAdapter);

		// 搜索框
		mEdtFileName = (EditText) findViewById(R.id.searchInput);
		// Each keystroke refilters the already loaded listing locally; no request is made.
		mEdtFileName.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				search();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		// Null asks RetrieveDocsTask to resolve and load the category's root folder.
		retrieveDocs(null);

		listViewDocCategory.setOnCreateContextMenuListener(new OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
			{
				// Folders get no menu, and neither does any mode other than normal browsing, so
				// the operations list appears only for files while browsing.
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
				if (mDocs.get(info.position).getType() == Doc.FileType.TYPE_DIR)
					return;

				if (MODE != OpMode.MODE_NORMAL)
					return;

				menu.setHeaderTitle(R.string.operation);
				// Item ids are the array indices; onContextItemSelected handles id 0 as download.
				String[] menuItems = getResources().getStringArray(R.array.operations_a);
				for (int i = 0; i < menuItems.length; ++i)
					menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
			}
		});
		listViewDocCategory.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes mDocs, which may be filtered, while the up-entry check compares
				// by identity against the first element of listDoc.
				Doc doc = mDocs.get(position);
				// The "..." up-entry is the first entry of the folder list below the root. Popping
				// returns the parent id that clickItem pushed, or null for the root, which reloads
				// the root folder.
				if (mDirId != null)
					if (doc == listDoc.get(0))
					{
						mJSONStrForDir = mPrevDirJSONs.pop();
						retrieveDocs(mPrevDirIds.pop());
						// Clearing the box fires search, which resets isSearch. The new folder's
						// entries arrive later and are appended to mDocs by RetrieveDocsTask.
						if (isSearch)
							mEdtFileName.setText("");
					}
					else
						clickItem(doc, view);
				else
					clickItem(doc, view);
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_doc_personal_share);
		Button button = (Button) findViewById(R.id.btn_doc_share);
		// In dump and attach modes the header button becomes the action: save into the folder on
		// screen, or send the selected files.
		if ((MODE == OpMode.MODE_DUMP) || MODE == OpMode.MODE_ATTACH)
		{
			oaLayout.setVisibility(View.VISIBLE);
			oaBtn.setVisibility(View.VISIBLE);
			oaBtn.setBackgroundDrawable(null);
			if (MODE == OpMode.MODE_DUMP)
				oaBtn.setText(R.string.save);
			else if (MODE == OpMode.MODE_ATTACH)
				oaBtn.setText(R.string.confirm_select);
			oaLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (MODE == OpMode.MODE_DUMP)
						dump();
					else if (MODE == OpMode.MODE_ATTACH)
						uploadFromDocCenter();
				}
			});
			oaBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (MODE == OpMode.MODE_DUMP)
						dump();
					else if (MODE == OpMode.MODE_ATTACH)
						uploadFromDocCenter();
				}
			});
		}
	}

	private void clickItem(Doc doc, View view)
	{
		if (doc.getType() == Doc.FileType.TYPE_DIR)
		{
			// Pushing before replacing leaves the parent's id and JSON on the stacks. At the root
			// the pushed id is null, which reloads the root when popped.
			mPrevDirIds.push(mDirId);
			mPrevDirJSONs.push(mJSONStrForDir);
			mJSONStrForDir = doc.getJSONStrForDir();
			retrieveDocs(doc.getId());
			if (isSearch)
				mEdtFileName.setText("");
		}
		else
		{
			if (MODE == OpMode.MODE_NORMAL)
				if (doc.getName().endsWith(".rar") || doc.getName().endsWith(".zip"))
				{
					Intent intent = new Intent();
					intent.setClass(this, DocRarZipCategory.class);
					intent.putExtra("docId", doc.getId());
					startActivity(intent);
				}
				else
					view.showContextMenu();
			else if (MODE == OpMode.MODE_ATTACH)
			{
				// Attach mode toggles selection. The flag lives on the Doc, and
				// uploadFromDocCenter sends every selected entry of listDoc.
				if (doc.isIsSelected())
				{
					doc.setIsSelected(false);
					view.setBackgroundColor(Color.TRANSPARENT);
				}
				else if (doc.getType() == Doc.FileType.TYPE_FILE)
				{
					doc.setIsSelected(true);
					view.setBackgroundColor(Color.YELLOW);
				}
			}
		}
	}

	private void uploadFromDocCenter()
	{
		// Collects the file JSON of every selected entry of listDoc. A JSON error stops collecting
		// but keeps the entries already added.
		JSONArray ja = new JSONArray();
		try
		{
			for (Doc doc : listDoc)
				if (doc.isIsSelected())
					ja.put(new JSONObject(doc.getJSONStrForFile()));
		}
		catch (JSONException e)
		{}

		// An empty selection only shows a prompt and sends nothing.
		if (ja.length() == 0)
			CommToast.show(this, R.string.to_choose);
		else
		{
			final String currentFilesJSONStr = getIntent().getStringExtra("currentFiles");
			final String fileArray = ja.toString();

			new SpinnerProgressTask<Void, String>(this, R.string.data_load_message, R.string.wait)
			{
				@Override
				protected String doInBackground(Void... params)
				{
					String uploadFileNameAryJArrayString = null;

					try
					{
						// Sends the caller's current attachment list together with the picked
						// files. returnAttachs parses the returned string into AttachFile objects;
						// it stays null on timeout.
						uploadFileNameAryJArrayString = HiFileManagerWs.uploadFileFromFileCenter("dat", currentFilesJSONStr,
								fileArray);
					}
					catch (OaSocketTimeoutException e)
					{
						alertTimeout(e);
					}

					return uploadFileNameAryJArrayString;
				}

				@Override
				protected void onPostExecute(String result)
				{
					super.onPostExecute(result);

					if (result == null)
						CommToast.show(DocCategory.this, R.string.attach_upload_failure);
					else
						returnAttachs(result);
				}
			}.execute();
		}
	}

	private void returnAttachs(String uploadFileNameAryJArrayString)
	{
		// Hands the parsed files back to the caller as the "attachments" list with RESULT_OK, then
		// closes this screen.
		List<AttachFile> files = Util.getFileListByJSONStr(uploadFileNameAryJArrayString);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) files);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void retrieveDocs(String commonDirId)
	{
		// Both lists are cleared before the task starts, so entries from the old folder never mix
		// with the new one.
		mRlLoading.setVisibility(View.VISIBLE);
		mDocs.clear();
		listDoc.clear();
		new RetrieveDocsTask().execute(commonDirId);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		final Doc doc = mDocs.get(info.position);
		switch (item.getItemId())
		{
		// 应用于操作1
		case 0:
			prepareDownloadAttach(doc);
			break;
		}

		return super.onContextItemSelected(item);
	}

	private void prepareDownloadAttach(Doc doc)
	{
		// The save path is built under a Documents folder from the document id, and FileOperation
		// then performs the download.
		downLoadSavePath = Util.getDownLoadSavePath("Documents", doc.getId());
		FileOperation.download(this, doc, downLoadSavePath);
	}

	/**
	 * 转储
	 */
	private void dump()
	{
		new SpinnerProgressTask<Void, String>(this, R.string.data_load_message, R.string.wait)
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String jstrResultStatus = null;

				try
				{
					// Sends the file received at start, with the folder currently shown as the
					// target.
					jstrResultStatus = HiFileManagerWs.dump(mJSONStrForFile, mJSONStrForDir);
				}
				catch (OaSocketTimeoutException e)
				{
					alertTimeout(e);
				}

				return jstrResultStatus;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);

				if (result == null)
					CommToast.show(DocCategory.this, R.string.dump_failure);
				else
				{
					// The service reports outcomes as text. It is matched on the Chinese messages
					// for "no edit permission on this folder" and "file already exists", and any
					// other text counts as success.
					if (result.contains("您没有该文件夹的修改权限"))
					{
						CommToast.show(DocCategory.this, result);
					}
					else if (result.contains("该文件已存在"))
					{
						new PromptOkCancel(DocCategory.this)
						{
							@Override
							protected void onOk()
							{
								// Confirming replacement repeats the dump through the
								// replace-existing call.
								dumpExistFile();
							}

							@Override
							protected void onCancel()
							{
								super.onCancel();
							}
						}.show(R.string.prompt, R.string.dump_file_exists, R.string.replace, R.string.unreplace);
					}
					else
					{
						CommToast.show(DocCategory.this, R.string.dump_success);
						finish();
					}
				}
			}
		}.execute();
	}

	private void dumpExistFile()
	{
		new SpinnerProgressTask<Void, String>(this, R.string.data_load_message, R.string.wait)
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String jstrResultStatus = null;

				try
				{
					jstrResultStatus = HiFileManagerWs.dumpReplaceExistFile(mJSONStrForFile, mJSONStrForDir);
				}
				catch (OaSocketTimeoutException e)
				{
					alertTimeout(e);
				}

				return jstrResultStatus;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);

				if (result == null)
					CommToast.show(DocCategory.this, R.string.dump_failure);
				else
				{
					CommToast.show(DocCategory.this, R.string.dump_success);
					finish();
				}
			}
		}.execute();
	}

	private void search()
	{
		// Matches case-sensitive substrings of the trimmed query against listDoc, so the "..."
		// entry drops out unless the query appears in its name.
		if (mEdtFileName.getText().toString().trim().length() != 0)
		{
			mRlLoading.setVisibility(View.VISIBLE);
			List<Doc> list = new ArrayList<Doc>();
			for (int i = 0; i < listDoc.size(); i++)
				if (listDoc.get(i).getName().contains(mEdtFileName.getText().toString().trim()))
					list.add(listDoc.get(i));

			mDocs.clear();
			mDocs.addAll(list);
			// Each call installs a fresh adapter over the same mDocs list.
			mDocAdapter = new DocCategoryAdapter(this, mDocs);
			listViewDocCategory.setAdapter(mDocAdapter);
			mRlLoading.setVisibility(View.GONE);
			mDocAdapter.notifyDataSetChanged();
			isSearch = true;
		}
		else
		{
			mDocs.clear();
			mDocs.addAll(listDoc);
			mDocAdapter = new DocCategoryAdapter(this, mDocs);
			listViewDocCategory.setAdapter(mDocAdapter);
			mDocAdapter.notifyDataSetChanged();
			isSearch = false;
		}
	}

	// *************************************
	// 事件
	// *************************************
	@Override
	protected void doBack()
	{
		// Normal and dump modes reopen DocCenter before closing. Attach mode just closes,
		// returning to the caller without setting a result.
		if (MODE == OpMode.MODE_NORMAL || MODE == OpMode.MODE_DUMP)
			startActivity(new Intent(this, DocCenter.class));
		this.finish();
		super.doBack();
	}

	@Override
	public void onClick(View v)
	{
		// Ignores taps that follow the previous one too quickly.
		if (SingleClickSync.isFastDoubleClick())
			return;

		switch (v.getId())
		{
		case R.id.footer_left_layout:
		case R.id.footer_left:
			doBack();
			break;
		case R.id.btn_nv_home:
			backHome();
			break;
		case R.id.desktop:
			backHome();
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		back();
	}
	@Override
	public void onHomePressed()
	{
		super.onHomePressed();
	}
	@Override
	protected void backHome()
	{
		// Only normal mode opens Main; every mode then finishes this screen.
		if (MODE == OpMode.MODE_ATTACH)
		{
			if (fromWhere == FROM_INFO_MSG_CREATE)
			{

			}
			else if (fromWhere == FROM_TASK_CREATE)
			{

			}
		}
		else if (MODE == OpMode.MODE_DUMP)
		{
			switch (fromWhere)
			{
			case FROM_PROCESS_APPROVE_DETAIL:
				break;
			case FROM_PROCESS_READ_DETAIL:
				break;
			case FROM_INFO_DETAIL:
				break;
			case FROM_PROCESS_TASK_DETIAL:
				break;
			default:
				break;
			}
		}
		else if(MODE == OpMode.MODE_NORMAL){			
			startActivity(new Intent(this, Main.class));
		}
		finish();
		

	}

	@Override
	protected void refresh()
	{
		super.refresh();
		// Reloads the folder on screen. At the root mDirId is null, so the root is resolved again.
		retrieveDocs(mDirId);
	}

	// *************************************
	// 类
	// *************************************
	private class RetrieveDocsTask extends AsyncTask<String, Void, List<Doc>>
	{

		@Override
		protected List<Doc> doInBackground(String... params)
		{
			List<Doc> docList = null;
			String mCommonDocId = null;
			// mDirId is written here on the background thread before any result, so it marks the
			// requested folder even if loading fails.
			mCommonDocId = mDirId = params[0];

			// 判断是不是第一次进入通用文档夹/共享文档/个人文档
			if (mCommonDocId == null)
			{
				try
				{
					// At the root, the category's root folder JSON is fetched and becomes the
					// current folder JSON. Its "info" field supplies the id to list.
					mJSONStrForDir = HiFileManagerWs.getRootFolder(mCategory);
				}
				catch (OaSocketTimeoutException e)
				{
					alertTimeout(e);
					return docList;
				}

				if (mJSONStrForDir == null)
					return docList;

				mCommonDocId = null;
				try
				{
					JSONObject jo = new JSONObject(mJSONStrForDir);
					// A parse error or a missing key leaves the id null and ends the load with no
					// result.
					mCommonDocId = jo.getString("info");
				}
				catch (Exception e)
				{}

				if (mCommonDocId == null)
					return docList;
			}

			try
			{
				docList = HiFileManagerWs.folderAll(mCommonDocId);
			}
			catch (OaSocketTimeoutException e)
			{
				alertTimeout(e);
			}

			return docList;
		}

		@Override
		protected void onPostExecute(List<Doc> result)
		{
			super.onPostExecute(result);

			mRlLoading.setVisibility(View.GONE);

			// A null result leaves the lists empty, since retrieveDocs already cleared them.
			if (result == null)
				return;

			// 不在根目录时，添加返回上一级的节点
			if (mDirId != null)
			{
				// The up-entry is a made-up folder with id "root". Clicks reach it by identity
				// with the first element of listDoc, so it must be added first, to both lists.
				Doc doc = new Doc();
				doc.setId("root");
				doc.setName("...");
				doc.setType(Doc.FileType.TYPE_DIR);
				mDocs.add(doc);
				listDoc.add(doc);
			}

			mDocs.addAll(result);
			listDoc.addAll(result);

			mDocAdapter.notifyDataSetChanged();
		}
	}

}
