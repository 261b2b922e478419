/*
 * Declares an input stream that reports its byte position and can jump to an absolute offset.
 */
package app.store;

import java.io.IOException;
import java.io.InputStream;

abstract public class SeekableInputStream extends InputStream {
	public abstract long getPosition();

	public abstract void seek(long offset) throws IOException;
}
