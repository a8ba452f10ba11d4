/*
 * Lists test papers in a list view and routes each tap according to account type and score.
 * Teacher accounts see the course name and paper name, and a tap opens TPReportActivity with the
 * whole paper. Other accounts see the name alone when the score is negative, or the name with its
 * score otherwise. Their taps open PaperActivity or SPReportActivity with the paper id and name.
 * setTestPapers and clearTestPapers replace the backing list and trigger a redraw. getView reuses
 * rows through a ViewHolder kept in the view tag.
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
import com.renrarix.scjy.data.entity.TestPaperEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.suishenlian.PaperActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.SPReportActivity;
import com.renrarix.scjy.ui.activity.application.suishenlian.TPReportActivity;

import java.util.ArrayList;
import java.util.List;

public class SSLPaperAdapter extends BaseAdapter
{

	private Context mContext;
	public LayoutInflater mLayoutInflater;
	private List<TestPaperEntity> mTestPapers = new ArrayList<TestPaperEntity>();

	/**
	 * @param context
	 */
	public SSLPaperAdapter(Context context)
	{
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 名称：设置测试列表信息
	 * 
	 * @param testPapers
	 */
	public void setTestPapers(List<TestPaperEntity> testPapers)
	{
		// Keeps the caller's list by reference. It must be non-null because getCount reads its
		// size.
		mTestPapers = testPapers;

		notifyDataSetChanged();
	}
	
	public void clearTestPapers()
	{
		// Assigns a new empty list instead of clearing the old one, so a list passed earlier to
		// setTestPapers is left untouched.
		mTestPapers = new ArrayList<TestPaperEntity>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mTestPapers.size();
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
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.item_ssl_paper, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
			holder.tvCourse = (TextView) convertView.findViewById(R.id.tv_course);
			convertView.setTag(holder);
		}

		final TestPaperEntity item = mTestPapers.get(position);

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Rows alternate backgrounds by position: even positions use bg_ssx_list1 and odd ones use
		// bg_ssx_list2.
		if (position % 2 == 0)
		{
			convertView.setBackgroundResource(R.drawable.bg_ssx_list1);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.bg_ssx_list2);
		}
		// Padding is set after the background because setting a background drawable can replace
		// the view's padding with the drawable's own. The values are raw pixels, not dp.
		convertView.setPadding(0, 10, 0, 10);

		int score = item.getScore();

		if (XxtUtil.isTeacherAccount(mContext))
		{
			holder.tvScore.setVisibility(View.INVISIBLE);
			holder.tvCourse.setText("[" + item.getCourseName() + "]");
			holder.tvCourse.setTextColor(mContext.getResources().getColor(R.color.ssx_disable));
			holder.tvName.setText(item.getName());
			holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		else
		{
			// A negative score marks an untaken paper: no score or course is shown and the name
			// stays black. A score of 0 or more shows the formatted score and greys the name with
			// ssx_disable.
			if (score < 0)
			{
				holder.tvScore.setVisibility(View.INVISIBLE);
				holder.tvCourse.setVisibility(View.GONE);
				holder.tvName.setText(item.getName());
				holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			else
			{
				holder.tvScore.setVisibility(View.VISIBLE);
				// The score is passed as the format argument of the suishenlian_score string.
				holder.tvScore.setText(mContext.getString(R.string.suishenlian_score, score));
				holder.tvCourse.setVisibility(View.GONE);
				holder.tvName.setText(item.getName());
				holder.tvName.setTextColor(mContext.getResources().getColor(R.color.ssx_disable));
			}
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The account type is read again when the row is tapped, rather than captured at
				// bind time.
				if (XxtUtil.isTeacherAccount(mContext))
				{
					Intent intent = new Intent(mContext, TPReportActivity.class);
					intent.putExtra("extra_paper", item);
					mContext.startActivity(intent);
				}
				else
				{
					// Uses the same negative-score test as the binding. Untaken papers open
					// PaperActivity, and scored ones open SPReportActivity with extra_type set to
					// 1.
					if (item.getScore() < 0)
					{
						Intent intent = new Intent(mContext, PaperActivity.class);
						intent.putExtra("extra_paper_id", item.getId());
						intent.putExtra("extra_name", item.getName());
						mContext.startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(mContext, SPReportActivity.class);
						intent.putExtra("extra_paper_id", item.getId());
						intent.putExtra("extra_type", 1);
						intent.putExtra("extra_name", item.getName());
						mContext.startActivity(intent);
					}
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{

		public TextView tvName;
		public TextView tvScore;
		public TextView tvCourse;
	}

}
