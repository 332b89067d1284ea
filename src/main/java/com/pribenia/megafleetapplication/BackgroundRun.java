/*
 * Silences the phone's ringer when the device moves fast and restores it once the device has
 * nearly stopped, driven by location callbacks. onHandleIntent records the AudioManager and the
 * ringer mode at that moment. onLocationChanged wraps each fix in a non-metric CLocation and
 * passes it to updateSpeed, which compares the scaled speed with the recorded mode. updateSpeed
 * relies on onHandleIntent having run first, because am is set only there.
 */
package com.pribenia.megafleetapplication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

public class BackgroundRun extends IntentService implements IBaseGPSListner{
    int AppRingerStatus;
    AudioManager am;

    /**
     * The system creates an IntentService through its no-argument constructor, and the string
     * becomes the name of the worker thread.
     */
    public BackgroundRun() {
        super("BackgroundRun");
    }

    public BackgroundRun(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

       // The mode captured here is the baseline: updateSpeed changes the ringer only when this
       // saved mode was neither silent nor vibrate.
       am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
       AppRingerStatus = am.getRingerMode();

    }

    public void updateSpeed(CLocation location) {
        if (location != null) {
            location.setUseMetricUnits(false);
            float nSpeed = location.getSpeed();
            Toast.makeText(this, "Testing  "+nSpeed +" speeds"+location.getLatitude(), Toast.LENGTH_SHORT).show();

            // Speed is the CLocation value in non-metric mode, so a raw 7 m/s reads as 25.2 and
            // passes this check.
            if ( nSpeed > 25 && am.getRingerMode() != AudioManager.RINGER_MODE_SILENT ) {

                if(AppRingerStatus != AudioManager.RINGER_MODE_SILENT && AppRingerStatus != AudioManager.RINGER_MODE_VIBRATE)
                {

                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                }

            } else if (AppRingerStatus != AudioManager.RINGER_MODE_SILENT && AppRingerStatus != AudioManager.RINGER_MODE_VIBRATE ){
                if (nSpeed < 1 && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {

                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            CLocation myCurrentLocation = new CLocation(location, false);
            updateSpeed(myCurrentLocation);
        }
    }


    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onGpsStatusChanged(int event) {

    }
}
