package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.cloud.CloudState;
import standin.xmpp.Xml;

/**
 * Stand-in for a Linkus Wi-Fi device (not a real one): it holds its TR-069 parameters and
 * answers the CWMP calls the app makes (Get/SetParameterValues, Reboot, FactoryReset, Download),
 * and tells its users of changes with Informs (ConfigChanged, Alarm) through whoever listens in
 * {@link CloudState#deviceEvents} (the XMPP server, LAN connections).
 */
public final class Device {
    public static final String CWMP = "urn:dslforum-org:cwmp-1-0";
    public static final String QUERY_NS = "urn:linkus:cwmprpc";
    static final String VERSION = "Device.DeviceInfo.SoftwareVersion", SLAVE_VERSION = "Device.SlaveDevice.SoftwareVersion",
            UPGRADE_STATUS = "Device.DeviceInfo.UpgradeStatus", UPGRADE_PROGRESS = "Device.DeviceInfo.UpgradeProgress";
    /** What SetParameterValues may change. */
    static final Set<String> WRITABLE = new HashSet<>(Arrays.asList("Device.FloorHeat.Switch", "Device.FloorHeat.WorkMode",
            "Device.FloorHeat.WeekDays", "Device.FloorHeat.CityId", "Device.FloorHeat.ResetMode", "D.Sjk.Mode", "D.Sjk.Ac.Qmode"));

    /** A call the device refuses, with the code the app gets. */
    public static final class Fault extends Exception {
        public final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final String lid;
    public final int devicetype;
    public final String deviceid, password;
    public final Map<String, String> params = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Whether it also answers on the LAN (the phone's network). */
    public volatile boolean local;
    public volatile String weixinTicket;
    private volatile boolean online = true;
    private final CloudState state;

    public Device(CloudState state, String lid, int devicetype, String deviceid, String password) {
        this.state = state;
        this.lid = lid;
        this.devicetype = devicetype;
        this.deviceid = deviceid;
        this.password = password;
        params.putAll(defaults());
        params.put(VERSION, "1.0.0");
        params.put(SLAVE_VERSION, "1.0.0");
    }

    private Map<String, String> defaults() {
        Map<String, String> d = new LinkedHashMap<>();
        byte[] h = md5(lid.getBytes(StandardCharsets.UTF_8));
        d.put("Device.DeviceInfo.Manufacturer", "Linkus stand-in");
        d.put("Device.DeviceInfo.ModelName", "LK-" + devicetype);
        d.put("Device.DeviceInfo.SerialNumber", deviceid);
        d.put(UPGRADE_STATUS, "0");
        d.put(UPGRADE_PROGRESS, "0");
        d.put("Device.WANDevice.1.WANWIFIInterfaceConfig.MACAddress",
                String.format("c4:cd:45:%02x:%02x:%02x", h[0] & 0xff, h[1] & 0xff, h[2] & 0xff));
        d.put("Device.WANDevice.1.WANWIFIInterfaceConfig.WifiLinkSsid", "home-wifi");
        d.put("Device.FloorHeat.Switch", "0");
        d.put("Device.FloorHeat.CurTemper", "20");
        d.put("Device.FloorHeat.WorkMode", "1");
        d.put("Device.FloorHeat.HeatStatus", "0");
        d.put("Device.FloorHeat.WeekDays", "{\"weekday\":\"12345\"}");
        d.put("Device.FloorHeat.CityId", "");
        d.put("Device.FloorHeat.ResetMode", "0");
        d.put("D.Sjk.Mode", "1");
        d.put("D.Sjk.Ac.Qmode", "1");
        return d;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
        for (CloudState.DeviceEvents e : state.deviceEvents) {
            e.presence(this);
        }
    }

    /**
     * Answers a CWMP query (the &lt;query&gt; element); returns the answer's RPC elements as XML.
     * What the call sets off (Informs, a reboot, a download) goes into then, to run once the
     * answer is on its way.
     */
    public synchronized String handle(Xml query, List<Runnable> then) throws Fault {
        StringBuilder out = new StringBuilder();
        for (Xml rpc : query.children) {
            switch (rpc.name) {
            case "GetParameterValues": {
                Map<String, String> values = new LinkedHashMap<>();
                for (Xml name : rpc.findAll("string")) {
                    // TR-069 answers a name it does not know with fault 9005, and expands a
                    // partial path ending in a dot to every parameter beneath it. This stub does
                    // neither: it matches exact names only and leaves any other name out of the
                    // list.
                    String value = params.get(name.text.trim());
                    if (value != null) {
                        values.put(name.text.trim(), value);
                    }
                }
                out.append(open("GetParameterValuesResponse")).append(parameterList(values)).append("</GetParameterValuesResponse>");
                break;
            }
            case "SetParameterValues": {
                Map<String, String> values = new LinkedHashMap<>();
                for (Xml struct : rpc.findAll("ParameterValueStruct")) {
                    String value = struct.childText("Value");
                    values.put(struct.childText("Name"), value == null ? "" : value);
                }
                // Under TR-069 a SetParameterValuesResponse Status is only 0 or 1, and a
                // non-writable parameter (9008) comes back as a fault. This stub puts 9008 in
                // Status instead; as with that fault, none of the values are applied.
                int status = WRITABLE.containsAll(values.keySet()) ? 0 : 9008;
                if (status == 0) {
                    final Map<String, String> changed = apply(values);
                    if ("1".equals(values.get("Device.FloorHeat.ResetMode"))) {
                        changed.putAll(factoryReset());
                    }
                    then.add(() -> configChanged(changed));
                }
                out.append(open("SetParameterValuesResponse")).append("<Status>").append(status)
                        .append("</Status></SetParameterValuesResponse>");
                break;
            }
            case "Reboot":
                then.add(() -> new Thread(() -> {
                    setOnline(false);
                    pause(300);
                    setOnline(true);
                }, "reboot-" + lid).start());
                out.append(open("RebootResponse")).append("</RebootResponse>");
                break;
            case "FactoryReset": {
                final Map<String, String> changed = factoryReset();
                then.add(() -> configChanged(changed));
                out.append(open("FactoryResetResponse")).append("</FactoryResetResponse>");
                break;
            }
            case "Download": {
                final List<Xml> images = query.findAll("Download");
                boolean slave = rpc.childText("FileType") != null && rpc.childText("FileType").contains("SlaveDev");
                then.add(() -> new Thread(() -> download(images, slave), "download-" + lid).start());
                out.append(downloadResponse(slave ? 19801 : 9801, 0));
                return out.toString();
            }
            default:
                throw new Fault(-1010, "unsupported RPC " + rpc.name);
            }
        }
        return out.toString();
    }

    /** Something changed on the device itself (a knob, the room temperature): its users hear of it. */
    public void change(String name, String value) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put(name, value);
        configChanged(apply(values));
    }

    /** The device raises an alarm with this text. */
    public void alarm(String text) {
        push(open("Inform") + "<Reason>Alarm</Reason><Alarm><Text>"
                + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "</Text><Time>"
                + System.currentTimeMillis() / 1000 + "</Time></Alarm></Inform>");
    }

    private Map<String, String> apply(Map<String, String> values) {
        Map<String, String> changed = new LinkedHashMap<>();
        for (Map.Entry<String, String> v : values.entrySet()) {
            if (!v.getValue().equals(params.put(v.getKey(), v.getValue()))) {
                changed.put(v.getKey(), v.getValue());
            }
        }
        return changed;
    }

    /** Back to the defaults; the firmware stays. */
    private Map<String, String> factoryReset() {
        return apply(defaults());
    }

    private void configChanged(Map<String, String> changed) {
        if (!changed.isEmpty()) {
            push(open("Inform") + "<Reason>ConfigChanged</Reason>" + parameterList(changed) + "</Inform>");
        }
    }

    /** Fetches each image, checks its MD5, installs it; progress goes to the users as DownloadResponses. */
    private void download(List<Xml> images, boolean slave) {
        int base = slave ? 19800 : 9800;
        for (Xml image : images) {
            report(base + 1, 0);
            byte[] data;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(image.childText("URL")).openConnection();
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    in.transferTo(buf);
                    data = buf.toByteArray();
                }
            } catch (Exception e) {
                report(base, 0);
                return;
            }
            report(base + 1, 100);
            if (!hex(md5(data)).equalsIgnoreCase(String.valueOf(image.childText("MD5")).trim())) {
                report(base, 100);
                return;
            }
            report(base + 2, 100);
        }
        change(slave ? SLAVE_VERSION : VERSION, images.get(0).childText("Version"));
        report(slave ? 10000 : 0, 100);
    }

    private void report(int status, int progress) {
        params.put(UPGRADE_STATUS, String.valueOf(status));
        params.put(UPGRADE_PROGRESS, String.valueOf(progress));
        push(downloadResponse(status, progress));
    }

    private static String downloadResponse(int status, int progress) {
        return open("DownloadResponse") + "<Status>" + status + "</Status><Progress>" + progress + "</Progress></DownloadResponse>";
    }

    private void push(String rpc) {
        String query = "<query xmlns=\"" + QUERY_NS + "\">" + rpc + "</query>";
        for (CloudState.DeviceEvents e : state.deviceEvents) {
            e.push(this, query);
        }
    }

    static String open(String name) {
        return "<" + name + " xmlns=\"" + CWMP + "\">";
    }

    static String parameterList(Map<String, String> values) {
        StringBuilder b = new StringBuilder("<ParameterList>");
        for (Map.Entry<String, String> v : values.entrySet()) {
            b.append("<ParameterValueStruct><Name>").append(Xml.escape(v.getKey())).append("</Name><Value>")
                    .append(Xml.escape(v.getValue())).append("</Value></ParameterValueStruct>");
        }
        return b.append("</ParameterList>").toString();
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The JSON a QR code on the device carries (what DeviceQrInfo.parseWithJson reads). */
    public String qrText() {
        return "{\"LID\":\"" + lid + "\",\"devicetype\":" + devicetype + ",\"deviceid\":\"" + deviceid + "\",\"password\":\""
                + password + "\",\"extension\":\"\"}";
    }
}
