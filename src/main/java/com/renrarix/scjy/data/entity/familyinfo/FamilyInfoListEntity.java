package com.renrarix.scjy.data.entity.familyinfo;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FamilyInfoListEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<FamilyInfoEntity> mFamilyInfos;		//家庭信息列表

	public FamilyInfoListEntity()
	{
		mFamilyInfos = new ArrayList<FamilyInfoEntity>();
	}

	public List<FamilyInfoEntity> getFamilyInfos()
	{
		return mFamilyInfos;
	}
	
	@Override
	public void parseEntity( String value ) throws JSONException
	{
		JSONArray jsons = new JSONArray( value );
		
		for( int i = 0; i < jsons.length(); i++ )
		{
			FamilyInfoEntity item = new FamilyInfoEntity();
			String tempValue = jsons.getString( i );
			
			item.parseEntity( tempValue );
			
			mFamilyInfos.add( item );
		}
	}
}
