/*
 * Holds a dealer's name, phone, brand, links, address, service text, code and the set of device
 * ids linked to it.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;
import java.util.HashSet;

public class JingXiaoShangInfo implements Serializable {
	private static final long serialVersionUID = -4329069309701152283L;

	public String name;// 公司名
	public String phone;// 代理商电话
	public String brandName;// 品牌名
	public String referralLink;
	public String adText;
	public String address;
	public String specialService;
	public String code;
	/**
	 * Starts as an empty set, so ids can be added without a null check.
	 */
	public HashSet<String> deviceIds = new HashSet<String>();

	/**
	 * Builds a fallback entry with only name, phone, brand name and referral link filled. The
	 * other strings stay null and deviceIds stays empty.
	 */
	public static JingXiaoShangInfo defualt() {
		JingXiaoShangInfo jingxiaoshangInfo = new JingXiaoShangInfo();
		jingxiaoshangInfo.name = "Example Home Technology Co., Ltd.";
		jingxiaoshangInfo.phone = "400-0000000";
		jingxiaoshangInfo.brandName = "Example Home";
		jingxiaoshangInfo.referralLink = "http://a.app.qq.com/o/simple.jsp?pkgname=net.alnetro.juketek";
		return jingxiaoshangInfo;
	}

	/**
	 * Equality and hash use name alone, so two entries with the same name but different phones or
	 * device ids are equal and collapse into one in a set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JingXiaoShangInfo other = (JingXiaoShangInfo) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
