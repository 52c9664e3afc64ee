/*
 * Subclasses pass a list and a layout id and implement getActualView. getView reuses or inflates
 * the row, looks up its holder through ViewHolderUtil, and hands both to the subclass, so all
 * binding lives there. setList only swaps the reference, and the caller still has to call
 * notifyDataSetChanged.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyleza.utils.ViewHolderUtil;

import java.util.List;

/**
 * 通用列表适配器：持有数据列表，按layoutId生成行布局，行内控件缓存在ViewHolder里，
 * 子类只需在getActualView里绑定数据
 */
public abstract class AutoAdapter extends BaseAdapter {

	protected Context context;
	private List<?> list;
	private int layoutId;
	private LayoutInflater inflater;

	public AutoAdapter(Context context, List<?> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
		this.inflater = LayoutInflater.from(context);
	}

	public List<?> getList() {
		return list;
	}

	public void setList(List<?> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check here: call this only while a list is set.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With attachToRoot false the row is not attached to the parent; the ListView adds it
			// itself.
			convertView = inflater.inflate(layoutId, parent, false);
		}
		// 子类可能重写getCount（如空列表时显示一行提示），这里不取数据，交给子类处理
		ViewHolderUtil.ViewHolder holder = ViewHolderUtil.get(convertView);
		getActualView(position, convertView, holder);
		return convertView;
	}

	/**
	 * 绑定一行的数据
	 * @param position 行位置
	 * @param convertView 行布局
	 * @param holder 行内控件缓存
	 */
	public abstract void getActualView(int position, View convertView, ViewHolderUtil.ViewHolder holder);
}
