/*
 * Shows one class button per ABGroupEntity. A tap first reports the class id and name to the
 * OnTPReportTypeListener. It then clears the check flag on every entry and sets it on the tapped
 * one. In TYPE_TPREPORT mode the tap then opens TPDetailReportActivity for that class with the
 * stored test paper. In TYPE_TPDETAILREPORT mode it redraws the list so the selected state moves
 * to the new button.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ABGroupEntity;
import com.renrarix.scjy.data.entity.TestPaperEntity;
import com.renrarix.scjy.ui.activity.application.suishenlian.TPDetailReportActivity;

import java.util.ArrayList;
import java.util.List;

public class SSLReportClassAdapter extends BaseAdapter
{
	/**
	 * Values for mType, chosen at construction.
	 */
	public static final int TYPE_TPREPORT = 0;
	public static final int TYPE_TPDETAILREPORT = 1;

	private List<ABGroupEntity> mABGroupLists = new ArrayList<ABGroupEntity>();
	private Context mContext;
	/**
	 * Called on every tap without a null check, so it must be set before the list can be clicked.
	 */
	private OnTPReportTypeListener mOnTPReportTypeListener;
	private TestPaperEntity mTestPapers;
	private int mType;

	public LayoutInflater mLayoutInflater;

	public SSLReportClassAdapter(Context context, TestPaperEntity testPapers, int type)
	{
		mContext = context;

		mTestPapers = testPapers;
		mType = type;

		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnTPReportTypeListener(OnTPReportTypeListener onTPReportTypeListener)
	{
		mOnTPReportTypeListener = onTPReportTypeListener;
	}

	public void setABGroupLists(List<ABGroupEntity> ABGroupLists)
	{
		mABGroupLists = ABGroupLists;

		notifyDataSetChanged();
	}

	/**
	 * Assigns a fresh empty list rather than clearing the caller's list.
	 */
	public void clearABGroupLists()
	{
		mABGroupLists = new ArrayList<ABGroupEntity>();

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mABGroupLists.size();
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

			convertView = mLayoutInflater.inflate(R.layout.item_ssl_report_class, null);

			holder.btClass = (Button) convertView.findViewById(R.id.rb_class);

			convertView.setTag(holder);
		}

		final ABGroupEntity item = mABGroupLists.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.btClass.setText(item.getName());

		// Selection is drawn from the check flag only in TYPE_TPDETAILREPORT mode.
		if (mType == 1)
		{
			holder.btClass.setSelected(item.isCheck());
		}

		holder.btClass.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener runs before the check flags change, so it can still see the
				// previous selection.
				mOnTPReportTypeListener.OnTPReportType(item.getClassID(), item.getName());

				// After this loop and the next line exactly one entry is checked.
				for (ABGroupEntity ABGroup : mABGroupLists)
				{
					if (ABGroup.isCheck())
					{
						ABGroup.setCheck(false);
					}
				}
				item.setCheck(true);

				if (mType == TYPE_TPREPORT)
				{
					Intent intent = new Intent(mContext, TPDetailReportActivity.class);
					intent.putExtra("extra_paper", mTestPapers);
					intent.putExtra("extra_class_id", item.getClassID());
					intent.putExtra("extra_class_name", item.getName());

					mContext.startActivity(intent);
				}
				else if (mType == TYPE_TPDETAILREPORT)
				{
					// Redrawing makes the old button lose and the tapped button gain its selected
					// state.
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public Button btClass;
	}

	public interface OnTPReportTypeListener
	{
		void OnTPReportType(int classId, String name);
	}
}
