/*
 * Shows one skin's details: snapshot images, description and release time. The host can call
 * showDetail, setPager and setDownloadInfoView before or after the view is built. Each setter
 * stores its value and applies it only to views that already exist, and onCreateView replays the
 * stored values once the views are found. The snapshot strip is linked to the detail scroll view;
 * the setters hand the pager to the strip and the download area to the detail scroll view.
 */
package net.alnetro.juketek.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.SkinInfoDetail;
import net.alnetro.juketek.view.SkinMgrDetailShotHorSrcollView;
import net.alnetro.juketek.view.SkinMgrDetailSrcollView;
import net.alnetro.linkus.helper.DateUtils;
import net.alnetro.linkus.sdk.LinkusLogger;

public class SkinDetailFragment extends Fragment{
	private static LinkusLogger logger = LinkusLogger.getLogger(SkinDetailFragment.class.getName());
	private TextView descriptionView;
	private TextView timeView;
	private View rootView = null;
	private SkinMgrDetailSrcollView detailScroll;
	private SkinMgrDetailShotHorSrcollView shotScroll;
	// What the activity hands over before this view exists (the detail may load first) is applied
	// once the view is created.
	private SkinInfoDetail detail;
	private ViewPager pager;
	private View downloadInfoView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout root's layout params are not resolved against a
		// container.
		rootView = inflater.inflate(R.layout.fragment_skin_detail, null);
		detailScroll = (SkinMgrDetailSrcollView) rootView.findViewById(R.id.skin_detail_srcoll_view);
		shotScroll = (SkinMgrDetailShotHorSrcollView) rootView.findViewById(R.id.shot_hor_srcoll);
		// Must come after both lookups, because the snapshot strip is given the detail scroll
		// view.
		shotScroll.setDetailSrcollView(detailScroll);
		descriptionView = (TextView) rootView.findViewById(R.id.descript);
		timeView = (TextView) rootView.findViewById(R.id.time);
		// Replays values the host set before the view existed, now that the scroll views are
		// present.
		if (pager != null) {
			setPager(pager);
		}
		if (downloadInfoView != null) {
			setDownloadInfoView(downloadInfoView);
		}
		if (detail != null) {
			showDetail(detail);
		}
		return rootView;
	}
	
	/**
	 * Views may still be null if the fragment has not created its view yet; the detail is then
	 * shown when it is. Each update is guarded separately.
	 */
	public final void showDetail(SkinInfoDetail detail) {
		this.detail = detail;
		String[] imgs = detail.skin_snapshots;
		if (shotScroll != null) {
			shotScroll.setSnapshots(imgs);// 加载图片
			// invalidate asks the strip to redraw with the new snapshots.
			shotScroll.invalidate();
		}

		if (descriptionView != null)
			descriptionView.setText(detail.description);
		
		if (timeView != null) {
			try {
				// last_modify is parsed as a long; a bad value or a formatting error is logged,
				// and the time text is left unchanged.
				String time = DateUtils.formatDateTime(Long.valueOf(detail.last_modify));
				timeView.setText(getString(R.string.release_time) + time);
			} catch (Exception e) {
				logger.e(e);
			}
		}
	}
	
	/**
	 * 设置viewpager供SkinMgrDetailShotHorSrcollView控制
	 */
	public final void setPager(ViewPager pager) {
		this.pager = pager;
		if (shotScroll != null)
			this.shotScroll.setViewPager(pager);
	}
	
	/**
	 * 设置下载点击区域
	 * 
	 * @param view
	 */
	public final void setDownloadInfoView(View view) {
		this.downloadInfoView = view;
		if (detailScroll != null)
			this.detailScroll.setDonwloadInfoView(view);
	}
	
}
