package com.elravo.conferencedriver.external;

import com.ixbenex.cloudphone.net.base.MD5_OA;

/**
 * Request parameter encoding, the same as the app's other query parameters:
 * base64Encode(encrypt(json)) is MD5_OA.setFromBASE64(MD5_OA.encrypt(json, "")).
 */
public class StringUtils {

    /**
     * @param source String 明文
     * @return String 密文 (hex)
     * @description MD5_OA加密, key ""
     */
    public static String encrypt(String source) {
        return new MD5_OA().encrypt(source, "");
    }

    /**
     * @param source String 待编码字符串
     * @return String base64编码结果
     * @description 对UTF-8字节做base64编码
     */
    public static String base64Encode(String source) {
        return new MD5_OA().setFromBASE64(source);
    }
}
