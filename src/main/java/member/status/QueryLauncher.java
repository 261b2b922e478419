/*
 * Starts the quota or member query on its task class's single-thread executor with force set to
 * true, which skips the once-a-day check. It returns the task so the caller can track it.
 */
package member.status;

import android.accounts.Account;
import android.content.Context;

public class QueryLauncher {

    public static QuotaQueryTask startQuotaQuery(Context context) {
        QuotaQueryTask task = new QuotaQueryTask(context);
        task.executeOnExecutor(QuotaQueryTask.EXECUTOR, true);
        return task;
    }

    public static MemberInfoQueryTask startMemberQuery(Context context, Account account) {
        MemberInfoQueryTask task = new MemberInfoQueryTask(context, account);
        task.executeOnExecutor(MemberInfoQueryTask.EXECUTOR, true);
        return task;
    }

}
