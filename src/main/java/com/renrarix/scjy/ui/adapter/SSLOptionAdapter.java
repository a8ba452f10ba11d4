/*
 * Builds the answer sheet for a question group, one row per sub-question. Each row shows the order
 * number and then either a QuestionsView built from the question's options or, for subjective
 * questions, a plain label. Rows are never recycled, so every getView call inflates a new row.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.ui.widget.QuestionsView;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 大题（题组）的答题卡：每个小题一行，选择答案
 */
public class SSLOptionAdapter extends BaseAdapter
{
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty, so the sheet has no rows until setQuestions is called.
	 */
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();

	public SSLOptionAdapter(BaseActivity baseActivity)
	{
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setQuestions(List<QuestionEntity> questions)
	{
		mQuestions = questions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mQuestions.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 每行的选项个数不同，不复用
		View v = mLayoutInflater.inflate(R.layout.item_ssl_option, null);
		// Rows come from the list in order, so the sheet order is the list order, not getOrderID.
		QuestionEntity item = mQuestions.get(position);

		TextView tvOrderId = (TextView) v.findViewById(R.id.tv_order_id);
		// Order ID 3 is shown as "3.".
		tvOrderId.setText(item.getOrderID() + ".");

		QuestionsView qv = (QuestionsView) v.findViewById(R.id.qv);
		TextView tvSubjective = (TextView) v.findViewById(R.id.tv_subjective);
		// Subjective questions have no options to choose from, so the QuestionsView is hidden and
		// never receives the entity.
		if (item.getType() == QuestionEntity.TYPE_SUBJECTIVITY)
		{
			qv.setVisibility(View.GONE);
			tvSubjective.setVisibility(View.VISIBLE);
		}
		else
		{
			qv.setVisibility(View.VISIBLE);
			tvSubjective.setVisibility(View.GONE);
			// The entity goes to the view, which builds that question's option buttons.
			qv.setQuestionEntity(item);
		}

		return v;
	}
}
