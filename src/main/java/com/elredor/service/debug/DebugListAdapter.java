/*
 * Serves the DebugEntry list it was given to a list view, one TextView per entry showing only its
 * text.
 */
package com.elredor.service.debug;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one row of text per DebugEntry, white on the panel's black background.
 */
public class DebugListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<DebugEntry> entries;
	
	public DebugListAdapter(Context context, ArrayList<DebugEntry> entries) {
		this.context = context;
		// Keeps the caller's list itself, not a copy, so entries added to it appear once the
		// adapter is told that its data changed.
		this.entries = entries;
	}
	
	public int getEntriesSize() {
		return entries.size();
	}
	
	@Override
	public int getCount() {
		return entries.size();
	}
	
	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and gets its colour and text set again, so it never keeps
		// another entry's text.
		TextView row = convertView instanceof TextView ? (TextView)convertView : new TextView(context);
		row.setTextColor(Color.WHITE);
		row.setText(entries.get(position).text);
		return row;
	}
}
