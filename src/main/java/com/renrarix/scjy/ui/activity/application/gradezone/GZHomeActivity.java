/*
 * Shows a scrolling feed of posts for either a selected class or one person's page, under a header
 * with avatar, signature and class background, and handles praise, favorite, delete and comment
 * actions on those posts. On create, intent extras set the page mode and whose SN is shown; a
 * refresh then loads the class list (home mode only), the person info and the unread count. A
 * class reply feeds refreshClass, which attaches header, footer and adapter and starts the first
 * post request. Server replies are handled in broadcastHttp, which drops feed replies for another
 * page, updates mGZNews or the matching post in place and notifies the adapter. Paging sends the
 * last post's id and stops at mTotal, mRequestingNew keeps requestNews from sending a second feed
 * request while one is pending, and the scroll listener fades the title bar as the header scrolls
 * away.
 */
package com.renrarix.scjy.ui.activity.application.gradezone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.gradezone.GZNewSet;
import com.renrarix.scjy.data.database.gradezone.PublishNewSet;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.gradezone.GZClassEntity;
import com.renrarix.scjy.data.entity.gradezone.GZClassListEntity;
import com.renrarix.scjy.data.entity.gradezone.GZCommentEntity;
import com.renrarix.scjy.data.entity.gradezone.GZCommentListEntity;
import com.renrarix.scjy.data.entity.gradezone.GZNewEntity;
import com.renrarix.scjy.data.entity.gradezone.GZNewListEntity;
import com.renrarix.scjy.data.entity.gradezone.GZPraiseEntity;
import com.renrarix.scjy.data.entity.gradezone.GZUnreadEntity;
import com.renrarix.scjy.data.entity.gradezone.GZUnreadListEntity;
import com.renrarix.scjy.http.request.GetPersonInfoRequest;
import com.renrarix.scjy.http.request.gradezone.AddFavoriteBlogRequest;
import com.renrarix.scjy.http.request.gradezone.AddPraiseRequest;
import com.renrarix.scjy.http.request.gradezone.DeleteBlogRequest;
import com.renrarix.scjy.http.request.gradezone.DeleteCommentRequest;
import com.renrarix.scjy.http.request.gradezone.DeletePraiseRequest;
import com.renrarix.scjy.http.request.gradezone.GetBlogCommentsRequest;
import com.renrarix.scjy.http.request.gradezone.GetBlogsRequest;
import com.renrarix.scjy.http.request.gradezone.GetStudentClassRequest;
import com.renrarix.scjy.http.request.gradezone.GetTeacherClassRequest;
import com.renrarix.scjy.http.response.GetPersonInfoResponse;
import com.renrarix.scjy.http.response.gradezone.AddBlogCommentResponse;
import com.renrarix.scjy.http.response.gradezone.AddFavoriteBlogResponse;
import com.renrarix.scjy.http.response.gradezone.AddPraiseResponse;
import com.renrarix.scjy.http.response.gradezone.DeleteBlogResponse;
import com.renrarix.scjy.http.response.gradezone.DeleteCommentResponse;
import com.renrarix.scjy.http.response.gradezone.DeletePraiseResponse;
import com.renrarix.scjy.http.response.gradezone.GetBlogCommentsResponse;
import com.renrarix.scjy.http.response.gradezone.GetBlogsResponse;
import com.renrarix.scjy.http.response.gradezone.GetNoReadBlogCountResponse;
import com.renrarix.scjy.http.response.gradezone.GetStudentClassResponse;
import com.renrarix.scjy.http.response.gradezone.GetTeacherClassResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.application.ApplicationActivity;
import com.renrarix.scjy.ui.adapter.GZClassesAdapter;
import com.renrarix.scjy.ui.adapter.GZNewAdapter;
import com.renrarix.scjy.ui.widget.PullToRefreshBaseView;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends GZCommentActivity, uses its doComment and clearComment for comment input, and gives it
 * the feed list through getListView.
 */
public class GZHomeActivity extends GZCommentActivity
{

    /**
     * Intent extra keys read in initDatas; this activity writes the same keys when it opens itself
     * for a person page from an avatar click.
     */
    public final static String EXTRA_SN = "extra_sn";
    public final static String EXTRA_NAME = "extra_name";
    public final static String EXTRA_TYPE = "extra_type";
    public final static String EXTRA_CLASS = "extra_class";

    /**
     * Page modes: TYPE_HOME is a class feed with class switching and the unread badge; TYPE_PERSON
     * is another user's posts with publish and favorites hidden; TYPE_PERSON_MYSELF is the
     * logged-in user's own posts, opened from the header avatar.
     */
    public final static int TYPE_HOME = 1;
    public final static int TYPE_PERSON = 2;
    public final static int TYPE_PERSON_MYSELF = 3;

    /**
     * Request code for GZMessageActivity; a RESULT_OK returned under this code refreshes the
     * unread badge in onActivityResult.
     */
    private final static int REQUEST_GZ_MSG = 1;

    /**
     * Stays TYPE_HOME when the intent carries no EXTRA_TYPE.
     */
    private int mType = TYPE_HOME;
    private String mName;

    /**
     * Filled from the GetPersonInfoResponse for mSn; it is null until that reply arrives, so a
     * click on the header avatar does nothing before then.
     */
    private PersonEntity mPersonEntity;
    /**
     * Class list from the teacher or student class request; it is only fetched in home mode, so it
     * stays null on person pages.
     */
    private GZClassListEntity mGZClassListEntity;
    /**
     * Class whose feed and background are shown; it comes from EXTRA_CLASS or, if that is absent,
     * from the class list, and the class picker replaces it.
     */
    private GZClassEntity mSelectClass;

    /**
     * SN of the user whose page is shown; it is compared with the logged-in SN to decide whether
     * the posts kept in PublishNewSet are shown.
     */
    private String mSn;

    private PullToRefreshListView mPtrl;

    /**
     * Loading row appended while a next page is requested; it is inflated in refreshClass and
     * removed when a matching feed reply arrives.
     */
    private View mFootView;

    private View mHeadView;
    private ListView mListViewNew;

    /**
     * All posts loaded so far, in the order the server sent them; a next page is appended and a
     * first-page reply clears the list first.
     */
    private List<GZNewEntity> mGZNews = new ArrayList<GZNewEntity>();
    private GZNewAdapter mGZNewAdapter;
    private GZClassesAdapter mGZClassesAdapter;
    /**
     * Total post count from the last first-page reply; the scroll listener stops paging once
     * mGZNews holds this many posts.
     */
    private int mTotal;
    // 是否正在请求新的action
    private boolean mRequestingNew;
    /**
     * Class picker dialog, kept in a field so the picker callback can dismiss it.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gzhome);

        // initDatas must run before initViews, because initViews reads mType to hide the publish
        // and favorites controls.
        initDatas();
        initViews();

        // Person pages send no class request, so their list setup runs here. Its requestNews(true)
        // sets mRequestingNew, so the requestNews reached through the refresh below returns
        // without sending a second feed request.
        if (mType != TYPE_HOME)
        {
            refreshClass();
        }

        // Starts the first load along the same path as a pull-to-refresh: class list or feed,
        // person info and unread count.
        mOnRefreshListener.onRefresh();
        // 恢复状态，忽略恢复时出现的异常
        try
        {
            // Restores saved state after the list has been set up; any exception thrown while
            // restoring is swallowed so the page still opens.
            super.onRestoreInstanceState(savedInstanceState);
        }
        catch (Exception e)
        {
        }
    }

    private void initDatas()
    {
        // Reads the mode, target SN and display name; a missing or empty SN falls back to the
        // logged-in user's SN.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_HOME);
        mSn = getIntent().getStringExtra(EXTRA_SN);
        mName = getIntent().getStringExtra(EXTRA_NAME);
        if (StringUtil.isEmpty(mSn))
        {
            mSn = GlobalManager.getSN(mBaseActivity);
        }
        // May be null; in home mode refreshClass then takes the class from the fetched class list.
        mSelectClass = (GZClassEntity) getIntent().getSerializableExtra(EXTRA_CLASS);
    }

    private void initViews()
    {
        View v;
        v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.btn_publish_new);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.tv_title);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.iv_arrow_down);
        v.setOnClickListener(mOnClickListener);

        // The header is inflated without a parent and is only added to the list in refreshClass.
        mHeadView = mLayoutInflater.inflate(R.layout.layout_zg_head, null);
        v = mHeadView.findViewById(R.id.div_photo);
        v.setOnClickListener(mOnClickListener);
        v = mHeadView.findViewById(R.id.iv_favorites);
        v.setOnClickListener(mOnClickListener);
        v = mHeadView.findViewById(R.id.btn_msg);
        v.setOnClickListener(mOnClickListener);

        v = mHeadView.findViewById(R.id.div_gz_bg);
        // A long press on the class background opens the full-size class image. It returns false,
        // leaving the press unhandled, while no class is selected.
        v.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                boolean handled = false;
                if (mSelectClass != null)
                {
                    Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);

                    // The update date is appended to the image URL, so each update date gives a
                    // different URL; the same URL is built with true instead of false for the
                    // header background in refreshClassPhoto.
                    String url = XxtUtil.getGZAvatarUrl(mBaseActivity, mSelectClass.getMsgSN(), false) + "&UserLogoUpdateDate="
                            + mSelectClass.getUserLogoUpdateDate();
                    // ViewImageActivity receives the URL under extra_urls and ic_default_big_img
                    // under extra_default_resid.
                    intent.putExtra("extra_urls", url);
                    intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
                    mBaseActivity.startActivity(intent); // 开启查看图片activity
                    handled = true;
                }
                return handled;
            }
        });
        mPtrl = (PullToRefreshListView) findViewById(R.id.ptrl_gzhome);
        mPtrl.setOnRefreshListener(mOnRefreshListener);

        mListViewNew = mPtrl.getRefreshableView();

        // Only other users' pages hide publishing and favorites; TYPE_PERSON_MYSELF keeps both.
        if (mType == TYPE_PERSON)
        {
            findViewById(R.id.btn_publish_new).setVisibility(View.INVISIBLE);
            mHeadView.findViewById(R.id.iv_favorites).setVisibility(View.INVISIBLE);
        }

        // Created here, but it is only filled with classes when the class list has more than one
        // class.
        mGZClassesAdapter = new GZClassesAdapter(mBaseActivity);
    }

    /**
     * Runs on every refresh. When classes are already loaded, or on a person page, it reloads the
     * posts kept in PublishNewSet, the badge, the first feed page and the background. Otherwise it
     * fetches the class list, and broadcastHttp calls refreshClass once a non-empty list arrives.
     */
    private void requestClass()
    {
        // Because && binds tighter than ||, this reads as (class list loaded and not empty) or
        // (not the home page).
        if (mGZClassListEntity != null && !mGZClassListEntity.isEmpty() || mType != TYPE_HOME)
        {
            // 请求本地数据
            if (mSn.equals(GlobalManager.getSN(mBaseActivity)))
            {
                // The posts kept in PublishNewSet for this class are only shown on the logged-in
                // user's own pages, and they are handed to the adapter apart from the server
                // posts.
                List<GZNewEntity> gzNews = PublishNewSet.getGZNewEntitys(mBaseActivity, mSelectClass.getClassID());
                mGZNewAdapter.setGZPublishNews(gzNews);
            }
            refreshNewMsg();
            requestNews(true);
            // 刷新班级背景
            refreshClassPhoto();
        }
        else
        {
            String token = GlobalManager.getToken(mBaseActivity);
            // The class branch of broadcastHttp dismisses this loading view whether the reply
            // succeeds or fails.
            showLoadingView();
            // 如果当前登录用户是老师，那么就用老师的接口
            if (XxtUtil.isTeacherAccount(mBaseActivity))
            {
                // Teacher and student accounts use different class endpoints, but both replies
                // parse into GZClassListEntity and are handled by one branch in broadcastHttp.
                GetTeacherClassRequest request = new GetTeacherClassRequest(GZClassListEntity.class, token);
                GetTeacherClassResponse response = new GetTeacherClassResponse();
                HttpManager.startRequest(mBaseActivity, request, response);
            }
            else
            {
                GetStudentClassRequest request = new GetStudentClassRequest(GZClassListEntity.class, token);
                GetStudentClassResponse response = new GetStudentClassResponse();
                HttpManager.startRequest(mBaseActivity, request, response);
            }
        }
    }

    /**
     * Shows the unread-comment button only in home mode with a class selected, and hides it when
     * the stored count is 0. It reads the count from GZNewSet, so it is also called after the
     * unread count reply and after a return from the message page.
     */
    private void refreshNewMsg()
    {
        if (mType == TYPE_HOME && mSelectClass != null)
        {
            // 未读评论通知
            int count = GZNewSet.getUnreadCommentCount(mBaseActivity, mSelectClass.getClassID());
            Button btn = (Button) mHeadView.findViewById(R.id.btn_msg);
            btn.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // Example: a stored count of 3 shows the button with 3 formatted into
            // notification_content.
            btn.setText(getString(R.string.notification_content, "" + count));
        }
    }

    /**
     * Requests one page of posts: refresh true asks for the first page with id -1, false asks for
     * the posts after the last loaded one. The flag set here is cleared only by a matching feed
     * reply or by a class switch.
     */
    private void requestNews(boolean refresh)
    {
        if (!mRequestingNew)
        {
            mRequestingNew = true;
            // 请求网络数据
            String token = GlobalManager.getToken(mBaseActivity);
            String sn = mSelectClass.getMsgSN();
            // Person pages query by the shown user's SN and the home page by the class's message
            // SN; that SN is stored on the response so broadcastHttp can match the reply.
            if (mType != TYPE_HOME)
            {
                sn = mSn;
            }
            long newId = -1;
            // Example: with 20 posts loaded and refresh false, newId becomes the 20th post's id
            // and the loading footer is shown. Removing the footer first keeps it from being added
            // twice on repeated calls.
            if (mGZNews != null && mGZNews.size() > 0 && !refresh)
            {
                newId = mGZNews.get(mGZNews.size() - 1).getId();
                mListViewNew.removeFooterView(mFootView);
                mListViewNew.addFooterView(mFootView);
            }
            else
            {
                // A first-page request, or a request made with no posts loaded, shows no footer.
                mListViewNew.removeFooterView(mFootView);
            }
            GetBlogsRequest request = new GetBlogsRequest(GZNewListEntity.class, token, sn, newId, mSelectClass.getClassID());
            // The response carries the person flag, the SN and newId, which broadcastHttp uses to
            // drop replies for another page and to tell a first page (-1) from a next page.
            GetBlogsResponse response = new GetBlogsResponse(mType != TYPE_HOME, sn, newId);
            HttpManager.startRequest(mBaseActivity, request, response);
        }
    }

    private void refreshClassPhoto()
    {
        DynamicImageView div = (DynamicImageView) mHeadView.findViewById(R.id.div_gz_bg);
        // The background thumbnail is sized to the full screen width and height, with bg_gz as its
        // default source.
        div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
        div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
        div.setDefaultSrcResId(R.drawable.bg_gz);
        String url = XxtUtil.getGZAvatarUrl(mBaseActivity, mSelectClass.getMsgSN(), true) + "&UserLogoUpdateDate="
                + mSelectClass.getUserLogoUpdateDate();

        addBroadcastView(div);
        div.requestImage(url);
    }

    /**
     * The SN is stored on the response so that broadcastHttp ignores person info replies for any
     * other SN.
     */
    private void requestUserInfo(String sn)
    {
        GetPersonInfoRequest request = new GetPersonInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity), sn);
        GetPersonInfoResponse response = new GetPersonInfoResponse();
        response.setSn(sn);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Sets up the list once a class is known: it sets the title for the page mode, adds header and
     * footer, installs the adapter and scroll listener, then loads the posts kept in
     * PublishNewSet, the badge, the first feed page and the background. In home mode it is reached
     * after a non-empty class reply; person pages call it from onCreate.
     */
    private void refreshClass()
    {
        if (mGZClassListEntity != null && !mGZClassListEntity.isEmpty() || mType != TYPE_HOME)
        {
            // When no class came in the intent, the list's selected class is used and the first
            // class in the list is marked checked.
            if (mSelectClass == null)
            {
                mSelectClass = mGZClassListEntity.getSelectedClass();
                mGZClassListEntity.getClasses().get(0).setCheck(true);
            }
            TextView tv = (TextView) findViewById(R.id.tv_title);
            if (mType == TYPE_HOME)
            { // 主页
                tv.setText(mSelectClass.getClassName());
                // The arrow and the picker adapter's classes are only set when isMul is true, and
                // a tap on the title opens the picker under the same condition.
                findViewById(R.id.iv_arrow_down).setVisibility(mGZClassListEntity.isMul() ? View.VISIBLE : View.GONE);
                if (mGZClassListEntity.isMul())
                {
                    mGZClassesAdapter.setClasses(mGZClassListEntity.getClasses());
                }
            }
            else if (mType == TYPE_PERSON_MYSELF)
            { // 我的博客
                tv.setText(R.string.gradezone_my_blog_title);
                tv = (TextView) mHeadView.findViewById(R.id.tv_name);
                tv.setText(mName);
            }
            else
            { // 个人主页
                tv.setText(mName);
                TextView nameTv = (TextView) mHeadView.findViewById(R.id.tv_name);
                nameTv.setText(mName);
            }

            // The footer is added before setAdapter so that, on older Android versions, the list
            // wraps its adapter with footer support and requestNews can add and remove the footer
            // later; it is removed again right after.
            mListViewNew.addHeaderView(mHeadView);
            mFootView = mLayoutInflater.inflate(R.layout.item_list_head, null);
            mListViewNew.addFooterView(mFootView);
            mListViewNew.setOnScrollListener(mOnScrollListener);
            mGZNewAdapter = new GZNewAdapter(mBaseActivity, 0);
            mGZNewAdapter.setOpertionListener(mOpertionListener);
            mListViewNew.setAdapter(mGZNewAdapter);

            mListViewNew.removeFooterView(mFootView);

            // 请求本地数据
            if (mSn.equals(GlobalManager.getSN(mBaseActivity)))
            {
                List<GZNewEntity> gzNews = PublishNewSet.getGZNewEntitys(mBaseActivity, mSelectClass.getClassID());
                mGZNewAdapter.setGZPublishNews(gzNews);
            }

            refreshNewMsg();
            requestNews(true);
            // 刷新班级背景
            refreshClassPhoto();
        }
    }

    /**
     * Does nothing until person info has arrived. Only home mode writes the real name into the
     * header, since refreshClass already wrote EXTRA_NAME there on person pages; the signature and
     * avatar are written in every mode.
     */
    private void refreshUserInfo()
    {
        if (mPersonEntity != null)
        {
            TextView tv;
            if (mType == TYPE_HOME)
            {
                tv = (TextView) mHeadView.findViewById(R.id.tv_name);
                tv.setText(mPersonEntity.getRealName());
            }
            tv = (TextView) mHeadView.findViewById(R.id.tv_signature);
            tv.setText(mPersonEntity.getWebSign());
            refreshUserAvatar();
        }
    }

    /**
     * Shows a default avatar chosen for the person's SN at once, then requests the real avatar as
     * a circle image with reload turned on.
     */
    private void refreshUserAvatar()
    {
        DynamicImageView div;
        int resId;
        div = (DynamicImageView) mHeadView.findViewById(R.id.div_photo);
        resId = XxtUtil.getGZDefaultAvatarResid(mBaseActivity, mPersonEntity.getSN());
        div.setImageResource(resId);
        div.setDefaultSrcResId(resId);
        // 头像URL
        String url = XxtUtil.getAvatarUrl(mBaseActivity, mPersonEntity.getSN(), true);
        div.setReload(true);
        addBroadcastView(div);
        div.setImageType(ImageTask.ImageType.CIRCLE);
        div.requestImage(url);
    }

    /**
     * On the logged-in user's own pages, reloads the posts kept in PublishNewSet for the selected
     * class into the adapter and redraws the list.
     */
    @Override
    protected void broadcastGZPublishNew()
    {
        if (mSn.equals(GlobalManager.getSN(mBaseActivity)))
        {
            if (mSelectClass != null)
            {
                List<GZNewEntity> gzNews = PublishNewSet.getGZNewEntitys(mBaseActivity, mSelectClass.getClassID());
                mGZNewAdapter.setGZPublishNews(gzNews);
                mGZNewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads through requestClass only on the user's own page and only once the adapter exists,
     * because the feed branch of requestClass uses mGZNewAdapter.
     */
    @Override
    protected void broadcastGZPublishNewComplete(GZNewEntity entity)
    {
        if (mSn.equals(GlobalManager.getSN(mBaseActivity)))
        { // 查看的是我的主页
            if (mSelectClass != null && mGZNewAdapter != null)
            {
                requestClass(); // 要确保mGZNewAdapter已经创建好了
            }
        }
    }

    /**
     * Dispatches each reply by its response type. Most branches check the task error first and the
     * entity code second, where 0 means success; a failure shows the task error message or the
     * entity's error reason as a toast.
     */
    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        if (response instanceof GetTeacherClassResponse || response instanceof GetStudentClassResponse)
        { // 请求班级
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    mGZClassListEntity = (GZClassListEntity) entity;
                    // An empty class list ends the refresh and shows the empty-class image; a
                    // non-empty list sets up the feed through refreshClass.
                    if (mGZClassListEntity.isEmpty())
                    {
                        mPtrl.onRefreshComplete();
                    }
                    else
                    {
                        refreshClass();
                    }
                    findViewById(R.id.iv_empty_class).setVisibility(mGZClassListEntity.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                }
                else
                {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                    mPtrl.onRefreshComplete();
                }
            }
            else
            {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                mPtrl.onRefreshComplete();
            }
            dismissLoadingView();
        }
        else if (response instanceof GetPersonInfoResponse)
        { // 获取用户信息
            // Person info replies for an SN other than this page's are ignored.
            if (mSn.equals(((GetPersonInfoResponse) response).getSn()))
            { // 先检测该响应是否是当前页面的请求
                if (response.getTaskError() == AsyncTask.TaskError.NONE)
                {
                    BaseEntity entity = response.getBaseEntity();
                    if (entity.getCode() == 0)
                    {
                        // The reply entity becomes mPersonEntity, which also enables the header
                        // avatar click.
                        mPersonEntity = (PersonEntity) entity;
                        refreshUserInfo(); // 刷新用户信息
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
        else if (response instanceof GetBlogsResponse)
        { // 请求班级新鲜事
            GetBlogsResponse getBlogsResponse = (GetBlogsResponse) response;
            // Accepts a reply only if it matches this page: a person reply needs a person page
            // with the same SN, and a class reply needs home mode with the selected class's
            // message SN. Example: after a class switch, a late reply for the old class carries
            // the old message SN and is dropped, so it neither fills the list nor clears the new
            // request's flag.
            if ((!getBlogsResponse.isPerson() || (mType != TYPE_HOME && mSn.equals(getBlogsResponse.getSN()))) && (getBlogsResponse.isPerson() || (mType == TYPE_HOME && mSelectClass.getMsgSN().equals(getBlogsResponse.getSN()))))
            { // 先检测该响应是否是当前页面的请求
                if (response.getTaskError() == AsyncTask.TaskError.NONE)
                {
                    BaseEntity entity = response.getBaseEntity();
                    if (entity.getCode() == 0)
                    {
                        // 班级新鲜事
                        GZNewListEntity gzNewListEntity = (GZNewListEntity) entity;
                        List<GZNewEntity> list = gzNewListEntity.getGZNews();
                        // newId -1 marks a first-page reply: the list is cleared and mTotal is
                        // taken from this reply, while next pages only append.
                        if (getBlogsResponse.getNewId() == -1)
                        { // 如果新鲜事的ID是-1的话，那么肯定是刷新页面
                            if (mType == TYPE_HOME && list.size() > 0)
                            {
                                // In home mode the id of the newest post is saved per class in
                                // GZNewSet.
                                GZNewSet.updateGZNewBlog(mBaseActivity, mSelectClass.getClassID(), list.get(0).getId());
                            }
                            mGZNews.clear();
                            mTotal = gzNewListEntity.getTotal();
                        }
                        mGZNews.addAll(list);
                        mGZNewAdapter.setGZNews(mGZNews);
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
                // For every matching reply, successful or not, the footer is removed, the flag is
                // cleared so paging can go on, and the pull-to-refresh ends.
                mListViewNew.removeFooterView(mFootView);
                mRequestingNew = false;
                mPtrl.onRefreshComplete();
            }
        }
        else if (response instanceof AddFavoriteBlogResponse)
        { // 成功收藏
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                // Codes 0 and 1005 both show the favorite success toast; any other code shows the
                // server's reason.
                if (entity.getCode() == 0 || entity.getCode() == 1005)
                {
                    NormalUtil.showToast(mBaseActivity, R.string.gradezone_favorite_success);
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
        else if (response instanceof DeleteBlogResponse)
        { // 删除自己发布的新鲜事
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    DeleteBlogResponse deleteBlogResponse = (DeleteBlogResponse) response;
                    // Removes the deleted post from mGZNews using the id stored on the response
                    // when the request was sent.
                    this.deleteGzNew(deleteBlogResponse.getGZNewId());
                    mGZNewAdapter.notifyDataSetChanged();
                    NormalUtil.showToast(mBaseActivity, R.string.gradezone_del_success);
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
        else if (response instanceof AddPraiseResponse)
        { // 赞
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    AddPraiseResponse addPraiseResponse = (AddPraiseResponse) response;
                    int gzNewId = addPraiseResponse.getGZNewId();
                    // The praise entity from the server goes first in the post's praise list, and
                    // its id becomes the post's own praise id, which zan reads on the next tap.
                    this.addZanGzNew(gzNewId, (GZPraiseEntity) entity);
                    mGZNewAdapter.notifyDataSetChanged();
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
        else if (response instanceof DeletePraiseResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    DeletePraiseResponse deletePraiseResponse = (DeletePraiseResponse) response;
                    // Both ids were stored on the response from the post when the request was
                    // sent.
                    this.deleteZanGzNew(deletePraiseResponse.getGZNewId(), deletePraiseResponse.getPraiseId());
                    mGZNewAdapter.notifyDataSetChanged();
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
        else if (response instanceof AddBlogCommentResponse)
        { // 发表评论
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    AddBlogCommentResponse addBlogCommentResponse = (AddBlogCommentResponse) response;
                    int gzNewId = addBlogCommentResponse.getBlogId();
                    GZCommentEntity comment = (GZCommentEntity) entity;
                    // The comment text, category and logged-in SN kept on the response are filled
                    // into the returned entity before it goes first in the post's comments;
                    // clearComment is called afterwards.
                    comment.setComment(addBlogCommentResponse.getComment());
                    comment.setSN(GlobalManager.getSN(mBaseActivity));
                    comment.setCategory(addBlogCommentResponse.getCategory());
                    this.addCommentGzNew(gzNewId, comment);
                    mGZNewAdapter.notifyDataSetChanged();
                    clearComment();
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
        else if (response instanceof GetBlogCommentsResponse)
        { // 更多评论
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    GetBlogCommentsResponse getBlogCommentsResponse = (GetBlogCommentsResponse) response;
                    int gzNewId = getBlogCommentsResponse.getBlogId();
                    GZCommentListEntity comments = (GZCommentListEntity) entity;
                    // The fetched list replaces the post's comments and sets its comment count.
                    this.replaceGZComments(gzNewId, comments);
                    mGZNewAdapter.notifyDataSetChanged();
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
        else if (response instanceof DeleteCommentResponse)
        { // 删除自己发布的评论
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    DeleteCommentResponse deleteCommentResponse = (DeleteCommentResponse) response;
                    int gzNewId = deleteCommentResponse.getBlogId();
                    int gzCommentId = deleteCommentResponse.getCommentId();
                    this.deleteGZComments(gzNewId, gzCommentId);
                    mGZNewAdapter.notifyDataSetChanged();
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
        else if (response instanceof GetNoReadBlogCountResponse)
        {
            // The reply's data is not read here; a successful code only runs refreshNewMsg, which
            // reads the count from GZNewSet. This branch shows no toast and dismisses no loading
            // view.
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                GZUnreadListEntity entity = (GZUnreadListEntity) response.getBaseEntity();
                if (entity.getCode() == 0)
                { // 未读提醒
                    refreshNewMsg();
                }
            }
        }
    }

    /**
     * The loop breaks right after remove, so the for-each iterator never advances past the change
     * and no ConcurrentModificationException is thrown; an id that is not loaded leaves the list
     * unchanged.
     */
    private void deleteGzNew(int gzNewId)
    {
        for (GZNewEntity item : mGZNews)
        {
            if (item.getId() == gzNewId)
            {
                mGZNews.remove(item);
                break;
            }
        }
    }

    /**
     * Updates only the first loaded post with the id; nothing happens if the post is no longer in
     * mGZNews.
     */
    private void addZanGzNew(int gzNewId, GZPraiseEntity praise)
    {
        for (GZNewEntity item : mGZNews)
        {
            if (item.getId() == gzNewId)
            {
                item.setMyPraiseId(praise.getId());
                item.getPraises().add(0, praise);
                break;
            }
        }
    }

    /**
     * Matches only when the post's own praise id equals praiseId, then sets it to -1, which zan
     * treats as not praised because it tests for values at or below 0. The praise is removed with
     * the same break-after-remove pattern as deleteGzNew.
     */
    private void deleteZanGzNew(int gzNewId, int praiseId)
    {
        for (GZNewEntity item : mGZNews)
        {
            if (item.getId() == gzNewId && item.getMyPraiseId() == praiseId)
            {
                item.setMyPraiseId(-1);
                for (GZPraiseEntity praiseItem : item.getPraises())
                {
                    if (praiseItem.getId() == praiseId)
                    {
                        item.getPraises().remove(praiseItem);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Raises the post's comment count by one and puts the new comment first.
     */
    private void addCommentGzNew(int gzNewId, GZCommentEntity comment)
    {
        for (GZNewEntity item : mGZNews)
        {
            if (item.getId() == gzNewId)
            {
                item.setCommentCount(item.getCommentCount() + 1);
                item.getComments().add(0, comment);
                break;
            }
        }
    }

    /**
     * The count becomes the size of the fetched list, so 12 fetched comments give a count of 12,
     * and setReplyIsClosed(false) is applied to the post.
     */
    private void replaceGZComments(int gzNewId, GZCommentListEntity comments)
    {
        for (GZNewEntity item : mGZNews)
        {
            if (item.getId() == gzNewId)
            {
                item.setCommentCount(comments.getGZComments().size());
                item.setComments(comments.getGZComments());
                item.setReplyIsClosed(false);
                break;
            }
        }
    }

    /**
     * The count drops by one only when a comment with the id is found and removed; the break after
     * remove keeps the iteration from continuing over the changed list.
     */
    private void deleteGZComments(int gzNewId, int gzCommentId)
    {
        for (GZNewEntity item : mGZNews)
        {
            if (item.getId() == gzNewId)
            {
                for (GZCommentEntity comment : item.getComments())
                {
                    if (comment.getId() == gzCommentId)
                    {
                        item.getComments().remove(comment);
                        item.setCommentCount(item.getCommentCount() - 1);
                        break;
                    }
                }
                break;
            }
        }
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB) // 用于屏蔽调整透明度方法alpha的错误信息提示
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // The difference is the number of rows below the visible ones, header and footer
            // included. Example: 30 rows, first visible 20 and 6 visible leave 4, which lies
            // between 1 and 6, so a next page is requested if fewer than mTotal posts are loaded;
            // requestNews ignores repeats while a request is pending.
            if (totalItemCount - firstVisibleItem - visibleItemCount < 7 && totalItemCount - firstVisibleItem - visibleItemCount > 0 && mGZNews.size() < mTotal)
            { // 接近列表底部时加载更多
                requestNews(false);
            }
            // 获取归属的View
            View sview = mHeadView;
            int height;
            int headerHeight;
            float scale;
            float alpha;
            // 获取标题栏
            View title = findViewById(R.id.iv_title);
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            ImageView ivTitle = (ImageView) findViewById(R.id.iv_arrow_down);
            ImageButton ibSend = (ImageButton) findViewById(R.id.btn_publish_new);
            ImageButton ibBack = (ImageButton) findViewById(R.id.btn_back);

            if (sview != null)
            {
                // height is how far the header's top has moved above the list top, and the fade
                // range is the header height minus 400 pixels. Example: a 900 px header gives a
                // 500 px range, so 250 px scrolled gives alpha 0.5.
                height = -sview.getTop();
                headerHeight = sview.getHeight() - 400;
                if (height > 0 && height <= headerHeight)
                {
                    // 按滑动距离调整标题栏透明度
                    scale = (float) height / headerHeight;
                    alpha = 1 * scale;

                    title.setAlpha(alpha);

                    // Past 50 px the title text and buttons take the kindergarten or default theme
                    // colors and icons; they return to white only when the scroll is back at
                    // exactly 0.
                    if (height > 50)
                    {
                        tvTitle.setTextColor(XxtUtil.isKindergarten(mBaseActivity) ? getResources().getColor(R.color.orange_default)
                                : getResources().getColor(R.color.blue_default));
                        ivTitle.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_gz_arrow_down_kid
                                : R.drawable.ic_gz_arrow_down);
                        ibSend.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.nor_ic_send_kid
                                : R.drawable.nor_ic_send);
                        ibBack.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.nor_ic_back_kid
                                : R.drawable.nor_ic_back);
                    }
                }
                else if (height == 0)
                {
                    title.setAlpha(0);
                    tvTitle.setTextColor(getResources().getColor(R.color.white));
                    ivTitle.setBackgroundResource(R.drawable.ic_gz_arrow_down_white);
                    ibSend.setBackgroundResource(R.drawable.nor_ic_send_white);
                    ibBack.setBackgroundResource(R.drawable.nor_ic_back_white);
                }
                else
                { // 超过下滑范围
                    // Any other value, beyond the fade range or negative, makes the title bar
                    // fully opaque.
                    title.getBackground().setAlpha(255);
                    title.setAlpha(1);
                }
            }
        }
    };

    /**
     * Used for a user pull and from code; it starts the class or feed request, the person info
     * request and the unread count request, and the refresh ends in the class or feed branch of
     * broadcastHttp.
     */
    private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener()
    {

        @Override
        public void onRefresh()
        {
            // Called first so the view is put in its refreshing state even when onRefresh is
            // called from code.
            mPtrl.setRefreshingInternal(true);
            requestClass();
            requestUserInfo(mSn);
            // 获取未读博客数
            ApplicationActivity.requestGZNewCount(mBaseActivity);
        }
    };

    /**
     * Callbacks from GZNewAdapter rows. Most of them send a request whose response object carries
     * the post id, and the comment or praise id where needed, so broadcastHttp can update the
     * right post.
     */
    private GZNewAdapter.OpertionListener mOpertionListener = new GZNewAdapter.OpertionListener()
    {

        @Override
        public void deleteNew(GZNewEntity gzNew)
        {
            showLoadingView();
            DeleteBlogRequest request = new DeleteBlogRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
                    gzNew.getId());
            DeleteBlogResponse response = new DeleteBlogResponse(gzNew.getId());
            HttpManager.startRequest(mBaseActivity, request, response);
        }

        @Override
        public void favNew(GZNewEntity gzNew)
        {
            // 收藏操作
            AddFavoriteBlogRequest request = new AddFavoriteBlogRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), gzNew.getId());
            AddFavoriteBlogResponse response = new AddFavoriteBlogResponse();
            HttpManager.startRequest(mBaseActivity, request, response);
        }

        @Override
        public void zan(GZNewEntity gzNew)
        {
            showLoadingView();
            // A praise id at or below 0 means the user has not praised this post, so the tap adds
            // a praise; otherwise it deletes the user's existing praise by that id.
            if (gzNew.getMyPraiseId() <= 0)
            { // 没有点过赞 则点赞
                AddPraiseRequest request = new AddPraiseRequest(GZPraiseEntity.class, GlobalManager.getToken(mBaseActivity), gzNew.getId());
                AddPraiseResponse response = new AddPraiseResponse(gzNew.getId());
                HttpManager.startRequest(mBaseActivity, request, response);
            }
            else
            {
                DeletePraiseRequest request = new DeletePraiseRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), gzNew.getMyPraiseId());
                DeletePraiseResponse response = new DeletePraiseResponse(gzNew.getId(), gzNew.getMyPraiseId());
                HttpManager.startRequest(mBaseActivity, request, response);
            }
        }

        @Override
        public void comment(String hint,GZNewEntity gzNew, String replySn, int category,int position)
        {
            // 点击评论按钮后
            doComment(hint,gzNew.getId(), replySn, category,position);
        }

        // 更多评论
        @Override
        public void moreComments(GZNewEntity gzNew)
        {
            showLoadingView();
            GetBlogCommentsRequest request = new GetBlogCommentsRequest(GZCommentListEntity.class,
                    GlobalManager.getToken(mBaseActivity), gzNew.getId());
            GetBlogCommentsResponse response = new GetBlogCommentsResponse(gzNew.getId());
            HttpManager.startRequest(mBaseActivity, request, response);
        }

        // 删除评论
        @Override
        public void deleteComment(GZNewEntity gzNew, GZCommentEntity gzComment)
        {
            showLoadingView();

            DeleteCommentRequest request = new DeleteCommentRequest(BaseEntity.class,
                    GlobalManager.getToken(mBaseActivity), gzComment.getId());
            DeleteCommentResponse response = new DeleteCommentResponse(gzNew.getId(), gzComment.getId());
            HttpManager.startRequest(mBaseActivity, request, response);
        }

        // 点击头像跳转到个人主页
        @Override
        public void onClickAvatar(GZNewEntity gzNew)
        {
            // Only the home page opens another person's page; it passes the current class, which
            // that page needs to build its list and request the person's posts.
            if (mType == TYPE_HOME)
            { // 只有在主页上才可以动作
                Intent intent = new Intent(mBaseActivity, GZHomeActivity.class);
                intent.putExtra(EXTRA_TYPE, TYPE_PERSON);
                intent.putExtra(EXTRA_NAME, gzNew.getRealName());
                intent.putExtra(EXTRA_CLASS, mSelectClass);
                intent.putExtra(EXTRA_SN, gzNew.getSN());
                startActivity(intent);
            }
        }
    };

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

                case R.id.tv_title:
                case R.id.iv_arrow_down:
                    // The picker opens only in home mode with a loaded class list that has more
                    // than one class.
                    if (mType == TYPE_HOME && mGZClassListEntity != null && mGZClassListEntity.isMul())
                    {
                        mAlertDialog = new AlertDialog.Builder(mBaseActivity).create();
                        mAlertDialog.setView(new ListView(mBaseActivity));
                        // The dialog is shown first, and its window content is then replaced with
                        // the picker layout.
                        mAlertDialog.show();

                        Window window = mAlertDialog.getWindow();
                        window.setBackgroundDrawableResource(R.color.transparent);
                        window.setContentView(R.layout.item_listview_dialog);

                        ((TextView) window.findViewById(R.id.tv_title)).setText("选择班级");
                        ListView lv = (ListView) window.findViewById(R.id.lv);
                        lv.setAdapter(mGZClassesAdapter);
                        mGZClassesAdapter.setOnPopReportTypeListener(mOnPopReportTypeListener);
                        List<GZClassEntity> classes = mGZClassListEntity.getClasses();
                        //取未读数
                        Map<String,GZUnreadEntity> map = GZNewSet.getGZUnreadsMap(mBaseActivity);
                        for(GZClassEntity item :classes)
                        {
                            // A class's unread count is the stored blog count plus comment count,
                            // looked up by the class id as a string; classes with no entry keep
                            // their previous count.
                            GZUnreadEntity unread = map.get(""+item.getClassID());
                            if(unread!=null)
                            {
                                item.setUnreadCount(unread.getBlogCount()+unread.getCommentCount());
                            }
                        }
                        mGZClassesAdapter.setClasses(classes);
                    }
                    break;

                case R.id.div_photo:
                    // Opens the logged-in user's own page from the home header, and only after
                    // person info has loaded.
                    if (mType == TYPE_HOME && mPersonEntity != null)
                    {
                        Intent intent = new Intent(mBaseActivity, GZHomeActivity.class);
                        intent.putExtra(EXTRA_TYPE, TYPE_PERSON_MYSELF);
                        intent.putExtra(EXTRA_NAME, mPersonEntity.getRealName());
                        intent.putExtra(EXTRA_CLASS, mSelectClass);
                        intent.putExtra(EXTRA_SN, GlobalManager.getSN(mBaseActivity));
                        startActivity(intent);
                    }
                    break;

                case R.id.btn_publish_new:
                    // Publishing needs a selected class, whose id is passed to
                    // GZPublishNewActivity.
                    if (mSelectClass != null)
                    {
                        Intent intent = new Intent(mBaseActivity, GZPublishNewActivity.class);
                        intent.putExtra("extra_class_id", mSelectClass.getClassID());
                        startActivity(intent);
                    }
                    break;

                case R.id.iv_favorites:
                {
                    Intent intent = new Intent(mBaseActivity, GZFavoritesActivity.class);
                    intent.putExtra("extra_class", mSelectClass);
                    startActivity(intent);
                    break;
                }

                case R.id.btn_msg:
                {
                    Intent intent = new Intent(mBaseActivity, GZMessageActivity.class);
                    intent.putExtra("extra_class", mSelectClass);
                    // Started for a result so that a RESULT_OK return refreshes the unread badge.
                    startActivityForResult(intent, REQUEST_GZ_MSG);
                    break;
                }
            }
        }
    };

    private GZClassesAdapter.OnPopReportTypeListener mOnPopReportTypeListener = new GZClassesAdapter.OnPopReportTypeListener()
    {
        @Override
        public void OnPopReportType(GZClassEntity gZClassEntity)
        {
            // Switches class: it clears the loaded posts, the PublishNewSet posts in the adapter
            // and the total, so the new class starts from an empty list. The refresh at the end
            // then takes the feed branch of requestClass because the class list is loaded.
            mAlertDialog.dismiss();
            mSelectClass = gZClassEntity;
            mGZNews.clear();
            mGZNewAdapter.setGZPublishNews(new ArrayList<GZNewEntity>());
            mTotal = 0;
            // Clearing the flag lets the new class's first page go out even while a request for
            // the old class is pending; that old reply is later dropped by the SN check in
            // broadcastHttp.
            mRequestingNew = false;
            mGZNewAdapter.notifyDataSetChanged();
            TextView tv = (TextView) findViewById(R.id.tv_title);
            tv.setText(mSelectClass.getClassName());

            refreshClassPhoto();

            mOnRefreshListener.onRefresh();
        }
    };

    @Override
    public void onBackPressed()
    {
        // Back finishes the activity without calling the superclass's handling.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_GZ_MSG)
        {
            // Rereads the unread count from GZNewSet after the message page returns RESULT_OK.
            refreshNewMsg();
        }
    }

    @Override
    protected ListView getListView()
    {
        // Returns the feed list to GZCommentActivity; it is null until initViews has run.
        return mListViewNew;
    }
}
