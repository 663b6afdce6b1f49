/*
 * Orders FileInfo entries with directories before files, then by Name using case-sensitive
 * String.compareTo; only the sign of the ±1000 returns matters.
 */
package com.ixbenex.cloudphone.util;

import com.ixbenex.cloudphone.model.FileInfo;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo> {

    @Override
    public int compare(FileInfo oFile, FileInfo tFile) {
        if (oFile.IsDirectory && !tFile.IsDirectory) {
            return -1000;
        } else if (!oFile.IsDirectory && tFile.IsDirectory) {
            return 1000;
        }
        return oFile.Name.compareTo(tFile.Name);
    }

}
