package com.pribenia.megafleetapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the app from its start with Robolectric as its host, outside the normal test run:
 * mvn -q test -Dtest=RunApp [-Dsoap.url=...] [-Dffid=12]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The vehicle id that the app's screens, not part of this project, would store.
        new DatabaseHelper(app).insertFFids(System.getProperty("ffid", "12"));

        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<notficationService> service =
                Robolectric.buildService(notficationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        for (JobInfo scheduled : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            jobService job = Robolectric.buildService(jobService.class).create().get();
            job.onStartJob(null);
            for (int i = 0; i < 150 && !shadowOf(job).getIsJobFinished(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();

        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            System.out.println(posted.getId() + "\t" + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\t" + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
