/*
 * A mutable pair of command number and result code exchanged with the projector PC, with plain
 * getters and setters and no checks on either value.
 */
package com.elnoren.mobile.projector.pptprojector.bean;

/**
 * A command exchanged with the projector PC: its number and, in the PC's answer, the result code
 * (0x0101 for success).
 */
public class Cmd {

    private int cmd;
    private int result;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
