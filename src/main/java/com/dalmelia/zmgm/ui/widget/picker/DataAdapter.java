/*
 * Feeds a picker list with strings, padded with two empty rows before and after so the first and
 * last real values can sit in the middle of a five-row window. Each row is a centred TextView one
 * action-bar height tall that shows the value plus an optional suffix. getItem returns the raw
 * value without the suffix.
 */
package com.dalmelia.zmgm.ui.widget.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter extends BaseAdapter {

    protected String appendStr = "";
    protected ArrayList<String> data = new ArrayList<String>();
    private Context context;
    private int itemHeight;
    
    public DataAdapter(Context context, List<String> data) {
        // The padding goes into the caller's own list before it is copied, so that list grows by
        // four entries. Example: months 1 to 12 become 16 rows, with "1" at index 2.
        data.add(0, "");
        data.add(0, "");
        data.add(data.size(), "");
        data.add(data.size(), "");
        this.data.clear();
        this.data.addAll(data);
        this.context = context;
    }
    
    public void setItemHeight(int height) {
        itemHeight = height;
    }

    public void setData(List<String> data) {
        data.add(0, "");
        data.add(0, "");
        data.add(data.size(), "");
        data.add(data.size(), "");
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = new TextView(context);
        // Row height must equal the action-bar height that DataPicker uses for its window and its
        // centre lines.
        int height = context.getResources().getDimensionPixelSize(ResourcesUtils.dimen("actionbar_height"));
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        // Padding rows stay blank, so the suffix never appears on its own.
        if(TextUtils.isEmpty(data.get(position))){
            view.setText("");
        }else{
            view.setText(data.get(position) + appendStr);
        }
        return view;
    }
    
    public int getItemPositionByValue(String value){
        // Subtracting 2 gives the position to scroll to the top so that the value lands in the
        // centre row. For example, "1" at index 2 gives 0. A value that is not present gives -3.
        return data.indexOf(value) - 2;
    }
}
