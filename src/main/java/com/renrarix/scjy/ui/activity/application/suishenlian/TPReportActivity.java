/*
 * Shows a teacher the overall exam results for one test paper passed in the launching Intent, and
 * offers a class list and a way to view the paper itself. onCreate reads the paper, builds the
 * views, then starts two HTTP requests whose replies come back through broadcastHttp. The class
 * reply fills the adapter and a global class store, and the report reply fills the score fields
 * and closes the loading view. A SlidingDoorLayout slides left to reveal the class list and right
 * again when a class row is picked.
 */
package com.renrarix.scjy.ui.activity.application.suishenlian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ABGroupEntity;
import com.renrarix.scjy.data.entity.ABGroupListEntity;
import com.renrarix.scjy.data.entity.TestPaperEntity;
import com.renrarix.scjy.data.entity.ssl.ReportEntity;
import com.renrarix.scjy.http.request.ssl.GetPaperClassRequest;
import com.renrarix.scjy.http.request.ssl.GetPaperReportRequest;
import com.renrarix.scjy.http.response.ssl.GetPaperClassResponse;
import com.renrarix.scjy.http.response.ssl.GetPaperReportResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.SSLReportClassAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.SlidingDoorLayout;

import java.util.ArrayList;
import java.util.List;

public class TPReportActivity extends BaseActivity {

	/**
	 * Created in initViews with the paper and 0, so it starts with no classes; setABGroupLists
	 * fills it once the class reply arrives.
	 */
	private SSLReportClassAdapter mSSLReportClassAdapter;

	private TestPaperEntity mTestPapers;

	/**
	 * Starts as an empty list, not null, so the size check in the click handler works before any
	 * class reply has come back.
	 */
	private List<ABGroupEntity> mABGroupLists = new ArrayList<ABGroupEntity>();

	/**
	 * The chosen class id and name are ignored here; a pick only slides the door back to the
	 * right, hiding the class list.
	 */
	private SSLReportClassAdapter.OnTPReportTypeListener mOnTPReportTypeListener = new SSLReportClassAdapter.OnTPReportTypeListener() {
		@Override
		public void OnTPReportType(int classID, String className) {
			SlidingDoorLayout sdl = (SlidingDoorLayout) findViewById(R.id.sdl);
			sdl.moveToRight();
		}
	};
	
	/** 跳转标记 */
	public static final String EXTRA_PAPER="extra_paper";

	/**
	 * Order matters: initDatas must run first because initViews and both requests dereference
	 * mTestPapers.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssl_tp_report);
		initDatas();
		initViews();
		requestPaperClass();
		requestPaperReport();
	}

	private void initDatas() {
		mTestPapers = (TestPaperEntity) getIntent().getSerializableExtra(EXTRA_PAPER);
	}

	/**
	 * 设置界面
	 */
	private void initViews() {
		/** 返回键事件注册 */
		View backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(mOnClickListener);
		/** 选择班级按钮事件注册 */
		ImageButton selectClassButton = (ImageButton) findViewById(R.id.ib_select_class);
		selectClassButton.setOnClickListener(mOnClickListener);
		/** 查看试卷按钮事件注册 */
		Button checkRepButton = (Button) findViewById(R.id.bt_check_rep);
		checkRepButton.setOnClickListener(mOnClickListener);
		
		/** 试卷名称 */
		TextView tvPaperNames = (TextView) findViewById(R.id.tv_paper_names);
		// For example, a course name "Math" and a paper name "Unit 1" display as "[Math]Unit 1".
		tvPaperNames.setText("[" + mTestPapers.getCourseName() + "]" + mTestPapers.getName());
		/** 试卷满分 */
		TextView tvFullMarks = (TextView) findViewById(R.id.tv_full_marks);
		tvFullMarks.setText(getString(R.string.suishenlian_score, mTestPapers.getTotalScore()));
		
		/** 设置SlidingDoorLayout的最大滑动距离 */
		SlidingDoorLayout sdl = (SlidingDoorLayout) findViewById(R.id.sdl);
		// The size150 dimension, converted to pixels, caps how far either side of the door can
		// slide.
		int distance = getResources().getDimensionPixelSize(R.dimen.size150);
		sdl.setMaxScrollDistance(distance);
		
		ListView lv = (ListView) findViewById(R.id.lv);
		/** 脚布局 */
		View foot = mLayoutInflater.inflate(R.layout.item_ssl_listview_foot, null);
		foot.setBackgroundResource(R.drawable.bg_ssl_rep_class_line);
		lv.addFooterView(foot);
		mSSLReportClassAdapter = new SSLReportClassAdapter(mBaseActivity, mTestPapers, 0);
		mSSLReportClassAdapter.setOnTPReportTypeListener(mOnTPReportTypeListener);
		lv.setAdapter(mSSLReportClassAdapter);
	}

	/**
	 * 请求教师某份考试试卷的考试情况报告
	 */
	private void requestPaperReport() {
		// The loading view belongs to the report request only; the class request never shows or
		// dismisses it.
		showLoadingView();
		GetPaperReportRequest request = new GetPaperReportRequest(ReportEntity.class,
				GlobalManager.getToken(mBaseActivity), mTestPapers.getId(),
				GetPaperReportResponse.TYPE_T_OVERALL, 1, 0L);
		// The reply object carries the same report type and paper id, so broadcastHttp can match
		// the reply to this request and ignore others.
		GetPaperReportResponse response = new GetPaperReportResponse(GetPaperReportResponse.TYPE_T_OVERALL, 
				mTestPapers.getId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 请求教师考试过的考试班级
	 */
	private void requestPaperClass() {
		GetPaperClassRequest request = new GetPaperClassRequest(ABGroupListEntity.class,
				GlobalManager.getToken(mBaseActivity), (int) mTestPapers.getId());
		GetPaperClassResponse response = new GetPaperClassResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * All five figures are read from the overall report and formatted through string resources,
	 * e.g. the people and score templates.
	 */
	private void refreshViews(ReportEntity mReportEntity) {
		TextView tvTotalPeople = (TextView) findViewById(R.id.tv_test_total_people);
		tvTotalPeople.setText(getString(R.string.suishenlian_people, mReportEntity.getOverAllReport().getExamCount()));
		TextView tvAvgScore = (TextView) findViewById(R.id.tv_avg_score);
		tvAvgScore.setText(getString(R.string.suishenlian_score, mReportEntity.getOverAllReport().getSysAgv()));
		TextView tvHighScore = (TextView) findViewById(R.id.tv_high_score);
		tvHighScore.setText(getString(R.string.suishenlian_score, mReportEntity.getOverAllReport().getHighestScore()));
		TextView tvLowerScore = (TextView) findViewById(R.id.tv_Lower_score);
		tvLowerScore.setText(getString(R.string.suishenlian_score, mReportEntity.getOverAllReport().getLowestScore()));
		TextView tvAvgScoreGoodSchool = (TextView) findViewById(R.id.tv_avg_score_good_school);
		tvAvgScoreGoodSchool.setText(getString(R.string.suishenlian_score, mReportEntity.getOverAllReport().getESchAgv()));
	}

	/**
	 * Every HTTP reply delivered to this activity arrives here. A report reply is used only when
	 * both its type and paper id match this paper; otherwise it is dropped and the loading view
	 * stays up.
	 */
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetPaperReportResponse) {
			GetPaperReportResponse mGetPaperReportResponse = (GetPaperReportResponse) response;
			if (mGetPaperReportResponse.getType() == GetPaperReportResponse.TYPE_T_OVERALL
					&& mGetPaperReportResponse.getPaperId() == mTestPapers.getId()) {
				if (response.getTaskError() == AsyncTask.TaskError.NONE) {
					ReportEntity mReportEntity = (ReportEntity) response.getBaseEntity();
					// A code of 0 means success; any other code shows the server's error reason as
					// a toast.
					if (mReportEntity.getCode() == 0) {
						refreshViews(mReportEntity);
					} else {
						NormalUtil.showToast(mBaseActivity, mReportEntity.getErrReason());
					}
				} else {
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}
				// Runs after success, server error or transport error alike, so the loading view
				// always closes for a matching reply.
				dismissLoadingView();
			}
		} else if (response instanceof GetPaperClassResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				ABGroupListEntity mABGroupListEntity = (ABGroupListEntity) response.getBaseEntity();
				if (mABGroupListEntity.getCode() == 0) {
					// The field, the global store and the adapter all receive the same list
					// reference.
					mABGroupLists = mABGroupListEntity.getABGroupEntity();
					GlobalManager.setTClassInfo(mABGroupLists);
					mSSLReportClassAdapter.setABGroupLists(mABGroupLists);
				} else {
					NormalUtil.showToast(mBaseActivity, mABGroupListEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
		}
	}
	

	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.ib_select_class:
				// 选择班级点击事件
				if(mABGroupLists.size()<=0){
					requestPaperClass();
				}
				SlidingDoorLayout sdl = (SlidingDoorLayout) findViewById(R.id.sdl);
				sdl.moveToLeft();
				break;
			case R.id.bt_check_rep:
				// 查看试卷
				Intent intent=new Intent(mBaseActivity, CheckPaperActivity.class);
				intent.putExtra("extra_paper_id", mTestPapers.getId());
				intent.putExtra("extra_name", mTestPapers.getName());
				mBaseActivity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

}
