package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): a vector of strings. */
public class StringVector extends java.util.ArrayList<String> {
}
