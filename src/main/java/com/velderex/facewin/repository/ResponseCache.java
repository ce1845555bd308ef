/*
 * Each page kind has three tiers: a static in-memory field, a JSON file under
 * FileUtils.getCacheDir, and an asset JSON read when both fail. A save method writes a response to
 * its file and its field only when the matching isValid check passes. The main, men and result
 * saves also store the response's sign in the "data_ini" preferences. A get method returns the
 * first tier that validates, and first runs the matching clear method, which deletes the file and
 * any sign, before it reads the asset. The notice has no asset tier, and the home ad lives only in
 * memory.
 */
package com.velderex.facewin.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.velderex.facewin.datas.models.HomeAdContentObject;
import com.velderex.facewin.datas.responses.CommonTemplatePageResponse;
import com.velderex.facewin.datas.responses.HomeAdContentResponse;
import com.velderex.facewin.datas.responses.HomePageResponse;
import com.velderex.facewin.datas.responses.KidsPageResponse;
import com.velderex.facewin.datas.responses.NoticeResponse;
import com.velderex.facewin.datas.responses.ResultPageResponse;
import com.velderex.facewin.datas.responses.StarPageResponse;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.JsonUtils;

import java.io.File;

/**
 * Keeps page responses in memory and in files, falling back to bundled default data.
 */
public class ResponseCache {
    /**
     * Memory tier for the home page: null until a save or get fills it, and set back to null by
     * clearMainPage. The fields below play the same role for their pages, and static storage means
     * every caller in the process shares them.
     */
    private static HomePageResponse mainPage;
    private static StarPageResponse menStars;
    private static ResultPageResponse resultPage;
    private static KidsPageResponse kidsPage;
    private static CommonTemplatePageResponse partsPage;
    private static CommonTemplatePageResponse stylePage;
    /**
     * The home ad has no file or default tier and is filled only through setHomeAd.
     */
    private static HomeAdContentResponse homeAd;
    private static CommonTemplatePageResponse hairPage;
    private static NoticeResponse notice;

    /**
     * All three sign keys live in this private preferences file, apart from the page files.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("data_ini", Context.MODE_PRIVATE);
    }

    /**
     * A response counts as valid only if it is non-null, reports isOk, and carries the parts this
     * page reads, here the carousel and the buttons. Each other isValid method has the same shape
     * with its own required fields.
     */
    public static boolean isValidHomePage(HomePageResponse res) {
        if (res != null && res.isOk() && res.getObj() != null && res.getObj().getCarousel() != null && res.getObj().getButtons() != null) {
            return true;
        }
        return false;
    }

    public static boolean isValidNotice(NoticeResponse res) {
        if (res != null && res.isOk() && res.getObj() != null) {
            return true;
        }
        return false;
    }

    public static boolean isValidStarPage(StarPageResponse res) {
        if (res != null && res.isOk() && res.getObj() != null && res.getObj().getStars() != null && res.getObj().getSelectStars() != null) {
            return true;
        }
        return false;
    }

    public static boolean isValidTemplatePage(CommonTemplatePageResponse res) {
        // Template pages must also have a non-empty list. A response with zero entries is neither
        // saved nor accepted from the file, so it sends getters on to the bundled default.
        if (res != null && res.isOk() && res.getObj() != null && res.getObj().getListData() != null && !res.getObj().getListData().isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isValidResultPage(ResultPageResponse res) {
        if (res != null && res.isOk() && res.getObj() != null && res.getObj().getResult() != null) {
            return true;
        }
        return false;
    }

    public static boolean isValidKidsPage(KidsPageResponse res) {
        if (res != null && res.isOk() && res.getObj() != null && res.getObj().getParents() != null && res.getObj().getRecommend() != null) {
            return true;
        }
        return false;
    }

    /**
     * An invalid response leaves the file and the memory tier as they were.
     */
    public static void saveMainPage(Context context, HomePageResponse res) {
        if (isValidHomePage(res)) {
            String json = JsonUtils.toJson(res);
            String fileName = "main_page.fw";
            File cacheDir = FileUtils.getCacheDir(context);
            File file = new File(cacheDir, fileName);
            FileUtils.writeStringToFile(json, file);
            mainPage = res;
        }
        // The sign is written for any non-null response, even one that failed validation, so the
        // stored sign can change while the cached page stays the earlier one. commit writes it
        // synchronously on the calling thread.
        if (res != null) getPrefs(context).edit().putString("Key_Main_Data_Sign", res.getSign()).commit();
    }

    /**
     * No sign is kept for the parts, style, hair, notice or kids pages; only the file and the
     * memory tier are updated.
     */
    public static void savePartsPage(Context context, CommonTemplatePageResponse res) {
        if (isValidTemplatePage(res)) {
            String json = JsonUtils.toJson(res);
            String fileName = "partsv210.fw";
            File cacheDir = FileUtils.getCacheDir(context);
            File file = new File(cacheDir, fileName);
            FileUtils.writeStringToFile(json, file);
            partsPage = res;
        }
    }


    public static void saveMenStars(Context context, StarPageResponse res) {
        if (isValidStarPage(res)) {
            String json = JsonUtils.toJson(res);
            String fileName = "men.fw";
            File cacheDir = FileUtils.getCacheDir(context);
            File file = new File(cacheDir, fileName);
            FileUtils.writeStringToFile(json, file);
            menStars = res;
        }
        if (res != null) getPrefs(context).edit().putString("Key_Men_Data_Sign", res.getSign()).commit();
    }

    public static void saveResultPage(Context context, ResultPageResponse res) {
        if (isValidResultPage(res)) {
            String json = JsonUtils.toJson(res);
            String fileName = "result.fw";
            File cacheDir = FileUtils.getCacheDir(context);
            File file = new File(cacheDir, fileName);
            FileUtils.writeStringToFile(json, file);
            resultPage = res;
        }
        if (res != null) getPrefs(context).edit().putString("Key_Result_Data_Sign", res.getSign()).commit();
    }


    public static void saveStylePage(Context context, CommonTemplatePageResponse res) {
        if (isValidTemplatePage(res)) {
            String json = JsonUtils.toJson(res);
            String fileName = "stylev210.fw";
            File cacheDir = FileUtils.getCacheDir(context);
            File file = new File(cacheDir, fileName);
            FileUtils.writeStringToFile(json, file);
            stylePage = res;
        }
    }

    public static void saveHairPage(Context context, CommonTemplatePageResponse res) {
        if (isValidTemplatePage(res)) {
            String json = JsonUtils.toJson(res);
            String fileName = "hairv210.fw";
            File cacheDir = FileUtils.getCacheDir(context);
            File file = new File(cacheDir, fileName);
            FileUtils.writeStringToFile(json, file);
            hairPage = res;
        }
    }

    public static void saveNotice(Context context, NoticeResponse res) {
        if (isValidNotice(res)) {
            String json = JsonUtils.toJson(res);
            String fileName = "notice.fw";
            File cacheDir = FileUtils.getCacheDir(context);
            File file = new File(cacheDir, fileName);
            FileUtils.writeStringToFile(json, file);
            notice = res;
        }
    }

    public static void saveKidsPage(Context context, KidsPageResponse res) {
        if (isValidKidsPage(res)) {
            String json = JsonUtils.toJson(res);
            String fileName = "kids.fw";
            File cacheDir = FileUtils.getCacheDir(context);
            File file = new File(cacheDir, fileName);
            FileUtils.writeStringToFile(json, file);
            kidsPage = res;
        }
    }

    /**
     * Parses the bundled asset as is. Nothing here validates the result, and getMainPage returns
     * it unchecked.
     */
    protected static HomePageResponse loadDefaultMainPage(Context context) {
        String jsonAll = FileUtils.readAssetAsString("default_main.json", context);
        return JsonUtils.fromJson(jsonAll, HomePageResponse.class);
    }

    protected static StarPageResponse loadDefaultMenStars(Context context) {
        String jsonAll = FileUtils.readAssetAsString("default_star.json", context);
        return JsonUtils.fromJson(jsonAll, StarPageResponse.class);
    }

    protected static CommonTemplatePageResponse loadDefaultPartsPage(Context context) {
        String jsonAll = FileUtils.readAssetAsString("default_organ.json", context);
        return JsonUtils.fromJson(jsonAll, CommonTemplatePageResponse.class);
    }

    protected static ResultPageResponse loadDefaultResultPage(Context context) {
        String jsonAll = FileUtils.readAssetAsString("default_result.json", context);
        return JsonUtils.fromJson(jsonAll, ResultPageResponse.class);
    }

    protected static CommonTemplatePageResponse loadDefaultHairPage(Context context) {
        String jsonAll = FileUtils.readAssetAsString("default_hair.json", context);
        return JsonUtils.fromJson(jsonAll, CommonTemplatePageResponse.class);
    }

    protected static CommonTemplatePageResponse loadDefaultStylePage(Context context) {
        String jsonAll = FileUtils.readAssetAsString("default_model.json", context);
        return JsonUtils.fromJson(jsonAll, CommonTemplatePageResponse.class);
    }

    protected static KidsPageResponse loadDefaultKidsPage(Context context) {
        String jsonAll = FileUtils.readAssetAsString("default_kids.json", context);
        return JsonUtils.fromJson(jsonAll, KidsPageResponse.class);
    }

    /**
     * Tiers are tried in order: memory, then the file, then the bundled default. A file that fails
     * validation is cleared first, as in getMainPage.
     */
    public static ResultPageResponse getResultPage(Context context) {
        if (isValidResultPage(resultPage)) {
            return resultPage;
        }
        File cacheDir = FileUtils.getCacheDir(context);
        String str = FileUtils.readFileToString(new File(cacheDir, "result.fw"));
        if (str != null) {
            // The parsed value is stored before it is validated. If it fails, clearResultPage sets
            // the field back to null right after.
            resultPage = JsonUtils.fromJson(str, ResultPageResponse.class);
            if (isValidResultPage(resultPage))
                return resultPage;
        }
        clearResultPage(context);
        resultPage = loadDefaultResultPage(context);
        return resultPage;
    }

    /**
     * Example: memory is empty and main_page.fw holds JSON without buttons. Parsing fills
     * mainPage, validation fails, and clearMainPage deletes the file and the main sign and nulls
     * the field. Then default_main.json is parsed and returned.
     */
    public static HomePageResponse getMainPage(Context context) {
        if (isValidHomePage(mainPage)) {
            return mainPage;
        }
        File cacheDir = FileUtils.getCacheDir(context);
        String str = FileUtils.readFileToString(new File(cacheDir, "main_page.fw"));
        if (str != null) {
            mainPage = JsonUtils.fromJson(str, HomePageResponse.class);
            if (isValidHomePage(mainPage))
                return mainPage;
        }
        clearMainPage(context);
        // If the default also fails isValidHomePage, each later call repeats the file lookup, the
        // clear and the asset parse.
        mainPage = loadDefaultMainPage(context);
        return mainPage;
    }

    /**
     * CarouselNavigator.openSelectMan builds the men's list from this result.
     */
    public static StarPageResponse getMenStars(Context context) {
        if (isValidStarPage(menStars)) {
            return menStars;
        }
        File cacheDir = FileUtils.getCacheDir(context);
        String str = FileUtils.readFileToString(new File(cacheDir, "men.fw"));
        if (str != null) {
            menStars = JsonUtils.fromJson(str, StarPageResponse.class);
            if (isValidStarPage(menStars))
                return menStars;
        }
        clearMenStars(context);
        menStars = loadDefaultMenStars(context);
        return menStars;
    }


    public static CommonTemplatePageResponse getPartsPage(Context context) {
        if (isValidTemplatePage(partsPage)) {
            return partsPage;
        }
        File cacheDir = FileUtils.getCacheDir(context);
        String str = FileUtils.readFileToString(new File(cacheDir, "partsv210.fw"));
        if (str != null) {
            partsPage = JsonUtils.fromJson(str, CommonTemplatePageResponse.class);
            if (isValidTemplatePage(partsPage))
                return partsPage;
        }
        // clearPartsPage removes parts.fw as well as partsv210.fw before the default is read.
        clearPartsPage(context);
        partsPage = loadDefaultPartsPage(context);
        return partsPage;
    }


    public static CommonTemplatePageResponse getHairPage(Context context) {
        if (isValidTemplatePage(hairPage)) {
            return hairPage;
        }
        File cacheDir = FileUtils.getCacheDir(context);
        String str = FileUtils.readFileToString(new File(cacheDir, "hairv210.fw"));
        if (str != null) {
            hairPage = JsonUtils.fromJson(str, CommonTemplatePageResponse.class);
            if (isValidTemplatePage(hairPage))
                return hairPage;
        }
        clearHairPage(context);
        hairPage = loadDefaultHairPage(context);
        return hairPage;
    }

    public static CommonTemplatePageResponse getStylePage(Context context) {
        if (isValidTemplatePage(stylePage)) {
            return stylePage;
        }
        File cacheDir = FileUtils.getCacheDir(context);
        String str = FileUtils.readFileToString(new File(cacheDir, "stylev210.fw"));
        if (str != null) {
            stylePage = JsonUtils.fromJson(str, CommonTemplatePageResponse.class);
            if (isValidTemplatePage(stylePage))
                return stylePage;
        }
        clearStylePage(context);
        stylePage = loadDefaultStylePage(context);
        return stylePage;
    }


    public static KidsPageResponse getKidsPage(Context context) {
        if (isValidKidsPage(kidsPage)) {
            return kidsPage;
        }
        File cacheDir = FileUtils.getCacheDir(context);
        String str = FileUtils.readFileToString(new File(cacheDir, "kids.fw"));
        if (str != null) {
            kidsPage = JsonUtils.fromJson(str, KidsPageResponse.class);
            if (isValidKidsPage(kidsPage))
                return kidsPage;
        }
        clearKidsPage(context);
        kidsPage = loadDefaultKidsPage(context);
        return kidsPage;
    }

    /**
     * Unlike the page getters, this has no bundled default: a missing or invalid notice yields
     * null after its file is cleared, so callers must handle null.
     */
    public static NoticeResponse getNotice(Context context) {
        if (isValidNotice(notice)) {
            return notice;
        }
        File cacheDir = FileUtils.getCacheDir(context);
        String str = FileUtils.readFileToString(new File(cacheDir, "notice.fw"));
        if (str != null) {
            notice = JsonUtils.fromJson(str, NoticeResponse.class);
            if (isValidNotice(notice))
                return notice;
        }
        clearNotice(context);
        return null;
    }

    public static HomeAdContentResponse getHomeAd() {
        return homeAd;
    }

    /**
     * Replaces the ad in memory only; a null argument leaves hasNoHomeAd true.
     */
    public static void setHomeAd(HomeAdContentResponse ad) {
        homeAd = ad;
    }

    /**
     * True when no ad is set, or its object or list is null or empty. For example, an ad whose
     * list holds zero entries counts as no ad.
     */
    public static boolean hasNoHomeAd() {
        if (homeAd != null) {
            HomeAdContentObject obj = homeAd.getObj();
            if (obj != null && obj.getListData() != null && !obj.getListData().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the sign, the file and the memory tier together, so the next getMainPage finds no
     * file and loads default_main.json.
     */
    public static void clearMainPage(Context context) {
        getPrefs(context).edit().remove("Key_Main_Data_Sign").commit();

        File cacheDir = FileUtils.getCacheDir(context);
        File file = new File(cacheDir, "main_page.fw");
        if (file.exists()) {
            file.delete();
        }
        mainPage = null;
    }

    public static void clearMenStars(Context context) {
        getPrefs(context).edit().remove("Key_Men_Data_Sign").commit();

        File cacheDir = FileUtils.getCacheDir(context);
        File file = new File(cacheDir, "men.fw");
        if (file.exists()) {
            file.delete();
        }
        menStars = null;
    }

    /**
     * Parts has no sign, so only the files and the field are reset; both parts.fw and partsv210.fw
     * are removed when present.
     */
    public static void clearPartsPage(Context context) {
        File cacheDir = FileUtils.getCacheDir(context);
        File old = new File(cacheDir, "parts.fw");
        if (old.exists()) {
            old.delete();
        }
        old = new File(cacheDir, "partsv210.fw");
        if (old.exists()) {
            old.delete();
        }
        partsPage = null;
    }

    public static void clearResultPage(Context context) {
        getPrefs(context).edit().remove("Key_Result_Data_Sign").commit();

        File cacheDir = FileUtils.getCacheDir(context);
        File file = new File(cacheDir, "result.fw");
        if (file.exists()) {
            file.delete();
        }
        resultPage = null;
    }

    /**
     * Removes hair_2.fw as well as hairv210.fw, then nulls the memory tier.
     */
    public static void clearHairPage(Context context) {
        File cacheDir = FileUtils.getCacheDir(context);
        File old = new File(cacheDir, "hair_2.fw");
        if (old.exists()) {
            old.delete();
        }

        old = new File(cacheDir, "hairv210.fw");
        if (old.exists()) {
            old.delete();
        }
        hairPage = null;
    }

    /**
     * Removes style.fw as well as stylev210.fw, then nulls the memory tier.
     */
    public static void clearStylePage(Context context) {
        File cacheDir = FileUtils.getCacheDir(context);
        File old = new File(cacheDir, "style.fw");
        if (old.exists()) {
            old.delete();
        }

        old = new File(cacheDir, "stylev210.fw");
        if (old.exists()) {
            old.delete();
        }
        stylePage = null;
    }

    /**
     * kids.fw is the same file saveKidsPage writes, so after this the next getKidsPage reads
     * default_kids.json.
     */
    public static void clearKidsPage(Context context) {
        File cacheDir = FileUtils.getCacheDir(context);
        File old = new File(cacheDir, "kids.fw");
        if (old.exists()) {
            old.delete();
        }
        kidsPage = null;
    }

    /**
     * Nulls the notice as well, so getNotice returns null until saveNotice stores a valid one.
     */
    public static void clearNotice(Context context) {
        File cacheDir = FileUtils.getCacheDir(context);
        File old = new File(cacheDir, "notice.fw");
        if (old.exists()) {
            old.delete();
        }
        notice = null;
    }

    /**
     * Returns the sign stored by saveMainPage, or the empty string when none is stored or
     * clearMainPage removed it.
     */
    @Deprecated
    public static String getMainSign(Context context) {
        return getPrefs(context).getString("Key_Main_Data_Sign", "");
    }

    /**
     * Same as getMainSign for the key written by saveMenStars and removed by clearMenStars.
     */
    @Deprecated
    public static String getMenSign(Context context) {
        return getPrefs(context).getString("Key_Men_Data_Sign", "");
    }

    /**
     * Same as getMainSign for the key written by saveResultPage and removed by clearResultPage.
     */
    @Deprecated
    public static String getResultSign(Context context) {
        return getPrefs(context).getString("Key_Result_Data_Sign", "");
    }
}
