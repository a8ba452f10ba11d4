/*
 * Shows a teacher two pull-to-refresh lists of access-control applications, pending and finished,
 * for one of three reservation kinds read from the launching intent. The radio group picks which
 * list is visible and asks for its data. A pull reloads that list from its first page. Scrolling
 * to the end while the footer is on screen asks for the page after the last loaded item's apply
 * ID. Every request goes through HttpManager, and its result comes back in broadcastHttp, which
 * fills the two shared item lists, moves the footer and clears the single mLoading flag that lets
 * only one load run at a time.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.scjy.data.entity.accesscontrol.ApplyInfoListEntity;
import com.renrarix.scjy.http.request.accesscontrol.GetTeacherApplyProcessedListRequest;
import com.renrarix.scjy.http.request.accesscontrol.GetTeacherApplyUnProcessedListRequest;
import com.renrarix.scjy.http.request.accesscontrol.GetTeacherOtherProcessedListRequest;
import com.renrarix.scjy.http.request.accesscontrol.GetTeacherOtherUnProcessedListRequest;
import com.renrarix.scjy.http.request.accesscontrol.GetTeacherStudentProcessedListRequest;
import com.renrarix.scjy.http.request.accesscontrol.GetTeacherStudentUnProcessedListRequest;
import com.renrarix.scjy.http.response.accesscontrol.ApplyIsConfirmedResponse;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmApplyTimeResponse;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmOtherInResponse;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmStudentInResponse;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmStudentOutResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetTeacherApplyProcessedListResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetTeacherApplyUnProcessedListResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetTeacherOtherProcessedListResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetTeacherOtherUnProcessedListResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetTeacherStudentProcessedListResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetTeacherStudentUnProcessedListResponse;
import com.renrarix.scjy.http.response.accesscontrol.TeacherApplyIsReadResponse;
import com.renrarix.scjy.http.response.accesscontrol.TeacherOtherIsConfirmedResponse;
import com.renrarix.scjy.http.response.accesscontrol.TeacherOtherIsReadResponse;
import com.renrarix.scjy.http.response.accesscontrol.TeacherStudentOutInIsReadResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.ACTeacherApplyAdapter;
import com.renrarix.scjy.ui.widget.PullToRefreshBaseView;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 简要说明 审批-预约审批查看-教师查看界面
 */
public class ACTeacherInfoList extends BaseActivity {

    /**
     * <p>
     * 简要说明 预约人员类型，0 表示预约人员，1 表示预约访客 ,2表示预约学生
     */
    public static final int TYPE_RESERVE_PERSON = 0;

    public static final int TYPE_RESERVE_VISITOR = 1;

    public static final int TYPE_RESERVE_STUDENT = 2;

    /**
     * Intent key for the reservation kind; initDatas falls back to TYPE_RESERVE_PERSON when it is
     * missing.
     */
    public static final String EXTRA_RESERVE_TYPE = "extra_reserve_type";

    /**
     * These two values are also indexes into mApplyItemList and child positions inside rl_content,
     * so the layout must put the pending list first and the finished list second.
     */
    public static final int TYPE_NOT_FINISH = 0;
    public static final int TYPE_FINISH = 1;

    /**
     * Set once before the views are built and read by every listener to choose the request family;
     * a value other than 0, 1 or 2 makes every branch skip, so no list is ever requested.
     */
    private int reserveType;
    /**
     * <p>
     * 简要说明 是否正在加载
     */
    private boolean mLoading;

    /**
     * Pending items gathered across pages; a first-page response (applyId 0) clears it, and its
     * last element's apply ID is the cursor for the next page.
     */
    private List<ApplyInfoEntity> mApplyNotFinishInfos = new ArrayList<ApplyInfoEntity>();

    /**
     * Finished items, kept by the same rules as the pending list but tied to index TYPE_FINISH.
     */
    private List<ApplyInfoEntity> mApplyFinishInfos = new ArrayList<ApplyInfoEntity>();

    /**
     * One entry per child of rl_content, in layout order, so get(TYPE_NOT_FINISH) and
     * get(TYPE_FINISH) reach the matching list views.
     */
    private List<ApplyItem> mApplyItemList = new ArrayList<ApplyItem>();

    /**
     * <p>
     * 简要说明 过去，待审批条目
     */
    public class ApplyItem {
        private PullToRefreshListView ptrl;
        private ListView lv;
        /**
         * Footer inflated from item_list_head; while attached it marks that more pages may exist,
         * and onScroll only loads more when it is actually shown.
         */
        private View foot;
        /**
         * Always an ACTeacherApplyAdapter, which broadcastHttp depends on when it casts it to hand
         * over data.
         */
        private BaseAdapter adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_teacher_info_list);
        // initDatas must run first: initViews checks the pending radio button, which fires the
        // change listener at once, and that listener reads reserveType to pick the request.
        initDatas();
        initViews();
    }

    private void initDatas() {
        reserveType = getIntent().getIntExtra(EXTRA_RESERVE_TYPE,
                TYPE_RESERVE_PERSON);
    }

    private void initViews() {
        View v = null;
        v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);

        // Each child of rl_content is cast to ViewGroup and its first child to
        // PullToRefreshListView, so a different layout structure throws ClassCastException here.
        ViewGroup vp = (ViewGroup) findViewById(R.id.rl_content);
        for (int i = 0; i < vp.getChildCount(); i++) {
            ViewGroup vpItem = (ViewGroup) vp.getChildAt(i);
            ApplyItem item = new ApplyItem();
            item.ptrl = (PullToRefreshListView) vpItem.getChildAt(0);
            // The loop index i becomes the list type, so child 0 refreshes the pending list and
            // child 1 the finished list.
            item.ptrl.setOnRefreshListener(new MyOnRefreshListener(i));
            item.lv = item.ptrl.getRefreshableView();
            item.foot = mLayoutInflater.inflate(R.layout.item_list_head, null);
            // On Android versions before 4.4, ListView needs a footer present when setAdapter is
            // called so it can accept footers later. Removing the footer right after leaves it
            // hidden until a response shows a full page.
            item.lv.addFooterView(item.foot);
            item.adapter = new ACTeacherApplyAdapter(mBaseActivity);
            item.lv.setAdapter(item.adapter);
            item.lv.removeFooterView(item.foot);
            mApplyItemList.add(item);

            // Scroll listener gets the same index so paging goes to the list it is attached to.
            item.lv.setOnScrollListener(new mOnScrollListener(i));
        }

        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        // The listener is set before the button is checked so that checking it triggers the first
        // load of the pending list.
        rg.setOnCheckedChangeListener(mOnCheckedChangeListener);
        ((RadioButton) findViewById(R.id.rb_not_finish)).setChecked(true);
    }

    /**
     * Loads the pending list for the person kind. A refresh, or an empty list, sends applyId 0 and
     * hides the footer. Otherwise it sends the last loaded item's ID, for example 40 when the list
     * ends with ID 40, and keeps the footer as a loading row.
     */
    private void requestGetApplyUnProcessed(boolean refresh) {
        // mLoading is shared by all six loaders and both tabs, so while any load is in flight the
        // call returns without effect; only broadcastHttp clears it again.
        if (mLoading) {
            return;
        }
        mLoading = true;
        // Zero means first page; the response stores this value so broadcastHttp can tell a reload
        // from an appended page.
        long applyId = 0;
        if (mApplyNotFinishInfos != null && mApplyNotFinishInfos.size() > 0
                && refresh == false) {
            applyId = mApplyNotFinishInfos.get(
                    mApplyNotFinishInfos.size() - 1).getApplyID();
            // Removing before adding keeps the footer in the list exactly once even if it is
            // already attached.
            mApplyItemList.get(TYPE_NOT_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_NOT_FINISH).foot);
            mApplyItemList.get(TYPE_NOT_FINISH).lv
                    .addFooterView(mApplyItemList.get(TYPE_NOT_FINISH).foot);
        } else {
            // A reload hides the footer until the response shows whether a full page came back.
            mApplyItemList.get(TYPE_NOT_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_NOT_FINISH).foot);
        }
        GetTeacherApplyUnProcessedListRequest request = new GetTeacherApplyUnProcessedListRequest(
                ApplyInfoListEntity.class, GlobalManager.getToken(mBaseActivity), applyId);
        // The response object carries the cursor that was sent, because the result handler has no
        // other way to know which page it is getting.
        GetTeacherApplyUnProcessedListResponse response = new GetTeacherApplyUnProcessedListResponse(
                applyId);
        // Runs asynchronously; the result reaches broadcastHttp, which updates
        // mApplyNotFinishInfos and resets mLoading.
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Finished-list counterpart of requestGetApplyUnProcessed, using mApplyFinishInfos and the
     * TYPE_FINISH views with the same cursor and footer rules.
     */
    private void requestGetApplyProcessed(boolean refresh) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        long applyId = 0;
        if (mApplyFinishInfos != null && mApplyFinishInfos.size() > 0
                && refresh == false) {
            applyId = mApplyFinishInfos.get(mApplyFinishInfos.size() - 1)
                    .getApplyID();
            mApplyItemList.get(TYPE_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_FINISH).foot);
            mApplyItemList.get(TYPE_FINISH).lv
                    .addFooterView(mApplyItemList.get(TYPE_FINISH).foot);
        } else {
            mApplyItemList.get(TYPE_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_FINISH).foot);
        }

        GetTeacherApplyProcessedListRequest request = new GetTeacherApplyProcessedListRequest(
                ApplyInfoListEntity.class, GlobalManager.getToken(mBaseActivity), applyId);
        GetTeacherApplyProcessedListResponse response = new GetTeacherApplyProcessedListResponse(
                applyId);
        HttpManager.startRequest(mBaseActivity, request, response);

    }

    /**
     * Visitor-kind loader for the pending list; same guard, cursor and footer handling as the
     * person-kind loader.
     */
    private void requestGetTeacherOtherUnProcessed(boolean refresh) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        long applyId = 0;
        if (mApplyNotFinishInfos != null && mApplyNotFinishInfos.size() > 0
                && refresh == false) {
            applyId = mApplyNotFinishInfos.get(
                    mApplyNotFinishInfos.size() - 1).getApplyID();
            mApplyItemList.get(TYPE_NOT_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_NOT_FINISH).foot);
            mApplyItemList.get(TYPE_NOT_FINISH).lv
                    .addFooterView(mApplyItemList.get(TYPE_NOT_FINISH).foot);
        } else {
            mApplyItemList.get(TYPE_NOT_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_NOT_FINISH).foot);
        }
        GetTeacherOtherUnProcessedListRequest request = new GetTeacherOtherUnProcessedListRequest(
                ApplyInfoListEntity.class, GlobalManager.getToken(mBaseActivity), applyId);
        GetTeacherOtherUnProcessedListResponse response = new GetTeacherOtherUnProcessedListResponse(
                applyId);
        HttpManager.startRequest(mBaseActivity, request, response);

    }
    /**
     * Visitor-kind loader for the finished list, paging through mApplyFinishInfos.
     */
    private void requestGetTeacherOtherProcessed(boolean refresh) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        long applyId = 0;
        if (mApplyFinishInfos != null && mApplyFinishInfos.size() > 0
                && refresh == false) {
            applyId = mApplyFinishInfos.get(mApplyFinishInfos.size() - 1)
                    .getApplyID();
            mApplyItemList.get(TYPE_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_FINISH).foot);
            mApplyItemList.get(TYPE_FINISH).lv
                    .addFooterView(mApplyItemList.get(TYPE_FINISH).foot);
        } else {
            mApplyItemList.get(TYPE_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_FINISH).foot);
        }
        GetTeacherOtherProcessedListRequest request = new GetTeacherOtherProcessedListRequest(
                ApplyInfoListEntity.class, GlobalManager.getToken(mBaseActivity), applyId);
        GetTeacherOtherProcessedListResponse response = new GetTeacherOtherProcessedListResponse(
                applyId);
        HttpManager.startRequest(mBaseActivity, request, response);

    }
    /**
     * Student-kind loader for the pending list, sharing mApplyNotFinishInfos with the other kinds;
     * only one kind is used per screen.
     */
    private void requestGetStudentUnProcessed(boolean refresh) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        long applyId = 0;
        if (mApplyNotFinishInfos != null && mApplyNotFinishInfos.size() > 0
                && refresh == false) {
            applyId = mApplyNotFinishInfos.get(
                    mApplyNotFinishInfos.size() - 1).getApplyID();
            mApplyItemList.get(TYPE_NOT_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_NOT_FINISH).foot);
            mApplyItemList.get(TYPE_NOT_FINISH).lv
                    .addFooterView(mApplyItemList.get(TYPE_NOT_FINISH).foot);
        } else {
            mApplyItemList.get(TYPE_NOT_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_NOT_FINISH).foot);
        }
        GetTeacherStudentUnProcessedListRequest request = new GetTeacherStudentUnProcessedListRequest(
                ApplyInfoListEntity.class, GlobalManager.getToken(mBaseActivity), applyId);
        GetTeacherStudentUnProcessedListResponse response = new GetTeacherStudentUnProcessedListResponse(
                applyId);
        HttpManager.startRequest(mBaseActivity, request, response);

    }

    /**
     * Student-kind loader for the finished list.
     */
    private void requestGetStudentProcessed(boolean refresh) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        long applyId = 0;
        if (mApplyFinishInfos != null && mApplyFinishInfos.size() > 0
                && refresh == false) {
            applyId = mApplyFinishInfos.get(mApplyFinishInfos.size() - 1)
                    .getApplyID();
            mApplyItemList.get(TYPE_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_FINISH).foot);
            mApplyItemList.get(TYPE_FINISH).lv
                    .addFooterView(mApplyItemList.get(TYPE_FINISH).foot);
        } else {
            mApplyItemList.get(TYPE_FINISH).lv
                    .removeFooterView(mApplyItemList.get(TYPE_FINISH).foot);
        }
        GetTeacherStudentProcessedListRequest request = new GetTeacherStudentProcessedListRequest(
                ApplyInfoListEntity.class, GlobalManager.getToken(mBaseActivity), applyId);
        GetTeacherStudentProcessedListResponse response = new GetTeacherStudentProcessedListResponse(
                applyId);
        HttpManager.startRequest(mBaseActivity, request, response);

    }
    /**
     * Sorts results by response class. The six list responses fill a list, then always clear
     * mLoading and stop the pull indicator, even after an error. The action responses (read,
     * confirm, approve) reload both lists of their kind on success. On failure they only show a
     * toast.
     */
    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof GetTeacherApplyUnProcessedListResponse) { // 未完成
            //教师-预约人员待办未完成列表请求

            GetTeacherApplyUnProcessedListResponse getTeacherApplyUnProcessedListResponse = (GetTeacherApplyUnProcessedListResponse) response;

            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                ApplyInfoListEntity entity = (ApplyInfoListEntity) response
                        .getBaseEntity();
                // Code 0 means success; any other code shows the server's reason and leaves the
                // list unchanged.
                if (entity.getCode() == 0) {
                    List<ApplyInfoEntity> list = entity.getApplyInfos();
                    // A first-page result replaces the old items and a later page is appended, so
                    // a refresh never duplicates rows.
                    if (getTeacherApplyUnProcessedListResponse.getApplyId() == 0) {
                        mApplyNotFinishInfos.clear();
                    }
                    // The whole gathered list goes to the adapter along with 0, the same value as
                    // TYPE_RESERVE_PERSON; the visitor and student branches pass 1 and 2.
                    mApplyNotFinishInfos.addAll(list);
                    ((ACTeacherApplyAdapter) mApplyItemList
                            .get(TYPE_NOT_FINISH).adapter)
                            .setApplyInfos(mApplyNotFinishInfos, 0);
                    // The footer comes back only when this page had at least 10 items. For
                    // example, 10 items show it so scrolling asks for more, while 7 items end
                    // paging; the check uses the page size, not the gathered total.
                    mApplyItemList.get(TYPE_NOT_FINISH).lv
                            .removeFooterView(mApplyItemList.get(
                                    TYPE_NOT_FINISH).foot);
                    if (entity.getApplyInfos().size() >= 10) {
                        mApplyItemList.get(TYPE_NOT_FINISH).lv
                                .addFooterView(mApplyItemList.get(
                                        TYPE_NOT_FINISH).foot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // Cleared on every outcome so later loads are not blocked; onRefreshComplete ends the
            // pull indicator whether or not a pull started this load.
            mLoading = false;
            mApplyItemList.get(TYPE_NOT_FINISH).ptrl.onRefreshComplete();
        } else if (response instanceof GetTeacherApplyProcessedListResponse) { // 完成

            //教师-预约人员待办已完成列表请求

            GetTeacherApplyProcessedListResponse getTeacherApplyProcessedListResponse = (GetTeacherApplyProcessedListResponse) response;
            // Same handling as the pending branch, applied to mApplyFinishInfos and the
            // TYPE_FINISH list.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                ApplyInfoListEntity entity = (ApplyInfoListEntity) response
                        .getBaseEntity();
                if (entity.getCode() == 0) {
                    List<ApplyInfoEntity> list = entity.getApplyInfos();
                    if (getTeacherApplyProcessedListResponse.getApplyId() == 0) {
                        mApplyFinishInfos.clear();
                    }
                    mApplyFinishInfos.addAll(list);
                    ((ACTeacherApplyAdapter) mApplyItemList.get(TYPE_FINISH).adapter)
                            .setApplyInfos(mApplyFinishInfos, 0);
                    mApplyItemList.get(TYPE_FINISH).lv.removeFooterView(mApplyItemList
                            .get(TYPE_FINISH).foot);
                    if (entity.getApplyInfos().size() >= 10) {
                        mApplyItemList.get(TYPE_FINISH).lv
                                .addFooterView(mApplyItemList.get(TYPE_FINISH).foot);
                    }
                }else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            }else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());

            }
            mLoading = false;
            mApplyItemList.get(TYPE_FINISH).ptrl.onRefreshComplete();

        } else if (response instanceof TeacherApplyIsReadResponse) {//教师预约人员待办人是否接单接口

            // A successful read response reloads both person-kind lists from their first page.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    requestGetApplyUnProcessed(true);
                    // The first call sets mLoading, so it is cleared by hand here; without this
                    // the second reload would be skipped. Both requests are then in flight, and
                    // the first response to arrive clears the flag.
                    mLoading = false;
                    requestGetApplyProcessed(true);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
        } else if (response instanceof ConfirmApplyTimeResponse//教师确认访问时间
                ||response instanceof ApplyIsConfirmedResponse) {//教师预约人员审批接口
            // Time confirmation and approval results both refresh the person-kind lists the same
            // way as a read response.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    requestGetApplyUnProcessed(true);
                    mLoading = false;
                    requestGetApplyProcessed(true);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
        }else if (response instanceof GetTeacherOtherUnProcessedListResponse) { // 预约访客-待办未完成列表请求
            GetTeacherOtherUnProcessedListResponse getTeacherOtherUnProcessedListResponse = (GetTeacherOtherUnProcessedListResponse) response;
            // Visitor pending page: same replace-or-append and footer rule as the person kind,
            // with adapter kind 1.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                ApplyInfoListEntity entity = (ApplyInfoListEntity) response
                        .getBaseEntity();
                if (entity.getCode() == 0) {
                    List<ApplyInfoEntity> list = entity.getApplyInfos();
                    if (getTeacherOtherUnProcessedListResponse.getApplyId() == 0) {
                        mApplyNotFinishInfos.clear();
                    }
                    mApplyNotFinishInfos.addAll(list);
                    ((ACTeacherApplyAdapter) mApplyItemList
                            .get(TYPE_NOT_FINISH).adapter)
                            .setApplyInfos(mApplyNotFinishInfos, 1);
                    mApplyItemList.get(TYPE_NOT_FINISH).lv
                            .removeFooterView(mApplyItemList.get(
                                    TYPE_NOT_FINISH).foot);
                    if (entity.getApplyInfos().size() >= 10) {
                        mApplyItemList.get(TYPE_NOT_FINISH).lv
                                .addFooterView(mApplyItemList.get(
                                        TYPE_NOT_FINISH).foot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            mLoading = false;
            mApplyItemList.get(TYPE_NOT_FINISH).ptrl.onRefreshComplete();
        }else if (response instanceof GetTeacherOtherProcessedListResponse) { // 预约访客-待办已完成列表请求
            GetTeacherOtherProcessedListResponse getTeacherOtherProcessedListResponse = (GetTeacherOtherProcessedListResponse) response;
            // Visitor finished page, filling mApplyFinishInfos with adapter kind 1.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                ApplyInfoListEntity entity = (ApplyInfoListEntity) response
                        .getBaseEntity();
                if (entity.getCode() == 0) {
                    List<ApplyInfoEntity> list = entity.getApplyInfos();
                    if (getTeacherOtherProcessedListResponse.getApplyId() == 0) {
                        mApplyFinishInfos.clear();
                    }
                    mApplyFinishInfos.addAll(list);
                    ((ACTeacherApplyAdapter) mApplyItemList
                            .get(TYPE_FINISH).adapter)
                            .setApplyInfos(mApplyFinishInfos, 1);
                    mApplyItemList.get(TYPE_FINISH).lv
                            .removeFooterView(mApplyItemList.get(
                                    TYPE_FINISH).foot);
                    if (entity.getApplyInfos().size() >= 10) {
                        mApplyItemList.get(TYPE_FINISH).lv
                                .addFooterView(mApplyItemList
                                        .get(TYPE_FINISH).foot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            mLoading = false;
            mApplyItemList.get(TYPE_FINISH).ptrl.onRefreshComplete();
        }
        else if (response instanceof TeacherOtherIsReadResponse) {//教师预约访客待办人是否接单接口
            // Successful visitor read reloads both visitor lists, clearing mLoading between the
            // calls for the reason given in the person branch.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    requestGetTeacherOtherUnProcessed(true);
                    mLoading = false;
                    requestGetTeacherOtherProcessed(true);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
        }  else if (response instanceof GetTeacherStudentUnProcessedListResponse) { // 预约学生-待办未完成列表请求
            GetTeacherStudentUnProcessedListResponse getTeacherStudentUnProcessedListResponse = (GetTeacherStudentUnProcessedListResponse) response;
            // Student pending page, handed to the adapter with kind 2.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                ApplyInfoListEntity entity = (ApplyInfoListEntity) response
                        .getBaseEntity();
                if (entity.getCode() == 0) {
                    List<ApplyInfoEntity> list = entity.getApplyInfos();
                    if (getTeacherStudentUnProcessedListResponse.getApplyId() == 0) {
                        mApplyNotFinishInfos.clear();
                    }
                    mApplyNotFinishInfos.addAll(list);
                    ((ACTeacherApplyAdapter) mApplyItemList
                            .get(TYPE_NOT_FINISH).adapter)
                            .setApplyInfos(mApplyNotFinishInfos, 2);
                    mApplyItemList.get(TYPE_NOT_FINISH).lv
                            .removeFooterView(mApplyItemList.get(
                                    TYPE_NOT_FINISH).foot);
                    if (entity.getApplyInfos().size() >= 10) {
                        mApplyItemList.get(TYPE_NOT_FINISH).lv
                                .addFooterView(mApplyItemList.get(
                                        TYPE_NOT_FINISH).foot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            mLoading = false;
            mApplyItemList.get(TYPE_NOT_FINISH).ptrl.onRefreshComplete();
        }else if (response instanceof GetTeacherStudentProcessedListResponse) { // 预约学生-待办已完成列表请求
            GetTeacherStudentProcessedListResponse getTeacherStudentProcessedListResponse = (GetTeacherStudentProcessedListResponse) response;
            // Student finished page, with adapter kind 2 and the same 10-item footer rule.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                ApplyInfoListEntity entity = (ApplyInfoListEntity) response
                        .getBaseEntity();
                if (entity.getCode() == 0) {
                    List<ApplyInfoEntity> list = entity.getApplyInfos();
                    if (getTeacherStudentProcessedListResponse.getApplyId() == 0) {
                        mApplyFinishInfos.clear();
                    }
                    mApplyFinishInfos.addAll(list);
                    ((ACTeacherApplyAdapter) mApplyItemList
                            .get(TYPE_FINISH).adapter)
                            .setApplyInfos(mApplyFinishInfos, 2);
                    mApplyItemList.get(TYPE_FINISH).lv
                            .removeFooterView(mApplyItemList.get(
                                    TYPE_FINISH).foot);
                    if (entity.getApplyInfos().size() >= 10) {
                        mApplyItemList.get(TYPE_FINISH).lv
                                .addFooterView(mApplyItemList
                                        .get(TYPE_FINISH).foot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            mLoading = false;
            mApplyItemList.get(TYPE_FINISH).ptrl.onRefreshComplete();
        }
         else if (response instanceof TeacherStudentOutInIsReadResponse) {//教师预约学生待办人是否接单接口
            // Successful student read reloads both student lists from the first page.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    requestGetStudentUnProcessed(true);
                    mLoading = false;
                    requestGetStudentProcessed(true);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
        } else if (response instanceof ConfirmOtherInResponse//确认外宾入校接口
                ||response instanceof TeacherOtherIsConfirmedResponse) {//教师预约访客审批接口
            // Visitor entry confirmation and visitor approval both trigger a full reload of the
            // two visitor lists.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    requestGetTeacherOtherUnProcessed(true);
                    mLoading = false;
                    requestGetTeacherOtherProcessed(true);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
        }else if (response instanceof ConfirmStudentInResponse//老师审核学生入校接口
                ||response instanceof ConfirmStudentOutResponse) {//老师审核学生出校接口
            // Student entry and exit reviews both reload the two student lists; the reload follows
            // the response type, not reserveType.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    requestGetStudentUnProcessed(true);
                    mLoading = false;
                    requestGetStudentProcessed(true);
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
        }
    }

    /**
     * Only the back button is handled; it closes the screen.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Switches tabs. It first hides every child and then shows the one for the checked button, so
     * only one list is visible, and it asks for that list's data.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup rg, int checkedId) {
            // Child positions here must match TYPE_NOT_FINISH and TYPE_FINISH, the same order
            // initViews used.
            ViewGroup vp = (ViewGroup) findViewById(R.id.rl_content);
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            switch (checkedId) {
                case R.id.rb_not_finish:
                    vp.getChildAt(TYPE_NOT_FINISH).setVisibility(View.VISIBLE);
                    if(reserveType==TYPE_RESERVE_PERSON){//预约人员
                        // The argument is true only while the list is empty, forcing a first-page
                        // load. If the tab already holds items, for example ten ending at ID 40,
                        // returning to it asks for the page after ID 40.
                        requestGetApplyUnProcessed(mApplyNotFinishInfos.size() <= 0);
                    }else if(reserveType==TYPE_RESERVE_VISITOR){//预约访客
                        requestGetTeacherOtherUnProcessed(mApplyNotFinishInfos.size() <= 0);
                    }else if (reserveType==TYPE_RESERVE_STUDENT){//预约学生
                        requestGetStudentUnProcessed(mApplyNotFinishInfos.size() <= 0);
                    }
                    break;
                case R.id.rb_finish:
                    // Finished tab follows the same rule with mApplyFinishInfos.
                    vp.getChildAt(TYPE_FINISH).setVisibility(View.VISIBLE);
                    if(reserveType==TYPE_RESERVE_PERSON){//预约人员
                        requestGetApplyProcessed(mApplyFinishInfos.size() <= 0);
                    }else if(reserveType==TYPE_RESERVE_VISITOR){//预约访客
                        requestGetTeacherOtherProcessed(mApplyFinishInfos.size() <= 0);
                    }else if (reserveType==TYPE_RESERVE_STUDENT){//预约学生
                        requestGetStudentProcessed(mApplyFinishInfos.size() <= 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pull-to-refresh handler bound to one list index; a pull always reloads that list from its
     * first page for the current reservation kind.
     */
    public class MyOnRefreshListener implements
            PullToRefreshBaseView.OnRefreshListener {
        private int type;

        public MyOnRefreshListener(int type) {
            this.type = type;
        }

        @Override
        public void onRefresh() {
            switch (type) {
                case TYPE_NOT_FINISH:
                    if(reserveType==TYPE_RESERVE_PERSON){//预约人员
                        requestGetApplyUnProcessed(true);
                    }else if(reserveType==TYPE_RESERVE_VISITOR){//预约访客
                        requestGetTeacherOtherUnProcessed(true);
                    }else if (reserveType==TYPE_RESERVE_STUDENT){//预约学生
                        requestGetStudentUnProcessed(true);
                    }
                    break;
                case TYPE_FINISH:
                    if(reserveType==TYPE_RESERVE_PERSON){//预约人员
                        requestGetApplyProcessed(true);
                    }else if(reserveType==TYPE_RESERVE_VISITOR){//预约访客
                        requestGetTeacherOtherProcessed(true);
                    }else if (reserveType==TYPE_RESERVE_STUDENT){//预约学生
                        requestGetStudentProcessed(true);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Load-more trigger for one list, indexed like mApplyItemList; only onScroll does any work.
     */
    public class mOnScrollListener implements AbsListView.OnScrollListener {

        private int mType;

        public mOnScrollListener(int type) {
            mType = type;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // True once the last visible row reaches the second-to-last row. For example, first 5
            // plus 6 visible gives 11, and 11 >= 12 - 1, so it passes; totalItemCount counts the
            // footer row while it is attached.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                // isShown is false when the footer is detached or its tab is INVISIBLE, which
                // stops paging on the hidden list or after a short page. Repeated onScroll calls
                // during one load are dropped by mLoading.
                if (mApplyItemList.get(mType).foot.isShown()) {
                    switch (mType) {
                        case TYPE_NOT_FINISH:
                            if(reserveType==TYPE_RESERVE_PERSON){//预约人员
                                // False sends the last loaded item's ID as the cursor, so the next
                                // page is appended.
                                requestGetApplyUnProcessed(false);
                            }else if(reserveType==TYPE_RESERVE_VISITOR){//预约访客
                                requestGetTeacherOtherUnProcessed(false);
                            }else if (reserveType==TYPE_RESERVE_STUDENT){//预约学生
                                requestGetStudentUnProcessed(false);
                            }

                            break;
                        case TYPE_FINISH:
                            if(reserveType==TYPE_RESERVE_PERSON){//预约人员
                                requestGetApplyProcessed(false);
                            }else if(reserveType==TYPE_RESERVE_VISITOR){//预约访客
                                requestGetTeacherOtherProcessed(false);
                            }else if (reserveType==TYPE_RESERVE_STUDENT){//预约学生
                                requestGetStudentProcessed(false);
                            }
                            break;
                        default:
                            break;
                    }

                }

            }
        }
    }
}
