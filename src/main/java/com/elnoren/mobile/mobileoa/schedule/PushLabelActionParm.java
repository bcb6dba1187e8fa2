/*
 * Only labels has a getter, and it returns the very list given to setLabels, or null before that;
 * account and clientSource can only be set.
 */
package com.elnoren.mobile.mobileoa.schedule;

import java.util.List;

/**
 * The body of a label push: the account, the client source and the labels.
 */
public class PushLabelActionParm {

    private String account;
    private int clientSource;
    private List<ServerLabelData> labels;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public List<ServerLabelData> getLabels() {
        return labels;
    }

    public void setLabels(List<ServerLabelData> labels) {
        this.labels = labels;
    }
}
