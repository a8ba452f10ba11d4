/*
 * Checks that HttpResponse.parseResult reads the reply's Code, its Header fields and its Data
 * array into the given entity type, here an area list. A second parse on the same response, with
 * Code 1 and no Data, replaces the entity. The new entity carries the error reason and an empty
 * area list.
 */
package com.renrarix.scjy.util.network.http;

import static org.junit.Assert.assertEquals;

import com.renrarix.scjy.data.entity.sp.AreaListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseTest
{
	@Test
	public void parseResultReadsHeaderAndEntity() throws Exception
	{
		HttpResponse response = new HttpResponse();
		response.parseResult(AreaListEntity.class, "{\"Code\":0,\"Header\":{\"Action\":\"GetArea\",\"ErrReason\":\"\",\"Total\":2},"
				+ "\"Data\":[{\"Name\":\"东区\",\"Code\":\"01\"},{\"Name\":\"西区\",\"Code\":\"02\"}]}");
		AreaListEntity areas = (AreaListEntity) response.getBaseEntity();
		assertEquals("GetArea", areas.getAction());
		assertEquals(2, areas.getTotal());
		assertEquals(2, areas.getAreas().size());
		assertEquals("西区", areas.getAreas().get(1).getName());
		// The Code key inside each area is read through getAreaCode, separately from the top-level
		// Code.
		assertEquals("02", areas.getAreas().get(1).getAreaCode());

		response.parseResult(AreaListEntity.class, "{\"Code\":1,\"Header\":{\"Action\":\"GetArea\",\"ErrReason\":\"令牌无效\"}}");
		assertEquals(1, response.getBaseEntity().getCode());
		assertEquals("令牌无效", response.getBaseEntity().getErrReason());
		// A missing Data array gives an empty list rather than null.
		assertEquals(0, ((AreaListEntity) response.getBaseEntity()).getAreas().size());
	}
}
