/*
 * Feeds a list of patrol tasks in one of two layouts, chosen by the type passed to
 * setPatrolPoints. Type 0 puts two tasks side by side in each row, each with a round thumbnail, a
 * time range and a coloured state. Type 1 shows one task per row as a history entry. getCount,
 * getView and the click listeners all read the same task list and type field, so the list and its
 * type are set together before rows are drawn. Tapping a type 0 thumbnail opens
 * PatrolTodayDetailActivity with that task's new task ID and image. Tapping a type 1 row opens
 * PatrolDetailActivity with its task ID and image.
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
import com.renrarix.scjy.data.entity.accesscontrol.PatrolTaskEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.accesscontrol.PatrolDetailActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.PatrolTodayDetailActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class PatrolListAdapter extends BaseAdapter{

	/**
	 * Starts empty, so getCount returns 0 until setPatrolPoints is called; each call replaces this
	 * reference with the caller's list.
	 */
	private List<PatrolTaskEntity> mPatrolTasks = new ArrayList<PatrolTaskEntity>();
    private LayoutInflater mLayoutInflater;
    private BaseActivity mBaseActivity;
    /**
     * Layout mode, 0 by default: 0 gives paired rows and 1 gives history rows; any other value
     * counts one row per task but inflates no layout.
     */
    private int mType;
    
	public PatrolListAdapter(BaseActivity context) 
	{
		mBaseActivity = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPatrolPoints(List<PatrolTaskEntity> patrolTasks,int type)
	{
		mPatrolTasks = patrolTasks;
		mType = type;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count;
		// For type 0 the count is size/2 rounded up: 5 tasks give 5/2 = 2, plus 1 for the
		// remainder, so 3 rows, and the last row holds task 4 alone.
		if(mType == 0)
		{
			// two tasks per row
			count = (mPatrolTasks.size() / 2) + (mPatrolTasks.size() % 2 > 0 ? 1 : 0);
		}
		else if(mType == 1)
		{
			count = mPatrolTasks.size();
		}
		else
		{
			count = mPatrolTasks.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mPatrolTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Views are looked up once per inflated row and cached in the tag. Type 1 reuses tvName1,
		// tvName2, tvName3 and tvTime1 for its task name, real name, patrol name and time views.
		if(convertView == null)
		{
			vh = new ViewHolder();
			if(mType == 0)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_patrol_sign_list, null);
				vh.div1 = (DynamicImageView) convertView.findViewById(R.id.div1);
				vh.div2 = (DynamicImageView) convertView.findViewById(R.id.div2);
				vh.tvName1 = (TextView) convertView.findViewById(R.id.tv_name1);
				vh.tvName2 = (TextView) convertView.findViewById(R.id.tv_name2);
				vh.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
				vh.tvTime2 = (TextView) convertView.findViewById(R.id.tv_time2);
				vh.tvState1 = (TextView) convertView.findViewById(R.id.tv_state1);
				vh.tvState2 = (TextView) convertView.findViewById(R.id.tv_state2);
				vh.tvPatrolName1 = (TextView) convertView.findViewById(R.id.tv_patrol_name1);
				vh.tvPatrolName2 = (TextView) convertView.findViewById(R.id.tv_patrol_name2);
			}
			else if(mType == 1)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_patrol_history, null);
				vh.tvName1 = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tvName2 = (TextView) convertView.findViewById(R.id.tv_real_name);
				vh.tvName3 = (TextView) convertView.findViewById(R.id.tv_patrol_name);
				vh.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time);
			}
			convertView.setTag(vh);
		}
		
		vh = (ViewHolder) convertView.getTag();
		// In type 1 this is the row's task; type 0 rows instead read tasks position*2 and
		// position*2+1.
		final PatrolTaskEntity item = mPatrolTasks.get(position);
		if(mType == 0)
		{
			// The left slot shows task position*2. State 0 picks the ac_sign_patrol_undo text in
			// red, and any other state picks ac_sign_patrol_do in grey.
			vh.tvName1.setText(mPatrolTasks.get(position * 2).getTaskName());
			vh.tvPatrolName1.setText(mBaseActivity.getString(R.string.ac_patrol_patrol_name,mPatrolTasks.get(position * 2).getPatrolName()));
			vh.tvTime1.setText(mPatrolTasks.get(position * 2).getTaskBeginTime() + "-" + mPatrolTasks.get(position * 2).getTaskEndTime());
			vh.tvState1.setText(mPatrolTasks.get(position * 2).getTaskState() == 0 ? R.string.ac_sign_patrol_undo : R.string.ac_sign_patrol_do);
			vh.tvState1.setTextColor(mPatrolTasks.get(position * 2).getTaskState() == 0 ? mBaseActivity.getResources().getColor(R.color.red) : mBaseActivity.getResources().getColor(R.color.gray_text));
			// The thumbnail is sized to the screen width in both directions and drawn round on the
			// album background. It is passed to addBroadcastView before its image is requested.
			vh.div1.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			vh.div1.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
			vh.div1.setBackgroundResource(R.drawable.bg_album);
			vh.div1.setImageType(ImageTask.ImageType.ROUND);
	        mBaseActivity.addBroadcastView(vh.div1);
	        String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity,mPatrolTasks.get(position * 2).getImg(), 33, false);
	        vh.div1.requestImage(imageUrl);
	        // The right slot exists only while index position*2+1 is in range. With 5 tasks, row 2
	        // checks 5 < 5, which fails, so the else branch blanks the texts and hides div2 while
	        // keeping its space.
	        if(position * 2 + 1 < mPatrolTasks.size())
			{
	        	vh.tvName2.setText(mPatrolTasks.get(position * 2 + 1).getTaskName());
	        	vh.tvPatrolName2.setText(mBaseActivity.getString(R.string.ac_patrol_patrol_name,mPatrolTasks.get(position * 2 + 1).getPatrolName()));
		        vh.tvTime2.setText(mPatrolTasks.get(position * 2 + 1).getTaskBeginTime() + "-" + mPatrolTasks.get(position * 2 + 1).getTaskEndTime());
		        vh.tvState2.setText(mPatrolTasks.get(position * 2 + 1).getTaskState() == 0 ? R.string.ac_sign_patrol_undo : R.string.ac_sign_patrol_do);
		        vh.tvState2.setTextColor(mPatrolTasks.get(position * 2 + 1).getTaskState() == 0 ? mBaseActivity.getResources().getColor(R.color.red) : mBaseActivity.getResources().getColor(R.color.gray_text));
		        vh.div2.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		        vh.div2.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
				vh.div2.setBackgroundResource(R.drawable.bg_album);
				vh.div2.setImageType(ImageTask.ImageType.ROUND);
				// Visibility is set back explicitly because a recycled row may have had div2
				// hidden by the else branch below.
				vh.div2.setVisibility(View.VISIBLE);
				mBaseActivity.addBroadcastView(vh.div2);
				String imageUrl2 = XxtUtil.getGZImageUrl(mBaseActivity,mPatrolTasks.get(position * 2 + 1).getImg(), 33, false);
		        vh.div2.requestImage(imageUrl2);
		        
			}
			else
			{
				// Clearing the texts keeps a recycled row from still showing the previous pair's
				// right-hand task.
				vh.tvName2.setText("");
				vh.tvPatrolName2.setText("");
				vh.tvTime2.setText("");
				vh.tvState2.setText("");
				vh.div2.setVisibility(View.INVISIBLE);
			}
		}
		else if(mType == 1)
		{
			// The task name line is removed entirely when the name is empty, so no blank gap is
			// left.
			vh.tvName1.setVisibility(StringUtil.isEmpty(item.getTaskName()) ? View.GONE : View.VISIBLE);
			vh.tvName1.setText(item.getTaskName());
			vh.tvName3.setText(mBaseActivity.getString(R.string.ac_patrol_patrol_name,item.getPatrolName()));
			vh.tvTime1.setText(mBaseActivity.getString(R.string.ac_sign_patrol_time, item.getCreateTime()));
			// The real-name line appears only when ShareManager.havePatrolPointPower returns true
			// for the SN from GlobalManager.
			vh.tvName2.setVisibility(ShareManager.havePatrolPointPower(mBaseActivity,GlobalManager.getSN(mBaseActivity)) ? View.VISIBLE : View.GONE);
			vh.tvName2.setText(mBaseActivity.getString(R.string.ac_sign_patrol_person, item.getRealName()));
		}
		
		// Listeners are reattached on every bind, so a recycled row opens the task it now shows
		// rather than the one it was first built for.
		if(mType == 0)
		{
			vh.div1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mBaseActivity, PatrolTodayDetailActivity.class);
					intent.putExtra("extra_patrol_id", mPatrolTasks.get(position * 2).getNewTaskID());
					intent.putExtra("extra_img_id", mPatrolTasks.get(position * 2).getImg());
					mBaseActivity.startActivity(intent);
				}
			});
			
			if(position * 2 + 1 < mPatrolTasks.size())
			{
				vh.div2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mBaseActivity, PatrolTodayDetailActivity.class);
						intent.putExtra("extra_patrol_id", mPatrolTasks.get(position * 2 + 1).getNewTaskID());
						intent.putExtra("extra_img_id", mPatrolTasks.get(position * 2 + 1).getImg());
						mBaseActivity.startActivity(intent);
					}
				});
			}
			else
			{
				// Removes any listener left on a recycled row, so tapping the hidden right slot
				// does nothing.
				vh.div2.setOnClickListener(null);
			}
		}
		else if(mType == 1)
		{
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mBaseActivity, PatrolDetailActivity.class);
					intent.putExtra("extra_patrol_id", item.getTaskID());
					intent.putExtra("extra_img_id", item.getImg());
					mBaseActivity.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Shared by both layouts; each layout fills only its own subset of fields, and the others stay
	 * null.
	 */
	public static class ViewHolder
	{
		public DynamicImageView div1;
		public DynamicImageView div2;
		public TextView tvName1;
		public TextView tvName2;
		public TextView tvTime1;
		public TextView tvTime2;
		public TextView tvState1;
        public TextView tvState2;
        public TextView tvPatrolName1;
        public TextView tvPatrolName2;
        public TextView tvName3;
	}
}
