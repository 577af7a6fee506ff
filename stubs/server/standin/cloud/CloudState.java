package standin.cloud;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import standin.device.Device;

/**
 * Stand-in for the cloud's data (not the real cloud): accounts with their rosters, groups and
 * session tokens, the devices, invitations to share them, and stored files, all kept in memory
 * for one run. The XMPP and HTTP parts of the stand-in share it.
 */
public final class CloudState {

    /** One user account; the uid is the XMPP local part and the HTTP "username". */
    public static final class Account {
        public final String uid;
        public volatile String password;
        public volatile String mobile;
        public volatile String nickname = "";
        /** A path under the HTTP stand-in ("/files/<name>"), or "". */
        public volatile String avatarUrl = "";
        /** Issued at each XMPP login; HTTP requests must carry it as "token". */
        public volatile String token;
        /** The devices on the account's roster, by LID. */
        public final Map<String, RosterEntry> roster = new ConcurrentHashMap<>();
        public final Set<String> groups = new CopyOnWriteArraySet<>();
        /** Pushes (cloud query XML) kept until the account is next online. */
        public final List<String> pending = new CopyOnWriteArrayList<>();

        Account(String uid, String password, String mobile) {
            this.uid = uid;
            this.password = password;
            this.mobile = mobile;
        }
    }

    /** A device on an account's roster and what the account may do with it (1 owner, 2 control, 3 read). */
    public static final class RosterEntry {
        public final String jid;
        public volatile String name = "";
        public volatile int auth;
        public volatile String avatar = "";
        public final Set<String> groups = new CopyOnWriteArraySet<>();

        public RosterEntry(String jid, int auth) {
            this.jid = jid;
            this.auth = auth;
        }
    }

    /** An owner's offer of a device to another account. */
    public static final class Invitation {
        public final String lid, inviter, invitee, nick;
        public final int auth;

        public Invitation(String lid, String inviter, String invitee, String nick, int auth) {
            this.lid = lid;
            this.inviter = inviter;
            this.invitee = invitee;
            this.nick = nick;
            this.auth = auth;
        }
    }

    /** Who hears what devices do: the XMPP server, and LAN connections. */
    public interface DeviceEvents {
        /** The device sends a CWMP query (an Inform or a DownloadResponse) to its users. */
        void push(Device device, String cwmpQuery);

        /** The device went on or off line. */
        void presence(Device device);
    }

    /** The XMPP domain of every JID the stand-in serves. */
    public final String domain;
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Simulated devices by bare LID. */
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final List<Invitation> invitations = new CopyOnWriteArrayList<>();
    /** Stored files by name; the HTTP stand-in serves them at /files/<name>. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<DeviceEvents> deviceEvents = new CopyOnWriteArrayList<>();

    public CloudState(String domain) {
        this.domain = domain;
    }

    /** Creates an account; null when the uid or the mobile number is already taken. */
    public synchronized Account addAccount(String uid, String password, String mobile) {
        if (accounts.containsKey(uid) || (mobile != null && findByMobile(mobile) != null)) {
            return null;
        }
        Account a = new Account(uid, password, mobile);
        accounts.put(uid, a);
        return a;
    }

    /** The account that a login name names: its uid or its mobile number. */
    public Account find(String uidOrMobile) {
        Account a = accounts.get(uidOrMobile);
        return a != null ? a : findByMobile(uidOrMobile);
    }

    public Account findByMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    /** A new session token for the account, replacing the previous one. */
    public String newToken(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return a.token;
    }

    /** The account whose current token this is, or null. */
    public Account checkToken(String uid, String token) {
        Account a = uid == null ? null : accounts.get(uid);
        return a != null && token != null && token.equals(a.token) ? a : null;
    }

    /**
     * A device that is on line with the cloud, with its QR password; its LID's local part should
     * be 15 characters with the type at 5-8, as the app expects (ABCDE4051000001@domain).
     */
    public Device addDevice(String lid, int devicetype, String deviceid, String password) {
        Device d = new Device(this, lid, devicetype, deviceid, password);
        devices.put(lid, d);
        return d;
    }

    /** The device's owner, or null. */
    public Account ownerOf(String lid) {
        for (Account a : accounts.values()) {
            RosterEntry e = a.roster.get(lid);
            if (e != null && e.auth == 1) {
                return a;
            }
        }
        return null;
    }
}
