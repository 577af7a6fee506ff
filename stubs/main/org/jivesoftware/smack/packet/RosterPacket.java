package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Replacement for Smack 3.2.1's RosterPacket (the jabber:iq:roster query; Smack's parser, Roster
 * and RosterEntry use it), own code with the members those and the app call, plus Auth: the
 * right a roster entry gives on a device, which the app's device sharing uses.
 */
public class RosterPacket extends IQ {

	private final List<Item> items = new ArrayList<Item>();

	public void addRosterItem(Item item) {
		synchronized (items) {
			items.add(item);
		}
	}

	public int getRosterItemCount() {
		synchronized (items) {
			return items.size();
		}
	}

	public Collection<Item> getRosterItems() {
		synchronized (items) {
			return Collections.unmodifiableList(new ArrayList<Item>(items));
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"jabber:iq:roster\">");
		for (Item item : getRosterItems()) {
			buf.append(item.toXML());
		}
		return buf.append("</query>").toString();
	}

	/** A roster entry: a JID, its name, subscription, pending request and groups. */
	public static class Item {
		private final String user;
		private String name;
		private ItemType itemType;
		private ItemStatus itemStatus;
		private final Set<String> groupNames = new CopyOnWriteArraySet<String>();

		public Item(String user, String name) {
			this.user = user.toLowerCase();
			this.name = name;
		}

		public String getUser() {
			return user;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ItemType getItemType() {
			return itemType;
		}

		public void setItemType(ItemType itemType) {
			this.itemType = itemType;
		}

		public ItemStatus getItemStatus() {
			return itemStatus;
		}

		public void setItemStatus(ItemStatus itemStatus) {
			this.itemStatus = itemStatus;
		}

		public Set<String> getGroupNames() {
			return Collections.unmodifiableSet(groupNames);
		}

		public void addGroupName(String groupName) {
			groupNames.add(groupName);
		}

		public void removeGroupName(String groupName) {
			groupNames.remove(groupName);
		}

		public String toXML() {
			StringBuilder buf = new StringBuilder("<item jid=\"").append(StringUtils.escapeForXML(user)).append('"');
			if (name != null) {
				buf.append(" name=\"").append(StringUtils.escapeForXML(name)).append('"');
			}
			if (itemType != null) {
				buf.append(" subscription=\"").append(itemType).append('"');
			}
			if (itemStatus != null) {
				buf.append(" ask=\"").append(itemStatus).append('"');
			}
			buf.append('>');
			for (String group : groupNames) {
				buf.append("<group>").append(StringUtils.escapeForXML(group)).append("</group>");
			}
			return buf.append("</item>").toString();
		}
	}

	/** The subscription state between the user and the entry. */
	public enum ItemType {
		none, to, from, both, remove
	}

	/** A subscription request still waiting for an answer. */
	public static class ItemStatus {
		public static final ItemStatus SUBSCRIPTION_PENDING = new ItemStatus("subscribe");
		public static final ItemStatus UNSUBSCRIPTION_PENDING = new ItemStatus("unsubscribe");

		private final String value;

		private ItemStatus(String value) {
			this.value = value;
		}

		/** The ask attribute's value; null for none or an unknown one. */
		public static ItemStatus fromString(String value) {
			if (value == null) {
				return null;
			}
			value = value.toLowerCase();
			if (UNSUBSCRIPTION_PENDING.value.equals(value)) {
				return UNSUBSCRIPTION_PENDING;
			}
			return SUBSCRIPTION_PENDING.value.equals(value) ? SUBSCRIPTION_PENDING : null;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/** What a roster entry allows on a device: 1 owner, 2 control (write), 3 read. */
	public enum Auth {
		owner(1), write(2), read(3);

		private final int value;

		Auth(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** The level with this value, or null for none. */
		public static Auth fromInt(int value) {
			for (Auth a : values()) {
				if (a.value == value) {
					return a;
				}
			}
			return null;
		}
	}
}
