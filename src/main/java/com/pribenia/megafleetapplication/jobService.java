/*
 * Runs the repeating background cycle that polls for notifications and, while it runs, silences
 * the ringer at speed. onStartJob decides whether ringer changes are permitted, registers this
 * service for GPS updates and records the last known fix. It then calls doSomeService, which on a
 * new thread reads the stored ids, starts calNotificationWebService, schedules the next job and
 * calls jobFinished. GPS fixes arrive in onLocationChanged and go to updateSpeed. Static fields
 * carry the listener and the silenced flag across job instances.
 */
package com.pribenia.megafleetapplication;

import android.Manifest;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class jobService extends JobService implements LocationListener {

    private boolean isJobCancelled=false;
    private static String gpsStatus;
    private static ComponentName name;
    private static double latitude;
    private static double longitude;
    private static Location loc;
    private static LocationListener gpsListener;
    private DatabaseHelper appdb;
    /**
     * Static so that a later job instance can undo silencing done by an earlier one. updateSpeed
     * sets it to 1 only when it silences the phone, and restoring normal mode requires it.
     */
    public static int silentapp = 0;
    /**
     * Set to 1 when this app may change the ringer: on Android N and later onStartJob takes it
     * from notification policy access, and before N it is always 1.
     */
    public int allowedPolicy =0;

    public int AppRingerStatus;
    public AudioManager am;

    public  void updateSpeed(CLocation location) {
        if (location != null) {

            // This local AudioManager shadows the am field, which this method does not use.
            AudioManager  am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            location.setUseMetricUnits(false);
            float nSpeed = location.getSpeed();

            String silentRequired ="";
            // A null MainActivity.allowSilent becomes a placeholder that never contains True, so
            // no ringer change happens until that setting has a value.
            if (MainActivity.allowSilent == null){
                silentRequired ="itsNull";
            }
            else{
                silentRequired = MainActivity.allowSilent;
            }

            if(allowedPolicy == 1) {

               if (silentRequired.contains("True")) {
                   if(AppRingerStatus != AudioManager.RINGER_MODE_VIBRATE) {
                       // The scaled speed decides: 25 or more silences, below 1 restores, and
                       // anything in between leaves the ringer as it is. Example: a raw 7 m/s
                       // reads as 25.2 and silences; a raw 0.2 m/s reads as 0.72 and restores.
                       if (nSpeed >= 25) {

                           if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {

                               if (AppRingerStatus != AudioManager.RINGER_MODE_SILENT || AppRingerStatus != AudioManager.RINGER_MODE_VIBRATE) {

                                   am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                   silentapp = 1;
                               }
                           }
                       } else if (nSpeed < 1) {
                           // Normal mode is restored only when silentapp shows that this app did
                           // the silencing, so a silent or vibrate mode the app did not set is
                           // left alone.
                           if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL && silentapp == 1) {
                               am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                               silentapp = 0;
                           }
                       }
                   }
               }
            }
        }
    }

    /**
     * Handles fixes the same way as the service's own onLocationChanged: it wraps the fix in a
     * non-metric CLocation and forwards it to updateSpeed.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {

            if (location != null) {
                CLocation myCurrentLocation = new CLocation(location, false);
                updateSpeed(myCurrentLocation);
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        try {

            // On Android N and later, switching into or out of silent mode needs notification
            // policy access, so without it updateSpeed makes no changes.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (n.isNotificationPolicyAccessGranted())
                {
                    allowedPolicy =1;

                }
                else
                {
                    allowedPolicy =0;
                }
            }
            else
            {
                allowedPolicy =1;
            }

            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }

            // One GPS listener at a time: this run's takes the place of the last run's.
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
            gpsListener = this;
            // A zero interval with a 1 m minimum distance asks for every GPS fix that moves at
            // least a metre, and callbacks arrive on this service's main looper. Without location
            // permission this call throws SecurityException, which lands in the catch below.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 1.0f, this);

            if (locationManager != null) {

                // The last fix is kept in static fields; when there is no fix, latitude and
                // longitude become 0.
                loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc != null) {
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                } else {
                    latitude = 0;
                    longitude = 0;
                }
            }
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsStatus = "off";

            } else {
                gpsStatus = "on";
            }

        } catch (Exception e){
            Toast.makeText(getApplicationContext(),"Stop "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // This runs even after an exception above, so polling continues when GPS setup fails.
        doSomeService(jobParameters);
        // Returning true tells JobScheduler that the work continues on another thread until
        // jobFinished is called.
        return true;
    }

    private void doSomeService(JobParameters param){

        name = new ComponentName(getApplicationContext(), jobService.class );
        new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.P)
            @Override
            public void run() {



                // The cancel flag is read once, before any work, so a stop that arrives later does
                // not interrupt the poll or the rescheduling.
                if(!isJobCancelled) {

                    Cursor ffidsData=null, notifIDsData=null;
                    try{

                        appdb = new DatabaseHelper(getApplicationContext());
                        ffidsData =  appdb.GetData(1);
                        notifIDsData = appdb.GetData(2);
                        // Each stored value is followed by a comma, so rows 12 and 15 give 12,15
                        // with a trailing comma; an empty table sends 0 instead.
                        String notifIdsSend = "" ;

                        String ffidsSend ="" ;
                        if(notifIDsData.getCount() > 0) {
                            while (notifIDsData.moveToNext()){
                                notifIdsSend = notifIdsSend + notifIDsData.getString(1) + ",";
                            }
                        }
                        else{
                            notifIdsSend = "0";

                        }

                        if(ffidsData.getCount() > 0) {
                            while (ffidsData.moveToNext()){
                                ffidsSend = ffidsSend + ffidsData.getString(1) + ",";
                            }
                        }
                        else{
                            ffidsSend = "0";

                        }

                        calNotificationWebService performBackgroundTask = new calNotificationWebService(getApplicationContext());
                        // The web call runs on the task's own worker, and this thread goes
                        // straight on to rescheduling without waiting for the result.
                        performBackgroundTask.execute(ffidsSend, "" , notifIdsSend);


                    } catch (final Exception e){
                        // This thread has no Looper: the toast is shown from the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),"Exception here "+ e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        if (ffidsData != null){
                            ffidsData.close();
                        }
                        if (notifIDsData !=null){
                            notifIDsData.close();
                        }
                        if (appdb != null){
                            appdb.close();
                        }

                    }

                    try {
                        JobInfo info;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The fixed id 4622 means each run's schedule call replaces the
                            // pending job with that id rather than adding another. From N the next
                            // job runs once, at least 30 s later, on an unmetered network; before
                            // N it is a periodic 30 s job.
                            info = new JobInfo.Builder(4622, name)
                                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                                    .setRequiresCharging(false)
                                    .setPersisted(true)
                                    .setMinimumLatency(30*1000)
                                    .build();

                        } else {
                            info = new JobInfo.Builder(4622, name)
                                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                                    .setRequiresCharging(false)
                                    .setPersisted(true)
                                    .setPeriodic(30*1000)
                                    .build();

                        }

                        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        scheduler.schedule(info);

                        // The 5 s pause comes before jobFinished, so the job stays open that long
                        // after the next one is scheduled.
                        Thread.sleep(5000);
                    }
                    catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    // Passing true asks JobScheduler to reschedule this job under its backoff
                    // policy.
                    jobFinished(param, true);
                }
            }
        }).start();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public String getIMEI() {
        String returnImei;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            returnImei = telephonyManager.getImei();

        }
        else {
            returnImei = telephonyManager.getImei();

        }

        return returnImei;
    }

    /**
     * Reports whether READ_PHONE_STATE has been granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED){

            return true;

        } else {

            return false;

        }
    }

    private void requestPermission(){


    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        // Returning false asks JobScheduler not to retry the stopped job. The flag only affects a
        // worker thread that has not yet reached its check.
        isJobCancelled = true;
        return false;
    }

    //speed related
    @Override
    public void onLocationChanged(Location location) {
        // The false flag makes updateSpeed read the scaled speed that its 25 and 1 thresholds are
        // set against.
        if (location != null) {
            CLocation myCurrentLocation = new CLocation(location, false);
            updateSpeed(myCurrentLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
