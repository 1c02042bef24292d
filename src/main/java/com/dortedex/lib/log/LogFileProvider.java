/*
 * Gives the log zip its own FileProvider subclass for content URIs.
 */
package com.dortedex.lib.log;

import android.support.v4.content.FileProvider;

public class LogFileProvider extends FileProvider {
}
