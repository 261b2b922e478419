package cloud;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.cloud.file.CloudFileMeta;
import app.cloud.file.RecordPage;
import app.cloud.file.TaskListResult;
import app.storage.FolderDatabase;
import transfer.store.FolderInfoCache;
import util.error.SpecificException;

/**
 * The pages of a file category ("pic", "doc", "video", "audio", other), kept in the folder
 * database under the category so they can be shown without network. Page 1 starts the stored
 * list again; each later page is appended to it.
 */
public class CloudFileApi {

    private static RecordPage.FileCategory categoryOf(String type) {
        switch (type) {
            case "pic":
                return RecordPage.FileCategory.IMAGE;
            case "doc":
                return RecordPage.FileCategory.DOCUMENT;
            case "audio":
                return RecordPage.FileCategory.MUSIC;
            case "video":
                return RecordPage.FileCategory.VIDEO;
            default:
                return RecordPage.FileCategory.NONE;
        }
    }

    private static FolderDatabase database() throws SpecificException {
        FolderDatabase database = FolderInfoCache.getInstance().getDatabase();
        if (database == null) {
            throw new SpecificException("folder database is not open");
        }
        return database;
    }

    /**
     * Returns null when nothing is stored for the category.
     */
    public static RecordPage getFromDatabase(String type) throws SpecificException {
        try {
            return database().getFolderByCategory(categoryOf(type));
        } catch (JSONException e) {
            throw new SpecificException(e);
        }
    }

    /**
     * Stores a page fetched from the network and returns the page as fetched.
     */
    public static RecordPage getFromNetwork(String type, TaskListResult result) throws SpecificException {
        RecordPage.FileCategory category = categoryOf(type);
        List<CloudFileMeta> records = new ArrayList<>();
        RecordPage stored = result.pageNumber > 1 ? getFromDatabase(type) : null;
        if (stored != null && stored.pageNumber < result.pageNumber) {
            records.addAll(stored.records);
        }
        records.addAll(result.records);
        try {
            database().saveFolder(new RecordPage(category.name(), category, System.currentTimeMillis(), type,
                    records, result.pageNumber, result.hasMore, result.allCount, result.order));
        } catch (JSONException e) {
            throw new SpecificException(e);
        }
        return new RecordPage(category.name(), category, System.currentTimeMillis(), type,
                result.records, result.pageNumber, result.hasMore, result.allCount, result.order);
    }
}
