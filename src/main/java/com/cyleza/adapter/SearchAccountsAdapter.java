/*
 * Suggests full email addresses while an account is being typed. Once the text contains "@" and
 * does not end in ".com" or ".COM", the filter pairs the part before the "@" with entries of the
 * mailbox_data array. The suggestions replace the contents of the list passed to the constructor,
 * which getView reads. Any other input leaves that list empty.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAccountsAdapter extends ArrayAdapter<String>  implements Filterable {

	private static final String TAG = SearchAccountsAdapter.class.getSimpleName();
	private List<String> data;
	private MyCompleteFilter filter;
	private String [] strings;
	private Context mContext;
	private List<String> searchData ;
	
	public SearchAccountsAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		strings =  context.getResources().getStringArray(R.array.mailbox_data);
		searchData = new ArrayList<String>();
		data = objects;
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tView ;
		if (convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_culd_list_item, parent, false);
			// Only the second text view is used. The first is hidden at inflation and stays hidden
			// when the view is reused.
			convertView.findViewById(R.id.search_culd_stockname).setVisibility(View.GONE);
			tView = (TextView) convertView.findViewById(R.id.search_culd_stockno);
		}else {
			tView = (TextView) convertView.findViewById(R.id.search_culd_stockno);
		}
		
		if(data.get(position)!=null){
			tView.setText(data.get(position));
		}
		
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		if(filter==null){
			filter = new MyCompleteFilter();
		}
		return filter;
	}
	
	private void clearFilterData() {
		if (searchData.size() > 0) {
			searchData.clear();
		}
	}
	
	private void clearOriData() {
		if (data != null && data.size() > 0) {
			data.clear();
		}
	}
	
	private class MyCompleteFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults filterResult = new FilterResults();
			clearFilterData();
			if (prefix!=null) {
				String filter = prefix.toString();
				if(!TextUtils.isEmpty(filter) && filter.contains("@")&&!filter.endsWith(".com")&&!filter.endsWith(".COM") ){
					String[] temp = filter.split("@");
					for (int i = 0; i < strings.length; i++) {
						// If text follows the "@", only entries containing it are kept: "abc@q"
						// gives "abc@" plus each entry containing "q". "abc@" splits into one
						// part, so every entry is suggested. Any text after a second "@" is
						// dropped by the split.
						if(temp.length>1&&!TextUtils.isEmpty(temp[1])){
							if(strings[i].contains(temp[1])){
								searchData.add(temp[0]+"@"+strings[i]);
							}
						}else{
							searchData.add(temp[0]+"@"+strings[i]);
						}
					}
				}
				
				filterResult.values = searchData;
				filterResult.count = searchData.size();
				LogUtils.d(TAG, "filter:"+filter+"....filterList:"+searchData.size());
			}
			// When prefix is null, values stays null, and publishResults handles that like an
			// empty result.
			return filterResult;
		}

		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			
			// Both branches clear the list; only a non-empty result is copied in before the
			// refresh.
			List<String> accounts = (List<String>) results.values;
			if (accounts != null && accounts.size() > 0) {
				clearOriData();
				data.addAll(accounts);
				notifyDataSetChanged();
			} else {
				clearOriData();
				notifyDataSetChanged();
			}
		}

	}
	
	
	
}
