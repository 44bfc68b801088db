/*
 * Callback reporting, as a boolean, whether a file download succeeded.
 */
package cn.fenritor.vip.ui.tjhk.utils.fileutiles;

public interface DownSuccessImpl {
    void isDownLoadSuccess(boolean isok);
}
