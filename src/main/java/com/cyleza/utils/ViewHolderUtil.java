package com.cyleza.utils;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row view holder for list adapters: each child is looked up once by id and then taken from the
 * holder, which lives in the row's tag.
 */
public class ViewHolderUtil {

	/**
	 * The holder stored in the row's tag, made and stored on the first call for that row.
	 */
	public static ViewHolder get(View convertView) {
		Object tag = convertView.getTag();
		// A tag of any other type is replaced by a holder.
		if (tag instanceof ViewHolder) {
			return (ViewHolder) tag;
		}
		ViewHolder holder = new ViewHolder(convertView);
		convertView.setTag(holder);
		return holder;
	}

	public static class ViewHolder {
		private View convertView;
		private SparseArray<View> views = new SparseArray<View>();

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		@SuppressWarnings("unchecked")
		public <T extends View> T get(int id) {
			View view = views.get(id);
			// Ids not found give null and are looked up again on each call.
			if (view == null) {
				view = convertView.findViewById(id);
				views.put(id, view);
			}
			// Unchecked: asking for the wrong view type fails with ClassCastException where the
			// result is assigned.
			return (T) view;
		}

		public View getView(int id) {
			return get(id);
		}

		public TextView getTextView(int id) {
			return get(id);
		}

		public ImageView getImageView(int id) {
			return get(id);
		}

		public LinearLayout getLinear(int id) {
			return get(id);
		}
	}
}
