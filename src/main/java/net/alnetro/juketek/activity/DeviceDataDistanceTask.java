/*
 * Reports one device distance to the page by calling JavaScript bLEDistanceUpdated with the
 * escaped device id and the distance as a quoted string. For a distance of 1.5f the second
 * argument is '1.5'. Nothing happens without a web view.
 */
package net.alnetro.juketek.activity;

final class DeviceDataDistanceTask
    implements Runnable
{
    final DeviceDataActivity activity;
    final float distance;
    final String deviceId;

    DeviceDataDistanceTask(DeviceDataActivity activity, String deviceId, float distance)
    {
        this.activity = activity;
        this.deviceId = deviceId;
        this.distance = distance;
    }

    public final void run()
    {
        if(activity.webView != null)
            activity.webView.loadUrl((new StringBuilder("javascript:bLEDistanceUpdated('")).append(escapeJs(deviceId)).append("', '").append(distance).append("')").toString());
    }

    private static String escapeJs(String s)
    {
        if(s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(Character.isLetterOrDigit(c) && c < 0x80 || c == ' ' || c == '-' || c == '_' || c == ':' || c == '.' || c == ',')
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int)c));
        }
        return sb.toString();
    }
}
