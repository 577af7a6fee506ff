/*
 * Groups the account credentials, old and new mobile numbers, SMS code and app name used to change
 * an account's phone number.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

/**
 * 更换手机参数
 */
public class ChangePhoneInfo implements Serializable {
    
    private static final long serialVersionUID = -6375560469922163434L;
    public String username;
    public String password;
    public String old_mobile;
    public String new_mobile;
    public String smscode;
    public String appName;
}
