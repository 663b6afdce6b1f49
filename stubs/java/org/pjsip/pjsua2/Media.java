package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): a medium of a call. */
public class Media {
}
