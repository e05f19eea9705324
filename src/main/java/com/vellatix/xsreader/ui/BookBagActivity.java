/*
 * Shows the reading history as a list, loaded off the main thread by HistoryAsync and handed back
 * through the handler, and lets the user reopen a book or go to the import screen. Both ways out
 * start the next activity and finish this one. BookImportActivity starts a new BookBagActivity
 * when it closes, so the history is loaded again on return.
 */
package com.vellatix.xsreader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.vellatix.xsreader.R;
import com.vellatix.xsreader.app.AppExitTip;
import com.vellatix.xsreader.app.adapter.HistoryListAdapter;
import com.vellatix.xsreader.app.widget.HeadWidget;
import com.vellatix.xsreader.async.HistoryAsync;
import com.vellatix.xsreader.bean.ReadHistory;
import com.vellatix.xsreader.common.UpdateManager;

import java.util.ArrayList;

public class BookBagActivity extends BaseActivity{

	private Context mContext;
	
	
	private Button bt_opentxt;
	private Button bt_online;
	private HeadWidget wg_head_widget;
	private ListView listview_readhistory;
	private HistoryListAdapter myadpter;
	/**
	 * Holds the same list given to the adapter, so removing an entry from it and notifying the
	 * adapter updates the rows; it stays null until message 100 has been handled.
	 */
	private ArrayList<ReadHistory> listItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.book_bag_activity);
		initUI();
		initData();
		initListener();
		UpdateManager.getUpdateManager().checkAppUpdate(this,false);
	}
	
	/**
	 * 初始化ui
	 */
	private void initUI(){
		mContext=this;
		wg_head_widget=(HeadWidget)findViewById(R.id.headWidget);
		wg_head_widget.SetLeftText(getString(R.string.bookbag_title));
		wg_head_widget.setBackImageVisable(false);
		listview_readhistory=(ListView)findViewById(R.id.listview_readhistory);
		bt_opentxt=(Button)findViewById(R.id.bt_opentxt);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// 显示数据
		wg_head_widget.SetProgressVisable(true);
		// The progress indicator switched on above stays visible until message 100 is handled,
		// which hides it whether or not a list came back.
		new HistoryAsync(mContext, handler).execute();
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener(){
		bt_opentxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,BookImportActivity.class);
				BookBagActivity.this.startActivity(intent);
				BookBagActivity.this.finish();
			}
		});

		listview_readhistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes listItem directly, because the adapter was built over this
				// same list.
				String filepath=listItem.get(position).getFilepath();
				String filename=listItem.get(position).getFilename();
				backBookReadActivity(filename,filepath);
			}
		});
	}
	
	/**
	 * Message 100 carries the history list and arrives from HistoryAsync. Message 200 carries the
	 * removed entry in obj. The adapter is given this handler so it can send 200.
	 */
	private Handler handler=new Handler(){
		@SuppressWarnings({ "rawtypes" })
		public void handleMessage(Message msg) {
			switch(msg.what){
 			case 100:
 				// A null result leaves any earlier adapter in place but still clears the progress
 				// indicator below.
 				listItem=(ArrayList)msg.obj;
 				if(listItem!=null){
 					myadpter = new HistoryListAdapter(mContext, listItem,R.layout.listview_item_book_history,handler);
 					listview_readhistory.setAdapter(myadpter);
 				}
 				wg_head_widget.SetProgressVisable(false);
 				break;
 			case 200://删除
 				// obj is the removed entry: its row is found again, as its position may be stale
 				// once another row has gone.
 				if(listItem!=null && listItem.remove(msg.obj)){
 					myadpter.notifyDataSetChanged();
 				}
 				break;
 			}
		}
	};
	
	/**
	 * Sends the file name and path as the "filename" and "filepath" extras, the same keys
	 * BookImportActivity uses when opening a file, then finishes so this screen does not stay
	 * beneath the reader.
	 */
	private void backBookReadActivity(String filename,String filepath){
		 Intent intent=new Intent(mContext,BookReadLocalFileActivity.class);
		 Bundle bundle=new Bundle();
		 bundle.putString("filepath", filepath);
		 bundle.putString("filename", filename);
		 intent.putExtras(bundle);
		 startActivity(intent);
		 finish();
	}
	
	 @Override
	 public void onBackPressed() {
		 super.onBackPressed();
		 finish();
	 }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handed to AppExitTip.Exit. Every other key goes to the default
		// handling, whose result is returned.
		boolean result_tag=true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
			AppExitTip.Exit(this);
		else
			result_tag=super.onKeyDown(keyCode, event);
		return result_tag;
	};
}
