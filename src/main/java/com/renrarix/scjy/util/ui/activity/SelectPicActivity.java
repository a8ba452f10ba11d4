/*
 * Lets the user take a photo or pick up to extra_count album images, optionally crops a single
 * result, and returns the chosen paths joined by commas. onCreate shows the chooser and each
 * choice starts a child activity. onActivityResult collects the paths and then either starts the
 * crop step or calls complete. A cancel at any step ends the activity through back with
 * RESULT_CANCELED.
 */
package com.renrarix.scjy.util.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import util.selectimage.CropActivity;
import util.selectimage.TakePhotoActivity;

/**
 * 类描述：选择图片Activity：拍照或从相册选择 <br>
 * 传入 extra_count（最多张数，默认 1）、extra_crop（选一张时是否裁剪）；
 * 选好后 RESULT_OK 返回 extra_path，为逗号分隔的本地图片路径。
 */
public class SelectPicActivity extends BaseActivity
{
    public static final String EXTRA_COUNT = "extra_count";
    public static final String EXTRA_CROP = "extra_crop";
    public static final String EXTRA_PATH = "extra_path";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CROP = 3;

    private int mCount;
    private boolean mCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Counts below 1, including 0 and negative values, are raised to 1.
        mCount = Math.max(1, getIntent().getIntExtra(EXTRA_COUNT, 1));
        mCrop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        // The chooser appears only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null)
        {
            showChooser();
        }
    }

    private void showChooser()
    {
        new AlertDialog.Builder(this)
                .setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Item 0 is the camera; any other index opens the album with the count
                        // limit.
                        if (which == 0)
                        {
                            Intent intent = new Intent(mBaseActivity, TakePhotoActivity.class);
                            startActivityForResult(intent, REQUEST_CAMERA);
                        }
                        else
                        {
                            Intent intent = new Intent(mBaseActivity, AlbumActivity.class);
                            intent.putExtra(AlbumActivity.EXTRA_COUNT, mCount);
                            startActivityForResult(intent, REQUEST_ALBUM);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Dismissing the chooser without a choice cancels the whole activity.
                        back();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that is cancelled or returns no data ends this activity as cancelled.
        if (resultCode != RESULT_OK || data == null)
        {
            back();
            return;
        }

        List<String> paths = new ArrayList<String>();
        switch (requestCode)
        {
            case REQUEST_CAMERA:
                List<String> urls = data.getStringArrayListExtra("extra_urls");
                if (urls != null)
                {
                    paths.addAll(urls);
                }
                break;
            case REQUEST_ALBUM:
                // An album result whose action isn't ACTION_OK leaves paths empty, and complete
                // then treats that as a cancel.
                if (data.getIntExtra(AlbumActivity.EXTRA_ACTION, AlbumActivity.ACTION_CANCEL) == AlbumActivity.ACTION_OK)
                {
                    paths.addAll(splitPaths(data.getStringExtra(EXTRA_PATH)));
                }
                break;
            case REQUEST_CROP:
                // The crop result goes straight to complete, so it can't be sent to crop again.
                paths.addAll(splitPaths(data.getStringExtra(CropActivity.EXTRA_PATH)));
                complete(paths);
                return;
            default:
                break;
        }

        // Cropping applies only when it is enabled and exactly one image was picked; several
        // images skip it.
        if (mCrop && paths.size() == 1)
        {
            Intent intent = new Intent(mBaseActivity, CropActivity.class);
            intent.putExtra(CropActivity.EXTRA_PATH, paths.get(0));
            startActivityForResult(intent, REQUEST_CROP);
            return;
        }
        complete(paths);
    }

    /**
     * 拆分逗号分隔的路径，去掉空项
     */
    static List<String> splitPaths(String paths)
    {
        // Example: " a.jpg,,b.jpg " yields [a.jpg, b.jpg], and null gives an empty list.
        List<String> list = new ArrayList<String>();
        if (paths != null)
        {
            for (String path : paths.split(","))
            {
                if (path.trim().length() > 0)
                {
                    list.add(path.trim());
                }
            }
        }
        return list;
    }

    /**
     * 返回所选图片（最多 extra_count 张），无图片时视为取消
     */
    private void complete(List<String> paths)
    {
        if (paths.isEmpty())
        {
            back();
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Paths beyond mCount are dropped: three paths with mCount 2 give "p1,p2".
        for (int i = 0; i < paths.size() && i < mCount; i++)
        {
            if (i > 0)
            {
                sb.append(",");
            }
            sb.append(paths.get(i));
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PATH, sb.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void back()
    {
        // Every cancel route ends here, so the caller sees RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
