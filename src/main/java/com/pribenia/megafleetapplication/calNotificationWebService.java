/*
 * Polls a SOAP web service for new notifications and posts each one as a system notification.
 * doInBackground sends the vehicle ids and the already-seen notification ids, then returns the raw
 * response string. onPostExecute runs on the main thread: it parses that string as JSON, stores
 * each notification id through DatabaseHelper and shows the notification. jobService builds the
 * arguments and starts the task on each job run.
 */
package com.pribenia.megafleetapplication;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class calNotificationWebService extends AsyncTask<String, String, String> {

    public static final String SOAP_ACTION = "http://tempuri.org/getNotifications";
    public static final String METHOD_NAME = "getNotifications";
    public static final String NAMESPACE = "http://tempuri.org/";
    /**
     * The endpoint can be overridden with the soap.url system property; otherwise the built-in
     * default is used.
     */
    public static final String SOAP_URL = System.getProperty("soap.url", "http://203.0.113.10/UniFleet/Mobile_App_Services.asmx");


    private final Context mContext;
    int notifyID = 1;
    String CHANNEL_ID = "com.megatech_trackers.megatechtrackersbasicapplication.CHANNEL"; // The id of the channel.
    CharSequence name = "Notif_Channel_Name"; // The user-visible name of the channel.
    int importance = NotificationManager.IMPORTANCE_HIGH;

    public calNotificationWebService(Context context){
        mContext = context;

    }

    public SoapObject request;

    @Override
    protected String doInBackground(String... params) {

        // This value is returned when the call fails; it is not JSON, so onPostExecute then takes
        // its JSONException path and posts nothing.
        String resultText ="test";

        request = new SoapObject(NAMESPACE, METHOD_NAME);
        // Arguments are positional: index 0 carries the vehicle ids and index 2 the notification
        // ids. Index 1 is not read, and jobService passes an empty string there.
        request.addProperty("ffids", params[0]);
        request.addProperty("notifIDs", params[2]);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        // The dotNet flag switches ksoap2 to the encoding that .NET web services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // create HTTP call object
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_URL,120000);
        httpTransport.debug=true;
        try {

            // This call blocks the background thread for up to 120000 ms; the response is expected
            // to be a single primitive holding the JSON text.
            httpTransport.call(SOAP_ACTION, envelope);

            // read response
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            resultText = result.toString();

        } catch (Exception e) {
            Log.i("Service Error",String.valueOf(e.getMessage()));
        }

        return  resultText;
    }

    @Override
    protected void onProgressUpdate(String... values) {

    }

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onPostExecute(String result) {

        try {
            //create json object
            JSONObject mainObject = new JSONObject(result);

            //get results array
            JSONArray results = mainObject.getJSONArray("Notifications");


            if(results.length() > 0) {

                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("action", "alerts");
                // One PendingIntent with request code 0 serves every notification; tapping any of
                // them opens MainActivity in a fresh task with action set to alerts.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

                for (int index = 0; index < results.length(); index++) {

                    JSONObject jsonObject = new JSONObject(results.getString(index));
                    String IDs = jsonObject.getString("ID");
                    String FFID = jsonObject.getString("ffid");
                    String Title = jsonObject.getString("Title");
                    String BodyText = jsonObject.getString("BodyText");
                    String EnteredBy = jsonObject.getString("EnteredBy");
                    String EnteredOn = jsonObject.getString("EnteredOn");
                    String isActive = jsonObject.getString("isActive");

                    // The stored id is sent in notifIDs on jobService's next poll.
                    DatabaseHelper getDbObj = new DatabaseHelper(mContext);
                    if(getDbObj.insertNotifID(IDs)) {

                    }
                    getDbObj.close();

                    //notificaton

                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


                    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.drawable.notification1)
                            .setContentTitle(Title)
                            .setContentText(BodyText)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(pendingIntent)
                            .setSound(alarmSound)
                            .setVibrate(new long[] { 200, 300, 200, 300,400 })
                            .setChannelId(CHANNEL_ID);
                    NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Channels exist only from Android O. Creating a channel whose id already
                    // exists leaves that channel in place, so repeating this for each notification
                    // is harmless.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,name, importance);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                    // The server ID doubles as the notification id, so it must parse as an int,
                    // and a repeated ID replaces the earlier notification instead of adding
                    // another.
                    mNotificationManager.notify(Integer.parseInt(IDs), builder.build());
                }
            }
        }

        catch (JSONException e){
            Log.i("Error Occured", e.getMessage());
        }
    }

}
