/*
 * Screen for composing a class post: text capped at 140 characters, up to nine picked images, and
 * public and allow-comments switches. onCreate reads the class ID, wires the views and draws the
 * image grid. The picker result and the delete buttons change mImages, and each change calls
 * refreshImages to rebuild the grid. requestPublish stores the post through PublishNewSet, sends a
 * broadcast and closes the screen.
 */
package com.renrarix.scjy.ui.activity.application.gradezone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.gradezone.PublishNewSet;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.activity.SelectPicActivity;
import com.renrarix.scjy.util.ui.activity.ViewImageActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新动态发布界面activity
 *
 */
public class GZPublishNewActivity extends BaseActivity {

    /**
     * extra参数，整形，表示班级ID
     */
    public static final String EXTRA_CLASS_ID = "extra_class_id";

    /**
     * 选择图片界面
     */
    public static final int REQUEST_SELECT_PHOTO = 1;

    /**
     * 刷新图片列表
     */
    public static final int MSG_REFRESH_COMPRESS_IMAGE = 1;

    /**
     * Upper limit on attached images; it also caps how many more the picker may return.
     */
    private static final int PHOTO_COUNT = 9;

    /**
     * Image paths in display order; grid cell index equals list index.
     */
    private List<String> mImages = new ArrayList<String>();

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Updates the counter, then trims any excess just before the cursor. Example: 150
        // characters with the cursor at 13 gives start 3, so characters 3 to 13 are removed. If
        // the cursor is nearer the start than the excess is long, start would be negative, so the
        // tail from 140 onward is cut instead and the cursor goes to 140.
        @Override
        public void afterTextChanged(Editable s) {
            TextView tv = (TextView) findViewById(R.id.tv_number);
            String content = getString(R.string.gradezone_publish_number, "" + s.length());
            tv.setText(content);

            if (s.length() > 140) {
                EditText et = (EditText) findViewById(R.id.et_blog);
                int end = et.getSelectionEnd();
                int start = end - (s.length() - 140);
                if (start < 0) {
                    start = 140;
                    end = s.length();
                }
                s.delete(start, end);
                et.setText(s);
                et.setSelection(start);
            }
        }

    };

    /**
     * Defaults to 0 when the launching intent carries no class ID.
     */
    private int mClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gzpublish_new);

        // The class ID is read before any view exists; refreshImages then draws the grid, which
        // starts as a single add button.
        initDatas();
        initViews();
        refreshImages();
    }

    private void initDatas() {
        mClassId = getIntent().getIntExtra(EXTRA_CLASS_ID, 0);
    }

    private void initViews() {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(mOnClickListener);

        v = findViewById(R.id.btn_publish_new);
        v.setOnClickListener(mOnClickListener);

        EditText et = (EditText) findViewById(R.id.et_blog);
        et.addTextChangedListener(mTextWatcher);

        TextView tv = (TextView) findViewById(R.id.tv_number);
        String content = getString(R.string.gradezone_publish_number, "0");
        tv.setText(content);

        CheckBox cbPublic = (CheckBox) findViewById(R.id.cb_public_switch);
        cbPublic.setOnClickListener(mOnClickListener);
        // setChecked does not fire the click listener, so this does not change the comment row's
        // visibility.
        cbPublic.setChecked(true);

        CheckBox cbComment = (CheckBox) findViewById(R.id.cb_comment_switch);
        cbComment.setChecked(true);
    }

    /**
     * 选择的图片列表发生改变动态刷新列表
     */
    private void refreshImages() {
        // padding is used for both the row gap and the left gap between cells; length is the
        // square cell size.
        int padding = getResources().getDimensionPixelSize(R.dimen.size10);
        int length = getResources().getDimensionPixelSize(R.dimen.size60);

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_publish_photo);
        // Unregisters every DynamicImageView in the old grid before it is dropped, so that
        // discarded views stay out of broadcast handling.
        clearDynamicImageView(ll);
        ll.removeAllViews();

        LinearLayout llItem;
        // Four cells per row, with one extra cell for the add button. Example: 4 images need 5
        // cells, so 4/4+1 = 2 rows.
        for (int i = 0; i < mImages.size() / 4 + 1; i++) {
            llItem = new LinearLayout(mBaseActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = padding;
            llItem.setLayoutParams(lp);
            llItem.setOrientation(LinearLayout.HORIZONTAL);
            ll.addView(llItem);
        }

        for (int i = 0; i < mImages.size() + 1; i++) {
            // Cell i goes to row i/4, which always exists because the row count was sized for
            // size+1 cells.
            llItem = (LinearLayout) ll.getChildAt(i / 4);
            if (i < mImages.size()) {
                View v = mLayoutInflater.inflate(R.layout.item_gz_publish_photo, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(length, length);
                lp.leftMargin = padding;
                llItem.addView(v, lp);

                DynamicImageView div = (DynamicImageView) v.findViewById(R.id.div);
                addBroadcastView(div);
                div.requestImage(mImages.get(i), "");
                // The index tag lets a tap open the viewer at this image; the delete button is
                // tagged with the path instead.
                div.setTag(i);
                div.setOnClickListener(mOnClickListener);

                View vDelete = v.findViewById(R.id.iv_delete);
                vDelete.setTag(mImages.get(i));
                vDelete.setOnClickListener(mOnClickListener);
            } else if (i < PHOTO_COUNT) {
                ImageView ivAdd = new ImageView(mBaseActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(length, length);
                lp.leftMargin = padding;
                ivAdd.setLayoutParams(lp);
                ivAdd.setBackgroundResource(R.drawable.btn_add_photo);
                ivAdd.setOnClickListener(mAddPicListener);

                llItem.addView(ivAdd);
            }
        }
    }

    /**
     * Walks nested groups depth first, so images inside each item layout are found, then empties
     * the group.
     */
    private void clearDynamicImageView(ViewGroup vp) {
        for (int i = 0; i < vp.getChildCount(); i++) {
            View v = vp.getChildAt(i);
            if (v instanceof DynamicImageView) {
                mBaseActivity.removeBroadcastView((DynamicImageView) v);
            } else if (v instanceof ViewGroup) {
                clearDynamicImageView((ViewGroup) v);
            }
        }
        vp.removeAllViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_SELECT_PHOTO:
                // The picker returns comma-joined paths; each is appended after the existing
                // images.
                String[] list = data.getStringExtra("extra_path").split("\\,");
                for (int i = 0; i < list.length; i++) {
                    mImages.add(list[i]);
                }
                refreshImages();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_COMPRESS_IMAGE:
                refreshImages();

                // arg1 of 1 disables the last cell of the last row, which is the add button
                // whenever fewer than nine images are shown.
                if (msg.arg1 == 1) {
                    LinearLayout ll = (LinearLayout) findViewById(R.id.ll_publish_photo);
                    LinearLayout ll1 = (LinearLayout) ll.getChildAt(ll.getChildCount() - 1);
                    ll1.getChildAt(ll1.getChildCount() - 1).setEnabled(false);
                }
                break;
        }
    }

    /**
     * 发布动态
     */
    private void requestPublish() {
        EditText et = (EditText) findViewById(R.id.et_blog);
        String content = et.getText().toString().trim();
        // A post needs either text (after trimming) or at least one image.
        if (StringUtil.isEmpty(content) && mImages.size() <= 0) {
            NormalUtil.showToast(mBaseActivity, R.string.gradezone_empty);
            return;
        }

        CheckBox cbPublic = (CheckBox) findViewById(R.id.cb_public_switch);
        CheckBox cbComment = (CheckBox) findViewById(R.id.cb_comment_switch);

        int open = cbPublic.isChecked() ? 1 : 0;
        // Comments are turned off (0) only for a public post with the comment switch unchecked; a
        // private post always records 1.
        int comment = !cbComment.isChecked() && cbPublic.isChecked() ? 0 : 1;
        // Paths are joined with a trailing comma, e.g. "a.jpg,b.jpg,".
        String paths = "";
        for (String path : mImages) {
            paths += path + ",";
        }
        PublishNewSet.insertPublishNew(mBaseActivity, content, open, comment, mClassId, paths);

        // Broadcast action 9 is sent after the insert, so listeners run after the row is stored.
        Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 9));
        sendBroadcast(intent);

        finish();
    }

    private View.OnClickListener mAddPicListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
            // Passes the remaining capacity, e.g. 3 images held lets the picker return at most 6.
            intent.putExtra("extra_count", PHOTO_COUNT - mImages.size());
            intent.putExtra("extra_crop", false);
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
        }

    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_publish_new:
                    requestPublish();
                    break;
                case R.id.cb_public_switch:
                    CheckBox cbPublic = (CheckBox) findViewById(R.id.cb_public_switch);
                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_comment_switch);
                    // The comment switch row is shown only while the post is public, matching the
                    // rule in requestPublish.
                    rl.setVisibility(cbPublic.isChecked() ? View.VISIBLE : View.GONE);
                    break;
                case R.id.div:
                    String urls = "";
                    int pos = (Integer) v.getTag();
                    // The viewer gets every path plus the tapped index so it can page through all
                    // images.
                    for (String url : mImages) {
                        urls += url + ",";
                    }
                    intent = new Intent(mBaseActivity, ViewImageActivity.class);
                    intent.putExtra("extra_urls", urls);
                    intent.putExtra("extra_pos", pos);
                    intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
                    mBaseActivity.startActivity(intent);
                    break;
                case R.id.iv_delete:
                    String path = (String) v.getTag();
                    // Removes only the first entry matching the tag, so one of two duplicate paths
                    // stays. The loop breaks right after the removal because continuing to iterate
                    // a list just modified would throw.
                    for (String image : mImages) {
                        if (image.equals(path)) {
                            mImages.remove(image);
                            refreshImages();
                            break;
                        }
                    }
                    break;
            }
        }

    };

}
