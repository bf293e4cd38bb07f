/*
 * Serializable configuration for one ad source, with its weight, priority, placements and keys.
 */
package com.yd.common.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 广告商配置类
 *
 */
public class Ration implements Serializable,Comparable<Ration>{
	private static final long serialVersionUID = -8074961668872458031L;
	public int advertiserId;//广告源ID
	public int type=0;
	public String name="";//广告源名称
    public double weight = 0.0;//权重
    public int priority=0;//优先级
    public List<AdPlace> adplaces;
    public String suffixKey="";
    public String typeKey="";
    public int isChina;
    public int isNative=0;

    /**
     * Orders by ascending priority alone, so priority 1 sorts before priority 3. Equal priorities
     * return 0 whatever the weight, so a stable sort such as Collections.sort keeps tied sources
     * in their input order.
     */
    @Override
    public int compareTo(Ration o) {
        if(this.priority<o.priority)
            return -1 ;
        if(this.priority>o.priority)
            return 1;
        return 0;
    }
}
