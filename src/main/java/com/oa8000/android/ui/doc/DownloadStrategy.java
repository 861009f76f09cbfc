/*
 * Downloads a file in chunks into the app's folder on external storage; subclasses supply a
 * metadata hook and the bytes for each range. download() runs beforeDownload, then checks the
 * storage, the free space and that mName stays inside the download folder. It asks before
 * replacing an existing file and then calls doDownload. doDownload loops in a background task,
 * requesting up to 512 KB per onDownload call and handing each chunk to FileOperation.genFile,
 * then reports through afterDownload.
 */
package com.oa8000.android.ui.doc;

import android.content.Context;
import android.os.Environment;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.ui.common.FileOperation;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SpinnerProgressTask;

import java.io.File;
import java.io.IOException;

public abstract class DownloadStrategy {
	protected Context mContext;
	protected String mName;
	/**
	 * Total bytes to fetch. The chunk loop ends when the bytes requested add up to exactly this
	 * value.
	 */
	protected int mFileSize;
	public abstract void beforeDownload(String name, int fileSize);
	/**
	 * Returns the bytes of the range that begins at start; a null return makes the download fail.
	 */
	public abstract byte[] onDownload(int start, int range);
	public void download(){
		// Called first, with the current mName and mFileSize, before any check below reads those
		// fields.
		beforeDownload(mName, mFileSize);
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CommToast.show(mContext, R.string.no_sdcard);
		}else if (!FileOperation.judgeSpace(mFileSize)) {
			CommToast.show(mContext, R.string.sd_card_space_not_enough);
		} else if (!isInDownloadDir(mName)) {
			CommToast.show(mContext, R.string.download_fail);
		} else {
			final File _file = new File(Environment.getExternalStorageDirectory()+"/"+App.APP_DIR_NAME+"/"+App.BASE_KEY, mName);
			// Only confirming in the prompt deletes the old file and starts the download.
			if(_file.exists()) {

				new PromptOkCancel(mContext) {
					
					@Override
					protected void onOk(){
						_file.delete();
						doDownload();
					}
					
				}.show(R.string.prompt, R.string.file_exists, R.string.replace, R.string.unreplace);
				
			} else {
				doDownload();
			}
		}
	}
	public void doDownload(){
		new SpinnerProgressTask<Void, Boolean>(mContext, R.string.downloading, R.string.wait){

			@Override
			protected Boolean doInBackground(Void... params){
				// Checked again here because doDownload is public and can be called without going
				// through download()'s checks.
				if (!isInDownloadDir(mName)) {
					return false;
				}
				int fileLength = mFileSize;
				int step = 0;
				int lengthToRead;
				boolean downFlag = false;
				long starTime = System.currentTimeMillis();
				// Example: 1,200,000 bytes are requested as 524,288, 524,288 and 151,424, which
				// leaves step equal to fileLength. A size of 0 skips the loop and returns false,
				// which is reported as a failure.
				while(step != fileLength && !isCancelled()){
					// 每次最多读取512K
					if(fileLength - step < 1024*512){
						lengthToRead = fileLength - step;
					} else {
						lengthToRead = 1024*512;
					}
		                                    long downStartTime = System.currentTimeMillis();
					byte[] fileContent = onDownload(step, lengthToRead);
		                        long downEndTime = System.currentTimeMillis();
		                        // Durations are divided by 1000 with integer division, so they are
		                        // logged in whole seconds.
		                        App.Logger.e("HTOA DEBUG TAG::download", "every download spent time:" + (downEndTime - downStartTime)/1000);
					// step advances by the requested length, not by fileContent.length.
					step+=lengthToRead;
					if(fileContent!=null){
						try {	
							downFlag = FileOperation.genFile(fileContent,mName, lengthToRead, "Documents/" + mName, mContext);
							if (!downFlag) {
								return false;
							}
		                                                    long genEndTime = System.currentTimeMillis();
		                                                    App.Logger.e("HTOA DEBUG TAG::download", "every gen time:" + (genEndTime - downEndTime)/1000);
						} catch (IOException e) {
							return false;
						} catch (Exception e) {
							return false;
						}
					}else {
						return false;
					}
				}
				long endTime = System.currentTimeMillis();
				App.Logger.e("HTOA DEBUG TAG:total spent time", "time:" + (endTime - starTime)/1000);
				return downFlag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				afterDownload(result);
			}
		}.execute();

	}
	/**
	 * Resolves both paths canonically. "a.doc" passes, while "../a.doc" resolves outside the base
	 * and fails. The added separator makes a sibling folder whose name only begins with the base
	 * name fail too.
	 */
	private boolean isInDownloadDir(String name) {
		if (name == null) {
			return false;
		}
		File base = new File(Environment.getExternalStorageDirectory()+"/"+App.APP_DIR_NAME+"/"+App.BASE_KEY);
		try {
			String basePath = base.getCanonicalPath();
			String path = new File(base, name).getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Can be overridden. The default shows either a failure toast or the full path the file was
	 * saved to.
	 */
	protected void afterDownload(boolean result){
		if(!result){
			CommToast.show(mContext,R.string.download_fail);
		}else{
			CommToast.show(mContext, mContext.getString(R.string.download_to_here)+ Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/" + App.BASE_KEY + "/" + mName);
		}
	}
}
