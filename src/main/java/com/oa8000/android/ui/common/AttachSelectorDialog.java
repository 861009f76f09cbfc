/*
 * Lets the user pick a document-center module as a source for attachments. select loads the module
 * list on a background task with a progress spinner, stores it in DocCenter's static module list
 * and then calls show. show lists those module names in a dialog; tapping one closes the dialog
 * and starts DocCategory for result, so the calling Activity gets the chosen files in
 * onActivityResult under REQUEST_CODE_ATTACH_DOC_CENTER. Calling show directly relies on the
 * static list having been filled already.
 */
package com.oa8000.android.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiFileManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.DocCenterModule;
import com.oa8000.android.ui.doc.DocCategory;
import com.oa8000.android.ui.doc.DocCenter;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.DocCenterCategoryItemAdapter;
import com.oa8000.android.util.SpinnerProgressTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择附件的对话框
 */
public class AttachSelectorDialog {
	/**
	 * Request code the calling Activity matches in onActivityResult to spot results from the
	 * document-center picker.
	 */
	public static final int REQUEST_CODE_ATTACH_DOC_CENTER = 101;
	private Activity mContext;

	public AttachSelectorDialog(Activity context) {
		mContext = context;
	}

	public AttachSelectorDialog(Activity context, String JSONStrOfCurrentFiles) {
		mContext = context;
	}

	public void show() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.operation);
		View dialogView = View.inflate(mContext, R.layout.dialog_files, null);
		ListView lv = (ListView) dialogView.findViewById(R.id.lv_dialog);
		List<DocCenterCategoryItemAdapter.CategoryItem> items = new ArrayList<DocCenterCategoryItemAdapter.CategoryItem>();
		// Items are added in the same order as mDocCenterModules, so the clicked position indexes
		// straight back into that list in the click handler.
		for (DocCenterModule module : DocCenter.mDocCenterModules) {
			items.add(new DocCenterCategoryItemAdapter.CategoryItem(mContext, module.getName(), ""));
		}
		lv.setAdapter(new DocCenterCategoryItemAdapter(mContext, items));

		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is closed before the picker Activity starts, so it does not stay on
				// screen behind the result.
				dialog.dismiss();
				Intent intent = new Intent(mContext, DocCategory.class);
				intent.putExtra("module_name",
						DocCenter.mDocCenterModules.get(position).getName());
				intent.putExtra("mCategory", DocCenter.mDocCenterModules.get(
						position).getType());
				intent.putExtra("MODE", "3");
				mContext.startActivityForResult(intent,
						REQUEST_CODE_ATTACH_DOC_CENTER);
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();

	}

	public void select() {
		new SpinnerProgressTask<Void, List<DocCenterModule>>(mContext,
				R.string.loading, R.string.wait) {

			@Override
			protected List<DocCenterModule> doInBackground(Void... params) {
				List<DocCenterModule> documentCenterList;
				try {
					// A socket timeout is caught and shown as a toast, and null is returned in
					// place of a list.
					documentCenterList = HiFileManagerWs.getDocumentCenterList();
				} catch (OaSocketTimeoutException e) {
					CommToast.show(
							AttachSelectorDialog.this.mContext,
							AttachSelectorDialog.this.mContext.getResources().getString(
									R.string.connect_time_out),
							Toast.LENGTH_LONG);
					documentCenterList = null;
				}
				return documentCenterList;
			}

			protected void onPostExecute(List<DocCenterModule> result) {
				super.onPostExecute(result);
				// A null result means the load timed out and is reported as a failure. A
				// successful result replaces the static list first, because show reads the modules
				// from there.
				if (result == null) {
					CommToast.show(AttachSelectorDialog.this.mContext, R.string.failure_access_doc_center);
				} else {
					DocCenter.mDocCenterModules = result;
					AttachSelectorDialog.this.show();
				}
			}
		}.execute();
	}
}
