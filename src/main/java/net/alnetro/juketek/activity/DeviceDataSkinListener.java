/*
 * Reacts to a skin selection only when the chosen skin's id equals the shown device's skinId, and
 * then reloads the skin on the UI thread; other skins are ignored.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.listener.OnSkinSelectedListener;

final class DeviceDataSkinListener
    implements OnSkinSelectedListener {
  final DeviceDataActivity activity;

  DeviceDataSkinListener(DeviceDataActivity deviceDataActivity)
  {
    activity = deviceDataActivity;
  }

  @Override
  public final void onSkinSelected(SkinInfo skinInfo)
  {
    if (skinInfo.skin_id == activity.device.skinId)
      activity.runOnUiThread(new DeviceDataSkinRefreshTask(this));
  }
}
