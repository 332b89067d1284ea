package com.pribenia.megafleetapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);

    private static Location fix(float metresPerSecond, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setSpeed(metresPerSecond);
        location.setAltitude(100);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void unitsAreKilometresAnHourAndFeetUnlessMetric() {
        CLocation imperial = new CLocation(fix(10, 0), false);
        assertEquals(36f, imperial.getSpeed(), 0.001f);
        assertEquals(328.08398, imperial.getAltitude(), 0.001);
        assertEquals(32.8084f, imperial.getAccuracy(), 0.001f);
        Location north = fix(0, 0.001);
        assertEquals(north.distanceTo(fix(0, 0)) * 3.28084f, imperial.distanceTo(north), 0.01f);

        CLocation metric = new CLocation(fix(10, 0));
        assertEquals(10f, metric.getSpeed(), 0.001f);
        assertEquals(100, metric.getAltitude(), 0.001);
        assertEquals(10f, metric.getAccuracy(), 0.001f);
        assertEquals(north.distanceTo(fix(0, 0)), metric.distanceTo(north), 0.01f);
    }

    @Test
    public void jobSilencesTheRingerWhileDrivingWhenAllowed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        MainActivity.allowSilent = "True";
        jobService job = Robolectric.buildService(jobService.class).create().get();
        job.onStartJob(null);
        LocationManager locations = app.getSystemService(LocationManager.class);

        shadowOf(locations).simulateLocation(fix(10, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        shadowOf(locations).simulateLocation(fix(0, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        MainActivity.allowSilent = null;
        shadowOf(locations).simulateLocation(fix(10, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        jobService next = Robolectric.buildService(jobService.class).create().get();
        next.onStartJob(null);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        for (int i = 0; i < 150 && !(shadowOf(job).getIsJobFinished() && shadowOf(next).getIsJobFinished()); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void backgroundRunSilencesAboveSpeedAndRestoresWhenStill() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        BackgroundRun run = Robolectric.buildService(BackgroundRun.class).create().get();
        run.onHandleIntent(null);
        run.onLocationChanged(fix(10, 1));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        run.onLocationChanged(fix(0, 2));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        run.onHandleIntent(null);
        run.onLocationChanged(fix(10, 3));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }
}
