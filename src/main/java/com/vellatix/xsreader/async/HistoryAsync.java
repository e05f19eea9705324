/*
 * Loads the saved reading history on a background thread and hands it to the caller's Handler.
 * doInBackground reads the map through ReadHistory.Get and flattens it into a list sorted by
 * FileHistorySortByDate. onPostExecute then posts that list, or null, on the main thread as
 * message code 100.
 */
package com.vellatix.xsreader.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.vellatix.xsreader.bean.ReadHistory;
import com.vellatix.xsreader.common.FileHistorySortByDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class HistoryAsync extends AsyncTask<Void, Void, ArrayList<ReadHistory>> {
	
	private Handler handler;
	private Context context;
	
	public HistoryAsync(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected ArrayList<ReadHistory> doInBackground(Void... params) {
		
		return getData();
	}
	
    @Override
    protected void onPostExecute(ArrayList<ReadHistory> result) {
        super.onPostExecute(result);
        handler.obtainMessage(100, result).sendToTarget();
    }
	
	private ArrayList<ReadHistory> getData() {
		ReadHistory rh = new ReadHistory();
		// Get parses the JSON map stored in preferences. The map is keyed by type, path and book
		// id, so its key order says nothing about read time and the sort below is needed.
		TreeMap<String, ReadHistory> history = rh.Get(context);
		if(history != null) {
			
			ArrayList<ReadHistory> listItem = new ArrayList<ReadHistory>();
			Iterator<Map.Entry<String, ReadHistory>> iter = history.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ReadHistory> entry = iter.next();
				String key = entry.getKey();
				listItem.add(history.get(key));
			}
	        Collections.sort(listItem, new FileHistorySortByDate());
	        return listItem;
		}
	 
        return null;
	}
}
