/*
 * Shows a pull-to-refresh, paged list of homework, loaded through the teacher or the student
 * endpoint depending on the account type; students can filter the list by a course picked from a
 * dialog. Each request goes out through HttpManager.startRequest, and its result comes back to
 * broadcastHttp, which branches on the response class. mLoading blocks overlapping list loads and
 * is cleared when a list response arrives. A newId of -1 marks a first page, which clears
 * mHomeworks and sets mTotal; any other newId appends a page that follows the last loaded item's
 * id. Delete and read actions from the adapter also return through broadcastHttp and then update
 * mHomeworks in place.
 */
package com.renrarix.scjy.ui.activity.application.homework;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.homework.PublishNewHWSet;
import com.renrarix.scjy.data.entity.homework.CourseEntity;
import com.renrarix.scjy.data.entity.homework.CourseListEntity;
import com.renrarix.scjy.data.entity.homework.HomeworkEntity;
import com.renrarix.scjy.data.entity.homework.HomeworkListEntity;
import com.renrarix.scjy.http.request.homework.DelHomeworkRequest;
import com.renrarix.scjy.http.request.homework.GetCourseRequest;
import com.renrarix.scjy.http.request.homework.GetHWByStudentRequest;
import com.renrarix.scjy.http.request.homework.GetHWByTeacherRequest;
import com.renrarix.scjy.http.request.homework.ReadHomeworkRequest;
import com.renrarix.scjy.http.response.homework.DelHomeworkResponse;
import com.renrarix.scjy.http.response.homework.GetCourseResponse;
import com.renrarix.scjy.http.response.homework.GetHWByStudentResponse;
import com.renrarix.scjy.http.response.homework.GetHWByTeacherResponse;
import com.renrarix.scjy.http.response.homework.ReadHomeworkResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.adapter.HWCourseAdapter;
import com.renrarix.scjy.ui.adapter.HomeworkAdapter;
import com.renrarix.scjy.ui.widget.PullToRefreshBaseView;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业主页面
 */
public class HWHomeActivity extends BaseActivity
{
    /**
     * Intent extra with the SN whose homework is shown. If it is missing or empty, initDatas falls
     * back to the logged-in SN. Locally published homework is shown only while mSn equals that SN.
     */
    public static final String EXTRA_SN = "extra_sn";
    /**
     * Footer row shown only while a next page is loading; every homework response removes it
     * again.
     */
    private View mFoot;

    /**
     * Set from the start of a homework request until its response is handled; getHomework ignores
     * calls while it is set, so repeated scroll callbacks can't start duplicate page loads.
     */
    private boolean mLoading;

    /**
     * Total item count the server reports with a first page; scrolling loads more only while
     * mHomeworks holds fewer items than this.
     */
    private int mTotal;
    private ListView mListView;
    private HomeworkAdapter mHomeworkAdapter;
    private HWCourseAdapter mCourseAdapter;
    private AlertDialog mAlertDialog;
    private List<HomeworkEntity> mHomeworks = new ArrayList<HomeworkEntity>();
    private List<CourseEntity> mCourses = new ArrayList<CourseEntity>();

    private String mSn = "";
    /**
     * Course filter sent only with student requests; it starts empty and changes when a course is
     * picked in the dialog.
     */
    private String mCourseId = "";
    private HWCourseAdapter.OnPopReportTypeListener mOnPopReportTypeListener = new HWCourseAdapter.OnPopReportTypeListener()
    {
        @Override
        public void OnPopReportType(int pos)
        {
            // The picked position indexes mCourses, the same list given to mCourseAdapter, so the
            // id matches the row tapped; the list then reloads from the first page with the new
            // filter.
            mAlertDialog.dismiss();
            mCourseId = mCourses.get(pos).getId();
            mOnRefreshListener.onRefresh();
        }
    };

    private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
            // Shows the refresh indicator even when the refresh is started from code (onCreate,
            // course pick), not only by a pull.
            ptrl.setRefreshingInternal(true);
            requestHomework();
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Loads the next page when fewer than 7 but more than 0 rows lie below the visible
            // window and the server has more items. Example: total 20, first 10, visible 5 leaves
            // 5 rows, so a page loads; with the last row visible, 0 remain and nothing loads.
            if ((totalItemCount - firstVisibleItem - visibleItemCount < 7) && (totalItemCount - firstVisibleItem - visibleItemCount > 0) && mHomeworks.size() < mTotal)
            {
                // With a non-empty list, false makes getHomework page after the last loaded id.
                getHomework(false);
            }
        }
    };

    private HomeworkAdapter.OpertionListener mOpertionListener = new HomeworkAdapter.OpertionListener()
    {

        @Override
        public void DelHomeWork(HomeworkEntity Item)
        {
            DeleteHomeWork(Item);
        }

        @Override
        public void readHomeWork(HomeworkEntity Item)
        {
            readHW(Item);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_publish:
                Intent intent = new Intent(mBaseActivity, HWPublishActivity.class);
                startActivity(intent);
                break;
            case R.id.ib_pop:
                // The dialog is created with a placeholder ListView, and after show() its window
                // content is replaced by item_listview_dialog. The course adapter is then bound to
                // the list inside that layout; a tap goes to mOnPopReportTypeListener.
                mAlertDialog = new AlertDialog.Builder(mBaseActivity).create();
                ListView lv = new ListView(mBaseActivity);
                mAlertDialog.setView(lv);
                mAlertDialog.show();
                Window window = mAlertDialog.getWindow();
                window.setBackgroundDrawableResource(R.color.transparent);
                window.setContentView(R.layout.item_listview_dialog);
                lv = (ListView) window.findViewById(R.id.lv);
                lv.setAdapter(mCourseAdapter);
                mCourseAdapter.setOnPopReportTypeListener(mOnPopReportTypeListener);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_home);
        initDatas();
        initViews();
        // 学生的科目
        if (!XxtUtil.isTeacherAccount(mBaseActivity))
        {
            GetCourse();
        }
        // Initial load; it runs after initViews so mListView and the adapter exist.
        mOnRefreshListener.onRefresh();
    }

    /*
     * 获取学生的科目
     */
    private void GetCourse()
    {
        // The result is handled in the GetCourseResponse branch of broadcastHttp, which fills
        // mCourses and the dialog adapter.
        GetCourseRequest request = new GetCourseRequest(CourseListEntity.class, GlobalManager.getToken(mBaseActivity));
        GetCourseResponse response = new GetCourseResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void getHomework(boolean refresh)
    {
        if (!mLoading)
        {
            mLoading = true;
            long newId = -1;
            // First page, either because nothing is loaded yet or because a refresh was asked for:
            // newId stays -1 and no footer is shown.
            if (mHomeworks == null || mHomeworks.size() <= 0 || refresh)
            {
                mListView.removeFooterView(mFoot);
            }
            else
            {
                // The last loaded item's id is the paging cursor; parseLong throws
                // NumberFormatException if that id is not numeric.
                newId = Long.parseLong(mHomeworks.get(mHomeworks.size() - 1).getId());
                // Removing before adding keeps the footer from being attached twice.
                mListView.removeFooterView(mFoot);
                mListView.addFooterView(mFoot);
            }
            // 判断帐号类型 - 获取作业
            if (XxtUtil.isTeacherAccount(mBaseActivity))
            {
                GetHWByTeacherRequest request = new GetHWByTeacherRequest(HomeworkListEntity.class, GlobalManager.getToken(mBaseActivity), newId);
                // newId is stored in the response too, so broadcastHttp can tell a first page from
                // an appended one.
                GetHWByTeacherResponse response = new GetHWByTeacherResponse(newId);
                HttpManager.startRequest(mBaseActivity, request, response);
            }
            else
            {
                // Unlike the teacher request, this one carries the mCourseId filter.
                GetHWByStudentRequest request = new GetHWByStudentRequest(HomeworkListEntity.class, GlobalManager.getToken(mBaseActivity), mCourseId, newId);
                GetHWByStudentResponse response = new GetHWByStudentResponse(newId);
                HttpManager.startRequest(mBaseActivity, request, response);
            }
        }
    }

    private void initDatas()
    {
        // If StringUtil.isEmpty reports the extra as missing or empty, the current account's SN is
        // used, so the later mSn checks pass for the user's own list.
        mSn = getIntent().getStringExtra(EXTRA_SN);
        if (StringUtil.isEmpty(mSn))
        {
            mSn = GlobalManager.getSN(mBaseActivity);
        }
    }

    private void initViews()
    {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_publish);
        // Publishing is offered only to teachers and the course picker only to students. INVISIBLE
        // keeps both buttons' layout space.
        v.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.INVISIBLE);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.ib_pop);
        v.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.INVISIBLE : View.VISIBLE);
        v.setOnClickListener(mOnClickListener);
        PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
        ptrl.setOnRefreshListener(mOnRefreshListener);
        mListView = ptrl.getRefreshableView();
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        // On older Android versions, a footer can be added after setAdapter only if one was
        // present when the adapter was set. So the footer is added first and removed right after,
        // which lets getHomework add it later.
        mListView.addFooterView(mFoot);
        mListView.setOnScrollListener(mOnScrollListener);
        mHomeworkAdapter = new HomeworkAdapter(mBaseActivity);
        mHomeworkAdapter.setOpertionListener(mOpertionListener);
        mListView.setAdapter(mHomeworkAdapter);
        mListView.removeFooterView(mFoot);
        mCourseAdapter = new HWCourseAdapter(mBaseActivity);
        // Zero until a first page reports the real total, so onScroll loads nothing before then.
        mTotal = 0;
    }

    private void requestHomework()
    {
        // For the user's own list, locally stored published homework from PublishNewHWSet is given
        // to the adapter before the server list is fetched. A refresh always starts again from the
        // first page.
        if (mSn.equals(GlobalManager.getSN(mBaseActivity)))
        {
            List<HomeworkEntity> homeworks = PublishNewHWSet.getHomeworkEntitys(mBaseActivity);
            mHomeworkAdapter.setHomeworkPublish(homeworks);
        }
        getHomework(true);
    }

    /*
     * 删除作业
     */
    private void DeleteHomeWork(HomeworkEntity Item)
    {
        // The loading view is dismissed in the DelHomeworkResponse branch of broadcastHttp.
        showLoadingView();
        DelHomeworkRequest request = new DelHomeworkRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), Item.getId());
        // The id travels with the response so broadcastHttp knows which local item to remove.
        DelHomeworkResponse response = new DelHomeworkResponse(Item.getId());
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void deleteHomeWork(String id)
    {
        // Removes only the first item with a matching id and stops at once, since continuing the
        // for-each over a modified ArrayList would throw ConcurrentModificationException. If no id
        // matches, the list is unchanged.
        for (HomeworkEntity item : mHomeworks)
        {
            if (item.getId().equals(id))
            {
                mHomeworks.remove(item);
                break;
            }
        }
    }

    /**
     * 
     * 读作业
     * 
     * @param Item
     */
    private void readHW(HomeworkEntity Item)
    {
        ReadHomeworkRequest request = new ReadHomeworkRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), Item.getId());
        ReadHomeworkResponse response = new ReadHomeworkResponse(Item.getId());
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    @Override
    protected void broadcastHWPublishNew()
    {
        // Runs when the local publish set changes; only the pending entries are refreshed, without
        // a server call.
        if (mSn.equals(GlobalManager.getSN(mBaseActivity)))
        {
            List<HomeworkEntity> homeworks = PublishNewHWSet.getHomeworkEntitys(mBaseActivity);
            mHomeworkAdapter.setHomeworkPublish(homeworks);
            mHomeworkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void broadcastHWPublishNewComplete(HomeworkEntity entity)
    {
        // 作业发布完刷新列表
        if (mSn.equals(GlobalManager.getSN(mBaseActivity)))
        {
            // After a publish completes, the list reloads from the server. The adapter check skips
            // broadcasts that arrive before initViews has created it.
            if (mHomeworkAdapter != null)
            {
                requestHomework();
            }
        }
    }

    @Override
    protected void broadcastHttp(HttpResponse httpResponse)
    {
        // 老师获取作业
        if (httpResponse instanceof GetHWByTeacherResponse)
        {
            GetHWByTeacherResponse getHWByTeacherResponse = (GetHWByTeacherResponse) httpResponse;
            // Outcome for both list branches: a transport error shows the task message, a non-zero
            // code shows the server reason, and only code 0 merges the data. In every case the
            // footer, mLoading and the refresh indicator are reset, so later loads can start.
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity be = httpResponse.getBaseEntity();
                if (be.getCode() == 0)
                {
                    HomeworkListEntity homeworkListEntity = (HomeworkListEntity) be;
                    List<HomeworkEntity> list = homeworkListEntity.getHomeworks();
                    // -1 marks a first page: the old items are cleared and the total taken.
                    // Example: with a total of 25 and pages of 10, later pages append until size
                    // reaches 25, and then onScroll stops loading.
                    if (getHWByTeacherResponse.getNewId() == -1)
                    {
                        mHomeworks.clear();
                        mTotal = homeworkListEntity.getTotal();
                        // 如果是第一次请求
                    }
                    mHomeworks.addAll(list);
                    mHomeworkAdapter.setHomeworks(mHomeworks);

                    ImageView iv = (ImageView) findViewById(R.id.iv_empty);
                    // The empty image is shown only when no items remain after the merge.
                    iv.setVisibility(mHomeworks.size() <= 0 ? View.VISIBLE : View.INVISIBLE);
                }
                else
                {
                    NormalUtil.showToast(mBaseActivity, be.getErrReason());
                }
            }
            else
            {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
            mListView.removeFooterView(mFoot);
            mLoading = false;
            PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
            ptrl.onRefreshComplete();

        }
        // 学生获取作业
        else if (httpResponse instanceof GetHWByStudentResponse)
        {
            // Same handling as the teacher branch, for student responses.
            GetHWByStudentResponse getHWByStudentResponse = (GetHWByStudentResponse) httpResponse;
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity be = httpResponse.getBaseEntity();
                if (be.getCode() == 0)
                {
                    HomeworkListEntity homeworkListEntity = (HomeworkListEntity) be;
                    List<HomeworkEntity> list = homeworkListEntity.getHomeworks();
                    if (getHWByStudentResponse.getNewId() == -1)
                    {
                        mHomeworks.clear();
                        mTotal = homeworkListEntity.getTotal();
                        // 如果是第一次请求
                    }
                    mHomeworks.addAll(list);
                    mHomeworkAdapter.setHomeworks(mHomeworks);

                    ImageView iv = (ImageView) findViewById(R.id.iv_empty);
                    iv.setVisibility(mHomeworks.size() <= 0 ? View.VISIBLE : View.INVISIBLE);
                }
                else
                {
                    NormalUtil.showToast(mBaseActivity, be.getErrReason());
                }
            }
            else
            {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
            mListView.removeFooterView(mFoot);
            mLoading = false;
            PullToRefreshListView ptrl = (PullToRefreshListView) findViewById(R.id.ptrl);
            ptrl.onRefreshComplete();
        }
        // 获取科目列表
        else if (httpResponse instanceof GetCourseResponse)
        {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
            {
                CourseListEntity entity = (CourseListEntity) httpResponse.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    // Replaces the list reference that the dialog listener indexes into, keeping
                    // its positions in line with mCourseAdapter.
                    mCourses = entity.getCourses();
                    mCourseAdapter.setCourses(mCourses);
                }
                else
                {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            }
            else
            {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
        }
        // 删除作业
        else if (httpResponse instanceof DelHomeworkResponse)
        {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity be = httpResponse.getBaseEntity();
                if (be.getCode() == 0)
                {
                    DelHomeworkResponse delHomeWork = (DelHomeworkResponse) httpResponse;
                    // The local item is removed without reloading, and the adapter is told to
                    // redraw.
                    deleteHomeWork(delHomeWork.getHomeWorkId());
                    mHomeworkAdapter.notifyDataSetChanged();
                    NormalUtil.showToast(mBaseActivity, R.string.timing_delete_success);
                }
                else
                {
                    NormalUtil.showToast(mBaseActivity, be.getErrReason());
                }
            }
            else
            {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
        // 读作业
        else if (httpResponse instanceof ReadHomeworkResponse)
        {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity be = httpResponse.getBaseEntity();
                // Code 1006 is handled like 0, so the item is also marked read locally in that
                // case.
                if (be.getCode() == 0 || be.getCode() == 1006)
                {
                    ReadHomeworkResponse readHomeworkResponse = (ReadHomeworkResponse) httpResponse;
                    String homeWorkId = readHomeworkResponse.getHomeWorkId();
                    readHomeWork(homeWorkId);
                    mHomeworkAdapter.notifyDataSetChanged();
                }
                else
                {
                    NormalUtil.showToast(mBaseActivity, be.getErrReason());
                }
            }
            else
            {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }

    /**
     * 
     * 将本地作业标记为已读
     * 
     * @param homeWorkId
     */
    private void readHomeWork(String homeWorkId)
    {
        // Marks only the first item with a matching id; an unknown id changes nothing.
        for (HomeworkEntity item : mHomeworks)
        {
            if (item.getId().equals(homeWorkId))
            {
                item.setIsRead(true);
                break;
            }
        }
    }
}
