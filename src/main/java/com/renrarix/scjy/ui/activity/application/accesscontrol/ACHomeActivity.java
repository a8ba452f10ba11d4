/*
 * Sets up a home screen that shows one of two layout sections depending on whether the current
 * account is a teacher account, and turns taps on its buttons into navigation. One shared click
 * listener dispatches on the view id: back closes the screen, and each other button opens another
 * activity. Three of the buttons open the same list activity, told apart only by an integer extra.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrarix.scjy.R;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 进出校管理
 */
public class ACHomeActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews runs, because findViewById would otherwise
        // return null and the listener calls would throw.
        setContentView(R.layout.activity_ac_home);
        initViews();
    }

    private void initViews()
    {
        View nView = findViewById(R.id.btn_back);
        nView.setOnClickListener(mOnClickListener);

        nView = findViewById(R.id.ll_student);
        // The student and teacher sections use opposite conditions, so exactly one of them is
        // visible: a teacher account shows ll_teacher and hides ll_student.
        nView.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.GONE : View.VISIBLE);

        nView = findViewById(R.id.ll_teacher);
        nView.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.GONE);

        // Every button is given the same listener instance, which tells them apart by view id.
        nView = findViewById(R.id.btn_order_teacher);
        nView.setOnClickListener(mOnClickListener);

        nView = findViewById(R.id.btn_order_history);
        nView.setOnClickListener(mOnClickListener);

        nView = findViewById(R.id.btn_reserve_info);
        nView.setOnClickListener(mOnClickListener);

        nView = findViewById(R.id.btn_mail_info);
        nView.setOnClickListener(mOnClickListener);

        nView = findViewById(R.id.btn_temporary);
        nView.setOnClickListener(mOnClickListener);

        nView = findViewById(R.id.btn_student_info);
        nView.setOnClickListener(mOnClickListener);
    }

    /**
     * The field is initialized when the activity is constructed, before onCreate, so it is already
     * non-null when initViews attaches it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

        public void onClick(View view)
        {
            Intent intent;
            // An id with no matching case falls through and does nothing.
            switch (view.getId())
            {
                case R.id.btn_back://返回
                    finish();
                    break;
                case R.id.btn_order_teacher://预定外出教师
                    intent = new Intent(mBaseActivity, ReserveTeacherActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_order_history://预定外出记录
                    intent = new Intent(mBaseActivity, ReserveHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_reserve_info://折返预定信息
                    intent = new Intent(mBaseActivity, ACTeacherInfoList.class);
                    // ACTeacherInfoList is opened with extra_reserve_type 0 here, 1 for the
                    // temporary button and 2 for the student button.
                    intent.putExtra("extra_reserve_type", 0);
                    startActivity(intent);
                    break;
                case R.id.btn_temporary://临时外出信息
                    intent = new Intent(mBaseActivity, ACTeacherInfoList.class);
                    intent.putExtra("extra_reserve_type", 1);
                    startActivity(intent);
                    break;
                case R.id.btn_student_info:// 学生外出信息
                    intent = new Intent(mBaseActivity, ACTeacherInfoList.class);
                    intent.putExtra("extra_reserve_type", 2);
                    startActivity(intent);
                    break;
                case R.id.btn_mail_info:// 邮件信息
                    intent = new Intent(mBaseActivity, ExpressListActivity.class);
                    // The express list is always opened with extra_express_type set to 2 from this
                    // screen.
                    intent.putExtra("extra_express_type", 2);
                    startActivity(intent);
                    break;
            }
        }
    };
}
