/*
 * Firebase JobDispatcher service that only logs a debug line when a job starts. Returning false
 * from onStartJob marks the job finished at once, and returning false from onStopJob asks for no
 * retry.
 */
package move.app.sd;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
