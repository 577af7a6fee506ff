package net.alnetro.linkus.sdk.cwmprpc;

/** A device's answer to a data transfer; it carries nothing the app reads. */
public class DataTransferResponse {

	public String toXML() {
		// Written empty: anything the device put inside is not kept.
		return CwmprpcIQ.open("DataTransferResponse") + "</DataTransferResponse>";
	}
}
