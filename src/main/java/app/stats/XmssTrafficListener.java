/*
 * Passes network results to StatHelper's transfer reports only when the request URL contains
 * "xmss"; null or empty URLs, and every other request, are dropped unreported.
 */
package app.stats;

import android.text.TextUtils;

import app.stat.NetFailureStatParam;
import app.stat.NetStatCallback;
import app.stat.NetSuccessStatParam;

public class XmssTrafficListener implements NetStatCallback {
    @Override
    public void onNetFailure(NetFailureStatParam failure) {
        if (!TextUtils.isEmpty(failure.url) && failure.url.contains("xmss")) {
            StatHelper.reportTransferFailure(failure);
        }
    }

    @Override
    public void onNetSuccess(NetSuccessStatParam stat) {
        if (!TextUtils.isEmpty(stat.url) && stat.url.contains("xmss")) {
            StatHelper.reportTransferSuccess(stat);
        }
    }
}
