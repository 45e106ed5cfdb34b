/*
 * Backs an auto-complete drop-down with a caller-owned list of FormAutoItem rows. getCount,
 * getItem and getView all read the one items field, so swapping it with setItems changes what
 * every position means. The filter's publish step is what asks the view to redraw. Each bound row
 * reports taps to the registered listener with its position, which the caller maps back to its own
 * list.
 */
package com.mirelor.jhsalescloud.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mirelor.jhsalescloud.R;

import java.util.List;

/**
 * Drop-down rows of an auto-complete field, shown as "code(name)". The server already filters by
 * keyword, so the filter publishes the whole list and positions index the caller's list directly.
 */
public class FormAutoAdapter extends BaseAdapter implements Filterable {

    private Context context;

    private List<FormAutoItem> items;

    private OnItemClickListener onItemClickListener;

    public FormAutoAdapter(Context context, List<FormAutoItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only swaps the reference; nothing redraws until notifyDataSetChanged runs, as it does when
     * the filter publishes.
     */
    public void setItems(List<FormAutoItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are asked for before items are set.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_form_auto, parent, false);
        }
        // Labels the row from the item at this position, e.g. code KH0004 and name 滨江便利店 read
        // KH0004(滨江便利店).
        FormAutoItem item = items.get(position);
        ((TextView) row.findViewById(R.id.item_form_auto_tv_name)).setText(item.getCode() + "(" + item.getName() + ")");
        // Set on every bind, so a recycled row reports the position it now shows, not the one it
        // was inflated for.
        row.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class FormAutoItem {
        private int id;
        private String code;
        private String name;

        public FormAutoItem(int id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
