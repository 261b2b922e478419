/*
 * A Handler that forwards each message to a listener it holds only weakly, so queued messages do
 * not keep the listener alive; once the listener is collected, messages are dropped silently.
 */
package app.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<MessageListener> mListener;

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    /**
     * The caller must keep its own strong reference to the listener, or messages may stop arriving
     * after garbage collection.
     */
    public WeakHandler(MessageListener listener) {
        mListener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MessageListener listener = mListener.get();
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }
}
