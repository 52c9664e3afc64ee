/*
 * Passes context, list and layout id straight to AutoAdapter; its getActualView leaves each row as
 * the parent prepared it.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cyleza.data.MyCollectionBean;
import com.cyleza.ui.MyCollectionActivity;
import com.cyleza.utils.ViewHolderUtil;

import java.util.List;

public class MyCollectionAutoAdapter extends AutoAdapter {

	MyCollectionActivity mActivity;
	Context mContext;
	LayoutInflater mInflater;
	List<MyCollectionBean> mList;
	
	public MyCollectionAutoAdapter(Context context, List<?> list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void getActualView(int position,View v,ViewHolderUtil.ViewHolder vh) {
		
	}
	
	
	
}
