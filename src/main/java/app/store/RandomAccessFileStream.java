/*
 * Wraps a read-only RandomAccessFile as a seekable input stream that keeps its own byte position
 * next to the file pointer. Every read, skip, seek and reset updates that position, so getPosition
 * and available work without querying the file. mark records the position, and reset seeks back to
 * it, reopening the file first if close was called. Reads and skips throw InterruptedIOException
 * when the calling thread is interrupted, and most public methods synchronize on the stream.
 */
package app.store;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

public class RandomAccessFileStream extends SeekableInputStream {

	/**
	 * Mirrors the file pointer of raf and changes only through this class's reads, skip, seek and
	 * reset.
	 */
	private long position = 0L;
	private long markPosition = 0L;
	private RandomAccessFile raf;
	private final File file;
	private boolean closed = false;

	public RandomAccessFileStream(File file) throws FileNotFoundException {
		this.file = file;
		raf = new RandomAccessFile(file, "r");
	}

	@Override
	public synchronized long getPosition() {
		return position;
	}

	@Override
	public synchronized int available() throws IOException {
		// Returns -1 when the remaining byte count cannot fit in an int, for example a 3 GB file
		// read from position 0.
		if (raf.length() - position > Integer.MAX_VALUE) {
			Log.i("RandomFileStream", "available overflow, return -1");
			return -1;
		}
		return (int) (raf.length() - position);
	}

	@Override
	public synchronized void seek(long offset) throws IOException {
		// An offset equal to the length is rejected too, so a zero-length file refuses every seek,
		// even to 0.
		if (offset >= raf.length()) {
			throw new IOException("Seek position is not available");
		}
		raf.seek(offset);
		position = offset;
	}

	@Override
	public synchronized void close() throws IOException {
		raf.close();
		// Setting this flag lets a later reset reopen the file instead of failing on the closed
		// handle.
		closed = true;
	}

	@Override
	public void mark(int readlimit) {
		// Ignored after close, so a reset after closing returns to the mark set before it;
		// readlimit plays no part because any offset can be sought again.
		if (!closed) {
			markPosition = position;
		}
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized int read() throws IOException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException();
		}
		int i = raf.read();
		// raf.read returns -1 at end of file, and position advances only when a byte was actually
		// read.
		if (i >= 0) {
			position = position + 1;
		}
		return i;
	}

	@Override
	public synchronized int read(byte[] buffer) throws IOException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException();
		}
		int i = raf.read(buffer);
		// Both -1 at end of file and 0 for an empty buffer leave position unchanged.
		if (i > 0) {
			position = position + i;
		}
		return i;
	}

	@Override
	public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException();
		}
		int i = raf.read(buffer, byteOffset, byteCount);
		if (i > 0) {
			position = position + i;
		}
		return i;
	}

	@Override
	public synchronized void reset() throws IOException {
		// Reset after close reopens the file and clears the flag, so the stream is usable again
		// from the mark.
		if (closed) {
			closed = false;
			raf = new RandomAccessFile(file, "r");
		}
		raf.seek(markPosition);
		position = markPosition;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		if (byteCount == 0) {
			return 0L;
		}
		if (byteCount < 0) {
			throw new IOException("Number of bytes to skip cannot be negative");
		}
		// Chunks are at most 8192 bytes; for example, skipping 20000 bytes takes chunks of 8192,
		// 8192 and 3616.
		int bytesSkiped = 8192;
		if (byteCount < bytesSkiped) {
			bytesSkiped = (int) byteCount;
		}
		synchronized (this) {
			long bytesToSkip = byteCount;
			long totalSkipped = 0L;
			// Skip in chunks of at most bytesSkiped, stopping early at end of file.
			while (bytesToSkip > 0) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException();
				}
				int chunk = (int) Math.min(bytesToSkip, bytesSkiped);
				long bytesSkipped = raf.skipBytes(chunk);
				totalSkipped += bytesSkipped;
				position += bytesSkipped;
				bytesToSkip -= bytesSkipped;
				// skipBytes returns fewer bytes than asked at end of file, so a short chunk ends
				// the loop and the total can be less than byteCount.
				if (bytesSkipped < chunk) {
					break;
				}
			}
			return totalSkipped;
		}
	}
}
