/*
 * Parses server responses into the list entities through HttpResponse.parseResult and checks the
 * item count, field values and empty results. The Data array of each response reaches the list
 * entity, which builds one item per element.
 */
package com.renrarix.scjy.data.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrarix.scjy.data.entity.homepageinfo.HomeCardFunctionListEntity;
import com.renrarix.scjy.data.entity.homework.HomeworkListEntity;
import com.renrarix.scjy.data.entity.wrongbook.WrongCourseListEntity;
import com.renrarix.scjy.util.network.http.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListEntityTest
{
	/**
	 * One response object is reused for both parses within a test; JUnit creates a new one for
	 * each test method.
	 */
	private final HttpResponse mResponse = new HttpResponse();

	@Test
	public void homeCardFunctions() throws Exception
	{
		// The second item has no create date and still parses. FunctionType is read as a number
		// and FunctionValue as a string.
		mResponse.parseResult(HomeCardFunctionListEntity.class, "{\"Code\":0,\"Data\":[{\"FunctionID\":\"7\",\"FunctionName\":\"作业\","
				+ "\"FunctionType\":1,\"FunctionValue\":\"17\",\"FunctionCreateDate\":\"2026/12/01 08:00:00\"},"
				+ "{\"FunctionID\":\"8\",\"FunctionName\":\"校园网\",\"FunctionType\":4,\"FunctionValue\":\"http://school.test/\"}]}");
		HomeCardFunctionListEntity cards = (HomeCardFunctionListEntity) mResponse.getBaseEntity();
		assertEquals(2, cards.getHomeCardFunctions().size());
		assertEquals(1, cards.getHomeCardFunctions().get(0).getFunctionType());
		assertEquals("http://school.test/", cards.getHomeCardFunctions().get(1).getFunctionValue());

		// List entities append on parse, so an empty result here shows that each parseResult call
		// builds a new entity.
		mResponse.parseResult(HomeCardFunctionListEntity.class, "{\"Code\":0,\"Data\":[]}");
		assertTrue(((HomeCardFunctionListEntity) mResponse.getBaseEntity()).getHomeCardFunctions().isEmpty());
	}

	@Test
	public void homeworks() throws Exception
	{
		// The Header object is present but not asserted. IsRead 1 and 0 become true and false,
		// ImageIds objects become their id strings in order, and ClassList is kept as the raw
		// text.
		mResponse.parseResult(HomeworkListEntity.class, "{\"Code\":0,\"Header\":{\"Total\":2},\"Data\":[{\"Id\":\"31\",\"Alias\":\"语文\","
				+ "\"Content\":\"背诵第一课\",\"IsRead\":1,\"ImageIds\":[{\"Id\":\"501\"},{\"Id\":\"502\"}]},"
				+ "{\"Id\":\"32\",\"Alias\":\"数学\",\"ClassList\":\"一班,3;二班,5\",\"IsRead\":0}]}");
		HomeworkListEntity homeworks = (HomeworkListEntity) mResponse.getBaseEntity();
		assertEquals(2, homeworks.getHomeworks().size());
		assertTrue(homeworks.getHomeworks().get(0).isRead());
		assertEquals("502", homeworks.getHomeworks().get(0).getImageIds().get(1));
		assertEquals("一班,3;二班,5", homeworks.getHomeworks().get(1).getClassList());

		mResponse.parseResult(HomeworkListEntity.class, "{\"Code\":0,\"Data\":[]}");
		assertTrue(((HomeworkListEntity) mResponse.getBaseEntity()).getHomeworks().isEmpty());
	}

	@Test
	public void wrongBookCourses() throws Exception
	{
		mResponse.parseResult(WrongCourseListEntity.class, "{\"Code\":0,\"Data\":[{\"Id\":\"1\",\"Name\":\"英语\"},{\"Id\":\"2\",\"Name\":\"物理\"}]}");
		WrongCourseListEntity courses = (WrongCourseListEntity) mResponse.getBaseEntity();
		assertEquals(2, courses.getCourses().size());
		// Courses keep the order of the Data array.
		assertEquals("物理", courses.getCourses().get(1).getName());

		// An empty Data array gives an empty course list, not the two courses from the previous
		// parse.
		mResponse.parseResult(WrongCourseListEntity.class, "{\"Code\":0,\"Data\":[]}");
		assertTrue(((WrongCourseListEntity) mResponse.getBaseEntity()).getCourses().isEmpty());
	}
}
