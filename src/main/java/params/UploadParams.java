package params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Where and how the blocks of one upload go, from the "kss" object of the files/create answer:
 * file_meta, one block_meta per block (is_existed when the service has that block already) and
 * the node_urls to post blocks to.
 */
public class UploadParams {
    public final boolean existed;
    public final String fileMeta;
    public final List<String> blockMetas = new ArrayList<>();
    public final List<Boolean> blockExisted = new ArrayList<>();
    public final List<String> nodeUrls;

    @SuppressWarnings("unchecked")
    public UploadParams(Map<String, Object> kss) {
        existed = Boolean.TRUE.equals(kss.get("is_existed"));
        fileMeta = (String) kss.get("file_meta");
        List<Object> metas = (List<Object>) kss.get("block_metas");
        if (metas != null) {
            for (Object meta : metas) {
                Map<String, Object> block = (Map<String, Object>) meta;
                blockMetas.add((String) block.get("block_meta"));
                blockExisted.add(Boolean.TRUE.equals(block.get("is_existed")));
            }
        }
        List<Object> urls = (List<Object>) kss.get("node_urls");
        List<String> nodes = new ArrayList<>();
        if (urls != null) {
            for (Object url : urls) {
                nodes.add((String) url);
            }
        }
        nodeUrls = Collections.unmodifiableList(nodes);
    }
}
