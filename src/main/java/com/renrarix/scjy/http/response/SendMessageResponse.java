/*
 * Settles the stored state of one outgoing message after its send attempt. On success it stores
 * status 2 with the server's batch number. On a non-zero server code it stores status 3. After a
 * failed request it also stores status 3, but only once the try count is above two. Every settled
 * case then starts an UpdateLastMessageTask, except for types 9 and 10.
 */
package com.renrarix.scjy.http.response;

import android.content.Context;

import com.renrarix.scjy.asynctask.UpdateLastMessageTask;
import com.renrarix.scjy.data.database.message.MessageSet;
import com.renrarix.scjy.data.entity.MessageEntity;
import com.renrarix.scjy.data.entity.MessageResultEntity;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;

public class SendMessageResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;

    private MessageEntity mMessageEntity;

    /**
     * 批号Id.
     */
    private long mBatchNumber;

    public SendMessageResponse(MessageEntity messageEntity) {
        mMessageEntity = messageEntity;
    }

    public MessageEntity getMessageEntity() {
        return mMessageEntity;
    }

    public void setMessageEntity(MessageEntity messageEntity) {
        mMessageEntity = messageEntity;
    }

    public long getBatchNumber() {
        return mBatchNumber;
    }

    public void setBatchNumber(long batchNumber) {
        mBatchNumber = batchNumber;
    }

    @Override
    public void saveDataToDB(Context context, Thread thread) throws Exception {
        MessageEntity data = getMessageEntity();
        // The old batch number is captured before the entity receives the server's number. It is
        // then passed to updateMessage on success, while failures pass 0.
        long batchNumber = data.getBatchNumber();
        setBatchNumber(batchNumber);

        if (getTaskError() == AsyncTask.TaskError.NONE) {
            MessageResultEntity entity = (MessageResultEntity) getBaseEntity();

            if (entity.getCode() == 0) {
                data.setMsgStatus(2);
                data.setBatchNumber(entity.getBatchNumber());
                MessageSet.updateMessage(context, data, batchNumber);
            } else {
                data.setMsgStatus(3);
                MessageSet.updateMessage(context, data, 0);
            }

            updateLastMessage(context, data);
        } else {
            // 重试超过两次后标记为发送失败
            if (data.getTryCount() > 2) {
                data.setMsgStatus(3);
                MessageSet.updateMessage(context, data, 0);
                updateLastMessage(context, data);
                // Once the message is marked failed, the error is reset to NONE. With a try count
                // of 2 or less, the error stays and nothing is stored.
                setTaskError(AsyncTask.TaskError.NONE);
            }
        }
    }

    private void updateLastMessage(Context context, MessageEntity data) {
        if (data.getMsgType() != 9 && data.getMsgType() != 10) {
            UpdateLastMessageTask task = new UpdateLastMessageTask(context, data);
            task.setResponse(true);
            task.start();
        }
    }
}
