/*
 * Lists stored alarm notifications in a pull-to-refresh list, whose adapter draws each alarm
 * together with the current roster items. alarms is filled a page at a time, with alarmCount used
 * as the query offset. AlarmLoadTask appends the next page, AlarmObserver merges newly stored
 * alarms at the top, and RosterObserver reloads the roster into the adapter. Both observers are
 * registered in onCreate and unregistered in onDestroy. Confirming the clear dialog deletes every
 * alarm through the content resolver and cancels all notifications.
 */
package net.alnetro.juketek.activity;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.AlarmListAdapter;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.AlarmInfoDao;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.db.tables.AlarmInfoTableColumns;
import net.alnetro.juketek.util.NotificationHelper;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusLogger;

public class NotifiActivity extends BaseActivity {

    private static LinkusLogger logger = LinkusLogger.getLogger(NotifiActivity.class
            .getName());

    private TextView emptyView;

    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private AlarmListAdapter adapter;

    private ArrayList<RosterItemDB> rosterItems;

    private ArrayList<AlarmInfo> alarms;
    private AlarmObserver alarmObserver;
    private RosterObserver rosterObserver;
    /**
     * Number of alarms loaded so far, used as the offset for the next queryPage; it starts at 0.
     */
    private int alarmCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifi);
        initTitleBar();
        setTitleResource(R.string.my_notification);
        setFunImage(R.drawable.ic_clean);
        funcButton.setOnClickListener(new NotifiClearClickListener(this));

        emptyView = (TextView) findViewById(R.id.no_notifi);
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.listview);
        pullRefreshList.setOnRefreshListener(new NotifiRefreshListener(this));

        // The DaoProvider return values are unused; the queries go through the static methods of
        // RosterItemDao and AlarmInfoDao.
        DaoProvider.getRosterDao();
        rosterItems = RosterItemDao.getAllRosterItems();
        DaoProvider.getAlarmInfoDao();
        // The first page is read at offset 0, and alarmCount is then set to its size.
        alarms = AlarmInfoDao.queryPage(alarmCount);
        alarmCount = alarms.size();
        if (alarms.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter = new AlarmListAdapter(this, rosterItems, alarms);
        listView = pullRefreshList.getRefreshableView();
        listView.setAdapter(adapter);
        listView.addHeaderView(LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.juke_common, null));

        // Handlers created here in onCreate belong to the main thread, so onChange runs where the
        // list and adapter may be touched.
        alarmObserver = new AlarmObserver(new Handler());
        // With notifyForDescendants set to true, changes to child URIs of these also trigger the
        // observers.
        getContentResolver().registerContentObserver(JuketekUris.alarmInfoIdUri, true,
                alarmObserver);

        rosterObserver = new RosterObserver(new Handler());
        getContentResolver().registerContentObserver(JuketekUris.rosterItemsIdUri, true,
                rosterObserver);
    }

    @Override
    protected void onDestroy() {
        if (alarmObserver != null) {
            getContentResolver().unregisterContentObserver(alarmObserver);
        }
        if (rosterObserver != null) {
            getContentResolver().unregisterContentObserver(rosterObserver);
        }
        super.onDestroy();
    }

    /**
     * Pulls in alarms no older than the newest one shown (alarm times are whole seconds, so one of
     * the same second may be new). This relies on the list being kept newest-first, with index 0 the latest.
     */
    public final class AlarmObserver extends ContentObserver {

        public AlarmObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            // With an empty list latestTime stays 0, so every alarm is fetched. If the newest
            // shown alarm has time 1000, "time >= 1000" returns it again plus newer ones. remove
            // drops any equal alarm already in the list, and removedCount keeps alarmCount from
            // counting it twice: 3 returned with 1 already shown adds 2.
            long latestTime = 0;
            if (!alarms.isEmpty()) {
                latestTime = alarms.get(0).time;
            }
            DaoProvider.getAlarmInfoDao();
            ArrayList<AlarmInfo> newAlarms = new ArrayList<AlarmInfo>();
            Cursor cursor = LinkusApplication.getInstance().getContentResolver()
                    .query(JuketekUris.alarmInfoUri,
                            AlarmInfoTableColumns
                                    .listColumns(AlarmInfoTableColumns.class), "time >= ?",
                            new String[] {
                                String.valueOf(latestTime)
                            }, "time desc");
            // A null cursor leaves newAlarms empty, so nothing changes.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        newAlarms.add(AlarmInfoDao.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            int removedCount = 0;
            for (AlarmInfo alarm : newAlarms) {
                if(alarms.remove(alarm)){
                    removedCount++;
                }
            }
            if (!newAlarms.isEmpty()) {
                alarmCount += newAlarms.size() - removedCount;
                alarms.addAll(0, newAlarms);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // The empty view is hidden only when new alarms arrived and the adapter
                    // exists.
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    public final class RosterObserver extends ContentObserver {

        public RosterObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            DaoProvider.getRosterDao();
            // Replaces the adapter's list reference directly before notifying it.
            rosterItems = RosterItemDao.getAllRosterItems();
            adapter.rosterItems = rosterItems;
            adapter.notifyDataSetChanged();
        }

    }

    final class AlarmLoadTask extends DataLoader {

        public AlarmLoadTask() {
            super(NotifiActivity.this);
        }

        @SuppressWarnings({
            "unchecked"
        })
        @Override
        protected final void onDataLoaded(Object result) {
            // This local shadows the field, so the activity's list is reached through
            // NotifiActivity.this.
            ArrayList<AlarmInfo> alarms = (ArrayList<AlarmInfo>) result;
            super.onDataLoaded(alarms);
            // The refresh indicator stops in both branches; an empty page only shows a
            // no-more-data toast.
            pullRefreshList.onRefreshComplete();
            if (alarms.isEmpty()) {
                showToast(R.string.no_more_data);
            } else {
                logger.i(alarms);
                alarmCount += alarms.size();
                NotifiActivity.this.alarms.addAll(alarms);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object loadData() {
            DaoProvider.getAlarmInfoDao();
            // The offset is alarmCount as read when the load runs.
            return AlarmInfoDao.queryPage(alarmCount);
        }

    }

    @Override
    public final void onRetry() {
    }

    @Override
    protected final void confirmMessageDialog() {
        super.confirmMessageDialog();
        DaoProvider.getAlarmInfoDao();
        // A null selection deletes every row under alarmInfoUri; the in-memory list is then
        // cleared to match.
        LinkusApplication
                .getInstance()
                .getContentResolver()
                .delete(JuketekUris.alarmInfoUri, null,
                        null);
        NotificationHelper.getInstance().cancelAllNotifications();
        alarms.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.VISIBLE);
    }
}
