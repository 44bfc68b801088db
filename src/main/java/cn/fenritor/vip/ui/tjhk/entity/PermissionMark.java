package cn.fenritor.vip.ui.tjhk.entity;

import java.io.Serializable;

/**
 * A permission request code (key) and whether it has been asked for ("1").
 */
public class PermissionMark implements Serializable {
    private String key;
    /**
     * Null until set; only "1" marks the permission as asked for.
     */
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
