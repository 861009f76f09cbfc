/*
 * Click handler for one attachment, with a save path built once in the constructor from
 * "TaskFeedBack", the task id and the file's storage id. Names ending in "amr" go to
 * FileOperation.downloadForAudio together with the optional ImageView. Any other file first stops
 * audio playback and the animation on the last played ImageView, then opens a FileOperationDialog
 * whose download action fetches into the save path and whose check action opens rar or zip
 * archives in DocRarZipCategory.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.oa8000.android.model.AttachFile;
import com.oa8000.android.ui.common.FileOperation;
import com.oa8000.android.ui.common.FileOperationDialog;
import com.oa8000.android.ui.doc.DocRarZipCategory;

public class MyDownloadAttachmentListener implements OnClickListener {

	AttachFile file;
	ImageView imageView;
	Context mContext;
	String downLoadSavePath;
	String taskId;

	/**
	 * Leaves imageView null, so audio started through this listener gets no ImageView.
	 */
	public MyDownloadAttachmentListener(AttachFile newFile, String taskId,
			Context mContext) {
		super();
		this.file = newFile;
		this.mContext = mContext;
		this.taskId = taskId;
		downLoadSavePath = Util.getDownLoadSavePath("TaskFeedBack", taskId,
				file.getFileStorageId());
	}

	public MyDownloadAttachmentListener(AttachFile newFile,
			ImageView imageView, String taskId, Context mContext) {
		super();
		this.file = newFile;
		this.imageView = imageView;
		this.mContext = mContext;
		this.taskId = taskId;
		downLoadSavePath = Util.getDownLoadSavePath("TaskFeedBack", taskId,
				file.getFileStorageId());
	}

	@Override
	public void onClick(View v) {
		// endsWith is case-sensitive, so a name ending in "AMR" takes the dialog path instead.
		if (file.getFileName().endsWith("amr")) {// 如果是amr文件的话则单独进行播放
			FileOperation.downloadForAudio(mContext, file, imageView,
					downLoadSavePath);
		} else {
			FileOperation.executeStop();
			FileOperation.stopAnimation(FileOperation.getLastPlayImageView());
			FileOperationDialog fileOperationDialog = new FileOperationDialog(
					mContext, file) {

				@Override
				protected void onDump() {
				}

				@Override
				protected void onDownload() {
					prepareDownloadAttach(file, downLoadSavePath);
				}

				@Override
				protected void onCheck() {
					// Check does nothing unless the name ends in "rar" or "zip", matched
					// case-sensitively.
					if (file.getFileName().endsWith("rar")
							|| file.getFileName().endsWith("zip")) {

						Intent intent = new Intent();
						intent.setClass(mContext, DocRarZipCategory.class);
						// The archive is identified to DocRarZipCategory by its storage id under
						// the "docId" extra.
						intent.putExtra("docId",
								file.getFileStorageId());
						mContext.startActivity(intent);

					}
				}

				@Override
				protected void onDismiss() {
					SingleClickSync.clickUnlock(mContext);

				}

				@Override
				protected void onPlay() {

				}
			};

			fileOperationDialog.show();
		}
	}

	private void prepareDownloadAttach(AttachFile file,
			String downLoadSavePath) {

		FileOperation.download(mContext, file, downLoadSavePath);

	}

}
