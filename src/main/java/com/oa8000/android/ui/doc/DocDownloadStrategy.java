/*
 * Downloads one Doc's content in chunks: beforeDownload stores the name and size in inherited
 * fields, and each onDownload asks the file service for readSize bytes from startIndex of that
 * doc's id, returning null on a socket timeout.
 */
package com.oa8000.android.ui.doc;

import com.oa8000.android.dao.HiFileManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;

public class DocDownloadStrategy extends DownloadStrategy {
	
    private Doc mDoc;

    
    public DocDownloadStrategy(Doc doc) {
    	this.mDoc = doc;
    }

    @Override
    public void beforeDownload(String name, int fileSize) {
		this.mName = name;
		this.mFileSize = fileSize;
    }

    @Override
    public byte[] onDownload(int startIndex, int readSize) {
    	byte[] data = null;
		try {
			data = HiFileManagerWs.downLoad(mDoc.getId(), startIndex, readSize);
		} catch (OaSocketTimeoutException e) {
		}
		return data;
    }

}
