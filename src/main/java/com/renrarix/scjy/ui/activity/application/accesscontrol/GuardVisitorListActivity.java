/*
 * Shows two pull-to-refresh lists of person in and out records under a radio group and loads them
 * page by page from the server. Each child of rl_content gets an ApplyItem holding its list,
 * footer, adapter and an in-flight flag, at index type - 1. A radio change makes one list visible
 * and requests data. A pull reloads from the start, and scrolling to a visible footer asks for the
 * records after the last loaded id. broadcastHttp replaces or extends the matching list depending
 * on whether the request id was 0. It shows the footer again only when a full page of at least 10
 * came back.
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
import com.renrarix.scjy.data.entity.accesscontrol.PersonOutInEntity;
import com.renrarix.scjy.data.entity.accesscontrol.PersonOutInListEntity;
import com.renrarix.scjy.http.request.accesscontrol.GetOutInListRequest;
import com.renrarix.scjy.http.response.accesscontrol.ConfirmApplyLeaveResponse;
import com.renrarix.scjy.http.response.accesscontrol.GetOutInListResponse;
import com.renrarix.scjy.http.response.accesscontrol.OtherOutResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.PersonOutInListAdapter;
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

public class GuardVisitorListActivity extends BaseActivity
{
	/**
	 * These type values are sent to the server and, minus one, index mApplyItemList and the
	 * children of rl_content.
	 */
	public static final int TYPE_PERSON_IN = 1;
	public static final int TYPE_PERSON_OUT = 2;

	/**
	 * Accumulated records per tab; the adapter is handed these same lists after each page.
	 */
	private List<PersonOutInEntity> mPersonIn = new ArrayList<PersonOutInEntity>();
	private List<PersonOutInEntity> mPersonOut = new ArrayList<PersonOutInEntity>();
	/**
	 * One entry per child of rl_content, in child order; it must hold at least two entries because
	 * both types index into it.
	 */
	private List<ApplyItem> mApplyItemList = new ArrayList<ApplyItem>();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_guard_visitor_list );

		initViews();

	}

	private void initViews()
	{
		View v = findViewById( R.id.btn_back );
		v.setOnClickListener( mOnClickListener );

		ViewGroup vp = (ViewGroup)findViewById( R.id.rl_content );
		for( int index = 0; index < vp.getChildCount(); index++ )
		{
			// Each child is expected to be a ViewGroup whose first child is the
			// PullToRefreshListView.
			ViewGroup vpItem = (ViewGroup)vp.getChildAt( index );
			ApplyItem item = new ApplyItem();
			item.ptrl = (PullToRefreshListView)vpItem.getChildAt( 0 );
			item.ptrl.setOnRefreshListener( new MyOnRefreshListener( index ) );
			item.lv = item.ptrl.getRefreshableView();
			item.foot = mLayoutInflater.inflate( R.layout.item_list_head , null );
			// The footer is added before setAdapter and then removed, since ListView before API 19
			// only accepts footers added before the adapter is set; this lets later add and remove
			// calls work.
			item.lv.addFooterView( item.foot );
			item.adapter = new PersonOutInListAdapter( mBaseActivity );
			item.lv.setAdapter( item.adapter );
			item.lv.removeFooterView( item.foot );
			mApplyItemList.add( item );
			item.lv.setOnScrollListener( new mOnScrollListener( index ) );
		}

		RadioGroup rg = (RadioGroup)findViewById( R.id.rg );
		rg.setOnCheckedChangeListener( mOnCheckedChangeListener );
		RadioButton rb = (RadioButton)findViewById( R.id.rb_in );
		// Checking rb_in fires mOnCheckedChangeListener, which shows the in list and issues the
		// first request.
		rb.setChecked( true );

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		public void onClick( final View v )
		{
			switch( v.getId() )
			{
				case R.id.btn_back:
					finish();
					break;
				default:
					break;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		public void onCheckedChanged( RadioGroup group , int checkedId )
		{
			ViewGroup vp = (ViewGroup)findViewById( R.id.rl_content );
			for( int index = 0; index < vp.getChildCount(); index++ )
			{
				ViewGroup vpItem = (ViewGroup)vp.getChildAt( index );
				// Every list is hidden first so exactly the chosen one ends up visible.
				vpItem.setVisibility( View.INVISIBLE );
			}
			switch( checkedId )
			{
				case R.id.rb_in:
					vp.getChildAt( TYPE_PERSON_IN - 1 ).setVisibility( View.VISIBLE );
					// With records already loaded, switching back requests the next page after the
					// last id rather than reloading from the start.
					if( mPersonIn.size() > 0 )
					{
						requestGetOutInList( false , TYPE_PERSON_IN );
					}
					else
					{
						requestGetOutInList( true , TYPE_PERSON_IN );
					}
					break;
				case R.id.rb_out:
					vp.getChildAt( TYPE_PERSON_OUT - 1 ).setVisibility( View.VISIBLE );
					if( mPersonOut.size() > 0 )
					{
						requestGetOutInList( false , TYPE_PERSON_OUT );
					}
					else
					{
						requestGetOutInList( true , TYPE_PERSON_OUT );
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Builds the request for one tab and returns at once if that tab already has one in flight. An
	 * id of 0 asks for the first page and is used when the list is empty or refresh is true.
	 * Otherwise the last record's id is sent and the footer is shown as a loading row. The
	 * response carries the same id and type so broadcastHttp knows which list to update.
	 */
	private void requestGetOutInList( boolean refresh , int type )
	{
		ApplyItem loadItem = mApplyItemList.get( type - 1 );
		if( !loadItem.loading )
		{
			loadItem.loading = true;
			long id = 0;
			if( type == TYPE_PERSON_IN )
			{
				if( mPersonIn == null || mPersonIn.size() <= 0 || refresh )
				{
					mApplyItemList.get( TYPE_PERSON_IN - 1 ).lv
							.removeFooterView( mApplyItemList.get( TYPE_PERSON_IN - 1 ).foot );
				}
				else
				{
					id = mPersonIn.get( mPersonIn.size() - 1 ).getPersonOutInID();
					// The footer is removed before being added so it never appears twice.
					mApplyItemList.get( TYPE_PERSON_IN - 1 ).lv
							.removeFooterView( mApplyItemList.get( TYPE_PERSON_IN - 1 ).foot );
					mApplyItemList.get( TYPE_PERSON_IN - 1 ).lv
							.addFooterView( mApplyItemList.get( TYPE_PERSON_IN - 1 ).foot );
				}
			}
			else
			{
				if( mPersonOut == null || mPersonOut.size() <= 0 || refresh )
				{
					mApplyItemList.get( TYPE_PERSON_OUT - 1 ).lv
							.removeFooterView( mApplyItemList.get( TYPE_PERSON_OUT - 1 ).foot );
				}
				else
				{
					id = mPersonOut.get( mPersonOut.size() - 1 ).getPersonOutInID();
					mApplyItemList.get( TYPE_PERSON_OUT - 1 ).lv
							.removeFooterView( mApplyItemList.get( TYPE_PERSON_OUT - 1 ).foot );
					mApplyItemList.get( TYPE_PERSON_OUT - 1 ).lv
							.addFooterView( mApplyItemList.get( TYPE_PERSON_OUT - 1 ).foot );
				}
			}

			GetOutInListRequest request = new GetOutInListRequest(
					PersonOutInListEntity.class , GlobalManager.getToken( mBaseActivity ) ,
					id , type );
			GetOutInListResponse response = new GetOutInListResponse( id , type );
			HttpManager.startRequest( mBaseActivity , request , response );
		}
	}

	@Override
	protected void broadcastHttp( HttpResponse response )
	{
		if( response instanceof GetOutInListResponse )
		{
			GetOutInListResponse getOutInListResponse = (GetOutInListResponse)response;
			if( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				PersonOutInListEntity entity = (PersonOutInListEntity)response.getBaseEntity();
				if( entity.getCode() == 0 )
				{
					List<PersonOutInEntity> list = entity.getPersonOutIns();
					if( getOutInListResponse.getPersonOutInType() == TYPE_PERSON_IN )
					{
						// An id of 0 marks a first-page answer, so the old records are dropped and
						// a refresh replaces the list.
						if( getOutInListResponse.getPersonOutInId() == 0 )
						{
							mPersonIn.clear();
						}
						mPersonIn.addAll( list );
						((PersonOutInListAdapter)mApplyItemList.get( TYPE_PERSON_IN - 1 ).adapter)
								.setPersonOutIns( mPersonIn , TYPE_PERSON_IN );
						mApplyItemList.get( TYPE_PERSON_IN - 1 ).lv
								.removeFooterView( mApplyItemList.get( TYPE_PERSON_IN - 1 ).foot );
						// A page of 10 or more may have more behind it, so the footer returns and
						// scrolling can load again. If 7 come back, no footer is added and paging
						// stops.
						if( entity.getPersonOutIns().size() >= 10 )
						{
							mApplyItemList.get( TYPE_PERSON_IN - 1 ).lv
									.addFooterView( mApplyItemList.get( TYPE_PERSON_IN - 1 ).foot );
						}
						mApplyItemList.get( TYPE_PERSON_IN - 1 ).ptrl.onRefreshComplete();
					}
					else
					{
						if( getOutInListResponse.getPersonOutInId() == 0 )
						{
							mPersonOut.clear();
						}
						mPersonOut.addAll( list );
						((PersonOutInListAdapter)mApplyItemList.get( TYPE_PERSON_OUT - 1 ).adapter)
								.setPersonOutIns( mPersonOut , TYPE_PERSON_OUT );
						mApplyItemList.get( TYPE_PERSON_OUT - 1 ).lv
								.removeFooterView( mApplyItemList.get( TYPE_PERSON_OUT - 1 ).foot );
						if( entity.getPersonOutIns().size() >= 10 )
						{
							mApplyItemList.get( TYPE_PERSON_OUT - 1 ).lv
									.addFooterView( mApplyItemList.get( TYPE_PERSON_OUT - 1 ).foot );
						}
						mApplyItemList.get( TYPE_PERSON_OUT - 1 ).ptrl.onRefreshComplete();
					}
				}
				else
				{
					NormalUtil.showToast( mBaseActivity , entity.getErrReason() );
				}
			}
			else
			{
				NormalUtil.showToast( mBaseActivity , response.getTaskErrorMessage() );
			}

			// The in-flight flag is cleared on every outcome, using the type carried by the
			// response.
			mApplyItemList.get( getOutInListResponse.getPersonOutInType() - 1 ).loading = false;
		}
		else if( response instanceof OtherOutResponse
				|| response instanceof ConfirmApplyLeaveResponse )
		{
			if( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				BaseEntity entity = response.getBaseEntity();
				if( entity.getCode() == 0 )
				{
					// A successful out or leave action reloads the out list from its first page.
					requestGetOutInList( true , TYPE_PERSON_OUT );
				}
				else
				{
					NormalUtil.showToast( mBaseActivity , entity.getErrReason() );
				}
			}
			else
			{
				NormalUtil.showToast( mBaseActivity , response.getTaskErrorMessage() );
			}
		}

	}

	/**
	 * Per-tab state: the pull-to-refresh wrapper, its inner list, the paging footer, the adapter
	 * and whether a request is running.
	 */
	public class ApplyItem
	{
		private PullToRefreshListView ptrl;
		private ListView lv;
		private View foot;
		private BaseAdapter adapter;
		private boolean loading;
	}

	public class MyOnRefreshListener implements PullToRefreshBaseView.OnRefreshListener
	{
		/**
		 * Holds the child index 0 or 1, not a TYPE_ value; onRefresh maps it to the matching type.
		 */
		private int type;

		public MyOnRefreshListener( int type )
		{
			this.type = type;
		}

		public void onRefresh()
		{
			switch( this.type )
			{
				case 0:
					requestGetOutInList( true , TYPE_PERSON_IN );
					break;
				case 1:
					requestGetOutInList( true , TYPE_PERSON_OUT );
					break;
			}
		}
	}

	public class mOnScrollListener implements AbsListView.OnScrollListener
	{
		private int mType;

		public mOnScrollListener( int type )
		{
			this.mType = type;
		}

		public void onScrollStateChanged( AbsListView view , int scrollState )
		{

		}

		public void onScroll( AbsListView view , int firstVisibleItem , int visibleItemCount ,
				int totalItemCount )
		{
			// Fires when the last visible position reaches one before totalItemCount and the
			// footer is on screen. With 10 rows plus the footer, 5 + 6 = 11 ≥ 10 triggers a load.
			// The loading flag in requestGetOutInList drops the repeated calls that continued
			// scrolling produces.
			if( firstVisibleItem + visibleItemCount >= totalItemCount - 1
					&& mApplyItemList.get( mType ).foot.isShown() )
			{
				switch( mType )
				{
					case 0:
						requestGetOutInList( false , TYPE_PERSON_IN );
						break;
					case 1:
						requestGetOutInList( false , TYPE_PERSON_OUT );
						break;
				}
			}
		}
	}
}
