package com.ixbenex.cloudphone.sync.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One synced department, read by Jackson from the "content" JSON of a department sync item
 * (DepartSyncSource); each property name is the JSON key and unknown keys are skipped. Only id
 * is an int: companyid, superiorid and sortnumber are text that PackageData parses, with an
 * empty value read as 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeptSyncBean {

    private int id;
    private String name;
    private String companyid;
    private String superiorid;
    private String deptnode;
    private String sortnumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getSuperiorid() {
        return superiorid;
    }

    public void setSuperiorid(String superiorid) {
        this.superiorid = superiorid;
    }

    public String getDeptnode() {
        return deptnode;
    }

    public void setDeptnode(String deptnode) {
        this.deptnode = deptnode;
    }

    public String getSortnumber() {
        return sortnumber;
    }

    public void setSortnumber(String sortnumber) {
        this.sortnumber = sortnumber;
    }
}
