package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's overlay description (com.baidu.mapapi, not served). */
public abstract class OverlayOptions {
}
