package it.mediaset.premiumplay.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import it.mediaset.premiumplay.AppStart;

/** A screen's Handler: registered with addBaseMessageListener, it keeps a copy of each message ServerDataManager sends. */
final class Messages extends Handler {

    private final List<Message> received = new ArrayList<>();

    Messages() {
        super(Looper.getMainLooper());
        ServerDataManager.getInstance().addBaseMessageListener(this);
    }

    @Override
    public void handleMessage(Message msg) {
        received.add(Message.obtain(msg));
    }

    /** Runs the app until a message with this code arrives; returns it and drops it and those before it. */
    Message await(int what) throws InterruptedException {
        AppStart.waitFor("message " + what, () -> indexOf(what) >= 0);
        int index = indexOf(what);
        Message msg = received.get(index);
        received.subList(0, index + 1).clear();
        return msg;
    }

    private int indexOf(int what) {
        for (int i = 0; i < received.size(); i++) {
            if (received.get(i).what == what) {
                return i;
            }
        }
        return -1;
    }
}
