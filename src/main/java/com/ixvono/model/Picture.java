/*
 * Holds an image reference, pic, and an optional srcPic that only the two-argument constructor or
 * setSrcPic assigns, so it can be serialized with approval data.
 */
package com.ixvono.model;

import java.io.Serializable;

public class Picture implements Serializable {
    private String pic;
    private String srcPic;

    public Picture(String pic){
        this.pic = pic;
    }
    public Picture(String pic,String srcPic){
        this.pic = pic;
        this.srcPic = srcPic;
    }

    public Picture(){}

    public String getPic() {
        return pic;
    }
    /**
     * No constructor or setter assigns msgId, and toString omits it.
     */
    private String msgId;
    public String getMsgId() {
        return msgId;
    }

    public String getSrcPic() {
        return srcPic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSrcPic(String srcPic) {
        this.srcPic = srcPic;
    }

    @Override
    public String toString() {
        return "Picture{" +
                "pic='" + pic + '\'' +
                ", srcPic='" + srcPic + '\'' +
                '}';
    }
}
