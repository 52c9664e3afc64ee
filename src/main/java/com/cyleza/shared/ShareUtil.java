package com.cyleza.shared;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleza.R;
import com.cyleza.data.UserService;
import com.cyleza.utils.DialogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享: the share dialog (Weibo, WeChat moments, WeChat friend) of the report screens, and the
 * WeChat / Weibo sends behind its items.
 */
public class ShareUtil {

	/**
	 * Bottom dialog whose items tv_share_to_weibo / tv_share_to_weixin / tv_share_to_friend go to
	 * listener; shown at once and returned for later show() calls.
	 */
	public static Dialog showShareDialog(Activity activity, View.OnClickListener listener) {
		Dialog dialog = new Dialog(activity, R.style.customDialog);
		dialog.setContentView(R.layout.layout_share_dialog);
		// Set on the dialog's window after setContentView, so the sheet spans the full width and
		// sits at the bottom.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.tv_share_to_weibo).setOnClickListener(listener);
		dialog.findViewById(R.id.tv_share_to_weixin).setOnClickListener(listener);
		dialog.findViewById(R.id.tv_share_to_friend).setOnClickListener(listener);
		dialog.show();
		return dialog;
	}

	/** The Weibo edit dialog of DialogUtil (btn_ok_shared / btn_cancle_shared), titled title. */
	public static Dialog showWeiboSharedDialog(Activity activity, String title, String content,
			View.OnClickListener listener) {
		// DialogUtil builds the dialog; only its title is set here.
		Dialog dialog = DialogUtil.showWeiboSharedDialog(activity, content, listener);
		dialog.setTitle(title);
		return dialog;
	}

	/** 分享到微信朋友圈 */
	public static void shareToWeixin(Context context, IWXAPI api, String content) {
		// true selects the moments (timeline) scene.
		WeiXinShareUtil.share(context, api, true, content);
	}

	/** 分享给微信好友 */
	public static void shareToFriend(Context context, IWXAPI api, String content) {
		// false sends to a friend's chat.
		WeiXinShareUtil.share(context, api, false, content);
	}

	/** 分享网页给微信好友 */
	public static void shareToFriend(Context context, IWXAPI api, String content, String title, String url) {
		// Web page to a friend's chat; content becomes the description under title.
		WeiXinShareUtil.share(context, api, false, content, title, url);
	}

	/** 发微博 with the stored Sina token; the result is told in a toast. */
	public static void sendWeibo(final Activity activity, String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", UserService.newInstance(activity).getSinaAccessToken());
		params.put("status", content);
		params.put("visible", "0");
		// The request is tagged by its URL, not by this activity, so leaving the screen does not
		// cancel it and a toast can still appear.
		ShareWeiboUtil.sharedWeiboNoPic(params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Toast.makeText(activity, R.string.share_to_weibo_success, Toast.LENGTH_SHORT).show();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity, R.string.share_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
