package com.renrarix.scjy.data.entity.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GZNewListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<GZNewEntity> mGZNews;	//动态列表
	
	public GZNewListEntity()
	{
		mGZNews = new ArrayList<GZNewEntity>();
	}
	
	public List<GZNewEntity> getGZNews()
	{
		return mGZNews;
	}
	
	@Override
	public void parseEntity( String value ) throws JSONException 
	{
		JSONArray jsons = new JSONArray( value );
		
		for( int i = 0; i < jsons.length(); i++ )
		{
			GZNewEntity item = new GZNewEntity();
			String tempValue = jsons.getString( i );
			item.parseEntity( tempValue );
			
			mGZNews.add( item );
		}
	}
}
