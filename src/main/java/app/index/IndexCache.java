package app.index;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.cloud.file.CloudFileMeta;
import app.cloud.file.RecordPage;
import app.storage.FolderDatabase;
import transfer.store.FolderInfoCache;
import util.error.SpecificException;

/**
 * The loaded part of a folder's listing, kept in the folder database under the folder id. Page 1
 * starts it again; each later page is appended, and the whole list loaded so far is returned.
 */
public class IndexCache {

    private static FolderDatabase database() throws SpecificException {
        FolderDatabase database = FolderInfoCache.getInstance().getDatabase();
        if (database == null) {
            throw new SpecificException("folder database is not open");
        }
        return database;
    }

    public static RecordPage load(String folderId, String category) throws SpecificException {
        try {
            return database().getFolder(folderId);
        } catch (JSONException e) {
            throw new SpecificException(e);
        }
    }

    public static RecordPage cache(String folderId, String category, RecordPage page) throws SpecificException {
        List<CloudFileMeta> records = new ArrayList<>();
        RecordPage stored = page.pageNumber > 1 ? load(folderId, category) : null;
        if (stored != null && stored.pageNumber < page.pageNumber) {
            records.addAll(stored.records);
        }
        records.addAll(page.records);
        RecordPage whole = new RecordPage(folderId, RecordPage.FileCategory.ALL, System.currentTimeMillis(),
                page.name, records, page.pageNumber, page.hasMore, page.allCount, page.order);
        try {
            database().saveFolder(whole);
        } catch (JSONException e) {
            throw new SpecificException(e);
        }
        return whole;
    }
}
