/*
 * Shows the list of people who have not yet read one homework item, whose ID comes from the
 * starting intent. onCreate reads the ID, wires the back button and the list adapter, then starts
 * the unread request with a loading view shown. broadcastHttp takes the matching response and
 * either fills the adapter or shows a toast with the error, then hides the loading view.
 */
package com.renrarix.scjy.ui.activity.application.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.homework.NoReadListEntity;
import com.renrarix.scjy.http.request.homework.GetNoReadRequest;
import com.renrarix.scjy.http.response.homework.GetNoReadResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.adapter.HWNoReadAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 作业详细信息
 *
 */
public class HWDetailsActivity extends BaseActivity {

    /**
     * extra参数，字符串，作业ID
     */
    public static final String EXTRA_ID = "extra_id";

    private String mId;

    private HWNoReadAdapter mHWNoReadAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hw_details);

        initDatas();
        // Must run before getNoRead so mHWNoReadAdapter exists when the response is handled.
        initViews();

        getNoRead();
    }

    private void initDatas() {
        mId = getIntent().getStringExtra(EXTRA_ID);
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        // Responses of other types are ignored here and leave the loading view untouched.
        if (response instanceof GetNoReadResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                NoReadListEntity entity = (NoReadListEntity) response.getBaseEntity();
                // Code 0 means success; any other code shows the entity's error reason instead of
                // changing the list.
                if (entity.getCode() == 0) {
                    mHWNoReadAdapter.setPersons(entity.getNoReads());
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // Runs on success and on every error branch, so the loading view shown by getNoRead is
            // always dismissed for this response type.
            dismissLoadingView();
        }
    }

    private void getNoRead() {
        showLoadingView();

        // mId must be numeric text; a missing extra or non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        GetNoReadRequest request = new GetNoReadRequest(NoReadListEntity.class, GlobalManager.getToken(mBaseActivity),
                Integer.parseInt(mId));
        GetNoReadResponse response = new GetNoReadResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void initViews() {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);

        ListView lv = (ListView) findViewById(R.id.lv);
        mHWNoReadAdapter = new HWNoReadAdapter(this);
        lv.setAdapter(mHWNoReadAdapter);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back button is handled; it closes this screen.
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
            }
        }

    };

}
