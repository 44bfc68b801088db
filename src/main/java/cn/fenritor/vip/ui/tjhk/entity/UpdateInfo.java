/*
 * Holds five strings, filled by the constructor and changeable through setters. isNeedForceUpdate
 * reads qzgx to decide whether the update is forced.
 */
package cn.fenritor.vip.ui.tjhk.entity;

public class UpdateInfo {
    private String gxsm;
    private String bbh;
    private String sts;
    private String qzgx;
    private String url;

    public UpdateInfo(String gxsm,String bbh,String sts,String qzgx,String url){
        this.gxsm=gxsm;
        this.bbh=bbh;
        this.sts=sts;
        this.qzgx=qzgx;
        this.url=url;
    }

    public String getGxsm() {
        return gxsm;
    }

    public void setGxsm(String gxsm) {
        this.gxsm = gxsm;
    }

    public String getBbh() {
        return bbh;
    }

    public void setBbh(String bbh) {
        this.bbh = bbh;
    }

    public String getSts() {
        return sts;
    }

    public void setSts(String sts) {
        this.sts = sts;
    }

    public String getQzgx() {
        return qzgx;
    }

    public void setQzgx(String qzgx) {
        this.qzgx = qzgx;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * True only when qzgx is exactly "0". Null or any other value gives false, and calling equals
     * on the literal keeps a null qzgx from throwing.
     */
    public boolean isNeedForceUpdate(){
        return "0".equals(qzgx);
    }
}
