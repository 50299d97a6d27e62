package services.new_system.RMJobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import debug.RmDebug;

import services.new_system.RMService;

/**
 * Periodic job 3 that RMService schedules: brings RMService back when its process has lost it.
 * The work is done at once, so no job stays open.
 */
public class TestJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (RMService.getInstance() == null) {
            RmDebug.Log("TestJobService", "RMService no esta corriendo, se inicia de nuevo");
            startService(new Intent(getApplicationContext(), RMService.class));
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
