/*
 * Pairs a TeachPlan with an OperationAuth; neither has a setter, so both are null unless filled by
 * reflection, and readers should check.
 */
package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.OperationAuth;

/**
 * A teach plan with what the user may do with it.
 */
public class TeachPlanData {

    private TeachPlan plan;
    private OperationAuth operation;

    public TeachPlan getPlan() {
        return plan;
    }

    public OperationAuth getOperation() {
        return operation;
    }
}
