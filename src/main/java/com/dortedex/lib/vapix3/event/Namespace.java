package com.dortedex.lib.vapix3.event;

/**
 * Namespace of an event topic. Topics compare it by reference. No topic is built in this code, so
 * no namespace is named yet.
 */
public enum Namespace {
}
