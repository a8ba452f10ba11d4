/*
 * Lists one report row per question, numbered from 1 with alternating backgrounds, plus a mark
 * icon. mType selects one of two modes. In mode 0 a row shows the logged answer in red when empty,
 * hides the correct answer, and a tap opens PaperActivity for a result at the pager page holding
 * the question. In any other mode the user's answer is shown red when it differs from the correct
 * answer, the correct answer is shown except for type 5 questions, and a tap opens
 * CheckPaperActivity at that row. Mode 0 taps read mPaper's groups, so mPaper must be set before
 * rows are tapped.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ssl.PaperDetailEntity;
import com.renrarix.scjy.data.entity.ssl.QGroupEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.suishenlian.CheckPaperActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.PaperActivity;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SSLReportAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty so the list shows no rows until questions are supplied.
	 */
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();
	private PaperDetailEntity mPaper;
	private int mType;
	private long mPaperId;
	private String mName;

	public SSLReportAdapter(Context context, int type, long paperId, PaperDetailEntity paper,
			String name)
	{
		mPaper = paper;
		mType = type;
		mContext = context;
		mPaperId = paperId;
		mName = name;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so rows already on screen refresh
	 * only on a later notify or setPaper.
	 */
	public void setQuestions(List<QuestionEntity> questions)
	{
		mQuestions = questions;
	}

	/**
	 * Takes the rows from the paper itself, which keeps mQuestions and the mPaper used by the mode
	 * 0 lookup in step.
	 */
	public void setPaper(PaperDetailEntity paper)
	{
		mPaper = paper;
		mQuestions = mPaper.getQuestions();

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

		// A holder is built only when a row is inflated; recycled rows reuse the one stored in
		// their tag.
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_ssl_s_report, null);
			holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
			holder.tvUAnswer = (TextView) convertView.findViewById(R.id.tv_uanswer);
			holder.tvAnswer = (TextView) convertView.findViewById(R.id.tv_answer);
			holder.ivMark = (ImageView) convertView.findViewById(R.id.iv_mark);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Even positions get list1 and odd positions list2, so the first row uses list1.
		convertView
				.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_ssl_s_report_list1
						: R.drawable.bg_ssl_s_report_list2);

		final QuestionEntity item = mQuestions.get(position);

		holder.tvIndex.setText((position + 1) + ".");

		// In mode 0 the answer text comes from getAnswerLog, red and replaced by the empty-answer
		// string when it is empty.
		if (mType == 0)
		{
			holder.tvUAnswer
					.setTextColor(mContext
							.getResources()
							.getColor(
									StringUtil.isEmpty(item.getAnswerLog()) ? R.color.ssl_red
											: R.color.black));
			if (StringUtil.isEmpty(item.getAnswerLog()))
			{
				holder.tvUAnswer.setText(R.string.suishenlian_null_answer);
			}
			else
			{
				holder.tvUAnswer.setText(XxtUtil.getAnswerString(mContext, item.getType(),
						item.getAnswerLog()));
			}
		}
		else
		{
			// Outside mode 0 the colour comes from comparing getUAnswer with getAnswer: black when
			// equal, red otherwise.
			holder.tvUAnswer.setTextColor(mContext
					.getResources()
					.getColor(
							item.getUAnswer().equals(item.getAnswer()) ? R.color.black
									: R.color.ssl_red));
			if (StringUtil.isEmpty(item.getUAnswer()))
			{
				holder.tvUAnswer.setText(R.string.suishenlian_null_answer);
			}
			else
			{
				holder.tvUAnswer.setText(XxtUtil.getAnswerString(mContext, item.getType(),
						item.getUAnswer()));
			}
		}

		// The correct-answer line is hidden in mode 0 and for type 5 questions; INVISIBLE keeps
		// the row height.
		if (mType == 0)
		{
			holder.tvAnswer.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.tvAnswer.setVisibility(View.VISIBLE);

			if (item.getType() == 5)
			{
				holder.tvAnswer.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.tvAnswer.setVisibility(View.VISIBLE);
				holder.tvAnswer.setText(mContext.getString(
						R.string.suishenlian_rightanswer) +
						" " +
						XxtUtil.getAnswerString(mContext, item.getType(), item.getAnswer()));
			}
		}

		holder.ivMark.setVisibility(item.isMark() ? View.VISIBLE : View.INVISIBLE);

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mode 0 maps the row to a pager page; other modes open CheckPaperActivity at row
				// position plus 1.
				if (mType == 0)
				{
					List<QGroupEntity> groups = mPaper.getGroupQs();

					// Stays 0 when nothing matches, which opens page 1; if several entries match,
					// the last one wins. Example: groups [question 10, group 7, question 12] and
					// an item in group 7 give i = 1 and extra_index 2.
					int indexs = 0;

					// find the page that holds this question, either its group or the question itself
					for (int i = 0; i < groups.size(); i++)
					{
						QGroupEntity g = groups.get(i);
						if (g.getGroupId() > 0)
						{
							if (g.getGroupId() == item.getGroupId())
							{
								indexs = i;
							}
						}
						else
						{
							QuestionEntity q = (QuestionEntity) g;

							if (q.getQuestionId() == item.getQuestionId())
							{
								indexs = i;
							}
						}
					}

					Intent intent = new Intent(mContext, PaperActivity.class);
					intent.putExtra("extra_index", (indexs + 1));
					intent.putExtra("extra_type", 1);
					intent.putExtra("extra_paper", mPaper);
					intent.putExtra("extra_name", mName);

					((BaseActivity) mContext).startActivityForResult(
							intent, 1);
				}
				else
				{
					Intent intent = new Intent(mContext, CheckPaperActivity.class);
					intent.putExtra("extra_paper_id", mPaperId);
					intent.putExtra("extra_name", mName);
					intent.putExtra("extra_paper_index", (index + 1));

					mContext
							.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvIndex;
		public TextView tvUAnswer;
		public TextView tvAnswer;
		public ImageView ivMark;
	}
}
