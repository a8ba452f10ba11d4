/*
 * Shows the school address book as three tabbed panes: departments or class teachers, classes or
 * classmates' parents, and a personal list. It lets the user browse, search, check people and
 * start messages to them. Each pane index from 0 to 2 is used at once as an index into
 * mAddressBookItemList, as a child of rl_content and as a GlobalManager slot; GlobalManager holds
 * the cached lists, per-group members and check states, and slot 3 holds search results. Tab
 * changes call the request methods, which reuse cached data through beforeLoadAB or send an HTTP
 * request whose answer comes back through broadcastHttp. The launch mode read from EXTRA_TYPE
 * decides whether checked people are messaged, returned to the caller, or picked one at a time.
 */
package com.renrarix.scjy.ui.activity.addressbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.ABGroupEntity;
import com.renrarix.scjy.data.entity.ABGroupListEntity;
import com.renrarix.scjy.data.entity.ACABGroupListEntity;
import com.renrarix.scjy.data.entity.ACPersonListEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.PersonListEntity;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.http.request.ABClassItemsRequest;
import com.renrarix.scjy.http.request.ABClassRequest;
import com.renrarix.scjy.http.request.ABDepartmentItemsRequest;
import com.renrarix.scjy.http.request.ABDepartmentRequest;
import com.renrarix.scjy.http.request.ABPersonalRequest;
import com.renrarix.scjy.http.request.GetClassTeacherTelBookRequest;
import com.renrarix.scjy.http.request.GetMyClassmatesRequest;
import com.renrarix.scjy.http.request.GetPersonInfoRequest;
import com.renrarix.scjy.http.request.PersonDetailInfoRequest;
import com.renrarix.scjy.http.request.SearchClassStudentRequest;
import com.renrarix.scjy.http.request.SearchDeptTeacherRequest;
import com.renrarix.scjy.http.response.ABClassItemsResponse;
import com.renrarix.scjy.http.response.ABClassResponse;
import com.renrarix.scjy.http.response.ABDepartmentItemsResponse;
import com.renrarix.scjy.http.response.ABDepartmentResponse;
import com.renrarix.scjy.http.response.ABPersonalResponse;
import com.renrarix.scjy.http.response.AddPersonResponse;
import com.renrarix.scjy.http.response.ChangePersonResponse;
import com.renrarix.scjy.http.response.DeletePersonResponse;
import com.renrarix.scjy.http.response.GetClassTeacherTelBookResponse;
import com.renrarix.scjy.http.response.GetMyClassmatesResponse;
import com.renrarix.scjy.http.response.GetPersonInfoResponse;
import com.renrarix.scjy.http.response.PersonDetailInfoResponse;
import com.renrarix.scjy.http.response.SearchClassStudentResponse;
import com.renrarix.scjy.http.response.SearchDeptTeacherResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.message.SendMessageActivity;
import com.renrarix.scjy.ui.adapter.ABGroupAdapter;
import com.renrarix.scjy.ui.adapter.ABPersonalAdapter;
import com.renrarix.scjy.ui.adapter.OnAbListener;
import com.renrarix.scjy.ui.adapter.SearchPersonAdapter;
import com.renrarix.scjy.ui.widget.PullToRefreshBaseView;
import com.renrarix.scjy.ui.widget.PullToRefreshListView;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.FastSearchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressBookActivity extends BaseActivity
{
	/**
	 * Intent key for the launch mode; initDatas reads it with TYPE_NORMAL as the default when it
	 * is absent.
	 */
	public final static String EXTRA_TYPE = "extra_type";

	/**
	 * Intent key for an image address to share; when it is set, sending a message closes this
	 * screen and the back key cancels the share.
	 */
	public static String SHARE_IMAGE_URL = "share_image_url";

	/** 正常模式 */
	public final static int TYPE_NORMAL = 0;
	/** 选人模式，需要onActivityResult方法来接受返回的人 */
	public final static int TYPE_SELECT_USER = 1;
	/** 选人模式 */
	public final static int TYPE_AC_SELECT_TEACHER = 2;
	/** 选人模式 */
	public final static int TYPE_AC_SELECT_STUDENT = 3;
	/** 选人模式 */
	public final static int TYPE_SEARCH_USER = 3;

	/**
	 * Pane indexes used for mAddressBookItemList, the children of rl_content, MyOnRefreshListener,
	 * MyOnAbListener and the GlobalManager slots. TYPE_SEARCH_USER shares the value 3 with
	 * TYPE_AC_SELECT_STUDENT, so every test on one also matches the other, and it doubles as the
	 * GlobalManager slot for search results.
	 */
	public final static int TYPE_DEPARTMENT = 0;
	public final static int TYPE_CLASS = 1;
	public final static int TYPE_PERSON = 2;

	/**
	 * Message code sent to mHandler to hide the letter prompt; handleMessage reacts to it.
	 */
	public final static int MSG_FSV_PROMPT_INVISIABLE = 2;

	/**
	 * Positions of the choices in the addressbook_select_add_type array that showSelectDialog
	 * lists.
	 */
	private final static int TYPE_ANDROID_CONTACTS = 0;
	private final static int TYPE_MYSELF = 1;

	/**
	 * Request codes that onActivityResult tells apart.
	 */
	private final static int REQUEST_SEND_MESSAGE = 1;
	private final static int REQUEST_ANDROID_CONTACTS = 2;

	/** 分享图片地址 */
	private String shareImageUrl = "";

	/**
	 * Views and adapter of one pane; initViews builds one per child of rl_content and stores them
	 * in pane order.
	 */
	public class AddressBookItem
	{
		/**
		 * Pull-to-refresh wrapper whose spinner beforeLoadAB starts and dowithABHttp stops.
		 */
		private PullToRefreshListView ptrl;
		/**
		 * Footer holding the check-all button; it is attached only while a teacher pane holds more
		 * than one entry.
		 */
		private View foot;
		private ListView lv;
		/**
		 * Placeholder shown when a loaded list is empty.
		 */
		private View empty;

		/**
		 * ABGroupAdapter for teacher group panes and ABPersonalAdapter otherwise; callers cast it
		 * back to that concrete type when they hand it new data.
		 */
		private BaseAdapter adapter;
	}

	/**
	 * 0个：部门/班级老师/家长<br>
	 * 1个：班级/自己的家长<br>
	 * 2个：个人
	 */
	private List<AddressBookItem> mAddressBookItemList = new ArrayList<AddressBookActivity.AddressBookItem>();

	/**
	 * Adapter of the search result list, filled from the TYPE_SEARCH_USER slot.
	 */
	private SearchPersonAdapter mSearchPersonAdapter;

	/**
	 * Launch mode; it controls which buttons show, whether checks are reset, and how a selection
	 * leaves the screen.
	 */
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addressbook);

		// initDatas must run first because initViews reads mType and shareImageUrl.
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		// 需要分享的图片地址
		shareImageUrl = getIntent().getStringExtra(SHARE_IMAGE_URL);
		if (!StringUtil.isEmpty(shareImageUrl))
		{
			NormalUtil.showToast(this, shareImageUrl + "GZHomeActivity");
		}
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_NORMAL);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_add);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_back);
		// The back button shows only in modes 1, 2 and 3; in normal mode back() sends the user to
		// the home screen instead of closing.
		v.setVisibility((mType == TYPE_SELECT_USER || mType == TYPE_AC_SELECT_TEACHER || mType == TYPE_SEARCH_USER) ? View.VISIBLE : View.INVISIBLE);
		v.setOnClickListener(mOnClickListener);

		v = findViewById(R.id.btn_complete);
		v.setVisibility(mType == TYPE_SELECT_USER ? View.VISIBLE : View.INVISIBLE);
		v.setOnClickListener(mOnClickListener);

		// 搜索框
		v = findViewById(R.id.btn_search);
		v.setOnClickListener(mOnClickListener);
		v = findViewById(R.id.ib_search_clear);
		v.setOnClickListener(mOnClickListener);

		// 群发信息
		v = findViewById(R.id.btn_send_message);
		v.setOnClickListener(mOnClickListener);
		// Modes 1, 2 and 3 are all excluded, so the group-message button is visible only for
		// teacher accounts in TYPE_NORMAL.
		if (!XxtUtil.isTeacherAccount(mBaseActivity) || mType == TYPE_SELECT_USER || mType == TYPE_AC_SELECT_TEACHER || mType == TYPE_SEARCH_USER)
		{
			v.setVisibility(View.INVISIBLE);
		}

		EditText et = (EditText) findViewById(R.id.et_search);
		et.addTextChangedListener(mTextWatcher);

		// 快速索引
		FastSearchView fsv = (FastSearchView) findViewById(R.id.fsv);
		// The letter index is shown only to teachers, and it always scrolls the personal pane.
		fsv.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.INVISIBLE);
		fsv.setOnLetterChangedListener(mOnLetterChangedListener);

		// 搜索结果
		ListView lv = (ListView) findViewById(R.id.lv);
		mSearchPersonAdapter = new SearchPersonAdapter(mBaseActivity);
		// The search list's listener is given the launch mode instead of a pane index as its type.
		mSearchPersonAdapter.setOnAbListener(new MyOnAbListener(mType));
		lv.setAdapter(mSearchPersonAdapter);

		// 通讯录列表项
		ViewGroup vp = (ViewGroup) findViewById(R.id.rl_content);
		// Assumes rl_content has one child per pane, in pane order, and that each child holds the
		// empty view first and the pull-to-refresh list second.
		for (int i = 0; i < vp.getChildCount(); i++)
		{
			ViewGroup vpItem = (ViewGroup) vp.getChildAt(i);

			AddressBookItem item = new AddressBookItem();
			item.empty = vpItem.getChildAt(0);
			item.ptrl = (PullToRefreshListView) vpItem.getChildAt(1);
			item.ptrl.setOnRefreshListener(new MyOnRefreshListener(i));
			item.lv = item.ptrl.getRefreshableView();

			// Inflated without a parent because it is attached to the list only as a footer.
			item.foot = mLayoutInflater.inflate(R.layout.item_ab_foot, null);
			// 全选/取消全选
			View checkAllView = item.foot.findViewById(R.id.btn_checkall);
			checkAllView.setOnClickListener(new MyOnClickListener(i));

			// 先添加一次，防止创建的时候的报错，顺序不能乱
			if (XxtUtil.isTeacherAccount(mBaseActivity) && i != TYPE_PERSON)
			{
				// The footer is attached before setAdapter because older Android versions accept
				// later addFooterView calls only if the ListView already had a footer when its
				// adapter was set.
				item.lv.addFooterView(item.foot);
				// Teacher accounts see departments and classes as groups that expand into members.
				// The personal pane, and every pane for other accounts, lists persons directly.
				// Each adapter starts with whatever GlobalManager already caches for that slot.
				item.adapter = new ABGroupAdapter(mBaseActivity);
				((ABGroupAdapter) item.adapter).setGroups((List) GlobalManager.getABEntity(i), mType);
				((ABGroupAdapter) item.adapter).setOnAbListener(new MyOnAbListener(i));
			}
			else
			{
				item.lv.addFooterView(item.foot);
				item.adapter = new ABPersonalAdapter(mBaseActivity);
				((ABPersonalAdapter) item.adapter).setPersons((List) GlobalManager.getABEntity(i), mType);
				((ABPersonalAdapter) item.adapter).setOnAbListener(new MyOnAbListener(i));
			}
			// The footer is taken off right after this, so an empty pane shows no check-all
			// button; beforeLoadAB or dowithABSuccess attaches it again once the pane holds enough
			// entries.
			item.lv.setAdapter(item.adapter);
			// 最后删除
			item.lv.removeFooterView(item.foot);

			// Added in loop order so that the list index equals the pane index.
			mAddressBookItemList.add(item);
		}

		// 单选框组
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
		// The listener is set before a radio button is checked below, so that first check already
		// shows and loads a pane; mAddressBookItemList must be filled by then.
		rg.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// The tab bar is hidden in TYPE_AC_SELECT_TEACHER and in mode 3, which keeps those modes
		// on the pane chosen below.
		rg.setVisibility(mType == TYPE_AC_SELECT_TEACHER || mType == TYPE_SEARCH_USER ? View.INVISIBLE : View.VISIBLE);

		RadioButton rbPer = (RadioButton) findViewById(R.id.rb_personal);
		// The personal tab needs both a teacher account and the personal-add setting, read with
		// false as its default.
		rbPer.setVisibility((ShareManager.isShowPersonalAdd(mBaseActivity, false) && XxtUtil.isTeacherAccount(mBaseActivity)) ? View.VISIBLE : View.GONE);

		RadioButton rbDet = (RadioButton) findViewById(R.id.rb_department);
		if (!XxtUtil.isTeacherAccount(mBaseActivity))
		{
			// Non-teacher accounts see class teachers in the first pane, so its label changes.
			rbDet.setText(R.string.addressbook_teacher);
		}
		// Mode 3 opens on the class pane and every other mode on the department pane; setChecked
		// fires mOnCheckedChangeListener, which shows that pane and requests its data.
		if (mType == TYPE_SEARCH_USER)
		{
			RadioButton rbClass = (RadioButton) findViewById(R.id.rb_class);
			rbClass.setChecked(true);
		}
		else
		{
			rbDet.setChecked(true);
		}
	}

	/**
	 * Marks every entry of a pane as checked or unchecked in GlobalManager, updates the footer
	 * button to match, and redraws the pane. Called with false, it resets the selection whenever
	 * fresh or cached data is shown.
	 */
	private void checkAll(int type, boolean check)
	{
		AddressBookItem item = mAddressBookItemList.get(type);
		refreshCheckAllView(type, check);

		GlobalManager.checkAll(type, check);
		item.adapter.notifyDataSetChanged();
	}

	private FastSearchView.OnLetterChangedListener mOnLetterChangedListener = new FastSearchView.OnLetterChangedListener()
	{
		@SuppressLint("DefaultLocale")
		@Override
		public void onTouchingLetterChanged(String letter)
		{
			TextView tv = (TextView) findViewById(R.id.tv_fsv_prompt);
			tv.setVisibility(View.VISIBLE);
			// Only the first character is shown. The pending hide message is removed before a new
			// one is posted, so the prompt stays visible until one second after the last letter
			// touched.
			tv.setText(letter.substring(0, 1));
			mHandler.removeMessages(MSG_FSV_PROMPT_INVISIABLE);
			mHandler.sendEmptyMessageDelayed(MSG_FSV_PROMPT_INVISIABLE, 1000);

			// Lowercased so it can be compared with the first character of each pinyin name.
			char c = letter.toLowerCase().charAt(0);

			AddressBookItem item = mAddressBookItemList.get(TYPE_PERSON);
			List<? extends BaseEntity> list = GlobalManager.getABEntity(TYPE_PERSON);
			int index = 0;
			// Stops at the first person whose pinyin name starts at or after the letter, so it
			// lands correctly only when the list is in pinyin order. Example: names "an", "li",
			// "ma" and letter "M" give c = 'm'; 'a' and 'l' are lower, so index = 2. If no name
			// qualifies, index stays 0 and the list jumps to the top.
			for (int i = 0; i < list.size(); i++)
			{
				PersonEntity p = (PersonEntity) list.get(i);
				String pname = p.getPinyinName();
				if (pname.charAt(0) >= c)
				{
					index = i;
					break;
				}
			}
			item.lv.setSelection(index);
		}
	};

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup rg, int rbId)
		{
			// 添加
			View btnAdd = findViewById(R.id.btn_add);
			// 搜索框
			View rlSearch = findViewById(R.id.rl_search);

			// 清空搜索框内容
			clearSearch();

			// The clearSearch call above also hides the search result panel through mTextWatcher,
			// so every tab opens on its own list. All panes and their empty views are hidden here;
			// the chosen pane is shown below, and its empty view returns only if dowithABSuccess
			// finds no data.
			ViewGroup vp = (ViewGroup) findViewById(R.id.rl_content);
			for (int i = 0; i < vp.getChildCount(); i++)
			{
				ViewGroup vpItem = (ViewGroup) vp.getChildAt(i);
				vpItem.setVisibility(View.INVISIBLE);
				vpItem.getChildAt(0).setVisibility(View.INVISIBLE);
			}

			switch (rbId)
			{
				case R.id.rb_department:
					btnAdd.setVisibility(View.INVISIBLE);
					rlSearch.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.GONE);
					vp.getChildAt(0).setVisibility(View.VISIBLE);
					Button btn = (Button) findViewById(R.id.btn_search);
					// Search builds its request from the SNs of the cached groups, so the button
					// stays disabled until that cache holds at least one group; dowithABSuccess
					// enables it once groups load.
					btn.setEnabled(!GlobalManager.getABEntity(TYPE_DEPARTMENT).isEmpty());
					if (XxtUtil.isTeacherAccount(mBaseActivity))
					{
						requestABDepartment(false);
					}
					else
					{
						// Non-teacher accounts fill pane 0 with their class teachers instead of
						// departments.
						requestGetClassTeacherTelBook(false);
					}
					break;
				case R.id.rb_class:
					btnAdd.setVisibility(View.INVISIBLE);
					rlSearch.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.GONE);
					vp.getChildAt(1).setVisibility(View.VISIBLE);
					btn = (Button) findViewById(R.id.btn_search);
					btn.setEnabled(!GlobalManager.getABEntity(TYPE_CLASS).isEmpty());
					if (XxtUtil.isTeacherAccount(mBaseActivity))
					{
						requestABClass(false);
					}
					else
					{
						// Non-teacher accounts fill pane 1 with the parents of their classmates.
						requestGetMyClassmates(false);
					}
					break;
				case R.id.rb_personal:
					rlSearch.setVisibility(View.GONE);
					// The personal tab is hidden for non-teacher accounts, so only teachers reach
					// this request; the add button appears only in TYPE_NORMAL.
					if (XxtUtil.isTeacherAccount(mBaseActivity))
					{
						btnAdd.setVisibility(mType == TYPE_NORMAL ? View.VISIBLE : View.INVISIBLE);
						requestABPersonal(false);
					}
					vp.getChildAt(2).setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	/**
	 * The button's selected state doubles as the stored check-all state, and MyOnClickListener
	 * inverts it on the next tap.
	 */
	private void refreshCheckAllView(int type, boolean check)
	{
		AddressBookItem item = mAddressBookItemList.get(type);

		View v = item.foot.findViewById(R.id.btn_checkall);
		((TextView) v).setText(check ? R.string.cancelall : R.string.checkall);
		v.setSelected(check);
	}

	/**
	 * Decides whether a pane needs a network load. It returns true and starts the refresh spinner
	 * when reload is set or nothing is cached, and the caller then sends the request. Otherwise it
	 * shows the cached data and returns false. Example: three cached groups with reload false
	 * attach the footer, clear checks in normal teacher mode and send no request.
	 */
	private boolean beforeLoadAB(int type, boolean reload)
	{
		AddressBookItem item = mAddressBookItemList.get(type);
		List<? extends BaseEntity> list = GlobalManager.getABEntity(type);
		if (reload || list == null || list.size() <= 0)
		{
			item.ptrl.setRefreshingInternal(true);
			return true;
		}

		if (list.size() > 1 && XxtUtil.isTeacherAccount(mBaseActivity) && mType != TYPE_SEARCH_USER
				&& mType != TYPE_AC_SELECT_TEACHER)
		{
			// Removing first keeps the footer from being attached twice when cached data is shown
			// again.
			item.lv.removeFooterView(item.foot);
			item.lv.addFooterView(item.foot);
		}
		if (mType == TYPE_NORMAL && XxtUtil.isTeacherAccount(mBaseActivity))
		{
			// In normal mode, checks are reset each time cached data is redisplayed.
			checkAll(type, false);
		}
		item.adapter.notifyDataSetChanged();

		return false;
	}

	/**
	 * 获取公告通讯录-部门
	 */
	private void requestABDepartment(boolean reload)
	{
		// Guard accounts parse the answer as ACABGroupListEntity; dowithABSuccess casts using the
		// same isGuardAccount test, so the two must stay in step.
		if (beforeLoadAB(TYPE_DEPARTMENT, reload))
		{
			ABDepartmentRequest request;
			if (XxtUtil.isGuardAccount(mBaseActivity))
			{
				request = new ABDepartmentRequest(ACABGroupListEntity.class, GlobalManager.getToken(mBaseActivity));
			}
			else
			{
				request = new ABDepartmentRequest(ABGroupListEntity.class, GlobalManager.getToken(mBaseActivity));
			}
			ABDepartmentResponse response = new ABDepartmentResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/**
	 * 获取公告通讯录-部门-人员
	 * @param sn 部门SN
	 */
	private void requestABDepartmentItems(String sn)
	{
		showLoadingView();

		// The group SN is kept in the response so dowithABItemHttp can store the members under
		// that group.
		ABDepartmentItemsRequest request = new ABDepartmentItemsRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), sn, -1);
		ABDepartmentItemsResponse response = new ABDepartmentItemsResponse(sn);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 获取公告通讯录-班级
	 */
	private void requestABClass(boolean reload)
	{
		if (beforeLoadAB(TYPE_CLASS, reload))
		{
			ABClassRequest request;
			if (XxtUtil.isGuardAccount(mBaseActivity))
			{
				request = new ABClassRequest(ACABGroupListEntity.class, GlobalManager.getToken(mBaseActivity), "5");
			}
			else
			{
				request = new ABClassRequest(ABGroupListEntity.class, GlobalManager.getToken(mBaseActivity), "5");
			}
			ABClassResponse response = new ABClassResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/**
	 * 获取公告通讯录-班级-人员
	 * @param sn 班级SN
	 */
	private void requestABClassItems(String sn)
	{
		showLoadingView();

		ABClassItemsRequest request = new ABClassItemsRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), sn, -1);
		ABClassItemsResponse response = new ABClassItemsResponse(sn);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 获取公告通讯录-个人
	 */
	private void requestABPersonal(boolean reload)
	{
		// Only the teacher branch of the tab handler and the refresh listener call this.
		if (beforeLoadAB(TYPE_PERSON, reload))
		{
			ABPersonalRequest request = new ABPersonalRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1);
			ABPersonalResponse response = new ABPersonalResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/**
	 * 获取班级老师通讯录
	 */
	private void requestGetClassTeacherTelBook(boolean reload)
	{
		// Uses the same pane, spinner and cache slot as the department list.
		if (beforeLoadAB(TYPE_DEPARTMENT, reload))
		{
			GetClassTeacherTelBookRequest request = new GetClassTeacherTelBookRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1);
			GetClassTeacherTelBookResponse response = new GetClassTeacherTelBookResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/**
	 * 获取与我相关班级同学的家长通讯录
	 */
	private void requestGetMyClassmates(boolean reload)
	{
		// Uses the same pane and cache slot as the class list.
		if (beforeLoadAB(TYPE_CLASS, reload))
		{
			GetMyClassmatesRequest request = new GetMyClassmatesRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1);
			GetMyClassmatesResponse response = new GetMyClassmatesResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/**
	 * 获取人员基本信息
	 * @param sn 人员SN
	 */
	private void requestPersonInfo(String sn)
	{
		showLoadingView();

		GetPersonInfoRequest request = new GetPersonInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity), sn);
		GetPersonInfoResponse response = new GetPersonInfoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 获取人员详细信息
	 * @param person 人员
	 */
	private void requestPersonDetailInfo(PersonEntity person)
	{
		showLoadingView();

		// Looks the person up by ID, but passes the SN to the response, which forwards it to
		// PersonInfoActivity.
		PersonDetailInfoRequest request = new PersonDetailInfoRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), person.getID());
		PersonDetailInfoResponse response = new PersonDetailInfoResponse(person.getSN());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 请求搜索老师
	 * @param keyWords
	 */
	private void requestDeptTeacher(String keyWords)
	{
		// Joins the SNs of all cached departments, each followed by a comma. Example: SNs "d1" and
		// "d2" give "d1,d2,", and an empty cache gives an empty string.
		String detSNs = "";
		List<ABGroupEntity> ABGroups = (List<ABGroupEntity>) (List) GlobalManager.getABEntity(TYPE_DEPARTMENT);
		for (ABGroupEntity ABGroup : ABGroups)
		{
			detSNs += ABGroup.getSN() + ",";
		}

		SearchDeptTeacherRequest request;
		// The entity class here must match the cast broadcastHttp makes on the search answer for
		// guard accounts.
		if (XxtUtil.isGuardAccount(mBaseActivity))
		{
			request = new SearchDeptTeacherRequest(ACPersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1, detSNs, keyWords);
		}
		else
		{
			request = new SearchDeptTeacherRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1, detSNs, keyWords);
		}
		SearchDeptTeacherResponse response = new SearchDeptTeacherResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 搜索学生
	 * @param keyWords
	 */
	private void requestClassStudent(String keyWords)
	{
		String classSNs = "";
		// Same joining as requestDeptTeacher, over the cached classes.
		List<ABGroupEntity> ABGroups = (List<ABGroupEntity>) (List) GlobalManager.getABEntity(TYPE_CLASS);
		for (ABGroupEntity ABGroup : ABGroups)
		{
			classSNs += ABGroup.getSN() + ",";
		}

		SearchClassStudentRequest request;
		if (XxtUtil.isGuardAccount(mBaseActivity))
		{
			request = new SearchClassStudentRequest(ACPersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1, classSNs, keyWords);
		}
		else
		{
			request = new SearchClassStudentRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), -1, classSNs, keyWords);
		}
		SearchClassStudentResponse response = new SearchClassStudentResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Handles a list answer for one pane. Code 0 goes to dowithABSuccess, while other codes and
	 * task errors show a toast. The refresh spinner is stopped in every case.
	 */
	private void dowithABHttp(int type, HttpResponse response)
	{
		AddressBookItem item = mAddressBookItemList.get(type);

		if (response.getTaskError() == AsyncTask.TaskError.NONE)
		{
			BaseEntity entity = response.getBaseEntity();
			if (entity.getCode() == 0)
			{
				dowithABSuccess(type, entity);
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
		item.ptrl.onRefreshComplete();
	}

	/**
	 * Stores a freshly loaded list in the pane's GlobalManager slot and its adapter, then sets the
	 * footer, empty view, search button and checks to fit its size.
	 */
	private void dowithABSuccess(int type, BaseEntity entity)
	{
		AddressBookItem item = mAddressBookItemList.get(type);

		if (type == TYPE_PERSON)
		{
			PersonListEntity person = (PersonListEntity) entity;
			GlobalManager.setABEntity(TYPE_PERSON, person.getPersons());
			((ABPersonalAdapter) item.adapter).setPersons(person.getPersons(), mType);
			// The footer is always removed first and attached again only when more than one person
			// is present, so a one-person list has no check-all button.
			item.lv.removeFooterView(item.foot);
			if (person.getPersons().size() > 0)
			{
				if (XxtUtil.isTeacherAccount(mBaseActivity))
				{
					item.empty.setVisibility(View.INVISIBLE);
					if (person.getPersons().size() > 1)
					{
						item.lv.addFooterView(item.foot);
					}
					// Newly loaded data starts with nothing checked.
					checkAll(type, false);
				}
			}
			else
			{
				item.empty.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Teacher accounts receive groups here; the guard flag only decides which entity class
			// the answer was parsed into.
			if (XxtUtil.isTeacherAccount(mBaseActivity))
			{
				View v = findViewById(R.id.btn_search);

				item.lv.removeFooterView(item.foot);
				if (XxtUtil.isGuardAccount(mBaseActivity))
				{
					ACABGroupListEntity ACABGroups = (ACABGroupListEntity) entity;
					GlobalManager.setABEntity(type, ACABGroups.getABGroupEntity());
					((ABGroupAdapter) item.adapter).setGroups(ACABGroups.getABGroupEntity(), mType);
					if (ACABGroups.getABGroupEntity().size() > 0)
					{
						v.setEnabled(true);
						item.empty.setVisibility(View.INVISIBLE);
						// Footer rule as in beforeLoadAB: more than one group, and neither mode 3
						// nor TYPE_AC_SELECT_TEACHER.
						if (ACABGroups.getABGroupEntity().size() > 1 && (mType != TYPE_SEARCH_USER && mType != TYPE_AC_SELECT_TEACHER))
						{
							item.lv.addFooterView(item.foot);
						}
						checkAll(type, false);
					}
					else
					{
						v.setEnabled(false);
						item.empty.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					ABGroupListEntity ABGroups = (ABGroupListEntity) entity;
					GlobalManager.setABEntity(type, ABGroups.getABGroupEntity());
					((ABGroupAdapter) item.adapter).setGroups(ABGroups.getABGroupEntity(), mType);
					if (ABGroups.getABGroupEntity().size() > 0)
					{
						v.setEnabled(true);
						item.empty.setVisibility(View.INVISIBLE);
						if (ABGroups.getABGroupEntity().size() > 1 && (mType != TYPE_SEARCH_USER && mType != TYPE_AC_SELECT_TEACHER))
						{
							item.lv.addFooterView(item.foot);
						}
						checkAll(type, false);
					}
					else
					{
						v.setEnabled(false);
						item.empty.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				// Non-teacher lists hold persons and never get a footer or a check reset.
				PersonListEntity person = (PersonListEntity) entity;
				GlobalManager.setABEntity(type, person.getPersons());
				((ABPersonalAdapter) item.adapter).setPersons(person.getPersons(), mType);
				item.lv.removeFooterView(item.foot);
				if (person.getPersons().size() > 0)
				{
					item.empty.setVisibility(View.INVISIBLE);
				}
				else
				{
					item.empty.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Handles the member list of one group. The members are stored in GlobalManager under the pane
	 * and the group SN, and the pane is redrawn so the adapter can show them. The loading view
	 * started by the request is dismissed in every case.
	 */
	private void dowithABItemHttp(int type, HttpResponse response)
	{
		AddressBookItem item = mAddressBookItemList.get(type);

		if (response.getTaskError() == AsyncTask.TaskError.NONE)
		{
			PersonListEntity entity = (PersonListEntity) response.getBaseEntity();
			if (entity.getCode() == 0)
			{
				if (type == TYPE_DEPARTMENT)
				{
					ABDepartmentItemsResponse myResponse = (ABDepartmentItemsResponse) response;
					GlobalManager.setGroupItems(type, myResponse.getSN(), entity.getPersons());
				}
				else
				{
					ABClassItemsResponse myResponse = (ABClassItemsResponse) response;
					GlobalManager.setGroupItems(type, myResponse.getSN(), entity.getPersons());
				}
				item.adapter.notifyDataSetChanged();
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

	/**
	 * Routes every HTTP answer for this screen by its response class. Slot 0 takes department and
	 * class-teacher lists, and slot 1 takes class and classmate lists.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof ABDepartmentResponse || response instanceof GetClassTeacherTelBookResponse)
		{
			dowithABHttp(TYPE_DEPARTMENT, response);
		}
		else if (response instanceof ABClassResponse || response instanceof GetMyClassmatesResponse)
		{
			dowithABHttp(TYPE_CLASS, response);
		}
		else if (response instanceof ABPersonalResponse)
		{
			dowithABHttp(TYPE_PERSON, response);
		}
		else if (response instanceof ABDepartmentItemsResponse)
		{
			dowithABItemHttp(TYPE_DEPARTMENT, response);
		}
		else if (response instanceof ABClassItemsResponse)
		{
			dowithABItemHttp(TYPE_CLASS, response);
		}
		else if (response instanceof PersonDetailInfoResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonListEntity entity = (PersonListEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					PersonDetailInfoResponse personInfoResponse = (PersonDetailInfoResponse) response;
					Intent intent = new Intent(mBaseActivity, PersonInfoActivity.class);
					// Only the first person in the answer is passed on.
					intent.putExtra("extra_person_info", (Serializable) entity.getPersons().get(0));
					intent.putExtra("extra_person_sn", personInfoResponse.getSN());
					startActivity(intent);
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
		else if (response instanceof GetPersonInfoResponse)
		{
			// While paused, the answer is dropped and no student screen is opened.
			if (mPause)
			{
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					Intent intent = new Intent(mBaseActivity, StudentInfoActivity.class);
					intent.putExtra("extra_student_info", entity);
					startActivity(intent);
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
		else if (response instanceof AddPersonResponse || response instanceof ChangePersonResponse || response instanceof DeletePersonResponse)
		{
			// A successful add, change or delete forces a fresh personal list; failures get no
			// toast.
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					requestABPersonal(true);
				}
			}
		}
		else if (response instanceof SearchDeptTeacherResponse || response instanceof SearchClassStudentResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// 清空已经选择的对象
					GlobalManager.clearCheckedStatus(0, 1, 2);

					// Checks in panes 0 to 2 were cleared just above, so a selection made from the
					// results cannot mix with earlier picks; the panes are redrawn to remove their
					// check marks.
					refreshABDatas();
					View v = findViewById(R.id.rl_search_result);
					v.setVisibility(View.VISIBLE);
					v = findViewById(R.id.iv_empty_search);
					if (XxtUtil.isGuardAccount(mBaseActivity))
					{
						ACPersonListEntity acperson = (ACPersonListEntity) entity;
						v.setVisibility(acperson.getPersons().size() > 0 ? View.INVISIBLE : View.VISIBLE);
						// Stored in slot 3 so that getSends(TYPE_SEARCH_USER) sees the checks made
						// in the result list.
						GlobalManager.setABEntity(TYPE_SEARCH_USER, acperson.getPersons());
						mSearchPersonAdapter.setPersons(acperson.getPersons(), mType);
					}
					else
					{
						PersonListEntity person = (PersonListEntity) entity;
						v.setVisibility(person.getPersons().size() > 0 ? View.INVISIBLE : View.VISIBLE);
						GlobalManager.setABEntity(TYPE_SEARCH_USER, person.getPersons());
						mSearchPersonAdapter.setPersons(person.getPersons(), mType);
					}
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

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					back();
					break;
				case R.id.btn_complete:
					selectUsers();
					break;
				case R.id.btn_add:
					showSelectDialog();
					break;
				case R.id.btn_send_message:
					sendMessage();
					break;
				case R.id.btn_search:
					doSearch();
					break;
				case R.id.ib_search_clear:
					clearSearch();
					break;
			}
		}
	};

	private void showSelectDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the position of the tapped item in the string array.
				switch (which)
				{
					case TYPE_ANDROID_CONTACTS:
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_PICK);
						intent.setData(ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, REQUEST_ANDROID_CONTACTS);
						break;
					case TYPE_MYSELF:
						intent = new Intent(mBaseActivity, PersonInfoActivity.class);
						intent.putExtra("extra_add", true);
						startActivity(intent);
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.selecte);
		String[] strs = getResources().getStringArray(R.array.addressbook_select_add_type);
		builder.setItems(strs, listener);
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only RESULT_OK answers are handled; cancelled ones change nothing.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_SEND_MESSAGE:
					RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
					// Re-runs the tab handler for the current tab, which redisplays the pane from
					// cache and, in normal teacher mode, clears the checks just used for sending.
					mOnCheckedChangeListener.onCheckedChanged(rg, rg.getCheckedRadioButtonId());
					break;
				case REQUEST_ANDROID_CONTACTS:
					if (data != null)
					{
						Uri result = data.getData();
						// The picked contact URI ends with the contact id.
						String contactId = result.getLastPathSegment();
						PersonEntity entity = XxtUtil.getContact(mBaseActivity, contactId);

						// If GlobalManager already knows a person matching this contact, a toast
						// names that person instead of opening the add screen.
						PersonEntity existing = GlobalManager.getContactPerson(entity);
						if (existing == null)
						{
							Intent intent = new Intent(mBaseActivity, PersonInfoActivity.class);
							intent.putExtra("extra_person_info", entity);
							intent.putExtra("extra_add", true);
							startActivity(intent);
						}
						else
						{
							String sameMobileHint = getString(R.string.addressbook_same_mobil_prompt, existing.getRealName());
							NormalUtil.showToast(mBaseActivity, sameMobileHint);
						}
					}
					break;
			}
		}
	}

	/**
	 * Chooses which selection to send: the search results whenever their panel is on screen,
	 * otherwise the slot of the checked tab.
	 */
	private void sendMessage()
	{
		View v;
		SendEntity sendEntity = null;

		RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
		int checkedId = rg.getCheckedRadioButtonId();
		int id = checkedId;
		v = findViewById(R.id.rl_search_result);
		if (v.isShown())
		{
			sendEntity = GlobalManager.getSends(TYPE_SEARCH_USER);
		}
		else if (id == R.id.rb_department)
		{
			sendEntity = GlobalManager.getSends(TYPE_DEPARTMENT);
		}
		else if (id == R.id.rb_class)
		{
			sendEntity = GlobalManager.getSends(TYPE_CLASS);
		}
		else if (id == R.id.rb_personal)
		{
			sendEntity = GlobalManager.getSends(TYPE_PERSON);
		}

		sendMessage(sendEntity);
	}

	private void sendMessage(SendEntity sendEntity)
	{
		// A null entity is treated as nothing selected.
		if (sendEntity == null)
		{
			NormalUtil.showToast(mBaseActivity, R.string.addressbook_checked_none);
		}
		else
		{
			Intent intent = new Intent(mBaseActivity, SendMessageActivity.class);
			// 分享图片：带上图片地址，发送后关闭当前界面
			if (!StringUtil.isEmpty(shareImageUrl))
			{
				// When sharing an image, this screen finishes right after starting the send
				// screen, so no result comes back. Otherwise REQUEST_SEND_MESSAGE lets
				// onActivityResult refresh the current pane.
				intent.putExtra(com.renrarix.scjy.ui.activity.message.SendMessageActivity.MESSAGE_SHARE_IMAGE_URL, shareImageUrl);
				intent.putExtra("extra_sends", sendEntity);
				startActivity(intent);
				finish();
			}
			else
			{
				intent.putExtra("extra_sends", sendEntity);
				startActivityForResult(intent, REQUEST_SEND_MESSAGE);
			}
		}
	}

	/**
	 * Returns the checked people to the caller. It uses the search results if their panel shows,
	 * else the combined selection of panes 0 to 2. With nothing selected it finishes without
	 * setResult, so the caller receives RESULT_CANCELED.
	 */
	private void selectUsers()
	{
		SendEntity sendEntity;

		View v = findViewById(R.id.rl_search_result);
		if (v.isShown())
		{
			sendEntity = GlobalManager.getSends(TYPE_SEARCH_USER);
		}
		else
		{
			sendEntity = GlobalManager.getSends(TYPE_DEPARTMENT, TYPE_CLASS, TYPE_PERSON);
		}

		if (sendEntity == null)
		{
			finish();
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("extra_sends", sendEntity);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	private void doSearch()
	{
		EditText et = (EditText) findViewById(R.id.et_search);
		// Input is trimmed, so blanks alone count as empty and only produce the hint toast.
		String str = et.getText().toString().trim();
		if (StringUtil.isEmpty(str))
		{
			NormalUtil.showToast(mBaseActivity, R.string.search_person_hint);
		}
		else
		{
			NormalUtil.hideSoftInput(mBaseActivity, et);
			showLoadingView();

			// broadcastHttp dismisses the loading view when the search answer arrives.
			startSearch(str);
		}
	}

	private void startSearch(String searchString)
	{
		// 按当前选中的分类搜索
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
		// Only the department and class tabs search; the personal tab hides the search bar.
		if (rg.getCheckedRadioButtonId() == R.id.rb_department)
		{
			requestDeptTeacher(searchString);
		}
		else if (rg.getCheckedRadioButtonId() == R.id.rb_class)
		{
			requestClassStudent(searchString);
		}
	}

	private void clearSearch()
	{
		EditText et = (EditText) findViewById(R.id.et_search);
		// Setting empty text fires mTextWatcher, which also hides the clear button and the search
		// result panel.
		et.setText("");
		NormalUtil.hideSoftInput(mBaseActivity, et);
	}

	private TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			ImageButton ib = (ImageButton) findViewById(R.id.ib_search_clear);
			EditText et = (EditText) findViewById(R.id.et_search);
			// Emptying the box hides the results, so the pane list shows again; sendMessage and
			// selectUsers then read the tab slots instead of slot 3.
			if (StringUtil.isEmpty(et.getText().toString()))
			{
				ib.setVisibility(View.INVISIBLE);
				View v = findViewById(R.id.rl_search_result);
				v.setVisibility(View.INVISIBLE);
			}
			else
			{
				ib.setVisibility(View.VISIBLE);
			}
		}
	};

	public class MyOnRefreshListener implements PullToRefreshBaseView.OnRefreshListener
	{
		/**
		 * Pane index fixed when initViews creates the listener.
		 */
		private int type;

		public MyOnRefreshListener(int type)
		{
			this.type = type;
		}

		@Override
		public void onRefresh()
		{
			// reload is true here, so beforeLoadAB always lets the request through, even with
			// cached data.
			switch (type)
			{
				case TYPE_DEPARTMENT:
					if (XxtUtil.isTeacherAccount(mBaseActivity))
					{
						requestABDepartment(true);
					}
					else
					{
						requestGetClassTeacherTelBook(true);
					}
					break;
				case TYPE_CLASS:
					if (XxtUtil.isTeacherAccount(mBaseActivity))
					{
						requestABClass(true);
					}
					else
					{
						requestGetMyClassmates(true);
					}
					break;
				case TYPE_PERSON:
					if (XxtUtil.isTeacherAccount(mBaseActivity))
					{
						// Non-teacher accounts send no request for the personal pane.
						requestABPersonal(true);
					}
					break;
			}
		}
	}

	/**
	 * OnClickListener for 全选/取消
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
		private int type;

		public MyOnClickListener(int type)
		{
			this.type = type;
		}

		@Override
		public void onClick(View v)
		{
			// The button's selected state holds the current check-all status, so a tap inverts it.
			checkAll(type, !v.isSelected());
		}
	}

	public class MyOnAbListener implements OnAbListener
	{
		/**
		 * Pane index for pane adapters; for the search list it is the launch mode.
		 */
		private int type;

		public MyOnAbListener(int type)
		{
			this.type = type;
		}

		@Override
		public void onClickGroup(ABGroupEntity group)
		{
			// Any type other than TYPE_DEPARTMENT is treated as a class group.
			if (type == TYPE_DEPARTMENT)
			{
				requestABDepartmentItems(group.getSN());
			}
			else
			{
				requestABClassItems(group.getSN());
			}
		}

		@Override
		public void onClickAvatar(PersonEntity person)
		{
			// Avatars open details only for teachers in normal mode. Personal entries are looked
			// up by ID and shown in PersonInfoActivity; other entries are looked up by SN and
			// shown in StudentInfoActivity.
			if (XxtUtil.isTeacherAccount(mBaseActivity) && mType == TYPE_NORMAL)
			{
				if (type == TYPE_PERSON)
				{
					requestPersonDetailInfo(person);
				}
				else
				{
					requestPersonInfo(person.getSN());
				}
			}
		}

		@Override
		public void onSelectPerson(PersonEntity person)
		{
			// A single pick skips the check lists and returns this one person to the caller at
			// once.
			SendEntity sendEntity = new SendEntity();
			sendEntity.setSNs(person.getSN());
			sendEntity.setNames(person.getRealName());
			sendEntity.setClassNames(person.getClassName());

			Intent intent = new Intent();
			intent.putExtra("extra_sends", sendEntity);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

		@Override
		public void onSendMessage(PersonEntity person)
		{
			// Builds a one-person SendEntity and sends it through the same path as group messages,
			// including the image-share case.
			SendEntity sendEntity = new SendEntity();
			sendEntity.setSNs(person.getSN());
			sendEntity.setNames(person.getRealName());
			sendEntity.setClassNames(person.getClassName());

			sendMessage(sendEntity);
		}

		@Override
		public void onNotifyCheckStatusChanged()
		{
			// Brings the footer button in line after the adapter changes a single check.
			boolean check = GlobalManager.isCheckAll(type);
			refreshCheckAllView(type, check);
		}
	}

	private void refreshABDatas()
	{
		// Redraws every pane so changed check states become visible.
		for (int i = 0; i < mAddressBookItemList.size(); i++)
		{
			mAddressBookItemList.get(i).adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy()
	{
		// 清空所有已经选择的对象
		GlobalManager.clearCheckedStatus(0, 1, 2, 3);

		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// In normal mode back() only moves to the home screen and this activity stays; when
		// sharing, it is then finished with a cancel toast.
		back();
		// 分享的时候点击返回键提示取消分享，关闭此界面
		if (!StringUtil.isEmpty(shareImageUrl))
		{
			NormalUtil.showToast(this, R.string.umeng_share_cancle);
			finish();
		}

	}

	private void back()
	{
		// Normal mode starts the home screen instead of finishing; every other mode closes and
		// returns to its caller.
		if (mType == TYPE_NORMAL)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		else
		{
			finish();
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// Hides the letter prompt one second after the last touch on the index.
			case MSG_FSV_PROMPT_INVISIABLE:
				((TextView) findViewById(R.id.tv_fsv_prompt)).setVisibility(View.INVISIBLE);
				break;
		}
	}
}
