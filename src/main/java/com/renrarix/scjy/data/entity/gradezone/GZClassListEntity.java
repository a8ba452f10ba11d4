package com.renrarix.scjy.data.entity.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GZClassListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<GZClassEntity> mClasses;	//列表
	
	public GZClassListEntity()
	{
		mClasses = new ArrayList<GZClassEntity>();
	}
	
	public List<GZClassEntity> getClasses()
	{
		return mClasses;
	}
	
	@Override
	public void parseEntity( String string ) throws JSONException 
	{
		JSONArray jsons = new JSONArray( string );
		
		for( int i = 0; i < jsons.length(); i++ )
		{
			GZClassEntity gzClass = new GZClassEntity();
			String value = jsons.getString( i );
			gzClass.parseEntity( value );
			
			mClasses.add( gzClass );
		}
	}
	
	public boolean isEmpty()
	{
		boolean flag = mClasses.size() <= 0;
		
		return flag;
	}
	
	public boolean isMul()
	{
		return mClasses.size() > 1;
	}
	
	public GZClassEntity getSelectedClass()
	{
		GZClassEntity gzClass = mClasses.get( 0 );
		
		return gzClass;
	}
}
