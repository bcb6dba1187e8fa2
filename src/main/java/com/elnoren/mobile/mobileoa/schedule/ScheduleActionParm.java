/*
 * Mirrors the label push body with to-dos in place of labels; getTodos hands back the very list
 * given to setTodos, or null until then.
 */
package com.elnoren.mobile.mobileoa.schedule;

import java.util.List;

/**
 * The body of a to-do request: the account, the client source and the to-dos.
 */
public class ScheduleActionParm {

    private String account;
    private int clientSource;
    private List<ServerScheduleData> todos;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public List<ServerScheduleData> getTodos() {
        return todos;
    }

    public void setTodos(List<ServerScheduleData> todos) {
        this.todos = todos;
    }
}
