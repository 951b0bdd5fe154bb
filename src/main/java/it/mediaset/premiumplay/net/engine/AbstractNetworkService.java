/*
 * Runs queued HTTP tasks one at a time on a single background thread and forwards their outcomes
 * through a notifications handler. taskExecuted and taskFailed post messages to an Android
 * Handler, so the abstract callbacks run on the thread whose Looper that Handler is bound to.
 * Outcomes are delivered only while a notifications handler is set.
 */
package it.mediaset.premiumplay.net.engine;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Esecuzione in background delle richieste, in coda su un singolo thread.
 */
public abstract class AbstractNetworkService {

	protected ExecutorService executor;
	protected AbstractServiceNotificationsHandler notificationHandler;

	public AbstractNetworkService() {
		createExecutor();
	}
	
	protected void createExecutor() {
		executor = Executors.newSingleThreadExecutor();
	}

	protected void setNotificationHandler(
			AbstractServiceNotificationsHandler notificationHandler) {
		this.notificationHandler = notificationHandler;
	}

	/**
	 * After destroy the executor is null, so enqueueTask, reset and resetAndWaitTermination must
	 * not be called again.
	 */
	public void destroy() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}

		if (notificationHandler != null) {
			notificationHandler.destroy();
			notificationHandler = null;
		}
	}

	/**
	 * shutdownNow interrupts the running task and drops queued ones without waiting, and the new
	 * executor starts empty.
	 */
	public void reset() {
		executor.shutdownNow();
		createExecutor();
	}
	
	/**
	 * Waits up to the given number of seconds for the interrupted task to stop; if the wait itself
	 * is interrupted, the exception is printed and the new executor is created anyway.
	 */
	public void resetAndWaitTermination(long maxTimeInSeconds) {
		executor.shutdownNow();
		try {
			executor.awaitTermination(maxTimeInSeconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		createExecutor();
	}

	protected void enqueueTask(AbstractHttpTask task) {
		executor.execute(task);
	}

	public void taskExecuted(Response response) {
		if (notificationHandler != null)
			notificationHandler.notifyTaskExecuted(response);
	}

	public void taskFailed(Response response) {
		if (notificationHandler != null)
			notificationHandler.notifyTaskFailed(response);
	}

	public abstract class AbstractServiceNotificationsHandler {

		protected final int MESSAGE_TASK_EXECUTED = 0;
		protected final int MESSAGE_TASK_FAILED = 1;

		protected Handler handler;

		/**
		 * Handler() binds to the Looper of the constructing thread, so this object must be created
		 * on a thread that has one.
		 */
		public AbstractServiceNotificationsHandler() {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case MESSAGE_TASK_EXECUTED:
						taskExecuted((Response) msg.obj);
						break;

					case MESSAGE_TASK_FAILED: {
						Response response = (Response) msg.obj;
						taskFailed(response, response.getError());
						break;
					}

					// Any other what value goes to handleCustomMessage, which does nothing unless
					// overridden.
					default:
						handleCustomMessage(msg);
						break;
					}
				}
			};
		}

		/**
		 * Removes only pending messages of the two task types; custom messages already posted are
		 * still delivered.
		 */
		public void destroy() {
			handler.removeMessages(MESSAGE_TASK_EXECUTED);
			handler.removeMessages(MESSAGE_TASK_FAILED);
		}

		protected void notifyTaskExecuted(Response response) {
			Message msg = new Message();
			msg.what = MESSAGE_TASK_EXECUTED;
			msg.obj = response;
			handler.sendMessage(msg);
		}

		protected void notifyTaskFailed(Response response) {
			Message msg = new Message();
			msg.what = MESSAGE_TASK_FAILED;
			msg.obj = response;
			handler.sendMessage(msg);
		}

		protected void handleCustomMessage(Message msg) {
			// NULL IMPLEMENTATION
		}

		protected abstract void taskExecuted(Response response);

		protected abstract void taskFailed(Response response, Throwable t);

	}

}
