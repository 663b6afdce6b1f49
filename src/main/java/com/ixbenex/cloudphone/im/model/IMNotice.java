package com.ixbenex.cloudphone.im.model;

/**
 * 公告通知: the title, time and web page path that IMParser reads from a notice body.
 */
public class IMNotice {

    private String title;
    private String time;
    private String webshowpath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWebshowpath() {
        return webshowpath;
    }

    public void setWebshowpath(String webshowpath) {
        this.webshowpath = webshowpath;
    }
}
