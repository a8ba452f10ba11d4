/*
 * Lists the device's image albums from the MediaStore and opens SysImageActivity for the chosen
 * album, passing along the allowed photo count and waiting for its result. getPhotoAlbum runs once
 * in initDatas, before initViews binds the list to the adapter, so that order must hold. An OK
 * reply with an action other than 1 sends the picked paths back to this screen's caller under
 * action 2.
 */
package util.selectimage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.entity.sysimage.AlbumEntity;
import com.renrarix.scjy.util.entity.sysimage.SysImageEntity;

import java.util.ArrayList;
import java.util.List;

import util.base.IOUtil;
import util.base.LogUtil;
import util.baseui.BaseActivity;

public class AlbumActivity extends BaseActivity
{
	public static final int REQUEST_PIC = 1;

	public static final String TAG = "AlbumActivity";
	
	public static final String EXTRA_COUNT = "extra_count";
	
	private static final String[] STORE_IMAGES = 
	{	
		MediaStore.Images.Media.BUCKET_ID,
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME, 
		MediaStore.Images.Media.DATA 
	};
	
	/**
	 * Maximum number of photos handed on to the picker; it is 1 when the caller omits EXTRA_COUNT.
	 */
	private int photoCount;

	private AlbumAdapter albumAdapter;
	
	private List<AlbumEntity> albums = new ArrayList<AlbumEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.selectimage_activity_album);
		
		LogUtil.setDebug(true);

		initDatas();
		initViews();
	}

	private void initDatas()
	{
		photoCount = getIntent().getIntExtra(EXTRA_COUNT, 1);
		
		albums = getPhotoAlbum();
	}
	
	private void initViews()
	{		
		View viewInclude = findViewById(R.id.btn_cancel);
		viewInclude.setOnClickListener(onClickListener);
		
		ListView lv = (ListView) findViewById(R.id.lv);
		albumAdapter = new AlbumAdapter(this);
		albumAdapter.setAlbums(albums);
		lv.setAdapter(albumAdapter);
		lv.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A non-OK result, such as the user backing out of the picker, leaves this album list
		// open.
		if(resultCode == RESULT_OK && requestCode == REQUEST_PIC)
		{
			int action = data.getIntExtra("extra_action", 1);
			// Action 1 is also the default when the extra is absent, so a reply without
			// extra_action closes this screen without setting a result.
			if(action != 1)
			{				
				ArrayList<String> paths = data.getStringArrayListExtra("extra_urls");
				
				Intent tmpIntent = new Intent();
				tmpIntent.putExtra("extra_action", 2);
				tmpIntent.putStringArrayListExtra("extra_urls", paths);
				setResult(RESULT_OK,tmpIntent);
				
				finish();
				
			}else
			{
				finish();
			}
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent tmpIntent = new Intent(AlbumActivity.this,SysImageActivity.class);
			tmpIntent.putExtra(EXTRA_COUNT, photoCount);
			// The adapter item is the AlbumEntity itself, put whole into the intent so the picker
			// receives that album's image list.
			AlbumEntity selectAlbum = (AlbumEntity)parent.getItemAtPosition(position);
			tmpIntent.putExtra("extra_album", selectAlbum);
			startActivityForResult(tmpIntent, REQUEST_PIC);
		}
	};

	/**
	 * Groups images into albums by display name, in order of first appearance; rows come newest
	 * first, so albums and their images follow modification date descending. Two buckets that
	 * share a name end up in one album that carries the first bucket's id.
	 */
	private List<AlbumEntity> getPhotoAlbum()
	{        
        List<AlbumEntity> result = new ArrayList<AlbumEntity>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (null != cursor) 
        {
            AlbumEntity album = null;
            while (cursor.moveToNext())
            {
            	boolean isSame = false;

                int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)); 
                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				
				// Rows whose path IOUtil.isEmptyFile flags are skipped before any album is made,
				// so an album holding only such files never appears.
				if(IOUtil.isEmptyFile(path))
                {
                	continue;
                }
                
                SysImageEntity image = new SysImageEntity();
                image.setPath(path);
                // album only marks that at least one album exists; the name check scans the whole
                // result list, not just the last album.
                if (album != null)
                {
                	for(AlbumEntity item : result)
                	{
                		if(item.getName().equals(albumName))
                		{
                			isSame = true;
                		}
                	}
				}
                if (album == null || !isSame)
                {                           
                    album = new AlbumEntity();
                    
                    album.setId(albumId);
                    album.setName(albumName);
                    
                    result.add(album);
                }
                // The matching album always exists here, either found above or just added, so
                // count stops at its index; with albums [Camera, Screenshots] and name
                // Screenshots, count ends at 1.
                int count = 0;
                for(AlbumEntity item : result)
            	{
            		if(item.getName().equals(albumName))
            		{
            			break;
            		}
            		++count;
            	}
                result.get(count).getImages().add(image);
            }
            cursor.close(); 
        }
        
        return result;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.btn_cancel)
			{
				finish();
			}
			
		}
	};

	@Override
	protected String getHttpCallbackTag()
	{
		return TAG;
	}
	
}
