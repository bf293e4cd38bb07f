/*
 * Server reply to an ad request with ad items, advertiser configurations and counts. Its list
 * fields start as null, unlike those in AdInfoPoJo.
 */
package com.yd.common.pojo;

import java.util.List;

/**
 * 广告位回传类
 */
public class AdRation {

    public List<AdInfoPoJo> adInfos;
    public List<Ration> advertiser;
    public int ret;
    public int adCount;
    public String uuid;
    // 是否关闭HMT上报EVENT打点，为true表示关闭
    public boolean closeHMT;
    // 是否关闭广告入口,为true表示关闭
    public boolean closeADVEntry;


}
