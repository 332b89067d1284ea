/*
 * On receiving a broadcast, schedules jobService through JobScheduler so the polling cycle starts;
 * jobService then reschedules itself. Any failure while building or scheduling the job is reported
 * only as a toast.
 */
package com.pribenia.megafleetapplication;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import java.util.Random;

public class OnBootBroadcastReceiver extends BroadcastReceiver {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {

        try{
            // nextInt(61) gives 0 to 60, so the job id falls between 20 and 80 and stays apart
            // from the fixed id 4622 that jobService uses when rescheduling.
            int jobID = new Random().nextInt(61) + 20;
            ComponentName comp = new ComponentName(context,jobService.class);
            JobInfo info;
            // From Android N the job runs once after a delay of at least 5 s; older versions get a
            // periodic job every 5 s. Persisted jobs survive a reboot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                info = new JobInfo.Builder(jobID, comp)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setRequiresCharging(false)
                        .setPersisted(true)
                        .setMinimumLatency(5*1000)
                        .build();

            } else {
                info = new JobInfo.Builder(jobID, comp)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setRequiresCharging(false)
                        .setPersisted(true)
                        .setPeriodic(5*1000)
                        .build();

            }

            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(info);

        } catch (Exception ex) {
            Toast.makeText(context,"::B Cast ERROR::", Toast.LENGTH_LONG).show();
        }



    }
}
