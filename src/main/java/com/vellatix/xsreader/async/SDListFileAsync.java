/*
 * Lists one directory for a file browser on a background thread. GetFileList reads the path from
 * the first execute argument and builds an SDFileItem for each visible entry. Folders come first,
 * then files, each group sorted by SDFileSortByName, with an up-one-level row at index 0.
 * onPostExecute posts the list to the Handler as message code 100, or null when the directory
 * cannot be listed.
 */
package com.vellatix.xsreader.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.vellatix.xsreader.R;
import com.vellatix.xsreader.bean.SDFileItem;
import com.vellatix.xsreader.common.SDFileSortByName;
import com.vellatix.xsreader.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SDListFileAsync extends AsyncTask<String, Void, ArrayList<SDFileItem>> {

	private Handler handler;
	private Context context;
	
	public SDListFileAsync(Context context,Handler handler){
    	this.context = context;
		this.handler = handler;
	}
	
	@Override
	protected ArrayList<SDFileItem> doInBackground(String... params) {
        return GetFileList(params);
	}

    @Override
    protected void onPostExecute(ArrayList<SDFileItem> result) {
        super.onPostExecute(result);
        handler.obtainMessage(100, result).sendToTarget();
    }
    
	private ArrayList<SDFileItem> GetFileList(String... params){
    	ArrayList<SDFileItem> result = null;
    	String currentPath = params[0];
		File file = new File(currentPath);
		// listFiles returns null for a path that is not a readable directory, which makes the
		// whole result null rather than an empty list.
		File[] files = file.listFiles();
		if (files != null) {
			ArrayList<SDFileItem> arrFolder = new ArrayList<SDFileItem>();
			ArrayList<SDFileItem> arrFile = new ArrayList<SDFileItem>();
			for (File currentFile : files) {
				
				if(currentFile.isHidden()==false){
					SDFileItem model = new SDFileItem();
					model.FileName = currentFile.getName();
					// Names starting with a dot are dropped as well as entries the file system
					// reports as hidden. The empty check keeps substring from failing on an empty
					// name.
					if(StringUtils.isEmpty(model.FileName)==false&&model.FileName.substring(0, 1).equals(".")==false){
						model.FilePath = currentFile.getPath();
						model.ParentFilePath = currentFile.getParent();
						if (currentFile.isDirectory()) {
							model.IsFolder = true;
							
							// empty folders are not listed
							if(currentFile.listFiles()!=null&&currentFile.listFiles().length>0){
								// The child count includes hidden entries, and an unreadable or
								// empty folder is skipped by the continue.
								model.IncludeFileNum = currentFile.listFiles().length;
								model.Icon = context.getResources().getDrawable(R.drawable.foldericon);
							}else continue;
							
						}
						else
						{
							String fileName = currentFile.getName();
							// A file counts as text when its name ends with any suffix in the
							// fileEndingText array resource.
							if(StringUtils.checkEndsWithInStringArray(fileName,context.getResources().getStringArray(R.array.fileEndingText))){
								model.IsTxt = true;
								model.Icon = context.getResources().getDrawable(R.drawable.txtfile);
							}
							else
								model.Icon = context.getResources().getDrawable(R.drawable.otherfile);
						}
						if(model.IsFolder)
							arrFolder.add(model);
						else
							arrFile.add(model);
					}
				}

			}
			
	        Collections.sort(arrFolder, new SDFileSortByName());
	        Collections.sort(arrFile, new SDFileSortByName());
	        arrFolder.addAll(arrFile);
	        // The up-one-level row carries only ParentFilePath, the parent of the listed
	        // directory, so selecting it can move upward. For a root path getParent gives null,
	        // and FilePath keeps its empty default.
	        SDFileItem model = new SDFileItem();
	        model.Icon = context.getResources().getDrawable(R.drawable.goback);
	        model.ParentFilePath = file.getParent();
	        model.FileName = context.getString(R.string.up_one_level);
	        arrFolder.add(0, model);
	        result = arrFolder;
		}
		return result;
	}
}
