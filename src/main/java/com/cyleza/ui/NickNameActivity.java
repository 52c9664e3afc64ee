/*
 * Edits the user's nickname. The field starts with the stored alias, and save validates the
 * trimmed text. saveNickname then posts it through HttpManagerTan under the tag TAG. A status
 * ending in 001 stores the alias locally and closes the screen; any other status shows the message
 * StatusJsonUtils maps it to. onDestroy ends the requests under TAG.
 */
package com.cyleza.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyleza.R;
import com.cyleza.http.ApiResponseInterface;
import com.cyleza.http.HttpManagerTan;
import com.cyleza.utils.StatusJsonUtils;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称：提交到 /user/updatenickname，成功后写入本地用户表并返回个人中心。
 */
public class NickNameActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = NickNameActivity.class.getName();
	private EditText mNickname;
	/**
	 * Kept in a field so the success callback saves the same trimmed text that was validated.
	 */
	private String alias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nick_name_activity);
		setBarTitle("修改昵称");
		setBarBackListener(this);
		mNickname = (EditText) findViewById(R.id.et_nickname);
		mNickname.setText(userService.getAlias());
		// Puts the cursor after the existing text.
		mNickname.setSelection(mNickname.getText().length());
		findViewById(R.id.tv_save_nickname).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_save_nickname:
			alias = mNickname.getText().toString().trim();
			// 与注册时的昵称规则一致
			if (TextUtils.isEmpty(alias)) {
				showCustomToast("请输入你的昵称");
			} else if (alias.length() > 7) {
				showCustomToast("昵称不得超过7个汉字");
			} else {
				saveNickname();
			}
			break;
		default:
			break;
		}
	}

	private void saveNickname() {
		showLoading();
		boolean send = HttpManagerTan.getHttpManagerTan().postSetuserNickname(this,
				alias, TAG, new ApiResponseInterface() {

					@Override
					public void onResponse(JSONObject json) {
						dimissLoading();
						if (json == null) {
							showCustomToast("修改失败");
							return;
						}
						try {
							String status = json.getString("status");
							if (status.endsWith("001")) {
								userService.saveAliasInfo(alias);
								showCustomToast("修改成功");
								finish();
							} else {
								showCustomToast(StatusJsonUtils.getStatus(status));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Request request) {
						dimissLoading();
						showCustomToast("网络异常");
					}
				});
		// A false return means nothing was sent, so the loading view shown above is taken down
		// here.
		if (!send) {
			dimissLoading();
			showCustomToast("当前网络不可用，请检查");
		}
	}

	@Override
	protected void onDestroy() {
		HttpManagerTan.getHttpManagerTan().endRequest(TAG);
		super.onDestroy();
	}
}
