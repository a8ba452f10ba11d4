/*
 * Shows groups of contacts as one flat ListView adapter. Each group takes getCount() rows in a
 * row: the first is drawn as a group header and the rest as that group's persons. Every position
 * lookup walks mGroups and adds up the counts until the running total passes the position, so
 * getItemViewType, getItemView and getGroupView all share that mapping. Header and row clicks
 * change check and open state on the entities themselves, then call notifyDataSetChanged and
 * report through OnAbListener. The int mode given to setGroups decides whether rows are checkable
 * or instead select a person.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ABGroupEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class ABGroupAdapter extends BaseAdapter
{
	private BaseActivity mBaseActivity;
	
	/**
	 * Starts empty so getCount and the row lookups return nothing before setGroups is called;
	 * setGroups stores the caller's list reference itself.
	 */
	private List<ABGroupEntity> mGroups		= new ArrayList<ABGroupEntity>();
	
	private LayoutInflater		mLayoutInflater;
	
	private OnAbListener		mOnAbListener;
	
	/**
	 * Mode from setGroups. 2 or 3 hides the check buttons and makes avatar and row clicks call
	 * onSelectPerson. 0 makes avatar clicks call onClickAvatar. In every mode other than 2 and 3,
	 * row clicks toggle the check.
	 */
	private int					mType;
	
	/**
	 * Values returned by getItemViewType; they must stay below getViewTypeCount so ListView can
	 * recycle each layout separately.
	 */
	private static final int	VIEW_GROUP				= 0;
	private static final int	VIEW_ITEM				= 1;
	
	/** 构造器
	 * @param baseActivity */
	public ABGroupAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/** 设置通讯录操作侦听
	 * @param onAbListener */
	public void setOnAbListener(OnAbListener onAbListener)
	{
		mOnAbListener = onAbListener;
	}
	
	/** 设置组信息
	 * @param groups
	 * @param type */
	public void setGroups(List<ABGroupEntity> groups, int type)
	{
		mType = type;
		mGroups = groups;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		int count = 0;
		for (ABGroupEntity item : mGroups)
		{
			// The row count is the sum of each group's own count, header rows included.
			count += item.getCount();
		}
		return count;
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
	public int getItemViewType(int position)
	{
		int count = 0;
		int size = mGroups.size();
		
		for (int i = 0; i < size; i++)
		{
			int subCount = mGroups.get(i).getCount();
			count += subCount;
			// Example: groups with counts 3 and 2 give rows 0 to 4. Position 3 fails the first
			// test (3 < 3) and passes at count 5 with subCount 2. Because 3 equals 5 - 2, it is
			// the second group's header, while position 4 is a person row.
			if (position < count)
			{
				/*
				 * 是否是分组
				 */
				return position > count - subCount ? VIEW_ITEM : VIEW_GROUP;
			}
		}
		// A position past the summed counts falls back to BaseAdapter's default type.
		return super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Two layouts are inflated, item_ab_group and item_ab_item. Reporting two types keeps
		// ListView from passing a header view back as convertView for a person row, or the
		// reverse.
		return 2;
	}
	
	/**
	 * Holds the views looked up at inflation for both layouts; fields a layout does not fill stay
	 * null, such as the avatar and second line for headers and the expand icon for persons.
	 */
	public static class ViewHolder
	{
		public DynamicImageView	divAvatar;
		
		public TextView			tvName;
		
		public ImageView		ivExpandIcon;
		
		public View				vLine;
		
		public View				vLine2;
		
		public ImageButton		ibCheck;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		
		/*
		 * 判断是分组还是内容
		 */
		if (type == VIEW_GROUP)
		{
			return getGroupView(position, convertView, parent);
		}
		else
		{
			return getItemView(position, convertView, parent);
		}
	}
	
	private View getItemView(int position, View convertView, ViewGroup parent)
	{
		PersonEntity data = null;
		ABGroupEntity groupData = null;
		
		int count = 0;
		int size = mGroups.size();
		
		boolean isLine = false;
		
		for (int i = 0; i < size; i++)
		{
			int subCount = mGroups.get(i).getCount();
			count += subCount;
			if (position < count)
			{
				groupData = mGroups.get(i);
				
				// groupPosition is the offset inside the group, with 0 being the header, so the
				// person index is one less. Example: with counts 3 and 2, position 4 gives
				// groupPosition 1 and personPos 0 in the second group.
				int groupPosition = position - (count - subCount);
				
				/*
				 * 减去组的条目项，才是数据的条目
				 */
				int personPos = groupPosition - 1;
				
				// The last person of a group shows v_line1 and the others show v_line2, by the
				// visibility switch further down.
				if (personPos == groupData.getPersons().size() - 1)
				{
					isLine = true;
				}
				else
				{
					isLine = false;
				}
				
				data = groupData.getPersons().get(personPos);
				break;
			}
		}
		
		// Stamps the group name onto the person, so the person handed to the listener carries it.
		data.setClassName(groupData.getName());
		
		// Final copies for the click listeners below; fresh listeners are set on each bind, so a
		// recycled view acts on its current person.
		final PersonEntity person = data;
		final ABGroupEntity group = groupData;
		
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ab_item, null);
			holder.divAvatar = (DynamicImageView) convertView.findViewById(R.id.div_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ibCheck = (ImageButton) convertView.findViewById(R.id.ib_check);
			holder.vLine = convertView.findViewById(R.id.v_line1);
			holder.vLine2 = convertView.findViewById(R.id.v_line2);
			
			// The check button is hidden only when the view is first inflated, using the mode at
			// that moment.
			if (mType == 3 || mType == 2)
			{
				holder.ibCheck.setVisibility(View.INVISIBLE);
			}
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		
		holder.tvName.setText(data.getRealName());
		// The default avatar chosen from the SN also picks the path below. If it is one of the
		// department or class placeholders, the image is cleared and only the background shows.
		// Otherwise a circular image is requested from the avatar URL. Kindergarten builds test
		// the kid variants of those placeholders.
		int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, data.getSN());
		holder.divAvatar.setBackgroundResource(resId);
		
		/*
		 * 加载头像
		 */
		if (XxtUtil.isKindergarten(mBaseActivity))
		{
			if (resId == R.drawable.bg_dept_avatar_kid || resId == R.drawable.bg_class_avatar_kid)
			{
				holder.divAvatar.setImageBitmapNull();
			}
			else
			{
				String url = XxtUtil.getAvatarUrl(mBaseActivity, data.getSN(), true);
				
				mBaseActivity.addBroadcastView(holder.divAvatar);
				holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divAvatar.requestImage(url);
			}
		}
		else
		{
			if (resId == R.drawable.bg_dept_avatar || resId == R.drawable.bg_class_avatar)
			{
				holder.divAvatar.setImageBitmapNull();
			}
			else
			{
				String url = XxtUtil.getAvatarUrl(mBaseActivity, data.getSN(), true);
				
				mBaseActivity.addBroadcastView(holder.divAvatar);
				holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divAvatar.requestImage(url);
			}
		}
		holder.divAvatar.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (mOnAbListener != null)
				{
					// Avatar clicks do nothing without a listener or in modes other than 0, 2 and
					// 3.
					if (mType == 0)
					{
						
						mOnAbListener.onClickAvatar(person);
					}
					else if (mType == 3 || mType == 2)
					{
						mOnAbListener.onSelectPerson(person);
					}
					
				}
			}
		});
		
		// Checked rows use the kindergarten icon when XxtUtil reports kindergarten, otherwise the
		// normal one; unchecked rows share one icon.
		int checkResId = data.isChecked() ? (XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_checked_kid : R.drawable.ic_checked) : R.drawable.ic_unchecked;
		
		holder.ibCheck.setBackgroundResource(checkResId);
		
		holder.vLine.setVisibility(isLine ? View.VISIBLE : View.INVISIBLE);
		holder.vLine2.setVisibility(isLine ? View.INVISIBLE : View.VISIBLE);
		
		convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// In modes 2 and 3 a row tap selects the person instead of toggling its check.
				if (mType == 3 || mType == 2)
				{
					if (mOnAbListener != null)
					{
						mOnAbListener.onSelectPerson(person);
					}
				}
				else
				{
					checkItem(person, group);
				}
			}
		});
		
		holder.ibCheck.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				checkItem(person, group);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Toggles one person and keeps the group flag in step. Checking sets the group only once every
	 * item is checked; unchecking always clears it. The list is then redrawn so the header icon
	 * follows, and the listener is told the selection changed.
	 */
	private void checkItem(PersonEntity data, ABGroupEntity groupData)
	{
		data.setChecked(!data.isChecked());
		
		if (data.isChecked())
		{
			/*
			 * 如果都被选中了，则同时选中组
			 */
			if (groupData.isAllItemChecked())
			{
				groupData.setCheck(true);
			}
		}
		else
		{
			/*
			 * 有条目取消选择，组也要变为非选中状态
			 */
			groupData.setCheck(false);
		}
		
		notifyDataSetChanged();
		
		if (mOnAbListener != null)
		{
			mOnAbListener.onNotifyCheckStatusChanged();
		}
	}
	
	private View getGroupView(int position, View convertView, ViewGroup parent)
	{
		
		ABGroupEntity data = null;
		
		int count = 0;
		int size = mGroups.size();
		// Same running-count walk as getItemViewType; the group found is the one whose range holds
		// this header position.
		for (int i = 0; i < size; i++)
		{
			int subCount = mGroups.get(i).getCount();
			count += subCount;
			if (position < count)
			{
				data = mGroups.get(i);
				break;
			}
		}
		
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ab_group, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivExpandIcon = (ImageView) convertView.findViewById(R.id.iv_expand_icon);
			holder.ibCheck = (ImageButton) convertView.findViewById(R.id.ib_check);
			if (mType == 3 || mType == 2)
			{
				holder.ibCheck.setVisibility(View.INVISIBLE);
			}
			holder.vLine = convertView.findViewById(R.id.v_line1);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		
		// An open group shows the down arrow and hides its bottom line; a closed one shows the
		// plain arrow and the line.
		holder.ivExpandIcon.setBackgroundResource(data.isOpen() ? R.drawable.nor_ic_arrow_down : R.drawable.ab_ic_arrow);
		
		holder.tvName.setText(data.getName());
		
		holder.vLine.setVisibility(data.isOpen() ? View.INVISIBLE : View.VISIBLE);
		
		int checkResId = data.isCheck() ? (XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_checked_kid : R.drawable.ic_checked) : R.drawable.ic_unchecked;
		
		holder.ibCheck.setBackgroundResource(checkResId);
		
		final ABGroupEntity dt = data;
		holder.ibCheck.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The header check flips the group and sets every item to the same state through
				// setItemsChecked, unlike checkItem, which touches one person.
				if (dt.isCheck())
				{
					dt.setCheck(false);
					dt.setItemsChecked(false);
				}
				else
				{
					dt.setCheck(true);
					dt.setItemsChecked(true);
				}
				if (mOnAbListener != null)
				{
					mOnAbListener.onNotifyCheckStatusChanged();
				}
				notifyDataSetChanged();
			}
		});
		
		final ABGroupEntity gd = data;
		convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Opening needs a person list. If it is null, only onClickGroup is called and the
				// group stays closed. Otherwise the group opens and the list is redrawn.
				if (gd.isOpen())
				{
					gd.setOpen(false);
					notifyDataSetChanged();
				}
				else
				{
					if (gd.getPersons() == null)
					{
						if (mOnAbListener != null)
						{
							mOnAbListener.onClickGroup(gd);
						}
					}
					else
					{
						gd.setOpen(true);
						notifyDataSetChanged();
					}
				}
			}
		});
		
		return convertView;
	}
}
