/*
 * Shows an alert dialog of operations for one attached file and hands the chosen operation to a
 * subclass. A download row is always listed, and a view row is added when the file name ends with
 * "rar" or "zip". Tapping a row cancels the dialog and then calls onDownload for row 0 or onCheck
 * for row 1. Cancelling fires the cancel listener, so onDismiss runs for any row tap as well as
 * for other cancels. show reads the attached file's name, so it relies on the file passed to the
 * two-argument constructor.
 */
package com.oa8000.android.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.AttachFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件
 */
public abstract class FileOperationDialog {
	/**
	 * Context used both to build the dialog and to inflate the list and row layouts.
	 */
	private Context mContext;
	/**单个附件*/
	private AttachFile file;
	public FileOperationDialog(Context context){
		mContext = context;
	}
	public FileOperationDialog(Context context,AttachFile attachFile){
		mContext = context;
		file = attachFile;
	}
	public void show(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.operation);
		View view = View.inflate(mContext, R.layout.dialog_files,null);
		ListView lv = (ListView) view.findViewById(R.id.lv_dialog);
		// A fresh adapter is built on each show, so the row list reflects the file held at that
		// moment.
		lv.setAdapter(new DailogFileAdapter(mContext));
		builder.setView(view);
		// The dialog is created before the click listener is set, because the listener must
		// capture it in order to cancel it.
		final AlertDialog dialog = builder.create();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// cancel, unlike dismiss, triggers the OnCancelListener below, so onDismiss also
				// runs when an option is picked.
				dialog.cancel();
				// Positions follow the adapter's insertion order: 0 is download and 1 is view,
				// which exists only for rar or zip names.
				switch (position) {
				case 0:
					onDownload();
					break;
				case 1:
					onCheck();
					break;
				default:
					break;
				}
				
			}
			
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onDismiss();
			}
			
		});
		dialog.show();
	}
	
	protected abstract void onDownload();
	/**
	 * Optional hook with an empty default; subclasses override it to react to the dialog closing.
	 */
	protected void onDismiss(){
		
	}
	protected abstract void onCheck();
	
	protected abstract void onDump();
	
	protected abstract void onPlay();
	
	/**
	 * adapter
	 *
	 */
	private class DailogFileAdapter extends BaseAdapter{
		private Context mContext;
		private List<String> mData = new ArrayList<String>();
		
		public DailogFileAdapter(Context context) {
			mContext = context;
			// The download entry is always first, which keeps position 0 mapped to onDownload.
			mData.add(context.getString(R.string.file_download));
			// 压缩文件可查看
			if(file.getFileName().endsWith("rar")||(file.getFileName().endsWith("zip"))){
				mData.add(context.getString(R.string.file_view));
			}
		}
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, matching the switch on position in show.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled: a new view and holder are created only when no convertView is
			// supplied, and otherwise the holder is read back from the tag.
			if (convertView==null) {
				vh = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.dialog_files_a, null);
				vh.operation = (TextView)convertView.findViewById(R.id.tv_dialog_option);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.operation.setText(mData.get(position));
			return convertView;
		}
		
		
		/**
		 * @class ViewHolder
		 */
		private class ViewHolder{
			TextView operation;
		}
		
	}
}
