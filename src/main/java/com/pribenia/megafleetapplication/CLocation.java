/*
 * Wraps an Android Location and, while metric mode is off, rescales distance, altitude and
 * accuracy by the feet factor and speed by 3.6 on every read. The stored values stay as given. The
 * flag can change after construction, and the speed-handling services use this to force the scaled
 * form.
 */
package com.pribenia.megafleetapplication;

import android.location.Location;

public class CLocation extends Location {

    private boolean bUseMetricUnits = false;

    public  CLocation(Location location, boolean bUseMetricUnits){
        super(location);
        this.bUseMetricUnits = bUseMetricUnits;
    }

    /**
     * The single-argument form defaults to metric, so every read returns the value unchanged.
     */
    public  CLocation(Location location){
        this(location,true);
    }

    public  boolean getUseMetricUnits() {
        return  this.bUseMetricUnits;
    }

    @Override
    public float distanceTo( Location dest) {
        float nDistance = super.distanceTo(dest);
        if(!getUseMetricUnits()) {
            // Feet
            nDistance = nDistance * 3.28084f ;
        }

        return nDistance;
    }

    @Override
    public double getLatitude(){
        return super.getLatitude();
    }

    @Override
    public double getLongitude(){
        return super.getLongitude();
    }

    @Override
    public double getAltitude(){
        double nAltitude = super.getAltitude();
        if(!getUseMetricUnits()) {
            nAltitude = nAltitude*3.2808398501312 ;
        }
        return nAltitude;
    }
    @Override
    public float getSpeed() {
        // Example: a raw speed of 10 becomes 36 when metric mode is off, and the ringer thresholds
        // in the services are compared against this scaled figure.
        float nSpeed = super.getSpeed();
        if(!getUseMetricUnits())
            nSpeed = nSpeed*3.6f;
        return nSpeed;
    }

    @Override
    public float getAccuracy() {
        float nAccuracy = super.getAccuracy();
        if(!getUseMetricUnits())
            nAccuracy = nAccuracy * 3.28084f;
        return nAccuracy;
    }
    public void setUseMetricUnits(boolean bUseMetricUnits) {
        this.bUseMetricUnits = bUseMetricUnits;
    }
}
