/*
 * Serializable record of one ad: its creative content, app, deeplink and mini-program targets, a
 * list of tracking URLs for each event, and recorded touch positions. Every list starts empty and
 * most strings start as "", so readers can iterate or compare without null checks. toString leaves
 * out the deeplink URL lists, deep_url, inventory_source, relation_target and the float positions.
 */
package com.yd.common.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdInfoPoJo implements Serializable {
    public String ret = "";

    /*曝光上报地址*/
    public List<String> impress_notice_urls = new ArrayList<>();
    /*点击上报地址*/
    public List<String> click_notice_urls = new ArrayList<>();
    /*下载开始上报地址*/
    public List<String> download_start_notice_urls = new ArrayList<>();
    /*下载完成上报地址*/
    public List<String> download_notice_urls = new ArrayList<>();
    /*安装完成上报地址*/
    public List<String> install_notice_urls = new ArrayList<>();
    /*曝光前上报地址*/
    public List<String> before_impress_notice_urls = new ArrayList<>();
    /*dp曝光上报*/
    public List<String> deeplink_notice_urls = new ArrayList<>();
    /*dp调起发起上报*/
    public List<String> start_deeplink_urls = new ArrayList<>();
    /*dp调起结束地址*/
    public List<String> end_deeplink_urls = new ArrayList<>();
    /*广告id*/
    public String adid = "0";
    /*广告位类型*/
    public String adtype = "2";
    /*媒体id*/
    public String mid = "";
    /*广告图片 尺寸*/
    public int width, height;
    /*广告类型*/
    public String creative_type = "";
    /*广告行为*/
    public String ac_type = "";
    /*点击区域 自定义*/
    public String click_position = "";
    /*app信息*/
    public String app_package = "";//包名
    public String app_size = "";//大小
    public String htmlStr = "";
    /*文本内容*/
    public String description = "";
    /*大图链接*/
    public String img_url = "";
    /*点击链接*/
    public String click_url = "";
    /*deep链接*/
    public String deep_url = "";
    /*标题*/
    public String title = "";
    /*小图标*/
    public String logo_icon = "";
    /**
     * Unlike the other strings, these three start as null, so toString prints "null" for them
     * until they are assigned.
     */
    public String wxAppId, miniProgramOriginId, miniPath;


    /**
     * Both ints default to 0.
     */
    public int inventory_source;//三方平台类型
    public int relation_target;
    /*记录点击坐标 默认 -999*/
    public int down_x = -999;
    public int down_y = -999;
    public int up_x = -999;
    public int up_y = -999;
    /**
     * These floats start at 0 with no sentinel, so an unset position cannot be told apart from a
     * real zero.
     */
    public float r_pos_x, r_pos_y;
    public float a_pos_x, a_pos_y;

    @Override
    public String toString() {
        return "AdInfoPoJo{" +
                "ret='" + ret + '\'' +
                ", impress_notice_urls=" + impress_notice_urls +
                ", click_notice_urls=" + click_notice_urls +
                ", download_start_notice_urls=" + download_start_notice_urls +
                ", download_notice_urls=" + download_notice_urls +
                ", install_notice_urls=" + install_notice_urls +
                ", before_impress_notice_urls=" + before_impress_notice_urls +
                ", adid='" + adid + '\'' +
                ", adtype='" + adtype + '\'' +
                ", mid='" + mid + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", creative_type='" + creative_type + '\'' +
                ", ac_type='" + ac_type + '\'' +
                ", click_position='" + click_position + '\'' +
                ", app_package='" + app_package + '\'' +
                ", app_size='" + app_size + '\'' +
                ", htmlStr='" + htmlStr + '\'' +
                ", description='" + description + '\'' +
                ", img_url='" + img_url + '\'' +
                ", click_url='" + click_url + '\'' +
                ", title='" + title + '\'' +
                ", logo_icon='" + logo_icon + '\'' +
                ", wxAppId='" + wxAppId + '\'' +
                ", miniProgramOriginId='" + miniProgramOriginId + '\'' +
                ", miniPath='" + miniPath + '\'' +
                ", down_x=" + down_x +
                ", down_y=" + down_y +
                ", up_x=" + up_x +
                ", up_y=" + up_y +
                '}';
    }

}
