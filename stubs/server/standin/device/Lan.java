package standin.device;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import standin.cloud.CloudState;
import standin.xmpp.Xml;

/**
 * Stand-in for the phone's LAN (not a real network): the devices marked local answer the SDK's
 * search datagram on 127.0.0.1 and take CWMP calls over TCP, after the QR password, sending
 * their Informs back on the same connection (see README, "Wire formats"). {@link #start()} points the
 * SDK's LAN settings (system properties linkus.lan.host/port) at it.
 */
public final class Lan implements CloudState.DeviceEvents {
    private final CloudState state;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private final Map<Device, List<DataOutputStream>> connections = new ConcurrentHashMap<>();

    public Lan(CloudState state) {
        this.state = state;
        state.deviceEvents.add(this);
    }

    public void start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(0, lo);
        tcp = new ServerSocket(0, 50, lo);
        pointSdkHere();
        thread("lan-search", this::answerSearches);
        thread("lan-accept", this::accept);
    }

    /** System properties are JVM-wide while each Robolectric sandbox has its own stand-in. */
    public void pointSdkHere() {
        System.setProperty("linkus.lan.host", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("linkus.lan.port", String.valueOf(udp.getLocalPort()));
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void answerSearches() {
        byte[] buf = new byte[512];
        while (!udp.isClosed()) {
            try {
                DatagramPacket ask = new DatagramPacket(buf, buf.length);
                udp.receive(ask);
                if (!new String(ask.getData(), 0, ask.getLength(), StandardCharsets.UTF_8).contains("\"search\"")) {
                    continue;
                }
                for (Device d : state.devices.values()) {
                    if (d.local && d.isOnline()) {
                        byte[] answer = new JSONObject().put("LID", d.lid).put("devicetype", d.devicetype)
                                .put("deviceid", d.deviceid).put("port", tcp.getLocalPort()).toString()
                                .getBytes(StandardCharsets.UTF_8);
                        udp.send(new DatagramPacket(answer, answer.length, ask.getSocketAddress()));
                    }
                }
            } catch (Exception e) {
                // closed, or one bad datagram
            }
        }
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                thread("lan-device", () -> serve(s));
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** First frame {"LID","password"}, answered OK or DENIED; then one call per frame. */
    private void serve(Socket s) {
        Device device = null;
        DataOutputStream out = null;
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            JSONObject hello = new JSONObject(in.readUTF());
            device = state.devices.get(hello.getString("LID"));
            boolean ok = device != null && device.local && device.password.equals(hello.optString("password"));
            if (ok) {
                connections.computeIfAbsent(device, d -> new CopyOnWriteArrayList<>()).add(out);
            }
            send(out, ok ? "OK" : "DENIED");
            if (!ok) {
                return;
            }
            while (true) {
                Xml iq = Xml.parse(in.readUTF());
                List<Runnable> then = new ArrayList<>();
                String head = "<iq id=\"" + Xml.escape(iq.attr("id")) + "\" from=\"" + device.lid + "\" type=";
                try {
                    Xml query = iq.child("query");
                    String answer = device.handle(query == null ? new Xml("query") : query, then);
                    send(out, head + "\"result\"><query xmlns=\"" + Device.QUERY_NS + "\">" + answer + "</query></iq>");
                } catch (Device.Fault f) {
                    send(out, head + "\"error\"><error code=\"" + f.code + "\">" + Xml.escape(f.getMessage()) + "</error></iq>");
                }
                then.forEach(Runnable::run);
            }
        } catch (Exception e) {
            // the phone closed the connection
        } finally {
            if (device != null && connections.containsKey(device)) {
                connections.get(device).remove(out);
            }
        }
    }

    private static void send(DataOutputStream out, String frame) throws IOException {
        synchronized (out) {
            out.writeUTF(frame);
            out.flush();
        }
    }

    @Override
    public void push(Device device, String cwmpQuery) {
        for (DataOutputStream out : connections.getOrDefault(device, new ArrayList<>())) {
            try {
                send(out, "<iq type=\"set\" id=\"lan" + System.nanoTime() + "\" from=\"" + device.lid + "\">" + cwmpQuery + "</iq>");
            } catch (IOException e) {
                connections.get(device).remove(out);
            }
        }
    }

    @Override
    public void presence(Device device) {
    }
}
