package com.renrarix.scjy.data.entity.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GZCommentListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<GZCommentEntity> mGZComments;	//评论列表
	
	public GZCommentListEntity()
	{
		mGZComments = new ArrayList<GZCommentEntity>();
	}
	
	public List<GZCommentEntity> getGZComments()
	{
		return mGZComments;
	}
	
	@Override
	public void parseEntity( String string ) throws JSONException 
	{
		JSONArray jsons = new JSONArray( string );
		
		for( int i = 0; i < jsons.length(); i++ )
		{
			GZCommentEntity item = new GZCommentEntity();
			String value = jsons.getString( i );
			item.parseEntity( value );
			
			mGZComments.add( item );
		}
	}
}
