/*
 * Delivers one BLE value update to the page in the web view by calling its JavaScript
 * bLEValueUpdated with four single-quoted string arguments. Each argument is escaped first so it
 * cannot end its literal, and nothing happens while the web view is null.
 */
package net.alnetro.juketek.activity;

final class DeviceDataBleValueTask
    implements Runnable
{
    final DeviceDataActivity activity;
    final String address;
    final String serviceUuid;
    final String characteristicUuid;
    final String value;

    DeviceDataBleValueTask(DeviceDataActivity activity, String address, String serviceUuid, String characteristicUuid, String value)
    {
        this.activity = activity;
        this.address = address;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.value = value;
    }

    public final void run()
    {
        if(activity.webView != null)
            activity.webView.loadUrl((new StringBuilder("javascript:bLEValueUpdated('")).append(escapeJs(address)).append("','").append(escapeJs(serviceUuid)).append("','").append(escapeJs(characteristicUuid)).append("','").append(escapeJs(value)).append("')").toString());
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
