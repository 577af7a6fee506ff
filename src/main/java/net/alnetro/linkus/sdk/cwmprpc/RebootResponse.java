package net.alnetro.linkus.sdk.cwmprpc;

/** A device took a Reboot and is restarting. */
public class RebootResponse {

	public String toXML() {
		// Written empty: the reply carries no values.
		return CwmprpcIQ.open("RebootResponse") + "</RebootResponse>";
	}
}
