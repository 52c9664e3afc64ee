/*
 * Builds and immediately shows full-width, custom-styled dialogs that close on an outside touch,
 * returning each one so the caller can dismiss it; row and button handling is left to the
 * listeners passed in.
 */
package com.cyleza.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cyleza.R;

public class DialogUtil {

    /**
     * 评论操作Dialog: rows 0 追评, 1 分享到朋友圈, 2 分享给微信好友, 3 分享到新浪微博, in the order the
     * callers' HandleItemClickListener reads them; the listener dismisses the dialog.
     */
    public static Dialog showHandleDialog(Context context, AdapterView.OnItemClickListener onItemClickListener) {
        Dialog dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(R.layout.layout_handle_dialog);
        // Makes the dialog window span the screen width and take only the height its content
        // needs.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        ListView list = (ListView) dialog.findViewById(R.id.lv_handle_dialog);
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.item_handle_dialog,
                new String[] { "追评", "分享到朋友圈", "分享给微信好友", "分享到新浪微博" }));
        // The position passed to onItemClick is the row index in the array above.
        list.setOnItemClickListener(onItemClickListener);
        dialog.show();
        return dialog;
    }

    /**
     * 分享微博Dialog
     */
    public static Dialog showWeiboSharedDialog(Context context, String content, View.OnClickListener onClickListener) {
        final Dialog dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(R.layout.layout_weibo_shared);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The back key and outside touches both cancel the dialog without calling the button
        // listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        EditText etcontent = (EditText) dialog.findViewById(R.id.et_shared_content);
        etcontent.setText(content);

        Button btnok = (Button) dialog.findViewById(R.id.btn_ok_shared);
        // OK and cancel share one listener, so it has to tell them apart by view id, btn_ok_shared
        // or btn_cancle_shared.
        btnok.setOnClickListener(onClickListener);
        Button btnCancle = (Button) dialog.findViewById(R.id.btn_cancle_shared);
        btnCancle.setOnClickListener(onClickListener);

        dialog.show();
        return dialog;
    }
}
