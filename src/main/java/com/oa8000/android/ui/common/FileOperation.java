/*
 * Downloads server files (documents, attachments and workflow-trace contents) to external storage
 * in 512 KB chunks, then opens them, and plays downloaded audio with an animated icon. A public
 * download method checks storage and space and clears any old copy, then a doDownload variant runs
 * a SpinnerProgressTask whose background loop fetches successive byte ranges and appends each one
 * to disk through genFile or genFileForAudio. When the task finishes, onPostExecute either shows a
 * failure toast or opens or plays the finished file. Audio playback shares static state
 * (mediaPlayer, playState, lastPlayImageView, animationDrawable), so only one clip plays at a time
 * across all callers.
 */
package com.oa8000.android.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ImageView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiFileManagerWs;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.ui.HtmlBrowseAct;
import com.oa8000.android.ui.doc.AttachDownloadStrategy;
import com.oa8000.android.ui.doc.Doc;
import com.oa8000.android.ui.doc.DocCenter;
import com.oa8000.android.ui.doc.DocDownloadStrategy;
import com.oa8000.android.ui.doc.DownloadStrategy;
import com.oa8000.android.util.Base64;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.HttpUtil;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOperation {
	/**
	 * The single shared player. doPlay releases the previous instance before replacing it, while
	 * onPlay(String) simply creates a new one.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * True from a successful start until a stop, executeStop or the completion listener clears it.
	 * The onPlay methods read it to decide whether a call starts playback or stops it.
	 */
	public static boolean playState = false;

    public final static String RESULT_SUCCESS = "SUCCESS";
    public final static String RESULT_FAILURE = "FAILURE";
    public final static String RESULT_EXCEPTION = "EXCEPTION";

    /**
     * Root folder for normal downloads, ending in "/". A caller's save path is appended directly,
     * so the save path "doc" gives the folder nomalPath + "doc".
     */
    public static String nomalPath = Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/" + App.BASE_KEY + "/";
    /**
     * Same initial value as nomalPath but held separately. Audio download, playback and deleteFile
     * for ".amr" names resolve against this root. nomalPath is public and non-final, so the two
     * roots can differ.
     */
    private static String audioPath = Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/" + App.BASE_KEY + "/";

    /**
     * Returns with a toast when storage is not mounted or space is short, so doDownload is only
     * reached once both checks pass.
     */
    public static void download(final Context context, final Doc doc, final String downLoadSavePath) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CommToast.show(context, R.string.no_sdcard);
            return;
        }

        if (!judgeSpace(doc.getExactSize())) {
            CommToast.show(context, R.string.sd_card_space_not_enough);
            return;
        }

        // genFile appends, so an existing file must be removed first, or the new chunks would be
        // added after the old content. The copy is deleted only when its canonical path is inside
        // the target folder, which keeps a name like "../x" from reaching outside it. Both
        // branches then start the download.
        File cacheFile = new File(nomalPath + downLoadSavePath, doc.getName());
        if (cacheFile.exists()) {
            if (isInDirectory(new File(nomalPath + downLoadSavePath), cacheFile)) {
                cacheFile.delete();
            }
            doDownload(context, doc, downLoadSavePath);
        } else {
            doDownload(context, doc, downLoadSavePath);
        }
    }

    /**
     * Fetches the document range by range on a background task, then opens it. The storage id is
     * used when present, and otherwise the server path.
     */
    public static void doDownload(final Context context, final Doc doc, final String downLoadSavePath) {
        // 512K per request
        final int segment = 1024 * 1024 / 2;
        App.Logger.e("HTOA DEBUG TAG:download", "default segment size:" + segment);
        new SpinnerProgressTask<Void, Boolean>(context, R.string.downloading_file, R.string.wait_loading) {

            @Override
            protected Boolean doInBackground(Void... params) {
                // With a size of 0 the loop never runs, result stays false and the user sees the
                // failure toast.
                int totalLength = (int) doc.getExactSize();

                int currentLength = 0;
                int len = 0;
                long starTime = System.currentTimeMillis();
                boolean result = false;
                // len never goes past the remaining bytes, so currentLength lands exactly on
                // totalLength and the != test ends the loop.
                while (currentLength != totalLength) {
                    // A cancel removes the partial file and leaves the loop, and the last chunk's
                    // result is returned.
                    if (isCancelled()) {
                        FileOperation.deleteFile(doc.getName(), downLoadSavePath);
                        break;
                    }

                    if (totalLength - currentLength < segment) {
                        len = totalLength - currentLength;
                    } else {
                        len = segment;
                    }
                    byte[] file = null;
                    // Documents with an id are fetched by storage id. Documents without one are
                    // fetched by their current path joined with the name.
                    if (doc.getId() != null) {
                        try {
                            file = HiFileManagerWs.downLoad(doc.getId(), currentLength, len);
                        } catch (OaSocketTimeoutException e) {
                            return false;
                        }
                    } else {
                        try {
                            file = HiFileManagerWs.downLoadByPath(doc.getCurrentPath() + "/" + doc.getName(), currentLength, len);
                        } catch (OaSocketTimeoutException e) {
                            return false;
                        }
                    }
                    currentLength += len;
                    if (file == null) {
                        return false;
                    }

                    // Each chunk is appended in request order, so the chunks must be written
                    // sequentially. Any exception aborts with false.
                    try {
                        result = genFile(file, doc.getName(), len, downLoadSavePath, context);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        return false;
                    } catch (Exception e) {
                        return false;
                    }

                }

                long endTime = System.currentTimeMillis();
                App.Logger.e("HTOA DEBUG TAG:total spent time", "time:" + ((endTime - starTime) / 1000));
                return result;
            }

            // Runs when the background work is done. The path built here matches the File(dir,
            // name) location that genFile wrote to.
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    CommToast.show(context, R.string.download_fail);
                } else {
                    onPostDownload(context, nomalPath + downLoadSavePath + "/" + doc.getName());
                }
            }

        }.execute();
    }

    //下载完成之后执行
    public static void onPostDownload(Context context, String path) {
        // Opening goes through Util.openFile, which all three non-audio download flows share.
        checkAfterDownload(path, context);
    }

    /**
     * Returns null for null input, and also when Base64 decoding throws an IOException, so callers
     * must check for null.
     */
    protected static byte[] decode(final String data) {
        byte[] decode = null;
        try {
            decode = data == null ? null : Base64.decode(data);
        } catch (IOException e) {
        }
        return decode;
    }

    /**
     * Creates the folder if needed, refuses names that resolve outside it, and appends the whole
     * array in append mode. Successive calls therefore concatenate chunks in call order.
     */
    public static boolean genFile(final byte[] fileStr, String fileName, int segment, String downLoadSavePath, Context context) throws IOException {

        if (fileStr == null) {
            return false;
        }
        File filePath = new File(nomalPath + downLoadSavePath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        File file = new File(nomalPath + downLoadSavePath, fileName);
        if (!isInDirectory(filePath, file)) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            fos.write(fileStr, 0, fileStr.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed whether the write succeeds or fails.
            fos.close();
        }

        // A file still empty after the write counts as failure, for example when the first chunk
        // is zero bytes long.
        if (file.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opens the in-app HTML browser on the given URL.
     */
    private static void doCheck(Context context, String result) {
        Intent intent = new Intent(context, HtmlBrowseAct.class);
        intent.putExtra("html_content_url", result);
        context.startActivity(intent);
    }

    /**
     * Runs the same storage and space checks as download, then asks for confirmation. The download
     * starts only when the user picks OK.
     */
    private static void check(final AttachFile file, final Context context, final String downLoadSavePath) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CommToast.show(context, R.string.no_sdcard);
            return;
        }

        if (!judgeSpace(file.getExactSize())) {
            CommToast.show(context, R.string.sd_card_space_not_enough);
            return;
        }

        new PromptOkCancel(context) {
            @Override
            protected void onOk() {
                download(context, file, downLoadSavePath);
            }
        }.show(R.string.prompt, R.string.message_check_tip);
    }

    /**
     * The same confirm-then-download flow for a Doc.
     */
    private static void check(final Doc doc, final Context context, final String downLoadSavePath) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CommToast.show(context, R.string.no_sdcard);
            return;
        }

        if (!judgeSpace(doc.getExactSize())) {
            CommToast.show(context, R.string.sd_card_space_not_enough);
            return;
        }

        new PromptOkCancel(context) {
            @Override
            protected void onOk() {
                download(context, doc, downLoadSavePath);
            }
        }.show(R.string.prompt, R.string.message_check_tip);
    }

    /**
     * Keeps the URL's last segment, including its leading slash. For example, "x/y/report.pdf" is
     * stored at nomalPath + "/report.pdf". Any download exception yields null.
     */
    protected static String downloadBeforeCheck(String previewUrl) {
        String fileStorePath = nomalPath + previewUrl.substring(previewUrl.lastIndexOf("/"));
        App.Logger.e("HTOA DEBUG TAG:", fileStorePath);
        try {
            HttpUtil.downloadFile(previewUrl, fileStorePath);
        } catch (Exception e) {
            fileStorePath = null;
        }
        return fileStorePath;
    }

    /**
     * Hands the finished file to Util.openFile.
     */
    public static void checkAfterDownload(String path, Context context) {
        Util.openFile(path, context);
    }

    /**
     * Opens DocCenter with the attachment's serialized form under the dump key and MODE "2".
     */
    public static void dump(Context context, AttachFile file) {
        Intent intent = new Intent(context, DocCenter.class);
        intent.putExtra(DocCenter.KEY_FILE_FOR_DUMP, file.getJStr());
        intent.putExtra("MODE", "2");
        context.startActivity(intent);
    }

    //文件下载内容层路径
    public static void downloadTraceContent(final Context context, final AttachFile file, String traceInstanceIndexId, final String downLoadSavePath) {
        // Checks only that storage is mounted before starting the trace-content download.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CommToast.show(context, R.string.no_sdcard);
            return;
        }

        doDownloadTraceContent(context, file, traceInstanceIndexId, downLoadSavePath);
    }

    /**
     * Same chunked loop as doDownload, but each range is fetched from the trace service by the
     * attachment URL.
     */
    public static void doDownloadTraceContent(final Context context, final AttachFile file, final String traceInstanceIndexId, final String downLoadSavePath) {
        // 512K per request
        final int segment = 1024 * 1024 / 2;
        App.Logger.e("HTOA DEBUG TAG:download", "default segment size:" + segment);
        new SpinnerProgressTask<Void, Boolean>(context, R.string.downloading, R.string.wait) {

            @Override
            protected Boolean doInBackground(Void... params) {
                int totalLength = (int) file.getExactSize();

                int currentLength = 0;
                int len = 0;
                long starTime = System.currentTimeMillis();
                boolean result = false;
                while (currentLength != totalLength) {
                    if (isCancelled()) {
                        FileOperation.deleteFile(file.getFileName(), downLoadSavePath);
                        break;
                    }

                    if (totalLength - currentLength < segment) {
                        len = totalLength - currentLength;
                    } else {
                        len = segment;
                    }
                    long downStartTime = System.currentTimeMillis();
                    byte[] fileContent = null;
                    try {
                        fileContent = HiTraceManagerWs.getContentFilePath(file.getUrl(), currentLength, len);
                    } catch (OaSocketTimeoutException e) {
                        return false;
                    }
                    long downEndTime = System.currentTimeMillis();
                    App.Logger.e("HTOA DEBUG TAG::download", "every download spent time:" + ((downEndTime - downStartTime) / 1000));
                    currentLength += len;
                    if (fileContent == null) {
                        return false;
                    }

                    // A chunk that throws sets result to false and the loop moves on to the next
                    // range, so only the last chunk's outcome is returned.
                    try {
                        result = genFile(fileContent, file.getFileName(), len, downLoadSavePath, context);
                        long genEndTime = System.currentTimeMillis();
                        App.Logger.e("HTOA DEBUG TAG::download", "every gen time:" + ((genEndTime - downEndTime) / 1000));
                    } catch (IOException e1) {
                        result = false;
                    } catch (Exception e) {
                        result = false;
                    }

                }

                long endTime = System.currentTimeMillis();
                App.Logger.e("HTOA DEBUG TAG:total spent time", "time:" + ((endTime - starTime) / 1000));
                return result;
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    CommToast.show(context, R.string.download_fail);
                } else {
                    onPostDownload(context, nomalPath + downLoadSavePath + "/" + file.getFileName());
                }
            }

        }.execute();
    }


    /**
     * Attachment version of download(Doc). It uses the attachment's file name for the cache check
     * and the stale-copy deletion.
     */
    public static void download(final Context context, final AttachFile file, final String downLoadSavePath) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CommToast.show(context, R.string.no_sdcard);
            return;
        }

        if (!judgeSpace(file.getExactSize())) {
            CommToast.show(context, R.string.sd_card_space_not_enough);
            return;
        }

        File cacheFile = new File(nomalPath + downLoadSavePath, file.getFileName());
        if (cacheFile.exists()) {
            if (isInDirectory(new File(nomalPath + downLoadSavePath), cacheFile)) {
                cacheFile.delete();
            }
            doDownload(context, file, downLoadSavePath);
        } else {
            doDownload(context, file, downLoadSavePath);
        }


    }

    /**
     * Fetches the attachment's ranges by file storage id and opens the file when every chunk is
     * written.
     */
    public static void doDownload(final Context context, final AttachFile file, final String downLoadSavePath) {
        // 512K per request
        final int segment = 1024 * 1024 / 2;
        App.Logger.e("HTOA DEBUG TAG:download", "default segment size:" + segment);
        new SpinnerProgressTask<Void, Boolean>(context, R.string.downloading_file, R.string.wait_loading) {

            @Override
			protected Boolean doInBackground(Void... params) {
				int totalLength = (int) file.getExactSize();
				
				int currentLength = 0;
				int len = 0;
                long starTime = System.currentTimeMillis();
				boolean result = false;
				while (currentLength != totalLength) {
                    if (isCancelled()) {
                        FileOperation.deleteFile(file.getFileName(), downLoadSavePath);
                        break;
                    }

                    if (totalLength - currentLength < segment) {
						len = totalLength - currentLength;
					} else {
						len = segment;
					}
                    long downStartTime = System.currentTimeMillis();
                    byte[] fileContent = null;
                    try {
                        fileContent = HiFileManagerWs.downLoad(file.getFileStorageId(), currentLength, len);
                    } catch (OaSocketTimeoutException e) {
                        return false;
                    }
                    long downEndTime = System.currentTimeMillis();
                    App.Logger.e("HTOA DEBUG TAG::download", "every download spent time:" + ((downEndTime - downStartTime) / 1000));
					currentLength += len;
                    if (fileContent == null) {
                        return false;
                    }

					try {
						result = genFile(fileContent, file.getFileName(), len, downLoadSavePath, context);
                        long genEndTime = System.currentTimeMillis();
                        App.Logger.e("HTOA DEBUG TAG::download", "every gen time:" + ((genEndTime - downEndTime) / 1000));
                    } catch (IOException e1) {
						result = false;
					} catch (Exception e) {
						result = false;
					}
					
				}
				
				long endTime = System.currentTimeMillis();
                App.Logger.e("HTOA DEBUG TAG:total spent time", "time:" + ((endTime - starTime) / 1000));
                return result;
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    CommToast.show(context, R.string.download_fail);
                } else {
                    onPostDownload(context, nomalPath + downLoadSavePath + "/" + file.getFileName());
                }
            }

        }.execute();
    }
    
    /**
	 * 下载语音文件
	 * @param context
	 * @param file
	 * @param imageView
	 */
	public static void downloadForAudio(Context context, AttachFile file, ImageView imageView, String downLoadPath) {
		// A cached clip inside the audio folder is played at once, with no network call and no
		// storage checks.
		File cacheFile = new File(audioPath + downLoadPath, file.getFileName());
		if (cacheFile.exists() && isInDirectory(new File(audioPath + downLoadPath), cacheFile)) {
			//播放本地音频
            onPlay(imageView, audioPath + downLoadPath + "/" + file.getFileName());
		} else {
			// Mount and space checks apply only when the clip must be downloaded first.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				CommToast.show(context, R.string.no_sdcard);
				return;
			} else if (!judgeSpace(file.getExactSize())) {
				CommToast.show(context, R.string.sd_card_space_not_enough);
				return;
			} else {
				//下载音频文件再播放
                doDownloadForAudio(context, file, imageView, downLoadPath);
			}
		}
	}
	/**
	 * 下载语音文件
	 * @param context
	 * @param file
	 * @param imageView
	 */
    public static void doDownloadForAudio(final Context context, final AttachFile file, final ImageView imageView, final String downLoadPath) {
		// Same 512 KB chunking as the other downloads, but no timing is logged.
		final int segment = 1024 * 1024 / 2;
		App.Logger.e("HTOA DEBUG TAG:download", "default segment size:" + segment);
        new SpinnerProgressTask<Void, Boolean>(context, R.string.downloading_file, R.string.wait_loading) {

	           @Override
				protected Boolean doInBackground(Void... params) {
					int totalLength = (int) file.getExactSize();
					
					int currentLength = 0;
					int len = 0;
					boolean result = false;
					while (currentLength != totalLength) {
						
                        if (isCancelled()) {
                            FileOperation.deleteFile(file.getFileName(), downLoadPath);
                            break;
                        }

                        if (totalLength - currentLength < segment) {
							len = totalLength - currentLength;
						} else {
							len = segment;
						}
						
                        byte[] fileContent = null;
                        try {
                            fileContent = HiFileManagerWs.downLoad(file.getFileStorageId(), currentLength, len);
                        } catch (OaSocketTimeoutException e) {
                            return false;
                        }
                        currentLength += len;
						if (fileContent == null) {
							return false;
						}

                        try {
							// genFileForAudio writes exactly len bytes from the chunk, so the
							// server must return at least len bytes. A shorter array makes the
							// write throw, which is caught here and sets result to false.
							result = genFileForAudio(fileContent, file.getFileName(), len, downLoadPath);
                        } catch (IOException e2) {
							result = false;
						} catch (Exception e) {
							result = false;
						}
						
					}
					
					return result;
				}
					
				// On success, plays the clip from the same audioPath location that genFileForAudio
				// wrote to.
				protected void onPostExecute(Boolean result) {
	            	super.onPostExecute(result);
	    			if (!result) {
					CommToast.show(context, R.string.download_fail);
				} else {
					//播放本地音频
                     onPlay(imageView, audioPath + downLoadPath + "/" + file.getFileName());
				}
	    		}
	    		
	       }.execute();
	}
	
    /**
     * Audio counterpart of genFile under audioPath. It appends only the first segment bytes of the
     * array rather than its full length.
     */
    public static boolean genFileForAudio(final byte[] fileStr, String fileName, int segment, String downLoadPath) throws IOException {

		if (fileStr == null) {
			return false;
		}
		File filePath = new File(audioPath + downLoadPath);
		if (!filePath.exists()) {
            filePath.mkdirs();
        }
        File file = new File(audioPath + downLoadPath, fileName);
        if (!isInDirectory(filePath, file)) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            fos.write(fileStr, 0, segment);
        } catch (FileNotFoundException e) {
			e.printStackTrace();
            return false;
        } finally {
            fos.close();
        }

        if (file.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Names ending in ".amr" resolve under audioPath and all others under nomalPath. A file is
     * deleted only if it exists and lies inside that folder.
     */
    public static void deleteFile(String fileName, String path) {
        File file = null;
        File dir = null;
        if (fileName.endsWith(".amr")) {
            dir = new File(audioPath + path);
        } else {
            dir = new File(nomalPath + path);
        }
        file = new File(dir, fileName);
        if (file.exists() && isInDirectory(dir, file)) {
            file.delete();
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator is appended so that a
     * sibling such as "docs2" does not match "docs". The folder itself does not count as inside
     * it, and an IOException counts as outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The comparison is strict, so a file exactly as large as the free space is refused.
     */
    public static boolean judgeSpace(long exactSize) {
        return exactSize < getAvailaleSize();
    }

    /**
     * Free bytes on the external storage root, computed as available blocks times block size in
     * long arithmetic.
     */
    private static long getAvailaleSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Delegates to the strategy, and the two overloads below pick a strategy by argument type.
     */
    public static void download(DownloadStrategy downloadStrategy) {
        downloadStrategy.download();
    }

    public static void download(AttachFile file) {
        DownloadStrategy downloadStrategy = new AttachDownloadStrategy(file);
        download(downloadStrategy);
    }

    public static void download(Doc doc) {
        DownloadStrategy downloadStrategy = new DocDownloadStrategy(doc);
        download(downloadStrategy);
    }

    /**
     * 播放音频
     *
     * @param filePath
     */
    public static void onPlay(String filePath) {
        // Toggles playback. When idle, it creates, prepares and starts a player and sets
        // playState. When playing, it stops and clears the flag. If any step throws, the trace is
        // printed and playState stays false.
        if (!playState) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                playState = true;

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        // Clears the flag at natural completion so the next call starts playback
                        // again.
                        if (FileOperation.playState) {
                            FileOperation.playState = false;
                        }
                    }
                });

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playState = false;
            } else {
                playState = false;
            }
        }
    }

    /**
     * Remembered so a later tap can be compared with the one now playing and its animation can be
     * stopped.
     */
    private static ImageView lastPlayImageView;//最后一个播放音频ImageView
    private static AnimationDrawable animationDrawable;

    /**
     * 播放音频
     *
     * @param currentImageView
     * @param filePath
     */
    public static synchronized void onPlay(ImageView currentImageView, String filePath) {
        if (!playState) {
            doPlay(currentImageView, filePath);
        } else {//正在播放
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playState = false;
            } else {
                playState = false;
            }

            // Tags are compared by reference with !=, not with equals. This branch relies on
            // lastPlayImageView having been set by an earlier doPlay.
            if (currentImageView.getTag() != lastPlayImageView.getTag()) {//播放其他的语音
                System.out.println("其他的语音。。");
                stopAnimation(lastPlayImageView);
                doPlay(currentImageView, filePath);
            } else {//播放当前的－停止动画
                System.out.println("当前动画。。");
                stopAnimation(currentImageView);
            }
        }
    }

    /**
     * Releases any previous player, prepares synchronously and starts. It then swaps the icon to
     * the play animation and records this view. The drawable cast assumes the resource is an
     * AnimationDrawable. If preparation throws, no animation starts and lastPlayImageView keeps
     * its old value.
     */
    public static void doPlay(final ImageView currentImageView, String filePath) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            playState = true;

            currentImageView.setImageResource(R.drawable.animation_audio_play);//1.设置动画
            animationDrawable = (AnimationDrawable) currentImageView.getDrawable();
            animationDrawable.start();//2.开始动画
            lastPlayImageView = currentImageView;//3.保存最后一个音频播放的图片

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // Acts only if the flag is still set, so a clip already stopped by a tap does
                    // not reset the icon a second time.
                    if (FileOperation.playState) {
                        FileOperation.playState = false;

                        stopAnimation(currentImageView);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //停止动画
    public static void stopAnimation(ImageView currentImageView) {
        if (animationDrawable != null) {
            currentImageView.setImageResource(R.drawable.audio_play_caf2);
            animationDrawable.stop();
        }

    }

    public static ImageView getLastPlayImageView() {
        return lastPlayImageView;
    }

    /**
     * Stops only a clip that is both playing and flagged. It does not reset the icon or release
     * the player.
     */
    public static void executeStop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying() && FileOperation.playState) {
            mediaPlayer.stop();
            FileOperation.playState = false;
        }
    }

}
