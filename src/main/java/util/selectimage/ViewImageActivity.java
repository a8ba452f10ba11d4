/*
 * Shows a swipeable set of images from EXTRA_URLS, starting at EXTRA_POS, either in a plain
 * viewing mode or in a preview mode where each image can be deselected. selects holds one flag per
 * url, all true at the start, and btn_choice toggles the flag for the image at pos. LoopView's
 * selection callback updates pos and redraws the counter and the tick button. In preview mode both
 * back and finish return RESULT_OK with EXTRA_ACTION set to cancel or ok plus the still-selected
 * paths; viewing mode just finishes.
 */
package util.selectimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.ui.widget.LoopView;

import java.util.ArrayList;
import java.util.List;

import util.base.IOUtil;
import util.base.MobilePhoneUtil;
import util.baseui.BaseActivity;

public class ViewImageActivity extends BaseActivity {
    private static final String TAG = "ViewImageActivity";

    /**
     * 操作类型,为{@link #TYPE_IMAGE_VIEW}时为默认的查看类型<br>
     * 为{@link #TYPE_PREVIEW}时为预览类型
     */
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * 需要显示的图片的路径集合,类型为ArrayList&lt;String&gt;
     */
    public static final String EXTRA_URLS = "extra_urls";
    /**
     * 需要显示的图片的位置
     */
    public static final String EXTRA_POS = "extra_pos";
    /**
     * 返回的操作类型,为{@link #ACTION_CANCEL}或{@link #ACTION_OK}
     */
    public static final String EXTRA_ACTION = "extra_action";

    public static final int TYPE_IMAGE_VIEW = 1;
    public static final int TYPE_PREVIEW = 2;

    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_OK = 2;

    private int type;
    private List<String> urls = new ArrayList<>();
    /**
     * Parallel to urls by index; its length is fixed once in initDatas.
     */
    private boolean[] selects;
    /**
     * Zero-based index of the image currently shown.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.selectimage_activity_viewimage);

        initDatas();
        initViews();

        refreshTitle();
        refreshFinishButton();
        refreshButton();
    }

    private void initDatas() {
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_IMAGE_VIEW);
        // The caller must supply EXTRA_URLS, since urls.size() is used immediately after.
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        pos = getIntent().getIntExtra(EXTRA_POS, 0);
        selects = new boolean[urls.size()];
        // Every image starts selected, so the finish button first shows the full count.
        for (int i = 0; i < selects.length; i++) {
            selects[i] = true;
        }
    }

    private void initViews() {
        View v = findViewById(R.id.btn_back);
        v.setOnClickListener(onClickListener);

        v = findViewById(R.id.btn_finish);
        v.setOnClickListener(onClickListener);

        v = findViewById(R.id.btn_choice);
        v.setOnClickListener(onClickListener);
        // INVISIBLE rather than GONE keeps the choice button's space in the layout in viewing
        // mode.
        v.setVisibility(type == TYPE_PREVIEW ? View.VISIBLE : View.INVISIBLE);

        v = findViewById(R.id.rl_tools);
        v.setVisibility(type == TYPE_PREVIEW ? View.VISIBLE : View.GONE);

        v = findViewById(R.id.tv_number);
        v.setVisibility(type == TYPE_IMAGE_VIEW ? View.VISIBLE : View.GONE);

        v = findViewById(R.id.rl_title_bar);
        v.setVisibility(type == TYPE_PREVIEW ? View.VISIBLE : View.GONE);

        LoopView lpv = (LoopView) findViewById(R.id.lpv);
        lpv.setAutoScroll(false);
        ImagesAdapter adapter = new ImagesAdapter(this, type);
        adapter.setUrls(urls);
        // Each page is as wide as the screen, and the pager opens at the requested position.
        lpv.setAdapter(adapter, MobilePhoneUtil.getScreenWidth(this));
        lpv.setOnSelectedPositionListener(onSelectedPositionListener);
        lpv.setPosition(pos);
    }

    @Override
    protected String getHttpCallbackTag() {
        return TAG;
    }

    /**
     * Counts the selected flags to label, colour and enable the finish button. For example, 3
     * images with one deselected gives a count of 2, formatted through selectimage_selected; a
     * count of 0 greys out and disables the button.
     */
    private void refreshFinishButton() {
        int count = 0;
        for (int i = 0; i < selects.length; i++) {
            if (selects[i]) {
                count++;
            }
        }

        Button btn = (Button) findViewById(R.id.btn_finish);
        btn.setTextColor(count > 0 ? getResources().getColor(R.color.selectimage_blue) : getResources().getColor(R.color.selectimage_gray));
        btn.setEnabled(count > 0);
        String str = getString(R.string.selectimage_selected, count);
        btn.setText(str);
    }

    private void refreshButton() {
        View v = findViewById(R.id.btn_choice);
        // pos must index into selects, so EXTRA_POS has to be below the number of urls.
        v.setSelected(selects[pos]);
    }

    private void refreshTitle() {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        // The counter is one-based: pos 0 of 5 images shows "1/5".
        tv.setText((pos + 1) + "/" + urls.size());

        TextView tvNum = (TextView) findViewById(R.id.tv_number);
        tvNum.setText((pos + 1) + "/" + urls.size());
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // Only preview mode reports a result; viewing mode closes without one.
        if (type == TYPE_PREVIEW) {
            setResultData(ACTION_CANCEL);
        }
        finish();
    }

    private void setResultData(int action) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            // Skips deselected entries and any path IOUtil reports as an empty file.
            if (selects[i] && !IOUtil.isEmptyFile(urls.get(i))) {
                paths.add(urls.get(i));
            }
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACTION, action);
        intent.putStringArrayListExtra(EXTRA_URLS, paths);
        // The result code is RESULT_OK even for a cancel; callers tell the two apart by
        // EXTRA_ACTION.
        setResult(RESULT_OK, intent);
    }

    private LoopView.OnSelectedPositionListener onSelectedPositionListener = new LoopView.OnSelectedPositionListener() {
        @Override
        public void onSelectPosition(int position) {
            pos = position;
            refreshTitle();
            refreshButton();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();

            if (i == R.id.btn_back) {
                back();

            } else if (i == R.id.btn_choice) {
                // Toggles the button's selected state first, then copies it into selects for the
                // current image.
                v.setSelected(!v.isSelected());
                selects[pos] = v.isSelected();
                refreshFinishButton();

            } else if (i == R.id.btn_finish) {
                setResultData(ACTION_OK);
                finish();
            }
        }
    };
}
