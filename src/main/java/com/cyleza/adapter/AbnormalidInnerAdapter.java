package com.cyleza.adapter;

import android.content.Context;

import com.cyleza.data.InnerBean;

import java.util.List;

import org.json.JSONObject;

/**
 * 异动问答详情的回答列表适配器：与IssueInsideAdapter是同一个列表（问题头部+回答），
 * 这里只另外定义点击回调接口，列表本身由IssueInsideAdapter实现
 */
public class AbnormalidInnerAdapter extends IssueInsideAdapter {

	/**
	 * 列表中各个按钮的点击回调
	 */
	public interface AbnormalidInnerListener {
		/** 线索（相关报告） */
		void CiteListener();

		/** 回复某条回答 */
		void ParentListener(InnerBean.InnerReasons reasons);

		/** 点赞 */
		void ZhanListener(InnerBean.InnerReasons reasons, int type, int position);

		/** 采纳回答 */
		void QuestionadoptListener(InnerBean.InnerReasons reasons, int position);

		/** 排序（0）/ 深度回答（1） */
		void TypeClickListener(int type);

		/** 点击头像，position为-1时是提问者 */
		void UserImageClick(InnerBean.InnerReasons reasons, int position);
	}

	private final List<InnerBean.InnerReasons> rows;
	/** 第0行的占位数据 */
	private final InnerBean.InnerReasons first;

	/**
	 * @param header 问题头部数据（StocknoQuestionBean）
	 */
	public AbnormalidInnerAdapter(Context context, List<InnerBean.InnerReasons> data, Object header,
			AbnormalidInnerListener listener) {
		super(context, data, header, listener);
		rows = data;
		first = new InnerBean(new JSONObject()).new InnerReasons();
		first.setFalseData(true);
	}

	/**
	 * IssueInsideAdapter leaves row 0 empty (IssueInsideActivity puts a placeholder there); the
	 * summary screen adds only the replies, so the placeholder is put in front of them here.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (!rows.isEmpty() && rows.get(0) != null && !rows.get(0).isFalseData()) {
			rows.add(0, first);
		}
		super.notifyDataSetChanged();
	}
}
