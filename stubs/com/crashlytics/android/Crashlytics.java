// Stand-in for the crash-reporting kit's Crashlytics (its repository is not reachable): a kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
