/*
 * Runs a subclass's taskExecute on its own thread, tracking status as it goes. It then reports
 * through onTaskCompleted or onTaskCancelled depending on the thread's interrupt flag.
 */
package com.renrarix.scjy.util.thread;

public abstract class AsyncTask extends Thread
{
	public enum TaskStatus
	{
		PENDING,
		RUNNING,
		COMPLETE,
		CANCELLED;
	}
	
	public enum TaskError
	{
		NONE,
		NETWORK_NOT_OPEN,
		SERVER_NO_RESPONSE,
		SERVER_DATA_EXCEPTION;
	}
	
	protected TaskStatus mTaskStatus;
	protected TaskError mTaskError;
	protected String mTaskErrorMessage;
	
	public AsyncTask()
	{
		mTaskStatus = TaskStatus.PENDING;
		mTaskError = TaskError.NONE;
		mTaskErrorMessage = "";
	}
	
	public TaskError getTaskError()
	{
		return mTaskError;
	}

	public void setTaskError(TaskError taskError)
	{
		mTaskError = taskError;
	}
	
	public String getTaskErrorMessage()
	{
		return mTaskErrorMessage;
	}

	public void setmTaskErrorMessage(String taskErrorMessage)
	{
		mTaskErrorMessage = taskErrorMessage;
	}
	
	protected abstract void taskExecute();
	
	@Override
	public void interrupt()
	{
		super.interrupt();
	}

	@Override
	public void run()
	{
		mTaskStatus = TaskStatus.RUNNING;
		
		if (!isInterrupted())
		{
			taskExecute();
		}
		
		// Checked again so that an interrupt during taskExecute also counts as cancelled.
		// isInterrupted does not clear the flag, but a caught InterruptedException does, and in
		// that case the task reports completed.
		if (isInterrupted())
		{
			mTaskStatus = TaskStatus.CANCELLED;
			onTaskCancelled();
		}
		else
		{
			mTaskStatus = TaskStatus.COMPLETE;
			onTaskCompleted();
		}
	}
	
	/**
	 * Called on the task's own thread, not the thread that started it.
	 */
	protected void onTaskCompleted()
	{

	}

	protected void onTaskCancelled()
	{

	}

	protected void onPostProgress()
	{

	}
}
