/*
 * Fetches resources over HTTPS: download reads a whole response into one string, and downFile
 * hands a response stream to FileUtil to be written to a file unless that file already exists. The
 * url field is overwritten by every call, so it only reflects the most recent request.
 */
package com.ixbenex.cloudphone.sync;

import com.ixbenex.cloudphone.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpDownLoader {
    private URL url = null;

    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try {
            url = new URL(urlStr);
            // The cast only succeeds for https URLs; any other scheme throws ClassCastException,
            // which the catch turns into an empty result.
            HttpsURLConnection urlConn = (HttpsURLConnection) url.openConnection();
            buffer = new BufferedReader(new InputStreamReader(
                    urlConn.getInputStream()));
            while ((line = buffer.readLine()) != null) {
                // Lines are appended without separators, so the line breaks of the response are
                // lost.
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return sb.toString();
    }

    /**
     * Returns 1 when the file is already present, 0 after writing it, and -1 when fetching or
     * writing fails.
     */
    public int downFile(String urlStr, String path, String fileName) {
        InputStream inputStream = null;
        int result = -1;
        try {
            FileUtil fileUtils = new FileUtil();
            // path and fileName are joined directly, so path must end with a separator.
            if (FileUtil.isFileExist(path + fileName)) {
                return 1;
            } else {
                inputStream = getInputStreamFromUrl(urlStr);
                File file = fileUtils.writeDataIntoSDCare(path, fileName,
                        inputStream);
                if (file == null) {
                    return result;
                }
            }
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    private InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException {
        url = new URL(urlStr);
        HttpsURLConnection urlConn = (HttpsURLConnection) url.openConnection();
        InputStream inputStream = urlConn.getInputStream();
        return inputStream;
    }
}
