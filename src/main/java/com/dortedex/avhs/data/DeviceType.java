/*
 * Lists the device categories; UNKNOWN stands for any unrecognised type string.
 */
package com.dortedex.avhs.data;

public enum DeviceType {
	CAMERA, PACS, SPEAKER, NVR, NAS, UNKNOWN
}
