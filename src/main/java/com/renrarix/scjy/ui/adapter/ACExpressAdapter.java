/*
 * Binds ExpressEntity records to rows showing a name, a creation date, a round avatar, a
 * pickup-state text and an unread marker. The mode passed to setExpresss chooses whose name and
 * avatar appear: the person in mode 1, the staff member otherwise. It also picks the
 * not-yet-collected text and whether the unread marker can show. Tapping a row opens
 * MailInfoActivity with the entity and the same mode.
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
import com.renrarix.scjy.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.accesscontrol.MailInfoActivity;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class ACExpressAdapter extends BaseAdapter {

	/**
	 * Empty until setExpresss is called, so the list shows no rows before then.
	 */
	private List<ExpressEntity>	mExpresss	= new ArrayList<ExpressEntity>();
	private BaseActivity		mContext;
	private LayoutInflater		mLayoutInflater;
	/**
	 * Mode from setExpresss. 1 shows the person, 2 uses the teacher wording and allows the unread
	 * marker, and every mode is forwarded to the detail screen.
	 */
	private int					mType;

	public ACExpressAdapter(BaseActivity context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	public void setExpresss(List<ExpressEntity> expresss, int type) {
		mExpresss = expresss;
		mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mExpresss.size();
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
		final ExpressEntity item = mExpresss.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvDate.setText(item.getCreateDate());
		// Mode 1 takes name, default avatar and avatar URL from the person fields; every other
		// mode uses the staff fields.
		if (mType == 1) {
			holder.tvName.setText(item.getPersonName());
			int defResId = XxtUtil.getDefaultAvatarResid(mContext, item.getPersonSN());
			holder.divAvatar.setBackgroundResource(defResId);
			String avatarUrl = XxtUtil.getAvatarUrl(mContext, item.getPersonSN(), true);
			mContext.addBroadcastView(holder.divAvatar);
			holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
			holder.divAvatar.requestImage(avatarUrl);
		} else {
			holder.tvName.setText(item.getStaffName());
			int defResId = XxtUtil.getDefaultAvatarResid(mContext, item.getStaffSN());
			holder.divAvatar.setBackgroundResource(defResId);
			String avatarUrl = XxtUtil.getAvatarUrl(mContext, item.getStaffSN(), true);
			mContext.addBroadcastView(holder.divAvatar);
			holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
			holder.divAvatar.requestImage(avatarUrl);
		}
		// An express state of 0 counts as not yet collected. Any other state is described by who
		// collected it.
		if (item.getExpressState() == 0) {
			holder.tvState.setText(mType == 2 ? R.string.ac_teacher_express_un_get : R.string.ac_express_un_get);
		} else {
			// The express type is a string parsed as an integer. 1, 2 and 3 select the teacher,
			// guardian and other wording; other values set no state text.
			if (Integer.parseInt(item.getExpressType()) == 1) {
				holder.tvState.setText(R.string.ac_express_get_teacher);
			} else if (Integer.parseInt(item.getExpressType()) == 2) {
				holder.tvState.setText(R.string.ac_express_get_guard);
			} else if (Integer.parseInt(item.getExpressType()) == 3) {
				holder.tvState.setText(R.string.ac_express_get_other);
			}
		}
		// The marker is visible only when the teacher has not read the item and the mode is 2. For
		// example, teacherIsRead 0 in mode 1 stays invisible.
		holder.ivState.setVisibility((item.getTeacherIsRead() == 0 && mType == 2) ? View.VISIBLE : View.INVISIBLE);
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MailInfoActivity.class);
				// The entity goes through the Intent as an extra under this key, and the mode goes
				// under "extra_express_type".
				intent.putExtra("extra_entity", item);
				intent.putExtra("extra_express_type", mType);
				mContext.startActivity(intent);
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
