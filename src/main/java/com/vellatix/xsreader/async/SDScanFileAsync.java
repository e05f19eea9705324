/*
 * Recursively searches a directory tree for text files on a background thread. GetScan walks each
 * level depth first and sends every match to the Handler at once as message code 400, so the
 * caller can show progress. onPostExecute finally posts the complete list as code 200. Cancelling
 * the task stops the walk at the next entry and returns what was found so far.
 */
package com.vellatix.xsreader.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.vellatix.xsreader.R;
import com.vellatix.xsreader.bean.SDFileItem;
import com.vellatix.xsreader.common.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class SDScanFileAsync extends AsyncTask<String, Void, ArrayList<SDFileItem>> {

	private Handler handler;
	private Context context;
	private int     scanFileNum;
	
	public SDScanFileAsync(Context context,Handler handler){
    	this.context = context;
		this.handler = handler;
	}
	
    @Override
    protected void onPostExecute(ArrayList<SDFileItem> result) {
        super.onPostExecute(result);
        handler.obtainMessage(200, result).sendToTarget();
    }
    
	@Override
	protected ArrayList<SDFileItem> doInBackground(String... params) {
        return GetFileList(params);
	}
	
	/**
	 * Get file list
	 */
	private ArrayList<SDFileItem> GetFileList(String... params){
    	String currentPath = params[0];
		File file = new File(currentPath);
		File[] files = file.listFiles();		
		ArrayList<SDFileItem> result = GetScan(files);
		return result;
	}
	
	/**
	 * Recursion scan
	 */
	private ArrayList<SDFileItem> GetScan(File[] files){
		if (files != null) {
			ArrayList<SDFileItem> result = new ArrayList<SDFileItem>();
			Message msg;
			for (File currentFile : files) {
				// The check runs for each entry at every depth, so a cancelled scan passes a
				// partial list back up each level of the recursion.
				if(this.isCancelled()) return result;
				scanFileNum ++;
				if (currentFile.isDirectory()) {
					ArrayList<SDFileItem> arr_tmp = GetScan(currentFile.listFiles());
					// A subdirectory that cannot be listed returns null from the recursive call
					// and adds nothing.
					if(arr_tmp!=null&&arr_tmp.size()>0)result.addAll(arr_tmp);
				}else{
					String fileName = currentFile.getName();
					if(StringUtils.checkEndsWithInStringArray(fileName,context.getResources().getStringArray(R.array.fileEndingText)))
					{
						SDFileItem model = new SDFileItem();
						model.FileName = currentFile.getName();
						// Only matching files are checked for a leading dot, so directories with
						// hidden names are still walked.
						if(StringUtils.isEmpty(model.FileName)==false&&model.FileName.substring(0, 1).equals(".")==false){
							model.FilePath = currentFile.getPath();
							model.ParentFilePath = currentFile.getParent();
							model.IsTxt = true;
							model.Icon = context.getResources().getDrawable(R.drawable.txtfile);
							result.add(model);
							// report each found file while scanning
							msg = new Message();
							msg.what = 400;
							msg.obj = model;
							handler.sendMessage(msg);
						}
					}
				}
			}
			return result;
		}
		return null;
	}
}
