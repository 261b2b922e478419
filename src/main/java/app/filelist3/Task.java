package app.filelist3;

/**
 * 异步任务接口
 */
public interface Task<T> {
    /** 取消任务 */
    void cancel();

    /** 启动执行任务 */
    void start();

    /** 取得任务结果值 对象*/
    T getResult();
}
