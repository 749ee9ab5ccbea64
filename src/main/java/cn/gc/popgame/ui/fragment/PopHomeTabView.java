/*
 * Fragment that shows pop_home_layout; with a null root, the XML root's layout_ attributes are not
 * applied.
 */
package cn.gc.popgame.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gc.popgame.R;

public class PopHomeTabView extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pop_home_layout, null);
		return view;
	}

}
