/*
 * Posted to the UI thread by the skin listener; it reloads the data activity's skin.
 */
package net.alnetro.juketek.activity;

final class DeviceDataSkinRefreshTask
    implements Runnable
{
    final DeviceDataSkinListener listener;

    DeviceDataSkinRefreshTask(DeviceDataSkinListener deviceDataSkinListener)
    {
        listener = deviceDataSkinListener;
    }

    public final void run()
    {
        listener.activity.loadSkin();
    }
}
