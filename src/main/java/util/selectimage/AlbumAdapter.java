/*
 * Backs an album list: each row shows the album's first image as a cover, its name and its image
 * count in parentheses. setAlbums replaces the list and refreshes the view, and must run before
 * the list asks for a count, since getCount reads the list directly.
 */
package util.selectimage;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.entity.sysimage.AlbumEntity;

import java.util.List;

import util.widget.DynamicImageView;

public class AlbumAdapter extends BaseAdapter
{
	private LayoutInflater layoutInflater;
        
	private List<AlbumEntity> albums;
	
    public AlbumAdapter(Context context)
    {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
    public void setAlbums(List<AlbumEntity> albums)
	{
		// The caller's list is kept by reference, so changing it later calls for another setAlbums
		// or notifyDataSetChanged.
		this.albums = albums;
		notifyDataSetChanged();
	}   
 
    @Override
    public int getCount()
    {
		return albums.size();
    }

    @Override
	public Object getItem(int position)
    {
		return albums.get(position);
	}

    @Override
    public long getItemId(int position)
    {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
    	// Views are inflated only when no recycled row is given; the child lookups are stored once
    	// in a ViewHolder kept in the view's tag.
    	if(convertView == null)
    	{
    		ViewHolder viewHolder = new ViewHolder();
    		convertView = layoutInflater.inflate(R.layout.selectimage_item_album, null);
    		
    		viewHolder.div = (DynamicImageView) convertView.findViewById(R.id.div);
    		viewHolder.tvName = (AppCompatTextView) convertView.findViewById(R.id.tv_name);
    		viewHolder.tvNum = (AppCompatTextView) convertView.findViewById(R.id.tv_num);
    		
    		convertView.setTag(viewHolder);
    	}
    	
    	ViewHolder viewHolder = (ViewHolder) convertView.getTag();
    	AlbumEntity albumEntity = albums.get(position);
        // The default resource is set before the request so a recycled row does not keep showing
        // the previous album's cover while loading.
        viewHolder.div.setDefaultSrcResId(R.mipmap.selectimage_bg_album);
        // Uses the first image as the cover, so every album needs at least one image; an album of
        // 12 images shows "(12)" below.
        viewHolder.div.requestLocalImage(albumEntity.getImages().get(0).getPath());
        viewHolder.tvName.setText(albumEntity.getName());
        viewHolder.tvNum.setText("(" + albumEntity.getImages().size() + ")");
        
		return convertView;
    }
    
    public static class ViewHolder
    {
    	DynamicImageView div;
        AppCompatTextView tvName;
        AppCompatTextView tvNum;
    }
    
}
