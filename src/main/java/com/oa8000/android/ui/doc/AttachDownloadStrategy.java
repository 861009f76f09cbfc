/*
 * Adapts an AttachFile to the DownloadStrategy contract. beforeDownload copies the attachment's
 * exact size and name into the inherited fields, and each onDownload call then fetches one byte
 * range from the file web service, keyed by the attachment's JSON string.
 */
package com.oa8000.android.ui.doc;

import com.oa8000.android.dao.HiFileManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;

/*
   附件下载策略
*/
public class AttachDownloadStrategy extends DownloadStrategy
{
    private AttachFile mFile;

    /*
        实例化附件下载器

        @param file 附件
     */
    public AttachDownloadStrategy(AttachFile file) {
        this.mFile = file;
    }

    /*
        准备下载前的操作，集中为获取文件名和文件大小
     */
    @Override
    public void beforeDownload(String name, int size) {
        mFileSize = (int) mFile.getExactSize();
        mName = mFile.getFileName();
    }

    @Override
    public byte[] onDownload(int pos, int readLength) {
        byte[] buf = null;
        try {
            // 调用下载的WebService
            buf = HiFileManagerWs.downLoad(mFile.getJStr(), pos, readLength);
        } catch (OaSocketTimeoutException e) {
        }

        // This is null when the service timed out, because the exception is caught and buf keeps
        // its initial value.
        return buf;
    }
}
