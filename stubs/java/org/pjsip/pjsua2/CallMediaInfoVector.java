package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): a vector of a call's media. */
public class CallMediaInfoVector extends java.util.ArrayList<CallMediaInfo> {
}
