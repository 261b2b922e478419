/*
 * Callback receiving completed amount and speed for one transfer direction.
 */
package app.transfer3;

public interface ProgressListener {
	void onProgress(long completed, long speed);
}
