/*
 * Holds a skin version's full details, including description, snapshot URLs, author, download
 * count, supported languages separated by ';' and last modification text.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

public class SkinInfoDetail implements Serializable {
    private static final long serialVersionUID = -913248220089177003L;
    
    public long skin_version_id;
    public String skin_id;
    public String device_type;    
    public String skin_version;
    public String skin_md5;
    public String skin_name;
    public long skin_size;
    public String skin_url;
    public String description;
    public int downloads; // 下载数量,即本皮肤已经被其他用户下载的次数
    public String langs; // 皮肤版本支持的语言列表，多个以;分隔
    public String[] skin_snapshots; // 皮肤版本的截屏
    public String skin_author; // 皮肤版本作者
    public String last_modify;

}
