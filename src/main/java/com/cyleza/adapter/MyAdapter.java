package com.cyleza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * SimpleAdapter whose rows are filled by the caller: after the row is made, onItemRender gets the
 * row view, its map and its position.
 */
public class MyAdapter extends SimpleAdapter {

	public interface OnItemRenderListener {
		void onItemRender(View convertView, HashMap<String, Object> item, int position);
	}

	private OnItemRenderListener mListener;

	public MyAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to,
			OnItemRenderListener listener) {
		super(context, data, resource, from, to);
		mListener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super fills the from/to columns first, so the listener can override what it set.
		View view = super.getView(position, convertView, parent);
		if (mListener != null) {
			// The cast holds because SimpleAdapter returns elements of the data list, which are
			// HashMaps. A null listener leaves plain SimpleAdapter rows.
			mListener.onItemRender(view, (HashMap<String, Object>) getItem(position), position);
		}
		return view;
	}
}
