/*
 * Merges the location callback and the GPS status callback into one type, so a single object such
 * as BackgroundRun can receive both kinds of events.
 */
package com.pribenia.megafleetapplication;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public interface IBaseGPSListner extends LocationListener, GpsStatus.Listener {


    public void onLocationChanged(Location location);

    public void onStatusChanged(String provider, int status, Bundle extras);

    public void onProviderEnabled(String provider);

    public void onProviderDisabled(String provider);

    public void onGpsStatusChanged(int event);
}
