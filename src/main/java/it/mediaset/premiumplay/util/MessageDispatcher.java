package it.mediaset.premiumplay.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * <p>
 * Base class for managing queues to retrieve base messages coming out from the
 * background processing thread.
 * </p>
 * <p>
 * For handling messages you can use a normal handler and connecting it as base
 * message listeners.
 * </p>
 * <p>
 * Base Messages are relative to misc events and errors...
 * </p>
 */
public class MessageDispatcher
	extends Handler {

	//*****************************************************************************
	// VARIABLES

	private Object monitor = new Object();

	/**
	 * Listeners receive each routed message in the order they were added; adding the same handler
	 * twice is ignored.
	 */
	private ArrayList<Handler> baseMessageListeners = new ArrayList<Handler>();

	//*****************************************************************************
	// DESTROY

	public void destroy() {

		// Afterwards routing is a no-op, but add and remove must not be called again because the
		// list is null.
		baseMessageListeners.clear();
		baseMessageListeners = null;

	}

	//*****************************************************************************
	// MESSAGE ROUTING

	@Override
	public void handleMessage(Message msg) {
		routeMessage(msg);
	}

	public void dispatchRouteMessage(Message msg) {
		// Queued: routed later on this handler's thread through handleMessage.
		sendMessage(msg);
	}

	public void dispatchRouteMessageNow(Message msg) {
		// Routed at once on the caller's thread, bypassing the queue.
		routeMessage(msg);
	}

	protected synchronized void routeMessage(Message msg) {
		// / ROUTE TO BASE MESSAGE LISTENERS
		if (baseMessageListeners != null) {
			// Both the instance lock and monitor are held, so add and remove wait until every
			// listener has been called.
			synchronized (monitor) {
				try {
					for (Handler item : baseMessageListeners) {
						try {
							item.hashCode();
							// Listeners are called directly, not posted, so they run on the
							// routing thread. A failing listener is logged and the rest still run;
							// only ConcurrentModificationException stops the loop.
							if (item != null) item.handleMessage(msg);
						} catch (Throwable e) {
							e.printStackTrace();
							if (e instanceof ConcurrentModificationException) {
								break;
							}
						}
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		}

	}

	//*****************************************************************************
	// MESSAGE LISTENERS MANAGEMENT

	/**
	 * Adds a Base Message Listener to the list of listeners.
	 * 
	 * @param baseMessageHandler
	 */
	public synchronized void addBaseMessageListener(final Handler baseMessageHandler) {
		if (baseMessageHandler != null) {
			synchronized (monitor) {
				if (baseMessageListeners.contains(baseMessageHandler) == false) {
					baseMessageListeners.add(baseMessageHandler);
				}
			}
		}
	}

	/**
	 * Removes an Base Message Listener from the list of listeners.
	 * 
	 * @param baseMessageHandler
	 */
	public synchronized void removeBaseMessageListener(final Handler baseMessageHandler) {
		if (baseMessageHandler != null)
			synchronized (monitor) {
				baseMessageListeners.remove(baseMessageHandler);
			}
	}
}
