package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): buddy settings. */
public class BuddyConfig {
}
