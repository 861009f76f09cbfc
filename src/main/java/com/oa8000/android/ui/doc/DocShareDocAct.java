/*
 * Shows the documents one contact shares with the user and lets the user browse into folders,
 * filter by name and download files. The contact comes from the launching Intent. ShortUITask
 * loads that contact's shared top-level folders and RetrieveDocsTask loads one folder's contents;
 * both fill the shared list mDocs that the adapter displays. mCurrDirId and the mPrevDirIds stack
 * track the current folder: opening a folder pushes the current id, and the synthetic "root" row
 * pops it. mRetrieveByContact records which loader ran last so that refresh() repeats it.
 */
package com.oa8000.android.ui.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiFileManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.Contact;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.FileOperation;
import com.oa8000.android.util.DocCategoryAdapter;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 某人共享的所有文档列表
 */
public class DocShareDocAct extends BaseAct implements View.OnClickListener{

	/** 列表数据源 */
	private List<Doc> mDocs = new ArrayList<Doc>();

	/** 列表适配器 */
	private DocCategoryAdapter mDocAdapter;

	/** 当前文件夹id */
	private String mCurrDirId;

	private ListView mLvDocCategory;

	private EditText mEdtFileName;

	/**
	 * Sharing contact, read from the "share_contact" extra in init(). initHeader() and the
	 * top-level load both dereference it, so the Intent must carry it.
	 */
	private Contact mContact;

	/** 上一次id */
	private Stack<String> mPrevDirIds = new Stack<String>();

	private LinearLayout mPrevLayout;
	
	/**
	 * Set to true when a contact-level load starts and to false when a folder load starts;
	 * refresh() uses it to pick the loader to rerun.
	 */
	private boolean mRetrieveByContact = false;
	
	/**
	 * Public static flag. When it is true at onResume, it is reset and the activity goes straight
	 * home through backHome().
	 */
	public static boolean mDirectBackHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and init() run only when there is no saved state, or when the saved state has no
		// "quit" string.
		if(savedInstanceState == null || savedInstanceState.getString("quit") == null){
			setContentView(R.layout.doc_category);
			init();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mDirectBackHome){
			mDirectBackHome = false;
			backHome();
		}
	}

	private void init() {
		mContact = (Contact) getIntent().getParcelableExtra("share_contact");
		initHeader();
		initContent();
	}

	private void initHeader() {
		this.initFooterView();
		this.backLayout.setOnClickListener(this);
		this.backBtn.setOnClickListener(this);
		ImageView desk = (ImageView) this.findViewById(R.id.desktop);
		desk.setVisibility(View.VISIBLE);
		desk.setOnClickListener(this);
		TextView btnHome = (TextView) this.findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);
		TextView tvSecondNav = (TextView) findViewById(R.id.tv_navigation_second);
		String text = getString(R.string.someone_shared_docs);
		// The string resource is a format pattern that is filled with the contact's name.
		text = String.format(text, mContact.getName());
		tvSecondNav.setText(text);
	}

	private void initContent() {
		this.initLoadingView();
		mEdtFileName = (EditText) findViewById(R.id.searchInput);
		mLvDocCategory = (ListView) findViewById(R.id.lv_dcc);

		mDocAdapter = new DocCategoryAdapter(this, mDocs);
		mLvDocCategory.setAdapter(mDocAdapter);
		// Starts the top-level load before the listeners are attached. Results arrive later on the
		// UI thread through the adapter bound to mDocs.
		retrieveDocs(mContact);

		mLvDocCategory
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						// The "..." entry that leads back up gets no operation menu. Rows are read
						// from the adapter shown, which holds only the matches while filtering.
						if (!"root".equals(((Doc) mDocAdapter.getItem(info.position)).getId())) {
							menu.setHeaderTitle(R.string.operation);
							String[] menuItems = getResources().getStringArray(
									R.array.operations_a);
							for (int i = 0; i < menuItems.length; i++) {
								menu.add(0, i, 0, menuItems[i]);
							}
						}
					}
				});
		mLvDocCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mCurrDirId != null && !mPrevDirIds.isEmpty() ) {
					// 非第一级
					Doc doc = (Doc) mDocAdapter.getItem(position);
					// Trace: at the top (null) open A, which pushes null; open B, which pushes A.
					// Tapping "..." pops A and loads A. Tapping "..." again pops null, so
					// retrieveDocs(null) falls back to the contact load, which leaves mCurrDirId
					// null and the stack empty.
					if ("root".equals(doc.getId())) {
						// 返回上一级
						retrieveDocs(mPrevDirIds.pop());
					} else {
						if (doc.getType() == Doc.FileType.TYPE_DIR) {
							// The id is pushed before loading so the "..." row can return here.
							// Clearing the filter afterwards rebinds the adapter to mDocs, which
							// the running task will fill.
							mPrevDirIds.push(mCurrDirId);
							retrieveDocs(doc.getId());
							mEdtFileName.setText("");
						} else {
							// Files get the operation menu on a plain tap as well as on a long
							// press.
							view.showContextMenu();
						}
					}
				} else {
					// 第一级
					Doc doc = (Doc) mDocAdapter.getItem(position);
					if (doc.getType() == Doc.FileType.TYPE_DIR) {
						// At the top level mCurrDirId is null, so null is pushed; popping it later
						// leads back to the contact load.
						mPrevDirIds.push(mCurrDirId);
						retrieveDocs(doc.getId());
						mEdtFileName.setText("");
					} else {
						view.showContextMenu();
					}
				}
			}
		});

		mEdtFileName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				search();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void search() {
		// Does a case-sensitive substring match of the trimmed text over mDocs, including the
		// "..." row, which matches only a query of one to three dots. Each keystroke builds a
		// fresh adapter over a new list, so mDocs itself is never filtered.
		if (mEdtFileName.getText().toString().trim().length() != 0) {
			mRlLoading.setVisibility(View.VISIBLE);
			List<Doc> list = new ArrayList<Doc>();
			for (int i = 0; i < mDocs.size(); i++) {
				if (mDocs.get(i).getName().contains(
						mEdtFileName.getText().toString().trim())) {
					list.add(mDocs.get(i));
				}
			}
			mDocAdapter = new DocCategoryAdapter(this, list);
			mLvDocCategory.setAdapter(mDocAdapter);
			mRlLoading.setVisibility(View.GONE);
			mDocAdapter.notifyDataSetChanged();
		} else {
			// Empty or blank text rebinds the adapter to mDocs, so the notifyDataSetChanged calls
			// from later loads reach the list on screen.
			mDocAdapter = new DocCategoryAdapter(this, mDocs);
			mLvDocCategory.setAdapter(mDocAdapter);
			mDocAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据共享人获取共享的文档
	 * @param contact
	 */
	private void retrieveDocs(Contact contact) {
		mRetrieveByContact = true;
		// mDocs is cleared before the request, so a failed load (null result) leaves the list
		// empty.
		mDocs.clear();
		new ShortUITask()
		.execute(contact.getId());
	}

	/**
	 * 根据文件夹id获取所有文档
	 * 
	 * @param dirId
	 */
	private void retrieveDocs(String dirId) {
		mRetrieveByContact = false;
		mRlLoading.setVisibility(View.VISIBLE);
		// A null id stands for the top level, which is listed per contact rather than per folder.
		if(dirId == null){
			retrieveDocs(mContact);
		} else {
			mDocs.clear();
			new RetrieveDocsTask().execute(dirId);
		}
	}

	private class RetrieveDocsTask extends
			AsyncTask<String, Void, List<Doc>> {

		/**
		 * Folder id the task was started with; onPostExecute uses it to set mCurrDirId.
		 */
		String commonDirId;

		@Override
		protected List<Doc> doInBackground(String... params) {
			commonDirId = params[0];
			List<Doc> list = null;
			try {
				list = HiFileManagerWs.folderAll(commonDirId);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<Doc> result) {
			super.onPostExecute(result);
			mRlLoading.setVisibility(View.GONE);
			// A null result, as after a timeout, shows the list empty and leaves mCurrDirId unchanged.
			if (result != null) {
				// retrieveDocs(String) only starts this task with a non-null id, so each
				// successful folder load puts the "..." row first, at position 0.
				if (commonDirId != null) {
					// 添加上一级
					Doc doc = new Doc();
					doc.setId("root");
					doc.setName("...");
					doc.setType(Doc.FileType.TYPE_DIR);
					mDocs.add(doc);
				}
				mCurrDirId = commonDirId;
				mDocs.addAll(result);
			}
			mDocAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 上下文菜单：下载所选文档
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Reads the row from the adapter currently shown, so positions also match a filtered list.
		Doc selectDoc = (Doc) mDocAdapter.getItem(info.position);
		switch (item.getItemId()) {
		// Id 0 is the first entry of operations_a, as added in the context menu. Other ids go only
		// to super.
		case 0:
			prepareDownloadAttach(selectDoc);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 选中文档后，点击“下载”，事件接受方法
	 */
	private void prepareDownloadAttach(Doc doc) {
		// The save path is built from the "Documents" folder name and the document id;
		// FileOperation.download then takes over.
		String downLoadSavePath = Util.getDownLoadSavePath("Documents", doc
				.getId());
		FileOperation.download(DocShareDocAct.this, doc,
				downLoadSavePath);
	}

	@Override
	protected void doBack(){
		// Back leads to DocShareUser, passing mCategory through (0 if absent), and finishes this
		// screen.
		Intent i = new Intent(this,DocShareUser.class);
		i.putExtra("mCategory", getIntent().getIntExtra("mCategory", 0));
		startActivity(i);
		finish();
		super.doBack();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}
	
	public void onClick(View v) {
		// Taps that come too soon after the previous one are ignored.
		if(SingleClickSync.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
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
	protected void refresh() {
		super.refresh();
		// Reruns whichever loader ran last, keeping the user at the same level.
		if(mRetrieveByContact){
			retrieveDocs(mContact);
		} else {
			retrieveDocs(mCurrDirId);
		}
	}
	
	/**
	 * 根据共享人查找共享文件夹
	 */
	public class ShortUITask extends AsyncTask<String, Void, List<Doc>> {

		@Override
		protected List<Doc> doInBackground(String... params) {
			String personId = params[0];
			List<Doc> list = null;
			try {
				list = HiFileManagerWs.fetchFolderByShareMeWithOwnerId(personId);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Doc> result) {
			super.onPostExecute(result);
			mRlLoading.setVisibility(View.GONE);
			if (result != null) {
				// A successful load marks the top level by setting mCurrDirId to null, which the
				// item click handler checks.
				mCurrDirId = null;
				mDocs.addAll(result);				
			}
			mDocAdapter.notifyDataSetChanged();
		}

	}
}
