/*
 * Lists each student's real name and score for one paper. The score string is parsed as an int,
 * and a negative value shows the uncompleted text. A tap checks the user id first and the score
 * second, toasting an error for either negative value. Otherwise it opens SPReportActivity with
 * type 2, that student's id, the paper id and the stored name.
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
import com.renrarix.scjy.data.entity.ssl.PaperStuEntity;
import com.renrarix.scjy.ui.activity.application.suishenlian.SPReportActivity;
import com.renrarix.scjy.util.android.NormalUtil;

import java.util.ArrayList;
import java.util.List;

public class SSLTPStuReportAdapter extends BaseAdapter
{
	private Context mContext;
	private long mPaperId;
	/**
	 * Starts empty so the list shows no rows before setStuPapers runs.
	 */
	private List<PaperStuEntity> mStuPapers = new ArrayList<PaperStuEntity>();
	private String mName;

	public LayoutInflater mLayoutInflater;

	public SSLTPStuReportAdapter(Context context, long paperId)
	{
		mContext = context;
		mPaperId = paperId;

		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The name is kept for the report screen opened on tap.
	 */
	public void setStuPapers(List<PaperStuEntity> StuPapers, String name)
	{
		mStuPapers = StuPapers;
		mName = name;

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mStuPapers.size();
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
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.item_ssl_tpdetail_stu_report, null);

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		final PaperStuEntity item = mStuPapers.get(position);

		holder.tvName.setText(item.getRealName());

		// a negative score marks a paper the student has not completed
		final int score = Integer.parseInt(item.getScore());

		if (score < 0)
		{
			holder.tvScore.setText(R.string.suishenlian_uncomplete);
		}
		else
		{
			// The raw score string, not the parsed int, fills the score text.
			holder.tvScore.setText(mContext.getString(R.string.suishenlian_score, item.getScore()));
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A negative user id is reported before a negative score, so a row with both shows
				// only the user-id error.
				if (item.getUserID() < 0)
				{
					NormalUtil.showToast(mContext, R.string.suishenlian_user_id_error);
				}
				else if (score < 0)
				{
					NormalUtil.showToast(mContext, R.string.suishenlian_tp_student_report_error);
				}
				else
				{
					Intent intent = new Intent(mContext, SPReportActivity.class);
					intent.putExtra("extra_type", 2);
					// The id is put as a long extra rather than an int, e.g. 42 becomes 42L.
					intent.putExtra("extra_user_id",
							Integer.valueOf(item.getUserID()).longValue());
					intent.putExtra("extra_name", mName);
					intent.putExtra("extra_paper_id", mPaperId);

					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvName;
		public TextView tvScore;
	}
}
