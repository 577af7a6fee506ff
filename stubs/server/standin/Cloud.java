package standin;

import standin.cloud.CloudState;
import standin.device.Lan;
import standin.http.HttpApiServer;
import standin.xmpp.XmppServer;

/**
 * Stand-in for the cloud that the app talks to (not the real cloud): an XMPP server and the
 * HTTP API, both on 127.0.0.1 with ports chosen at start, sharing one {@link CloudState}, and the
 * LAN the local devices answer on (its address goes into the SDK's settings at start).
 * One instance per JVM (per Robolectric sandbox), started on first use.
 */
public final class Cloud {
    private static Cloud instance;

    public final CloudState state;
    public final XmppServer xmpp;
    public final HttpApiServer http;
    public final Lan lan;

    private Cloud() throws Exception {
        state = new CloudState("cloud.test");
        xmpp = new XmppServer(state);
        xmpp.start(0);
        http = new HttpApiServer(state);
        http.start(0);
        lan = new Lan(state);
        lan.start();
    }

    public static synchronized Cloud get() {
        if (instance == null) {
            try {
                instance = new Cloud();
            } catch (Exception e) {
                throw new IllegalStateException("cloud stand-in did not start", e);
            }
        }
        instance.lan.pointSdkHere();
        return instance;
    }

    /** The value for the app's XMPP server setting: "127.0.0.1:port". */
    public String xmppHost() {
        return "127.0.0.1:" + xmpp.port();
    }

    /** The value for the app's HTTP server setting: "http://127.0.0.1:port". */
    public String httpBaseUrl() {
        return "http://127.0.0.1:" + http.port();
    }
}
