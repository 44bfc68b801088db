/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package cn.fenritor.vip.ui.tjhk;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE="cn.fenritor.vip.ui.tjhk.permission.JPUSH_MESSAGE";
    }
}
