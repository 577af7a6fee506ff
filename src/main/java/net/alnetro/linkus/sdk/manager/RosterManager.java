package net.alnetro.linkus.sdk.manager;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.bean.UserInfo;
import net.alnetro.linkus.sdk.http.HttpManagerImpl;
import net.alnetro.linkus.sdk.listener.RosterItemListener;
import net.alnetro.linkus.sdk.listener.RosterItemsListener;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The user's roster on the cloud (devices with the right the user has on each, names, groups,
 * avatars) and their presence, kept up to date from the cloud's pushes; and the account's own
 * name, avatar and groups.
 */
public class RosterManager {
	private final ConnectionManager connections;
	/**
	 * Keyed by bare JID.
	 */
	private final Map<String, RosterItem> items = new ConcurrentHashMap<String, RosterItem>();
	/** The last presence heard from each bare JID: {type, status}. */
	private final Map<String, String[]> presences = new ConcurrentHashMap<String, String[]>();
	/**
	 * addIfAbsent keeps each listener once. Iteration runs over a snapshot, so a listener may
	 * remove itself during an event.
	 */
	private final CopyOnWriteArrayList<RosterItemsListener> listeners = new CopyOnWriteArrayList<RosterItemsListener>();

	/** Hands the devices paired over Bluetooth to the roster listeners like the cloud's items. */
	final RosterItemListener pairedDevices = new RosterItemListener() {
		@Override
		public void rosterItemAdded(RosterItem item) {
			for (RosterItemsListener l : listeners) {
				l.rosterItemAdded(one(item));
			}
		}

		@Override
		public void rosterItemUpdated(RosterItem item) {
			for (RosterItemsListener l : listeners) {
				l.rosterItemUpdated(one(item));
			}
		}

		@Override
		public void rosterItemRemoved(RosterItem item) {
			for (RosterItemsListener l : listeners) {
				l.rosterItemRemoved(one(item));
			}
		}

		@Override
		public void presenceChange(RosterItem item) {
			for (RosterItemsListener l : listeners) {
				l.presenceChange(item);
			}
		}

		private ArrayList<RosterItem> one(RosterItem item) {
			ArrayList<RosterItem> list = new ArrayList<RosterItem>();
			list.add(item);
			return list;
		}
	};

	RosterManager(ConnectionManager connections) {
		this.connections = connections;
		connections.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				LinkusIQ push = (LinkusIQ) packet;
				// Acknowledged before the push is applied, so the reply goes out even if a
				// listener throws.
				connections.acknowledge(push);
				applyPush(push.query);
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				// Only SET queries with action "roster" are pushes. Results are not taken here.
				return packet instanceof LinkusIQ && ((LinkusIQ) packet).getType() == IQ.Type.SET
						&& "roster".equals(((LinkusIQ) packet).action());
			}
		});
		connections.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				onPresence((Presence) packet);
			}
		}, new PacketTypeFilter(Presence.class));
	}

	/** The local part of a JID, the uid. */
	public static String parseUID(String jid) {
		return StringUtils.parseName(jid);
	}

	/** The XMPP domain of the cloud. */
	public static String getServiceName() {
		return ManagerFactory.getConnectionManager().getServiceName();
	}

	/** The logged-in user's full JID. */
	public String getLID() throws LinkusException {
		return connections.getConnection().getUser();
	}

	public UserInfo getUserInfo() throws LinkusException {
		LinkusIQ.Node reply = connections.call(new LinkusIQ(IQ.Type.GET, "userinfo")).query;
		UserInfo info = new UserInfo();
		info.mobile = reply.get("mobile");
		info.nickname = reply.get("nickname");
		info.avatarUrl = HttpManagerImpl.fillUrl(reply.get("avatar"));
		return info;
	}

	public RosterItem getRosterItem(String lid) {
		// A full JID is reduced to its bare form, the key of items.
		return lid == null ? null : items.get(StringUtils.parseBareAddress(lid));
	}

	/** Stores the item's name and groups on the cloud. */
	public void updateRoster(RosterItem item) throws LinkusException {
		// Groups are sent as group children, one per name; an item with no groups sends none.
		LinkusIQ.Node node = new LinkusIQ.Node("item").set("jid", StringUtils.parseBareAddress(item.LID)).set("name", item.name);
		for (String group : item.groupNames) {
			LinkusIQ.Node g = new LinkusIQ.Node("group");
			g.text = group;
			node.add(g);
		}
		LinkusIQ iq = new LinkusIQ(IQ.Type.SET, "roster");
		iq.query.add(node);
		connections.call(iq);
	}

	/** Takes the device off the user's roster. */
	public void removeRoster(String lid) throws LinkusException {
		LinkusIQ iq = new LinkusIQ(IQ.Type.SET, "roster");
		iq.query.add(new LinkusIQ.Node("item").set("jid", StringUtils.parseBareAddress(lid)).set("subscription", "remove"));
		connections.call(iq);
	}

	/** The user's own nickname. */
	public void updateName(String nickname) throws LinkusException {
		connections.call(new LinkusIQ(IQ.Type.SET, "name").set("name", nickname));
	}

	/** The name the user gives a device of the roster. */
	public void updateName(String lid, String name) throws LinkusException {
		connections.call(new LinkusIQ(IQ.Type.SET, "name").set("jid", StringUtils.parseBareAddress(lid)).set("name", name));
	}

	/** Uploads the user's avatar; returns its URL. */
	public String updateAvatar(Context context, Bitmap avatar) throws LinkusException {
		return updateAvatar(context, null, avatar);
	}

	/** Uploads a device's avatar (the user's own with lid null); returns its URL. */
	public String updateAvatar(Context context, String lid, Bitmap avatar) throws LinkusException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so quality 100 has no effect.
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		// A null jid leaves the attribute out, which makes it the user's own avatar.
		LinkusIQ iq = new LinkusIQ(IQ.Type.SET, "avatar").set("jid", lid == null ? null : StringUtils.parseBareAddress(lid));
		// The image travels as Base64 in the query text.
		iq.query.text = StringUtils.encodeBase64(png.toByteArray());
		return HttpManagerImpl.fillUrl(connections.call(iq).query.get("url"));
	}

	/** -1008 when the group exists. */
	public void addGroupItem(String name) throws LinkusException {
		connections.call(new LinkusIQ(IQ.Type.SET, "group").set("op", "add").set("name", name));
	}

	/** Renames the group, in every roster item too. */
	public void modifyGroupItem(String oldName, String newName) throws LinkusException {
		connections.call(new LinkusIQ(IQ.Type.SET, "group").set("op", "modify").set("name", oldName).set("newname", newName));
	}

	/** Deletes the group; its items stay, without it. */
	public void deleteGroupItem(String name) throws LinkusException {
		connections.call(new LinkusIQ(IQ.Type.SET, "group").set("op", "delete").set("name", name));
	}

	public void clearRosterItemCache() {
		items.clear();
		presences.clear();
	}

	public void addRosterItemsListener(RosterItemsListener listener) {
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	public void removeRosterItemsListener(RosterItemsListener listener) {
		listeners.remove(listener);
	}

	/** Loads the whole roster and hands it to the listeners as added; presence follows. */
	void reload() throws LinkusException {
		// The call comes before the clearing, so a failed call leaves the cache as it was.
		LinkusIQ.Node reply = connections.call(new LinkusIQ(IQ.Type.GET, "roster")).query;
		ArrayList<RosterItem> all = new ArrayList<RosterItem>();
		items.clear();
		// Presence is dropped with the items; the presences that follow refill it.
		presences.clear();
		for (LinkusIQ.Node node : reply.all("item")) {
			RosterItem item = toRosterItem(node);
			items.put(item.LID, item);
			all.add(item);
		}
		for (RosterItemsListener l : listeners) {
			l.rosterItemAdded(all);
		}
	}

	private void applyPush(LinkusIQ.Node query) {
		ArrayList<RosterItem> added = new ArrayList<RosterItem>(), updated = new ArrayList<RosterItem>(),
				removed = new ArrayList<RosterItem>();
		for (LinkusIQ.Node node : query.all("item")) {
			RosterItem item = toRosterItem(node);
			// A removed item is still built from its element, so listeners get its LID and name.
			if ("remove".equals(node.get("subscription"))) {
				items.remove(item.LID);
				removed.add(item);
			} else {
				(items.put(item.LID, item) == null ? added : updated).add(item);
			}
		}
		// Each listener gets the added list, then the updated list, then the removed list. Empty
		// lists are not sent.
		for (RosterItemsListener l : listeners) {
			if (!added.isEmpty()) {
				l.rosterItemAdded(added);
			}
			if (!updated.isEmpty()) {
				l.rosterItemUpdated(updated);
			}
			if (!removed.isEmpty()) {
				l.rosterItemRemoved(removed);
			}
		}
	}

	private void onPresence(Presence presence) {
		String from = StringUtils.parseBareAddress(presence.getFrom());
		// Subscription and error presences are ignored; only available and unavailable change
		// state.
		if (presence.getType() != Presence.Type.available && presence.getType() != Presence.Type.unavailable) {
			return;
		}
		// Stored even for JIDs not on the roster, so an item that arrives later starts with the
		// right presence.
		presences.put(from, new String[] { presence.getType().name(), presence.getStatus() });
		RosterItem item = items.get(from);
		if (item != null) {
			item.presenceType = presence.getType().name();
			item.presenceStatus = presence.getStatus();
			for (RosterItemsListener l : listeners) {
				l.presenceChange(item);
			}
		}
	}

	/** An item element: jid, name, subscription, ask, auth, avatar, owner, groups; the type comes from the LID. */
	RosterItem toRosterItem(LinkusIQ.Node node) {
		RosterItem item = new RosterItem(StringUtils.parseBareAddress(node.get("jid")));
		item.devicetype = devicetypeOf(item.LID);
		item.name = node.get("name");
		item.itemType = node.get("subscription");
		// attrs.get, not get, so ask and owner stay null when absent rather than "".
		item.itemStatus = node.attrs.get("ask");
		String auth = node.get("auth");
		// No auth attribute gives null. A value that is not an integer throws
		// NumberFormatException to the caller.
		item.auth = auth.length() == 0 ? null : Integer.valueOf(auth);
		item.avatarUrl = HttpManagerImpl.fillUrl(node.get("avatar"));
		item.sharedFromUser = node.attrs.get("owner");
		for (LinkusIQ.Node group : node.all("group")) {
			item.groupNames.add(group.text);
		}
		String[] presence = presences.get(item.LID);
		// An item with no presence heard yet counts as unavailable.
		item.presenceType = presence == null ? Presence.Type.unavailable.name() : presence[0];
		item.presenceStatus = presence == null ? null : presence[1];
		return item;
	}

	/**
	 * The device type a LID carries: its local part is 15 characters, the type the 4 digits at
	 * positions 5 to 8 (ABCDE4051000001 is a 4051); 0 for any other LID.
	 */
	static int devicetypeOf(String lid) {
		String uid = StringUtils.parseName(lid);
		if (uid == null || uid.length() != 15) {
			return 0;
		}
		try {
			return Integer.parseInt(uid.substring(5, 9));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
