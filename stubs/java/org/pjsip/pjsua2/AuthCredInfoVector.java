package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): a vector of credentials. */
public class AuthCredInfoVector extends java.util.ArrayList<AuthCredInfo> {
}
