/*
 * Runs a started service that registers a boot-completed receiver and a Timer on its first start,
 * then polls local data every 10 seconds. Each tick hands work to a Handler, which reads two id
 * lists from DatabaseHelper, joins each into a comma string and passes both to
 * calNotificationWebService. The timer field marks that this setup happened: onStart checks it to
 * skip repeat setup, and onDestroy checks it before cleanup.
 */
package com.pribenia.megafleetapplication;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class notficationService extends Service {
    private DatabaseHelper appdb;
    private BroadcastReceiver receiver;
    private Timer timer;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-null timer means onStart registered the receiver, so unregisterReceiver is called
        // only then; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (timer != null) {
            timer.cancel();
            getApplicationContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // One receiver and one timer for the service, whatever the number of starts.
        if (timer != null) {
            return;
        }
        receiver = new OnBootBroadcastReceiver();
        IntentFilter intFltr = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        intFltr.addCategory(Intent.CATEGORY_DEFAULT);
        getApplicationContext().registerReceiver(receiver, intFltr);

       // The Handler binds to the looper of the thread running onStart, so the database read and
       // execute call leave the Timer thread.
       final Handler handler = new Handler();

        timer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Collect stored ids and send them to the notification web service
                            appdb = new DatabaseHelper(getApplicationContext());
                            Cursor ffidsData = appdb.GetData(1);
                            Cursor notifIDsData = appdb.GetData(2);
                            String notifIdsSend = "";
                            String ffidsSend = "";
                            // Column 1 values "5" and "9" give "5,9," with a trailing comma; an
                            // empty cursor gives "0" instead.
                            if(notifIDsData.getCount() > 0){
                                while(notifIDsData.moveToNext()){
                                    notifIdsSend += notifIDsData.getString(1) + ",";
                                }
                            } else{
                                notifIdsSend += "0";
                            }

                            if(ffidsData.getCount() > 0){
                                while(ffidsData.moveToNext()){
                                    ffidsSend += ffidsData.getString(1) + ",";
                                }
                            } else{
                                ffidsSend += "0";
                            }
                            // A fresh helper is opened each tick, so both cursors and the helper
                            // are closed before the web call.
                            ffidsData.close();
                            notifIDsData.close();
                            appdb.close();

                            calNotificationWebService performBackgroundTask = new calNotificationWebService(getApplicationContext());

                            performBackgroundTask.execute(ffidsSend, "",notifIdsSend);

                        } catch (Exception e) {
                            // A failing tick only shows a toast, and the timer keeps scheduling
                            // later ticks.
                            Toast.makeText(getApplicationContext(), "Exception here " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        // Runs the task at once, then every 10 seconds, on a Timer thread.
        timer.schedule(doAsynchronousTask, 0, 10000); //execute in every 10000 ms
    }
}
