/*
 * Unit tests that pin the SDK rules the device and roster managers depend on. They cover reading a
 * device type out of a LID, mapping a cloud roster node to a RosterItem, LID-based equality, and
 * device categories. They also cover QR payload parsing, auth level values and the two-way
 * defaults of SuccessListener. No test shares state with another, except that one sets the static
 * HttpManager.BASE_URL.
 */
package net.alnetro.linkus.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.http.HttpManager;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the device and roster managers rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkRulesTest {

	@Test
	public void theDeviceTypeIsReadFromTheLid() {
		// The type is the four digits after the five leading letters of a 15-character user part;
		// the resource after '/' is ignored.
		assertEquals(4051, RosterManager.devicetypeOf("ABCDE4051000001@cloud.test/device"));
		// The user part here is one digit short, so no type is read and 0 comes back; the next two
		// cases give 0 for a letter in the type position and for a plain phone number.
		assertEquals(0, RosterManager.devicetypeOf("ABCDE405100001@cloud.test"));
		assertEquals(0, RosterManager.devicetypeOf("ABCDEX051000001@cloud.test"));
		assertEquals(0, RosterManager.devicetypeOf("13800000001@cloud.test"));
	}

	@Test
	public void rosterItemsAreMappedFromTheCloudsItems() {
		// The avatar path is prefixed with this base, so fixing it makes the expected avatar URL
		// exact.
		HttpManager.BASE_URL = "http://127.0.0.1:1";
		LinkusIQ.Node node = new LinkusIQ.Node("item").set("jid", "ABCDE4052000001@cloud.test").set("name", "AC")
				.set("subscription", "both").set("auth", 2).set("avatar", "/files/a.png").set("owner", "13800000001");
		LinkusIQ.Node group = new LinkusIQ.Node("group");
		group.text = "Bedroom";
		// The group child's text becomes a group name, and auth 2 must come out as the edit right
		// only.
		RosterItem item = new RosterManager(new ConnectionManager()).toRosterItem(node.add(group));
		assertEquals(4052, item.devicetype);
		assertEquals(Integer.valueOf(2), item.getAuth());
		assertTrue(item.isAuthEdit() && !item.isAuthOwner() && !item.isAuthRead());
		assertEquals("http://127.0.0.1:1/files/a.png", item.avatarUrl);
		assertEquals("13800000001", item.sharedFromUser);
		assertEquals("[Bedroom]", item.groupNames.toString());
		// Before any presence arrives, an item reads as unavailable and has no pending ask.
		assertEquals("unavailable", item.presenceType);
		assertNull(item.itemStatus);

		// A node with only a jid yields a null auth and an empty avatar URL, not the base URL
		// alone.
		RosterItem bare = new RosterManager(new ConnectionManager()).toRosterItem(new LinkusIQ.Node("item").set("jid", "x@cloud.test"));
		assertNull(bare.getAuth());
		assertEquals("", bare.avatarUrl);
	}

	@Test
	public void rosterItemsAreEqualByLidAndSortedIntoCategories() {
		RosterItem a = new RosterItem("ABCDE4051000001@cloud.test");
		a.name = "one";
		// This anonymous subclass with no name still equals a, so equality and hashing depend on
		// the LID alone, not on class or name.
		RosterItem b = new RosterItem("ABCDE4051000001@cloud.test") {
			private static final long serialVersionUID = 1L;
		};
		List<RosterItem> list = new ArrayList<RosterItem>();
		list.add(b);
		assertEquals(0, list.indexOf(a));
		assertTrue(new HashSet<RosterItem>(list).contains(a));
		assertEquals(RosterItem.DeviceCategory.WIFI, RosterItem.getDeviceCategoryFromType(4051));
		assertEquals(RosterItem.DeviceCategory.BLE, RosterItem.getDeviceCategoryFromType(4054));
		assertEquals(RosterItem.DeviceCategory.HTTP, RosterItem.getDeviceCategoryFromType(4059));
		// 60001 also maps to WIFI.
		assertEquals(RosterItem.DeviceCategory.WIFI, RosterItem.getDeviceCategoryFromType(60001));
	}

	@Test
	public void qrCodesAreReadOnlyWhenTheyNameADevice() {
		DeviceQrInfo info = DeviceQrInfo.parseWithJson(
				"{\"LID\":\"ABCDE4051000001@cloud.test\",\"devicetype\":4051,\"deviceid\":\"D1\",\"password\":\"p\",\"extension\":\"\"}");
		assertEquals("ABCDE4051000001@cloud.test", info.LID);
		assertEquals(4051, info.devicetype);
		assertEquals("p", info.password);
		// Without a non-empty LID, or when the text is not JSON, or given null, parsing yields
		// null rather than a half-filled info.
		assertNull(DeviceQrInfo.parseWithJson("{\"devicetype\":4051}"));
		assertNull(DeviceQrInfo.parseWithJson("{\"LID\":\"\"}"));
		assertNull(DeviceQrInfo.parseWithJson("http://weixin.example/q/abc"));
		assertNull(DeviceQrInfo.parseWithJson(null));
	}

	@Test
	public void authLevelsAndListenersFitTheAppsUse() {
		assertEquals(RosterPacket.Auth.write, RosterPacket.Auth.fromInt(2));
		assertEquals(3, RosterPacket.Auth.read.getValue());
		// No level has value 0, so fromInt returns null.
		assertNull(RosterPacket.Auth.fromInt(0));

		final List<String> heard = new ArrayList<String>();
		SuccessListener<String> byResponse = new SuccessListener<String>() {
			@Override
			public void onResponse(String r) {
				heard.add("response " + r);
			}
		};
		// Overriding only onResponse still hears onSuccess calls, and the reverse at 108, so an
		// implementation may pick either callback.
		byResponse.onSuccess("a");
		SuccessListener<String> bySuccess = new SuccessListener<String>() {
			@Override
			public void onSuccess(String r) {
				heard.add("success " + r);
			}
		};
		bySuccess.onResponse("b");
		assertEquals("[response a, success b]", heard.toString());
	}
}
