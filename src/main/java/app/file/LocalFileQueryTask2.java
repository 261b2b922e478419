/*
 * Lists a local directory and sorts its entries for display, as a single-step task whose result is
 * a FileListResult. The first doStep call returns StartQueryState. The call that receives that
 * step scans the directory through LocalFileScanner, sorts the entries folders first and then by
 * the chosen SortType, and stores the list in result, which getResult returns. Until that second
 * call, getResult returns null.
 */
package app.file;

import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.log.Logger;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.ValueTask;
import app.util.StopWatch;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileQueryTask2 extends ValueTask<FileListResult> {
    private final String dirPath;
    private final SortType sortOrder;
    private final boolean showHidden;
    private FileListResult result;
    private StopWatch stopwatch = new StopWatch();

    public LocalFileQueryTask2(BaseTask.TaskParams params, String dirPath, SortType sortType, boolean showHidden) {
        super(params);
        this.dirPath = dirPath;
        this.showHidden = showHidden;
        this.sortOrder = sortType;
    }

    /**
     * Maps the sort setting to the comparator used inside DirectoryFirstComparator. MODIFY_TIME
     * sorts oldest first by localModifyTime and SIZE_DESC sorts largest first. Any other value,
     * including null, falls back to name order.
     */
    private Comparator<FileItem> createComparator() {
        if (sortOrder == SortType.MODIFY_TIME) {
            return new ModifyTimeComparator();
        } else if (sortOrder == SortType.SIZE_DESC) {
            return new SizeDescComparator();
        }
        return new NameComparator();
    }

    private void queryLocalFiles() {
        stopwatch.reset();
        List<FileItem> fileInfos = LocalFileScanner.scanDirectory(dirPath, showHidden);
        // Collections.sort is stable, so entries that the comparator ranks equal keep the order in
        // which listFiles returned them.
        Collections.sort(fileInfos, new DirectoryFirstComparator(createComparator()));
        Logger.info(fileInfos);
        // The list is wrapped as one complete page: hasMore is false, the total count is 0 and the
        // index-cache flag is false.
        result = new FileListResult(fileInfos, false, 0, false);
        stopwatch.logSection("LocalFileTask query time");
    }

    @Override
    protected BaseTask.TaskStep doStep(BaseTask.TaskStep step) {
        // A null step means the task is starting. The only other accepted step is
        // StartQueryState.INSTANCE, compared by identity, so a separately constructed
        // StartQueryState falls into the IllegalStateException branch.
        if (step == null) {
            return StartQueryState.INSTANCE;
        } else {
            if (StartQueryState.INSTANCE == step) {
                queryLocalFiles();
                return null;
            } else {
                throw new IllegalStateException("should not reach here");
            }
        }
    }

    @Override
    public FileListResult getResult() {
        return result;
    }

    public static class StartQueryState extends BaseTask.TaskStep {
        public static final StartQueryState INSTANCE = new StartQueryState("START_QUERY_FILE_MIME_TYPE");

        public StartQueryState(String name) {
            super(name);
        }
    }

    private static class DirectoryFirstComparator implements Comparator<FileItem> {
        private final Comparator<FileItem> delegate;

        public DirectoryFirstComparator(Comparator<FileItem> comparator) {
            this.delegate = comparator;
        }

        @Override
        public int compare(FileItem o1, FileItem o2) {
            // Only a mixed pair is decided here: a folder against a non-folder puts the folder
            // first, and two folders or two non-folders go to the delegate. Example: a folder
            // against a larger file under SIZE_DESC returns -1, so the folder still sorts first.
            if (!(o1.type instanceof FolderCategory) || !(o2.type instanceof FolderCategory)) {
                if (o1.type instanceof FolderCategory) {
                    return -1;
                }

                if (o2.type instanceof FolderCategory) {
                    return 1;
                }
            }
            return delegate.compare(o1, o2);
        }
    }

    private static class ModifyTimeComparator implements Comparator<FileItem> {
        @Override
        public int compare(FileItem o1, FileItem o2) {
            return Long.compare(o1.localModifyTime, o2.localModifyTime);
        }
    }

    private static class SizeDescComparator implements Comparator<FileItem> {
        private NameComparator nameComparator = new NameComparator();

        @Override
        public int compare(FileItem o1, FileItem o2) {
            // Two folders are ordered by title. Any other pair is ordered by size, largest first.
            // For sizes 10 and 300, Long.compare(300, 10) is positive, so the 300-byte item comes
            // first.
            if (o1.type instanceof FolderCategory && o2.type instanceof FolderCategory) {
                return nameComparator.compare(o1, o2);
            } else {
                return Long.compare(o2.size, o1.size);
            }
        }
    }

    private static class NameComparator implements Comparator<FileItem> {
        /**
         * Collator.getInstance() uses the default locale, so name order follows that locale's
         * collation rules rather than raw character codes.
         */
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(FileItem o1, FileItem o2) {
            return collator.compare(o1.getTitle(), o2.getTitle());
        }
    }
}
