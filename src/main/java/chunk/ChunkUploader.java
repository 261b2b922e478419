/*
 * Walks an upload request's blocks in the order nextBlock gives them until it returns -1. Blocks
 * the service already holds are skipped, and the rest are read fresh from the file and posted.
 * Each block's commit meta is recorded on the request, taken from the stored SHA-1 or from the
 * server's answer, so the later commit can name every block. A shared counter, started at the size
 * uploaded before, feeds the listener as bytes are written.
 */
package chunk;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.transfer2.ProgressListener;
import app.transfer2.UploadTask;
import client.ClientException;
import failure.NetworkFailure;
import io.monitor.CancelChecker;
import monitor.HttpClient;
import upload.UploadFile;
import upload.UploadRequest;
import upload.UploadState;

/**
 * Sends the blocks of an UploadRequest that the service does not have yet, each as the body of a
 * POST to the first node URL with its block_meta, and keeps the commit_meta each answer gives.
 * Progress goes to the task's listener as (bytes sent, file size).
 */
public class ChunkUploader {
    private final HttpClient client;
    private final UploadTask task;

    public ChunkUploader(HttpClient client, UploadTask task) {
        this.client = client;
        this.task = task;
    }

    /**
     * A failed connection is a ClientException whose cause is the IOException; an interrupt of
     * the calling thread ends it with InterruptedException and leaves the interrupt flag set.
     */
    public void upload(UploadFile file, UploadRequest request, CancelChecker cancel)
            throws InterruptedException, ClientException {
        UploadState state = request.getState();
        final ProgressListener listener = task.getListener();
        // One-element array so the anonymous listener can add to the count; it starts at the
        // uploaded size, so a resumed upload reports from where it left off.
        final long[] sent = {request.getUploadedSize()};
        int index;
        while ((index = request.nextBlock()) != -1) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("upload interrupted");
            }
            // A block the service already has costs no request: its SHA-1 serves as the commit
            // meta, and its size still counts toward progress.
            if (request.getParams().blockExisted.get(index)) {
                request.setCommitMeta(index, state.getBlockSha1(index));
                sent[0] += state.getBlockSize(index);
                continue;
            }
            int size = (int) state.getBlockSize(index);
            byte[] block = readBlock(file, state.getBlockOffset(index), size);
            try {
                // Every block goes to the first node URL, with its block meta URL-encoded as UTF-8
                // into the query.
                String url = request.getParams().nodeUrls.get(0) + "?block_meta="
                        + URLEncoder.encode(request.getParams().blockMetas.get(index), "UTF-8");
                String answer = client.post(url, block, size, cancel, new HttpClient.WriteListener() {
                    @Override
                    public void onWritten(long bytes) {
                        sent[0] += bytes;
                        if (listener != null) {
                            listener.onSpeedUpdate(sent[0], file.size);
                        }
                    }
                });
                JSONObject json = new JSONObject(answer);
                if (!"OK".equals(json.optString("stat"))) {
                    throw new ClientException("block " + index + " refused: " + answer);
                }
                request.setCommitMeta(index, json.getString("commit_meta"));
            } catch (HttpClient.StatusException e) {
                throw new ClientException("upload block " + index + " refused", e);
            } catch (IOException e) {
                // Without this check, an interrupt that breaks the write would be reported as a
                // network failure.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("upload interrupted");
                }
                throw new ClientException("upload block " + index + " failed", new NetworkFailure(e));
            } catch (JSONException e) {
                throw new ClientException("bad block answer", e);
            }
        }
    }

    private static byte[] readBlock(UploadFile file, long offset, int size) throws ClientException {
        byte[] block = new byte[size];
        // The file is reopened for each block and skipped forward to its offset; skip may move
        // fewer bytes, hence the loop, and a zero return is taken as end of file.
        try (InputStream in = file.open()) {
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    throw new IOException("file shorter than announced");
                }
                skipped += n;
            }
            int read = 0;
            // read may return fewer bytes than asked, so it loops until the block is full; a
            // 4096-byte block read as 2048 + 2048 ends after two passes.
            while (read < size) {
                int n = in.read(block, read, size - read);
                if (n == -1) {
                    throw new IOException("file shorter than announced");
                }
                read += n;
            }
        } catch (IOException e) {
            throw new ClientException("read upload block failed", e);
        }
        return block;
    }
}
