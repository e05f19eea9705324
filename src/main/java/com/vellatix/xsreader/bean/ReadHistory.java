/*
 * Keeps the reading history as one JSON-encoded TreeMap stored in an app preference named by the
 * name field. Each save reads the whole map, stamps the entry with the current time, replaces any
 * entry with the same key and writes the map back, so there is at most one entry per key. Local
 * files use type 2 with book id 0, and online books use type 1 with an empty path. GetItem and
 * RemoveItem rebuild the local-file key to find an entry.
 */
package com.vellatix.xsreader.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vellatix.xsreader.app.AppConfig;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class ReadHistory {
	
	public int rtype;
	public String filepath;
	public String filename;
	public int bookid;
	public String bookname;
	public String readtime;
	public String progress;
	public int bufBegin;
	public int bufEnd;
	public String fileencod;
	/**
	 * Preference key under which the JSON map lives; setName changes which stored history this
	 * instance reads and writes.
	 */
	private String name = "readfile";
	
	public void saveLocal(Context context,String fp,String fn,int beg,int bed,String pr,String file_encode){
		// Only an empty path returns early; a null path still goes on to be saved.
		if("".equals(fp))return;
		ReadHistory his = new ReadHistory();

		his.setRtype(2);
		his.setFilepath(fp);
		his.setFilename(fn);
		his.setBookid(0);
		his.setBookname("");
		his.setProgress(pr);
		his.setBufBegin(beg);
		his.setBufEnd(bed);
		his.setFileencod(file_encode);
		this.save(context, his);
	}
	
	public void saveOnlie(Context context,int bid,String bname,int beg,int bed,String pr){
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		ReadHistory his = new ReadHistory();
		his.setRtype(1);
		his.setFilepath("");
		his.setFilename("");
		his.setBookid(bid);
		his.setBookname(bname);
		his.setProgress(pr);
		his.setBufBegin(beg);
		his.setBufEnd(bed);
		this.save(context, his);
	}
	
	private void save(Context context,ReadHistory his){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Read time is formatted as yyyy-MM-dd HH:mm:ss in the default time zone and is set on
		// every save.
		his.setReadtime(sdf.format(new Date()));
		
		TreeMap<String, ReadHistory> history = Get(context);
		// Covers a null result from parsing the stored JSON, so the new entry always has a map to
		// go into.
		if(history==null)history = new TreeMap<String, ReadHistory>();
		// key: type + file path + book id
		String keyname = his.getRtype()+his.getFilepath()+his.getBookid();
		// The int and string parts join as text. A local file "/sd/a.txt" gives "2/sd/a.txt0", and
		// an online book with id 57 gives "157".
		if(history.containsKey(keyname)){
			history.remove(keyname);
		} 
		history.put(keyname, his);
		
		Gson gson = new GsonBuilder().create();
		Type type = new TypeToken<TreeMap<String, ReadHistory>>(){}.getType();
		String strValue = gson.toJson(history,type);
		
		// The whole map is serialized and written back on each save, so the cost grows with the
		// number of entries.
		AppConfig.getAppConfig(context).setPref(name, strValue);
	}
	
	public TreeMap<String, ReadHistory> Get(Context context){
		
		TreeMap<String, ReadHistory> history = new TreeMap<String, ReadHistory>();
		
		String strValue = AppConfig.getAppConfig(context).getPref(name, "");
		// With no stored JSON the method returns an empty map rather than null.
		if(strValue!=null&&strValue.toString()!=""){
			
			Type type = new TypeToken<TreeMap<String, ReadHistory>>(){}.getType();
			Gson gson = new Gson();
			history = gson.fromJson(strValue, type);
		}
		
		return history;
	}
	
	public ReadHistory GetItem(Context context,String fp){
		
		TreeMap<String, ReadHistory> history = Get(context);
		// Rebuilds the local-file key used by saveLocal, so "/sd/a.txt" becomes "2/sd/a.txt0", and
		// online entries cannot be found this way. On a miss it returns a blank ReadHistory with
		// zero offsets instead of null.
		String keyname = 2+fp+0;
		
		if(history.containsKey(keyname))
			return history.get(keyname);
		else
			return (new ReadHistory());
	}
	
	public boolean RemoveItem(Context context,String fp){
		TreeMap<String, ReadHistory> history = Get(context);
		
		if(history==null) return false;
		
		boolean bflag = false;
		String keyname = 2+fp+0;
		if(history.containsKey(keyname)){
			history.remove(keyname);
			bflag = true;
		}else if(history.containsKey(fp)){
				history.remove(fp);
				bflag = true;
		}
		// The preference is rewritten only when an entry was removed.
		if(bflag){
			Gson gson = new GsonBuilder().create();
			Type type = new TypeToken<TreeMap<String, ReadHistory>>(){}.getType();
			String strValue = gson.toJson(history,type);
			AppConfig.getAppConfig(context).setPref(name, strValue);
		}
		return bflag;
	}
	
	public int getRtype() {
		return rtype;
	}
	public void setRtype(int rtype) {
		this.rtype = rtype;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public int getBookid() {
		return bookid;
	}
	public void setBookid(int bookid) {
		this.bookid = bookid;
	}
	public String getBookname() {
		return bookname;
	}
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}
	public String getReadtime() {
		return readtime;
	}
	public void setReadtime(String readtime) {
		this.readtime = readtime;
	}
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}

	public int getBufBegin() {
		return bufBegin;
	}

	public void setBufBegin(int bufBegin) {
		this.bufBegin = bufBegin;
	}

	public int getBufEnd() {
		return bufEnd;
	}

	public void setBufEnd(int bufEnd) {
		this.bufEnd = bufEnd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileencod() {
		return fileencod;
	}

	public void setFileencod(String fileencod) {
		this.fileencod = fileencod;
	}
}
