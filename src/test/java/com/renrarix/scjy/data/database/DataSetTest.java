/*
 * Checks the ContentProvider-backed data sets under Robolectric: last-message rows with unread
 * counts and ordering, saved login accounts and which one is current, and class zone unread counts
 * filled from parsed server responses. setUp registers DataProvider and sets a current account
 * before each test, and the helper receive() stores an incoming message the way the response
 * handler does.
 */
package com.renrarix.scjy.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrarix.scjy.data.database.gradezone.GZNewSet;
import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.HHAccountEntity;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.gradezone.GZClassListEntity;
import com.renrarix.scjy.data.entity.gradezone.GZUnreadListEntity;
import com.renrarix.scjy.http.response.gradezone.GetNoReadBlogCountResponse;
import com.renrarix.scjy.http.response.gradezone.GetTeacherClassResponse;
import com.renrarix.scjy.manager.GlobalManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSetTest
{
	private Context mContext;

	@Before
	public void setUp() throws Exception
	{
		// Registers DataProvider under its authority, so resolver calls made by the Set classes
		// reach it. This must happen before any Set method runs.
		Robolectric.setupContentProvider(DataProvider.class, DataProvider.AUTHORITY);
		mContext = RuntimeEnvironment.getApplication();

		// The current account is set from a parsed PersonEntity; receive() stamps the same SN on
		// every message.
		PersonEntity me = new PersonEntity();
		me.parseEntity("{\"SN\":\"0100001\"}");
		GlobalManager.setAccount(mContext, me);
	}

	/**
	 * Stores one received message with a successful status. recObject is set to the sender, so
	 * each sender forms its own conversation, and batchNumber orders the messages.
	 */
	private MessageEntity receive(String from, String name, String content, long batchNumber)
	{
		MessageEntity msg = new MessageEntity();
		msg.setAccountSn("0100001");
		msg.setSenderSN(from);
		msg.setRecObject(from);
		msg.setRecObjectName(name);
		msg.setSmsContent(content);
		msg.setBatchNumber(batchNumber);
		msg.setSend(false);
		msg.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
		MessageSet.insertMessage(mContext, msg);
		// as MessageResponse does: the newest stored message of the conversation becomes its last message
		List<MessageEntity> last = MessageSet.getMessageEntitys(mContext, from, Long.MAX_VALUE, 1);
		// The last element of the returned list becomes the conversation's row in LastMessageSet,
		// replacing the previous one.
		LastMessageSet.insertOrUpdateMessage(mContext, last.get(last.size() - 1), false);
		return msg;
	}

	@Test
	public void lastMessagesKeepUnreadCountsAndOrder()
	{
		receive("0200001", "张老师", "明天春游", 1000);
		receive("0200002", "李老师", "交作业", 2000);
		// Counts add up: 2 plus 1 for the first conversation and 1 for the second gives the total
		// of 4.
		LastMessageSet.updateUnreadCount(mContext, 2, "0200001");
		LastMessageSet.updateUnreadCount(mContext, 1, "0200001");
		LastMessageSet.updateUnreadCount(mContext, 1, "0200002");
		assertEquals(4, LastMessageSet.getTotalNewMessageCount(mContext));

		List<MessageEntity> list = LastMessageSet.getMessageEntitys(mContext);
		assertEquals(2, list.size());
		// Conversations are ordered by newest batch first: batch 2000 comes before 1000, and the
		// older conversation at index 1 has 3 unread.
		assertEquals("0200002", list.get(0).getRecObject());
		assertEquals(3, list.get(1).getMsgCount());

		// a newer message moves the conversation to the top; reading it clears its unread count
		receive("0200001", "张老师", "带午饭", 3000);
		LastMessageSet.clearUnreadCount(mContext, "0200001");
		list = LastMessageSet.getMessageEntitys(mContext);
		assertEquals("带午饭", list.get(0).getSmsContent());
		assertEquals(0, list.get(0).getMsgCount());
		// Only the other conversation's single unread message remains in the total.
		assertEquals(1, LastMessageSet.getTotalNewMessageCount(mContext));

		LastMessageSet.setMessageContentEmpty(mContext, "0200002");
		// Index 1 is now the second sender, because the first moved to the top; its stored status
		// becomes MSG_STATUS_SEND_EMPTY.
		assertEquals(MessageEntity.MSG_STATUS_SEND_EMPTY, LastMessageSet.getMessageEntitys(mContext).get(1).getMsgStatus());

		LastMessageSet.deleteMessage(mContext, "0200001");
		assertFalse(LastMessageSet.isMessageExist(mContext, "0200001"));
		// Deleting the conversation removes its row, and only the other conversation remains.
		assertEquals(1, LastMessageSet.getMessageEntitys(mContext).size());
	}

	@Test
	public void accountsSwitchCurrent()
	{
		// An empty account table gives null rather than an empty list; the same holds again after
		// deleteAllAccount.
		assertNull(HHAccountSet.getAccounts(mContext));

		HHAccountSet.insertAccount(mContext, "10001", "zhangsan", "pass1234", "0100001");
		HHAccountSet.insertAccount(mContext, "10002", "lisi", "pass5678", "0100002");
		List<HHAccountEntity> accounts = HHAccountSet.getAccounts(mContext);
		assertEquals(2, accounts.size());
		// The account inserted last is listed first, and it is the only current one.
		assertEquals("lisi", accounts.get(0).getAccountName());
		assertTrue(accounts.get(0).isCurAccount());
		assertFalse(accounts.get(1).isCurAccount());

		// switch back: logging in again with a saved account makes it current, no duplicate
		HHAccountSet.insertAccount(mContext, "10001", "zhangsan", "newpass1", "0100001");
		HHAccountSet.updateCurAccountInfo(mContext, "10001", "zhangsan", "", "newpass2");
		accounts = HHAccountSet.getAccounts(mContext);
		assertEquals(2, accounts.size());
		assertEquals("zhangsan", accounts.get(0).getAccountName());
		// The password read back is the one from updateCurAccountInfo, not the one from the second
		// insert.
		assertEquals("newpass2", accounts.get(0).getAccountPassword());
		assertTrue(accounts.get(0).isCurAccount());
		assertFalse(accounts.get(1).isCurAccount());

		// Deletion matches on id and name, leaving the other account.
		HHAccountSet.deleteAccount(mContext, "10002", "lisi");
		assertEquals(1, HHAccountSet.getAccounts(mContext).size());
		HHAccountSet.deleteAllAccount(mContext);
		assertNull(HHAccountSet.getAccounts(mContext));
	}

	@Test
	public void classZoneUnreadCounts() throws Exception
	{
		GetTeacherClassResponse classes = new GetTeacherClassResponse();
		// The class list is parsed into GZClassListEntity and saved, which creates one unread row
		// per class, two in this case.
		classes.parseResult(GZClassListEntity.class, "{\"Code\":0,\"Data\":[{\"ClassID\":11,\"MsgSN\":\"0500011\"},"
				+ "{\"ClassID\":12,\"MsgSN\":\"0500012\"}]}");
		classes.saveDataToDB(mContext, Thread.currentThread());
		assertEquals(2, GZNewSet.getGZUnreads(mContext).size());

		GetNoReadBlogCountResponse unread = new GetNoReadBlogCountResponse();
		unread.parseResult(GZUnreadListEntity.class, "{\"Code\":0,\"Data\":[{\"ClassId\":11,\"BlogCount\":2,\"CommentCount\":1},"
				+ "{\"ClassId\":12,\"BlogCount\":3,\"CommentCount\":0}]}");
		unread.saveDataToDB(mContext, Thread.currentThread());
		// The totals add up across classes: blog counts 2 and 3 give 5.
		assertEquals(5, GZNewSet.getTotalUnreadCount(mContext).getBlogCount());
		// The comment count is kept per class; class 11 has 1.
		assertEquals(1, GZNewSet.getUnreadCommentCount(mContext, 11));

		// the newest blog of class 12 was seen
		GZNewSet.updateGZNewBlog(mContext, 12, 99);
		// The unread map is keyed by class id as a string. The blog id is set to 99, and class
		// 12's blog count is cleared, so the total falls from 5 to 2.
		assertEquals(99, GZNewSet.getGZUnreadsMap(mContext).get("12").getBlogId());
		assertEquals(2, GZNewSet.getTotalUnreadCount(mContext).getBlogCount());
	}
}
