/*
 * Holds integer response codes; the request managers test resultCode against SUCCESS_0.
 */
package com.ixvono.net.base;

public class ResultCode {
	//上传图片成功响应码
	public static final int IMG_UPLOAD_SUCESS_200 = 200;
	//成功响应码
	public static final int SUCCESS_0 = 0;

	//系统异常
	public static final int ERR_9000 = 9000;
	
}
