package com.renrarix.scjy.data.entity.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GZUnreadListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<GZUnreadEntity> mGZUnreads;	//未读列表
	
	public GZUnreadListEntity()
	{
		mGZUnreads = new ArrayList<GZUnreadEntity>();
	}
	
	public List<GZUnreadEntity> getGZUnreads()
	{
		return mGZUnreads;
	}
	
	@Override
	public void parseEntity( String string ) throws JSONException 
	{
		JSONArray jsons = new JSONArray( string );
		
		for( int i = 0; i < jsons.length(); i++ )
		{
			GZUnreadEntity item = new GZUnreadEntity();
			String value = jsons.getString( i );
			item.parseEntity( value );
			
			mGZUnreads.add( item );
		}
	}
}
