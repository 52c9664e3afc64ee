/*
 * Feeds a RecyclerView whose first row is a header built from a TodayfoundBean and whose other
 * rows each show one DailyheadBean from the given list, so adapter position p maps to data index p
 * - 1. The owner supplies the header bean, the header-missing flag, the has-more count and a
 * shared row click listener through setters. These values are read only when rows are bound, so
 * the owner must refresh the adapter after changing them. Taps on a row's stock image, stock name,
 * score and quote area go to an onClickDailyheadBeanItem made on each bind, which forwards them to
 * the DiaoYanListOnClick passed to the constructor.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.DailyheadBean;
import com.cyleza.data.StocknoQuestionBean;
import com.cyleza.data.TodayfoundBean;
import com.cyleza.utils.LogUtils;
import com.cyleza.utils.TimeUtils;
import com.cyleza.utils.Util;
import com.cyleza.widget.JumpingBeans;
import com.cyleza.widget.VerticalImageSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 问题列表(全部)的RecyclerView数据适配器,第一项为今日头部
 */
@SuppressWarnings("deprecation")
public class IssueListAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = IssueListAllAdapter.class.getSimpleName();

	private Context mContext;
	private LayoutInflater inflater;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DiaoYanAdapter.DiaoYanListOnClick listOnClick;
	/**
	 * Shows img_stock while an image loads and when the URL is empty, and caches loaded images
	 * both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_stock)
			.showImageForEmptyUri(R.drawable.img_stock)
			.cacheInMemory(true).cacheOnDisk(true).build();

	private List<DailyheadBean> data;
	/**
	 * Only a value above zero that is not 10 makes the last data row show the animated dots.
	 */
	private int hasmore = 0;// 是否有更多
	/**
	 * When false and no header data is set, the header's three lines show placeholder text instead
	 * of being left as they are.
	 */
	private boolean isTodayfound = true;
	private TodayfoundBean todayfoundBean;
	private View.OnClickListener itemOnClick;


	public IssueListAllAdapter(Context context, List<DailyheadBean> datas,
			DiaoYanAdapter.DiaoYanListOnClick OnClick) {
		this.data = datas;
		this.mContext = context;
		this.listOnClick = OnClick;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		// The extra row is the header, so a list of 5 gives 6 rows: position 0 is the header and
		// positions 1 to 5 show data[0] to data[4]. A null list gives no rows at all, not even the
		// header.
		return data != null ? data.size() + 1 : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof IssueListAllTopView) {
			IssueListAllTopView holder = (IssueListAllTopView) viewHolder;
			// The header is filled only when both the bean and its inner list are present; the
			// image is loaded only when its URL is non-empty.
			if (todayfoundBean != null && todayfoundBean.getData() != null) {
				if (!TextUtils.isEmpty(todayfoundBean.getImage()))
					setImageBitmap(todayfoundBean.getImage(), holder.stockImage);
				// Each title slot that has an entry is filled and shown, and any slot beyond the
				// list size is hidden but keeps its space (INVISIBLE).
				switch (todayfoundBean.getData().size()) {
					case 1:
						holder.tvOne.setText(todayfoundBean.getData().get(0).getTitle());
						holder.tvTow.setVisibility(View.INVISIBLE);
						holder.tvThree.setVisibility(View.INVISIBLE);
						break;
					case 2:
						holder.tvOne.setText(todayfoundBean.getData().get(0).getTitle());
						holder.tvTow.setText(todayfoundBean.getData().get(1).getTitle());
						holder.tvTow.setVisibility(View.VISIBLE);
						holder.tvThree.setVisibility(View.INVISIBLE);
						break;
					case 3:
						holder.tvOne.setText(todayfoundBean.getData().get(0).getTitle());
						holder.tvTow.setText(todayfoundBean.getData().get(1).getTitle());
						holder.tvThree.setText(todayfoundBean.getData().get(2).getTitle());
						holder.tvTow.setVisibility(View.VISIBLE);
						holder.tvThree.setVisibility(View.VISIBLE);
						break;
					// A list of 0 or more than 3 entries leaves the three views exactly as they
					// were last bound.
					default:
						break;
				}
				if (itemOnClick != null)
					holder.setItemOnClick(itemOnClick);
			} else if (!isTodayfound) {
				// Reached only when there is no header data and the owner has set isTodayfound to
				// false; all three lines are forced visible.
				holder.tvOne.setText("暂无数据");
				holder.tvTow.setText("暂无数据");
				holder.tvThree.setText("暂无数据");
				holder.tvTow.setVisibility(View.VISIBLE);
				holder.tvThree.setVisibility(View.VISIBLE);
			}
			if (todayfoundBean == null) {
				LogUtils.d(TAG, "今日数据为空");
			}
		} else {
			IssueListAllView holder = (IssueListAllView) viewHolder;
			// The header takes position 0, so the data index is one less than the adapter
			// position; the same index goes into the click handler.
			DailyheadBean bean = data.get(position - 1);
			onClickDailyheadBeanItem beanItem = new onClickDailyheadBeanItem(bean, position - 1);
			// Storing the bean as the tag lets the shared itemOnClick read which question was
			// tapped from the view alone.
			holder.itemView.setTag(bean);
			if (itemOnClick != null)
				holder.setItemOnClick(itemOnClick);

			// The dots appear only on the row for the last list element. For example, with 8 items
			// and hasmore = 3, only position 8 (index 7) shows them; every other row hides them,
			// which resets recycled views.
			if (hasmore > 0 && hasmore != 10) {
				if (!(data.size() - 1 == position - 1)) {
					holder.notData.setVisibility(View.GONE);
				} else {
					JumpingBeans.with(holder.notData).appendJumpingDots().build();
					holder.notData.setVisibility(View.VISIBLE);
				}
			} else {
				holder.notData.setVisibility(View.GONE);
			}
			holder.stockName.setText(bean.getStockname() + " " + bean.getStockno());
			// Type 5 rows show the author before the friendly time. Other types show the label
			// from setTextBobyType, which is empty for any type outside 1 to 4.
			if (bean.getType() != 5)
				holder.myIssueDate.setText(setTextBobyType(bean.getType()) + " " + TimeUtils.timeFriendlyFormat(bean.getQuestiondate()));
			else
				holder.myIssueDate.setText(bean.getAuthor() + " " + TimeUtils.timeFriendlyFormat(bean.getQuestiondate()));
			holder.commandScore.setText(String.valueOf(bean.getCommandscore()));
			holder.relCount.setText(String.valueOf(bean.getAnswercount()));

			holder.commandScore.setOnClickListener(beanItem);

			if (!TextUtils.isEmpty(bean.getStockimg())) {
				setImageBitmap(bean.getStockimg(), holder.stockImage);
			} else {
				holder.stockImage.setImageResource(R.drawable.img_stock);
			}

			holder.stockImage.setOnClickListener(beanItem);
			holder.stockName.setOnClickListener(beanItem);

			// A quote id above zero shows the quoted title and content and makes the block
			// clickable; -1 shows an outdated-quote notice; any other value hides the block.
			if (bean.getQuoteid() > 0) {
				holder.citeView.setVisibility(View.VISIBLE);
				holder.citeTitle.setText("引用线索：" + bean.getQuotetitle());
				holder.citeBoby.setText(bean.getQuotecontent());
				holder.citeView.setOnClickListener(beanItem);
			} else if (bean.getQuoteid() == -1) {
				holder.citeView.setVisibility(View.VISIBLE);
				holder.citeTitle.setText("引用的线索已过时，缺乏参考价值");
				holder.citeBoby.setText("");
				// Recycled views may still hold a listener from an earlier row, so it is cleared
				// for the non-clickable notice.
				holder.citeView.setOnClickListener(null);
			} else {
				holder.citeView.setVisibility(View.GONE);
			}

			// Unread-style state: islook 1 gives orange text with reply_new, and anything else
			// gives gray text with dialog_mini.
			setIco(holder.relCount, bean.getIslook(), R.drawable.reply_new, R.drawable.dialog_mini);

			int fan = bean.getRewardpoints();
			String stringFan = String.valueOf(fan) + " ";
			String content = bean.getContent();
			// The text becomes "/01/" + points + " " + content. With 20 points, stringFan is "20 "
			// (length 3): the icon span replaces chars 0 to 4 and the orange span covers chars 4
			// to 7, which is exactly "20 ".
			if (fan > 0) {
				content = stringFan + content;
				// "/01/" 是图标占位,由图片span替换
				SpannableString spannableString = new SpannableString("/01/" + content);
				Drawable compatFan = mContext.getResources().getDrawable(R.drawable.money_fan);
				compatFan.setBounds(0, 0, compatFan.getIntrinsicWidth(), compatFan.getIntrinsicHeight());
				VerticalImageSpan imageSpanFan = new VerticalImageSpan(compatFan);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange_color));
				spannableString.setSpan(imageSpanFan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(colorSpan, 4, stringFan.length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.boby.setText(spannableString);
			} else if (bean.getIsdepth() == 1) {
				String title = bean.getTitle();
				if (title == null)
					title = "";
				// The length is taken before the newline is appended, so the bold span stops at
				// the title's last character. For example, title "Abc" gives "/01/Abc\n..." with
				// bold over chars 4 to 7.
				int titleLength = title.length();
				StyleSpan styleSpan = null;
				if (!TextUtils.isEmpty(title)) {
					styleSpan = new StyleSpan(Typeface.BOLD);
					title = title + "\n";
				}
				SpannableString spannableString = new SpannableString("/01/" + title + content);
				Drawable deepTag = mContext.getResources().getDrawable(R.drawable.tag_deep);
				deepTag.setBounds(0, 0, deepTag.getIntrinsicWidth(), deepTag.getIntrinsicHeight());
				VerticalImageSpan imageSpanDeep = new VerticalImageSpan(deepTag);
				spannableString.setSpan(imageSpanDeep, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// A null or empty title creates no bold span, and the deep tag icon sits directly
				// before the content.
				if (styleSpan != null)
					spannableString.setSpan(styleSpan, 4, titleLength + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				holder.boby.setText(spannableString);
			} else {
				holder.boby.setText(content);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// The type comes from getItemViewType: 0 for the header at position 0, and 1 for every
		// data row.
		if (viewType == 0) {
			View convertViewTop = inflater.inflate(R.layout.fragment_issue_list_all_top_layout, parent, false);
			holder = new IssueListAllTopView(convertViewTop);
		} else {
			View convertView = inflater.inflate(R.layout.item_issue_list_layout, parent, false);
			Util.setButSelect(mContext, ((ViewGroup) convertView).getChildAt(0));
			holder = new IssueListAllView(convertView);
		}
		return holder;
	}

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

	private void setImageBitmap(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}

	public void setHasmore(int hasmore) {
		this.hasmore = hasmore;
	}

	/**
	 * Picks the text color and left icon from the flag. drawable1 is used only when the flag is
	 * exactly 1.
	 */
	private void setIco(TextView view, int isIslook, int drawable1, int drawable2) {
		Drawable drawable;
		if (isIslook == 1) {
			view.setTextColor(mContext.getResources().getColor(R.color.orange_color));
			drawable = mContext.getResources().getDrawable(drawable1);
		} else {
			view.setTextColor(mContext.getResources().getColor(R.color.gray_color));
			drawable = mContext.getResources().getDrawable(drawable2);
		}
		// setCompoundDrawables draws with the drawable's existing bounds, so they must be set
		// first or the icon would not show at its size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Maps row types 1 to 4 to their Chinese labels. Any other type returns the empty string.
	 */
	private String setTextBobyType(int type) {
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
		}
		return typeString;
	}

	public void setIsTodayfound(boolean isTodayfound) {
		this.isTodayfound = isTodayfound;
	}

	public void setItemOnClick(View.OnClickListener itemOnClick) {
		this.itemOnClick = itemOnClick;
	}

	public void setTodayfoundBean(TodayfoundBean todayfoundBean) {
		this.todayfoundBean = todayfoundBean;
	}

	public static class IssueListAllView extends RecyclerView.ViewHolder{
		private TextView stockName;
		private TextView myIssueDate;
		private TextView boby;
		private TextView citeTitle;
		private TextView citeBoby;
		private TextView commandScore;
		private TextView relCount;
		private TextView notData;
		private ImageView stockImage;
		private View citeView;

		public IssueListAllView(View convertView) {
			super(convertView);
			boby = (TextView) convertView
					.findViewById(R.id.item_issuelist_content);

			citeView = convertView.findViewById(R.id.item_issuelist_cite);
			citeTitle = (TextView) convertView
					.findViewById(R.id.txt_item_issuelist_cite_title);
			citeBoby = (TextView) convertView
					.findViewById(R.id.txt_item_issuelist_cite_boby);

			// The view found under the rel_count id is the one the click handler treats as the
			// comment tap, while relCount holds the view under the zan_count id.
			commandScore = (TextView) convertView
					.findViewById(R.id.item_issuelist_rel_count);
			relCount = (TextView) convertView
					.findViewById(R.id.item_issuelist_zan_count);
			stockImage = (ImageView) convertView
					.findViewById(R.id.item_issuelist_image);

			stockName = (TextView) convertView
					.findViewById(R.id.tv_issuelist_stock);
			myIssueDate = (TextView) convertView
					.findViewById(R.id.tv_issuelist_my_date);

			notData = (TextView) convertView
					.findViewById(R.id.tv_item_issuelist_not_data);
		}

		public void setItemOnClick(View.OnClickListener listener){
			itemView.setOnClickListener(listener);
		}

		public void setLongItemOnClick(View.OnLongClickListener listener) {
			itemView.setOnLongClickListener(listener);

		}
	}

	public static class IssueListAllTopView extends RecyclerView.ViewHolder{
		private TextView tvOne;
		private TextView tvTow;
		private TextView tvThree;
		private ImageView stockImage;

		public IssueListAllTopView(View convertView) {
			super(convertView);
			stockImage = (ImageView) convertView.findViewById(R.id.issue_list_all_top_image);
			tvOne = (TextView) convertView.findViewById(R.id.issue_list_all_top_one);
			tvTow = (TextView) convertView.findViewById(R.id.issue_list_all_top_tow);
			tvThree = (TextView) convertView.findViewById(R.id.issue_list_all_top_three);
		}

		/**
		 * One listener covers the image and all three title lines, so the caller must tell the
		 * taps apart by view id.
		 */
		public void setItemOnClick(View.OnClickListener l) {
			stockImage.setOnClickListener(l);
			tvOne.setOnClickListener(l);
			tvTow.setOnClickListener(l);
			tvThree.setOnClickListener(l);
		}
	}

	/**
	 * Holds the bean and its data index for one bind. It dispatches by the tapped view's id, so it
	 * is attached to each tappable view and not to the whole row.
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
			case R.id.item_issuelist_cite:// 点击引用部分
				listOnClick.setCiteClick(comment);
				break;
			case R.id.item_issuelist_image:
			case R.id.tv_issuelist_stock:// 点击个股
				// Carries the stock name in the author field and the stock code in the summary
				// content field, then passes them with 0 and the data index to setZhan.
				StocknoQuestionBean bean = new StocknoQuestionBean();
				bean.setAuthor(comment.getStockname());
				bean.setAsummarycontent(comment.getStockno());
				listOnClick.setZhan(bean, 0, position);
				break;
			case R.id.item_issuelist_rel_count:// 点击点评
				listOnClick.setDiaolog();
				break;
			default:
				break;
			}
		}

	}
}
