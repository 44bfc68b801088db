package cn.fenritor.vip.ui.tjhk.libary.photo;

/**
 * One image of the device, known by its file path.
 */
public class Photo {
    private String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
