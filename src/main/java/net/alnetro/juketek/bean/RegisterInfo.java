/*
 * Holds the uid, the password typed twice, the SMS code, email, app name and mobile number used to
 * register an account.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

/**
 * 注册参数
 */
public class RegisterInfo implements Serializable {
    
    private static final long serialVersionUID = 3255165979913708389L;
    public String uid;
    public String password;
    public String re_password;
    public String smscode;
    public String email;
    public String appName;
    public String mobile;//手机号码
}
