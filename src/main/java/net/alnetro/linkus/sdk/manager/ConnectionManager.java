package net.alnetro.linkus.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.SocketFactory;

import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.TaskEngine;
import net.alnetro.linkus.sdk.listener.ErrorListener;
import net.alnetro.linkus.sdk.listener.SuccessListener;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The XMPP session with the cloud: login (non-SASL, no TLS), the session token and server time
 * that the HTTP calls are signed with, and the listeners of the connection's state. Smack
 * reconnects a dropped connection by itself; a new token is fetched each time.
 */
public class ConnectionManager {
	static final LinkusLogger LOG = LinkusLogger.getLogger("ConnectionManager");
	static final String RESOURCE = "linkus";
	/** How long a request waits for its answer, in ms. */
	static final long TIMEOUT = 10000;

	private volatile XMPPConnection connection;
	private volatile ConnectionConfiguration config;
	private volatile SocketKeeper sockets;
	private volatile String uid, password, token;
	private volatile long serverTimeOffset;
	/** The connection listeners heard of a loss and not yet of the recovery. */
	private volatile boolean lost;
	/** Cloud pushes, with their listeners, that came while a login ran; null when none is held. */
	private List<Object[]> held;
	/**
	 * Smack 3.2.1's packet writer can miss the wake-up for a packet sent while it finds its queue
	 * empty, and then holds that packet until the next one; this blank, sent shortly after each
	 * packet, lets it go.
	 */
	private static final Packet WAKE = new Packet() {
		@Override
		public String toXML() {
			return " ";
		}
	};

	/**
	 * Copy-on-write lists let listeners unregister from inside their own callbacks.
	 */
	private final CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final CopyOnWriteArrayList<SuccessListener<String>> loginSuccessListeners = new CopyOnWriteArrayList<SuccessListener<String>>();
	private final CopyOnWriteArrayList<ErrorListener> loginErrorListeners = new CopyOnWriteArrayList<ErrorListener>();
	/** The managers' packet listeners, added to every new connection. */
	private final CopyOnWriteArrayList<Object[]> packetListeners = new CopyOnWriteArrayList<Object[]>();

	private final ConnectionListener stateListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
			for (ConnectionListener l : connectionListeners) {
				l.connectionClosed();
			}
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// After a conflict Smack does not reconnect, so the token is dropped and getToken
			// fails with -1013.
			StreamError streamError = e instanceof XMPPException ? ((XMPPException) e).getStreamError() : null;
			if (streamError != null && "conflict".equals(streamError.getCode())) {
				// Logged in elsewhere: Smack does not reconnect after a conflict.
				token = null;
				notifyError(new LinkusException(-1009, "logged in elsewhere"));
			}
			// Set before listeners are told, so a login that runs now will tell them of the
			// recovery.
			lost = true;
			for (ConnectionListener l : connectionListeners) {
				l.connectionClosedOnError(e);
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
			for (ConnectionListener l : connectionListeners) {
				l.reconnectingIn(seconds);
			}
		}

		@Override
		public void reconnectionSuccessful() {
			lost = false;
			// startSession is moved off this callback because it blocks up to 10 s per request.
			// Listeners hear of the recovery before the new token is in place.
			TaskEngine.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					try {
						startSession();
					} catch (LinkusException e) {
						LOG.e(e);
					}
				}
			});
			for (ConnectionListener l : connectionListeners) {
				l.reconnectionSuccessful();
			}
		}

		@Override
		public void reconnectionFailed(Exception e) {
			for (ConnectionListener l : connectionListeners) {
				l.reconnectionFailed(e);
			}
		}
	};

	/**
	 * Logs in with the account's uid or mobile number; on success the login success listeners
	 * get the session token. -1007 wrong account or password, -1005 server unreachable. Cloud
	 * pushes that come while it runs reach their listeners after it returns; listeners told of a
	 * lost connection are told of its recovery.
	 */
	public synchronized void login(String username, String password) throws LinkusException {
		// held is guarded by the packetListeners monitor, here and wherever it is read or written.
		synchronized (packetListeners) {
			if (held == null) {
				held = new ArrayList<Object[]>();
			}
		}
		try {
			loginAndStart(username, password);
		} finally {
			boolean release;
			synchronized (packetListeners) {
				// With nothing held, holding stops at once. Otherwise it stops only when
				// releaseHeld empties the list.
				release = held != null && !held.isEmpty();
				if (!release) {
					held = null;
				}
			}
			if (release) {
				final Thread caller = Thread.currentThread();
				TaskEngine.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// Once login() returned and its caller is idle (a loader has then posted its
						// result to the main thread, where the app stores its user), the held pushes
						// go to the main thread, behind that result.
						synchronized (ConnectionManager.this) {
							// login() has returned
						}
						try {
							// Polls every 10 ms until the caller waits or has ended.
							while (caller.getState() == Thread.State.RUNNABLE || caller.getState() == Thread.State.BLOCKED) {
								Thread.sleep(10);
							}
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								releaseHeld();
							}
						});
					}
				});
			}
		}
		// Reached only when the login succeeded.
		if (lost) {
			lost = false;
			for (ConnectionListener l : connectionListeners) {
				l.reconnectionSuccessful();
			}
		}
	}

	private void loginAndStart(String username, String password) throws LinkusException {
		// Any earlier connection is closed first, with its reconnection turned off.
		close(null);
		String host = ManagerFactory.xmppHost;
		int port = 5222;
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			// "host:5223" gives port 5223, and a host with no colon uses 5222. A non-numeric port
			// throws NumberFormatException.
			port = Integer.parseInt(host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		ConnectionConfiguration cfg = new ConnectionConfiguration(host, port, host);
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cfg.setSASLAuthenticationEnabled(false);
		cfg.setCompressionEnabled(false);
		cfg.setRosterLoadedAtLogin(false);
		// Presence goes out once the roster is loaded (startSession), so devices' presence finds their items.
		cfg.setSendPresence(false);
		SocketKeeper keeper = new SocketKeeper();
		cfg.setSocketFactory(keeper);
		final XMPPConnection conn = new XMPPConnection(cfg);
		conn.addPacketSendingListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// WAKE is excluded, or each blank would schedule another without end.
				if (packet != WAKE) {
					TaskEngine.getInstance().schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								// Throws IllegalStateException once the connection has closed.
								conn.sendPacket(WAKE);
							} catch (IllegalStateException e) {
								// closed meanwhile
							}
						}
					}, 100);
				}
			}
		}, null);
		// Listeners are attached when a connection is made, so addPacketListener must come before
		// login.
		for (final Object[] l : packetListeners) {
			conn.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					synchronized (packetListeners) {
						// Only LinkusIQ pushes are held; other packets go to their listeners at
						// once.
						if (held != null && packet instanceof LinkusIQ) {
							held.add(new Object[] { l[0], packet });
							return;
						}
					}
					((PacketListener) l[0]).processPacket(packet);
				}
			}, (PacketFilter) l[1]);
		}
		// Tells an unreachable server (-1005) apart from a refused login.
		boolean connected = false;
		try {
			conn.connect();
			connected = true;
			conn.addConnectionListener(stateListener);
			conn.login(username, password, RESOURCE);
		} catch (XMPPException e) {
			// Keeps Smack from reconnecting a connection that failed its login.
			cfg.setReconnectionAllowed(false);
			disconnect(conn, keeper, new Presence(Presence.Type.unavailable));
			XMPPError error = e.getXMPPError();
			LinkusException le = !connected ? new LinkusException(-1005, e.getMessage())
					: error == null ? new LinkusException(-1014, e.getMessage())
							: error.getCode() == 401 ? new LinkusException(-1007, "wrong account or password")
									: new LinkusException(error.getCode(), e.getMessage());
			notifyError(le);
			throw le;
		}
		// These fields are set only once login has succeeded.
		connection = conn;
		config = cfg;
		sockets = keeper;
		// The local part of the full JID: "12345@host/linkus" gives "12345", also when logging in
		// with a mobile number.
		this.uid = StringUtils.parseName(conn.getUser());
		this.password = password;
		try {
			startSession();
		} catch (LinkusException e) {
			// A session that cannot start leaves no half-open connection behind.
			close(null);
			throw e;
		}
	}

	/**
	 * Fetches a new token and the server time, loads the roster, goes on line, then tells the
	 * login listeners.
	 */
	void startSession() throws LinkusException {
		// The order matters: token, roster, presence, listeners.
		LinkusIQ session = call(new LinkusIQ(IQ.Type.GET, "session"));
		token = session.query.get("token");
		// E.g. server 1,000,500 and local 1,000,000 give +500, which getServerTimestamp adds. A
		// missing time throws NumberFormatException.
		serverTimeOffset = Long.parseLong(session.query.get("time")) - System.currentTimeMillis();
		ManagerFactory.getRosterManager().reload();
		getConnection().sendPacket(new Presence(Presence.Type.available));
		for (SuccessListener<String> l : loginSuccessListeners) {
			l.onSuccess(token);
		}
	}

	/** Hands the held pushes to their listeners in the order they came, then stops holding. */
	private void releaseHeld() {
		while (true) {
			Object[] push;
			synchronized (packetListeners) {
				// The check and the null are under one lock, so a push arriving now is either
				// queued or passed straight through, never lost.
				if (held == null || held.isEmpty()) {
					held = null;
					return;
				}
				// The oldest push goes first, so pushes keep their arrival order.
				push = held.remove(0);
			}
			try {
				((PacketListener) push[0]).processPacket((Packet) push[1]);
			} catch (RuntimeException e) {
				// as on Smack's listener thread, a failing listener does not end the app
				LOG.e(e);
			}
		}
	}

	private void notifyError(LinkusException e) {
		for (ErrorListener l : loginErrorListeners) {
			l.onError(e);
		}
	}

	public boolean isLogin() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	/** The session token of this login; -1013 when not logged in. */
	public String getToken() throws LinkusException {
		String t = token;
		if (t == null) {
			throw new LinkusException(-1013, "not logged in");
		}
		return t;
	}

	public String getUid() {
		return uid;
	}

	public String getPassword() {
		return password;
	}

	/** The cloud's clock, in ms (the local clock before the first login). */
	public long getServerTimestamp() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	/** Logs out: the connection closes (its listeners hear connectionClosed) and does not come back. */
	public void closeConnectionAndInvoke(String reason) {
		lost = false;
		close(reason);
	}

	private synchronized void close(String reason) {
		XMPPConnection conn = connection;
		// Cleared first, so getConnection and getToken fail from this point on.
		connection = null;
		token = null;
		if (conn != null) {
			// config always belongs to connection, because both are set together. Turning off
			// reconnection keeps Smack from bringing the connection back.
			config.setReconnectionAllowed(false);
			Presence bye = new Presence(Presence.Type.unavailable);
			bye.setStatus(reason);
			disconnect(conn, sockets, bye);
		}
	}

	/**
	 * Smack 3.2.1's disconnect can wait forever for its reader when its packet writer misses the
	 * wake-up to end the stream; closing the socket then lets the disconnect finish.
	 */
	private static void disconnect(final XMPPConnection conn, SocketKeeper keeper, final Presence bye) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				conn.disconnect(bye);
			}
		}, "linkus-disconnect");
		t.setDaemon(true);
		t.start();
		try {
			t.join(2000);
			// The caller waits about 4 s at most: 2 s, then the socket is closed, then 2 s more.
			if (t.isAlive() && keeper.socket != null) {
				keeper.socket.close();
				t.join(2000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			LOG.e(e);
		}
	}

	/** Makes the connection's sockets and keeps the latest (Smack makes a new one to reconnect). */
	private static final class SocketKeeper extends SocketFactory {
		volatile Socket socket;

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			// Each new socket replaces the last, so only the latest is closed on a stuck
			// disconnect.
			return socket = new Socket(host, port);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			return socket = new Socket(host, port, localHost, localPort);
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return socket = new Socket(host, port);
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			return socket = new Socket(address, port, localAddress, localPort);
		}
	}

	/** Ends the connection without telling anyone: ManagerFactory.init starts over. */
	void shutdown() {
		// Cleared before the close, so no listener hears of it.
		connectionListeners.clear();
		loginSuccessListeners.clear();
		loginErrorListeners.clear();
		close(null);
	}

	XMPPConnection getConnection() throws LinkusException {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			throw new LinkusException(-1013, "not logged in");
		}
		return conn;
	}

	String getServiceName() {
		XMPPConnection conn = connection;
		return conn != null ? conn.getServiceName() : ManagerFactory.xmppHost;
	}

	void addPacketListener(PacketListener listener, PacketFilter filter) {
		packetListeners.add(new Object[] { listener, filter });
	}

	/** Sends the IQ and waits for its answer; an error answer is thrown with its code, no answer as -1014. */
	IQ request(IQ iq) throws LinkusException {
		XMPPConnection conn = getConnection();
		// The collector exists before the send, so a fast answer is not missed.
		PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		IQ reply;
		try {
			conn.sendPacket(iq);
			reply = (IQ) collector.nextResult(TIMEOUT);
		} catch (IllegalStateException e) {
			throw new LinkusException(-1013, e.getMessage());
		} finally {
			collector.cancel();
		}
		if (reply == null) {
			throw new LinkusException(-1014, "no answer");
		}
		if (reply.getType() == IQ.Type.ERROR) {
			XMPPError error = reply.getError();
			// An error answer without an error element is thrown as -1000.
			throw new LinkusException(error == null ? -1000 : error.getCode(), error == null ? null : error.getMessage());
		}
		return reply;
	}

	/** A request to the cloud itself. */
	LinkusIQ call(LinkusIQ iq) throws LinkusException {
		IQ reply = request(iq);
		if (!(reply instanceof LinkusIQ)) {
			throw new LinkusException(-1003, "unexpected answer");
		}
		return (LinkusIQ) reply;
	}

	/** Answers a push from the cloud or a device. */
	void acknowledge(IQ push) {
		XMPPConnection conn = connection;
		// Only SET pushes get a result IQ; nothing is sent when disconnected.
		if (conn != null && conn.isConnected() && push.getType() == IQ.Type.SET) {
			conn.sendPacket(IQ.createResultIQ(push));
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		// null is ignored, and a listener already added is not added twice.
		if (listener != null) {
			connectionListeners.addIfAbsent(listener);
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void addLoginSuccessListener(SuccessListener<String> listener) {
		if (listener != null) {
			loginSuccessListeners.addIfAbsent(listener);
		}
	}

	public void removeLoginSuccessListener(SuccessListener<String> listener) {
		loginSuccessListeners.remove(listener);
	}

	public void addLoginErrorListener(ErrorListener listener) {
		if (listener != null) {
			loginErrorListeners.addIfAbsent(listener);
		}
	}

	public void removeLoginErrorListener(ErrorListener listener) {
		loginErrorListeners.remove(listener);
	}
}
