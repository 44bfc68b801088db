/*
 * Base support Fragment that holds shared public fields for subclasses and provides helpers to
 * start activities from the fragment, optionally finishing the host Activity afterward.
 */
package cn.fenritor.vip.ui.tjhk.libary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
	public String apptraveltype;
	public int height;
	public boolean isshow=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}

	public <T> void doActivity(Activity context, Class<T> c,boolean isFinish){
		Intent intent = new Intent(context,c);
		startActivity(intent);
		// finish is called only after startActivity, so the new screen is already launched when
		// the calling Activity closes.
		if(isFinish){
			context.finish();
		}
	}
	public void doActivity(Activity context, Intent i,boolean isFinish){
		startActivity(i);
		if(isFinish){
			context.finish();
		}
	}
	public <T> void doActivityForResult(Activity context, Class<T> c,int requestCode){
		Intent intent = new Intent(context,c);
		// Because the fragment starts it, the result is delivered to this fragment's
		// onActivityResult with the same requestCode.
		startActivityForResult(intent,requestCode);
	}
	public void doActivityForResult(Intent intent, int requestCode){
		startActivityForResult(intent,requestCode);
	}
}
