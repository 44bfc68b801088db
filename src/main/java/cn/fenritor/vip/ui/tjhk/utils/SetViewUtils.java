/*
 * Null-tolerant view helpers: one sets a TextView's text with a fallback, the other switches a
 * view between VISIBLE and GONE.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang.StringUtils;

public class SetViewUtils {
	
	public static boolean setView(TextView tv,String value) {
		return setView(tv,value,"");
	}
	
	/**
	 * Returns false only when tv is null; a blank value or the literal text "null" shows defaults
	 * instead, e.g. "null" with no default shows "".
	 */
	public static boolean setView(TextView tv,String value,String defaults) {
		if (tv == null)
			return false;
		else
			tv.setText((StringUtils.isNotBlank(value) && !"null".equals(value)) ? value : defaults);
		return true;
	}

	public static void setVisible(View view, boolean ishow) {
		if (view != null) {
			if (ishow) {
				view.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so a hidden view takes no layout space.
				view.setVisibility(View.GONE);
			}
		}
	}
}
