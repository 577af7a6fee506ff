package net.alnetro.linkus.sdk;

/**
 * An SDK failure with its code (see ErrorMessages for the codes the app shows) and, where the
 * server gave one, its message. Serializable: the app hands it to the login screen as an extra.
 */
public class LinkusException extends Exception {
	/**
	 * Fixed, so an instance passed as an extra still deserializes after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private final int code;

	public LinkusException(int code) {
		this(code, null);
	}

	public LinkusException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		// Without a message: "LinkusException(-1010)"; with one: "LinkusException(-1010): no
		// GetParameterValuesResponse".
		return "LinkusException(" + code + (getMessage() == null ? ")" : "): " + getMessage());
	}
}
