/*
 * Holds one banner item's type, content and action strings, two percentages, app names and a float
 * ratio.
 */
package com.evvirio.protocool.util.helpers.smartbanners.storage;

public class SmartBannerItemSettings{

    public String type;

    public String content;

    public String action;

    public int percent;

    public int percent_apps;

    public String apps[];

    public float ratio;
}
