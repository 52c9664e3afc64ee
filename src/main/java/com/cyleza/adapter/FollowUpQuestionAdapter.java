/*
 * Shows each question's text in one TextView per row. reflesh copies new items into the list given
 * to the constructor rather than replacing it, so the caller's list and the one getData returns
 * stay the same object.
 */
package com.cyleza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyleza.R;
import com.cyleza.data.LogicDetailQuestions;

import java.util.List;

/**
 * 跟踪路径的问题列表
 */
public class FollowUpQuestionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<LogicDetailQuestions> mData;

	public FollowUpQuestionAdapter(Context context, List<LogicDetailQuestions> data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The constructor's list must not be null; there is no check.
		return mData.size();
	}

	@Override
	public LogicDetailQuestions getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_followup_question, parent, false);
		}
		TextView tvQuestion = (TextView) convertView.findViewById(R.id.tv_question_item_followup);
		// The text comes from LogicDetailQuestions.toString. A null question leaves the row empty,
		// since TextView shows nothing for null.
		tvQuestion.setText(getItem(position).toString());
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void reflesh(List<LogicDetailQuestions> data) {
		// A null list is ignored and the old rows stay. An empty list clears them.
		if (data != null) {
			mData.clear();
			mData.addAll(data);
			notifyDataSetChanged();
		}
	}

	public List<LogicDetailQuestions> getData() {
		return mData;
	}
}
