/*
 * Supplies a list of strings to an AdapterView, one row per item, using the SDK's spinner row
 * layout looked up by name. getView inflates a row only when no recycled view is offered. It keeps
 * the row's label in a ViewHolder tag, so recycled rows skip the findViewById lookup.
 */
package com.belnedor.sdk.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnedor.sdk.center.ResourceHelper;

import java.util.List;

/*
 *下拉列表Adapter
 */
public class StringListAdapter extends BaseAdapter {

    /**
     * The given list itself is kept, not a copy, so the count and rows follow its current
     * contents.
     */
    private List<String> items;//数据列表
    private Context context;//上下文环境
    
   //构造方法
    public StringListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;

       // 缓存对象为null
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context,
                    "game_sdk_item_spinner_list"), parent, false);

            holder.label = (TextView) view.findViewById(ResourceHelper.getViewId(context, "tv_name"));
            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled view carries the holder that was attached when it was inflated.
            holder = (ViewHolder) view.getTag();
        }
      // 设置数据信息在TextView中
        holder.label.setText(items.get(position));
        return view;
    }
   //私有的ViewHolder类
    private class ViewHolder {
        TextView label;
    }


}
