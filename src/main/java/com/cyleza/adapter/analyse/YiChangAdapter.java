/*
 * Binds YiChang entries to item_yichang rows in a timeline: a row whose tag name is non-empty is
 * drawn as a tag header, and any other row as a normal entry with a category icon. The first and
 * last rows show extra views that hide the top and bottom ends of the line. The text given at
 * construction appears only on row 0, and only when that row is a header. The list passed in is
 * kept by reference and is cleared and refilled by refresh.
 */
package com.cyleza.adapter.analyse;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.analyse.YiChang;

import java.util.List;

/**
 * 异常的listview数据适配器
 */
public class YiChangAdapter extends BaseAdapter {

	private Context mContext;
	private List<YiChang> mItems;
	private LayoutInflater mInflater;
	/**
	 * Text shown only on a header at position 0.
	 */
	private String mFirstItem;

	public YiChangAdapter(Context context, List<YiChang> items, String firstItem) {
		mContext = context;
		mItems = items;
		mFirstItem = firstItem;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public YiChang getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_yichang, null);
			holder.tvTimeTag = (TextView) convertView.findViewById(R.id.tv_tiem_tag_yichang_item);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_yichang_item);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_yichang_item);
			holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type_yichang_item);
			holder.timeTagView = convertView.findViewById(R.id.layout_time_tag_yichang_item);
			holder.normalTagView = convertView.findViewById(R.id.layout_normal_tag_yichang_item);
			holder.normalContent = convertView.findViewById(R.id.layout_normal_content);
			holder.tvFirstItem = (TextView) convertView.findViewById(R.id.tv_first_content);
			holder.hideTopView = convertView.findViewById(R.id.view_hide_top_line);
			holder.hideBottomView = convertView.findViewById(R.id.view_hide_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YiChang item = getItem(position);
		holder.tvTime.setText(item.getAbnormaldate());
		holder.tvContent.setText(item.getAbnormaltilte());
		// The category number chooses the icon through getTypeId.
		int resId = getTypeId(item.getAbnormalcate());
		holder.ivType.setImageResource(resId);
		// Both branches reset the view's visibility because rows are recycled; a single-item list
		// shows both hiding views on the same row.
		if (position == mItems.size()-1) {
			holder.hideBottomView.setVisibility(View.VISIBLE);
		} else {
			holder.hideBottomView.setVisibility(View.GONE);
		}
		if (position == 0) {
			holder.hideTopView.setVisibility(View.VISIBLE);
		} else {
			holder.hideTopView.setVisibility(View.GONE);
		}
		// An empty or null tag name gives a normal row; INVISIBLE, unlike GONE, keeps the hidden
		// tag area's space so the rows line up.
		if(TextUtils.isEmpty(item.getTagName())){
			holder.timeTagView.setVisibility(View.INVISIBLE);
			holder.normalTagView.setVisibility(View.VISIBLE);
			holder.normalContent.setVisibility(View.VISIBLE);
			holder.tvFirstItem.setVisibility(View.GONE);
		}else{
			holder.timeTagView.setVisibility(View.VISIBLE);
			holder.normalTagView.setVisibility(View.INVISIBLE);
			holder.normalContent.setVisibility(View.GONE);
			// On a header row the normal content is GONE and takes no space, and the tag text is
			// set.
			holder.tvTimeTag.setText(item.getTagName());
			// Only position 0 shows the first-item text. Other tag-header rows hide this field.
			if (position == 0) {
				holder.tvFirstItem.setVisibility(View.VISIBLE);
				holder.tvFirstItem.setText(mFirstItem);
			} else {
				holder.tvFirstItem.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Categories 1 to 14 map to their own icons; any other value, such as 0 or a negative number,
	 * falls back to indexicon14, the same icon as 14.
	 */
	private int getTypeId(int type) {
		int typeRes = R.drawable.indexicon14;
		switch (type) {
		case 1:
			typeRes = R.drawable.indexicon01;
			break;
		case 2:
			typeRes = R.drawable.indexicon02;
			break;
		case 3:
			typeRes = R.drawable.indexicon03;
			break;
		case 4:
			typeRes = R.drawable.indexicon04;
			break;
		case 5:
			typeRes = R.drawable.indexicon05;
			break;
		case 6:
			typeRes = R.drawable.indexicon06;
			break;
		case 7:
			typeRes = R.drawable.indexicon07;
			break;
		case 8:
			typeRes = R.drawable.indexicon08;
			break;
		case 9:
			typeRes = R.drawable.indexicon09;
			break;
		case 10:
			typeRes = R.drawable.indexicon10;
			break;
		case 11:
			typeRes = R.drawable.indexicon11;
			break;
		case 12:
			typeRes = R.drawable.indexicon12;
			break;
		case 13:
			typeRes = R.drawable.indexicon13;
			break;
		case 14:
			typeRes = R.drawable.indexicon14;
			break;
		}
		return typeRes;
	}
	
	/**
	 * Clears the list the caller passed in before adding the new data, so the data argument must
	 * be a different list.
	 */
	public void refresh(List<YiChang> data) {
		mItems.clear();
		mItems.addAll(data);
		notifyDataSetChanged();
	}
	
	static class ViewHolder{
		TextView tvTimeTag;
		TextView tvContent;
		TextView tvTime;
		ImageView ivType;
		View timeTagView;
		View normalTagView;
		View normalContent;
		TextView tvFirstItem;
		View hideTopView;
		View hideBottomView;
	}
	
}
