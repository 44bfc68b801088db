/*
 * Serializable bean for one picture record: three strings, a boxed Boolean flag and an int
 * rotation, all read and written through plain accessors with no checks.
 */
package cn.fenritor.vip.ui.tjhk.entity;

import java.io.Serializable;

public class SceneryDetailsPicture implements Serializable {
    private String tpdz;
    private String tplx;
    private String tpmc;
    /**
     * Boxed, so it stays null until set, and unboxing the result of getBaseData into a boolean
     * then throws.
     */
    private Boolean isBaseData;
    /**
     * Defaults to 0 and is stored as given, with no range enforced.
     */
    private int rotate;/*旋转角度*/

    public Boolean getBaseData() {
        return isBaseData;
    }

    public void setBaseData(Boolean baseData) {
        isBaseData = baseData;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public String getTplx() {
        return tplx;
    }

    public void setTplx(String tplx) {
        this.tplx = tplx;
    }

    public String getTpmc() {
        return tpmc;
    }

    public void setTpmc(String tpmc) {
        this.tpmc = tpmc;
    }

    public String getTpdz() {
        return tpdz;
    }

    public void setTpdz(String tpdz) {
        this.tpdz = tpdz;
    }
}
