/*
 * Serializable holder for two strings, hyid and clkid, each with a plain getter and setter. Both
 * start null and are never validated.
 */
package cn.fenritor.vip.ui.tjhk.entity;

import java.io.Serializable;

public class LoginResponse implements Serializable {
    private String hyid;
    private String clkid;

    public String getClkid() {
        return clkid;
    }

    public void setClkid(String clkid) {
        this.clkid = clkid;
    }

    public String getHyid() {
        return hyid;
    }

    public void setHyid(String hyid) {
        this.hyid = hyid;
    }
}
