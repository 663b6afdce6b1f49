/*
 * Plain package-private holder pairing a URL string with start and end int positions.
 */
package com.ixbenex.cloudphone.util;

class LinkSpec {
    String url;
    int start;
    int end;
}
