/*
 * Data holder for one file-list row; fields default to empty strings, zero, false and no icon.
 */
package com.vellatix.xsreader.bean;

import android.graphics.drawable.Drawable;

public class SDFileItem {
	public String FileName = "";
	public String FilePath = "";
	public String ParentFilePath = "";
	
	public Integer IncludeFileNum = 0;
	public Boolean IsFolder = false;
	public Drawable Icon = null;
	public Boolean IsTxt = false;
	
}
