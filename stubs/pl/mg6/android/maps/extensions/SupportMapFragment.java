// Stand-in for the android-maps-extensions 2.x SupportMapFragment.
package pl.mg6.android.maps.extensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Its view is the stand-in map, made in onCreateView.
 */
public class SupportMapFragment extends Fragment {

	private MapView map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new MapView(getActivity());
		return map;
	}

	/**
	 * Null before onCreateView.
	 */
	public GoogleMap getExtendedMap() {
		return map;
	}
}
