/*
 * Operation that waits for the RUNNING state, then reconciles job status with the store and tops
 * up the held jobs to the limit, completing in one pass.
 */
package app.session;

class TryLoadNewJobOperation extends JobSession.BaseJobOperation {
	final JobSession session;

	TryLoadNewJobOperation(JobSession session) {
		session.super();
		this.session = session;
	}

	@Override
	protected String getKey() {
		return "tryLoadNewJobH";
	}

	@Override
	protected boolean isComplete() {
		if (session.state != JobSession.JobSessionState.RUNNING) {
			return false;
		}
		session.syncJobStatus();
		session.fillJobs();
		return true;
	}
}
