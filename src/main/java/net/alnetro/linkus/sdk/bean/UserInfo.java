package net.alnetro.linkus.sdk.bean;

/** The logged-in account as the cloud keeps it. */
public class UserInfo {
	public String mobile;
	public String nickname;
	public String avatarUrl;
}
