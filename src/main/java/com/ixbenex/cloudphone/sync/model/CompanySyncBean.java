/*
 * Plain mutable holder for one company record in the sync model: an Integer id and six String
 * fields, each set and read only through its own setter and getter, with no validation, parsing or
 * conversion on the way in or out.
 */
package com.ixbenex.cloudphone.sync.model;

/**
 * Every field starts null and stays null until its setter runs, so readers must handle null; id is
 * a boxed Integer, so auto-unboxing an unset id into an int throws a NullPointerException.
 */
public class CompanySyncBean {

    private Integer id;
    private String number;
    private String switchboard;
    private String shortened;
    private String fulltitle;
    /**
     * opentime and openstate are kept as raw strings exactly as set; nothing here checks their
     * format or keeps them consistent with each other.
     */
    private String opentime;
    private String openstate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSwitchboard() {
        return switchboard;
    }

    public void setSwitchboard(String switchboard) {
        this.switchboard = switchboard;
    }

    public String getShortened() {
        return shortened;
    }

    public void setShortened(String shortened) {
        this.shortened = shortened;
    }

    public String getFulltitle() {
        return fulltitle;
    }

    public void setFulltitle(String fulltitle) {
        this.fulltitle = fulltitle;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getOpenstate() {
        return openstate;
    }

    public void setOpenstate(String openstate) {
        this.openstate = openstate;
    }
}
