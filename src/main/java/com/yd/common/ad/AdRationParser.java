/*
 * Converts the ad configuration JSON into model objects. parseAdRation builds an AdRation with its
 * advertisers, each holding its ad places and a typeKey, and copies the top-level flags. It then
 * hands the adInfos array to parseAdInfos, which calls parseAdInfo once per element. Callers reach
 * the parser through the lazily created getInstance. Missing keys never throw; they take the
 * org.json opt defaults (0, empty string, false, and NaN for weight), while a malformed ad detail
 * is dropped instead of failing the whole parse.
 */
package com.yd.common.ad;

import android.text.TextUtils;

import com.yd.common.pojo.AdInfoPoJo;
import com.yd.common.pojo.AdPlace;
import com.yd.common.pojo.AdRation;
import com.yd.common.pojo.Ration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRationParser {
    private static AdRationParser instance;

    /**
     * Creates the shared parser on the first call and returns that same object afterwards; the
     * parser holds no per-parse state.
     */
    public static AdRationParser getInstance() {
        if (instance == null) {
            synchronized (AdRationParser.class) {
                instance = new AdRationParser();
            }
        }
        return instance;
    }
    /**
     * Never returns null: a null or empty array gives an empty list, and any element for which
     * parseAdInfo returns null is skipped, so the result can be shorter than the input. For
     * example, three elements where the second has imgWidth "abc" give a two-item list.
     */
    public List<AdInfoPoJo> parseAdInfos(JSONArray adInfos) {
        List<AdInfoPoJo> list = new ArrayList<>();
        try{
            if(adInfos != null && adInfos.length() > 0){
                for (int i = 0; i < adInfos.length(); i++) {
                    // optJSONObject gives null for a non-object element; parseAdInfo then fails
                    // inside its try and returns null, which the check below filters out.
                    AdInfoPoJo info = parseAdInfo(adInfos.optJSONObject(i));
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * jsonObject must be non-null. Each advertiser entry becomes a Ration whose adplaces list is
     * always set, even when it is empty.
     */
    public AdRation parseAdRation(JSONObject jsonObject) {
        AdRation adRation = new AdRation();
        List<Ration> advertiser = new ArrayList<>();
        JSONArray adv = jsonObject.optJSONArray("advertiser");
        if (adv != null && adv.length() > 0) {
            for (int x = 0; x < adv.length(); x++) {
                Ration ration = new Ration();
                JSONObject adv_obj = adv.optJSONObject(x);
                ration.advertiserId = adv_obj.optInt("advertiserId");
                ration.name = adv_obj.optString("name");
                ration.weight = adv_obj.optDouble("weight");
                ration.priority = adv_obj.optInt("priority");
                ration.type = adv_obj.optInt("type");
                ration.isNative = adv_obj.optInt("isNative");
                // Ad places are collected in array order; the ids are read with optString, so
                // numeric ids in the JSON arrive as strings.
                List<AdPlace> list = new ArrayList<>();
                JSONArray adplaces = adv_obj.optJSONArray("adplaces");
                if (adplaces != null && adplaces.length() > 0) {
                    for (int y = 0; y < adplaces.length(); y++) {
                        AdPlace adPlace = new AdPlace();
                        JSONObject adplace_obj = adplaces.optJSONObject(y);
                        adPlace.adPlaceId = adplace_obj.optString("adPlaceId");
                        adPlace.appId = adplace_obj.optString("appId");
                        adPlace.advertiserId = adplace_obj.optString("advertiserId");
                        adPlace.type = adplace_obj.optInt("type");
                        list.add(adPlace);
                    }
                    // typeKey joins the advertiser name with the type of the first ad place only;
                    // for example, name "abc" with a first type of 3 gives "abc_3". It is set only
                    // when at least one place exists, because get(0) would fail on an empty list.
                    ration.typeKey = ration.name + "_" + list.get(0).type;
                }
                ration.adplaces = list;
                advertiser.add(ration);
            }
        }
        adRation.advertiser = advertiser;
        adRation.ret = jsonObject.optInt("ret");
        adRation.closeADVEntry = jsonObject.optBoolean("closeADVEntry");
        adRation.closeHMT = jsonObject.optBoolean("closeHMT");
        adRation.uuid = jsonObject.optString("uuid");
        // adCount falls back to 1, not 0, when the key is missing or not a number.
        adRation.adCount = jsonObject.optInt("adCount", 1);
        //解析广告明细
        JSONArray adInfos = jsonObject.optJSONArray("adInfos");
        // parseAdInfos handles a missing array, so adInfos is always a list.
        adRation.adInfos = parseAdInfos(adInfos);
        return adRation;
    }

    /**
     * Copies one ad detail into an AdInfoPoJo. Any exception, including one from a null ad or a
     * non-numeric size, makes it return null, so the caller drops this ad.
     */
    private AdInfoPoJo parseAdInfo(JSONObject ad) {
        try{

            AdInfoPoJo adInfoPoJo = new AdInfoPoJo();

            // Each tracking-URL array below is appended element by element, in order, to the list
            // of the same name on the pojo; a missing or empty array leaves that list as it was.
            JSONArray impress_notice_urls = ad.optJSONArray("impress_notice_urls");
            if(impress_notice_urls != null && impress_notice_urls.length() > 0){
                for (int n = 0;n < impress_notice_urls.length();n++) {
                    String url = impress_notice_urls.optString(n);
                    adInfoPoJo.impress_notice_urls.add(url);
                }
            }
            JSONArray click_notice_urls = ad.optJSONArray("click_notice_urls");
            if(click_notice_urls != null && click_notice_urls.length() > 0){
                for (int n = 0;n < click_notice_urls.length();n++) {
                    String url = click_notice_urls.optString(n);
                    adInfoPoJo.click_notice_urls.add(url);
                }
            }
            JSONArray before_impress_notice_urls = ad.optJSONArray("before_impress_notice_urls");
            if(before_impress_notice_urls != null && before_impress_notice_urls.length() > 0){
                for (int n = 0;n < before_impress_notice_urls.length();n++) {
                    String url = before_impress_notice_urls.optString(n);
                    adInfoPoJo.before_impress_notice_urls.add(url);
                }
            }
            JSONArray download_notice_urls = ad.optJSONArray("download_notice_urls");
            if(download_notice_urls != null && download_notice_urls.length() > 0){
                for (int n = 0;n < download_notice_urls.length();n++) {
                    String url = download_notice_urls.optString(n);
                    adInfoPoJo.download_notice_urls.add(url);
                }
            }
            JSONArray download_start_notice_urls = ad.optJSONArray("download_start_notice_urls");
            if(download_start_notice_urls != null && download_start_notice_urls.length() > 0){
                for (int n = 0;n < download_start_notice_urls.length();n++) {
                    String url = download_start_notice_urls.optString(n);
                    adInfoPoJo.download_start_notice_urls.add(url);
                }
            }
            JSONArray install_notice_urls = ad.optJSONArray("install_notice_urls");
            if(install_notice_urls != null && install_notice_urls.length() > 0){
                for (int n = 0;n < install_notice_urls.length();n++) {
                    String url = install_notice_urls.optString(n);
                    adInfoPoJo.install_notice_urls.add(url);
                }
            }
            JSONArray deeplink_notice_urls = ad.optJSONArray("deeplink_notice_urls");
            if(deeplink_notice_urls != null && deeplink_notice_urls.length() > 0){
                for (int n = 0;n < deeplink_notice_urls.length();n++) {
                    String url = deeplink_notice_urls.optString(n);
                    adInfoPoJo.deeplink_notice_urls.add(url);
                }
            }
            JSONArray start_deeplink_urls = ad.optJSONArray("start_deeplink_urls");
            if(start_deeplink_urls != null && start_deeplink_urls.length() > 0){
                for (int n = 0;n < start_deeplink_urls.length();n++) {
                    String url = start_deeplink_urls.optString(n);
                    adInfoPoJo.start_deeplink_urls.add(url);
                }
            }
            JSONArray end_deeplink_urls = ad.optJSONArray("end_deeplink_urls");
            if(end_deeplink_urls != null && end_deeplink_urls.length() > 0){
                for (int n = 0;n < end_deeplink_urls.length();n++) {
                    String url = end_deeplink_urls.optString(n);
                    adInfoPoJo.end_deeplink_urls.add(url);
                }
            }

            adInfoPoJo.relation_target = ad.optInt("relation_target");
            adInfoPoJo.inventory_source = ad.optInt("inventory_source");
            // The JSON key is ad_type while the field is adtype; the other fields match their key
            // names.
            adInfoPoJo.adtype = ad.optString("ad_type");
            // Sizes arrive as strings. An empty or absent value leaves width at its default, "320"
            // becomes 320, and a non-numeric value such as "auto" throws, which drops the whole
            // ad.
            String imgWidth = ad.optString("imgWidth");
            if(!TextUtils.isEmpty(imgWidth)) {
                adInfoPoJo.width = Integer.parseInt(imgWidth);
            }
            // Follows the same rule as width: an empty value keeps the default and a non-numeric
            // value drops the ad.
            String imgHeight = ad.optString("imgHeight");
            if(!TextUtils.isEmpty(imgHeight)) {
                adInfoPoJo.height = Integer.parseInt(imgHeight);
            }
            adInfoPoJo.adid = ad.optString("adid");
            adInfoPoJo.creative_type = ad.optString("creative_type");
            adInfoPoJo.ac_type = ad.optString("ac_type");
            adInfoPoJo.click_position = ad.optString("click_position");
            adInfoPoJo.app_package = ad.optString("app_package");
            adInfoPoJo.app_size = ad.optString("app_size");

            adInfoPoJo.htmlStr = ad.optString("htmlStr");

            adInfoPoJo.description = ad.optString("description");
            adInfoPoJo.img_url =ad.optString("img_url");
            adInfoPoJo.click_url = ad.optString("click_url");
            adInfoPoJo.deep_url = ad.optString("deep_url");
            adInfoPoJo.title = ad.optString("title");
            adInfoPoJo.logo_icon = ad.optString("logo_icon");
            //小程序的id
            adInfoPoJo.wxAppId = ad.optString("wxAppId");
            //小程序的原始id
            adInfoPoJo.miniProgramOriginId = ad.optString("miniProgramOriginId");
            //小程序页面路径
            adInfoPoJo.miniPath = ad.optString("miniPath");
            return adInfoPoJo;
        }catch (Exception e) {
            return null;
        }
    }
}
