/*
 * Shows downloadable skins and hands each row's state and actions to the SkinManager singleton.
 * getView builds or reuses a SkinManager.DownloadViewHolder, lets SkinManager bind it to the skin,
 * and shows the arrow for the default skin. startDownload and cancelDownload forward the row's
 * holder and skin to SkinManager; the download start also passes the handler supplied at
 * construction.
 */
package net.alnetro.juketek.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.skin.SkinManager;

public final class SkinDownloadAdapter extends BaseAdapter {

	private Context context;
	private SkinManager downloadHelper;
	/**
	 * Starts as an empty list, and a null argument keeps it empty, so getCount can always call
	 * size().
	 */
	private ArrayList<SkinInfo> skins = new ArrayList<SkinInfo>();
	private Handler handler;

	public SkinDownloadAdapter(Context context, ArrayList<SkinInfo> skins, Handler handler) {
		this.context = context;
		if (skins != null) {
			this.skins = skins;
		}
		this.handler = handler;
		this.downloadHelper = SkinManager.getInstance();
	}

	@Override
	public int getCount() {
		return skins.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null instead of throwing. For 3 skins, position 3
		// returns null, and getView then leaves the row unbound.
		if (skins != null && skins.size() > position) {
			return skins.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SkinManager.DownloadViewHolder holder = null;
		// A new row collects all its subviews into the holder once and stores it as the tag. A
		// recycled row reads the holder back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_skin_download, null);
			holder = new SkinManager.DownloadViewHolder();
			holder.root = convertView.findViewById(R.id.download_layout);
			holder.iconView = (ImageView) convertView.findViewById(R.id.item_img);
			holder.actionButton = (Button) convertView.findViewById(R.id.download_btn);
			holder.nameText = (TextView) convertView.findViewById(R.id.skin_name);
			holder.hintView = (TextView) convertView.findViewById(R.id.new_text);
			holder.versionText = (TextView) convertView.findViewById(R.id.version_text);
			holder.sizeRow = convertView.findViewById(R.id.size_line);
			holder.sizeText = (TextView) convertView.findViewById(R.id.size_text);
			holder.speedRow = convertView.findViewById(R.id.speed_line);
			holder.speedText = (TextView) convertView.findViewById(R.id.speed_text);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.online_icon);
			convertView.setTag(holder);
		} else {
			holder = (SkinManager.DownloadViewHolder) convertView.getTag();
		}
		SkinInfo item = (SkinInfo) getItem(position);
		if (item != null) {
			// SkinManager fills the holder for this skin. Only the arrow visibility is decided
			// here, from isDefault.
			downloadHelper.bind(holder, item);
			if (item.isDefault) {
				holder.arrowView.setVisibility(View.VISIBLE);
			}else{
				holder.arrowView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it change what the
	 * adapter shows.
	 */
	public ArrayList<SkinInfo> getSkins() {
		return skins;
	}

	/**
	 * The holder must be the one bound to this skin's row, because SkinManager receives both
	 * together with the handler.
	 */
	public void startDownload(SkinManager.DownloadViewHolder holder, SkinInfo skin){
		downloadHelper.postBind(handler, holder, skin);
	}
	
	/**
	 * After SkinManager deletes the skin for this row, the arrow is hidden whatever isDefault
	 * says. It stays hidden until getView binds the row again.
	 */
	public void cancelDownload(SkinManager.DownloadViewHolder holder, SkinInfo skin){
		downloadHelper.deleteSkin(holder, skin);
		holder.arrowView.setVisibility(View.GONE);
	}
	
}
