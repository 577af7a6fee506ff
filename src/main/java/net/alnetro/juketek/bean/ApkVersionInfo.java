/*
 * Describes an app release offered for install, and records when the user put off updating.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

public class ApkVersionInfo implements Serializable {
    private static final long serialVersionUID = 704110177152684329L;

    // 安装控制     强制更新
    public static final int INSTALL_CONTROL_FORCE = 1;
    // 安装控制     选择更新
    public static final int INSTALL_CONTROL_OPTION = 0;


    public String version_name;
    public int version_code;
    public String description;
    public String package_name;
    public final int app_type = 0;
    public int install_control;
    public String app_url;
    public String app_md5;

    public long downloadId;

    public long delayUpdateTime;//延迟更新时间

    //三天不更新
    public boolean updateDelayExpire() {
        // True when no delay was recorded (0) or when more than 259,200,000 ms (three days) have
        // passed since delayUpdateTime; that product still fits in an int.
        return (delayUpdateTime == 0 || System.currentTimeMillis() - delayUpdateTime > 1000 * 60 * 60 * 24 * 3);
    }
}
