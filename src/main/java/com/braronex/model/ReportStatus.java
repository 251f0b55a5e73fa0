/*
 * The lifecycle states of a report. Report.asClaimed sets CLAIMED and asClosed sets CLOSED.
 */
package com.braronex.model;

public enum ReportStatus { PENDING, CLAIMED, CLOSED }
