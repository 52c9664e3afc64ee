/*
 * Binds a list of DailyheadBean question entries to list rows, and reuses row views through a
 * holder object stored in each view's tag. getView fills each row with a stock label, a date line,
 * score and answer counts, an optional quoted-clue block, and body text. The body may start with
 * an image tag plus colored or bold spans. Each bind creates one click listener that sends taps on
 * the score, quote, stock name and stock image to the DiaoYanListOnClick callback given to the
 * constructor. setHasmore only stores the footer flag; rows change only when getView next runs.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.utils.TimeUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.JumpingBeans;
import com.cyleza.widget.VerticalImageSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class IssueListAdapter extends BaseAdapter {
	private List<DailyheadBean> data;
	private Context mContext;
	private LayoutInflater inflater;
	private DiaoYanAdapter.DiaoYanListOnClick listOnClick;
	/**
	 * Options show img_stock while an image loads and when the URI is empty, and cache loaded
	 * images both in memory and on disk.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_stock)
			.showImageForEmptyUri(R.drawable.img_stock).cacheInMemory(true)
			.cacheOnDisk(true).build();

	/**
	 * Footer flag read in getView: any positive value except 10 shows the animated notData text on
	 * the last row. For example, 3 shows it, while 0, negatives and 10 hide it.
	 */
	private int hasmore = 0;
	public IssueListAdapter(Context context, List<DailyheadBean> datas,
			DiaoYanAdapter.DiaoYanListOnClick OnClick) {
		// The adapter keeps the caller's list reference rather than a copy, so later edits to that
		// list are what getCount and getView read.
		data = datas;
		mContext = context;
		listOnClick = OnClick;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return data != null ? data.size() : 0;
	}

	@Override
	public DailyheadBean getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a different bean once the list is reordered or
		// trimmed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolon holon;
		// A row is inflated and its holder filled only when nothing is recycled, so
		// Util.setButSelect runs once per new row, on its first child.
		if (convertView == null) {
			holon = new ViewHolon();
			convertView = inflater.inflate(R.layout.item_issue_list_layout,
					parent, false);
			// 改变被点击中View的颜色
			Util.setButSelect(mContext, ((ViewGroup) convertView).getChildAt(0));
			holon.boby = (TextView) convertView
					.findViewById(R.id.item_issuelist_content);
			holon.citeView = convertView.findViewById(R.id.item_issuelist_cite);
			holon.citeTitle = (TextView) convertView
					.findViewById(R.id.txt_item_issuelist_cite_title);
			holon.citeBoby = (TextView) convertView
					.findViewById(R.id.txt_item_issuelist_cite_boby);
			holon.commandScore = (TextView) convertView
					.findViewById(R.id.item_issuelist_rel_count);
			holon.relCount = (TextView) convertView
					.findViewById(R.id.item_issuelist_zan_count);

			holon.stockImage = (ImageView) convertView
					.findViewById(R.id.item_issuelist_image);
			holon.stockName = (TextView) convertView
					.findViewById(R.id.tv_issuelist_stock);
			holon.myIssueDate = (TextView) convertView
					.findViewById(R.id.tv_issuelist_my_date);
			holon.notData = (TextView) convertView
					.findViewById(R.id.tv_item_issuelist_not_data);
			convertView.setTag(holon);
		} else {
			holon = (ViewHolon) convertView.getTag();
		}

		final DailyheadBean bean = data.get(position);
		// One listener per bind is shared by the score, cite, stock name and image views, and
		// carries this row's bean and position. Rebinding a recycled row replaces the old row's
		// listener.
		onClickDailyheadBeanItem beanItem = new onClickDailyheadBeanItem(bean,
				position);
		// Each branch here and below sets visibility and text explicitly, because a recycled row
		// still shows whatever the previous bean left.
		if (hasmore > 0 && hasmore != 10 && data.size() - 1 == position) {
			JumpingBeans.with(holon.notData).appendJumpingDots().build();
			holon.notData.setVisibility(View.VISIBLE);
		} else {
			holon.notData.setVisibility(View.GONE);
		}
		holon.stockName.setText(bean.getStockname() + " " + bean.getStockno());

		// Type 5 shows the author name. Other types get a label from setTextBobyType, which
		// returns an empty string for types outside 1–4, so the date then follows a leading space.
		if (bean.getType() != 5) {
			holon.myIssueDate.setText(setTextBobyType(bean.getType())
					+ " "
					+ TimeUtils.timeFriendlyFormat(bean.getQuestiondate()));
		} else {
			holon.myIssueDate.setText(bean.getAuthor() + " "
					+ TimeUtils.timeFriendlyFormat(bean.getQuestiondate()));
		}

		holon.commandScore.setText(String.valueOf(bean.getCommandscore()));
		holon.relCount.setText(String.valueOf(bean.getAnswercount()));
		holon.commandScore.setOnClickListener(beanItem);
		// The default image is set explicitly so a recycled row does not keep the previous row's
		// stock picture.
		if (!TextUtils.isEmpty(bean.getStockimg()))
			setImageBitmap(bean.getStockimg(), holon.stockImage);
		else {
			holon.stockImage.setImageResource(R.drawable.img_stock);
		}
		holon.stockImage.setOnClickListener(beanItem);
		holon.stockName.setOnClickListener(beanItem);

		// 引用
		if (bean.getQuoteid() > 0) {
			holon.citeView.setVisibility(View.VISIBLE);
			holon.citeTitle.setText("引用线索：" + bean.getQuotetitle());
			holon.citeBoby.setText(bean.getQuotecontent());
			holon.citeView.setOnClickListener(beanItem);
		} else if (bean.getQuoteid() == -1) { // 引用线索过期
			holon.citeView.setVisibility(View.VISIBLE);
			holon.citeTitle.setText("引用的线索已过时，缺乏参考价值");
			holon.citeBoby.setText("");
			// The listener is cleared so a recycled row cannot fire a cite click left over from an
			// earlier bean for an outdated quote.
			holon.citeView.setOnClickListener(null);
		} else {
			// Quote ids of 0, or negative values other than -1, hide the quote block.
			holon.citeView.setVisibility(View.GONE);
		}

		setIco(holon.relCount, bean.getIslook(), R.drawable.reply_new,
				R.drawable.dialog_mini);

		// 内容前的 "/01/" 为占位文本，由图片标签替换
		int fan = bean.getRewardpoints();
		String stringFan = String.valueOf(fan) + " ";
		String content = bean.getContent();
		// Reward points take priority over the depth tag. Example: fan=25 gives stringFan "25 ",
		// so the text is "/01/25 " + content. The image span covers indices 0–4 and the orange
		// span covers 4–7.
		if (fan > 0) {
			content = stringFan + content;
			SpannableString spannableString = new SpannableString(
					"/01/" + content);
			Drawable compatFan = mContext.getResources().getDrawable(
					R.drawable.money_fan);
			compatFan.setBounds(0, 0, compatFan.getIntrinsicWidth(),
					compatFan.getIntrinsicHeight());
			VerticalImageSpan imageSpanFan = new VerticalImageSpan(compatFan);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext
					.getResources().getColor(R.color.orange_color));
			spannableString.setSpan(imageSpanFan, 0, 4,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(colorSpan, 4,
					4 + (stringFan.length()),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holon.boby.setText(spannableString);
		}
		// 深度内容添加标签
		else if (bean.getIsdepth() == 1) {
			// Depth example: for title "Abc", the text is "/01/Abc\n" + content. Bold covers 4–7
			// and stops before the newline. An empty title gets no bold span and no newline.
			String title = bean.getTitle() != null ? bean.getTitle() : "";
			int titleLength = title.length();
			StyleSpan styleSpan = null;
			if (!TextUtils.isEmpty(title)) {
				styleSpan = new StyleSpan(Typeface.BOLD);
				title += "\n";
			}

			SpannableString spannableString = new SpannableString(
					"/01/" + title + content);
			Drawable deepTag = mContext.getResources().getDrawable(
					R.drawable.tag_deep);
			deepTag.setBounds(0, 0, deepTag.getIntrinsicWidth(),
					deepTag.getIntrinsicHeight());
			VerticalImageSpan imageSpanDeep = new VerticalImageSpan(deepTag);
			spannableString.setSpan(imageSpanDeep, 0, 4,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (styleSpan != null) {
				spannableString.setSpan(styleSpan, 4,
						4 + (titleLength),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			holon.boby.setText(spannableString);
		} else {
			// Plain content with no spans; recycled rows get fresh text here.
			holon.boby.setText(content);
		}
		return convertView;
	}

	/**
	 * 设置ico
	 */
	private void setIco(TextView view, int isIslook, int drawable1,
			int drawable2) {
		// An islook value of 1 gives orange text and the first drawable; any other value gives
		// gray text and the second. Bounds must be set because setCompoundDrawables does not size
		// drawables itself.
		Drawable drawable = null;
		if (isIslook == 1) {
			view.setTextColor(mContext.getResources().getColor(
					R.color.orange_color));
			drawable = mContext.getResources().getDrawable(drawable1);
		} else {
			view.setTextColor(mContext.getResources().getColor(
					R.color.gray_color));
			drawable = mContext.getResources().getDrawable(drawable2);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 获取 问答状态
	 */
	private String setTextBobyType(int type) {
		// Types 1–4 map to fixed labels; type 5 never reaches here from getView.
		String typeString = "";
		switch (type) {
		case 1:
			typeString = "热点调研";
			break;
		case 2:
			typeString = "我的提问";
			break;
		case 3:
			typeString = "等我回答";
			break;
		case 4:
			typeString = "我的关注";
			break;
		default:
			break;
		}
		return typeString;
	}

	/**
	 *  异步加载 图片
	 * 
	 */
	private void setImageBitmap(String url, ImageView imageView) {
		// The load runs asynchronously; the loading placeholder shows until it finishes.
		imageLoader.displayImage(url, imageView, options);
	}

	private class ViewHolon {
		private TextView boby, citeTitle, citeBoby, commandScore, relCount,
				 stockName, myIssueDate, notData;
		private View citeView;
		private ImageView stockImage;
	}

	/**
	 * Routes a tap by the clicked view's id. Any id other than the four handled ones does nothing.
	 */
	private class onClickDailyheadBeanItem implements View.OnClickListener {
		private DailyheadBean comment;
		private int position;

		public onClickDailyheadBeanItem(DailyheadBean comment, int position) {
			this.comment = comment;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_issuelist_rel_count:
				// A score tap sends no bean or position to the callback.
				listOnClick.setDiaolog();
				break;
			case R.id.item_issuelist_cite:
				listOnClick.setCiteClick(comment);
				break;
			case R.id.tv_issuelist_stock:
				// Stock name and stock image taps build the same bean, with the stock name in the
				// author field and the stock number in the summary content, then pass 0 and the
				// row position.
				StocknoQuestionBean bean2 = new StocknoQuestionBean();
				bean2.setAuthor(comment.getStockname());
				bean2.setAsummarycontent(comment.getStockno());
				listOnClick.setZhan(bean2, 0, position);
				break;
			case R.id.item_issuelist_image:
				StocknoQuestionBean bean = new StocknoQuestionBean();
				bean.setAuthor(comment.getStockname());
				bean.setAsummarycontent(comment.getStockno());
				listOnClick.setZhan(bean, 0, position);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stores the footer flag only; the list redraws with it on the next getView calls.
	 */
	public void setHasmore(int hasmore) {
		this.hasmore = hasmore;
	}
}
