package cn.fenritor.vip.ui.tjhk.libary.customcamera;

/**
 * One example card of the invoice scene: an image resource and its name.
 */
public class CameraExample {
    /**
     * A drawable resource id; it is 0 until set, and 0 is never a valid resource.
     */
    private int rid;
    private String name;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
