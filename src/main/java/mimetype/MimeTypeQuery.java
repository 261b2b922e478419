/*
 * Task with one working step that maps each input path to a MIME type. The results keep the same
 * order as paths and are read back through getMimeTypes, which stays null until that step runs.
 */
package mimetype;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.file.FileTypeUtils;
import app.transfer4.BaseTask;

import app.util.MimeTypes;

import app.log.Logger;

public class MimeTypeQuery extends BaseTask {
    private final String[] paths;
    private String[] mimeTypes;

    public MimeTypeQuery(TaskParams params, String[] paths) {
        super(params);
        this.paths = paths;
    }

    @Override
    protected TaskStep doStep(TaskStep state) {
        // A null state starts the sequence with START, the START step does the work and returns
        // null, and any other step is rejected.
        if (state == null) {
            return StartState.START;
        }
        if (StartState.START != state) {
            throw new IllegalStateException("should not reach here");
        }
        resolveMimeTypes();
        return null;
    }

    private void resolveMimeTypes() {
        List<String> resolved = new ArrayList<>();
        for (String path : paths) {
            String ext = FileTypeUtils.getFileExtension(path);
            String mimeType = MimeTypes.getMimeTypeFromExtension(ext);
            if (mimeType.equals("*/*")) {
                mimeType = MimeTypes.getMimeTypeFromFile(getContext(), path);
                if (TextUtils.equals(mimeType, "application/octet-stream") && !TextUtils.equals(ext, "vob")) {
                    mimeType = "*/*";
                }
            }
            resolved.add(mimeType);
        }
        mimeTypes = resolved.toArray(new String[0]);
        Logger.debug(Arrays.toString(mimeTypes));
    }

    public String[] getMimeTypes() {
        return mimeTypes;
    }

    private static class StartState extends TaskStep {

        private static final StartState START = new StartState("START_QUERY_FILE_MIME_TYPE");

        private StartState(String name) {
            super(name);
        }
    }
}
