/*
 * Bundles the full view of one approval: the approver list, the request as an ApplyInfo, pictures,
 * expense lines, a withdraw flag and a next approver that may be null. Every referenced model type
 * implements Serializable, so the whole object graph can be serialized together.
 */
package com.ixvono.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ApproveResult implements Serializable {
    private static final long serialVersionUID = 10002L;
    private ArrayList<Processor> flowSeq;//审批人列表
    private ApplyInfo flowInfo;//审批信息
    private int canWithdraw;//是否可撤回
    private ArrayList<Picture> picList;//图片列表

    private String workflowType;//审批类型

    private ArrayList<ExpenseDetai> expenseDetailList;//报销明细列表
    private Processor nextProcessor;//下一节点审核者信息(可为空)

    /**
     * Getters return the stored lists themselves, so changes made through them alter this object.
     */
    public ArrayList<Processor> getFlowSeq() {
        return flowSeq;
    }

    public ArrayList<Picture> getPicList() {
        return picList;
    }

    public ApplyInfo getFlowInfo() {
        return flowInfo;
    }

    public int getCanWithdraw() {
        return canWithdraw;
    }

    public Processor getNextProcessor() {
        return nextProcessor;
    }

    public void setFlowSeq(ArrayList<Processor> flowSeq) {
        this.flowSeq = flowSeq;
    }

    public void setFlowInfo(ApplyInfo flowInfo) {
        this.flowInfo = flowInfo;
    }

    public void setCanWithdraw(int canWithdraw) {
        this.canWithdraw = canWithdraw;
    }

    public void setPicList(ArrayList<Picture> picList) {
        this.picList = picList;
    }

    /**
     * Returns expenseDetailList; this class has no setter for it, for workflowType or for
     * nextProcessor.
     */
    public ArrayList<ExpenseDetai> getExpenseDetai() {
        return expenseDetailList;
    }

    public String getWorkflowType() {
        return workflowType;
    }

    @Override
    public String toString() {
        // Leaves out workflowType and nextProcessor.
        return "ApproveResult{" +
                "flowSeq=" + flowSeq +
                ", flowInfo=" + flowInfo +
                ", canWithdraw=" + canWithdraw +
                ", picList=" + picList +
                ", expenseDetai=" + expenseDetailList +
                '}';
    }
}
