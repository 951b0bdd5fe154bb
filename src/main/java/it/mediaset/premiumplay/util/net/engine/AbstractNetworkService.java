/*
 * Lets subclasses start HTTP tasks and receive their outcomes on a Handler's thread. enqueueTask
 * starts a task on AsyncTask's shared pool. taskExecuted and taskFailed forward a Response to the
 * installed AbstractServiceNotificationsHandler, which posts it as a Message, so the abstract
 * callbacks run on the Looper of the thread that created that handler. Without a handler set,
 * outcomes are dropped.
 */
package it.mediaset.premiumplay.util.net.engine;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractNetworkService {


    /**
     * Created by createExecutor in the constructor, which subclasses can override to supply
     * another executor; enqueueTask does not use it.
     */
    protected ExecutorService executor;
    protected AbstractServiceNotificationsHandler notificationHandler;

    public AbstractNetworkService() {
        createExecutor();
    }

    protected void createExecutor(){
        executor = Executors.newSingleThreadExecutor();
    }
    
    protected void setNotificationHandler(AbstractServiceNotificationsHandler notificationHandler) {
        this.notificationHandler = notificationHandler;
    }

    protected void enqueueTask(AbstractHttpTask task) {
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR with an empty String array as params, so several
        // tasks may run at once.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public void taskExecuted(Response response) {
        if (notificationHandler != null) {
            notificationHandler.notifyTaskExecuted(response);
        }
    }

    public void taskFailed(Response response) {
        if (notificationHandler != null) {
            notificationHandler.notifyTaskFailed(response);
        }
    }
    
    public abstract class AbstractServiceNotificationsHandler {

        protected final int MESSAGE_TASK_EXECUTED = 0;
        protected final int MESSAGE_TASK_FAILED = 1;
        protected Handler handler;

        public AbstractServiceNotificationsHandler() {
            // The no-argument Handler binds to the Looper of the creating thread, so this object
            // must be constructed on a thread that has one.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Response response;
                    // Values 0 and 1 map to the two outcomes, and any other what value, such as a
                    // subclass's own message, goes to handleCustomMessage. A failed response
                    // passes its stored error as the second argument.
                    switch (msg.what) {
                        case MESSAGE_TASK_EXECUTED:
                            response = (Response) msg.obj;
                            taskExecuted(response);
                            break;
                        case MESSAGE_TASK_FAILED:
                            response = (Response) msg.obj;
                            taskFailed(response, response.getError());
                            break;
                        default:
                            handleCustomMessage(msg);
                    }
                }

            };
        }

        /**
         * Removes only pending outcome messages, so callbacks queued but not yet run are lost,
         * while custom messages stay queued.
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

        }

        protected abstract void taskExecuted(Response response);

        protected abstract void taskFailed(Response response, Throwable error);
    }

}
