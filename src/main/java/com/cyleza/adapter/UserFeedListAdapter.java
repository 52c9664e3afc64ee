/*
 * Binds FeedItem messages to feed_list_item rows, showing type 0 as the user's own message and any
 * other type as a reply. Each getView call inflates a fresh row and a new ViewHolder. It then
 * loads the avatar that UserService reports through the shared ImageLoader, fills the text on the
 * matching side and hides the other side. Any image URLs go to a MyGridViewAdapter bound to that
 * side's GridView. For each row with images, isWifiImage is set from a stored preference combined
 * with Util.isNetType.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.UserService;
import com.cyleza.entity.FeedItem;
import com.cyleza.image.RoundImageView;
import com.cyleza.utils.PreferencesUtil;
import com.cyleza.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 客服留言界面adapter
 * 
 */
@SuppressWarnings("deprecation")
public class UserFeedListAdapter extends BaseAdapter {

	private Context context;
	private List<FeedItem> list;
	/**
	 * Holder of the row being bound, replaced on every getView call.
	 */
	private ViewHolder holder;
	/**
	 * Overwritten with the image list of each row as it is bound.
	 */
	private List<String> imgUrl; // 图片链接
	private boolean isWifiImage; // true手机有图片显示 false 没有
	/**
	 * RGB_565 uses two bytes per pixel and no alpha, and images are cached in memory only. The
	 * Handler is created when the adapter is built, so construction needs a thread with a Looper,
	 * normally the UI thread.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(false)
			.considerExifParams(true).resetViewBeforeLoading(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.handler(new Handler()).build(); // 头像图片显示配置

	public UserFeedListAdapter(Context context, List<FeedItem> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return null != list ? list.size() : 0;
	}

	public FeedItem getItem(int position) {
		return null != list ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// 每次都重新创建布局，不复用convertView
		if (true) {
			// The holder is new on each call, so both of its grid adapters start null.
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.feed_list_item, parent, false);
			// 我问的内容
			holder.date = (TextView) view.findViewById(R.id.date); // 我发送的日期
			holder.acdate = (TextView) view.findViewById(R.id.acdate); // 卖方回应日期
			holder.qView = (TextView) view.findViewById(R.id.qcView); // 我的问题
			holder.aView = (TextView) view.findViewById(R.id.acView); // 卖方回应问题

			holder.systemLayout = (LinearLayout) view
					.findViewById(R.id.sytem_layout); // 卖方的布局
			holder.userLayout = (RelativeLayout) view.findViewById(R.id.user_view); // 用户的布局

			holder.image = (RoundImageView) view.findViewById(R.id.uView); // 用户的头像

			holder.gridViewImg = (GridView) view
					.findViewById(R.id.gridview_image_list); // 显示用户的图片的gridView

			holder.acgridViewImg = (GridView) view
					.findViewById(R.id.acgridview_image_list); // 显示卖方的图片的gridView
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		FeedItem bean = list.get(position);

		/** 加载用户的头像 **/
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Every row shows the same avatar, taken from UserService rather than from the FeedItem.
		// When the processed URL is empty, the image view is left as inflated.
		String imagUrl = Util.dealImageUrl2(UserService.newInstance(context)
				.getUserimg(), Xml.Encoding.UTF_8.name()); // 处理用户头像url
		if (!TextUtils.isEmpty(imagUrl)) {
			imageLoader.displayImage(imagUrl, holder.image, options);
		}

		/** 设置布局显示的状态 **/
		if (bean.getType() == 0) {
			/** 用户布局状态 **/
			holder.date.setText(bean.getTime()); // 用户发送信息时间
			// A user row hides the reply date and the whole reply layout; reply rows do the mirror
			// image below.
			holder.acdate.setVisibility(View.GONE);
			holder.qView.setText(bean.getContent());
			holder.systemLayout.setVisibility(View.GONE);

			imgUrl = bean.getImages();

			if (imgUrl != null && imgUrl.size() > 0) {
				// Example: with the preference true and isNetType returning 2, isWifiImage is
				// false; with the preference false, it is true on any network.
				boolean wifiOnlyImages = PreferencesUtil.getBoolean(context,
						"SET_APP_WIFI_IMAG");

				int net = Util.isNetType(context);

				if (wifiOnlyImages) {
					if (net == 1) {
						isWifiImage = true;
					} else {
						isWifiImage = false;
					}
				} else {
					isWifiImage = true;
				}
				// The list is copied into an array because MyGridViewAdapter takes String[].
				String[] imags = imgUrl.toArray(new String[imgUrl.size()]);

				holder.gridViewImg.setVisibility(View.VISIBLE);
				holder.acgridViewImg.setVisibility(View.GONE);
				// Because holder is new for this row, this check always finds null, so a fresh
				// adapter is built and bound to the user grid.
				if (holder.gridViewAdapter == null) { // 初始化图片的适配器
					holder.gridViewAdapter = new MyGridViewAdapter(context,
							imags, holder.gridViewImg);
				} else {
					holder.gridViewAdapter.setGridView(holder.gridViewImg);
					holder.gridViewAdapter.setImageUrls(imags);
				}
			} else {
				// A null or empty image list hides the user grid.
				holder.gridViewImg.setVisibility(View.GONE);
			}

		} else {
			/** 系统布局状态 **/
			holder.date.setVisibility(View.GONE);
			// Reply rows show their time in acdate and their text in aView, leaving date and qView
			// unused.
			holder.acdate.setText(bean.getTime()); // 系统回复信息日期
			holder.aView.setText(bean.getContent());
			holder.userLayout.setVisibility(View.GONE);

			imgUrl = bean.getImages();

			if (imgUrl != null && imgUrl.size() > 0) {
				boolean wifiOnlyImages = PreferencesUtil.getBoolean(context,
						"SET_APP_WIFI_IMAG");

				int net = Util.isNetType(context);

				if (wifiOnlyImages) {
					if (net == 1) {
						isWifiImage = true;
					} else {
						isWifiImage = false;
					}
				} else {
					isWifiImage = true;
				}

				holder.acgridViewImg.setVisibility(View.VISIBLE);
				holder.gridViewImg.setVisibility(View.GONE);
				String[] imags = imgUrl.toArray(new String[imgUrl.size()]);
				// As on the user side, the fresh holder means a new adapter is bound to the reply
				// grid.
				if (holder.agridViewAdapter == null) { // 初始化图片的适配器
					holder.agridViewAdapter = new MyGridViewAdapter(context,
							imags, holder.acgridViewImg);
				} else {
					holder.agridViewAdapter.setGridView(holder.acgridViewImg);
					holder.agridViewAdapter.setImageUrls(imags);
				}

			} else {
				holder.acgridViewImg.setVisibility(View.GONE);
			}

		}
		return view;
	}

	/**
	 * Holds the views of one inflated row and the grid adapters created for it.
	 */
	public class ViewHolder {
		TextView date; // 用户发送信息时间
		RelativeLayout userLayout; // 用户布局
		RoundImageView image; // 用户的头像
		TextView qView; // 顾客问题
		LinearLayout systemLayout; // 系统布局
		TextView acdate; // 系统回复信息日期
		TextView aView; // 系统回复顾客的问题
		GridView gridViewImg; // 显示图片

		GridView acgridViewImg; // 系统回复留言的所有图片

		private MyGridViewAdapter gridViewAdapter; // 显示图片的适配器
		private MyGridViewAdapter agridViewAdapter; // 显示的系统回复所有图片
		private CommentsLogAdapter commentsLogAdapter; // 显示过程的adapter;
		private CommentsLogAdapter acommentsLogAdapter; // 显示过程的adapter;

	}
}
