/*
 * Fetches each server page with a blocking OkHttp GET, parses the JSON body into that page's
 * response type, stores the parsed object through ResponseCache or AppSettings and returns it.
 * Every request carries the header map from DeviceInfo, and several also send a sign value read
 * from the same store the result is written to. A non-2xx status or any exception gives null
 * instead of throwing, and on a non-2xx status nothing is stored. Because call.execute blocks
 * until the response arrives, these methods belong on a background thread.
 */
package com.velderex.facewin.repository;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.velderex.facewin.api.ApiEndpoints;
import com.velderex.facewin.datas.responses.CommonTemplatePageResponse;
import com.velderex.facewin.datas.responses.HomeAdContentResponse;
import com.velderex.facewin.datas.responses.HomePageResponse;
import com.velderex.facewin.datas.responses.KidsPageResponse;
import com.velderex.facewin.datas.responses.NoticeResponse;
import com.velderex.facewin.datas.responses.ResultPageResponse;
import com.velderex.facewin.datas.responses.SettingResponse;
import com.velderex.facewin.datas.responses.StarPageResponse;
import com.velderex.facewin.util.DeviceInfo;
import com.velderex.facewin.util.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Response;

public class RemoteApi {

    /**
     * Sends the sign from ResponseCache.getMenSign. On success it writes the parsed page back
     * through saveMenStars.
     */
    public static StarPageResponse fetchStarPage(Context context) {
        String sign = ResponseCache.getMenSign(context);
        GetBuilder builder = OkHttpUtils.get().url(ApiEndpoints.getStarPageUrl());
        RequestCall call = builder.headers(DeviceInfo.getHeaderMap(context)).addParams("sign", sign).build();
        try {
            Response response = call.execute();
            // isSuccessful covers statuses 200 to 299. body().string() reads the whole body into
            // memory before parsing.
            if (response.isSuccessful()) {
                String json = response.body().string();
                StarPageResponse result = JsonUtils
                        .fromJson(json, StarPageResponse.class);
                ResponseCache.saveMenStars(context, result);
                return result;
            }
            // On a non-2xx status the response is closed, and the method falls through to return
            // null.
            response.close();
        } catch (Exception e) {
            // Exceptions from the call, the body read, parsing or saving all end here, and the
            // method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs no sign. The parsed page is stored as the parts page through savePartsPage. The hair
     * and style fetchers below parse into the same CommonTemplatePageResponse type but store the
     * result in their own slots.
     */
    public static CommonTemplatePageResponse fetchCommonTemplatePage(Context context) {
        GetBuilder builder = OkHttpUtils.get().url(ApiEndpoints.getOrgansPageUrl());
        RequestCall call = builder.headers(DeviceInfo.getHeaderMap(context)).build();
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                CommonTemplatePageResponse result = JsonUtils
                        .fromJson(json, CommonTemplatePageResponse.class);
                ResponseCache.savePartsPage(context, result);
                return result;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the page fetchers, this one reads its sign from AppSettings and saves the result
     * there, not in ResponseCache.
     */
    public static SettingResponse fetchSetting(Context context) {
        String sign = AppSettings.getSettingSign(context);
        GetBuilder builder = OkHttpUtils.get().url(ApiEndpoints.getConfigInfoUrl());
        RequestCall call = builder.headers(DeviceInfo.getHeaderMap(context)).addParams("sign", sign).build();
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                SettingResponse result = JsonUtils
                        .fromJson(json, SettingResponse.class);
                AppSettings.saveSetting(context, result);
                return result;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same sign-then-save pairing as the star page, with the result-page sign and
     * saveResultPage.
     */
    public static ResultPageResponse fetchResultPage(Context context) {
        String sign = ResponseCache.getResultSign(context);
        GetBuilder builder = OkHttpUtils.get().url(ApiEndpoints.getHomeResultUrl());
        RequestCall call = builder.headers(DeviceInfo.getHeaderMap(context)).addParams("sign", sign).build();
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                ResultPageResponse result = JsonUtils
                        .fromJson(json, ResultPageResponse.class);
                ResponseCache.saveResultPage(context, result);
                return result;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests the hair page URL and stores the result through saveHairPage.
     */
    public static CommonTemplatePageResponse fetchHairTemplatePage(Context context) {
        GetBuilder builder = OkHttpUtils.get().url(ApiEndpoints.getHairPageUrl());
        RequestCall call = builder.headers(DeviceInfo.getHeaderMap(context)).build();
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                CommonTemplatePageResponse result = JsonUtils
                        .fromJson(json, CommonTemplatePageResponse.class);
                ResponseCache.saveHairPage(context, result);
                return result;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests the model page URL and stores the parsed result as the style page.
     */
    public static CommonTemplatePageResponse fetchStyleTemplatePage(Context context) {
        GetBuilder builder = OkHttpUtils.get().url(ApiEndpoints.getModelPageUrl());
        RequestCall call = builder.headers(DeviceInfo.getHeaderMap(context)).build();
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                CommonTemplatePageResponse result = JsonUtils
                        .fromJson(json, CommonTemplatePageResponse.class);
                ResponseCache.saveStylePage(context, result);
                return result;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Besides the cached main-page sign, sends the app version name. When LocationHelper has a
     * last location, it also sends that location's province and city; with no location yet, the
     * request goes out without them.
     */
    public static HomePageResponse fetchHomePage(Context context) {
        String sign = ResponseCache.getMainSign(context);
        GetBuilder builder = OkHttpUtils.get().url(ApiEndpoints.getHomePageUrl());
        builder = builder.headers(DeviceInfo.getHeaderMap(context)).addParams("sign", sign);
        String version = DeviceInfo.getVersionName(context);
        builder.addParams("version", version);
        BDLocation lastLocation = LocationHelper.getLastLocation();
        if (lastLocation != null) {
            builder.addParams("province", lastLocation.getProvince());
            builder.addParams("city", lastLocation.getCity());
        }
        RequestCall call = builder.build();
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                HomePageResponse result = JsonUtils
                        .fromJson(json, HomePageResponse.class);
                ResponseCache.saveMainPage(context, result);
                return result;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * offset is sent as decimal text, so 0 becomes "0". With bg true the parsed ad is only
     * returned and ResponseCache.setHomeAd is skipped, so whatever home ad ResponseCache already
     * holds stays in place.
     */
    public static HomeAdContentResponse fetchHomeAd(Context context, int offset, boolean bg) {
        GetBuilder builder = OkHttpUtils.get().url(ApiEndpoints.getHomeAdUrl());
        builder = builder.headers(DeviceInfo.getHeaderMap(context));
        builder.addParams("offset", "" + offset);
        RequestCall call = builder.build();
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                HomeAdContentResponse result = JsonUtils
                        .fromJson(json, HomeAdContentResponse.class);
                if (!bg) {
                    ResponseCache.setHomeAd(result);
                }
                return result;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The stored notice is what NoticeManager.loadNotices reads through ResponseCache.getNotice,
     * so a manager built after this call sees the new list.
     */
    public static NoticeResponse fetchNotice(Context context) {
        GetBuilder builder = OkHttpUtils.get().url(ApiEndpoints.getNoticeUrl());
        RequestCall call = builder.headers(DeviceInfo.getHeaderMap(context)).build();
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                NoticeResponse result = JsonUtils.fromJson(json, NoticeResponse.class);
                ResponseCache.saveNotice(context, result);
                return result;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests the parents page URL and stores the parsed result as the kids page.
     */
    public static KidsPageResponse fetchKidsPage(Context context) {
        GetBuilder builder = OkHttpUtils.get().url(ApiEndpoints.getParentsPageUrl());
        RequestCall call = builder.headers(DeviceInfo.getHeaderMap(context)).build();
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                KidsPageResponse result = JsonUtils
                        .fromJson(json, KidsPageResponse.class);
                ResponseCache.saveKidsPage(context, result);
                return result;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
