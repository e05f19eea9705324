/*
 * List adapter for reading-history entries, each row showing a name, progress, a friendly read
 * time and a delete button. A delete click calls ReadHistory.RemoveItem on a new thread while
 * holding the ReadHistory class lock. On success it posts a message with what 200 and the entry to
 * the caller's handler, which is expected to drop the row.
 */
package com.vellatix.xsreader.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatix.xsreader.R;
import com.vellatix.xsreader.bean.ReadHistory;
import com.vellatix.xsreader.common.StringUtils;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is held by reference, not copied; getCount and getView read it directly,
     * so its owner's changes appear after notifyDataSetChanged.
     */
    private ArrayList<ReadHistory> listItems;
    private LayoutInflater listContainer;
    private int itemViewResource;

    private Handler handler = null;

    public HistoryListAdapter(Context context, ArrayList<ReadHistory> lt,
            int resource, Handler handler) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        listItems = lt;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every row, so code needing an entry has
        // to read the list itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        // Views and their holder are created only for a new row; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();

            listItemView.tv_filename = (TextView) convertView
                    .findViewById(R.id.tv_filename);
            listItemView.tv_progress = (TextView) convertView
                    .findViewById(R.id.tv_progress);
            listItemView.tv_datetime = (TextView) convertView
                    .findViewById(R.id.tv_datetime);
            listItemView.label_delete_btn = (ImageView) convertView
                    .findViewById(R.id.label_delete_btn);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        ReadHistory model = listItems.get(position);
        // Entries with rtype 2 show their filename; every other type shows the bookname field.
        if (model.getRtype() == 2) {
            listItemView.tv_filename.setText(model.getFilename());
        } else {
            listItemView.tv_filename.setText(model.bookname);
        }
        // The progress text is the bookbag_progress label followed directly by getProgress's
        // value.
        listItemView.tv_progress.setText(context
                .getString(R.string.bookbag_progress) + model.getProgress());
        // The read time goes through StringUtils.friendly_time before being appended to its label.
        listItemView.tv_datetime.setText(context
                .getString(R.string.bookbag_readtime)
                + StringUtils.friendly_time(model.getReadtime()));

        // A new listener is set on every bind, so a recycled row's button always refers to the
        // position that row now shows.
        listItemView.label_delete_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // RemoveItem runs on a worker thread. Only on success is what = 200 sent, with the
                // removed entry in obj, so the UI thread can drop the row.
                // Nothing is sent on failure. The handler must be non-null once a removal succeeds.
                // The entry is taken here, as earlier removals may move the rows before it runs.
                final ReadHistory item = listItems.get(position);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean bflag;
                        // One removal at a time: each rewrites the whole stored map.
                        synchronized (ReadHistory.class) {
                            bflag = new ReadHistory().RemoveItem(context, item.filepath);
                        }
                        if (bflag) {
                            Message message = new Message();
                            message.what = 200;
                            message.obj = item;
                            Log.e("xsreader", "adapter i:" + position);
                            handler.sendMessage(message);
                        }
                    }

                }).start();
            }

        });
        return convertView;
    }

    /**
     * Holder kept in each row's tag so the findViewById lookups run once per inflated view.
     */
    static class ListItemView { // 自定义控件集合
        // 书籍名称
        public TextView tv_filename;
        // 阅读进度
        public TextView tv_progress;
        // 阅读时间
        public TextView tv_datetime;

        public ImageView label_delete_btn;
    }
}
