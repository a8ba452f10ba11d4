/*
 * Shows the courses of a grade as a row of radio tabs and the books of the selected course in a
 * list. On create, the courses already stored locally are drawn at once while a network request
 * for them starts; only when nothing was stored does that response make the screen re-read the
 * store. Selecting a tab calls refreshBooks, which shows the books cached in mBookListMap or
 * fetches them, and broadcastHttp sorts each network response by its class. The adapter's submit
 * callback starts an order request, and a popup's three rows store a text size of 0, 1 or 2.
 */
package com.renrarix.scjy.ui.activity.application.suishixue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.ssl.CourseSet;
import com.renrarix.scjy.data.entity.ssl.BookEntity;
import com.renrarix.scjy.data.entity.ssl.BookListEntity;
import com.renrarix.scjy.data.entity.ssl.CourseEntity;
import com.renrarix.scjy.data.entity.ssl.CourseListEntity;
import com.renrarix.scjy.http.request.ssl.GetBookListRequest;
import com.renrarix.scjy.http.request.ssl.GetGradeCourseRequest;
import com.renrarix.scjy.http.request.ssl.SubmitBookUserRequest;
import com.renrarix.scjy.http.response.ssl.GetBookListResponse;
import com.renrarix.scjy.http.response.ssl.GetGradeCourseResponse;
import com.renrarix.scjy.http.response.ssl.SubBookPageLogResponse;
import com.renrarix.scjy.http.response.ssl.SubmitBookUserResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.ui.adapter.SSXBooksAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.CustomHSV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 随时学
 * */
public class SuiShiXueActivity extends BaseActivity
{
	/**
	 * 按课程ID缓存的书籍列表
	 * */
	private Map<String, List<BookEntity>> mBookListMap = new HashMap<String, List<BookEntity>>();

	/**
	 * 书籍列表Adapter
	 * */
	private SSXBooksAdapter mBooksAdapter;
	/**
	 * 当前年级课程列表
	 * */
	private List<CourseEntity> mCourses = new ArrayList<CourseEntity>();

	/**
	 * 文字大小Ppw
	 * */
	private PopupWindow mPopupWindow;

	/**
	 * Views and listeners must be set up before refreshCourses, because checking the first tab
	 * fires the RadioGroup listener, which loads books into the adapter made here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssx);
		initViews();

		refreshCourses(true);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(this.mOnClickListener);

		CustomHSV chsv = (CustomHSV)findViewById(R.id.chsv);
		chsv.setOnCustomScrollListener(mOnCustomScrollListener);

		RadioGroup rg = (RadioGroup)findViewById(R.id.rg_courses);
		rg.setOnCheckedChangeListener(this.mOnCheckedChangeListener);

		ListView lv = (ListView)findViewById(R.id.lv);
		// The adapter reports a book's submit action back through mSubmitBookUserListener, which
		// turns it into a network request.
		mBooksAdapter = new SSXBooksAdapter(mBaseActivity);
		mBooksAdapter.setSubmitBookUserListener(mSubmitBookUserListener);
		lv.setAdapter(mBooksAdapter);

		// 字体大小弹窗
		mPopupWindow = new PopupWindow(mBaseActivity);
		View contentView = mLayoutInflater.inflate(R.layout.item_ssx_textsize_pop, null);
		mPopupWindow.setContentView(contentView);

		int width = getResources().getDimensionPixelSize(R.dimen.size100);
		int height = getResources().getDimensionPixelSize(R.dimen.size150);

		// With a background drawable set and outside touches allowed, a tap outside the focusable
		// popup dismisses it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);

		// The three rows map to text sizes 0, 1 and 2 in mOnClickListener.
		v = contentView.findViewById(R.id.rl_size_small);
		v.setOnClickListener(this.mOnClickListener);
		v = contentView.findViewById(R.id.rl_size_mid);
		v.setOnClickListener(this.mOnClickListener);
		v = contentView.findViewById(R.id.rl_size_big);
		v.setOnClickListener(this.mOnClickListener);
	}

	/**
	 * With first true, the courses are also requested from the network, and isEmpty tells whether
	 * any were stored locally. For example, with 0 stored courses requestCourses(true) shows a
	 * loading view and nothing is drawn until the response arrives. With 4 stored courses
	 * requestCourses(false) runs and the tabs are drawn at once.
	 */
	private void refreshCourses(boolean first)
	{
		List<CourseEntity> courses = CourseSet.getCourseEntitys(mBaseActivity, 1);

		if (first)
		{
			requestCourses(courses.size() > 0 ? false : true);
		}

		if (courses.size() > 0)
		{
			refreshCourses(courses);
		}
	}

	/**
	 * Rebuilds the tab row from scratch and replaces mCourses, which getCourseName searches.
	 */
	private void refreshCourses(List<CourseEntity> courses)
	{
		mCourses = courses;

		RadioGroup rg = (RadioGroup)findViewById(R.id.rg_courses);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl_courses);
		rg.removeAllViews();

		// With a single course the tab bar is hidden, but its tab is still built and checked so
		// its books load.
		if (courses.size() <= 1)
		{
			rg.setVisibility(View.GONE);
			rl.setVisibility(View.GONE);
		}

		int width = NormalUtil.getScreenWidth(mBaseActivity);
		// The screen width is split among at most three visible tabs. For example, a 1080 px
		// screen with 5 courses gives 360 px tabs; the rest are reached by scrolling, and the
		// right arrow is shown.
		int size = courses.size() > 3 ? 3 : courses.size();
		int itemWidth = width / size;

		for (int i = 0; i < courses.size(); i++)
		{
			CourseEntity course = courses.get(i);

			RadioButton rb = (RadioButton)mLayoutInflater.inflate(R.layout.item_ssx_course_tab, null);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			rb.setLayoutParams(lp);
			rb.setText(course.getCourseName());
			// The tag holds the course ID as a string; refreshBooks and the checked-change
			// listener parse it back with Long.parseLong.
			rb.setTag("" + course.getCourseID());
			rg.addView(rb);
		}

		if (courses.size() > 3)
		{
			findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
		}

		// Checking the first tab fires mOnCheckedChangeListener, so the first course's books load
		// without any user action.
		RadioButton rb = (RadioButton)rg.getChildAt(0);
		rb.setChecked(true);
	}

	/**
	 * Searches mCourses in order and returns an empty string when no course has this ID.
	 */
	private String getCourseName(long courseId)
	{
		for (CourseEntity item : mCourses)
		{
			if (item.getCourseID() == courseId)
			{
				return item.getCourseName();
			}
		}
		return "";
	}

	/**
	 * 刷新相同类型课程书籍列表
	 * 
	 * @param courseId
	 *            课程类别ID
	 * */
	private void refreshBooks(long courseId)
	{
		// A call for a course that is no longer the checked tab returns early, so a late response
		// for another tab only fills the cache.
		RadioGroup rg = (RadioGroup)findViewById(R.id.rg_courses);
		int rbId = rg.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton)findViewById(rbId);

		if (Long.parseLong(rb.getTag().toString()) != courseId)
		{
			return;
		}

		// The cache is keyed by the course ID as a string, the same form broadcastHttp uses when
		// it stores a list; an empty list shows the empty view with the course name.
		if (mBookListMap.containsKey("" + courseId))
		{
			findViewById(R.id.pb).setVisibility(View.INVISIBLE);

			List<BookEntity> books = mBookListMap.get("" + courseId);
			View v = findViewById(R.id.rl_empty);
			v.setVisibility(books.isEmpty() ? View.VISIBLE : View.INVISIBLE);
			TextView tv = (TextView)findViewById(R.id.tv_empty);
			tv.setText(getString(R.string.ssx_books_empty, getCourseName(courseId)));

			mBooksAdapter.setBooks(books);
		}
		else
		{
			// On a cache miss the list is cleared and a spinner is shown; the response stores the
			// books and calls back into this method.
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_empty).setVisibility(View.INVISIBLE);

			mBooksAdapter.clearBooks();
			requestBooksByCourse(courseId);
		}
	}

	/**
	 * 从网络请求获取年级课程信息
	 * */
	private void requestCourses(boolean isEmpty)
	{
		// The loading view appears only when no courses were stored; type 1 and isEmpty travel in
		// the response object so broadcastHttp can tell the cases apart.
		if (isEmpty)
		{
			showLoadingView();
		}

		GetGradeCourseRequest request = new GetGradeCourseRequest(CourseListEntity.class,
				GlobalManager.getToken(mBaseActivity), 1);
		GetGradeCourseResponse response = new GetGradeCourseResponse(1, isEmpty);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 通过courseId获取该课程所有可点的书籍
	 * */
	private void requestBooksByCourse(long courseId)
	{
		GetBookListRequest request = new GetBookListRequest(BookListEntity.class,
				GlobalManager.getToken(mBaseActivity), courseId);
		GetBookListResponse response = new GetBookListResponse(courseId);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 添加订单
	 * */
	private void requesSubmitBookUser(long bookId)
	{
		// The adapter's submit callback reaches here with the chosen book's ID; the response
		// arrives in broadcastHttp.
		SubmitBookUserRequest request = new SubmitBookUserRequest(BookListEntity.class,
				GlobalManager.getToken(mBaseActivity), bookId);
		SubmitBookUserResponse response = new SubmitBookUserResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Sorts the response by its class; the task error is checked before the entity, and the
	 * entity's code is checked before its data is used.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetGradeCourseResponse)
		{
			GetGradeCourseResponse courseResponse = (GetGradeCourseResponse)response;
			int type = courseResponse.getType();

			if (type == 1)
			{
				// When stored courses had already been drawn, this response leads to no further
				// action here.
				if (courseResponse.isEmpty())
				{
					if (response.getTaskError() == AsyncTask.TaskError.NONE)
					{
						CourseListEntity entity = (CourseListEntity)response.getBaseEntity();

						if (entity.getCode() == 0)
						{
							// With first false, the store is read again without starting a new
							// request, so there is no request loop.
							refreshCourses(false);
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

			}
		}
		else if (response instanceof GetBookListResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BookListEntity entity = (BookListEntity)response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					GetBookListResponse bookResponse = (GetBookListResponse)response;
					// Book lists are only cached on success, so after an error the next selection
					// of that tab requests again.
					mBookListMap.put("" + bookResponse.getCourseId(), entity.getBooks());

					refreshBooks(bookResponse.getCourseId());
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
					// Both failure paths show a toast and set the progress bar visible.
					findViewById(R.id.pb).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				findViewById(R.id.pb).setVisibility(View.VISIBLE);
			}
		}
		else if (response instanceof SubBookPageLogResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					SubBookPageLogResponse subResponse = (SubBookPageLogResponse)response;
					// The order ID is written into the cached book in place and the list is
					// redrawn, so the change shows without a new fetch; if the book is missing,
					// the list is still redrawn.
					BookEntity bookEntity = getBookEntity(subResponse.getCourseId(), subResponse.getBookId());
					if (bookEntity != null)
					{
						bookEntity.setOrderId(subResponse.getOrderId());
					}

					mBooksAdapter.notifyDataSetChanged();
					NormalUtil.showToast(mBaseActivity, R.string.ssx_tag_success);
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
		}
	}

	/**
	 * Returns null when the course's books were never cached or no book there has this ID.
	 */
	private BookEntity getBookEntity(long courseId, long bookId)
	{
		List<BookEntity> lists = mBookListMap.get("" + courseId);
		if (lists != null)
		{
			for (BookEntity item : lists)
			{
				if (item.getBookId() == bookId)
				{
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * The scroll view reports whether more tabs lie beyond either edge, and these callbacks show
	 * or hide the matching arrow.
	 */
	private CustomHSV.OnCustomScrollListener mOnCustomScrollListener = new CustomHSV.OnCustomScrollListener()
	{
		@Override
		public void scrollRight(boolean visiable)
		{
			findViewById(R.id.iv_arrow_right).setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void scrollLeft(boolean visiable)
		{
			findViewById(R.id.iv_arrow_left).setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		}
	};

	/**
	 * Every tab change, including the one done in code by refreshCourses, loads books for the
	 * course in the checked tab's tag.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			RadioButton rb = (RadioButton)group.findViewById(checkedId);
			refreshBooks(Long.parseLong(rb.getTag().toString()));
		}
	};

	private SSXBooksAdapter.SubmitBookUserListener mSubmitBookUserListener = new SSXBooksAdapter.SubmitBookUserListener()
	{
		@Override
		public void SubmitBook(long bookId)
		{
			requesSubmitBookUser(bookId);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Each size row stores its level through ShareManager, closes the popup and confirms
			// with a toast; the back button just finishes the activity.
			switch (v.getId())
			{
			case R.id.btn_back:
				finish();
				break;
			case R.id.rl_size_small:
				ShareManager.setTextSize(mBaseActivity, 0);
				mPopupWindow.dismiss();
				NormalUtil.showToast(mBaseActivity, R.string.ssx_set_size_success);
				break;
			case R.id.rl_size_mid:
				ShareManager.setTextSize(mBaseActivity, 1);
				mPopupWindow.dismiss();
				NormalUtil.showToast(mBaseActivity, R.string.ssx_set_size_success);
				break;
			case R.id.rl_size_big:
				ShareManager.setTextSize(mBaseActivity, 2);
				mPopupWindow.dismiss();
				NormalUtil.showToast(mBaseActivity, R.string.ssx_set_size_success);
				break;
			default:
				break;
			}
		}
	};
}
