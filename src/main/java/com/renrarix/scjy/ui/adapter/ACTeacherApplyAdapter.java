/*
 * Binds ApplyInfoEntity records to rows with name, time, state text, unread marker and a round
 * avatar, in three modes set through setApplyInfos. Mode 0 shows person applications and mode 1
 * shows visitor-style entries. Mode 2 shows students with their enter or leave time. The mode
 * picks the name and time fields, the state wording, the avatar URL source and the detail screen
 * opened on a tap.
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.accesscontrol.ACStudentDetail;
import com.renrarix.scjy.ui.activity.application.accesscontrol.OrderDetailActiviry;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class ACTeacherApplyAdapter extends BaseAdapter {

	private List<ApplyInfoEntity>	mApplyInfos	= new ArrayList<ApplyInfoEntity>();
	private BaseActivity			mContext;
	private LayoutInflater			mLayoutInflater;
	/**
	 * Mode from setApplyInfos, read on every bind and in the click handler, so changing it takes
	 * effect only through setApplyInfos' redraw.
	 */
	private int						mType;

	public ACTeacherApplyAdapter(BaseActivity context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	public void setApplyInfos(List<ApplyInfoEntity> applyInfos, int type) {
		mApplyInfos = applyInfos;
		mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mApplyInfos.size();
	}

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
		// Inflates only when no recycled row is given, and caches the holder in the tag for later
		// binds.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ac_info_list, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.ivState = (ImageView) convertView.findViewById(R.id.iv_state);
			holder.divAvatar = (DynamicImageView) convertView.findViewById(R.id.div_avatar);
			convertView.setTag(holder);
		}
		final ApplyInfoEntity item = mApplyInfos.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Mode 2 rows show the student name; every other mode shows the person name.
		if (mType != 2) {
			holder.tvName.setText(item.getPersonName());
		} else {
			holder.tvName.setText(item.getStudentName());
		}
		if (mType == 2) {
			// In mode 2 the time comes from the in/out type: 1 shows the enter time, any other
			// value the leave time. Other modes show the creation date.
			holder.tvDate.setText(item.getPersonOutInType() == 1 ? item.getEnterTime() : item.getLeaveTime());
		} else {
			holder.tvDate.setText(item.getCreateDate());
		}
		// Mode 1 maps apply states 0 to 3 to enter, agreed, refused and out texts. Mode 0 maps 0
		// to 4 and -1 to its own wording. Mode 2 ignores the apply state and uses the in/out type.
		// Unlisted values set no state text.
		if (mType == 1) {
			if (item.getApplyState() == 0) {
				holder.tvState.setText(R.string.ac_apply_enter);
			} else if (item.getApplyState() == 1) {
				holder.tvState.setText(R.string.ac_visitor_agree);
			} else if (item.getApplyState() == 2) {
				holder.tvState.setText(R.string.ac_visitor_refuse);
			} else if (item.getApplyState() == 3) {
				holder.tvState.setText(R.string.ac_apply_out);
			}
		} else if (mType == 0) {
			if (item.getApplyState() == 0) {
				holder.tvState.setText(R.string.ac_t_apply_untreated);
			} else if (item.getApplyState() == 1) {
				holder.tvState.setText(R.string.ac_t_apply_agree);
			} else if (item.getApplyState() == 2) {
				holder.tvState.setText(R.string.ac_t_apply_refuse);
			} else if (item.getApplyState() == 3) {
				holder.tvState.setText(R.string.ac_apply_enter);
			} else if (item.getApplyState() == 4) {
				holder.tvState.setText(R.string.ac_apply_out);
			} else if (item.getApplyState() == -1) {
				holder.tvState.setText(R.string.ac_apply_cancel);
			}
		} else if (mType == 2) {
			if (item.getPersonOutInType() == 1) {
				holder.tvState.setText(R.string.ac_apply_enter);
			} else if (item.getPersonOutInType() == 2) {
				holder.tvState.setText(R.string.ac_apply_out);
			}
		}
		// Unlike the express list, the unread marker depends only on teacherIsRead, in every mode.
		holder.ivState.setVisibility(item.getTeacherIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
		// The default background always comes from the person SN, even in mode 2, where the remote
		// avatar uses the student SN.
		int defResid = XxtUtil.getDefaultAvatarResid(mContext, item.getPersonSN());
		holder.divAvatar.setBackgroundResource(defResid);
		// Stays empty when the mode is not 0, 1 or 2. Only the URL source differs by mode.
		String avatarUrl = "";
		if (mType == 0)
			avatarUrl = XxtUtil.getAvatarUrl(mContext, item.getPersonSN(), true);
		else if (mType == 1)
			avatarUrl = XxtUtil.getGZImageUrl(mContext, item.getPersonImgUrl(), 33, true);
		else if (mType == 2)
			avatarUrl = XxtUtil.getAvatarUrl(mContext, item.getStudentSn(), true);
		mContext.addBroadcastView(holder.divAvatar);
		holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		holder.divAvatar.requestImage(avatarUrl);
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Modes 0 and 1 open the same order detail screen and pass the mode as
				// "extra_type". Mode 2 opens the student detail screen with the in/out type. Other
				// modes do nothing.
				switch (mType) {
				case 0: {
					Intent intent = new Intent(mContext, OrderDetailActiviry.class);
					intent.putExtra("extra_entity", item);
					intent.putExtra("extra_type", mType);
					mContext.startActivity(intent);
				}
					break;
				case 1: {
					Intent intent = new Intent(mContext, OrderDetailActiviry.class);
					intent.putExtra("extra_entity", item);
					intent.putExtra("extra_type", mType);
					mContext.startActivity(intent);
				}
					break;
				case 2: {
					Intent intent = new Intent(mContext, ACStudentDetail.class);
					intent.putExtra("extra_entity", item);
					intent.putExtra("extra_student_type", item.getPersonOutInType());
					mContext.startActivity(intent);
				}
					break;
				default: {
					break;
				}
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public DynamicImageView	divAvatar;
		public TextView			tvName;
		public TextView			tvDate;
		public TextView			tvState;
		public ImageView		ivState;
	}

}
