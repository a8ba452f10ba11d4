/*
 * Binds a list of PersonEntity rows, each showing an avatar, a name and either a course name or a
 * check button, depending on XxtUtil.isTeacherAccount. The checked state lives on each
 * PersonEntity. The check button, or a row click on a teacher account, flips that flag, redraws
 * the list and then tells the OnAbListener. The mode given to setPersons decides whether avatar
 * clicks are wired (mode 0). It also decides whether a row click on a non-teacher account selects
 * the person (mode 2) or sends a message (any other mode).
 */
package com.renrarix.scjy.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class ABPersonalAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until setPersons is called. setPersons stores the
	 * caller's list itself, so check toggles change the caller's own entities.
	 */
	private List<PersonEntity>	mPersons	= new ArrayList<PersonEntity>();
	private LayoutInflater		mLayoutInflater;
	private BaseActivity		mBaseActivity;
	private OnAbListener		mOnAbListener;
	/**
	 * Mode from setPersons. For teachers, 0 adds avatar clicks; for non-teachers, 2 selects on row
	 * click and other values send a message.
	 */
	private int					mType;

	public ABPersonalAdapter(BaseActivity baseActivity) {
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnAbListener(OnAbListener listener) {
		mOnAbListener = listener;
	}

	/**
	 * Stores the list and the mode together, then redraws so every visible row is rebound under
	 * the new mode.
	 */
	public void setPersons(List<PersonEntity> persons, int type) {
		mType = type;
		mPersons = persons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPersons.size();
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
		// A new row is inflated only when no recycled view is given. Its holder is kept in the
		// view tag so later binds skip findViewById.
		if (null == convertView) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_abpersonal, null);
			holder.divAvatar = (DynamicImageView) convertView.findViewById(R.id.div_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvCoursename = (TextView) convertView.findViewById(R.id.tv_coursename);
			holder.ibCheck = (ImageButton) convertView.findViewById(R.id.ib_check);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final PersonEntity item = mPersons.get(position);
		// The default avatar resource for this SN is always set as the background. It also decides
		// below whether a remote image is loaded at all.
		int defResId = XxtUtil.getDefaultAvatarResid(mBaseActivity, item.getSN());
		holder.divAvatar.setBackgroundResource(defResId);
		// department and class avatars only show the default background
		if (XxtUtil.isKindergarten(mBaseActivity)) {
			// Kindergarten accounts use separate department and class drawables, so the comparison
			// must use the kid variants.
			if (defResId == R.drawable.bg_dept_avatar_kid || defResId == R.drawable.bg_class_avatar_kid) {
				// Clears any image a recycled row may still show from the person it displayed
				// before.
				holder.divAvatar.setImageBitmapNull();
			} else {
				String avatarUrl = XxtUtil.getAvatarUrl(mBaseActivity, item.getSN(), true);
				// The view is registered with the hosting activity before the circular image
				// request is made.
				mBaseActivity.addBroadcastView(holder.divAvatar);
				holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divAvatar.requestImage(avatarUrl);
			}
		} else {
			if (defResId == R.drawable.bg_dept_avatar || defResId == R.drawable.bg_class_avatar) {
				holder.divAvatar.setImageBitmapNull();
			} else {
				String avatarUrl = XxtUtil.getAvatarUrl(mBaseActivity, item.getSN(), true);
				mBaseActivity.addBroadcastView(holder.divAvatar);
				holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divAvatar.requestImage(avatarUrl);
			}
		}
		holder.tvName.setText(item.getRealName());
		// Non-teacher accounts see the course name with no check button. Teacher accounts get the
		// check button instead of the course name.
		if (!XxtUtil.isTeacherAccount(mBaseActivity)) {
			holder.tvCoursename.setVisibility(View.VISIBLE);
			holder.tvCoursename.setText(item.getCourseName());
			holder.ibCheck.setVisibility(View.GONE);
		} else {
			holder.tvCoursename.setVisibility(View.GONE);
			holder.ibCheck.setVisibility(View.VISIBLE);
			// Only the checked icon has a kindergarten variant; both account kinds share the
			// unchecked icon.
			holder.ibCheck.setBackgroundResource(item.isChecked() ? (XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_checked_kid
					: R.drawable.ic_checked)
					: R.drawable.ic_unchecked);
			holder.ibCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is flipped on the entity first, so the redraw shows the new icon
					// and the listener reads the updated state.
					item.setChecked(!item.isChecked());
					notifyDataSetChanged();
					if (null != mOnAbListener)
						mOnAbListener.onNotifyCheckStatusChanged();
				}
			});
			// Avatar clicks report the person only in mode 0; no avatar listener is set in other
			// modes.
			if (mType == 0) {
				holder.divAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != mOnAbListener)
							mOnAbListener.onClickAvatar(item);
					}
				});
			}
		}
		// On teacher accounts a row click acts like the check button. On other accounts it goes to
		// the listener as a selection in mode 2, or as a send-message request otherwise.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (XxtUtil.isTeacherAccount(mBaseActivity)) {
					item.setChecked(!item.isChecked());
					notifyDataSetChanged();
					if (null != mOnAbListener)
						mOnAbListener.onNotifyCheckStatusChanged();
				} else {
					if (null != mOnAbListener) {
						if (mType == 2)
							mOnAbListener.onSelectPerson(item);
						else
							mOnAbListener.onSendMessage(item);
					}
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public DynamicImageView	divAvatar;
		public TextView			tvName;
		public TextView			tvCoursename;
		public ImageButton		ibCheck;
	}

}
