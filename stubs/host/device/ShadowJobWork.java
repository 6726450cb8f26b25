// Stands in for the phone's job scheduler keeping the work enqueued with a job (Robolectric's keeps only the job), so the device can hand the work to the job's service.
package device;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false, minSdk = Build.VERSION_CODES.O)
public class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
	private static final ConcurrentLinkedQueue<Intent> work = new ConcurrentLinkedQueue<>();

	@Implementation
	@Override
	public int enqueue(JobInfo job, JobWorkItem item) {
		// Android returns work through JobParameters.dequeueWork; here every job's work goes into
		// this one static queue.
		work.add(new Intent(item.getIntent()).setComponent(job.getService()));
		return super.enqueue(job, item);
	}

	/** The next work enqueued, its intent naming the job's service; null when there is none. */
	static Intent next() {
		return work.poll();
	}
}
