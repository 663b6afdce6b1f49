package com.ixbenex.cloudphone.im.model;

import java.io.Serializable;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 手机版本
 * One released version, read by Jackson from the upgrade check reply or an upgrade order, and
 * passed to UpgradeActivity as a Serializable extra. ismust 0 means the update is forced;
 * filesize is the text of the byte count. Keys not used here are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TMobileVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String version;
    private int ismust;
    private String remark;
    private String filesize;
    private String releasepath;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getIsmust() {
        return ismust;
    }

    public void setIsmust(int ismust) {
        this.ismust = ismust;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getReleasepath() {
        return releasepath;
    }

    public void setReleasepath(String releasepath) {
        this.releasepath = releasepath;
    }
}
