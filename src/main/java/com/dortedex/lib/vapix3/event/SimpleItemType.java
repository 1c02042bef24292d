package com.dortedex.lib.vapix3.event;

/**
 * Value type of a simple item in an event message. Items compare it by reference. No item is built
 * in this code, so no type is named yet.
 */
public enum SimpleItemType {
}
