package com.zk.cmd.protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A generator's output: the command texts for one device, in sending order, with what the sender
 * needs to route them (module, serial number, immediacy, communication type, timeout) taken from
 * the CmdDigest, and whether the device is a child reached through a parent.
 */
public class CmdEgg {

    private String module;

    private String sn;

    private boolean imme;

    private CmdCommType commType;

    private short machineType;

    private Short timeout;

    private boolean child;

    private List<String> cmdList = new ArrayList<String>();

    public CmdEgg(CmdDigest digest) {
        this.module = digest.getModule();
        this.sn = digest.getSn();
        this.imme = digest.isImme();
        this.commType = digest.getCommType();
        this.machineType = digest.getMachineType();
        this.timeout = digest.getTimeout();
    }

    public CmdEgg(CmdDigest digest, Collection<String> cmds) {
        this(digest);
        addCmds(cmds);
    }

    /**
     * Appends a command; blank texts are dropped.
     */
    public CmdEgg addCmd(String cmd) {
        if (StringUtils.isNotBlank(cmd)) {
            cmdList.add(cmd);
        }
        return this;
    }

    public CmdEgg addCmds(Collection<String> cmds) {
        for (String cmd : cmds) {
            addCmd(cmd);
        }
        return this;
    }

    public String getModule() {
        return module;
    }

    public String getSn() {
        return sn;
    }

    public boolean isImme() {
        return imme;
    }

    public CmdCommType getCommType() {
        return commType;
    }

    public short getMachineType() {
        return machineType;
    }

    public Short getTimeout() {
        return timeout;
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public List<String> getCmdList() {
        return cmdList;
    }
}
