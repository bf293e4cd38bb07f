/*
 * Plain holder for one ad placement's type, ids and Android package name.
 */
package com.yd.common.pojo;

public class AdPlace {
    public int type;
    public String adPlaceId;
    public String appId;
    public String advertiserId;
    //Android包名
    public String packageName;



}
