/*
 * Processes a downloaded message list on a worker thread once the request succeeded and the server
 * returned code 0. Each message is tagged with the current account's SN, classified as sent or
 * received, stored through MessageSet, and may queue an audio or video download. A map keyed by
 * conversation partner keeps the newest handled message and a running unread count. After the
 * loop, each partner's latest database row updates the last-message table and its unread count,
 * and a broadcast flags whether a voice or video chat is running. Messages of type 9 or 10 are
 * skipped at every step.
 */
package com.renrarix.scjy.http.response;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrarix.scjy.data.database.message.LastMessageSet;
import com.renrarix.scjy.data.database.message.MessageNoRemindSet;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.MessageListEntity;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.util.android.AppInfoUtil;
import com.renrarix.scjy.util.io.FileUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.downloads.FileDownloadManager;
import com.renrarix.scjy.util.network.downloads.FileTask;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;

    /**
     * The interrupt flag of the given thread is checked before each message, so a cancelled run
     * returns before the last-message updates and the broadcast.
     */
    @Override
    public void saveDataToDB(Context context, Thread thread) throws Exception {
        if (getTaskError() == AsyncTask.TaskError.NONE) {
            MessageListEntity entity = (MessageListEntity) getBaseEntity();

            if (entity.getCode() == 0) {
                List<MessageEntity> data = entity.getMessages();
                Map<String, MessageEntity> map = new HashMap<String, MessageEntity>();
                MessageEntity preMessage = null;
                // If the SN is empty, nothing is stored and no broadcast is sent.
                String mySn = GlobalManager.getSN(context);

                if (!StringUtil.isEmpty(mySn)) {
                    for (int i = 0; i < data.size(); i++) {
                        if (thread.isInterrupted()) {
                            return;
                        }

                        MessageEntity item = data.get(i);
                        item.setAccountSn(mySn);

                        // A message counts as sent only when this account is the sender and the
                        // receiver is someone else. A message to oneself takes the received
                        // branch, so the partner is the other SN. For example, sender A, receiver
                        // B and mySn A give partner B with send true.
                        if (item.getSenderSN().equals(mySn) && !item.getReceiverSN().equals(item.getSenderSN())) {
                            item.setRecObject(item.getReceiverSN());
                            item.setRecObjectName(item.getReceiverName());
                            item.setSend(true);
                        } else {
                            item.setRecObject(item.getSenderSN());
                            item.setRecObjectName(item.getSenderName());
                            item.setSend(false);

                            // For a message addressed to oneself, the batch number is raised by
                            // one, so 41 becomes 42.
                            if (item.getReceiverSN().equals(item.getSenderSN())) {
                                item.setBatchNumber(item.getBatchNumber() + 1);
                            }
                        }

                        // An incoming message with receiver state 0 starts with a count of 1.
                        // Every other message keeps the count the entity already carries.
                        if (!item.isSend() && item.getReceiverState() == 0) {
                            item.setMsgCount(1);
                        }

                        // Every message from the server is stored with status 2, the same value
                        // SendMessageResponse writes after a successful send.
                        item.setMsgStatus(2);

                        if (item.isSend()) {
                            // A sent message is handled only when this query, with Long.MAX_VALUE
                            // and 1, returns a non-empty list for the partner. Otherwise it is
                            // neither stored nor mapped.
                            List<MessageEntity> list = MessageSet.getMessageEntitys(context,
                                    item.getRecObject(), Long.MAX_VALUE, 1);

                            if (list != null && list.size() > 0) {
                                // 类型 9 和 10 的消息不入库
                                if (item.getMsgType() != 9
                                        && item.getMsgType() != 10) {
                                    // When insertMessage returns true, the item is removed from
                                    // the list and the index steps back, so the element that
                                    // shifted into slot i is not skipped. The item still feeds the
                                    // download and the partner map.
                                    boolean exsitSuccess = MessageSet.insertMessage(context, item);

                                    if (exsitSuccess) {
                                        data.remove(item);
                                        i--;
                                    }

                                    if (item.getMsgType() == 4) {
                                        downloadAudio(context, item);
                                    }

                                    // Counts add up per partner: an earlier entry's count is added
                                    // and the new item replaces it. After three unread messages
                                    // from one partner, the mapped entry holds 3.
                                    if (map.containsKey(item.getRecObject())) {
                                        preMessage = map.get(item.getRecObject());
                                        item.setMsgCount(item.getMsgCount() + preMessage.getMsgCount());
                                    }

                                    map.put(item.getRecObject(), item);
                                }
                            }
                        } else {
                            if (item.getMsgType() != 9
                                    && item.getMsgType() != 10) {
                                boolean exsitSuccess = MessageSet.insertMessage(context, item);

                                if (exsitSuccess) {
                                    data.remove(item);
                                    i--;
                                }

                                if (item.getMsgType() == 4) {
                                    downloadAudio(context, item);
                                }

                                // Only received messages trigger a video download for type 5; both
                                // branches download audio for type 4.
                                if (item.getMsgType() == 5) {
                                    downloadVideo(context, item);
                                }

                                if (map.containsKey(item.getRecObject())) {
                                    preMessage = map.get(item.getRecObject());
                                    item.setMsgCount(item.getMsgCount() + preMessage.getMsgCount());
                                }

                                map.put(item.getRecObject(), item);
                            }
                        }

                        // When i reaches the last index of the possibly shortened list, that
                        // item's JSON is saved as the account's last message.
                        if (i == data.size() - 1) {
                            ShareManager.setLastMessage(GlobalManager.getSN(context),
                                    context, item.jsonToString());
                        }
                    }

                    if (map != null && map.size() > 0) {
                        Set<String> key = map.keySet();
                        MessageEntity item = null;
                        MessageEntity msgData = null;

                        for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                            String s = it.next();
                            item = map.get(s);

                            // The map supplies only the partner key, sender SN and accumulated
                            // count. The row written to the last-message table is the last element
                            // of this query's result.
                            List<MessageEntity> list = MessageSet.getMessageEntitys(context,
                                    item.getRecObject(), Long.MAX_VALUE, 1);

                            msgData = list.get(list.size() - 1);

                            if (msgData.getMsgType() != 9
                                    && msgData.getMsgType() != 10) {
                                LastMessageSet.insertOrUpdateMessage(context, msgData, false);
                            }

                            // The accumulated unread count is applied unless the sender's SN is in
                            // the no-remind set.
                            if (!MessageNoRemindSet.isExist(context, item.getSenderSN())
                                    && msgData.getMsgType() != 9
                                    && msgData.getMsgType() != 10) {
                                LastMessageSet.updateUnreadCount(context, item.getMsgCount(), item.getRecObject());
                            }
                        }

                        if (!AppInfoUtil.isActivityRunOnForeground(context,
                                "com.renrarix.scjy.ui.activity.message.SendMessageActivity")
                                || !AppInfoUtil.isActivityRunOnForeground(context,
                                "com.renrarix.scjy.ui.activity.application.sp.SPInfoActivity")
                                || AppInfoUtil.isAppRunOnForeground(context)) {
                            Log.e("broadcast", "broadcast");

                            // The action comes from BroadcastManager index 6. extra_arg2 is 0
                            // while either chat activity is running, otherwise 1.
                            Intent intent = new Intent(BroadcastManager
                                    .getFullAction(context, 6));

                            if (AppInfoUtil.isActivityRunning(context,
                                    "com.renrarix.scjy.ui.activity.chat.VoiceChatActivity")
                                    || AppInfoUtil.isActivityRunning(context,
                                    "com.renrarix.scjy.ui.activity.chat.VideoChatActivity")) {
                                intent.putExtra("extra_arg2", 0);
                            } else {
                                intent.putExtra("extra_arg2", 1);
                            }

                            context.sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the whole message content as the tag id and queues a video task only when the file at
     * its local path is empty. Any exception is printed and swallowed, so one failed download does
     * not stop the list from being saved.
     */
    private void downloadVideo(Context context, MessageEntity msg) {
        try {
            String tagId = msg.getSmsContent();
            String url = XxtUtil.getMsgAudioUrl(context, tagId);
            FileTask task = new FileTask(url);
            task.setFileType(FileTask.FileType.VIDEO);
            String filePath = task.getFullPath(context);

            if (FileUtil.isEmptyFile(filePath)) {
                FileDownloadManager.requestDownloadFile(context, task);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void downloadAudio(Context context, MessageEntity msg) {
        try {
            // The content is split on commas and the second field is the tag id. Content without a
            // comma throws, and the exception is only printed.
            String tagId = msg.getSmsContent().split("\\,")[1];
            String url = XxtUtil.getMsgAudioUrl(context, tagId);
            FileTask task = new FileTask(url);
            task.setFileType(FileTask.FileType.AUDIO);
            String filePath = task.getFullPath(context);

            if (FileUtil.isEmptyFile(filePath)) {
                FileDownloadManager.requestDownloadFile(context, task);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
