package net.alnetro.juketek.bean;

/**
 * After-sales contact info of a user; the field names are the JSON keys of the user info API.
 */
public class UserComfort {
	/**
	 * Renaming any field stops its JSON key from being parsed.
	 */
	public String user_name;
	public String name;
	public String address;
	public String mobile;
}
