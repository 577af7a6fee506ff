/*
 * Describes a downloadable UI skin for a device type, combining server metadata with local
 * download and install state. Fields marked @DatabaseField are mapped to ORMLite columns with
 * skin_id as the key; the other fields have no column. Equality and hashing use skin_id alone.
 */
package net.alnetro.juketek.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.io.Serializable;

public class SkinInfo implements Serializable {
    private static final long serialVersionUID = -913248220089177003L;
    
    @DatabaseField(id = true)
    public long skin_id;
    public long skin_version_id;
    public long downloads; // 下载数量,即本皮肤已经被其他用户下载的次数
    @DatabaseField
    public int device_type;
    public String skin_version;
    public String skin_md5;
    public String langs; // 皮肤版本支持的语言列表，多个以;分隔
    @DatabaseField
    public String skin_name;
    @DatabaseField
    public String skin_icon;
    @DatabaseField
    public String skin_url;
    @DatabaseField
    public long skin_size;
    
    @DatabaseField
    public long downloadId;//下载id
    @DatabaseField
    public String localUri;//安装的本地Uri
    @DatabaseField
    public String downloadVersion;//下载版本
    @DatabaseField
    public String installedVersion;//安装版本
    @DatabaseField
    public boolean isDefault;//是否为默认拓展皮肤
    
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (skin_id ^ (skin_id >>> 32));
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
		SkinInfo other = (SkinInfo) obj;
		if (skin_id != other.skin_id)
			return false;
		return true;
	}
    
    /**
     * Copies server and install fields, but not downloads, langs, skin_size or isDefault.
     */
    public SkinInfo copy(SkinInfo skinInfo) {
    	this.skin_id = skinInfo.skin_id;
    	this.device_type = skinInfo.device_type;
    	this.downloadId = skinInfo.downloadId;
    	this.downloadVersion = skinInfo.downloadVersion;
    	this.installedVersion = skinInfo.installedVersion;
    	this.localUri = skinInfo.localUri;
    	this.skin_icon = skinInfo.skin_icon;
    	this.skin_md5 = skinInfo.skin_md5;
    	this.skin_name = skinInfo.skin_name;
    	this.skin_url = skinInfo.skin_url;
    	this.skin_version = skinInfo.skin_version;
    	this.skin_version_id = skinInfo.skin_version_id;
		return this;
    	
    }
    
	/**
	 * Takes only the locally stored download and install state, so the server metadata already in
	 * this object stays.
	 */
	public SkinInfo copyFromDB(SkinInfo skinInfo) {
		this.downloadId = skinInfo.downloadId;
		this.installedVersion = skinInfo.installedVersion;
		this.localUri = skinInfo.localUri;
		this.downloadVersion = skinInfo.downloadVersion;
		this.isDefault = skinInfo.isDefault;
		return this;
	}
	
	/**
	 * A skin counts as installed when localUri and installedVersion are non-empty and an
	 * index.html file exists directly inside localUri.
	 */
	public boolean isInstalled() {
    	if (TextUtils.isEmpty(localUri) || TextUtils.isEmpty(installedVersion))
    		return false;
    	File indexFile = new File(localUri, "index.html");
    	return indexFile.exists();
    }
	
	/**
	 * A skin that is not installed never needs an update, even if the server version is newer.
	 */
	public boolean needUpdate() {
    	if (!isInstalled())
    		return false;
    	return isNewerVersionAvailable();
    }

	/**
	 * Drops the dots and compares the rest as integers, so a server "1.3.0" (130) is newer than an
	 * installed "1.2.0" (120). A non-numeric version gives false, and only NumberFormatException
	 * is caught.
	 */
	private boolean isNewerVersionAvailable() {
		boolean newer = false;
		try {
			int localVersion = Integer.valueOf(installedVersion.replace(".", ""));
			int serverVersion = Integer.valueOf(skin_version.replace(".", ""));
			if (serverVersion > localVersion)
				newer = true;
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return newer;
	}

}
