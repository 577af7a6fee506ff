package net.alnetro.juketek.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.alnetro.juketek.R;

/**
 * Comments tab of the skin detail. The cloud offers no skin comments, so it says there are none.
 */
public class SkinEvaluateFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built in code with no layout file; the fragment system attaches the returned
		// view itself.
		TextView emptyView = new TextView(getActivity());
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(R.string.no_data);
		return emptyView;
	}
}
