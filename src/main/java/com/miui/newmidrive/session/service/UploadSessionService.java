/*
 * Foreground service that runs the current upload session and stops itself when that session
 * finishes. onCreate posts the foreground notification. onStartCommand starts the session held by
 * UploadManager only if it is a TransferPresenter; otherwise it releases the service at once.
 */
package com.miui.newmidrive.session.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.notify.NotificationHelper;
import app.session.BaseSession;
import app.session.TransferPresenter;
import app.session2.UploadManager;
import app.log.Logger;

public class UploadSessionService extends Service {

    private int startId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app.util.NotificationHelper.startForegroundNotification(this, NotificationHelper.buildAppNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the latest start id is kept. stopSelf(startId) stops the service only if no newer
        // start request has arrived since.
        this.startId = startId;
        BaseSession session = UploadManager.getInstance().getSession();
        if (session instanceof TransferPresenter) {
            session.start(this, new BaseSession.ExecutionListener() {
                @Override
                public void onExecutionFinished() {
                    releaseService();
                }
            });
        } else {
            releaseService();
        }
        // Not sticky: if the process is killed, the service is not recreated until a new start
        // request comes in.
        return START_NOT_STICKY;
    }

    private void releaseService() {
        Logger.debug("service release");
        stopForeground(true);
        stopSelf(startId);
    }
}
