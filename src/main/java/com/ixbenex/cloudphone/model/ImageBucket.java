/*
 * Groups media images under one bucket name with an image count.
 */
package com.ixbenex.cloudphone.model;

import java.util.List;

/**
 * 媒体库照片文件夹类
 * 
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
