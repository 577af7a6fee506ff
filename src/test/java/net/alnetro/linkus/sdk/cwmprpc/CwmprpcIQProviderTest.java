/*
 * Feeds CwmprpcIQProvider hand-written query XML and checks which fields of the resulting
 * CwmprpcIQ are set: response values and statuses, informs with an alarm or changed parameters,
 * and elements outside the CWMP namespace left null. The last test writes an IQ with
 * getChildElementXML and parses it back, so values with XML special characters must come back
 * unchanged.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import net.alnetro.linkus.sdk.LinkusException;

import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CwmprpcIQProvider with each element, and the XML the app hands to control pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CwmprpcIQProviderTest {
	/**
	 * Begins with a space so it can follow an element name directly.
	 */
	static final String CWMP = " xmlns=\"urn:dslforum-org:cwmp-1-0\"";

	/**
	 * Wraps the body in the query element the provider expects.
	 */
	static CwmprpcIQ parse(String body) {
		return new CwmprpcIQProvider().parseIQ("<query xmlns=\"urn:linkus:cwmprpc\">" + body + "</query>");
	}

	@Test
	public void responsesAreReadWithTheirValues() throws Exception {
		CwmprpcIQ iq = parse("<GetParameterValuesResponse" + CWMP + "><ParameterList>"
				+ "<ParameterValueStruct><Name>Device.FloorHeat.Switch</Name><Value>1</Value></ParameterValueStruct>"
				+ "<ParameterValueStruct><Name>Device.FloorHeat.CurTemper</Name><Value>21.5</Value></ParameterValueStruct>"
				+ "</ParameterList></GetParameterValuesResponse>");
		// The read method returns the parsed response, also kept in the field; a name not in the
		// list gives null.
		assertEquals("1", iq.readGetParameterValuesResponse().getParameter("Device.FloorHeat.Switch"));
		assertEquals("21.5", iq.getParameterValuesResponse.getParameter("Device.FloorHeat.CurTemper"));
		assertNull(iq.getParameterValuesResponse.getParameter("D.Sjk.Mode"));
		try {
			// Reading a response that is absent throws LinkusException with -1011 instead of
			// returning null.
			iq.readSetParameterValuesResponse();
			fail("no SetParameterValuesResponse in it");
		} catch (LinkusException e) {
			assertEquals(-1011, e.getCode());
		}

		iq = parse("<SetParameterValuesResponse" + CWMP + "><Status>9008</Status></SetParameterValuesResponse>"
				+ "<DownloadResponse" + CWMP + "><Status>9801</Status><Progress>40</Progress></DownloadResponse>"
				+ "<RebootResponse" + CWMP + "/><FactoryResetResponse" + CWMP + "/><DataTransferResponse" + CWMP + "/>");
		// Status and progress are read as numbers.
		assertEquals(9008, iq.readSetParameterValuesResponse().status);
		assertEquals(9801, iq.downloadResponse.status);
		assertEquals(40, iq.downloadResponse.progress);
		// Empty response elements still produce objects.
		assertEquals(true, iq.rebootResponse != null && iq.factoryResetResponse != null && iq.dataTransferResponse != null);
	}

	@Test
	public void responsesOutsideTheCwmpNamespaceAreIgnored() {
		// Without the CWMP namespace the same element names are skipped.
		CwmprpcIQ iq = parse("<GetParameterValuesResponse><ParameterList/></GetParameterValuesResponse><Inform/>");
		assertNull(iq.getParameterValuesResponse);
		assertNull(iq.inform);
	}

	@Test
	public void informsCarryAnAlarmOrTheChangedValues() {
		// The alarm text travels as base64; the IQ keeps it encoded and the caller decodes it.
		CwmprpcIQ iq = parse("<Inform" + CWMP + "><Reason>Alarm</Reason><Alarm><Text>" + StringUtils.encodeBase64("水温过高".getBytes())
				+ "</Text><Time>1500000000</Time></Alarm></Inform>");
		assertEquals(Inform.Reason.Alarm, iq.inform.reason);
		assertEquals("水温过高", StringUtils.decodeBase64UTF8(iq.inform.alarm.text));
		// The time is in seconds: 1500000000 × 1000 gives the milliseconds.
		assertEquals(1500000000000L, iq.inform.alarm.time * 1000L);

		iq = parse("<Inform" + CWMP + "><Reason>ConfigChanged</Reason><ParameterList><ParameterValueStruct>"
				+ "<Name>D.Sjk.Mode</Name><Value>3</Value></ParameterValueStruct></ParameterList></Inform>");
		assertEquals(Inform.Reason.ConfigChanged, iq.inform.reason);
		assertEquals("3", iq.inform.configChangedList.get("D.Sjk.Mode"));
		assertNull(iq.inform.alarm);

		// A reason other than those handled leaves reason null.
		assertNull(parse("<Inform" + CWMP + "><Reason>Boot</Reason></Inform>").inform.reason);
	}

	@Test
	public void requestsAndAnswersSurviveTheRoundTripThroughTheirXml() {
		CwmprpcIQ iq = new CwmprpcIQ();
		iq.getParameterValues = new GetParameterValues();
		iq.getParameterValues.addParamter("Device.FloorHeat.WeekDays");
		iq.setParameterValues = new SetParameterValues();
		// The value holds < and &, which the written XML must escape and the parser restore.
		iq.setParameterValues.putParamter("Device.FloorHeat.WeekDays", "{\"weekday\":\"1<3&5\"}");
		CwmprpcIQ back = new CwmprpcIQProvider().parseIQ(iq.getChildElementXML());
		assertEquals("[Device.FloorHeat.WeekDays]", back.getParameterValues.parameterNames.toString());
		assertEquals("{\"weekday\":\"1<3&5\"}", back.setParameterValues.parameterList.get("Device.FloorHeat.WeekDays"));

		CwmprpcIQ inform = parse("<Inform" + CWMP + "><Reason>ConfigChanged</Reason><ParameterList><ParameterValueStruct>"
				+ "<Name>Device.FloorHeat.Switch</Name><Value>0</Value></ParameterValueStruct></ParameterList></Inform>");
		// An inform written back to XML and parsed again keeps its changed value.
		assertEquals("0", new CwmprpcIQProvider().parseIQ(inform.getChildElementXML()).inform.configChangedList
				.get("Device.FloorHeat.Switch"));
	}
}
