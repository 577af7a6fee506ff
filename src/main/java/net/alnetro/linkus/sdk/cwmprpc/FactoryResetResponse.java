package net.alnetro.linkus.sdk.cwmprpc;

/** A device took a FactoryReset: its parameters are back to their defaults. */
public class FactoryResetResponse {

	public String toXML() {
		// Written empty: the reply carries no values.
		return CwmprpcIQ.open("FactoryResetResponse") + "</FactoryResetResponse>";
	}
}
