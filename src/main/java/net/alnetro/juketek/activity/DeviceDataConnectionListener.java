/*
 * Listens to the XMPP connection and refreshes the data view only after a successful reconnect.
 * Close, error, countdown and failed-reconnect events are ignored, so the view keeps its state
 * until a reconnect succeeds.
 */
package net.alnetro.juketek.activity;

import org.jivesoftware.smack.ConnectionListener;

final class DeviceDataConnectionListener
    implements ConnectionListener
{
    final DeviceDataActivity activity;

    DeviceDataConnectionListener(DeviceDataActivity activity)
    {
        this.activity = activity;
    }

    public final void connectionClosed()
    {
    }

    public final void connectionClosedOnError(Exception exception)
    {
    }

    public final void reconnectingIn(int seconds)
    {
    }

    public final void reconnectionFailed(Exception exception)
    {
    }

    public final void reconnectionSuccessful()
    {
        activity.refreshView();
    }
}
