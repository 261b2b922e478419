/*
 * Cuts an upload's content into blocks and hashes them in one pass, so the upload code can
 * announce the blocks to the service and then send each one. create reads the stream once, feeding
 * every chunk to two SHA-1 digests: one for the whole file, which goes into the UploadFile's sha1,
 * and one for the current block. The result then answers block questions (count, offset, size,
 * sha1) by index, and gives the kss JSON built from the same lists.
 */
package upload;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.upload.UploadEncryptInfo;
import client.ClientException;

/**
 * The file cut into blocks of chunkSize bytes, with the sha1 of each block and of the whole
 * file. The kss string announces the blocks to files/create: {"block_infos":[{"sha1","size"}]}.
 */
public class UploadState {
    private final UploadFile file;
    private final UploadEncryptInfo encryptInfo;
    private final long chunkSize;
    private final List<String> blockSha1s = new ArrayList<>();
    private final List<Long> blockSizes = new ArrayList<>();
    private String kssString;
    private String awsString;

    private UploadState(UploadFile file, UploadEncryptInfo encryptInfo, long chunkSize) {
        this.file = file;
        this.encryptInfo = encryptInfo;
        this.chunkSize = chunkSize;
    }

    /**
     * Reads the whole content once. An interrupt of the calling thread stops the read.
     */
    public static UploadState create(UploadFile file, UploadEncryptInfo encryptInfo, long chunkSize)
            throws ClientException, InterruptedException {
        // The read length is capped at chunkSize minus the bytes already in the block, so a read
        // never crosses a block edge and each full block holds exactly chunkSize bytes. For
        // example, chunkSize 4 MiB and a 10 MiB file give blocks of 4, 4 and 2 MiB.
        UploadState state = new UploadState(file, encryptInfo, chunkSize);
        try (InputStream in = file.open()) {
            MessageDigest whole = MessageDigest.getInstance("SHA1");
            MessageDigest block = MessageDigest.getInstance("SHA1");
            byte[] buffer = new byte[64 * 1024];
            long inBlock = 0;
            int n;
            while ((n = in.read(buffer, 0, (int) Math.min(buffer.length, chunkSize - inBlock))) != -1) {
                // The interrupt is checked after each read, so a cancelled task stops within one
                // buffer of at most 64 KiB.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("upload hashing interrupted");
                }
                whole.update(buffer, 0, n);
                block.update(buffer, 0, n);
                inBlock += n;
                if (inBlock == chunkSize) {
                    // digest() also resets the block digest, so the next block's hash starts
                    // fresh.
                    state.addBlock(block, inBlock);
                    inBlock = 0;
                }
            }
            // This adds the final partial block. An empty file still gets one block of size 0, so
            // getBlockCount is never zero.
            if (inBlock > 0 || state.blockSha1s.isEmpty()) {
                state.addBlock(block, inBlock);
            }
            file.sha1 = hex(whole.digest());

            JSONArray infos = new JSONArray();
            for (int i = 0; i < state.blockSha1s.size(); i++) {
                JSONObject info = new JSONObject();
                info.put("sha1", state.blockSha1s.get(i));
                info.put("size", state.blockSizes.get(i));
                infos.put(info);
            }
            state.kssString = new JSONObject().put("block_infos", infos).toString();
        } catch (IOException | JSONException | NoSuchAlgorithmException e) {
            throw new ClientException("read upload file failed", e);
        }
        return state;
    }

    /**
     * The block digest is shared across blocks and relies on digest() resetting it after each
     * call.
     */
    private void addBlock(MessageDigest block, long size) {
        blockSha1s.add(hex(block.digest()));
        blockSizes.add(size);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes from being sign-extended, so every byte
            // becomes exactly two lowercase hex digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public UploadFile getFile() {
        return file;
    }

    public UploadEncryptInfo getEncryptInfo() {
        return encryptInfo;
    }

    public String getSha1() {
        return file.sha1;
    }

    public String getKssString() {
        return kssString;
    }

    /**
     * The alternative storage's upload description; this client announces none, so it is null.
     */
    public String getAwsString() {
        return awsString;
    }

    public int getBlockCount() {
        return blockSha1s.size();
    }

    public long getBlockOffset(int index) {
        // This equals the block's start only because every block before the last is exactly
        // chunkSize long. The int index is widened to long before the multiply, so large files do
        // not overflow.
        return index * chunkSize;
    }

    public String getBlockSha1(int index) {
        return blockSha1s.get(index);
    }

    public long getBlockSize(int index) {
        return blockSizes.get(index);
    }
}
