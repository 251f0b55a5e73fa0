package com.braronex.sync;

/** Well-known sync event types. Other string ids may be registered directly. */
public enum SyncType {

    /**
     * These ids are the type strings other servers match on. Changing one breaks delivery between
     * servers using different ids.
     */
    PUNISHMENT_ISSUED("punishment_issued"),
    PUNISHMENT_REVOKED("punishment_revoked"),
    NOTIFICATION("notification"),
    STAFF_BROADCAST("staff_broadcast");

    private final String id;

    SyncType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
