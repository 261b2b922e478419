/*
 * Operation that stays pending until the session is RUNNING, then reconciles the held jobs with
 * the store once and reports itself complete.
 */
package app.session;

class PerformJobStatusChangedOperation extends JobSession.JobOperation
{
	final JobSession session;

	PerformJobStatusChangedOperation(JobSession session) {
		session.super();
		this.session = session;
	}

	@Override
	protected String getKey() {
		return "performJobStatusChangedH";
	}

	@Override
	protected boolean isComplete() {
		if (session.state != JobSession.JobSessionState.RUNNING) {
			return false;
		}
		session.syncJobStatus();
		return true;
	}
}
