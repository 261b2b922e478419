/*
 * Runs the policy fetch job service twice and checks what it stores. The run helper starts the
 * job, polls until the job reports finished, and each finish must ask for no reschedule. The first
 * run, with nothing agreed, leaves a new policy in PrivacyPolicyPrefs. After that policy is agreed
 * through the client and accepted in the prefs, a second run stores none.
 */
package com.miui.newmidrive.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLooper;

import app.privacy.PolicyClient;
import app.privacy.PrivacyPolicyPrefs;
import app.util.DeviceIdProvider;
import testsupport.DriveHost;

/**
 * The weekly policy fetch: a policy the device has not agreed to is stored for the start's update
 * dialog and ends the job; once agreed, nothing new is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchPrivacyPolicyJobServiceTest {

    private static ShadowJobService run() throws Exception {
        FetchPrivacyPolicyJobService service = Robolectric.setupService(FetchPrivacyPolicyJobService.class);
        // A true return means the job goes on working after onStartJob returns, so the loop below
        // waits for it to finish; no job parameters are passed.
        assertTrue(service.onStartJob(null));
        ShadowJobService shadow = shadowOf(service);
        // Polls up to 300 times, 10 ms apart, or about three seconds, idling the main looper each
        // time so work posted to it can finish the job.
        for (int i = 0; i < 300 && !shadow.getIsJobFinished(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadow.getIsJobFinished());
        return shadow;
    }

    @Test
    public void storesANewPolicyUntilItIsAgreed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DriveHost.signIn(context);

        assertFalse(run().getIsRescheduleNeeded());
        assertTrue(PrivacyPolicyPrefs.hasNewPolicy(context));
        String policyName = PrivacyPolicyPrefs.getNewPolicy(context).policyName;

        // The agreement goes out with the stored policy's name and the device id, and is then
        // accepted locally, so both sides show the policy as agreed before the second run.
        PolicyClient.agree(context, policyName, DeviceIdProvider.getDeviceId(context));
        PrivacyPolicyPrefs.acceptPolicy(context, PrivacyPolicyPrefs.getNewPolicy(context));
        assertFalse(run().getIsRescheduleNeeded());
        assertFalse(PrivacyPolicyPrefs.hasNewPolicy(context));
    }
}
