/*
 * Shows a list of timed message entries, each row with the recipient's avatar and name, the
 * message content and either its send time or a sent label. setTimings supplies the list and a
 * type flag that getView reads to pick which of the two time displays to use. Tapping a row opens
 * CreateTimingActivity with that entry's content, time and recipients as extras. Long-pressing a
 * row opens a menu, then a confirmation dialog, and only a confirmation reaches the registered
 * delete listener.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.TimingEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.timing.CreateTimingActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimingAdapter extends BaseAdapter
{
	public interface OnTimingDelListener
	{
		public void OnTimingDelete(TimingEntity item);
	}

	private BaseActivity		mContext;
	private LayoutInflater		mLayoutInflater;
	private int					mType;
	/**
	 * Replaced wholesale by setTimings; getCount reads its size, so it must not become null.
	 */
	private List<TimingEntity>	mTimings	= new ArrayList<TimingEntity>();
	/**
	 * Rebuilt on every row tap from the tapped entry's recipients and passed to the next screen as
	 * an extra.
	 */
	private List<PersonEntity>	mPersons	= new ArrayList<PersonEntity>();

	private OnTimingDelListener	mOnTimingDelListener;

	public TimingAdapter(BaseActivity context)
	{
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnTimingDelListener(OnTimingDelListener onTimingDelListener)
	{
		mOnTimingDelListener = onTimingDelListener;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy. Type 0 shows each entry's send
	 * time, and any other value shows the sent-success label. notifyDataSetChanged makes the list
	 * redraw with the new data.
	 */
	public void setTimings(List<TimingEntity> timings, int type)
	{
		mTimings = timings;
		mType = type;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mTimings.size();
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

	public static class ViewHolder
	{
		public DynamicImageView	divAvatar;
		public TextView			tvName;
		public TextView			tvTime;
		public ImageView		ivTime;
		public TextView			tvContent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_timing, null);
			holder.divAvatar = (DynamicImageView) convertView.findViewById(R.id.div_photo);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ivTime = (ImageView) convertView.findViewById(R.id.iv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		}
		final TimingEntity item = mTimings.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String url = XxtUtil.getAvatarUrl(mContext, item.getRecObject(), true);
		mContext.addBroadcastView(holder.divAvatar);

		// Setting the default resource first means a recycled row shows the placeholder, not the
		// previous entry's avatar, until the requested image arrives.
		int resId = XxtUtil.getDefaultAvatarResid(mContext, item.getRecObject());
		holder.divAvatar.setImageResource(resId);
		holder.divAvatar.setDefaultSrcResId(resId);
		holder.divAvatar.setImageType(ImageTask.ImageType.ROUND);
		holder.divAvatar.requestImage(url);

		holder.tvName.setText(item.getRecName());

		if (mType == 0)
		{
			String time = item.getSendTime();
			// Drops the last three characters of the send time, so a 19-character value shows as
			// its first 16. A value shorter than three characters makes substring throw.
			holder.tvTime.setText(time.substring(0, time.length() - 3));
			holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.timing_blue));
			holder.ivTime.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tvTime.setText(R.string.timing_send_success);
			holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.gray));
			holder.ivTime.setVisibility(View.INVISIBLE);
		}

		holder.tvContent.setText(item.getContent());

		// 长按删除
		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				showItemDialog(item);
				return true;
			}
		});
		// 点击修改
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mPersons.clear();
				// Recipients are rebuilt from the entry's stored recipient object and name.
				mPersons = NormalUtil.getPersonBySends(mTimings.get(position).getRecObject(), mTimings.get(position).getRecName());
				Intent intent = new Intent(mContext, CreateTimingActivity.class);
				intent.putExtra("extra_type", 1);
				intent.putExtra("extra_content", item.getContent());
				intent.putExtra("extra_date_time", item.getSendTime());
				// 人员
				intent.putExtra("extra_persons", (Serializable) mPersons);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private void showItemDialog(final TimingEntity item)
	{
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			// Every choice in the menu leads to the delete confirmation, whatever the value of
			// which.
			public void onClick(DialogInterface dialog, int which)
			{
				showDelDialog(item);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(item.getRecName());
		String[] strs = mContext.getResources().getStringArray(R.array.timing_delete_type);
		builder.setItems(strs, listener);
		builder.create().show();
	}

	private void showDelDialog(final TimingEntity item)
	{
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// setOnTimingDelListener must have been called before the user confirms, because
				// the listener is called without a null check.
				mOnTimingDelListener.OnTimingDelete(item);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.timing_title_delete_prompt);
		builder.setPositiveButton(R.string.confirm, listener);
		// With a null listener, the cancel button only dismisses the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
}
