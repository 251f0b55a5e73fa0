/*
 * Ten categories that audit entries are filed under, such as JOIN, QUIT and DEATH.
 */
package com.braronex.model;

/** Audit log categories. */
public enum LogCategory {
    COMMAND, JOIN, QUIT, INVENTORY, PUNISHMENT, ECONOMY, TELEPORT, STAFF, DEATH, ROLLBACK
}
