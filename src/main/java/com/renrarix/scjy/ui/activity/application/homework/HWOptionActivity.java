/*
 * Shows a list of either courses or classes from a ClassAndCourseListEntity passed in the intent,
 * with the mode set by EXTRA_TYPE. In class mode a confirm button returns the entity and the type
 * through setResult(RESULT_OK); in course mode that button is hidden. Back finishes without a
 * result.
 */
package com.renrarix.scjy.ui.activity.application.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.homework.ClassAndCourseListEntity;
import com.renrarix.scjy.ui.adapter.ClassAndCourseAdapter;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

/**
 * 作业选择的班级和科目
 */
public class HWOptionActivity extends BaseActivity
{
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ENTITY = "extra_entity";
    /**
     * Mode values for EXTRA_TYPE; initDatas uses course mode when the extra is missing.
     */
    public static final int EXTRA_TYPE_COURSE = 0;
    public static final int EXTRA_TYPE_CLASS = 1;

    private ClassAndCourseAdapter mClassAndCourseAdapter;
    /**
     * Replaced in initDatas by the intent extra. If that extra is missing, the field becomes null
     * and initViews throws when it reads the list.
     */
    private ClassAndCourseListEntity mClassAndCourseListEntity = new ClassAndCourseListEntity();
    private int mType;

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
            case R.id.btn_confirm:
                Intent intent = new Intent();
                // Returns the same entity instance the adapter was given, together with the type,
                // so the caller can tell which list came back.
                intent.putExtra(HWOptionActivity.EXTRA_ENTITY, mClassAndCourseListEntity);
                intent.putExtra(HWOptionActivity.EXTRA_TYPE, mType);
                setResult(RESULT_OK, intent);
                finish();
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
        setContentView(R.layout.activity_hw_option);
        initDatas();
        initViews();
    }

    private void initDatas()
    {
        mType = getIntent().getIntExtra(EXTRA_TYPE, EXTRA_TYPE_COURSE);
        mClassAndCourseListEntity = (ClassAndCourseListEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
    }

    private void initViews()
    {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.btn_confirm);
        // Confirm appears only in class mode.
        v.setVisibility(mType == EXTRA_TYPE_COURSE ? View.INVISIBLE : View.VISIBLE);
        v.setOnClickListener(mOnClickListener);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(mType == EXTRA_TYPE_COURSE ? R.string.hw_publish_course : R.string.hw_publish_class);

        ListView lv = (ListView) findViewById(R.id.lv);
        mClassAndCourseAdapter = new ClassAndCourseAdapter(mBaseActivity);
        // The mode is passed along with the list.
        mClassAndCourseAdapter.setClassAndCourses(mClassAndCourseListEntity.getClassAndCourse(), mType);
        lv.setAdapter(mClassAndCourseAdapter);
    }
}
