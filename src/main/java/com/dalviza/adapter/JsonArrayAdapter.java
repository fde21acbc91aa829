/*
 * List adapter over an ArrayList of JSONObject rows. It keeps the caller's list, so changes to
 * that list show after notifyDataSetChanged; each row is drawn by the caller's CustomJsonListView.
 */
package com.dalviza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONObject;

import java.util.ArrayList;

public class JsonArrayAdapter extends BaseAdapter {

    public interface CustomJsonListView {
        View listLayout(int position, View convertView, ViewGroup parent);
    }

    private final ArrayList<JSONObject> list;
    private final CustomJsonListView listView;

    public JsonArrayAdapter(Context context, ArrayList<JSONObject> list, CustomJsonListView listView) {
        this.list = list;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return listView.listLayout(position, convertView, parent);
    }
}
