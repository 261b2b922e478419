/*
 * Application entry point that publishes itself as a process-wide singleton and then starts the
 * app's services in a fixed order during onCreate. The image loader and network monitor start
 * first, then request signing, file transfer, encryption, logging, statistics and error reporting,
 * config, transfer stores, and the upload and download managers. Background jobs are scheduled
 * next, with the privacy policy job only when privacy is enabled. Memory pressure callbacks are
 * forwarded to the image loader.
 */
package com.miui.newmidrive;

import appbase.BaseApplication;

import appconfig.AppConfig;
import network.NetworkMonitor;

import android.content.Context;

import app.glide2.GlideImageLoader;
import app.permission.PrivacyPrefs;
import app.stat.StatManager;
import app.stats.DecodeErrorReporter;
import app.stats.StatHelper;
import app.stats.XmssTrafficListener;
import app.transfer3.FileTransferClient;
import app.session2.DownloadManager;
import app.session2.UploadManager;

import errorreport.ErrorReporterRegistry;
import cloud.selvarel.E2EEManager;
import com.miui.newmidrive.service.FetchPrivacyPolicyJobService;
import com.miui.newmidrive.service.ShrinkCachedFileDBJobService;

import startup.AppInitializer;

import image.ImageLoader;

import http.RequestSigner;

import logging.LoggerFactory;

import hooks.SystemHooks;

import miuix.autodensity.AutoDensityConfig;
import miuix.autodensity.h_2;

import app.log.Logger;

import transfer.store.AccountSyncGuard;
import transfer.store.FolderInfoCache;
import transfer.store.TransferJobManager;

public class MiDriveApp extends BaseApplication implements h_2 {
    /**
     * Set at the start of onCreate and never cleared in this class.
     */
    private static MiDriveApp instance;

    /**
     * Throws instead of returning null, so any caller reached before onCreate fails fast.
     */
    public static MiDriveApp getInstance() {
        if (instance == null) {
            throw new RuntimeException("Not support calling this, before create app or after terminate app");
        }
        return instance;
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that code running inside the base class can already
        // call getInstance.
        instance = this;
        super.onCreate();
        SystemHooks.init();

        // initialize image loader
        ImageLoader.initialize(this, new GlideImageLoader());

        NetworkMonitor.init(this);

        RequestSigner.init(this);
        FileTransferClient.init(this);

        E2EEManager.getInstance().init(this, "micloud");

        // Logging is configured here, after the network, signing, transfer and encryption
        // components have already started.
        initSettings();

        StatHelper.init(this);
        StatManager.getInstance().init(new XmssTrafficListener());

        ErrorReporterRegistry.getInstance().register(new DecodeErrorReporter());

        AppConfig.getInstance().init(this);

        TransferJobManager.init(this);
        AccountSyncGuard.getInstance().init(this);
        FolderInfoCache.getInstance().init(this);

        UploadManager.getInstance().init(this);
        DownloadManager.getInstance().init(this);

        ShrinkCachedFileDBJobService.scheduleShrinkJob(this);
        // The privacy policy fetch job is scheduled only when the privacy preference is enabled;
        // the shrink job above is always scheduled.
        if (PrivacyPrefs.isPrivacyEnabled(this)) {
            FetchPrivacyPolicyJobService.schedulePrivacyPolicyJob(this);
        }

        AppInitializer.init(this);
        AutoDensityConfig.init(this);
    }

    /**
     * Builds a chain of three loggers: a plain printer, wrapped by a dump logger, wrapped by a
     * file logger that becomes the global Logger.
     */
    private void initSettings() {
        Logger.Printer LogPrinter = LoggerFactory.createLogPrinter();
        Logger.Printer dumpLogger = LoggerFactory.createDumpLogger(getApplicationContext(), LogPrinter);
        Logger.init(LoggerFactory.createFileLogger(getApplicationContext(), dumpLogger));
    }

    /**
     * Both memory callbacks call the superclass first and then let the image loader drop its
     * cached memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.handleLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ImageLoader.handleTrimMemory(level);
    }

    /**
     * Returns true unconditionally for the h_2 interface.
     */
    @Override
    public boolean b() {
        return true;
    }
}
