/*
 * Binds ToolBoxBean rows to item_toolkit_layout for one of four report kinds, chosen by the type
 * passed at construction. getView inflates or recycles a row and stores its ViewHolder and bean in
 * shared fields. It then calls setShowView to fill the data cells and, for position 0 only,
 * setView to fill the header captions. Both helpers read those shared fields, so they only give
 * correct output right after getView has set them. setHasmore decides whether the last row shows a
 * loading footer.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.ToolBoxBean;

import java.math.BigDecimal;
import java.util.List;

public class ToolBoxAdapter extends BaseAdapter {

	/**
	 * Backing rows; when null, getCount reports 0 and getItem returns null.
	 */
	private List<ToolBoxBean> list;
	public boolean color;
	private Context context;
	/**
	 * Picks the column set used by setShowView and setView; a value outside 0 to 3 fills neither
	 * data nor header.
	 */
	private int type;
	/**
	 * Set by setHasmore; any positive value shows the data_load footer on the last row.
	 */
	private int hasmore = 0;
	/**
	 * Bean of the row being bound, written by getView before setShowView reads it.
	 */
	private ToolBoxBean bean;
	private String url;
	/**
	 * Holder of the row being bound, overwritten on every getView call and read by setView and
	 * setShowView.
	 */
	ViewHolder holder;

	/**
	 * Stores nothing, so list stays null and getCount reports 0.
	 */
	public ToolBoxAdapter(Context context) {
	}

	public ToolBoxAdapter(Context context, List<ToolBoxBean> list, int type) {
		this.context = context;
		this.type = type;
		this.list = list;
	}

	public int getCount() {
		return null != list ? list.size() : 0;
	}

	public ToolBoxBean getItem(int position) {
		return null != list ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (null == view) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_toolkit_layout, parent, false);
			holder.title = (LinearLayout) view.findViewById(R.id.content_type);
			holder.listTool = (LinearLayout) view.findViewById(R.id.list_tool);
			holder.text2 = (TextView) view.findViewById(R.id.text2);
			holder.growthRate = (TextView) view.findViewById(R.id.growth_rate); // 股东涨幅
			holder.announTitle = (TextView) view.findViewById(R.id.announ_title); // 公告标题
			holder.text4 = (TextView) view.findViewById(R.id.text4);
			holder.text5 = (TextView) view.findViewById(R.id.text5); // 发卖日期
			holder.stockNo = (TextView) view.findViewById(R.id.stockno);// 股票代码
			holder.stockName = (TextView) view.findViewById(R.id.stockname);// 股票名称
			holder.types = (TextView) view.findViewById(R.id.types);// 显示类型
			holder.proportion = (TextView) view.findViewById(R.id.proportion);// 占股本比例
			holder.growthRateData = (TextView) view
					.findViewById(R.id.growth_rate_data);// 股东涨幅数据
			holder.announcementTitle = (TextView) view
					.findViewById(R.id.announcement_title);// 公告标题
			holder.date = (TextView) view.findViewById(R.id.date);// 发卖日期
			holder.dataLaod = (TextView) view.findViewById(R.id.data_load);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		bean = list.get(position);
		setShowView();
		// Only the first row shows the header strip. Every other row hides it, which also clears
		// it when a recycled first-row view is reused further down.
		if (position == 0) {
			holder.title.setVisibility(View.VISIBLE);
			setView();
		} else {
			holder.title.setVisibility(View.GONE);
		}
		// Example: with 20 rows and hasmore 1, only position 19 shows the footer; with hasmore 0,
		// no row does.
		if (hasmore > 0 && list.size() - 1 == position) {
			holder.dataLaod.setVisibility(View.VISIBLE);
		} else {
			holder.dataLaod.setVisibility(View.GONE);
		}
		/* is_tag true偶数 false奇数 */
		if (bean.isTag()) {
			// The stripe comes from the bean's flag, not from the position, so the data decides
			// the alternation.
			holder.listTool.setBackgroundResource(R.color.body_color);
		} else {
			holder.listTool.setBackgroundResource(R.color.bg_color);
		}
		return view;
	}

	public void setHasmore(int hasmore) {
		this.hasmore = hasmore;
	}

	private class ViewHolder {
		LinearLayout title; // 表头
		LinearLayout listTool; // 上一层区别颜色
		TextView text2; // 显示标题
		TextView growthRate; // 股东增幅
		TextView announTitle; // 公告标题
		TextView text4; // 占股本
		TextView text5; // 发卖日期
		TextView stockNo;// 股票代码
		TextView stockName;// 股票名称
		TextView types;// 显示类型
		TextView proportion;// 占股本比例
		TextView growthRateData;// 股东涨幅数据
		TextView announcementTitle;// 公告标题
		TextView date;// 发卖日期
		TextView dataLaod;
	}

	/**
	 * Writes the header captions for the current type; types 0 and 3 hide the text4 column, and
	 * type 3 also reveals announTitle.
	 */
	private void setView() {
		if (type == 0) {
			holder.text2.setText("股东人数");
			holder.growthRate.setVisibility(View.VISIBLE);
			holder.text4.setVisibility(View.GONE);
			holder.text5.setText("截止日期");
		}
		if (type == 1) {
			holder.text2.setText("解禁数(万)");
			holder.text4.setText("占股本(%)");
			holder.text5.setText("解禁日期");
		}
		if (type == 2) {
			holder.text2.setText("状\t\t\t态");
			holder.text4.setText("发 行 价");
			holder.text5.setText("公告日期");
		}
		if (type == 3) {
			holder.text2.setText("类\t\t\t型");
			holder.text4.setVisibility(View.GONE);
			holder.announTitle.setVisibility(View.VISIBLE);
			holder.announTitle.setText("公告标题");
			holder.text5.setText("公告日期");
		}
	}

	// 设置item每行显示的状态
	private void setShowView() {
		// Every type writes stockName and stockNo; which getter feeds types, proportion and date
		// depends on type.
		if (type == 0) {
			holder.stockName.setText(bean.getStockname());
			holder.stockNo.setText(bean.getStockno());
			holder.types.setText(String.valueOf(bean.getShareholdernum()));
			holder.proportion.setVisibility(View.GONE);
			holder.growthRateData.setText(bean.getGrowth());
			holder.growthRateData.setVisibility(View.VISIBLE);
			holder.date.setText(bean.getEnddate());
		}
		if (type == 1) {
			holder.stockName.setText(bean.getStockname());
			holder.stockNo.setText(bean.getStockno());

			// getNewsharel must hold a number; a null value throws from trim, and non-numeric text
			// throws NumberFormatException from parseDouble.
			double newShares = Double.parseDouble(bean.getNewsharel().trim());
			double newSharesWan = newShares / 10000;
			// Example: 25000 gives 2.5, which is above 1, so it is rounded half up to no decimals
			// and shown as 3. 5000 gives 0.5, shown as 0.50. 50 gives 0.005, shown as < 0.01.
			// Exactly 10000 gives 1.0, which is not above 1, so it is shown as 1.00.
			if (newSharesWan > 1) {
				holder.types
						.setText(""
								+ new BigDecimal(newSharesWan).setScale(0,
										BigDecimal.ROUND_HALF_UP));
			} else if (newSharesWan < 0.01) {
				holder.types.setText("< 0.01");
			} else {
				holder.types
						.setText(""
								+ new BigDecimal(newSharesWan).setScale(2,
										BigDecimal.ROUND_HALF_UP));

			}

			holder.proportion.setText(bean.getRatiotototal());
			holder.date.setText(bean.getStartdate());
		}
		if (type == 2) {
			holder.stockName.setText(bean.getStockname());
			holder.stockNo.setText(bean.getStockno());
			holder.types.setText(bean.getStatus());
			holder.proportion.setText(bean.getPrice());
			holder.date.setText(bean.getDatestatus());
			// url holds the link of the last type 2 or 3 row bound, not of any fixed position.
			url = bean.getUrl();
		}
		if (type == 3) {
			holder.stockName.setText(bean.getStockname());
			holder.stockNo.setText(bean.getStockno());
			holder.types.setText(bean.getDatatype());
			holder.proportion.setVisibility(View.GONE);
			holder.announcementTitle.setText(bean.getTitle());
			holder.announcementTitle.setVisibility(View.VISIBLE);
			holder.date.setText(bean.getReportdate());
			url = bean.getUrl();

		}
	}
}
