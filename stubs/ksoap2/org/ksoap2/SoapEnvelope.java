// Stand-in for ksoap2-android (served by no registry here): only what calNotificationWebService uses.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /** The request object written into the Body, and the answer read out of it. */
    public Object bodyOut;
    public Object bodyIn;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapEnvelope(int version) {
    }
}
