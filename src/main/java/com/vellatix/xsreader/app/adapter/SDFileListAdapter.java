/*
 * Adapter for file browser rows: an icon, a name, the count of contained files in parentheses when
 * positive, and a checkbox shown only for txt entries. Checked states live in the public checkMap,
 * keyed by row position and filled by other code; getView only reads them. The checkbox is
 * disabled and not focusable, so a checked state changes only through checkMap followed by a
 * rebind.
 */
package com.vellatix.xsreader.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatix.xsreader.R;
import com.vellatix.xsreader.bean.SDFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDFileListAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * Replaced by the constructor's list, which is then held by reference, so addItem appends to
     * the caller's list.
     */
    private List<SDFileItem> mItems = new ArrayList<SDFileItem>();
    /**
     * Keyed by row position, not by item: an entry applies to whatever item sits at that position,
     * and a missing key reads as unchecked.
     */
    public Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

    private LayoutInflater listContainer;
    private int itemViewResource;

    public SDFileListAdapter(Context context, ArrayList<SDFileItem> lt,
            int resource) {
        mContext = context;
        this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.mItems = lt;
    }

    public void addItem(SDFileItem it) {
        // Does not notify the list; call notifyDataSetChanged to show the new row.
        mItems.add(it);
    }

    /**
     * Swaps the list without notifying and without clearing checkMap, so earlier checks stay tied
     * to the same positions.
     */
    public void setListItems(List<SDFileItem> lit) {
        mItems = lit;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView();
            listItemView.img_filetype = (ImageView) convertView
                    .findViewById(R.id.img_filetype);
            listItemView.tv_filename = (TextView) convertView
                    .findViewById(R.id.tv_filename);
            listItemView.tv_nextnum = (TextView) convertView
                    .findViewById(R.id.tv_nextnum);

            listItemView.cb_sel = (CheckBox) convertView
                    .findViewById(R.id.cb_sel);
            // Keeps the checkbox from taking focus so row clicks still reach the list's item
            // listener.
            listItemView.cb_sel.setFocusable(false);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        listItemView.cb_sel.setEnabled(false);
        listItemView.tv_filename.setText(mItems.get(position).FileName);
        listItemView.img_filetype.setImageDrawable(mItems.get(position).Icon);
        // For example IncludeFileNum 5 shows "(5)"; 0 or less sets empty text, clearing any count
        // left on a recycled row.
        if (mItems.get(position).IncludeFileNum > 0) {
            listItemView.tv_nextnum.setText("(" + mItems.get(position).IncludeFileNum + ")");
        } else {
            listItemView.tv_nextnum.setText("");
        }

        if (mItems.get(position).IsTxt) {
            listItemView.cb_sel.setVisibility(View.VISIBLE);
            if (checkMap.containsKey(position)) {
                listItemView.cb_sel.setChecked(checkMap.get(position));
            } else {
               // Set explicitly because a recycled row keeps the checked state of the item it
               // showed before.
               listItemView.cb_sel.setChecked(false);
            }
        } else {
            // A hidden checkbox keeps whatever checked state it had; the txt branch resets it when
            // the row shows a txt file again.
            listItemView.cb_sel.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ListItemView { // 自定义控件集合

        public ImageView img_filetype;
        public TextView tv_filename;
        public TextView tv_nextnum;
        public CheckBox cb_sel;
    }

}
