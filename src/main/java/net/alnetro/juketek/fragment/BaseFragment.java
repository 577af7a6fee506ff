/*
 * Gives the app's fragments a shared base. It shows toasts only while a resumed flag is set, and
 * it starts activities with a slide-left transition. onResume sets the flag and onStop clears it.
 * showError turns a LinkusException into text through ErrorMessages before showing it, and a null
 * exception shows nothing.
 */
package net.alnetro.juketek.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.app.ErrorMessages;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;

public abstract class BaseFragment extends Fragment {

    private static LinkusLogger logger = LinkusLogger
            .getLogger(BaseFragment.class.getSimpleName());

    /**
     * Starts true, so a toast asked for before the first onResume still shows. It goes false only
     * in onStop, so a paused but not yet stopped fragment still shows toasts.
     */
    public boolean resumed = true;

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        resumed = false;
    }

    public final void showToast(int resId) {
        if (resumed) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showError(LinkusException e) {
        if (e != null) {
            String error = ErrorMessages.describeError(e, getActivity());
            if (resumed) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    public final void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        // Runs right after the start call so the transition applies to the activity just launched.
        // getActivity() is dereferenced, so the fragment must be attached.
        getActivity().overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }

    public final void startActivityForResultWithAnim(Intent intent,
                                                     int requestCode) {
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }

}
