/*
 * Collects a reservation request for a teacher: a recipient picked through AddressBookActivity, a
 * date, a start and end time, and a note, then posts it with AddApplyRequest. Every click goes
 * through one shared listener, and the picked recipients are kept in the sends field between
 * onActivityResult and submitApply. submitApply checks the fields in a fixed order and shows a
 * prompt dialog for the first failure, or sends the request if all pass. broadcastHttp handles the
 * AddApplyResponse, closing the screen on code 0 and hiding the loading view shown at submit.
 */
package com.renrarix.scjy.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.SendEntity;
import com.renrarix.scjy.http.request.accesscontrol.AddApplyRequest;
import com.renrarix.scjy.http.response.accesscontrol.AddApplyResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.normal.TimeUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DateTimePickDialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReserveTeacherActivity extends BaseActivity
{

    /**
     * Key under which the picker's result intent carries the SendEntity that onActivityResult
     * reads.
     */
    public static final String EXTRA_SENDS = "extra_sends";

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_SELECT_USER = 1;

    // 派发实体对象
    private SendEntity sends;

    /**
     * One listener for every view wired in initViews, dispatching on the clicked view's id.
     */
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

                case R.id.rl_teacher:
                    Intent intent = new Intent(mBaseActivity, AddressBookActivity.class);
                    intent.putExtra("extra_type", 2);
                    startActivityForResult(intent, REQUEST_SELECT_USER);
                    break;

                case R.id.rl_date:
                    selectDate();
                    break;

                // Both time fields reuse selectTime with the tapped view as the target, so each
                // picker is bound to its own field.
                case R.id.tv_start_time:
                    TextView tvStart = (TextView) findViewById(R.id.tv_start_time);
                    selectTime(tvStart);
                    break;

                case R.id.tv_end_time:
                    TextView tvEnd = (TextView) findViewById(R.id.tv_end_time);
                    selectTime(tvEnd);
                    break;

                case R.id.btn_submit:
                    submitApply();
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
        setContentView(R.layout.activity_ac_reserve_teacher);
        // Must follow setContentView, because initViews looks up views from that layout.
        initViews();
    }

    private void initViews()
    {
        View view = findViewById(R.id.btn_back);
        view.setOnClickListener(mOnClickListener);

        view = findViewById(R.id.rl_teacher);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.rl_date);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.tv_start_time);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.tv_end_time);
        view.setOnClickListener(mOnClickListener);
        view = findViewById(R.id.btn_submit);
        view.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result for this request code is handled, so a cancelled pick leaves sends and
        // the shown name as they were.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_USER)
        {
            // sends stays null until a pick returns here; submitApply reads sends.getSNs() once
            // the teacher name text is non-empty.
            sends = (SendEntity) data.getSerializableExtra(EXTRA_SENDS);
            TextView view = (TextView) findViewById(R.id.tv_teacher_name);
            view.setText(sends.getNames());
        }
    }

    private void selectDate()
    {
        TextView view = (TextView) findViewById(R.id.tv_date);
        // An empty field seeds the picker with today in yyyy-MM-dd; otherwise the field's current
        // text is used.
        String date = "";
        if (view.getText().toString().equals(""))
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date();
            date = df.format(curDate);
        }
        else
        {
            date = view.getText().toString();
        }
        // The dialog is given the starting value and the target text view.
        DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(this, date);
        dateTimePickDialogUtil.dateTimePicKDialog(view);
    }

    private void selectTime(TextView view)
    {
        String time = "";
        if (view.getText().toString().equals(""))
        {
            // The same seeding as selectDate, but with the current time in 24-hour HH:mm.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            time = df.format(date);
        }
        else
        {
            time = view.getText().toString();
        }
        DateTimePickDialogUtil timePickDialogUtil = new DateTimePickDialogUtil(this, time);
        timePickDialogUtil.dateTimePicKDialog(view);
    }

    private void submitApply()
    {
        TextView view = (TextView) findViewById(R.id.tv_teacher_name);
        String name = view.getText().toString().trim();
        if (!StringUtil.isEmpty(name))
        {
            view = (TextView) findViewById(R.id.tv_date);
            String date = view.getText().toString().trim();
            // Removing the dashes turns yyyy-MM-dd into an 8-digit yyyyMMdd number, and because
            // the parts are zero-padded from largest to smallest, a later day always gives a
            // larger number.
            date = date.replace("-", "");
            String nowDate = TimeUtil.getDateOfToday();
            boolean isCurrentDay = false;
            // The today check compares the raw dashed text with nowDate before its own dashes are
            // removed below.
            if (nowDate.equals(view.getText().toString().trim()))
            {
                isCurrentDay = true;
            }
            else
            {
                isCurrentDay = false;
            }

            if (!StringUtil.isEmpty(date))
            {
                nowDate = nowDate.replace("-", "");
                // A date before today is rejected, while today or any later date goes on to the
                // time checks.
                if (Integer.parseInt(nowDate) > Integer.parseInt(date))
                {
                    showDatePromptDialog(false);
                }
                else
                {
                    TextView tvStart = (TextView) findViewById(R.id.tv_start_time);
                    String start = tvStart.getText().toString().trim();
                    TextView tvEnd = (TextView) findViewById(R.id.tv_end_time);
                    String end = tvEnd.getText().toString().trim();
                    if (!StringUtil.isEmpty(start) && !StringUtil.isEmpty(end))
                    {

                        // && binds tighter than ||, so this reads as (today and start before now)
                        // or (end before start). Times are compared as HHmm integers: 09:30
                        // becomes 930 and 14:05 becomes 1405, so 930 < 1405. An end equal to the
                        // start passes.
                        if (isCurrentDay
                                && Integer.parseInt(start.replace(":", "")) < Integer.parseInt(TimeUtil.getFormatTimeByTimeMillis(
                                                System.currentTimeMillis(), "HHmm"))
                                || Integer.parseInt(end.replace(":", "")) < Integer.parseInt(start.replace(":", "")))
                        {
                            showTimePromptDialog(false);
                            // Returning here skips the note check and the request.
                            return;
                        }

                        EditText editView = (EditText) findViewById(R.id.et_reserve_note);
                        String note = editView.getText().toString().trim();
                        if (!StringUtil.isEmpty(note))
                        {
                            showLoadingView();
                            // The date goes out in the dash-free yyyyMMdd form, while start and
                            // end keep their colons.
                            AddApplyRequest request = new AddApplyRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
                                            sends.getSNs(), date, start, end, note);

                            AddApplyResponse response = new AddApplyResponse();
                            // The outcome is handled in broadcastHttp, which dismisses the loading
                            // view shown above.
                            HttpManager.startRequest(mBaseActivity, request, response);
                        }
                        else
                        {
                            showNotePromptDialog();
                        }
                    }
                    else
                    {
                        // One or both times are empty, so the dialog is called with isEmpty true.
                        showTimePromptDialog(true);
                    }
                }

            }
            else
            {
                showDatePromptDialog(true);
            }
        }
        else
        {
            showNamePromptDialog();
        }
    }

    private void showNamePromptDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.msg_alert_title);
        dialog.setMessage(R.string.ac_apply_teacher_err);
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.create().show();
    }

    /**
     * isEmpty picks the message for a missing date; false picks the one for a date before today.
     */
    private void showDatePromptDialog(boolean isEmpty)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.msg_alert_title);
        if (isEmpty)
        {
            dialog.setMessage(R.string.ac_apply_date_empty);
        }
        else
        {
            dialog.setMessage(R.string.ac_apply_date_err);
        }

        dialog.setPositiveButton(R.string.confirm, null);
        dialog.create().show();
    }

    /**
     * Re-reads the fields and repeats the checks from submitApply only to choose the message.
     */
    private void showTimePromptDialog(boolean isEmpty)
    {
        TextView tvStart = (TextView) findViewById(R.id.tv_start_time);
        String start = tvStart.getText().toString().trim();
        TextView tvEnd = (TextView) findViewById(R.id.tv_end_time);
        String end = tvEnd.getText().toString().trim();

        TextView view = (TextView) findViewById(R.id.tv_date);
        boolean isCurrentDay = false;
        String nowDate = TimeUtil.getDateOfToday();
        if (nowDate.equals(view.getText().toString().trim()))
        {
            isCurrentDay = true;
        }
        else
        {
            isCurrentDay = false;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.msg_alert_title);
        if (isEmpty)
        {
            dialog.setMessage(R.string.ac_apply_time_empty);
        }
        else
        {
            // When both checks fail, the start-before-now message (err2) wins over
            // end-before-start. For example, on today's date at 10:00 with start 09:00 and end
            // 08:00, err2 is shown.
            if (isCurrentDay
                    && Integer.parseInt(start.replace(":", "")) < Integer.parseInt(TimeUtil.getFormatTimeByTimeMillis(
                                            System.currentTimeMillis(), "HHmm")))
            {
                dialog.setMessage(R.string.ac_apply_time_err2);
            }
            else if (Integer.parseInt(end.replace(":", "")) < Integer.parseInt(start.replace(":", "")))
            {
                dialog.setMessage(R.string.ac_apply_time_err);
            }
        }

        dialog.setPositiveButton(R.string.confirm, null);
        dialog.create().show();
    }

    private void showNotePromptDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.msg_alert_title);
        dialog.setMessage(R.string.ac_apply_note_err);
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.create().show();
    }

    @Override
    protected void broadcastHttp(HttpResponse response)
    {
        // Only AddApplyResponse is handled here; any other response passes through untouched.
        if (response instanceof AddApplyResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                // Code 0 finishes the screen and shows the success toast. Any other code only
                // leads to the loading view being dismissed below.
                switch (entity.getCode())
                {
                    case 0:
                        finish();
                        NormalUtil.showToast(mBaseActivity, R.string.ac_add_apply_successed);
                        break;

                    default:
                        break;
                }
            }
            else
            {
                // A task error shows its own message as a toast and leaves the form open for
                // another try.
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // Runs on every outcome of the request, so the loading view shown at submit is always
            // hidden.
            dismissLoadingView();
        }
    }

}
