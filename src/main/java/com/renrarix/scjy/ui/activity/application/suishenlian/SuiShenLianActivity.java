/*
 * Lists practice papers for the signed-in account, in one of two layouts chosen by whether the
 * account is a teacher's. A teacher gets one flat list fetched for course id 0, with no course
 * tabs or menu. Other accounts get a tab per course from the local course set, plus a refresh of
 * that set from the server. Each course's papers are fetched the first time its tab is selected
 * and then kept in mTestPaperMap. broadcastHttp routes every server reply back into these paths,
 * and leaving the screen stores the count of papers with a negative score under the device SN.
 */
package com.renrarix.scjy.ui.activity.application.suishenlian;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.ssl.CourseSet;
import com.renrarix.scjy.data.entity.TestPaperEntity;
import com.renrarix.scjy.data.entity.TestPaperListEntity;
import com.renrarix.scjy.data.entity.ssl.CourseEntity;
import com.renrarix.scjy.data.entity.ssl.CourseListEntity;
import com.renrarix.scjy.http.request.ssl.GetGradeCourseRequest;
import com.renrarix.scjy.http.request.ssl.GetPaperListRequest;
import com.renrarix.scjy.http.response.ssl.GetGradeCourseResponse;
import com.renrarix.scjy.http.response.ssl.GetPaperListResponse;
import com.renrarix.scjy.http.response.ssl.SubmitPaperResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.adapter.SSLPaperAdapter;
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

public class SuiShenLianActivity extends BaseActivity {

	private SSLPaperAdapter mTestPaperListAdapter;
	
	private PopupWindow mPopupWindow;
	
	/**
	 * Papers per course, keyed by the course id as a string; filled only for non-teacher accounts
	 * and reused on later tab switches.
	 */
	private Map<String,List<TestPaperEntity>> mTestPaperMap = new HashMap<String, List<TestPaperEntity>>();
	
	/**
	 * The teacher's paper list, replaced whole on each reply; setUndoPaperCount counts over this
	 * list.
	 */
	private List<TestPaperEntity> mTestPapers = new ArrayList<TestPaperEntity>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ssl);

		initViews();
		
		// Teachers skip the course tabs and load papers at once; others start from the stored
		// course set.
		if (XxtUtil.isTeacherAccount(mBaseActivity)) {
			requestPaperListByCourse(0);
		}else 
		{
			refreshCourses(true);
		}		
	}
	
	@Override
	public void onBackPressed()
	{
		back();
	}
	
	private void back()
	{
		setUndoPaperCount();
		finish();
	}
	
	private void setUndoPaperCount(){
		int count=0;
		for (TestPaperEntity item:mTestPapers) {
			// A negative score marks a paper as not done, e.g. scores -1, 80, -1 give a count of
			// 2.
			if (item.getScore()<0)
				count++;
		}
		String sn = GlobalManager.getSN(mBaseActivity);
		ShareManager.setUnDonePaperCount(mBaseActivity, count, sn);
	}
	
	private void initViews()
	{
		View view;
		
		view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);
		
		ListView lv = (ListView) findViewById(R.id.lv);
		mTestPaperListAdapter = new SSLPaperAdapter(mBaseActivity);
		lv.setAdapter(mTestPaperListAdapter);
		
		view = findViewById(R.id.btn_more);
		view.setOnClickListener(mOnClickListener);
		// Teachers get no menu button, course strip or popup; INVISIBLE keeps the button's place,
		// while GONE removes the strip from the layout.
		view.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity)?View.INVISIBLE:View.VISIBLE);
		
		CustomHSV chsv = (CustomHSV) findViewById(R.id.chsv);
		chsv.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity)?View.GONE:View.VISIBLE);
		chsv.setOnCustomScrollListener(mOnCustomScrollListener);
		
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_courses);
		rg.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity)?View.GONE:View.VISIBLE);
		rg.setOnCheckedChangeListener(mOnCheckedChangeListener);
	
		
		if (!XxtUtil.isTeacherAccount(mBaseActivity))
		{
			mPopupWindow = new PopupWindow(mBaseActivity);
			View contentView = mLayoutInflater.inflate(R.layout.item_ssl_popup, null);
			mPopupWindow.setContentView(contentView);
			
			int width = getResources().getDimensionPixelSize(R.dimen.size120);
			int height = getResources().getDimensionPixelSize(R.dimen.size110);
			// Gives the popup a plain background, which PopupWindow needs on older Android for
			// outside touches to close it.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
			mPopupWindow.setWidth(width);
			mPopupWindow.setHeight(height);
			// Focusable plus outside-touchable lets a tap outside the menu or the back key close
			// it.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			
			view = contentView.findViewById(R.id.rl_collections);
			view.setOnClickListener(mOnClickListener);
			view = contentView.findViewById(R.id.rl_errors);
			view.setOnClickListener(mOnClickListener);
		}
	} 
	
	/**
	 * Draws tabs from the locally stored courses; on the first call it also asks the server for
	 * courses, showing the blocking loading view only when nothing is stored yet.
	 */
	private void refreshCourses(boolean first)
	{
		List<CourseEntity> courses = CourseSet.getCourseEntitys(mBaseActivity, 0);
		if (first){
			requestCourses(courses.size() <= 0);
		}
		
		if (courses.size() > 0){
			refreshCourses(courses);
		}
		
		View view = findViewById(R.id.btn_more);
		// The menu button appears only once at least one course exists.
		view.setVisibility(courses.size() <= 0?View.INVISIBLE:View.VISIBLE);
	}
	
	/**
	 * Callers pass at least one course, since the tab width below divides by the count.
	 */
	private void refreshCourses(List<CourseEntity> courses){
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_courses);
		rg.removeAllViews();
		
		if (courses.size() <= 1)
		{
			rg.setVisibility(View.GONE);
		}
		
		// Each tab takes a third of the screen width at most, so three fit at a time: on a 1080 px
		// screen, 5 courses give 360 px tabs and 2 courses give 540 px.
		int width = NormalUtil.getScreenWidth(mBaseActivity) / (courses.size() > 3 ? 3 : courses.size());
		
		for(int i = 0; i < courses.size(); i++) {
			CourseEntity course = courses.get(i);
			RadioButton rb = (RadioButton) mLayoutInflater.inflate(R.layout.item_ssx_course_tab, null);
	
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT); 
			rb.setLayoutParams(lp);
			rb.setText(course.getCourseName());
			// The tag holds the course id as text; every later lookup parses it back with
			// Long.parseLong.
			rb.setTag(course.getCourseID() + "");
			rg.addView(rb);
		}
		
		
		if (courses.size() > 3){
			findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
		}
		
		// Checking the first tab fires mOnCheckedChangeListener, which loads that course's papers.
		RadioButton rb = (RadioButton) rg.getChildAt(0);
		rb.setChecked(true);
	}
	
	private void refreshTestPapers(long courseId){
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_courses);
		int rbId = rg.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) findViewById(rbId);
		// Ignores a call for a course that is no longer the selected tab, so a slow reply cannot
		// overwrite the visible list.
		if (Long.parseLong(rb.getTag().toString()) != courseId)
			return;
		
		// A cached course shows its list and hides the spinner; an uncached one clears the list,
		// shows the spinner and fetches, and the reply calls back into this method.
		if (mTestPaperMap.containsKey("" + courseId))
		{
			findViewById(R.id.pb).setVisibility(View.INVISIBLE);
			List<TestPaperEntity> testPapers = mTestPaperMap.get("" + courseId);
			View view = findViewById(R.id.rl_empty);
			view.setVisibility((testPapers.isEmpty()?View.VISIBLE:View.INVISIBLE));
			
			mTestPaperListAdapter.setTestPapers(testPapers);
		}else 
		{
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_empty).setVisibility(View.INVISIBLE);
			mTestPaperListAdapter.clearTestPapers();
			requestPaperListByCourse(courseId);
		}
	}
	
	private void requestCourses(boolean isEmpty){
		if (isEmpty)
		{
			showLoadingView();
		}
		
		String token = GlobalManager.getToken(mBaseActivity);
		GetGradeCourseRequest request = new GetGradeCourseRequest(CourseListEntity.class, token, 0);
		// The response carries type 0 and whether the local set was empty, so broadcastHttp can
		// tell whether to redraw and close the loading view.
		GetGradeCourseResponse response = new GetGradeCourseResponse(0, isEmpty);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	private void requestPaperListByCourse(long courseId){
		// Only teachers get the blocking loading view; other accounts see the in-list spinner set
		// by refreshTestPapers.
		if (XxtUtil.isTeacherAccount(mBaseActivity))
		{
			showLoadingView();
		}
		
		String token = GlobalManager.getToken(mBaseActivity);
		GetPaperListRequest request = new GetPaperListRequest(TestPaperListEntity.class, token, courseId, 10, -1);
		// The response keeps the course id so the reply can be filed under the right course.
		GetPaperListResponse response = new GetPaperListResponse(courseId);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetGradeCourseResponse)
		{
			GetGradeCourseResponse responseInfo = (GetGradeCourseResponse) response;
			// Only the reply to a request made while the local set was empty is acted on: it
			// re-reads the course set and draws the tabs; replies while tabs are already shown are
			// not redrawn here.
			if (responseInfo.getType() == 0 && responseInfo.isEmpty())
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					CourseListEntity entity = (CourseListEntity) response.getBaseEntity();
					if (entity.getCode() == 0)
					{
						refreshCourses(false);
					}else 
					{
						NormalUtil.showToast(mBaseActivity, entity.getErrReason());
					}
					
				}else 
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}
				
				dismissLoadingView();
			}
			
		}else if (response instanceof GetPaperListResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				TestPaperListEntity entity = (TestPaperListEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					if (XxtUtil.isTeacherAccount(mBaseActivity))
					{
						mTestPapers = entity.getTestPapers();
						View view = findViewById(R.id.rl_empty);
						view.setVisibility((mTestPapers.isEmpty()?View.VISIBLE:View.INVISIBLE));
						mTestPaperListAdapter.setTestPapers(mTestPapers);
					}else 
					{
						GetPaperListResponse responseInfo = (GetPaperListResponse) response;
						// Caches the list, then redraws only if that course is still the selected
						// tab.
						mTestPaperMap.put("" + responseInfo.getCourseId(), entity.getTestPapers());
						refreshTestPapers(responseInfo.getCourseId());
					}
					
				}else 
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}else 
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			// Runs after success and failure alike, closing any loading view opened for a
			// teacher's request.
			dismissLoadingView();
		}else if (response instanceof SubmitPaperResponse)
		{
			BaseEntity entity = response.getBaseEntity();
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				if (entity.getCode() == 0)
				{
					// After a paper is submitted, the selected tab's course is fetched again, and
					// its cached list is replaced when the reply arrives.
					RadioGroup rg = (RadioGroup) findViewById(R.id.rg_courses);
					int rbId = rg.getCheckedRadioButtonId();
					RadioButton rb = (RadioButton) findViewById(rbId);
					requestPaperListByCourse(Long.parseLong(rb.getTag().toString()));
				}else 
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}else 
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
		}
	}
	
	private void selectOptionMethod()
	{
		View view = findViewById(R.id.btn_more);
		// Opens the menu under the more button, shifted up by 10 px.
		mPopupWindow.showAsDropDown(view, 0, -10);
	}
	
	private CustomHSV.OnCustomScrollListener mOnCustomScrollListener = new CustomHSV.OnCustomScrollListener() {
		
		@Override
		public void scrollRight(boolean visiable) {
			// The custom scroll view reports whether more tabs lie off screen to each side, and
			// each arrow's visibility follows it.
			findViewById(R.id.iv_arrow_right).setVisibility((visiable?View.VISIBLE:View.INVISIBLE));
		}
		
		@Override
		public void scrollLeft(boolean visiable) {
			findViewById(R.id.iv_arrow_left).setVisibility((visiable?View.VISIBLE:View.INVISIBLE));
		}
	};
	
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton rb = (RadioButton) group.findViewById(checkedId);
			// Each tab change goes through refreshTestPapers, which serves the cache or starts a
			// fetch.
			refreshTestPapers(Long.parseLong(rb.getTag().toString()));
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_more:
				selectOptionMethod();
				break;
			case R.id.rl_errors:
				// Both menu entries open CourseActivity, passing extra_type 1 from rl_errors and 0
				// from rl_collections, and then close the popup.
				Intent intent = new Intent(mBaseActivity, CourseActivity.class);
				intent.putExtra("extra_type", 1);
				startActivity(intent);
				mPopupWindow.dismiss();
				break;
			case R.id.rl_collections:
				intent = new Intent(mBaseActivity, CourseActivity.class);
				intent.putExtra("extra_type", 0);
				startActivity(intent);
				mPopupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
}
