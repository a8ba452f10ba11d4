/*
 * Shows a report for one test paper and one class, split into three tabs: a class summary,
 * per-student results and per-question results. The paper and starting class come from the
 * launching intent. Each tab fetches its data through HttpManager only when its cached field is
 * empty or null. Results arrive in broadcastHttp, which stores them in the fields and refreshes
 * the matching views. Picking another class in the sliding side panel clears the caches and
 * re-requests only the tab that is checked. The class list is kept in GlobalManager and fetched
 * when that list is empty.
 */
package com.renrarix.scjy.ui.activity.application.suishenlian;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ABGroupListEntity;
import com.renrarix.scjy.data.entity.TestPaperEntity;
import com.renrarix.scjy.data.entity.ssl.ClassPaperEntity;
import com.renrarix.scjy.data.entity.ssl.PaperStuEntity;
import com.renrarix.scjy.data.entity.ssl.PaperStuListEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionEntity;
import com.renrarix.scjy.data.entity.ssl.QuestionPaperListEntity;
import com.renrarix.scjy.http.request.ssl.GetClassPaperReportRequest;
import com.renrarix.scjy.http.request.ssl.GetPaperClassRequest;
import com.renrarix.scjy.http.request.ssl.GetQuestionPaperReportRequest;
import com.renrarix.scjy.http.request.ssl.GetStudentPaperRequest;
import com.renrarix.scjy.http.response.ssl.GetClassPaperReportResponse;
import com.renrarix.scjy.http.response.ssl.GetPaperClassResponse;
import com.renrarix.scjy.http.response.ssl.GetQuestionPaperReportResponse;
import com.renrarix.scjy.http.response.ssl.GetStudentPaperResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.SSLReportClassAdapter;
import com.renrarix.scjy.ui.adapter.SSLTPQueReportAdapter;
import com.renrarix.scjy.ui.adapter.SSLTPStuReportAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.SlidingDoorLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses mBaseActivity, mLayoutInflater and the loading view inherited from BaseActivity, and
 * overrides broadcastHttp to receive the result of each request it starts.
 */
public class TPDetailReportActivity extends BaseActivity {

    public final static String EXTRA_CLASS_NAME = "extra_class_name";
    public final static String EXTRA_CLASS_ID = "extra_class_id";
    /**
     * These values select the single visible panel in setTypeContentView; 0, 1 and 2 also match
     * the child order of the radio group that OnTPReportType scans.
     */
    public final static int TYPE_REPORT_CLASS = 0;
    public final static int TYPE_REPORT_STU = 1;
    public final static int TYPE_REPORT_QUESTION = 2;

    /**
     * Read from the "extra_paper" extra; initViews dereferences it without a check, so the
     * activity needs that extra to start.
     */
    private TestPaperEntity mTestPapers;
    private String mClassName;
    /**
     * Defaults to 0 when the extra is absent, and is sent with every report request, so it must be
     * set before any request runs.
     */
    private int mClassId;

    /**
     * Null means the class report is not loaded, which makes the class tab request it when
     * selected; refreshClassViews reads it without a null check.
     */
    private ClassPaperEntity mClassPaperEntity;

    /**
     * An empty list counts as not loaded. broadcastHttp replaces these fields with the lists from
     * the response entities.
     */
    private List<PaperStuEntity> mStuPapers = new ArrayList<PaperStuEntity>();
    private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();

    private SSLReportClassAdapter mSSLReportClassAdapter;
    private SSLTPStuReportAdapter mSSLTPStuReportAdapter;
    private SSLTPQueReportAdapter mSSLTPQueReportAdapter;

    /**
     * Each tab requests its data only when nothing is cached, then shows its panel. A loaded but
     * empty student or question list therefore triggers a new request each time its tab is
     * selected.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {
                case R.id.rb_class_report:

                    if (mClassPaperEntity == null) {
                        requestClassReport();
                    }
                    setTypeContentView(TYPE_REPORT_CLASS);

                    break;
                case R.id.rb_stu_report:

                    if (mStuPapers.isEmpty()) {
                        requestStudentReport();
                    }
                    setTypeContentView(TYPE_REPORT_STU);
                    refreshStuListView();

                    // The empty placeholder stays hidden while a request may be pending;
                    // broadcastHttp shows it again if the response list is empty.
                    View v = findViewById(R.id.rl_stu_empty);
                    v.setVisibility(View.INVISIBLE);

                    break;
                case R.id.rb_question_report:

                    if (mQuestions.isEmpty()) {
                        requestQuestionReport();
                    }
                    setTypeContentView(TYPE_REPORT_QUESTION);
                    refreshQuestionListView();

                    v = findViewById(R.id.rl_que_empty);
                    v.setVisibility(View.INVISIBLE);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called by the class adapter when a class is picked in the side panel. It switches the whole
     * screen to that class.
     */
    private SSLReportClassAdapter.OnTPReportTypeListener mOnTPReportTypeListener = new SSLReportClassAdapter.OnTPReportTypeListener() {

        @Override
        public void OnTPReportType(int classId, String className) {

            // Slides the panel back so the report content is shown again.
            SlidingDoorLayout sdl = (SlidingDoorLayout) findViewById(R.id.sdl);
            sdl.moveToRight();

            mClassId = classId;
            mClassName = className;

            refreshTitle();
            // clearData leaves a blank ClassPaperEntity rather than null, so refreshClassViews can
            // run below without failing.
            clearData();

            // Finds the checked tab by position. This relies on the children being RadioButtons
            // ordered class, student, question.
            int checkIndex = 0;

            RadioGroup rg = (RadioGroup) findViewById(R.id.rg);

            for (int i = 0; i < rg.getChildCount(); i++) {

                RadioButton rb = (RadioButton) rg.getChildAt(i);

                if (rb.isChecked()) {
                    checkIndex = i;
                    break;
                }
            }

            // Each branch first redraws its views from the cleared data, so the old class's
            // figures disappear. It then nulls mClassPaperEntity so the class tab reloads on its
            // next selection, and requests fresh data. For example, with the student tab checked,
            // the student rows empty out and a student report is requested; switching to the class
            // tab later calls requestClassReport because the entity is null.
            if (checkIndex == 0) {

                refreshClassViews();
                mClassPaperEntity = null;
                requestClassReport();

            } else if (checkIndex == 1) {

                refreshStuViews();
                mClassPaperEntity = null;
                requestStudentReport();

            } else {

                refreshQuestionViews();
                mClassPaperEntity = null;
                requestQuestionReport();
            }
        }
    };

    /**
     * The select-class button opens the panel at once; if the class list was empty it fills in
     * when GetPaperClassResponse arrives.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.ib_select_class:

                    if (GlobalManager.getTClassInfo().size() <= 0) {
                        requestPaperClass();
                    }

                    SlidingDoorLayout sdl = (SlidingDoorLayout) findViewById(R.id.sdl);
                    sdl.moveToLeft();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The order matters: initViews reads mTestPapers and mClassId set by initDatas, and checking
     * the first tab inside initViews already starts the class request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ssl_tpdetail_report);

        initDatas();
        initViews();
        refreshTitle();
    }

    private void initDatas() {

        // Callers must use this literal key, because no constant is declared for it.
        mTestPapers = (TestPaperEntity) getIntent().getSerializableExtra("extra_paper");
        mClassName = getIntent().getStringExtra(EXTRA_CLASS_NAME);
        mClassId = getIntent().getIntExtra(EXTRA_CLASS_ID, 0);
    }

    private void initViews() {

        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.ib_select_class);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.rl_content);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.ib_select_class);
        v.setOnClickListener(mOnClickListener);

        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // Must follow setOnCheckedChangeListener. Checking the button fires the listener, which
        // finds mClassPaperEntity null and issues the first class request.
        RadioButton rb = (RadioButton) findViewById(R.id.rb_class_report);
        rb.setChecked(true);

        SlidingDoorLayout sdl = (SlidingDoorLayout) findViewById(R.id.sdl);

        // Limits how far the sliding layout can open, in pixels from the size150 dimension.
        int distance = getResources().getDimensionPixelSize(R.dimen.size150);
        sdl.setMaxScrollDistance(distance);

        ListView lvClass = (ListView) findViewById(R.id.lv_class);

        View classFoot = mLayoutInflater.inflate(R.layout.item_ssl_listview_foot, null);
        classFoot.setBackgroundResource(R.drawable.bg_ssl_rep_class_line);
        lvClass.addFooterView(classFoot);

        // The adapter gets the class list currently in GlobalManager, which may be empty until
        // requestPaperClass returns.
        mSSLReportClassAdapter = new SSLReportClassAdapter(mBaseActivity, mTestPapers, 1);
        lvClass.setAdapter(mSSLReportClassAdapter);
        mSSLReportClassAdapter.setOnTPReportTypeListener(mOnTPReportTypeListener);
        mSSLReportClassAdapter.setABGroupLists(GlobalManager.getTClassInfo());

        // The student and question lists each need their own header instance, because one View can
        // have only one parent. Both show "[course]name"; for course "Math" and name "Quiz 1" that
        // is "[Math]Quiz 1".
        View stuHeadView = mLayoutInflater.inflate(R.layout.item_ssl_course_head, null);

        TextView tvPaperName = (TextView) stuHeadView.findViewById(R.id.tv_paper_names);
        tvPaperName.setText("[" + mTestPapers.getCourseName() + "]" + mTestPapers.getName());

        View queHeadView = mLayoutInflater.inflate(R.layout.item_ssl_course_head, null);

        TextView tvName = (TextView) queHeadView.findViewById(R.id.tv_paper_names);
        tvName.setText("[" + mTestPapers.getCourseName() + "]" + mTestPapers.getName());

        ListView lv_stu = (ListView) findViewById(R.id.lv_stu);
        lv_stu.addHeaderView(stuHeadView);
        mSSLTPStuReportAdapter = new SSLTPStuReportAdapter(mBaseActivity, mTestPapers.getId());
        lv_stu.setAdapter(mSSLTPStuReportAdapter);

        ListView lvQue = (ListView) findViewById(R.id.lv_que);
        lvQue.addHeaderView(queHeadView);
        mSSLTPQueReportAdapter = new SSLTPQueReportAdapter(mBaseActivity, mTestPapers.getId());
        lvQue.setAdapter(mSSLTPQueReportAdapter);
    }

    private void refreshTitle() {

        TextView tv = (TextView) findViewById(R.id.tv_name);
        tv.setText(mClassName);
    }

    private void requestPaperClass() {

        // The paper id is narrowed with an int cast for this request only. No loading view is
        // shown, and broadcastHttp just updates the class adapter on success.
        GetPaperClassRequest request = new GetPaperClassRequest(ABGroupListEntity.class,
                GlobalManager.getToken(mBaseActivity), (int) mTestPapers.getId());
        GetPaperClassResponse response = new GetPaperClassResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * The loading view shown here is dismissed in broadcastHttp on success, on an error code and
     * on a task error alike; the two requests below work the same way.
     */
    private void requestClassReport() {

        showLoadingView();

        GetClassPaperReportRequest request = new GetClassPaperReportRequest(ClassPaperEntity.class,
                GlobalManager.getToken(mBaseActivity), mTestPapers.getId(), mClassId);
        GetClassPaperReportResponse response = new GetClassPaperReportResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void requestStudentReport() {

        showLoadingView();

        GetStudentPaperRequest request = new GetStudentPaperRequest(PaperStuListEntity.class,
                GlobalManager.getToken(mBaseActivity), mTestPapers.getId(), mClassId);
        GetStudentPaperResponse response = new GetStudentPaperResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void requestQuestionReport() {

        showLoadingView();

        GetQuestionPaperReportRequest request = new GetQuestionPaperReportRequest(
                QuestionPaperListEntity.class, GlobalManager.getToken(mBaseActivity),
                mTestPapers.getId(), mClassId);
        GetQuestionPaperReportResponse response = new GetQuestionPaperReportResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Leaves an empty but non-null class entity so class views can render blanks; callers then set
     * it to null to force a reload.
     */
    private void clearData() {

        mStuPapers.clear();
        mQuestions.clear();
        mClassPaperEntity = new ClassPaperEntity();
    }

    /**
     * Requires mClassPaperEntity to be non-null. Each figure is formatted through a string
     * resource with one argument.
     */
    private void refreshClassViews() {

        TextView tv = (TextView) findViewById(R.id.tv_paper_names);
        tv.setText("[" + mTestPapers.getCourseName() + "]" + mTestPapers.getName());

        tv = (TextView) findViewById(R.id.tv_test_total_people);
        tv.setText(getString(R.string.suishenlian_people, mClassPaperEntity.getExamCount()));

        tv = (TextView) findViewById(R.id.tv_avg_score);
        tv.setText(getString(R.string.suishenlian_score, mClassPaperEntity.getAverage()));

        tv = (TextView) findViewById(R.id.tv_high_score);
        tv.setText(getString(R.string.suishenlian_score, mClassPaperEntity.getHighestScore()));

        tv = (TextView) findViewById(R.id.tv_Lower_score);
        tv.setText(getString(R.string.suishenlian_score, mClassPaperEntity.getLowestScore()));

        tv = (TextView) findViewById(R.id.tv_avg_score_school);
        tv.setText(getString(R.string.suishenlian_score, mClassPaperEntity.getSchoolAvg()));

        tv = (TextView) findViewById(R.id.tv_avg_score_good_school);
        tv.setText(getString(R.string.suishenlian_score, mClassPaperEntity.getExampleSchool()));

    }

    /**
     * Sets the list's visibility first, then hands the current list and the paper name to the
     * adapter.
     */
    private void refreshStuViews() {

        refreshStuListView();
        mSSLTPStuReportAdapter.setStuPapers(mStuPapers, mTestPapers.getName());
    }

    private void refreshQuestionViews() {

        refreshQuestionListView();
        mSSLTPQueReportAdapter.setQuestions(mQuestions, mTestPapers.getName());
    }

    /**
     * Results are matched by response type. A task error shows the task message, a nonzero code
     * shows the server reason, and only code 0 updates state. For the three report types, the
     * loading view is dismissed after every outcome.
     */
    @Override
    protected void broadcastHttp(HttpResponse response) {

        if (response instanceof GetClassPaperReportResponse) {

            if (response.getTaskError() == AsyncTask.TaskError.NONE) {

                ClassPaperEntity entity = (ClassPaperEntity) response.getBaseEntity();

                if (entity.getCode() == 0) {

                    mClassPaperEntity = entity;
                    refreshClassViews();

                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }

            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }

            dismissLoadingView();

        } else if (response instanceof GetStudentPaperResponse) {

            if (response.getTaskError() == AsyncTask.TaskError.NONE) {

                PaperStuListEntity entity = (PaperStuListEntity) response.getBaseEntity();

                if (entity.getCode() == 0) {

                    // Replaces the field with the response's list instead of filling the existing
                    // one.
                    mStuPapers = entity.getStuPapers();
                    refreshStuViews();

                    View v = findViewById(R.id.rl_stu_empty);
                    // The placeholder appears only after a successful response with zero students.
                    v.setVisibility(mStuPapers.isEmpty() ? View.VISIBLE : View.INVISIBLE);

                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }

            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }

            dismissLoadingView();

        } else if (response instanceof GetQuestionPaperReportResponse) {

            if (response.getTaskError() == AsyncTask.TaskError.NONE) {

                QuestionPaperListEntity entity = (QuestionPaperListEntity) response
                        .getBaseEntity();

                if (entity.getCode() == 0) {

                    mQuestions = entity.getQuestions();
                    refreshQuestionViews();

                    View v = findViewById(R.id.rl_que_empty);
                    v.setVisibility(mQuestions.isEmpty() ? View.VISIBLE : View.INVISIBLE);

                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }

            dismissLoadingView();
        } else if (response instanceof GetPaperClassResponse) {

            if (response.getTaskError() == AsyncTask.TaskError.NONE) {

                ABGroupListEntity entity = (ABGroupListEntity) response.getBaseEntity();

                if (entity.getCode() == 0) {

                    // Storing the list globally makes later taps on the select-class button skip
                    // this request; failures here are silent.
                    GlobalManager.setTClassInfo(entity.getABGroupEntity());
                    mSSLReportClassAdapter.setABGroupLists(GlobalManager.getTClassInfo());
                }
            }
        }
    }

    /**
     * Exactly one of the three panels is visible. INVISIBLE keeps the hidden panels' layout space.
     */
    private void setTypeContentView(int type) {

        View v = findViewById(R.id.sv);
        v.setVisibility(type == TYPE_REPORT_CLASS ? View.VISIBLE : View.INVISIBLE);

        v = findViewById(R.id.rl_stu);
        v.setVisibility(type == TYPE_REPORT_STU ? View.VISIBLE : View.INVISIBLE);

        v = findViewById(R.id.rl_que);
        v.setVisibility(type == TYPE_REPORT_QUESTION ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hides the list while empty, so the empty placeholder or a blank area shows instead.
     */
    private void refreshStuListView() {

        ListView lv = (ListView) findViewById(R.id.lv_stu);
        lv.setVisibility(mStuPapers.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    private void refreshQuestionListView() {

        ListView lv = (ListView) findViewById(R.id.lv_que);
        lv.setVisibility(mQuestions.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

}
