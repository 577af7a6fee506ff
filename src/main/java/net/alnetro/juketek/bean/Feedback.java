/*
 * Holds the device id, contact mobile, fault description and address sent with user feedback.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

/**
 * 意见反馈参数
 */
public class Feedback implements Serializable {

    private static final long serialVersionUID = 2422145092170857758L;
    
    public String device_id;
    public String mobile;
    public String fault_desc;
    public String address;
}
