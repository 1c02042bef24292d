package com.dortedex.lib.timeline;

import android.os.AsyncTask;

import com.dortedex.lib.log.AxisLog;

/**
 * Loads the events of one timebox. In the background the stored timebox is looked up; a complete one
 * (not partial) gives its events from the database, otherwise the server is asked and the fetcher starts
 * a new task with eventsFetched = true once it has set and stored the events. The timebox is marked done
 * on the UI thread.
 */
public class FetchTimeboxTask extends AsyncTask<Void, Void, Boolean> {

	private final FetchTimeboxFromServer fetchTimeboxFromServer;
	private final Timebox timebox;
	private final boolean eventsFetched;

	public FetchTimeboxTask(FetchTimeboxFromServer fetchTimeboxFromServer, Timebox timebox, boolean eventsFetched) {
		this.fetchTimeboxFromServer = fetchTimeboxFromServer;
		this.timebox = timebox;
		this.eventsFetched = eventsFetched;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (eventsFetched) {
			return true;
		}
		if (timebox.isCancelled()) {
			return false;
		}

		TimeboxDb timeboxDb = TimeboxDb.get(timebox, fetchTimeboxFromServer.getSerialNumber(),
				fetchTimeboxFromServer.getVideoSource());
		if (timeboxDb != null && !timeboxDb.isPartial()) {
			AxisLog.v("Timebox found in database: " + timeboxDb);
			timebox.setEvents(EventDb.getAll(timeboxDb));
			return true;
		}

		timebox.loading();
		fetchTimeboxFromServer.execute(timebox);
		return false;
	}

	@Override
	protected void onPostExecute(Boolean eventsLoaded) {
		if (eventsLoaded && !timebox.isCancelled()) {
			timebox.done();
		}
	}
}
