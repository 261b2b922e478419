/*
 * Picks the chunk size for uploads from a file's size, growing it in steps for very large files.
 */
package app.thumbnail;

public class ChunkSizes {
    // chunkSize 为4M到16M之间的
    public static long chunkSizeFor(long fileSize)
    {
        // Sizes are powers of two in bytes: 4 << 20 is 4 MiB, 4L << 30 is 4 GiB; a 5 GiB file gets
        // 8 MiB chunks.
        long chunkSize = 4 << 20;
        if (fileSize >= (4L << 30))
            chunkSize = 8 << 20;
        if (fileSize >= (25L << 30))
            chunkSize = 16 << 20;
        return chunkSize;
    }
}
