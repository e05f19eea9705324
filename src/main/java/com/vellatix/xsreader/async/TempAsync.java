/*
 * Task with no background work: doInBackground returns null, so onPostExecute always posts message
 * code 100 with a null object, and the context argument is not kept.
 */
package com.vellatix.xsreader.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public class TempAsync extends AsyncTask<String, Void, Integer>{

	private Handler handler;
	
	public TempAsync(Context context, Handler handler){
		this.handler = handler;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		return null;
	}
	
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        handler.obtainMessage(100, result).sendToTarget();
    }
}
