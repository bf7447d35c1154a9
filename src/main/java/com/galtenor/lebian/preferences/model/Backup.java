package com.galtenor.lebian.preferences.model;

/**
 * Backup attributes of stored preferences.
 */
public class Backup {

    /**
     * UNDEFINED leaves the attribute off; USER marks user data to back up; SYSTEM marks data kept
     * out of the backup.
     */
    public enum Type {
        UNDEFINED, USER, SYSTEM
    }
}
