/*
 * Feeds a list view with book rows: each row shows the book name, its order id over its total page
 * count, and a marker when the book is flagged as updated, on alternating backgrounds. The owning
 * activity supplies the list through setBooks or empties it with clearBooks, and either call
 * refreshes the view. Tapping a row reports the book id to the registered listener when the order
 * id is zero. It then writes the book through BookSet, clears its updated flag and opens
 * ContentActivity with the book attached.
 */
package com.renrarix.scjy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.ssl.BookSet;
import com.renrarix.scjy.data.entity.ssl.BookEntity;
import com.renrarix.scjy.ui.activity.application.suishixue.ContentActivity;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SSXBooksAdapter extends BaseAdapter
{
	private BaseActivity	mContext;
	private LayoutInflater	mLayoutInflater;

	private SubmitBookUserListener	mSubmitBookUserListener;

	/**
	 * The list passed to setBooks is held as given, not copied, so later changes made by the
	 * caller show on the next refresh.
	 */
	private List<BookEntity>	mBooks;

	public SSXBooksAdapter(BaseActivity context)
	{
		mBooks = new ArrayList<BookEntity>();

		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSubmitBookUserListener(SubmitBookUserListener submitBookUserListener)
	{
		mSubmitBookUserListener = submitBookUserListener;
	}

	public void setBooks(List<BookEntity> books)
	{
		mBooks = books;
		this.notifyDataSetChanged();
	}

	public void clearBooks()
	{
		mBooks = new ArrayList<BookEntity>();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mBooks.size();
	}

	@Override
	public Object getItem(int position)
	{
		// getItem and getItemId carry no data; getView reads rows straight from mBooks by
		// position.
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
		if (convertView == null)
		{
			ViewHolder viewHolder = new ViewHolder();

			// A row is inflated only when none is recycled; the ViewHolder stored as its tag lets
			// later binds skip the findViewById lookups.
			convertView = mLayoutInflater.inflate(R.layout.item_ssx_books, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
			viewHolder.tvTotal = (TextView) convertView.findViewById(R.id.tv_total);
			viewHolder.ivUpdate = (ImageView) convertView.findViewById(R.id.iv_update);

			convertView.setTag(viewHolder);
		}

		final BookEntity item = mBooks.get(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		// Even positions get the first background and odd positions the second, so rows 0, 1, 2
		// alternate. Padding is set afterwards because setting a background drawable can replace
		// the view's padding.
		if (position % 2 == 0)
		{
			convertView.setBackgroundResource(R.drawable.bg_ssx_list1);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.bg_ssx_list2);
		}

		convertView.setPadding(0, 10, 0, 10);

		viewHolder.tvName.setText(item.getBookName());
		// Concatenating with an empty string turns the numeric order id into text; passing an int
		// to setText would instead be read as a string resource id.
		viewHolder.tvIndex.setText("" + item.getOrderId());
		viewHolder.tvTotal.setText("/" + item.getTotalPage());
		viewHolder.ivUpdate.setVisibility(item.isUpdated() ? View.VISIBLE : View.INVISIBLE);

		convertView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// setSubmitBookUserListener must have been called before a row whose order id is
				// zero is tapped.
				if (item.getOrderId() == 0)
				{
					mSubmitBookUserListener.SubmitBook(item.getBookId());
				}

				//更新书籍状态
				BookSet.updateBook(mContext, item);
				// The flag is cleared before notifyDataSetChanged so the redraw hides the update
				// marker. The same entity object is then passed to ContentActivity under
				// extra_book.
				item.setUpdated(false);
				notifyDataSetChanged();
				//启动Activity
				Intent intent = new Intent(mContext, ContentActivity.class);
				intent.putExtra("extra_type", 0);
				intent.putExtra("extra_book", item);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView		tvName, tvIndex, tvTotal;
		public ImageView	ivUpdate;
	}

	public interface SubmitBookUserListener
	{
		public void SubmitBook(long bookId);
	}
}
