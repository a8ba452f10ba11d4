/*
 * Binds a list of conversation summaries (MessageEntity) to rows of a ListView, each showing an
 * avatar, an unread badge, a name, a time, a content preview and a send-state icon. The host
 * activity hands in the list with setMessages, and getView fills each recycled row from it. A tap
 * opens either an SP info screen or the message composer for that row's recipient. A long press
 * opens a dialog that deletes one row or all rows from the shared list and from storage, and
 * reports the deletion through OnMessageOpertionListener.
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
import com.renrarix.scjy.asynctask.DeleteMessagesTask;
import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.data.entity.sp.SpEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.sp.SPInfoActivity;
import com.renrarix.scjy.ui.activity.message.SendMessageActivity;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask.ImageType;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter
{
	/**
	 * Item indexes in the R.array.message_delete_type dialog list; showItemDialog matches the
	 * dialog's "which" argument against them, so the array order must stay the same.
	 */
	public static final int TYPE_DELETE_SINGLE=0;
	public static final int TYPE_DELETE_ALL=1;
	
	private BaseActivity mBaseActivity;
	private LayoutInflater mLayoutInflater;
	private OnMessageOpertionListener mOnMessageOpertionListener;
	/**
	 * The caller's list itself is held, not a copy, so deleting rows also removes them from the
	 * list the caller passed to setMessages.
	 */
	private List<MessageEntity> mMessages=new ArrayList<MessageEntity>();
	
	public MessageAdapter(BaseActivity baseActivity)
	{
		mBaseActivity=baseActivity;
		mLayoutInflater=(LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setOnMessageOpertionListener(OnMessageOpertionListener onMessageOpertionListener)
	{
		mOnMessageOpertionListener=onMessageOpertionListener;
	}
	
	/**
	 * Replaces the backing list and redraws. Passing null makes getCount throw.
	 */
	public void setMessages(List<MessageEntity> msgs)
	{
		mMessages=msgs;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mMessages.size();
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
		// Views are inflated and looked up only for a new row; recycled rows reuse the ViewHolder
		// stored in the tag.
		if(convertView==null)
		{
			final ViewHolder holder=new ViewHolder();
			
			convertView=mLayoutInflater.inflate(R.layout.item_last_msg, null);
			
			holder.ivSend=(ImageView)convertView.findViewById(R.id.iv_send);
			holder.divPhoto=(DynamicImageView)convertView.findViewById(R.id.div_photo);
			holder.tvUnread=(TextView)convertView.findViewById(R.id.tv_unread);
			holder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
			holder.tvContent=(TextView)convertView.findViewById(R.id.tv_content);
			holder.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(holder);
		}
		
		final MessageEntity item=mMessages.get(position);
		ViewHolder holder=(ViewHolder)convertView.getTag();
		
		// The default avatar resource decides which branch runs. Group avatars (dept/class) keep
		// only the background and clear any image left from a recycled row. The SP logo resource
		// loads a logo keyed by the recipient plus "_0". Any other resource loads the person's
		// avatar URL. The kindergarten variant is the same logic with the _kid drawables.
		int resId=XxtUtil.getDefaultAvatarResid(mBaseActivity,item.getRecObject());
		holder.divPhoto.setBackgroundResource(resId);
		
		if(XxtUtil.isKindergarten(mBaseActivity))
		{
			if(resId==R.drawable.bg_dept_avatar_kid||resId==R.drawable.bg_class_avatar_kid)
			{
				holder.divPhoto.setImageBitmapNull();
			}
			else if(resId==R.drawable.ic_sp_logo_kid)
			{
				String url=XxtUtil.getSpLogoUrl(mBaseActivity,item.getRecObject()+"_0",true);
				
				// The image view is registered with the activity before its request is made. This
				// happens on every bind, including for recycled rows.
				mBaseActivity.addBroadcastView(holder.divPhoto);
				
				holder.divPhoto.setImageType(ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			}
			else
			{
				String url=XxtUtil.getAvatarUrl(mBaseActivity,item.getRecObject(),true);
				
				mBaseActivity.addBroadcastView(holder.divPhoto);
				
				holder.divPhoto.setImageType(ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			}
		}
		else
		{
			if(resId==R.drawable.bg_dept_avatar||resId==R.drawable.bg_class_avatar)
			{
				holder.divPhoto.setImageBitmapNull();
			}
			else if(resId==R.drawable.ic_sp_logo)
			{
				String url=XxtUtil.getSpLogoUrl(mBaseActivity,item.getRecObject()+"_0",true);
				
				mBaseActivity.addBroadcastView(holder.divPhoto);
				
				holder.divPhoto.setImageType(ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			}
			else
			{
				String url=XxtUtil.getAvatarUrl(mBaseActivity,item.getRecObject(),true);
				
				mBaseActivity.addBroadcastView(holder.divPhoto);
				
				holder.divPhoto.setImageType(ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			}
		}
		
		int count=item.getMsgCount();
		if(count>0)
		{
			holder.tvUnread.setVisibility(View.VISIBLE);
			holder.tvUnread.setText(""+count);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the badge's space, so row layout does not shift
			// between read and unread rows.
			holder.tvUnread.setVisibility(View.INVISIBLE);
		}
		
		holder.tvName.setTextColor(XxtUtil.isSPAccount(mBaseActivity,item.getRecObject())?
						mBaseActivity.getResources().getColor(R.color.sp_message):
						mBaseActivity.getResources().getColor(R.color.black));
		holder.tvName.setText(item.getRecObjectName());
		
		String time=XxtUtil.getMessageTime(item.getBatchNumber());
		holder.tvTime.setText(time);
		
		// Status 4 blanks the preview and hides the send icon. Any other status shows a preview
		// picked by message type, and unknown types show the message_type_error string.
		if(item.getMsgStatus()==4)
		{
			holder.tvContent.setText("");
			holder.ivSend.setVisibility(View.INVISIBLE);
		}
		else
		{
			switch(item.getMsgType())
			{
				case 1:
				case 3:
				case 6:
					holder.tvContent.setText(item.getSmsContent());
					break;
				case 2:
					holder.tvContent.setText(R.string.message_image_content);
					break;
				case 4:
					holder.tvContent.setText(R.string.message_audio_content);
					break;
				case 5:
					holder.tvContent.setText(R.string.message_video_content);
					break;
				case 9:
					holder.tvContent.setText(R.string.message_voice_chat);
					break;
				case 10:
					holder.tvContent.setText(R.string.message_video_chat);
					break;
				default:
					holder.tvContent.setText(R.string.message_type_error);
					break;
			}
			
			holder.ivSend.setVisibility(View.VISIBLE);
			// Status 3 takes the fail icon over the send or receive direction icon.
			if(item.getMsgStatus()==3)
			{
				holder.ivSend.setBackgroundResource(R.drawable.ic_msg_fail);
			}
			else
			{
				holder.ivSend.setBackgroundResource(item.isSend()?R.drawable.ic_msg_send:R.drawable.ic_msg_receive);
			}
		}
		
		// Both listeners are set again on every bind, so the captured item always matches the
		// row's current position even when the view is recycled.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(XxtUtil.isSPAccount(mBaseActivity,item.getRecObject()))
				{
					SpEntity sp=new SpEntity();
					sp.setSpCode(item.getRecObject());
					// The characters from index 7 to the end of the recipient code are parsed as
					// the service number. For example, a ten-character code yields its last three
					// characters as an int. A shorter code or a non-numeric tail throws.
					sp.setSvrNumberId(Integer.parseInt(item.getRecObject().substring(7,item.getRecObject().length())));
					sp.setName(item.getRecObjectName());
					sp.setImageId(item.getRecObject()+"_0");
					
					Intent intent=new Intent(mBaseActivity,SPInfoActivity.class);
					intent.putExtra("extra_sp",sp);
					mBaseActivity.startActivity(intent);
				}
				else
				{
					SendEntity sendEntity= new SendEntity();
					sendEntity.setSNs(item.getRecObject());
					sendEntity.setNames(item.getRecObjectName());
					
					Intent intent=new Intent(mBaseActivity,SendMessageActivity.class);
					intent.putExtra("extra_sends",sendEntity);
					mBaseActivity.startActivity(intent);
				}
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				showItemDialog(item);
				return true;
			}
		});
		
		return convertView;
	}
	
	/**
	 * Shows a dialog titled with the recipient name that offers the message_delete_type choices.
	 * Both choices do nothing unless a listener has been set.
	 */
	private void showItemDialog(final MessageEntity item)
	{
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				switch(which)
				{
					case TYPE_DELETE_SINGLE:
						if(mOnMessageOpertionListener!=null)
						{
							// The row is removed from memory and from LastMessageSet before the
							// redraw, and the listener is called after both. The broadcast is sent
							// only when the removed conversation had unread messages.
							mMessages.remove(item);
							
							LastMessageSet.deleteMessage(mBaseActivity,item.getRecObject());
							
							notifyDataSetChanged();
							
							mOnMessageOpertionListener.onMessageDeleteSingle(item);
							
							if(item.getMsgCount()>0)
							{
								Intent intent=new Intent(BroadcastManager.getFullAction(mBaseActivity,6));
								mBaseActivity.sendBroadcast(intent);
							}
						}
						
						break;
					case TYPE_DELETE_ALL:
						if(mOnMessageOpertionListener!=null)
						{
							// The listener and the DeleteMessagesTask both receive the live list,
							// and mMessages.clear() runs right after start().
							mOnMessageOpertionListener.onMessageDeleteAll(mMessages);
							
							new DeleteMessagesTask(mBaseActivity,mMessages).start();
							mMessages.clear();
							
							notifyDataSetChanged();
						}
						
						break;
				}
			}
		};
		
		AlertDialog.Builder builder=new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(item.getRecObjectName());
		
		String[] strs=mBaseActivity.getResources().getStringArray(R.array.message_delete_type);
		builder.setItems(strs,listener);
		
		builder.create().show();
	}
	
	public static class ViewHolder
	{
		public ImageView ivSend;
		public DynamicImageView divPhoto;
		public TextView tvUnread;
		public TextView tvName;
		public TextView tvContent;
		public TextView tvTime;
	}
	
	public static interface OnMessageOpertionListener
	{
		void onMessageDeleteSingle(MessageEntity messageEntity);
		void onMessageDeleteAll(List<MessageEntity> messageEntitys);
	}
}
