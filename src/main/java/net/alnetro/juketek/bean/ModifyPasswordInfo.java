/*
 * Holds the account jid, the old password and the new password typed twice.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

/**
 * 修改密码参数
 */
public class ModifyPasswordInfo implements Serializable {
    
    public String jid;
    public String old_password;
    public String new_password;
    public String re_password;
}
