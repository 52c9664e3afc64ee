package com.cyleza.adapter;

import android.content.Context;

/**
 * 帮女郎列表：与公告同一接口（type 2），行的样式相同。
 */
public class HelpSheilaAdapter extends NoticeListAdapter {

	/**
	 * Adds nothing to NoticeListAdapter; rows use notice_list_item.
	 */
	public HelpSheilaAdapter(Context context) {
		super(context);
	}
}
