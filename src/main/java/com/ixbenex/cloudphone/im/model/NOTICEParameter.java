/*
 * Codes for notice type and for whether a notice targets the enterprise, a department or a group.
 */
package com.ixbenex.cloudphone.im.model;

public interface NOTICEParameter {
    public int NOTICE_TYPE_MESSAGE = 0;
    public int NOTICE_TYPE_FILE = 1;
    public int NOTICE_ISDEPT_ENTERPRISE = 0;
    public int NOTICE_ISDEPT_DEPT = 1;
    public int NOTICE_ISDEPT_GROUP = 2;
}
