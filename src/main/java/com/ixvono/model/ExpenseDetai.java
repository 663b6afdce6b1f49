/*
 * Describes one line of an expense claim: its ids, numeric type, linked trip number, fee detail
 * and amount, each kept as given with no parsing. Only travelTitle can be set through a method
 * here.
 */
package com.ixvono.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the default one derived from the class structure applies,
 * and changing the fields changes it.
 */
public class ExpenseDetai implements Serializable {
    private String id;
    private String expenseId;//报销单号
    private int expenseType;//报销类型
    private String businesstripNo;// 差旅单号
    private String feeDetail;//费用明细
    private String fee;//费用
    private String travelTitle;

    public void setTravelTitle(String travelTitle){this.travelTitle = travelTitle;}

    public String getTravelTitle(){return travelTitle;}

    public String getId() {
        return id;
    }

    public String getExpenseId() {
        return expenseId;
    }

    public int getExpenseType() {
        return expenseType;
    }

    public String getBusinesstripNo() {
        return businesstripNo;
    }

    public String getFeeDetail() {
        return feeDetail;
    }

    public String getFee() {
        return fee;
    }

    @Override
    public String toString() {
        return "ExpenseDetai{" +
                "id='" + id + '\'' +
                ", expenseId='" + expenseId + '\'' +
                ", expenseType='" + expenseType + '\'' +
                ", businesstripNo='" + businesstripNo + '\'' +
                ", feeDetail='" + feeDetail + '\'' +
                ", fee='" + fee + '\'' +
                ", travelTitle='" + travelTitle + '\'' +
                '}';
    }
}
