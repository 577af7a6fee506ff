// Stand-in for SwipeBackLayout's SwipeBackActivity (me.imid.swipebacklayout), which is not on
// Maven Central. The app uses none of its members; it is the FragmentActivity base its screens
// extend.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

/**
 * No SwipeBackLayout is attached, so unlike the library an edge swipe does not close the screen.
 */
public class SwipeBackActivity extends FragmentActivity {
}
