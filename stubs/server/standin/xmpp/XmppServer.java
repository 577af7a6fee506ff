/*
 * Runs a loopback XMPP-style server: one accept thread starts a daemon Session thread per socket,
 * and each Session parses stanzas into Xml and dispatches them to login, cloud requests, device
 * IQs or routing to other sessions. CloudState is shared by all sessions and calls push and
 * presence back when a device changes. Cloud requests run while holding the lock on state, and the
 * pushes they cause are queued in a list and run only after the result IQ is sent.
 */
package standin.xmpp;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;

import standin.cloud.CloudState;
import standin.cloud.CloudState.Account;
import standin.cloud.CloudState.Invitation;
import standin.cloud.CloudState.RosterEntry;
import standin.device.Device;

/**
 * Stand-in for the cloud's XMPP server (not a real one): plain TCP on 127.0.0.1, non-SASL login
 * (jabber:iq:auth, no TLS) of the accounts in {@link CloudState}, one session per account (a
 * second login ends the first with a conflict stream error), the roster with the attributes the
 * app reads, presence and IQ/message routing between users and the simulated devices, and the
 * SDK's own requests in urn:linkus:cloud (see README, "Wire formats").
 */
public final class XmppServer implements CloudState.DeviceEvents {
    static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    static final String CLOUD_NS = "urn:linkus:cloud";
    static final String DEVICE_RESOURCE = "/device";

    private final CloudState state;
    private ServerSocket server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    /** A request the cloud turns down, with the code the app gets. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public XmppServer(CloudState state) {
        this.state = state;
        state.deviceEvents.add(this);
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread st = new Thread(new Session(s), "xmpp-session");
                    st.setDaemon(true);
                    st.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "xmpp-accept");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Whether the account has a session. */
    public boolean isOnline(String uid) {
        return sessions.containsKey(uid);
    }

    /** Cuts the account's connection as a lost network would: no stream end. */
    public void drop(String uid) {
        Session s = sessions.get(uid);
        if (s != null) {
            s.close();
        }
    }

    /** The cloud's own notice to an account: an alarm Inform from system@messages.example. */
    public void systemAlarm(String uid, String text) {
        Account a = state.accounts.get(uid);
        if (a != null) {
            sendTo(a, "<iq type=\"set\" id=\"sys" + ids.incrementAndGet() + "\" from=\"system@messages.example\" to=\"$TO\">"
                    + "<query xmlns=\"" + Device.QUERY_NS + "\"><Inform xmlns=\"" + Device.CWMP + "\"><Reason>Alarm</Reason><Alarm><Text>"
                    + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "</Text><Time>"
                    + System.currentTimeMillis() / 1000 + "</Time></Alarm></Inform></query></iq>");
        }
    }

    // ---- pushes ----

    private void sendTo(Account a, String stanza) {
        Session s = sessions.get(a.uid);
        if (s != null && s.jid != null) {
            s.send(stanza.replace("$TO", s.jid));
        }
    }

    /** A cloud push to the account, kept for its next session when it is not on line. */
    private void pushCloud(Account a, Xml query, boolean keep) {
        Session s = sessions.get(a.uid);
        if (s != null && s.jid != null) {
            s.send(new Xml("iq").attr("type", "set").attr("id", "push" + ids.incrementAndGet()).attr("to", s.jid).add(query) + "");
        } else if (keep) {
            a.pending.add(query.toString());
        }
    }

    private Xml item(String lid, RosterEntry e) {
        Xml item = new Xml("item").attr("jid", lid);
        if (e == null) {
            return item.attr("subscription", "remove");
        }
        item.attr("name", e.name).attr("subscription", "both").attr("auth", e.auth).attr("avatar", e.avatar);
        Account owner = state.ownerOf(lid);
        if (e.auth != 1 && owner != null) {
            item.attr("owner", owner.uid);
        }
        for (String g : e.groups) {
            item.add(new Xml("group").text(g));
        }
        return item;
    }

    /** Roster push of one entry (null: removed), then the device's presence if it was added. */
    private void pushRoster(Account a, String lid, RosterEntry e) {
        pushCloud(a, new Xml("query", CLOUD_NS).attr("action", "roster").add(item(lid, e)), false);
        Device d = state.devices.get(lid);
        Session s = sessions.get(a.uid);
        if (e != null && d != null && d.isOnline() && s != null && s.available) {
            sendTo(a, "<presence from=\"" + lid + DEVICE_RESOURCE + "\" to=\"$TO\"/>");
        }
    }

    @Override
    public void push(Device device, String cwmpQuery) {
        for (Account a : state.accounts.values()) {
            if (a.roster.containsKey(device.lid)) {
                sendTo(a, "<iq type=\"set\" id=\"dev" + ids.incrementAndGet() + "\" from=\"" + device.lid + DEVICE_RESOURCE
                        + "\" to=\"$TO\">" + cwmpQuery + "</iq>");
            }
        }
    }

    @Override
    public void presence(Device device) {
        for (Account a : state.accounts.values()) {
            Session s = sessions.get(a.uid);
            if (a.roster.containsKey(device.lid) && s != null && s.available) {
                sendTo(a, "<presence from=\"" + device.lid + DEVICE_RESOURCE + "\" to=\"$TO\""
                        + (device.isOnline() ? "/>" : " type=\"unavailable\"/>"));
            }
        }
    }

    // ---- one connection ----

    final class Session implements Runnable {
        final Socket socket;
        final String streamId = UUID.randomUUID().toString().substring(0, 8);
        Writer out;
        volatile Account account;
        volatile String jid;
        volatile boolean available;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                XmlPullParser p = Xml.parser();
                p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                while (true) {
                    int event = p.next();
                    if (event == XmlPullParser.START_TAG && "stream".equals(p.getName())) {
                        // The stream features sent here are empty, whereas an XMPP 1.0 server per
                        // RFC 6120 advertises its features, and a non-SASL server per XEP-0078
                        // normally lists the iq-auth feature; clients that wait for a feature
                        // before logging in get none here.
                        send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
                                + " xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + state.domain + "\" id=\""
                                + streamId + "\" version=\"1.0\"><stream:features></stream:features>");
                    } else if (event == XmlPullParser.START_TAG) {
                        handle(Xml.read(p));
                    } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                        send("</stream:stream>");
                        break;
                    }
                }
            } catch (Exception e) {
                // connection lost
            } finally {
                if (account != null) {
                    sessions.remove(account.uid, this);
                }
                close();
            }
        }

        private void handle(Xml stanza) throws Exception {
            String type = stanza.attr("type");
            if ("iq".equals(stanza.name)) {
                Xml query = stanza.children.isEmpty() ? null : stanza.children.get(0);
                String to = stanza.attr("to");
                if (query != null && "jabber:iq:auth".equals(query.ns)) {
                    auth(stanza, query);
                } else if (account == null) {
                    error(stanza, 401, "not-authorized", "log in first");
                } else if (to.isEmpty() || to.equals(state.domain)) {
                    if (query != null && CLOUD_NS.equals(query.ns)) {
                        try {
                            Xml answer = new Xml("query", CLOUD_NS).attr("action", query.attr("action"));
                            List<Runnable> then = new ArrayList<>();
                            synchronized (state) {
                                cloud(query, answer, then);
                            }
                            send(new Xml("iq").attr("type", "result").attr("id", stanza.attr("id")).attr("to", jid).add(answer) + "");
                            then.forEach(Runnable::run);
                        } catch (Refusal r) {
                            error(stanza, r.code, "undefined-condition", r.getMessage());
                        }
                    } else if (type.equals("get") || type.equals("set")) {
                        // Any other namespace addressed to the server, including jabber:iq:roster,
                        // gets 501 here, unlike a usual XMPP server, which serves the standard
                        // roster; the roster is available only through urn:linkus:cloud.
                        error(stanza, 501, "feature-not-implemented", null);
                    }
                } else {
                    route(stanza, type, query);
                }
            } else if ("presence".equals(stanza.name) && stanza.attr("to").isEmpty() && account != null) {
                // Only undirected presence is read, and only to set the availability flag: it is
                // never broadcast to other users, and subscription requests are ignored, unlike an
                // XMPP server, which handles both.
                available = !"unavailable".equals(type);
                if (available) {
                    for (String lid : account.roster.keySet()) {
                        Device d = state.devices.get(lid);
                        if (d != null && d.isOnline()) {
                            send("<presence from=\"" + lid + DEVICE_RESOURCE + "\" to=\"" + jid + "\"/>");
                        }
                    }
                }
            } else if ("message".equals(stanza.name) && account != null) {
                // A message to an account with no session is dropped without an error and is not
                // stored, whereas XMPP servers either store it offline or return an error.
                Session target = sessions.get(bare(stanza.attr("to")).split("@")[0]);
                if (target != null && target.jid != null) {
                    target.send(stanza.attr("from", jid) + "");
                }
            }
        }

        private void auth(Xml iq, Xml query) {
            if ("get".equals(iq.attr("type"))) {
                send("<iq type=\"result\" id=\"" + Xml.escape(iq.attr("id")) + "\"><query xmlns=\"jabber:iq:auth\"><username>"
                        + Xml.escape(String.valueOf(query.childText("username"))) + "</username><password/><resource/></query></iq>");
                return;
            }
            Account a = state.find(String.valueOf(query.childText("username")));
            // Unlike XEP-0078, which also allows a digest login, this stub accepts only a
            // plain-text password that must match exactly.
            if (a == null || !a.password.equals(query.childText("password"))) {
                error(iq, 401, "not-authorized", "wrong account or password");
                return;
            }
            account = a;
            String resource = query.childText("resource");
            // A missing or empty resource falls back to "linkus" in this stub, whereas XEP-0078
            // refuses a login without a resource as not-acceptable.
            jid = a.uid + "@" + state.domain + "/" + (resource == null || resource.isEmpty() ? "linkus" : resource);
            Session old = sessions.put(a.uid, this);
            if (old != null && old != this) {
                old.send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
                old.close();
            }
            send("<iq type=\"result\" id=\"" + Xml.escape(iq.attr("id")) + "\" to=\"" + jid + "\"/>");
        }

        private void error(Xml iq, int code, String condition, String text) {
            send("<iq type=\"error\" id=\"" + Xml.escape(iq.attr("id")) + "\"" + (jid == null ? "" : " to=\"" + jid + "\"")
                    + "><error code=\"" + code + "\" type=\"cancel\"><" + condition + " xmlns=\"" + STANZAS + "\"/>"
                    + (text == null ? "" : "<text xmlns=\"" + STANZAS + "\">" + Xml.escape(text) + "</text>") + "</error></iq>");
        }

        /** An IQ for a device (answered by it) or another user (passed on). */
        private void route(Xml iq, String type, Xml query) throws Exception {
            String target = bare(iq.attr("to"));
            Device device = state.devices.get(target);
            if (device != null) {
                if (!type.equals("get") && !type.equals("set")) {
                    return;
                }
                if (!account.roster.containsKey(target)) {
                    error(iq, -1018, "forbidden", "not your device");
                } else if (!device.isOnline()) {
                    error(iq, -1015, "recipient-unavailable", "the device is off line");
                } else if (query == null || !Device.QUERY_NS.equals(query.ns)) {
                    error(iq, 501, "feature-not-implemented", null);
                } else {
                    List<Runnable> then = new ArrayList<>();
                    try {
                        String answer = device.handle(query, then);
                        send("<iq type=\"result\" id=\"" + Xml.escape(iq.attr("id")) + "\" from=\"" + target + DEVICE_RESOURCE
                                + "\" to=\"" + jid + "\"><query xmlns=\"" + Device.QUERY_NS + "\">" + answer + "</query></iq>");
                    } catch (Device.Fault f) {
                        error(iq, f.code, "undefined-condition", f.getMessage());
                    }
                    then.forEach(Runnable::run);
                }
                return;
            }
            Session other = sessions.get(target.split("@")[0]);
            if (other != null && other.jid != null) {
                other.send(iq.attr("from", jid) + "");
            } else if (type.equals("get") || type.equals("set")) {
                error(iq, 503, "service-unavailable", null);
            }
        }

        private RosterEntry mine(String lid) throws Refusal {
            RosterEntry e = account.roster.get(lid);
            if (e == null) {
                throw new Refusal(-1018, "not your device");
            }
            return e;
        }

        private void owner(String lid) throws Refusal {
            if (mine(lid).auth != 1) {
                throw new Refusal(-1018, "only the owner may share the device");
            }
        }

        private Device device(String lid) throws Refusal {
            Device d = state.devices.get(lid);
            if (d == null) {
                throw new Refusal(-1004, "no such device");
            }
            return d;
        }

        private Account other(String uid) throws Refusal {
            Account a = state.find(uid);
            if (a == null) {
                throw new Refusal(-1004, "no such account");
            }
            return a;
        }

        private Invitation invitation(String lid, String inviter) throws Refusal {
            for (Invitation i : state.invitations) {
                if (i.lid.equals(lid) && i.inviter.equals(inviter) && i.invitee.equals(account.uid)) {
                    return i;
                }
            }
            throw new Refusal(-1004, "no such invitation");
        }

        /** The SDK's own requests; answer gets the reply's attributes and children. */
        private void cloud(Xml q, Xml answer, List<Runnable> then) throws Refusal {
            String lid = bare(q.attr("jid"));
            switch (q.attr("action")) {
            case "session":
                answer.attr("token", state.newToken(account)).attr("time", System.currentTimeMillis());
                then.add(() -> {
                    for (String pending : account.pending) {
                        account.pending.remove(pending);
                        try {
                            pushCloud(account, Xml.parse(pending), true);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
                break;
            case "userinfo":
                answer.attr("mobile", account.mobile).attr("nickname", account.nickname).attr("avatar", account.avatarUrl);
                break;
            case "roster":
                if (q.children.isEmpty()) {
                    for (Map.Entry<String, RosterEntry> e : account.roster.entrySet()) {
                        answer.add(item(e.getKey(), e.getValue()));
                    }
                }
                for (Xml i : q.children) {
                    String jidOfItem = bare(i.attr("jid"));
                    RosterEntry e = mine(jidOfItem);
                    if ("remove".equals(i.attr("subscription"))) {
                        account.roster.remove(jidOfItem);
                        then.add(() -> pushRoster(account, jidOfItem, null));
                        continue;
                    }
                    if (i.attrs.containsKey("name")) {
                        e.name = i.attr("name");
                    }
                    e.groups.clear();
                    for (Xml g : i.findAll("group")) {
                        e.groups.add(g.text);
                    }
                    then.add(() -> pushRoster(account, jidOfItem, e));
                }
                break;
            case "name":
                if (lid.isEmpty()) {
                    account.nickname = q.attr("name");
                } else {
                    RosterEntry e = mine(lid);
                    e.name = q.attr("name");
                    then.add(() -> pushRoster(account, lid, e));
                }
                break;
            case "avatar": {
                String file = "avatar_" + ids.incrementAndGet() + ".png";
                state.files.put(file, Base64.getMimeDecoder().decode(q.text));
                String url = "/files/" + file;
                if (lid.isEmpty()) {
                    account.avatarUrl = url;
                } else {
                    RosterEntry e = mine(lid);
                    e.avatar = url;
                    then.add(() -> pushRoster(account, lid, e));
                }
                answer.attr("url", url);
                break;
            }
            case "group":
                group(q.attr("op"), q.attr("name"), q.attr("newname"), then);
                break;
            case "subscribe": {
                Device d = state.devices.get(lid);
                if (d == null || !d.password.equals(q.attr("password"))) {
                    throw new Refusal(-1006, "no such device, or a wrong password");
                }
                RosterEntry e = account.roster.get(lid);
                if (e == null) {
                    e = new RosterEntry(lid, state.ownerOf(lid) == null ? 1 : 3);
                    account.roster.put(lid, e);
                }
                RosterEntry added = e;
                then.add(() -> pushRoster(account, lid, added));
                break;
            }
            case "qrcode": {
                Device found = null;
                for (Device d : state.devices.values()) {
                    if (d.lid.startsWith(q.attr("uid") + "@")) {
                        found = d;
                    }
                }
                if (found == null) {
                    throw new Refusal(-1004, "no such device");
                }
                mine(found.lid);
                answer.text(found.qrText());
                break;
            }
            case "weixin": {
                Device d = device(lid);
                mine(lid);
                if (d.weixinTicket == null) {
                    d.weixinTicket = "wx" + UUID.randomUUID().toString().replace("-", "");
                }
                answer.attr("ticket", d.weixinTicket);
                break;
            }
            case "invite": {
                Device d = device(lid);
                owner(lid);
                Account invitee = other(q.attr("account"));
                int auth = Integer.parseInt(q.attr("auth"));
                state.invitations.removeIf(i -> i.lid.equals(lid) && i.inviter.equals(account.uid) && i.invitee.equals(invitee.uid));
                state.invitations.add(new Invitation(lid, account.uid, invitee.uid, q.attr("nick"), auth));
                Xml push = new Xml("query", CLOUD_NS).attr("action", "invite").attr("jid", lid).attr("deviceid", d.deviceid)
                        .attr("password", d.password).attr("extension", "").attr("nick", q.attr("nick"))
                        .attr("inviter", account.uid).attr("invitername", account.nickname).attr("auth", auth);
                then.add(() -> pushCloud(invitee, push, true));
                break;
            }
            case "accept": {
                Invitation i = invitation(lid, q.attr("inviter"));
                state.invitations.remove(i);
                RosterEntry e = account.roster.computeIfAbsent(lid, l -> new RosterEntry(l, i.auth));
                e.auth = i.auth;
                e.name = i.nick;
                then.add(() -> pushRoster(account, lid, e));
                break;
            }
            case "reject":
                state.invitations.remove(invitation(lid, q.attr("inviter")));
                break;
            case "setauth": {
                owner(lid);
                Account user = other(q.attr("uid"));
                RosterEntry e = user.roster.get(lid);
                if (e == null) {
                    throw new Refusal(-1004, "the device is not shared with " + user.uid);
                }
                e.auth = Integer.parseInt(q.attr("auth"));
                then.add(() -> pushRoster(user, lid, e));
                break;
            }
            case "cancelauth": {
                owner(lid);
                Account user = other(q.attr("uid"));
                if (user.roster.remove(lid) == null) {
                    throw new Refusal(-1004, "the device is not shared with " + user.uid);
                }
                Xml note = new Xml("query", CLOUD_NS).attr("action", "cancelauth").attr("jid", lid)
                        .attr("nick", account.roster.get(lid).name).attr("inviter", account.uid)
                        .attr("invitername", account.nickname);
                then.add(() -> {
                    pushRoster(user, lid, null);
                    pushCloud(user, note, true);
                });
                break;
            }
            case "authedusers":
                owner(lid);
                for (Account a : state.accounts.values()) {
                    RosterEntry e = a.roster.get(lid);
                    if (a != account && e != null) {
                        answer.add(new Xml("user").attr("uid", a.uid).attr("mobile", a.mobile).attr("auth", e.auth));
                    }
                }
                break;
            default:
                throw new Refusal(-1000, "unknown action " + q.attr("action"));
            }
        }

        /** Group add (-1008 if it exists), modify (renamed in every entry) and delete. */
        private void group(String op, String name, String newName, List<Runnable> then) throws Refusal {
            if (!op.equals("add") && !account.groups.contains(name)) {
                throw new Refusal(-1004, "no such group");
            }
            if (op.equals("add") && account.groups.contains(name) || op.equals("modify") && account.groups.contains(newName)) {
                throw new Refusal(-1008, "the group exists");
            }
            if (!op.equals("delete") && !op.equals("add") && !op.equals("modify")) {
                throw new Refusal(-1000, "unknown group op " + op);
            }
            account.groups.remove(name);
            if (!op.equals("delete")) {
                account.groups.add(op.equals("add") ? name : newName);
            }
            for (Map.Entry<String, RosterEntry> e : account.roster.entrySet()) {
                if (!op.equals("add") && e.getValue().groups.remove(name)) {
                    if (op.equals("modify")) {
                        e.getValue().groups.add(newName);
                    }
                    then.add(() -> pushRoster(account, e.getKey(), e.getValue()));
                }
            }
        }
    }

    static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }
}
