/*
 * Lists the device's image albums and relays a picture choice back to the activity that started
 * it. onCreate reads the requested photo count, builds the album list once from MediaStore image
 * rows grouped by bucket display name, and binds it to the ListView through AlbumAdapter. Tapping
 * an album starts SysImageActivity for a result, passing the count and the chosen AlbumEntity. An
 * ACTION_OK result forwards its "extra_path" string to the caller. The cancel button, the back key
 * and a cancel result all finish with RESULT_OK plus EXTRA_ACTION set to ACTION_CANCEL, so callers
 * must read EXTRA_ACTION to tell a choice from a cancel.
 */
package com.renrarix.scjy.util.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.entity.sysimage.AlbumEntity;
import com.renrarix.scjy.util.entity.sysimage.SysImageEntity;
import com.renrarix.scjy.util.io.FileUtil;
import util.selectimage.AlbumAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：相册Activity <br>
 *
 */
public class AlbumActivity extends BaseActivity
{
    private List<AlbumEntity> mAlbums = new ArrayList<AlbumEntity>();
    private AlbumAdapter mAlbumAdapter;
    /**
     * How many photos the caller allows; it is not used here, only passed on to SysImageActivity
     * with each album tap.
     */
    private int mPhotoCount;
    /** 标记请求选择图片 **/
    private static final int REQUEST_PIC = 1;
    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_COUNT = "extra_count";
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_OK = 2;

    /**
     * Query projection; rows are read back by column name, so the order of these entries does not
     * matter.
     */
    private static final String[] STORE_IMAGES =
    {
        // 相册Id
        MediaStore.Images.Media.BUCKET_ID,
        // 文件名称
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        // 文件路径
        MediaStore.Images.Media.DATA
        };

    /**
     * initDatas must run before initViews, because initViews hands the adapter whatever list
     * mAlbums holds at that moment; reversed, the adapter would get the empty initial list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initDatas();
        initViews();
    }

    /**
     * 
     * @Description: 初始化数据
     */
    private void initDatas()
    {
        // Defaults to 1 when the caller sends no EXTRA_COUNT.
        mPhotoCount = getIntent().getIntExtra(EXTRA_COUNT, 1);
        // The MediaStore scan runs synchronously inside onCreate, so its time delays the first
        // display.
        mAlbums = getPhotoAlbum();
    }

    /**
     * 
     * @Description: 初始化视图
     */
    private void initViews()
    {
        View view = findViewById(R.id.btn_cancel);
        view.setOnClickListener(mOnClickListener);
        ListView lv = (ListView) findViewById(R.id.lv);
        mAlbumAdapter = new AlbumAdapter(this);
        mAlbumAdapter.setAlbums(mAlbums);
        lv.setAdapter(mAlbumAdapter);
        lv.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK is ignored, leaving this album list open.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_PIC)
            {
                // A result with no EXTRA_ACTION counts as a cancel and closes this screen too.
                int action = data.getIntExtra(EXTRA_ACTION, ACTION_CANCEL);
                if (action == ACTION_CANCEL)
                {
                    back();
                }
                else
                {
                    String paths = data.getStringExtra("extra_path");
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ACTION, ACTION_OK);
                    intent.putExtra("extra_path", paths);
                    intent.putExtra("extra_path", paths);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * 
     * @Description: 获取相册信息
     */
    private List<AlbumEntity> getPhotoAlbum()
    {
        AlbumEntity model = null;
        List<AlbumEntity> albums = new ArrayList<AlbumEntity>();

        // Sorting newest first means each album's images run newest to oldest, and albums appear
        // in order of their most recent image.
        Cursor cursor =
            getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    STORE_IMAGES, null, null, "date_modified desc");
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                int albumId =
                    cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String albumName =
                    cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                String path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // Rows for which FileUtil.isEmptyFile returns true are skipped, so an album whose
                // files all fail this check never appears.
                if (!FileUtil.isEmptyFile(path))
                {
                    SysImageEntity image = new SysImageEntity();
                    image.setPath(path);

                    // Albums are keyed by display name, not bucket id; two buckets with the same
                    // name merge under the first id seen. Example rows A(Camera), B(Screenshots),
                    // C(Camera) give [Camera{A, C}, Screenshots{B}].
                    boolean isSame = false;
                    if (model != null)
                    {
                        for (AlbumEntity item : albums)
                        {
                            if (item.getName().equals(albumName))
                            {
                                isSame = true;
                                break;
                            }
                        }
                    }

                    // model is null only for the first kept row, which always opens a new album.
                    if (model == null || !isSame)
                    {
                        model = new AlbumEntity();
                        model.setId(albumId);
                        model.setName(albumName);
                        albums.add(model);
                    }

                    // Finds the album by name again, which may be one created many rows earlier,
                    // and appends the image to it.
                    for (int i = 0; i < albums.size(); i++)
                    {
                        AlbumEntity item = albums.get(i);

                        if (item.getName().equals(albumName))
                        {
                            albums.get(i).getImages().add(image);
                            break;
                        }
                    }
                }
            }
            cursor.close();
        }
        return albums;
    }

    @Override
    public void onBackPressed()
    {
        back();
    }

    /**
     * 
     * @Description: 返回
     */
    private void back()
    {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACTION, ACTION_CANCEL);
        setResult(RESULT_OK, intent);
        finish();
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id)
        {
            // mBaseActivity is set in BaseActivity.onCreate, which has run before any list item
            // can be tapped.
            Intent intent = new Intent(mBaseActivity, SysImageActivity.class);
            intent.putExtra(EXTRA_COUNT, mPhotoCount);
            intent.putExtra("extra_album",
                    (AlbumEntity) adapterView.getItemAtPosition(position));
            startActivityForResult(intent, REQUEST_PIC);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_cancel:
                    back();
                    break;
                default:
                    break;
            }
        }
    };

}
