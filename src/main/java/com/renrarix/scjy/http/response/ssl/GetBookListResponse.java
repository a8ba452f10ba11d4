/*
 * Stores the books from a successful book-list response for the current account. It tags each book
 * with the account SN and inserts books missing from the local store. Each book is marked updated
 * if it is new or its page count changed. It stops on a task error, nonzero code, empty SN or
 * interruption.
 */
package com.renrarix.scjy.http.response.ssl;

import android.content.Context;

import com.renrarix.scjy.data.database.ssl.BookSet;
import com.renrarix.scjy.data.entity.ssl.BookEntity;
import com.renrarix.scjy.data.entity.ssl.BookListEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.util.List;

/**
 * 获取课本列表的响应数据处理类
 */
public class GetBookListResponse extends HttpResponse
{
	private static final long serialVersionUID = 1L;

	private long mCourseId;

	public GetBookListResponse(long courseId)
	{
		mCourseId = courseId;
	}

	public long getCourseId()
	{
		return mCourseId;
	}

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception
	{
		if (getTaskError() != AsyncTask.TaskError.NONE)
		{
			return;
		}

		BookListEntity entity = (BookListEntity)getBaseEntity();
		if (entity.getCode() != 0)
		{
			return;
		}

		String accountSn = GlobalManager.getSN(context);
		if (StringUtil.isEmpty(accountSn))
		{
			return;
		}

		List<BookEntity> data = entity.getBooks();
		for (BookEntity book : data)
		{
			if (thread.isInterrupted())
			{
				break;
			}

			book.setAccountSn(accountSn);

			//从本地数据库中查询此课本
			BookEntity localBook = BookSet.getBookEntitys(context, book.getBookId());
			if (localBook == null)
			{
				book.setUpdated(true);
				BookSet.insertBook(context, book);
			}
			else
			{
				// A book already stored locally is not written again; only its updated flag
				// changes. For example, 120 pages against 100 stored gives true.
				book.setUpdated(book.getTotalPage() != localBook.getTotalPage());
			}
		}
	}
}
