/*
 * Stand-in for firebase-jobdispatcher, which no registry here serves: only the members this app
 * uses. The dispatcher that schedules jobs is not rebuilt; it calls onStartJob and onStopJob.
 */
package com.firebase.jobdispatcher;

/** What the dispatcher hands a job. */
public interface JobParameters {
}
