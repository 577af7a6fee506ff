/*
 * Lets the user choose the auto-lock delay from the autolock_delay integer array. onCreate
 * inflates one row per value, uses the value itself as the row's view id, and keeps itemViews as a
 * map from value to row. highlightDelay shows the enter_img marker only on the row whose value
 * equals the chosen delay, and records that value in selectedDelay. The choice is written to
 * AccountManager only when leaving through handleBack, and only if it differs from the stored one.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.alnetro.juketek.R;
import net.alnetro.juketek.util.AccountManager;

public class AutolockSettingActivity extends BaseActivity {
    private int[] delayValues;
    private LinearLayout delayList;
    private LayoutInflater inflater;
    private HashMap<Integer, View> itemViews;
    /**
     * Starts as the stored delay and changes only when highlightDelay finds a row with that value.
     */
    int selectedDelay;
    private View.OnClickListener itemClickListener = new AutolockOptionClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autolock_setting);
        initTitleBar();
        setTitleResource(R.string.autolock);

        delayValues = getResources().getIntArray(R.array.autolock_delay);
        delayList = (LinearLayout) findViewById(R.id.autolock_delay_list);
        inflater = LayoutInflater.from(getApplicationContext());
        selectedDelay = AccountManager.getInstance().getAutoLockDelay();

        if (delayValues != null) {
            boolean hasDivider = false;
            itemViews = new HashMap<Integer, View>();
            for (int i = 0; i < delayValues.length; i++) {
                RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.item_autolock, null);
                // The delay doubles as the view id. If the array held the same value twice, the
                // later row would replace the earlier one in itemViews, and the earlier row's
                // marker would never change.
                item.setId(delayValues[i]);

                item.setOnClickListener(itemClickListener);
                ((TextView) item.findViewById(R.id.item_title)).setText(delayValues[i] + getString(R.string.minutes));
                itemViews.put(delayValues[i], item);
                delayList.addView(
                        item,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                                R.dimen.title_height)));

                // 分隔线
                View divider = new View(getApplicationContext());
                divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                        .getDimensionPixelSize(R.dimen.divider)));
                divider.setBackgroundColor(getResources().getColor(R.color.divider_line));
                // Dividers go only between rows, so three values give two dividers. The divider
                // built on the last pass is discarded.
                hasDivider = i != delayValues.length - 1;
                if (hasDivider) {
                    delayList.addView(divider);
                }
            }

            // If the stored delay is not in the array, no row shows the marker.
            highlightDelay(selectedDelay);
        }
    }

    void highlightDelay(int delay) {
        if (itemViews != null) {
            Set<Integer> keys = itemViews.keySet();
            Iterator<Integer> it = keys.iterator();
            Integer key;
            while (it.hasNext()) {
                key = it.next();
                // key is an Integer and delay is an int, so this comparison unboxes key and
                // compares numbers, not object references.
                if (key == delay) {
                    selectedDelay = delay;
                    itemViews.get(key).findViewById(R.id.enter_img).setVisibility(View.VISIBLE);
                } else {
                    itemViews.get(key).findViewById(R.id.enter_img).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected final void handleBack() {
        // Skips the write when the value is unchanged.
        if (AccountManager.getInstance().getAutoLockDelay() != selectedDelay) {
            AccountManager.getInstance().setAutoLockDelay(selectedDelay);
        }
        super.handleBack();
    }

    @Override
    public final void onRetry() {
    }
}
