/*
 * Lists the selected class's posts fetched for the current account, keeping only those that carry
 * comments from other accounts newer than the last comment already seen, and then marks those
 * comments read. onCreate reads the class and the stored last-seen comment ID, builds the list,
 * then requests the posts. The reply reaches broadcastHttp, which filters the posts through
 * showNewComments. Praises, comments, deletions and loading more comments go out through the
 * adapter's listener as HTTP requests. Their replies update the matching entry in mGZNews in place
 * and refresh the adapter, while comment entry is delegated to the GZCommentActivity parent
 * through doComment and clearComment.
 */
package com.renrarix.scjy.ui.activity.application.gradezone;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.gradezone.GZNew;
import com.renrarix.scjy.data.database.gradezone.GZNewSet;
import com.renrarix.scjy.data.entity.gradezone.GZClassEntity;
import com.renrarix.scjy.data.entity.gradezone.GZCommentEntity;
import com.renrarix.scjy.data.entity.gradezone.GZCommentListEntity;
import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.data.entity.gradezone.GZNewListEntity;
import com.renrarix.scjy.data.entity.gradezone.GZPraiseEntity;
import com.renrarix.scjy.data.entity.gradezone.GZUnreadEntity;
import com.renrarix.scjy.http.request.gradezone.AddFavoriteBlogRequest;
import com.renrarix.scjy.http.request.gradezone.AddPraiseRequest;
import com.renrarix.scjy.http.request.gradezone.DeleteBlogRequest;
import com.renrarix.scjy.http.request.gradezone.DeleteCommentRequest;
import com.renrarix.scjy.http.request.gradezone.DeletePraiseRequest;
import com.renrarix.scjy.http.request.gradezone.GetBlogCommentsRequest;
import com.renrarix.scjy.http.request.gradezone.GetBlogsRequest;
import com.renrarix.scjy.http.response.gradezone.AddBlogCommentResponse;
import com.renrarix.scjy.http.response.gradezone.AddFavoriteBlogResponse;
import com.renrarix.scjy.http.response.gradezone.AddPraiseResponse;
import com.renrarix.scjy.http.response.gradezone.DeleteBlogResponse;
import com.renrarix.scjy.http.response.gradezone.DeleteCommentResponse;
import com.renrarix.scjy.http.response.gradezone.DeletePraiseResponse;
import com.renrarix.scjy.http.response.gradezone.GetBlogCommentsResponse;
import com.renrarix.scjy.http.response.gradezone.GetBlogsResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.GZNewAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈新消息：别人对我发布的新鲜事的新评论
 */
public class GZMessageActivity extends GZCommentActivity
{
	/**
	 * Intent key for the GZClassEntity being viewed. initDatas dereferences it at once, so it is
	 * required.
	 */
	public static final String EXTRA_CLASS = "extra_class";

	private GZClassEntity mSelectClass;

	/** 已看过的最新评论ID **/
	private long mLastCommentId = -1;

	private ListView mListView;

	private GZNewAdapter mGZNewAdapter;

	/**
	 * Posts currently shown. showNewComments rebuilds this list, and the reply handlers then edit
	 * it in place. It is the only list findGZNew searches, so replies for posts that are not shown
	 * change nothing.
	 */
	private List<GZNewEntity> mGZNews = new ArrayList<GZNewEntity>();

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gz_message);

		// initDatas must run first, because requestMyBlogs reads mSelectClass and showNewComments
		// compares comments against the mLastCommentId loaded here.
		initDatas();
		initViews();
		requestMyBlogs();
	}

	private void initDatas()
	{
		mSelectClass = (GZClassEntity) getIntent().getSerializableExtra(EXTRA_CLASS);
		// The unread map is keyed by the class ID as a string. When the class has no entry,
		// mLastCommentId stays -1, so every comment from someone else counts as new.
		GZUnreadEntity unread = GZNewSet.getGZUnreadsMap(mBaseActivity).get("" + mSelectClass.getClassID());
		if (unread != null)
		{
			mLastCommentId = unread.getCommentId();
		}
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		mListView = (ListView) findViewById(R.id.lv);
		mGZNewAdapter = new GZNewAdapter(mBaseActivity, GZNewAdapter.TYPE_NEW_COMMENTS);
		// The adapter reports row taps through mOpertionListener below, which turns each tap into
		// an HTTP request.
		mGZNewAdapter.setOpertionListener(mOpertionListener);
		mListView.setAdapter(mGZNewAdapter);
	}

	/**
	 * Supplies this screen's ListView to the GZCommentActivity parent.
	 */
	@Override
	protected ListView getListView()
	{
		return mListView;
	}

	private void requestMyBlogs()
	{
		showLoadingView();
		String sn = GlobalManager.getSN(mBaseActivity);
		// The request and the response both get -1. The response also records true and the SN, and
		// broadcastHttp checks these so that it accepts only the reply to this personal request.
		GetBlogsRequest request = new GetBlogsRequest(GZNewListEntity.class, GlobalManager.getToken(mBaseActivity), sn, -1,
				mSelectClass.getClassID());
		GetBlogsResponse response = new GetBlogsResponse(true, sn, -1);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 挑出有别人新评论的新鲜事，并记下已看过的最新评论
	 */
	private void showNewComments(List<GZNewEntity> list)
	{
		String mySN = GlobalManager.getSN(mBaseActivity);
		// maxCommentId starts at the stored value, so it can only grow. For example, with
		// mLastCommentId 40 and a post holding others' comments 42 and 45 plus my own comment 50,
		// the post is kept and maxCommentId ends at 45, because my own comments are skipped.
		long maxCommentId = mLastCommentId;
		mGZNews.clear();
		for (GZNewEntity item : list)
		{
			boolean hasNew = false;
			for (GZCommentEntity comment : item.getComments())
			{
				// Comments posted by this account never count, however high their ID.
				if (comment.getId() > mLastCommentId && !mySN.equals(comment.getSN()))
				{
					hasNew = true;
					maxCommentId = Math.max(maxCommentId, comment.getId());
				}
			}
			if (hasNew)
			{
				mGZNews.add(item);
			}
		}
		mGZNewAdapter.setGZNews(mGZNews);
		// rl_empty shows whenever no post qualifies, which includes an empty reply list.
		findViewById(R.id.rl_empty).setVisibility(mGZNews.isEmpty() ? View.VISIBLE : View.INVISIBLE);

		// Comments are marked read either when newer ones turned up or when the store still holds
		// an unread count for the class. In the second case maxCommentId equals mLastCommentId, so
		// only the count is reset. RESULT_OK tells the caller that the unread state changed.
		if (maxCommentId > mLastCommentId || GZNewSet.getUnreadCommentCount(mBaseActivity, mSelectClass.getClassID()) > 0)
		{
			markCommentsRead(maxCommentId);
			setResult(RESULT_OK);
		}
	}

	private void markCommentsRead(long commentId)
	{
		// Stores the new last-seen comment ID and a zero unread count in the content provider for
		// this account and class, with the class ID bound as a string argument.
		ContentValues values = new ContentValues();
		values.put(GZNew.COMMENT_ID, commentId);
		values.put(GZNew.COMMENT_COUNT, 0);
		getContentResolver().update(GZNew.CONTENT_URI, values, GZNew.ACCOUNT_SN + " = ? and " + GZNew.CLASS_ID + " = ? ",
				new String[] { GlobalManager.getSN(mBaseActivity), "" + mSelectClass.getClassID() });
	}

	/**
	 * Linear search by post ID in the shown list. It returns null when the post is not shown, for
	 * example after a DeleteBlogResponse removed it.
	 */
	private GZNewEntity findGZNew(int gzNewId)
	{
		for (GZNewEntity item : mGZNews)
		{
			if (item.getId() == gzNewId)
			{
				return item;
			}
		}
		return null;
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Every GetBlogsResponse ends in this branch. Replies that fail the personal-request check
		// are dropped and never reach the list-update code below.
		if (response instanceof GetBlogsResponse)
		{
			GetBlogsResponse getBlogsResponse = (GetBlogsResponse) response;
			// The loading view is dismissed only for the accepted reply, whether it succeeded or
			// failed.
			if (getBlogsResponse.isPerson() && GlobalManager.getSN(mBaseActivity).equals(getBlogsResponse.getSN()))
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					BaseEntity entity = response.getBaseEntity();
					// A nonzero code is a server-side failure whose reason is shown. Transport
					// failures take the outer else branch and show the task error message instead.
					if (entity.getCode() == 0)
					{
						showNewComments(((GZNewListEntity) entity).getGZNews());
					}
					else
					{
						NormalUtil.showToast(mBaseActivity, entity.getErrReason());
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}
				dismissLoadingView();
			}
			return;
		}

		BaseEntity entity = response.getBaseEntity();
		// For the remaining replies, ok requires no task error, a non-null entity and code 0. item
		// stays null when the post is no longer shown, and then only the refresh below runs.
		boolean ok = response.getTaskError() == AsyncTask.TaskError.NONE && entity != null && entity.getCode() == 0;
		GZNewEntity item = null;
		if (response instanceof AddBlogCommentResponse)
		{
			AddBlogCommentResponse commentResponse = (AddBlogCommentResponse) response;
			item = findGZNew(commentResponse.getBlogId());
			if (ok && item != null)
			{
				// The returned entity is a bare comment. Its text, category and author SN come
				// from the response object and this account. It is inserted at index 0, so the
				// newest comment heads the list.
				GZCommentEntity comment = (GZCommentEntity) entity;
				comment.setComment(commentResponse.getComment());
				comment.setSN(GlobalManager.getSN(mBaseActivity));
				comment.setCategory(commentResponse.getCategory());
				item.setCommentCount(item.getCommentCount() + 1);
				item.getComments().add(0, comment);
				clearComment();
			}
		}
		else if (response instanceof DeleteCommentResponse)
		{
			DeleteCommentResponse deleteResponse = (DeleteCommentResponse) response;
			item = findGZNew(deleteResponse.getBlogId());
			if (ok && item != null)
			{
				for (GZCommentEntity comment : item.getComments())
				{
					if (comment.getId() == deleteResponse.getCommentId())
					{
						// The break right after remove is required, because continuing the
						// for-each over the changed list would throw
						// ConcurrentModificationException.
						item.getComments().remove(comment);
						item.setCommentCount(item.getCommentCount() - 1);
						break;
					}
				}
			}
		}
		else if (response instanceof GetBlogCommentsResponse)
		{
			item = findGZNew(((GetBlogCommentsResponse) response).getBlogId());
			if (ok && item != null)
			{
				GZCommentListEntity comments = (GZCommentListEntity) entity;
				// The fetched list replaces the post's comments, and the comment count is set from
				// its size.
				item.setCommentCount(comments.getGZComments().size());
				item.setComments(comments.getGZComments());
			}
		}
		else if (response instanceof AddPraiseResponse)
		{
			item = findGZNew(((AddPraiseResponse) response).getGZNewId());
			if (ok && item != null)
			{
				GZPraiseEntity praise = (GZPraiseEntity) entity;
				// The new praise ID is stored, so the next zan tap on this post deletes the praise
				// instead of adding one.
				item.setMyPraiseId(praise.getId());
				item.getPraises().add(0, praise);
			}
		}
		else if (response instanceof DeletePraiseResponse)
		{
			DeletePraiseResponse praiseResponse = (DeletePraiseResponse) response;
			item = findGZNew(praiseResponse.getGZNewId());
			if (ok && item != null)
			{
				// -1 passes the ≤ 0 test in zan, so the next tap adds a praise again.
				item.setMyPraiseId(-1);
				for (GZPraiseEntity praise : item.getPraises())
				{
					if (praise.getId() == praiseResponse.getPraiseId())
					{
						item.getPraises().remove(praise);
						break;
					}
				}
			}
		}
		else if (response instanceof DeleteBlogResponse)
		{
			item = findGZNew(((DeleteBlogResponse) response).getGZNewId());
			if (ok && item != null)
			{
				mGZNews.remove(item);
			}
		}
		else if (!(response instanceof AddFavoriteBlogResponse))
		{
			return;
		}

		// 提示由打开本界面的班级圈主页给出（它同样收到这些结果），这里只更新列表
		mGZNewAdapter.notifyDataSetChanged();
		dismissLoadingView();
	}

	private GZNewAdapter.OpertionListener mOpertionListener = new GZNewAdapter.OpertionListener()
	{
		@Override
		public void zan(GZNewEntity gzNew)
		{
			showLoadingView();
			// A post with no praise of mine (ID ≤ 0) gets an add request; otherwise my praise is
			// deleted by its ID. Both responses carry the post ID so that broadcastHttp can find
			// the entry.
			if (gzNew.getMyPraiseId() <= 0)
			{
				AddPraiseRequest request = new AddPraiseRequest(GZPraiseEntity.class, GlobalManager.getToken(mBaseActivity), gzNew.getId());
				HttpManager.startRequest(mBaseActivity, request, new AddPraiseResponse(gzNew.getId()));
			}
			else
			{
				DeletePraiseRequest request = new DeletePraiseRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
						gzNew.getMyPraiseId());
				HttpManager.startRequest(mBaseActivity, request, new DeletePraiseResponse(gzNew.getId(), gzNew.getMyPraiseId()));
			}
		}

		@Override
		public void favNew(GZNewEntity gzNew)
		{
			// No loading view is shown for this request, but its reply still triggers a list
			// refresh in broadcastHttp.
			AddFavoriteBlogRequest request = new AddFavoriteBlogRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
					gzNew.getId());
			HttpManager.startRequest(mBaseActivity, request, new AddFavoriteBlogResponse());
		}

		@Override
		public void comment(String hint, GZNewEntity gzNew, String sn, int type, int pos)
		{
			// Delegates to the parent's comment input. The result comes back as an
			// AddBlogCommentResponse keyed by the post ID.
			doComment(hint, gzNew.getId(), sn, type, pos);
		}

		@Override
		public void deleteComment(GZNewEntity gzNew, GZCommentEntity gzComment)
		{
			showLoadingView();
			DeleteCommentRequest request = new DeleteCommentRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
					gzComment.getId());
			// The response keeps both the post ID and the comment ID, because the reply body is a
			// plain BaseEntity.
			HttpManager.startRequest(mBaseActivity, request, new DeleteCommentResponse(gzNew.getId(), gzComment.getId()));
		}

		@Override
		public void deleteNew(GZNewEntity gzNew)
		{
			showLoadingView();
			DeleteBlogRequest request = new DeleteBlogRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), gzNew.getId());
			HttpManager.startRequest(mBaseActivity, request, new DeleteBlogResponse(gzNew.getId()));
		}

		@Override
		public void moreComments(GZNewEntity gzNew)
		{
			showLoadingView();
			GetBlogCommentsRequest request = new GetBlogCommentsRequest(GZCommentListEntity.class,
					GlobalManager.getToken(mBaseActivity), gzNew.getId());
			// The reply replaces every comment shown for this post with the full fetched list.
			HttpManager.startRequest(mBaseActivity, request, new GetBlogCommentsResponse(gzNew.getId()));
		}

		@Override
		public void onClickAvatar(GZNewEntity gzNew)
		{
			// Opens the author's personal class-circle page within the same class.
			Intent intent = new Intent(mBaseActivity, GZHomeActivity.class);
			intent.putExtra(GZHomeActivity.EXTRA_TYPE, GZHomeActivity.TYPE_PERSON);
			intent.putExtra(GZHomeActivity.EXTRA_NAME, gzNew.getRealName());
			intent.putExtra(GZHomeActivity.EXTRA_CLASS, mSelectClass);
			intent.putExtra(GZHomeActivity.EXTRA_SN, gzNew.getSN());
			startActivity(intent);
		}
	};
}
