/*
 * Lists stored patrol records one per row, showing the point ID, the batch number printed as a
 * date-time, and a state label. Rows in state 0 are grey, show the ac_patrol_wait label and ignore
 * taps. Any other state shows the ac_patrol_fail label in red with an arrow. For those rows a tap
 * offers a resend and a long press offers deletion. Both dialogs change stored records through
 * PatrolInfoResultSet, and the resend also goes through PatrolInfoSet. Each then sends a broadcast
 * whose action is built by BroadcastManager.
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
import com.renrarix.scjy.data.database.patrol.PatrolInfoResultSet;
import com.renrarix.scjy.data.database.patrol.PatrolInfoSet;
import com.renrarix.scjy.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PatrolUploadAdapter extends BaseAdapter{

	private List<PatrolInfoEntity> mPatrols = new ArrayList<PatrolInfoEntity>();
	private LayoutInflater mLayoutInflater;
	private BaseActivity mContext;
	
	public PatrolUploadAdapter(BaseActivity context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the list reference and redraws; the caller's list is used directly as the backing
	 * data.
	 */
	public void setmPatrols(List<PatrolInfoEntity> mPatrols) {
		this.mPatrols = mPatrols;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPatrols.size();
	}

	/**
	 * getItem returns null and getItemId returns 0, so row data is reachable only inside getView
	 * and the listeners it captures.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null)
		{
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_patrol_upload,null);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			vh.iv = (ImageView) convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(vh);
		}
		final PatrolInfoEntity item = mPatrols.get(position);
		vh = (ViewHolder) convertView.getTag();
		// Appending "" turns the numeric point ID into a String for the format argument.
		vh.tvName.setText(mContext.getString(R.string.ac_patrol_id, item.getPatrolPointID() + ""));
		// The batch number is treated as epoch milliseconds and printed as yyyy-MM-dd HH:mm:ss.
		vh.tvTime.setText(mContext.getString(R.string.ac_patrol_time2,TimeUtil.getFormatTimeByTimeMillis(item.getBatchNumber(),"yyyy-MM-dd HH:mm:ss")));
		String state;
		vh.tvState.setTextColor(item.getPatrolState() == 0 ? mContext.getResources().getColor(R.color.gray_text) : mContext.getResources().getColor(R.color.red));
		if(item.getPatrolState() == 0)
			state = mContext.getString(R.string.ac_patrol_wait);
		else
			state = mContext.getString(R.string.ac_patrol_fail);
		vh.tvState.setText(mContext.getString(R.string.ac_patrol_state, state));
		// INVISIBLE rather than GONE keeps the row's spacing the same while marking only the rows
		// that react to taps.
		vh.iv.setVisibility(item.getPatrolState() == 0 ? View.INVISIBLE : View.VISIBLE);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.getPatrolState() != 0)
					showResendDialog(item);
			}
		});
		// Returning true only for a non-zero state consumes the long press when the delete dialog
		// opens; for state 0 it returns false and leaves the event unhandled.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(item.getPatrolState() != 0)
					showDelDialog(item);
				return item.getPatrolState() != 0;
			}
		});
		return convertView;
	}
	
	/**
	 * The message shows the stored error reason. Confirming deletes the record and re-inserts its
	 * point ID, batch number, note and photo paths through insertPublishNew, then broadcasts
	 * action 26.
	 */
	private void showResendDialog(final PatrolInfoEntity item)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PatrolInfoResultSet.deletePatrolInfo(mContext, item);
				PatrolInfoSet.insertPublishNew(mContext, item.getPatrolPointID(), item.getBatchNumber(), item.getNote(), item.getPhotoPaths());
				Intent intent = new Intent(BroadcastManager.getFullAction(mContext, 26));
				mContext.sendBroadcast(intent);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(mContext.getString(R.string.ac_patrol_upload_err,item.getErrReason()));
		builder.setPositiveButton(R.string.resend, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
	
	/**
	 * Confirming removes the record and broadcasts action 28; Cancel has no listener and only
	 * closes the dialog.
	 */
	private void showDelDialog(final PatrolInfoEntity item)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PatrolInfoResultSet.deletePatrolInfo(mContext, item);
				Intent intent = new Intent(BroadcastManager.getFullAction(mContext, 28));
				mContext.sendBroadcast(intent);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.ac_patrol_delete_prompt);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
	
	public static class ViewHolder
	{
		public TextView tvName;
		public TextView tvTime;
		public TextView tvState;
		public ImageView iv;
	}
}
