package com.dortedex.lib.timeline;

/**
 * Display priority of an event; PRIO_1 ranks first. The declaration order maps to the event colors of the
 * timeline (UiTimebox.setEventColors) and is the order of the default event priority comparator.
 */
public enum UiEventType {
	PRIO_1, PRIO_2, PRIO_3
}
