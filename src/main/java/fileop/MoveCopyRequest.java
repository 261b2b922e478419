package fileop;

import app.fileop.TaskInfo;

/**
 * A move or copy request to the server: what to do with the items.
 */
public class MoveCopyRequest {

    public enum Action {
        MOVE(TaskInfo.OperateType.MOVE),
        NEW_COPY(TaskInfo.OperateType.COPY);

        public final TaskInfo.OperateType operateType;

        Action(TaskInfo.OperateType operateType) {
            this.operateType = operateType;
        }
    }
}
