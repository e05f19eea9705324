/*
 * Lets the user browse the SD card from a fixed root, or scan it for files, and tick text files to
 * add to the reading history. A directory listing arrives from SDListFileAsync as a whole list in
 * message 100. A scan started by the autoscan button instead pushes each found file as message 400
 * and reports its end with 200. Ticked text files are kept by row position in listCheckTxt, and
 * importBag turns them into history entries before the screen returns to BookBagActivity. Tapping
 * any other file opens it straight away in BookReadLocalFileActivity.
 */
package com.vellatix.xsreader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.vellatix.xsreader.R;
import com.vellatix.xsreader.app.adapter.SDFileListAdapter;
import com.vellatix.xsreader.app.widget.HeadWidget;
import com.vellatix.xsreader.async.SDListFileAsync;
import com.vellatix.xsreader.async.SDScanFileAsync;
import com.vellatix.xsreader.bean.ReadHistory;
import com.vellatix.xsreader.bean.SDFileItem;
import com.vellatix.xsreader.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BookImportActivity extends BaseActivity {

	private ArrayList<SDFileItem> arr_file = new ArrayList<SDFileItem>();
	private ListView listview_filebrowse;
	private SDFileListAdapter myadpter;
	private HeadWidget wg_head_widget;

	private Context mContext;
	private Button bt_autoscan;
	private Button bt_import;
	/**
	 * Maps a row position in arr_file to that file's path. Positions only hold for the listing
	 * they came from, so setImportButton(0) empties this map whenever a new listing or scan
	 * starts.
	 */
	private HashMap<Integer, String> listCheckTxt = new HashMap<Integer, String>();
	private TextView tv_path;
	private final String strDefaultPath = "/mnt/sdcard/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_import_activity);
		initUI();
		initData();
		initListener();
	}

	/**
	 * 初始化ui
	 */
	private void initUI() {
		mContext = this;
		wg_head_widget = (HeadWidget) findViewById(R.id.headWidget);
		wg_head_widget.SetLeftText(getString(R.string.import_title));

		listview_filebrowse = (ListView) findViewById(R.id.listview_filebrowse);

		 bt_autoscan=(Button)findViewById(R.id.bt_autoscan);
		 bt_import=(Button)findViewById(R.id.bt_import);
		tv_path = (TextView) findViewById(R.id.tv_path);
		tv_path.setEnabled(false);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Created up front so that stopScanFile and onBackPressed always have a task to cancel,
		// even before any scan has run.
		sdScanFileAsync = new SDScanFileAsync(mContext, handler);
		getPathFile(strDefaultPath);
	}

	/**
	 * 获取目录文件
	 * 
	 */
	private void getPathFile(String filepath) {
		if (!StringUtils.isEmpty(filepath)) {
			tv_path.setText(filepath);
			wg_head_widget.SetProgressVisable(true);
			// Resets the selection and hides the import button before the new listing replaces
			// arr_file.
			setImportButton(0);
			String[] params = { filepath };
			new SDListFileAsync(mContext, handler).execute(params);
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {

		wg_head_widget.back().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BookImportActivity.this.onBackPressed();
			}
		});

		bt_autoscan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// One button both starts and stops the scan, and scanDoing decides which a click
				// means.
				if(scanDoing){
					stopScanFile();
				}else{
					setImportButton(0);
					// arr_file is emptied and then given only the back entry, so the rows appended
					// by message 400 follow it.
					arr_file.clear();
					bt_autoscan.setText(getString(R.string.import_scan_stop));
					wg_head_widget.SetProgressVisable(true);
					scanDoing=true;
					addBackSDList();
					String[] params = { strDefaultPath };
					sdScanFileAsync = new SDScanFileAsync(mContext, handler);
					sdScanFileAsync.execute(params);
				}
			}
		});
		bt_import.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				importBag();
				BookImportActivity.this.onBackPressed();
			}
		});

		listview_filebrowse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Row kinds are tested in order: the parent-folder entry, the scan's back entry,
				// folders, text files, and finally anything else, which is opened for reading at
				// once.
				if (arr_file.get(position).FileName.equals(getString(R.string.up_one_level))) {
					getPathFile(arr_file.get(position).ParentFilePath);
				} else if (arr_file.get(position).FileName.equals(getString(R.string.up_back_level))) {
					// Leaving the scan results cancels a running scan. The back entry's parent
					// path is strDefaultPath, so the listing returns to the root.
					stopScanFile();
					getPathFile(arr_file.get(position).ParentFilePath);
				} else if (arr_file.get(position).IsFolder) {
					getPathFile(arr_file.get(position).FilePath);
				} else if (arr_file.get(position).IsTxt) {
					CheckBox cb=(CheckBox)view.findViewById(R.id.cb_sel);
					boolean isCheck=!cb.isChecked();
					cb.setChecked(isCheck);
					// Example: tapping an unticked row 3 ticks it and records checkMap[3]=true and
					// listCheckTxt[3]=its path, and the button then reads "(1)" after its label.
					// Tapping row 3 again unticks it, sets checkMap[3]=false, drops 3 from
					// listCheckTxt and hides the button.
					if (!isCheck || listCheckTxt.containsKey(position)) {//非选中状态或者已添加清单
						if(myadpter.checkMap.containsKey(position)){
							myadpter.checkMap.remove(position);
							myadpter.checkMap.put(position, isCheck);
						}
						if(listCheckTxt.containsKey(position)){
							listCheckTxt.remove(position);
						}
						
					} else {
						myadpter.checkMap.put(position, isCheck);
						listCheckTxt.put(position, arr_file.get(position).FilePath);
					}
					if (listCheckTxt.size() > 0)
						setImportButton(listCheckTxt.size());
					else
						setImportButton(0);
				} else {
					backBookReadActivity(arr_file.get(position).FileName,arr_file.get(position).FilePath);
					BookImportActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 设置导入数据
	 * @param num 数量
	 */
	private void setImportButton(int num){
		String txt_import=getString(R.string.import_butto_batch);
		// A positive count shows the button with the count in brackets. Zero also drops every
		// recorded selection and hides the button.
		if(num>0){
			if(bt_import.getVisibility()==View.GONE)
				bt_import.setVisibility(View.VISIBLE);
			bt_import.setText(txt_import+"("+num+")");
		}else{
			if(listCheckTxt.size()>0)
				listCheckTxt.clear();
			bt_import.setText(txt_import);
			if(bt_import.getVisibility()==View.VISIBLE)
				bt_import.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化返回添加DATA
	 */
	private void addBackSDList(){
		SDFileItem model = new SDFileItem();
		model.Icon = getResources().getDrawable(R.drawable.goback);
		// Tapping this entry later lists its ParentFilePath, which takes the user back to the root
		// listing.
		model.ParentFilePath = strDefaultPath;
		model.FileName =  getString(R.string.up_back_level);
		arr_file.add(model);
		if (myadpter != null)
			myadpter.notifyDataSetChanged();
	}
	
	/**
	 * 停止扫描
	 */
	private void stopScanFile(){
		// cancel(true) lets the running AsyncTask be interrupted. The button label, progress
		// indicator and scanDoing are reset here directly rather than through a message.
		sdScanFileAsync.cancel(true);
		bt_autoscan.setText(getString(R.string.import_autoscan));
		wg_head_widget.SetProgressVisable(false);
		scanDoing=false;
	}
	
	private SDScanFileAsync sdScanFileAsync;
	private boolean scanDoing=false;
	
	/**
	 * 导入书籍
	 */
	private void importBag(){
		// Each key is a row position, so the file saved is whatever arr_file holds at that
		// position. Every entry is saved with the same values: 0, 100, "0%" and an empty string.
		Iterator<Integer> iter = listCheckTxt.keySet().iterator();
      	while(iter.hasNext()) {
      		int key=iter.next();//索引
      		SDFileItem model=arr_file.get(key);
      		new ReadHistory().saveLocal(mContext, model.FilePath, model.FileName, 0, 100, "0%",""); 
      	}
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
 			case 100:
 				// A new listing replaces arr_file and gets a new adapter.
 				arr_file = (ArrayList<SDFileItem>)msg.obj;
 				myadpter = new SDFileListAdapter(mContext, arr_file,R.layout.listview_item_local_file);
 				listview_filebrowse.setAdapter(myadpter);
 				wg_head_widget.SetProgressVisable(false);
 				break;
 			case 200://完成扫描
 				wg_head_widget.SetProgressVisable(false);
 				// Only the label changes here. scanDoing stays true, so the next click on the
 				// button runs stopScanFile.
 				bt_autoscan.setText(getString(R.string.import_scan_finish));
 				break;
 			case 400:
 				SDFileItem model=(SDFileItem)msg.obj;
 				// Each found file is appended as it arrives. If no listing has been shown yet,
 				// there is no adapter and the file is only added to arr_file.
 				arr_file.add(model);
 				if(myadpter!=null)
 					myadpter.notifyDataSetChanged();
 				break;
 			}
		}
	};
	
	private void backBookBagActivity(){
		 Intent intent=new Intent(mContext,BookBagActivity.class);
		 startActivity(intent);
	}
	
	private void backBookReadActivity(String filename,String filepath){
		 Intent intent=new Intent(mContext,BookReadLocalFileActivity.class);		 
		 Bundle bundle=new Bundle();
		 bundle.putString("filepath", filepath);
		 bundle.putString("filename", filename);
		 intent.putExtras(bundle);
		 startActivity(intent);
	}
	
	 @Override
	 public void onBackPressed() {
		 // After the base class handles back, the scan task is cancelled and a new BookBagActivity
		 // is started. Leaving by the back key, the head back button or the import button
		 // therefore always returns to the bag screen with its history loaded again.
		 super.onBackPressed();
		 sdScanFileAsync.cancel(true);
		 backBookBagActivity();
		 finish();
	 }
}
