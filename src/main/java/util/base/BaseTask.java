package util.base;

public abstract class BaseTask extends Thread {
	protected boolean interrupt = false;
	
	protected TaskStatus taskStatus = TaskStatus.PENDING;
	
	@Override
	public void interrupt() {
		interrupt = true;
		super.interrupt();
	}
	
	@Override
	public void run() {
		taskStatus = TaskStatus.RUNNING;
		if(!interrupt) {
			taskExecute();
		}
		if(interrupt) {
			taskStatus = TaskStatus.CANCELLED;
			onTaskCancelled();
		}
		else {
			taskStatus = TaskStatus.COMPLETE;
			onTaskCompleted();
		}
	}
	
	abstract protected void taskExecute();
	
	protected void onTaskCompleted(){}
	
	protected void onTaskCancelled(){}
	
	protected void onPostProgress(){}
	
    public static enum TaskStatus {
    	/**
    	 * Indicates that the task has not been executed yet.
    	 */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished without being cancelled.
         */
        COMPLETE,
        
        CANCELLED
    }
}
