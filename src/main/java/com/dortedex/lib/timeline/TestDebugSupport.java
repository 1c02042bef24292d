/*
 * A single lazily created instance reads the flag once in its constructor. updateViewTag then
 * turns the center time, the marker labels, each timebox's start, end, status and event count, and
 * the punch in/out state into one JSON string. That string is written to the view only when the
 * view or the string differs from the last write.
 */
package com.dortedex.lib.timeline;

import android.os.Environment;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.TimeIntervalMarkers;
import com.dortedex.lib.timeline.content.UiTimebox;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the file axis-enable-appium-test exists on external storage, the state of the timeline is exposed
 * as JSON in the TimelineView content description for UI test automation. The file is checked once.
 */
class TestDebugSupport {

	private static TestDebugSupport instance;
	private boolean activate;
	/**
	 * Starts empty, which no JSON object string equals, so the first update always writes.
	 */
	private String lastJsonTag = "";
	private TimelineView lastTimelineView;

	private TestDebugSupport() {
		File enableTest = new File(Environment.getExternalStorageDirectory(), "axis-enable-appium-test");
		if (enableTest.exists()) {
			activate = true;
			AxisLog.enable();
			AxisLog.d("TestDebugSupport is enabled");
		}
	}

	static TestDebugSupport getInstance() {
		if (instance == null) {
			instance = new TestDebugSupport();
		}
		return instance;
	}

	void updateViewTag(TimelineView timelineView, TimeDefinition timeDefinition,
			TimeIntervalMarkers timeIntervalMarkers, List<UiTimebox> timeboxes, boolean punchInOutMode) {
		if (!activate) {
			return;
		}

		try {
			JSONObject json = new JSONObject();
			json.put("centerTime", timeDefinition.getCenterTimeMillis());
			json.put("labels", new JSONArray(timeIntervalMarkers.getLabels()));
			JSONArray timeboxArray = new JSONArray();
			for (UiTimebox uiTimebox : timeboxes) {
				JSONObject timeboxJson = new JSONObject();
				timeboxJson.put("start", uiTimebox.start);
				timeboxJson.put("end", uiTimebox.end);
				timeboxJson.put("status", uiTimebox.getStatus().name());
				timeboxJson.put("events", uiTimebox.getUiEvents().size());
				timeboxArray.put(timeboxJson);
			}
			json.put("timeboxes", timeboxArray);
			json.put("punchInOutMode", punchInOutMode);
			// Punch times are added only in punch mode; otherwise these keys are absent from the
			// JSON.
			if (punchInOutMode) {
				json.put("punchInTime", timeDefinition.getPunchInTimeMillis());
				json.put("punchOutTime", timeDefinition.getPunchOutTimeMillis());
			}

			String jsonTag = json.toString();
			// A new view or a changed string triggers a write, so a view seen for the first time
			// gets the tag even when the text equals the last one.
			if (lastTimelineView != timelineView || !lastJsonTag.equals(jsonTag)) {
				timelineView.setContentDescription(jsonTag);
				lastTimelineView = timelineView;
				lastJsonTag = jsonTag;
			}
		} catch (JSONException e) {
			// On failure only a warning is logged, and the remembered view and tag stay unchanged.
			AxisLog.w("JSONException");
		}
	}
}
