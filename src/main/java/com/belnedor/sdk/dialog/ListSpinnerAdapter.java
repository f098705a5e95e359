/*
 * Shows a list of strings as rows, each with its text and a delete icon, except the last row,
 * which is centred, smaller and has no delete icon. Rows are inflated once and then reused through
 * a holder kept in the view's tag. Taps on the text and on the icon go to two listeners that are
 * set separately, along with the row position. Both listeners are expected to be set before any
 * row can be tapped, because the click handlers call them directly.
 */
package com.belnedor.sdk.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.center.ResourceHelper;

import java.util.List;

public class ListSpinnerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear the next time a row is
     * bound.
     */
    private List<String> items;
    private ItemClickListener itemClickListener;
    private ItemClickListener deleteListener;

    public ListSpinnerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setDeleteListener(ItemClickListener listener) {
        this.deleteListener = listener;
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
    public long getItemId(final int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row pays for the inflation and the name-based view lookups; recycled rows
        // reuse the holder from their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceHelper.getLayoutId(context, "game_sdk_item_spinner_list"), parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(ResourceHelper.getViewId(context, "tv_name"));
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(ResourceHelper.getViewId(context, "iv_delete"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The last entry always gets the distinct style. For example, with three items, position 2
        // is centred at 16 with no icon. With a single item, that item is styled as the last.
        if (position == items.size() - 1) {
            viewHolder.textView.setGravity(Gravity.CENTER);
            // TextView.setTextSize(float) takes scaled pixels (sp).
            viewHolder.textView.setTextSize(16);
            viewHolder.deleteIcon.setVisibility(View.GONE);
        } else {
            viewHolder.textView.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.textView.setTextSize(18);
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        }
        viewHolder.textView.setText(items.get(position));

        // Listeners are reattached on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, position);
            }
        });

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onItemClick(v, position);
            }
        });

        return convertView;
    }

    /**
     * Caches the two child views so that findViewById runs once per inflated row.
     */
    private class ViewHolder {
        TextView textView;
        ImageView deleteIcon;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }
}
