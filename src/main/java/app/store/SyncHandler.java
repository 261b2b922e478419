/*
 * Lets a caller thread run work on a Looper's thread and block until it finishes. callSync packs
 * the arguments into a pooled SyncMessage, posts it, and polls until dispatchMessage on the looper
 * thread has passed it to handleSync and stored the result or RuntimeException. Messages that do
 * not carry a SyncMessage go through normal Handler dispatch. An error from handleSync is rethrown
 * on the caller's thread.
 */
package app.store;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SyncHandler extends Handler {
	public SyncHandler(Looper looper) {
		super(looper);
	}
	
	private boolean isLooperAlive(){
		Looper looper = getLooper();
		if(looper == null){
			return false;
		}
		Thread workThread = looper.getThread();
		if(workThread == null || !workThread.isAlive()){
			return false;
		}
		return true;
	}
	
	/**
	 * Synchronized on the handler, so only one synchronous call per handler is in flight. It must
	 * not be called on the looper's own thread, because that message would never be handled and
	 * done would never be set.
	 */
	public synchronized <T> T callSync(int msgType, Object... param) throws InterruptedException {
		SyncMessage result = SyncMessage.obtain();
		result.args = param;
		boolean isSuccess = sendMessage(obtainMessage(msgType, result));
		if(!isSuccess){
			throw new RuntimeException("SyncAccessor has dead.");
		}
		while(!result.done){
			if(!isLooperAlive()){
				throw new RuntimeException("SyncAccessor has dead.");
			}
			synchronized (result) {
				// The 50 ms timeout lets the loop recheck looper liveness. Because done is
				// volatile and checked each pass, a notify sent before the wait began is not lost.
				result.wait(50);
			}
		}
		//process result, and then recycle;
		Object obj = result.result;
		RuntimeException exception = result.error;
		// The outcome is copied out first because recycle clears these fields and hands the object
		// back to the pool.
		result.recycle();
		
		if(exception != null){
			throw exception;
		}
		return (T)obj;
	}
	
	/**
	 * Returns null unless overridden; its return value becomes the callSync result.
	 */
	public Object handleSync(int msgType, Object... param){
		return null;
	}

	@Override
	public void dispatchMessage(Message msg) {
		Object obj = msg.obj;
		if(obj == null || !(obj instanceof SyncMessage)){
			super.dispatchMessage(msg);
			return;
		}
		SyncMessage sMsg = (SyncMessage)obj;

		try {
			sMsg.result = handleSync(msg.what, sMsg.args);			
		} catch(RuntimeException e){
			sMsg.error = e;
		} finally {
			// Mark completion and wake the waiting caller.
			sMsg.done = true;
			synchronized (sMsg) {
				sMsg.notifyAll();
			}
		}
	}
	
	/**
	 * Carries arguments, result and error between the caller and the looper thread, and is reused
	 * through a static free list guarded by sPoolLock.
	 */
	static public class SyncMessage{
        private static int sPoolSize = 0;
		public Object[] args;
		public Object result;
		public RuntimeException error;
        public volatile boolean done = false;
        private static SyncMessage sPool;
        private static Object sPoolLock = new Object();
        private SyncMessage nextInPool;
        private void reset(){
            args = null;
            result = null;
            error = null;
            done = false;
        }
        
        public static SyncMessage obtain(){
            synchronized (sPoolLock){
                // Pops the head of the free list and creates a new instance only when the list is
                // empty.
                if(sPool != null){
                    SyncMessage result = sPool;
                    sPool = result.nextInPool;
                    result.nextInPool = null;
                    sPoolSize--;
                    return result;
                }
            }
            return new SyncMessage();
        }
        
        
        public void recycle() {
            synchronized (sPoolLock) {
                // The pool keeps at most 10 messages; any recycled beyond that are not reset or
                // linked and are simply dropped.
                if(sPoolSize < 10){
                    reset();
                    nextInPool = sPool;
                    sPool = this;
                    sPoolSize++;
                }
            }
        }

		
	}
}
