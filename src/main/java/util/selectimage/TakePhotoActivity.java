/*
 * Runs a full-screen camera screen that either captures one JPEG or hands off to AlbumActivity,
 * then returns the chosen paths to the caller as a string list under "extra_urls". Intent extras
 * read in initDatas decide which buttons and overlays initViews shows. A shutter press sets
 * takePhotoing and asks CameraView to capture. Its onTakePhoto callback writes the bytes to a
 * timestamped file, then either switches the buttons to a confirm state or finishes at once.
 * cancel checks CameraView's preview state: while preview is stopped it discards the file and
 * restarts the camera, otherwise it closes the screen.
 */
package util.selectimage;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.renrarix.scjy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import util.base.ApplicationUtil;
import util.base.IOUtil;
import util.baseui.BaseActivity;

public class TakePhotoActivity extends BaseActivity {
    public static final String TAG = "TakePhotoActivity";

    /**
     * Request code that onActivityResult matches to recognise the AlbumActivity result.
     */
    private static final int REQUEST_SYSIMAGE = 1;

    /**
     * 是否显示从相册或图片浏览选择图片的按钮
     */
    public static final String EXTRA_SYSIMAGE = "extra_sysimage";
    /**
     * 从相册或图片浏览选择图片的数量
     */
    public static final String EXTRA_SYSIMAGE_COUNT = "extra_sysimage_count";
    /**
     * 拍照完成后是否显示拍照预览并由用户确认
     */
    public static final String EXTRA_CONFIRM = "extra_confirm";
    /**
     * 是否显示拍照时取景框中间的横线
     */
    public static final String EXTRA_SHOW_LINE = "extra_show_line";
    /**
     * 拍照时的提示
     */
    public static final String EXTRA_PROMPT = "extra_prompt";

    /**
     * These defaults only hold until initDatas overwrites them from the launching Intent.
     */
    private boolean sysimage = false;
    private int sysimageCount = 1;
    private boolean confirm = true;
    private boolean showLine = false;
    /**
     * getStringExtra yields null when EXTRA_PROMPT is absent, so this "" default does not survive
     * initDatas.
     */
    private String prompt = "";

    /**
     * Path of the most recently written photo; complete returns it and cancel deletes it.
     */
    private String path = "";
    /**
     * Blocks repeated shutter taps while a capture is pending; it is set on press and cleared only
     * in cancel.
     */
    private boolean takePhotoing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApplicationUtil.setFullScreen(this);
        super.onCreate(savedInstanceState);
        // Lets the activity appear over the lock screen and switches the display on when it opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.selectimage_activity_takephoto);

        // initDatas must run first because initViews reads sysimage, showLine and prompt to set
        // visibility and text.
        initDatas();
        initViews();
    }

    private void initDatas() {
        sysimage = getIntent().getBooleanExtra(EXTRA_SYSIMAGE, false);
        sysimageCount = getIntent().getIntExtra(EXTRA_SYSIMAGE_COUNT, 1);
        confirm = getIntent().getBooleanExtra(EXTRA_CONFIRM, true);
        showLine = getIntent().getBooleanExtra(EXTRA_SHOW_LINE, false);
        prompt = getIntent().getStringExtra(EXTRA_PROMPT);
    }

    private void initViews() {
        CameraView cv = (CameraView) findViewById(R.id.cv);
        cv.setCameraViewListener(cameraViewListener);

        View v = findViewById(R.id.btn_sysimage);
        v.setOnClickListener(onClickListener);
        // The album button is hidden unless the caller asked for it through EXTRA_SYSIMAGE.
        v.setVisibility(sysimage ? View.VISIBLE : View.GONE);

        v = findViewById(R.id.btn_camera_light);
        v.setOnClickListener(onClickListener);

        v = findViewById(R.id.btn_take_photo);
        v.setOnClickListener(onClickListener);

        v = findViewById(R.id.btn_cancel);
        v.setOnClickListener(onClickListener);

        v = findViewById(R.id.btn_complete);
        v.setOnClickListener(onClickListener);

        v = findViewById(R.id.cvl);
        v.setVisibility(showLine ? View.VISIBLE : View.GONE);

        AppCompatTextView tv = (AppCompatTextView) findViewById(R.id.tv_prompt);
        tv.setText(prompt);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getHttpCallbackTag() {
        return TAG;
    }

    private CameraView.CameraViewListener cameraViewListener = new CameraView.CameraViewListener() {
        @Override
        public void onTakePhoto(byte[] photo) {
            try {
                // The file name is the current time in milliseconds, so two captures in the same
                // millisecond would get the same path.
                path = ApplicationUtil.getAppFilePath(TakePhotoActivity.this) + "/selectimage/camera/"
                        + System.currentTimeMillis() + ".jpg";
                File file = IOUtil.createFile(path);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(photo);
                fos.flush();
                fos.close();
                // With confirm on, the photo stays on screen and refreshButtons(true) offers
                // complete; with it off, the path is returned right away.
                if (confirm) {
                    refreshButtons(true);
                } else {
                    complete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onFocus(float x, float y) {
            final View view = findViewById(R.id.v_focus);
            view.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.leftMargin = (int) (x - (view.getWidth() / 2.0f));
            lp.topMargin = (int) (y - (view.getHeight() / 2.0f));
            view.setLayoutParams(lp);
            ScaleAnimation sa = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, view.getWidth() / 2, view.getHeight() / 2);
            sa.setDuration(500);
            sa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The shrink is started from the end of the grow animation so the two run in
                    // sequence rather than overlapping.
                    ScaleAnimation sa = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, view.getWidth() / 2, view.getHeight() / 2);
                    sa.setDuration(500);
                    sa.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    view.startAnimation(sa);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(sa);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();

            if (i == R.id.btn_camera_light) {
                CameraView cv = (CameraView) findViewById(R.id.cv);
                cv.changeLight();

            } else if (i == R.id.btn_sysimage) {
                Intent intent = new Intent(TakePhotoActivity.this, AlbumActivity.class);
                // AlbumActivity receives the maximum number of images to pick under "extra_count".
                intent.putExtra("extra_count", sysimageCount);
                startActivityForResult(intent, REQUEST_SYSIMAGE);

            } else if (i == R.id.btn_take_photo) {
                // Ignores the tap while a capture is already in progress.
                if (!takePhotoing) {
                    takePhotoing = true;
                    CameraView cv = (CameraView) findViewById(R.id.cv);
                    cv.takePhoto();
                }

            } else if (i == R.id.btn_cancel) {
                cancel();

            } else if (i == R.id.btn_complete) {
                complete();
            }
        }
    };

    /**
     * true shows only the complete button in place of the shutter, light and album buttons; false
     * restores them, with the album button still subject to EXTRA_SYSIMAGE.
     */
    private void refreshButtons(boolean takePhotoComplete) {
        View v = findViewById(R.id.btn_take_photo);
        v.setVisibility(takePhotoComplete ? View.GONE : View.VISIBLE);

        v = findViewById(R.id.btn_camera_light);
        v.setVisibility(takePhotoComplete ? View.GONE : View.VISIBLE);

        v = findViewById(R.id.btn_sysimage);
        v.setVisibility(takePhotoComplete ? View.GONE : (sysimage ? View.VISIBLE : View.GONE));

        v = findViewById(R.id.btn_complete);
        v.setVisibility(takePhotoComplete ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album's paths are forwarded unchanged under the same key; a cancelled album leaves
        // this camera screen open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SYSIMAGE) {
            ArrayList<String> paths = data.getStringArrayListExtra("extra_urls");
            Intent intent = new Intent();
            intent.putStringArrayListExtra("extra_urls", paths);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Wraps the single photo path in a list so callers read the same result format as the album
     * route.
     */
    private void complete() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("extra_urls", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A stopped preview means a photo is being shown, so cancel discards it and returns to live
     * capture. Otherwise there is nothing to undo and the screen closes without setting a result.
     */
    private void cancel() {
        CameraView cv = (CameraView) findViewById(R.id.cv);
        if (cv.isStopPreview()) {
            takePhotoing = false;
            IOUtil.deleteFile(path);
            cv.startPreview();
            refreshButtons(false);
        } else {
            finish();
        }
    }

    /**
     * Back behaves like cancel: after a capture the first press discards the photo and the next
     * one closes the screen.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }
}
