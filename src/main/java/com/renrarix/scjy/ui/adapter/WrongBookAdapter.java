/*
 * Lists wrong-book entries in one scrolling list, with entries still being published placed ahead
 * of the loaded ones. Each row shows a month header only when the month changes, a progress bar
 * while an upload is running, and a grid of thumbnails built again on every bind. Tapping a row or
 * an image opens the details screen. The delete button asks for confirmation and then passes the
 * entry to the registered DelListener. Every thumbnail is registered with the activity when its
 * image is requested and unregistered before the grid is cleared.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.wrongbook.WrongBookDetailsActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class WrongBookAdapter extends BaseAdapter
{
	public interface DelListener
	{
		public void DelWrongBook(WrongBookEntity entity);
	}

	private DelListener					mDelListener;

	private BaseActivity				mBaseActivity;
	private LayoutInflater				mLayoutInflater;
	private List<WrongBookEntity>		mWrongBooks			= new ArrayList<WrongBookEntity>();

	/**
	 * Entries still being published. They are shown above mWrongBooks and are only marked complete
	 * in place by replacePublish, never removed here.
	 */
	private List<WrongBookEntity>		mWrongBookPublish	= new ArrayList<WrongBookEntity>();

	public WrongBookAdapter(BaseActivity baseActivity)
	{
		this.mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDelListener(DelListener delListener)
	{
		this.mDelListener = delListener;
	}

	public void setWrongBooks(List<WrongBookEntity> wrongbooks)
	{
		mWrongBooks = wrongbooks;
		// setWrongBookPublish does not notify, so a call to it should be followed by this method
		// or by replacePublish to refresh the list.
		this.notifyDataSetChanged();
	}

	public void setWrongBookPublish(List<WrongBookEntity> wrongbookPublish)
	{
		this.mWrongBookPublish = wrongbookPublish;
	}

	/**
	 * Marks only the first pending entry whose batch number matches. The list is refreshed even
	 * when nothing matches.
	 */
	public void replacePublish(WrongBookEntity entity)
	{
		for (WrongBookEntity item : mWrongBookPublish)
		{
			if (item.getBatchNumber() == entity.getBatchNumber())
			{
				item.setPublishComplete(true);
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mWrongBooks.size() + mWrongBookPublish.size();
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

	/**
	 * Maps a flat list position onto the two lists. With 2 publishing entries and 5 loaded ones,
	 * positions 0 and 1 come from mWrongBookPublish, and position 3 maps to mWrongBooks.get(1).
	 */
	public WrongBookEntity getWrongBookEntity(int pos)
	{
		if (pos < mWrongBookPublish.size())
		{
			return mWrongBookPublish.get(pos);
		}
		else
		{
			return mWrongBooks.get(pos - mWrongBookPublish.size());
		}
	}

	public static class ViewHolder
	{
		public LinearLayout	llImages;
		public TextView		tvTime;
		public TextView		tvDate;
		public TextView		tvContent;
		public Button		btnDel;
		public ProgressBar	pb;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_wrong_book, null);
			holder.llImages = (LinearLayout) convertView.findViewById(R.id.ll_images);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.btnDel = (Button) convertView.findViewById(R.id.btn_del);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		final WrongBookEntity item = getWrongBookEntity(position);

		// A month header is shown only on the first row of each year-month group. Row 0 always
		// shows it, and later rows compare against the entry just above them.
		if (position != 0)
		{
			WrongBookEntity tmp = getWrongBookEntity(position - 1);
			String tt = tmp.getYearAndMonth();
			if (item.getYearAndMonth().equals(tt))
			{
				holder.tvDate.setVisibility(View.GONE);
			}
			else
			{
				holder.tvDate.setVisibility(View.VISIBLE);
				holder.tvDate.setText(item.getYearAndMonth());
			}
		}
		else
		{
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.tvDate.setText(item.getYearAndMonth());
		}

		if (StringUtil.isEmpty(item.getContent()))
		{
			holder.tvContent.setVisibility(View.GONE);
		}
		else
		{
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(item.getContent());
		}

		// While an upload is still running, the spinner replaces the delete button and the time.
		// INVISIBLE keeps their space, so the row height does not jump.
		if (item.isPublishing() && !item.isPublishComplete())
		{
			holder.pb.setVisibility(View.VISIBLE);
			holder.btnDel.setVisibility(View.INVISIBLE);
			holder.tvTime.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.pb.setVisibility(View.INVISIBLE);
			holder.btnDel.setVisibility(View.VISIBLE);
			holder.tvTime.setVisibility(View.VISIBLE);
		}

		holder.tvTime.setText(item.getDate() + "，" + item.getTime());
		// Listeners are set again on every bind, so a recycled row never keeps the item or
		// position of the entry it showed before.
		holder.btnDel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showDelDialog(item);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String bookId = getWrongBookEntity(position).getId();

				Intent intent = new Intent(mBaseActivity, WrongBookDetailsActivity.class);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				intent.putExtra("extra_wrong_book_id", bookId);
				mBaseActivity.startActivity(intent);
			}
		});

		// Assumes getImageIds never returns null. An empty list hides the image area entirely.
		int imageSize = item.getImageIds().size();
		holder.llImages.setVisibility(imageSize <= 0 ? View.GONE : View.VISIBLE);

		if (imageSize > 0)
		{
			// A recycled row still holds the image views of its previous entry, so they are
			// unregistered and removed before the new grid is built.
			clearDynamicImageView(holder.llImages);

			int size = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
			int space = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size7);
			// 三个分割线和两个大边距
			int width = (NormalUtil.getScreenWidth(mBaseActivity) - space * 3 - size * 2) / 4;

			// A single image spans two columns plus the gap between them, at a 4:3 ratio. For
			// example, a column width of 239 with a space of 21 gives 499 by 374.
			if (imageSize == 1)
			{
				width = width * 2 + space;
				int height = width * 3 / 4;
				DynamicImageView div = createDynamicImageView(width, height, 0, item, 0, position);
				div.setThumbnailHeight(250);
				div.setThumbnailWidth(250);
				div.setDefaultSrcResId(R.drawable.bg_gz_img1);
				holder.llImages.addView(div);
				requestImage(div, item.getImageIds().get(0));
			}
			else
			{
				// One horizontal row per four images, rounded up: 4 images give (3/4)+1 = 1 row,
				// and 5 images give (4/4)+1 = 2 rows. Every row except the first gets a top margin
				// of space.
				for (int i = 0; i < (imageSize - 1) / 4 + 1; i++)
				{
					LinearLayout ll = new LinearLayout(mBaseActivity);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = i > 0 ? space : 0;
					ll.setLayoutParams(lp);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					holder.llImages.addView(ll);
				}

				for (int i = 0; i < imageSize; i++)
				{
					// Square cells. The first image of each row has no left margin, and image i is
					// placed in row i/4.
					DynamicImageView div = createDynamicImageView(width, width, (i % 4) == 0 ? 0 : space, item, i, position);
					div.setThumbnailHeight(250);
					div.setThumbnailWidth(250);
					div.setDefaultSrcResId(R.drawable.bg_gz_imgn);
					LinearLayout itemView = (LinearLayout) holder.llImages.getChildAt(i / 4);
					itemView.addView(div);
					requestImage(div, item.getImageIds().get(i));
				}
			}
		}

		return convertView;
	}

	/**
	 * Deletion only happens if the user confirms. mDelListener must be set by then, because the
	 * confirm handler calls it without a null check.
	 */
	private void showDelDialog(final WrongBookEntity item)
	{
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				mDelListener.DelWrongBook(item);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.wrong_book_delete_prompt);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Walks nested rows recursively so that every DynamicImageView is unregistered from the
	 * activity before any view is detached. Removing first would leave the children unreachable
	 * and still registered.
	 */
	private void clearDynamicImageView(LinearLayout ll)
	{
		for (int i = 0; i < ll.getChildCount(); i++)
		{
			View v = ll.getChildAt(i);
			if (v instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) v);
			}
			else if (v instanceof LinearLayout)
			{
				clearDynamicImageView((LinearLayout) v);
			}
		}
		ll.removeAllViews();
	}

	/**
	 * pos is the image index within the entry and position is the list row. The details screen
	 * receives pos, so it can open at the tapped image.
	 */
	private DynamicImageView createDynamicImageView(int width, int height, int leftMargin, WrongBookEntity item, final int pos, final int position)
	{
		DynamicImageView div = new DynamicImageView(mBaseActivity);
		div.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.leftMargin = leftMargin;
		div.setLayoutParams(lp);
		div.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String bookId = getWrongBookEntity(position).getId();

				Intent intent = new Intent(mBaseActivity, WrongBookDetailsActivity.class);
				intent.putExtra("extra_pos", pos);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				intent.putExtra("extra_wrong_book_id", bookId);
				mBaseActivity.startActivity(intent);
			}
		});

		return div;
	}

	private void requestImage(DynamicImageView div, String attachId)
	{
		// Registration here pairs with removeBroadcastView in clearDynamicImageView.
		mBaseActivity.addBroadcastView(div);
		// A value containing a slash is passed on as a ready path or URL. Any other value is
		// treated as an attachment id and turned into an image URL through XxtUtil.
		if (attachId.contains("/"))
		{
			div.requestImage(attachId, "");
		}
		else
		{
			String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, attachId, 28, true);
			div.requestImage(imageUrl);
		}
	}
}
