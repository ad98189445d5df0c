/*
 * Stand-in for firebase-jobdispatcher, which no registry here serves: only the members this app
 * uses. The dispatcher that schedules jobs is not rebuilt; it calls onStartJob and onStopJob.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that runs scheduled jobs. onStartJob returns whether work goes on after it returns;
 * onStopJob returns whether a stopped job is to be rescheduled.
 */
public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
