package com.dortedex.avhs.data;

/**
 * Where a recording is stored, from the type code in its event id (see EventUtil).
 */
public enum StorageType {
    CLOUD,
    EXTERNAL,
    EDGE,
    UNKNOWN
}
