package org.acra;

/**
 * Stand-in for ACRA's interaction modes (org.acra; the served 4.5.0 has no NONE). NONE: a crash is
 * written to the save path and nothing is shown or sent.
 */
public enum ReportingInteractionMode {
	NONE
}
