package com.ixbenex.cloudphone.model;

/**
 * 媒体库照片项, the element type of ImageBucket.imageList. Nothing reads or fills its content.
 */
public class ImageItem {
}
