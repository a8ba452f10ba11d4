/*
 * Lets the user pick a year and month on two wheels for a wrong-book course received from the
 * caller. It then either opens the search screen with that course and date, or opens the details
 * screen with fixed extras. onCreate reads the course before building views, so mCourse is set
 * before any button can forward it. All three buttons share one click listener, and both forward
 * actions finish this screen so it does not stay in the back stack.
 */
package com.renrarix.scjy.ui.activity.application.wrongbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.scjy.ui.adapter.WheelTimeAdapter;
import com.renrarix.scjy.ui.widget.WheelView;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.Calendar;

public class WrongBookOptionActivity extends BaseActivity {
    public static final String EXTRA_COURSE  = "extra_course";
    private WrongCourseEntity mCourse;
    private WheelTimeAdapter yearAdapter;
    private WheelTimeAdapter mouthAdapter;
    private WheelView mYears;
    private WheelView mMouths;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_book_option);
        initDatas();
        initView();
    }

    private void initDatas()
    {
        // If the caller omitted the extra, mCourse stays null and the select button forwards that
        // null.
        mCourse = (WrongCourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);
    }

    private void initView()
    {
        View v = findViewById(R.id.btn_select);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_bookmark);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_cancel);
        v.setOnClickListener(mOnClickListener);
        addDateView();
    }

    private void addDateView()
    {
        Calendar calendar = Calendar.getInstance();
        yearAdapter = new WheelTimeAdapter(this, 2000, 2070, "0000");
        mYears = (WheelView) findViewById(R.id.year);
        mYears.setAdapter(yearAdapter);
        // The wheel index is treated as the year minus 2000, so 2024 selects item 24. Years before
        // 2000 fall back to the first item.
        if (calendar.get(Calendar.YEAR) < 2000) {
            mYears.setCurrentItem(0);
        } else {
            mYears.setCurrentItem(calendar.get(Calendar.YEAR) - 2000);
        }
        
        // No current item is set for the month wheel, so it starts at the widget's own default.
        mouthAdapter = new WheelTimeAdapter(this, 1, 12, "00");
        mMouths = (WheelView) findViewById(R.id.month);
        mMouths.setAdapter(mouthAdapter);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_select:
                // Joins the two adapters' texts with a hyphen and passes the result unchanged as
                // the search screen's date extra.
                String date = yearAdapter.getText() + "-" + mouthAdapter.getText();
                Intent intent = new Intent(mBaseActivity, WrongBookSearchActivity.class);
                intent.putExtra(WrongBookSearchActivity.EXTRA_COURSE, mCourse);
                intent.putExtra(WrongBookSearchActivity.EXTRA_DATE, date);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_bookmark:
                intent = new Intent(mBaseActivity, WrongBookDetailsActivity.class);
                // Fixed values are sent here instead of anything from the chosen course or date;
                // "-1" and -1 are passed as they stand.
                intent.putExtra(WrongBookDetailsActivity.EXTRA_DEFAULT_RESID, R.drawable.ic_default_big_img);
                intent.putExtra(WrongBookDetailsActivity.EXTRA_WRONG_BOOK_ID, "-1");
                intent.putExtra(WrongBookDetailsActivity.EXTRA_CUR, -1);
                startActivity(intent);
                finish();
                break;
            default:
                break;
            }
        }
    };
}
