/*
 * Keeps a current event, forward and backward jump playlists and an export event list in step with
 * a TimelineView. Timeline callbacks start asynchronous EventFinder queries: the timebox status
 * reaching DONE, the user stopping interaction, or the time moving by at least a second outside
 * interaction. One finder answers the next-event and export queries, and the other answers both
 * jump queries. Results arrive through finder listeners that replace the stored state and notify
 * every registered EventProviderListener. cleanup detaches the timeline listeners.
 */
package com.dortedex.lib.timeline;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventProvider {

    /**
     * Backward jump searches end this far before the center time, which keeps events at the center
     * out of the backward list.
     */
    private static final int EVENT_START_TIME_MARGIN_MILLIS = 2000;
    private static final int EVENT_END_TIME_MARGIN_MILLIS = 2000;

    /**
     * Default ordering for the jump-playlist finder: ascending start time.
     */
    private static final Comparator<EventDb> DEFAULT_START_TIME_COMPARATOR = new Comparator<EventDb>() {
        @Override
        public int compare(EventDb e1, EventDb e2) {
            return Long.compare(e1.getStartTimeMillis(), e2.getStartTimeMillis());
        }
    };

    /**
     * Default ordering for the next-event and export finder: the natural ordering of UiEventType.
     */
    private static final Comparator<EventDb> DEFAULT_EVENT_PRIORITY_COMPARATOR = new Comparator<EventDb>() {
        @Override
        public int compare(EventDb e1, EventDb e2) {
            return e1.getUiEventType().compareTo(e2.getUiEventType());
        }
    };

    private final TimelineView timeline;

    private final EventFinder eventFinder;

    private final EventFinder jumpPlaylistFinder;

    private final Set<UiEventType> jumpPlaylistFilter;

    /**
     * Single calls are synchronized, but iteration must hold the list's lock. Forward jumps
     * consume entries from the head.
     */
    private final List<EventDb> forwardJumpPlaylist = Collections.synchronizedList(new ArrayList<EventDb>());

    private final List<EventDb> backwardJumpPlaylist = Collections.synchronizedList(new ArrayList<EventDb>());

    /**
     * Returned as is by getExportEvents, so callers see later refills in place.
     */
    private final List<EventDb> exportEvents = Collections.synchronizedList(new ArrayList<EventDb>());

    @Nullable
    private EventDb currentEvent;

    private final EventFinder.EventFinderListener eventFinderListener = new EventFinder.EventFinderListener() {
        @Override
        public void onEventToPlayFound(EventDb eventToPlay) {
            // An event is kept only while the timebox status is DONE; otherwise the current event
            // becomes null and listeners are told so. Jumps also go through here, so they obey the
            // same check.
            currentEvent = timeline.getCurrentTimeboxStatus() == TimeboxStatus.DONE ? eventToPlay : null;
            AxisLog.d(String.format("New current event %s.", currentEvent != null ? "with id: " + currentEvent.getId() : "is null"));
            notifyCurrentEventChanged();
        }

        @Override
        public void onEventsToExportFound(List<EventDb> exportEvents) {
            // Clears and refills rather than reassigning, so the list returned by getExportEvents
            // keeps holding the data.
            EventProvider.this.exportEvents.clear();
            EventProvider.this.exportEvents.addAll(exportEvents);
            notifyEventsToExportUpdated();
        }

        @Override
        public void onPlaylistFound(List<EventDb> playlist) {

        }
    };

    private final JumpPlayListFinder forwardJumpPlayListFinder = new JumpPlayListFinder() {
        @Override
        public void onPlaylistFound(List<EventDb> playlist) {
            // Drops the current event from the fresh forward list before it is stored, so a
            // forward jump does not land on the event already playing.
            filterEventsOnCurrentEvent(playlist);
            forwardJumpPlaylist.clear();
            forwardJumpPlaylist.addAll(playlist);
            notifyJumpPlaylistUpdated();
        }
    };

    private final JumpPlayListFinder backwardJumpPlayListFinder = new JumpPlayListFinder() {
        @Override
        public void onPlaylistFound(List<EventDb> playlist) {
            backwardJumpPlaylist.clear();
            backwardJumpPlaylist.addAll(playlist);
            notifyJumpPlaylistUpdated();
        }
    };

    private final TimeboxStatusChangedListener timeboxStatusChangedListener = new TimeboxStatusChangedListener() {
        @Override
        public void onTimeboxStatusChanged(UiTimebox status) {
            // Only the DONE status triggers work. A next-event search runs only if no event is
            // current, while playlists and export events are refreshed every time.
            if (status.getStatus() == TimeboxStatus.DONE) {
                if (currentEvent == null) {
                    findNextEventAsync();
                }
                updateJumpPlaylistsAsync();
                findEventsToExportAsync();
            }
        }
    };

    private final TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener() {
        @Override
        public void onUserInteractionStarted() {
        }

        @Override
        public void onTimelineClick(long timeMillis, long timeUnitsPerPix) {
        }

        @Override
        public void onTimelineStopped() {
            findNextEventAsync();
            updateJumpPlaylistsAsync();
        }
    };

    private final TimeChangedListener timeChangedListener = new TimeChangedListener() {

        private static final long MIN_TIMESTAMP_DIFF_MILLIS = 1000;

        private long lastTimeStamp;

        @Override
        public void onTimeChanged(long timeStamp) {
            // During interaction only the timestamp is recorded and onTimelineStopped does the
            // refresh. Later ticks are then measured from the last interaction time.
            if (timeline.isUserInteractionOngoing()) {
                lastTimeStamp = timeStamp;
                return;
            }

            // Example: last 10,000 and now 10,800 gives 800, which is skipped. 11,000 gives 1,000,
            // which refreshes and stores 11,000 as the new base.
            boolean timeStampWorthyToUpdateJumpPlaylist = Math.abs(timeStamp - lastTimeStamp) >= MIN_TIMESTAMP_DIFF_MILLIS;
            if (timeStampWorthyToUpdateJumpPlaylist) {
                lastTimeStamp = timeStamp;
                updateJumpPlaylistsAsync();
            }
        }

        @Override
        public void onEndTimeReached() {
        }
    };

    public interface EventProviderListener {
        void onCurrentEventChanged(@Nullable EventDb event);

        void onJumpPlaylistUpdated();

        void onEventsToExportUpdated();
    }

    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop runs; the loop
     * sees a snapshot.
     */
    private final List<EventProviderListener> eventProviderListeners = new CopyOnWriteArrayList<>();

    /**
     * Registers the three timeline listeners and stores the finders and filter before starting the
     * first next-event and playlist searches, which read those fields. A null filter becomes
     * EventFinder.NO_FILTER.
     */
    @VisibleForTesting
    EventProvider(TimelineView timeline, @Nullable Set<UiEventType> jumpPlaylistFilter, EventFinder eventFinder, EventFinder jumpPlaylistFinder) {
        this.timeline = timeline;
        this.timeline.addTimeboxStatusChangedListener(timeboxStatusChangedListener);
        this.timeline.addTimelineUserInteractionListener(timelineUserInteractionListener);
        this.timeline.addTimeChangedListener(timeChangedListener);
        this.eventFinder = eventFinder;
        this.jumpPlaylistFinder = jumpPlaylistFinder;
        this.jumpPlaylistFilter = jumpPlaylistFilter == null ? EventFinder.NO_FILTER : jumpPlaylistFilter;

        findNextEventAsync();
        updateJumpPlaylistsAsync();
    }

    public EventProvider(String objectTypeName,
                         int databaseVersion,
                         TimelineView timeline,
                         @Nullable Comparator<EventDb> eventPriorityComparator,
                         @Nullable Comparator<EventDb> eventStartTimeComparator,
                         @Nullable Set<UiEventType> jumpPlaylistFilter) {

        this(timeline, jumpPlaylistFilter,
                new EventFinder(objectTypeName, databaseVersion, (eventPriorityComparator != null ? eventPriorityComparator : DEFAULT_EVENT_PRIORITY_COMPARATOR)),
                new EventFinder(objectTypeName, databaseVersion, (eventStartTimeComparator != null ? eventStartTimeComparator : DEFAULT_START_TIME_COMPARATOR)));
    }

    @Nullable
    public EventDb getCurrentEvent() {
        return currentEvent;
    }

    public boolean forwardJumpEventExists() {
        return !forwardJumpPlaylist.isEmpty();
    }

    public boolean backwardJumpEventExists() {
        return !backwardJumpPlaylist.isEmpty();
    }

    public void invalidateEvents() {
        currentEvent = null;
        forwardJumpPlaylist.clear();
        backwardJumpPlaylist.clear();
        exportEvents.clear();
        notifyCurrentEventChanged();
        notifyJumpPlaylistUpdated();
        notifyEventsToExportUpdated();
    }

    public List<EventDb> getExportEvents() {
        return exportEvents;
    }

    public void findNextEventAsync() {
        // Within two seconds of the current event's end, the search starts at that end rather than
        // the center; isCloseToEndOfEvent is false when no event is current. Example: end 50,000
        // and center 48,500 differ by 1,500, so the search starts at 50,000. Millis per pixel is
        // truncated to a long.
        long timeStampMillis = isCloseToEndOfEvent() ? currentEvent.getEndTimeMillis() : timeline.getCenterTime();
        eventFinder.findNextEventToPlayAsync(timeStampMillis,
                getBoundedEndTime(),
                (long) timeline.getMillisPerPixel(),
                true,
                eventFinderListener);
    }

    public void findEventsToExportAsync() {
        eventFinder.findExportEventsAsync(
                timeline.getPunchInTimeInMillis(),
                timeline.getPunchOutTimeInMillis(),
                (long) timeline.getMillisPerPixel(),
                eventFinderListener);
    }

    /**
     * Removes the head entry and applies it as if the finder had found it, so the DONE check and
     * the current-event notification apply. Playlists are not requeried here.
     */
    public void jumpToNextEvent() {
        if (forwardJumpEventExists()) {
            eventFinderListener.onEventToPlayFound(forwardJumpPlaylist.remove(0));
            notifyJumpPlaylistUpdated();
        }
    }

    /**
     * Mirrors jumpToNextEvent but takes the last entry of the backward list.
     */
    public void jumpToPreviousEvent() {
        if (backwardJumpEventExists()) {
            eventFinderListener.onEventToPlayFound(backwardJumpPlaylist.remove(backwardJumpPlaylist.size() - 1));
            notifyJumpPlaylistUpdated();
        }
    }

    public boolean isCloseToEndOfEvent() {
        // Uses the absolute distance, so it is true up to two seconds before and after the end.
        // Example: end 50,000 with center 51,500 gives 1,500, which is true.
        return currentEvent == null ? false : Math.abs(currentEvent.getEndTimeMillis() - timeline.getCenterTime()) < EVENT_END_TIME_MARGIN_MILLIS;
    }

    public void addEventProviderListener(EventProviderListener listener) {
        eventProviderListeners.add(listener);
    }

    public void removeEventProviderListener(EventProviderListener listener) {
        eventProviderListeners.remove(listener);
    }

    /**
     * Detaches the timeline listeners and clears the current event without notifying. The
     * playlists, export list and provider listeners are left as they are.
     */
    public void cleanup() {
        timeline.removeTimeboxStatusChangedListener(timeboxStatusChangedListener);
        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        timeline.removeTimeChangedListener(timeChangedListener);
        currentEvent = null;
    }

    /**
     * The forward search runs from the center to the bounded end, and the backward search from the
     * bounded start to two seconds before the center. Example: center 100,000 ends the backward
     * window at 98,000. Each result goes to its own JumpPlayListFinder.
     */
    public void updateJumpPlaylistsAsync() {
        jumpPlaylistFinder.findPlaylistFilteredAsync(
                timeline.getCenterTime(),
                getBoundedEndTime(),
                true,
                jumpPlaylistFilter,
                forwardJumpPlayListFinder);

        jumpPlaylistFinder.findPlaylistFilteredAsync(
                getBoundedStartTime(),
                (timeline.getCenterTime() - EVENT_START_TIME_MARGIN_MILLIS),
                false,
                jumpPlaylistFilter,
                backwardJumpPlayListFinder);
    }

    /**
     * Takes the later of the timeline start and the visible start, so searches stay inside both
     * ranges. Example: start 0 and visible start 5,000 gives 5,000.
     */
    private long getBoundedStartTime() {
        return Math.max(timeline.getStartTime(), timeline.getVisibleStartTime());
    }

    private long getBoundedEndTime() {
        return Math.min(timeline.getEndTime(), timeline.getVisibleEndTime());
    }

    private void notifyCurrentEventChanged() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onCurrentEventChanged(currentEvent);
        }
    }

    private void notifyJumpPlaylistUpdated() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onJumpPlaylistUpdated();
        }
    }

    private void notifyEventsToExportUpdated() {
        for (EventProviderListener listener : eventProviderListeners) {
            listener.onEventsToExportUpdated();
        }
    }

    /**
     * Removes, in place, every entry whose id equals the current event's id, but only once the
     * center has reached the current event's original start time. The field is read once into a
     * local, so the null check and the loop use the same event.
     */
    private void filterEventsOnCurrentEvent(final List<EventDb> playlist) {
        EventDb currentEvent = this.currentEvent;
        if (currentEvent != null && timeline.getCenterTime() >= currentEvent.getOriginalStartTimeMillis()) {
            Iterator<EventDb> iterator = playlist.iterator();
            while (iterator.hasNext()) {
                EventDb tmpEvent = iterator.next();
                if (currentEvent.getId().equals(tmpEvent.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Gives the jump listeners no-op play and export callbacks, so each subclass only supplies
     * onPlaylistFound.
     */
    private abstract class JumpPlayListFinder implements EventFinder.EventFinderListener {
        @Override
        public void onEventToPlayFound(EventDb eventToReplay) {

        }

        @Override
        public void onEventsToExportFound(List<EventDb> exportEvents) {

        }
    }
}
