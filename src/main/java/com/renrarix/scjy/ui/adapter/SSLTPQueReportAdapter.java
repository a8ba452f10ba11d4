/*
 * Lists per-question statistics for a test paper: a 1-based index, the correct answer as text, and
 * a count string built from the wrong-answer count and the exam count. Type 5 questions show an
 * empty answer. Tapping a row opens CheckPaperActivity for the stored paper id and name at that
 * question's 1-based position.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.suishenlian.CheckPaperActivity;

import java.util.ArrayList;
import java.util.List;

public class SSLTPQueReportAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Starts empty so nothing is listed until setQuestions runs.
	 */
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();
	private long mPaperId;
	private String mName;

	public LayoutInflater mLayoutInflater;

	public SSLTPQueReportAdapter(Context context, long paperId)
	{
		mContext = context;
		mPaperId = paperId;

		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The name is stored with the list because row taps pass it on.
	 */
	public void setQuestions(List<QuestionEntity> questions, String name)
	{
		mQuestions = questions;
		mName = name;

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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final int index = position;

		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.item_ssl_tpdetail_que_report, null);

			holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
			holder.tvAnswer = (TextView) convertView.findViewById(R.id.tv_answer);
			holder.tvFrate = (TextView) convertView.findViewById(R.id.tv_frate);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		QuestionEntity item = mQuestions.get(position);

		// Stays empty for type 5 questions, so their answer cell shows nothing.
		String answer = "";
		if (item.getType() != 5)
		{
			answer = XxtUtil.getAnswerString(mContext, item.getType(), item.getAnswer());
		}

		holder.tvIndex.setText((position + 1) + ".");
		holder.tvAnswer.setText(answer);
		// The string resource is filled with the wrong-answer count first and the exam count
		// second.
		holder.tvFrate.setText(mContext.getString(R.string.suishenlian_error_people_count,
				item.getFAnswerCount(), item.getExamCount()));

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, CheckPaperActivity.class);
				intent.putExtra("extra_paper_id", mPaperId);
				intent.putExtra("extra_name", mName);
				// Converts the 0-based row position to a 1-based index, e.g. the first row opens
				// index 1.
				intent.putExtra("extra_paper_index", (index + 1));

				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvIndex;
		public TextView tvAnswer;
		public TextView tvFrate;
	}
}
