package com.pribenia.megafleetapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDebug;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import soapserver.NotificationsServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager posted = shadowOf(app.getSystemService(NotificationManager.class));
    private final DatabaseHelper db = new DatabaseHelper(app);
    private HttpServer server;

    /** The stand-in, with notifications for vehicles 12 and 13, where soap.url points. */
    private void startServer() throws Exception {
        server = NotificationsServer.start(new URL(calNotificationWebService.SOAP_URL).getPort(),
                Paths.get("stubs/server/notifications.tsv"));
        db.insertFFids("12");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runJob() throws InterruptedException {
        jobService job = Robolectric.buildService(jobService.class).create().get();
        job.onStartJob(null);
        waitFor(() -> shadowOf(job).getIsJobFinished());
    }

    @Test
    public void jobPostsNewNotificationsStoresTheirIdsAndReschedules() throws Exception {
        startServer();
        runJob();
        List<Notification> notifications = posted.getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Service due", shadowOf(notifications.get(0)).getContentTitle());
        assertEquals("Vehicle 12 is due for its 10,000 km service.", shadowOf(notifications.get(0)).getContentText());
        assertEquals("alerts", shadowOf(notifications.get(0).contentIntent).getSavedIntent().getStringExtra("action"));
        assertEquals(101, app.getSystemService(NotificationManager.class).getActiveNotifications()[0].getId());
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(4622));
        assertEquals(1, db.GetData(2).getCount());

        app.getSystemService(NotificationManager.class).cancelAll();
        runJob();
        assertEquals(0, posted.size());
    }

    @Test
    public void jobThatCannotReadTheStoreShowsTheErrorAndStillReschedules() throws Exception {
        // A store written by a later version of the app, which this one refuses to open
        SQLiteDatabase later = app.openOrCreateDatabase("mobileApp.db", 0, null);
        later.setVersion(2);
        later.close();
        runJob();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception here"));
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(4622));
    }

    @Test
    public void serviceStartedTwiceRegistersOneReceiverAndPollsOnce() throws Exception {
        startServer();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        int receivers = shadowOf(app).getReceiversForIntent(boot).size();
        ServiceController<notficationService> service = Robolectric.buildService(notficationService.class).create();
        service.startCommand(0, 1).startCommand(0, 2);
        assertEquals(receivers + 1, shadowOf(app).getReceiversForIntent(boot).size());
        waitFor(() -> posted.size() == 1);
        // The polling cycle closes the store after reading it: only this test's own connection is open.
        String store = app.getDatabasePath("mobileApp.db").getPath();
        assertEquals(1, SQLiteDebug.getDatabaseInfo().dbStats.stream()
                .filter(stats -> !stats.arePoolStats && stats.dbName.equals(store)).count());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.GetData(2).getCount());
        service.destroy();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(boot).size());
    }

    @Test
    public void unreachableServerPostsNothing() throws Exception {
        new calNotificationWebService(app).execute("12,", "", "0").get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posted.size());
    }
}
