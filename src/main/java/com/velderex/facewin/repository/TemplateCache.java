/*
 * Manages on-device template folders and the face engine's start-up files. A downloaded template
 * goes into a folder under the templates directory named by Md5Utils.md5String of its URL:
 * downloadTemplate streams the zip next to it under a unique name, and installDownloaded checks
 * the file hash and unzips into that folder, so the folder's existence is what isTemplateCached
 * tests. unpackBundledTemplates and unpackFaceModels seed the same directories from app assets,
 * and initFaceEngine only calls the engine after unpackFaceModels succeeds. listUnusedFiles
 * compares folder names against URLs in cached page responses, and the two watermark methods draw
 * the app logo in the lower-left corner.
 */
package com.velderex.facewin.repository;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.R;
import com.velderex.facewin.datas.models.CommonTemplateDataObject;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.datas.responses.CommonTemplatePageResponse;
import com.velderex.facewin.datas.responses.KidsPageResponse;
import com.velderex.facewin.datas.responses.StarPageResponse;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.util.Md5Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.Response;

public class TemplateCache {
    /**
     * True as soon as the folder exists, even if it is empty; installDownloaded removes the folder
     * when unzipping fails, so a failed install does not count.
     */
    public static boolean isTemplateCached(Context context, String templateUrl) {
        File cacheDir = getCacheDir(context, templateUrl);
        return cacheDir.exists();
    }

    /**
     * The same URL always yields the same key, and listUnusedFiles builds its used names with the
     * same call, so both sides match.
     */
    public static String toCacheKey(String templateUrl) {
        return Md5Utils.md5String(templateUrl);
    }

    /**
     * 唯一的缓存名称
     *
     */
    public static String uniqueCacheName(String templateUrl) {
        // Appending the current milliseconds lets two downloads of one URL write different temp
        // files; because the name is longer than the bare key, listUnusedFiles reports any
        // leftover temp zip as unused.
        return Md5Utils.md5String(templateUrl) + "_" + System.currentTimeMillis();
    }

    /**
     * 根据模版 URL 查找对应的底图
     * @return  如果没有找到，返回 null
     */
    public static String findImagePath(Context context, String templateUrl) {
        String result = null;

        File cacheDir = getCacheDir(context, templateUrl);
        // isDirectory is false for a missing folder, so nothing is listed and null is returned.
        if (cacheDir.isDirectory()) {
            File imageFile = null;

            File[] files = cacheDir.listFiles();
            if (null != files) {
                for (File f : files) {
                    // The first entry whose name contains .cfg wins; listFiles has no defined
                    // order, so with several matches the pick can vary.
                    if (f.getName().contains(".cfg")) {
                        imageFile = f;
                        break;
                    }
                }

                if (null != imageFile) {
                    //后缀改一下就得了
                    result = imageFile.getAbsolutePath().replace(".cfg", ".jpg");
                }
            }
        }

        return result;
    }

    public static File getCacheDir(Context context, String templateUrl) {
        String cacheKey = toCacheKey(templateUrl);

        File cacheRootDir = FileUtils.getTemplatesDir(context);

        // Builds the path only; the folder is not created here.
        return new File(cacheRootDir, cacheKey);
    }

    /**
     * 下载完后，安装对应模版
     * @return  如果安装成功则返回模版目录，不成功则返回 null
     */
    public static File installDownloaded(Context context, File downloaded,
                                         String templateUrl, String md5) {
        File templateDir = null, targetDir;
        targetDir = TemplateCache.getCacheDir(context, templateUrl);

        try {
            // The comparison ignores case, so lower- or upper-case hex from the server both match;
            // a null md5 never matches. On a mismatch null is returned and the downloaded zip
            // stays where it is.
            String downloadedMd5 = Md5Utils.md5File(downloaded);
            if (downloadedMd5.equalsIgnoreCase(md5)) {
                // An existing folder is emptied of old content and a missing one is created, so
                // the unzip always lands in an existing folder without stale files.
                if(targetDir.exists() && targetDir.isDirectory()) {
                    //已存在则先删除旧内容
                    FileUtils.deleteDirectory(
                            targetDir.getAbsolutePath(), false);
                } else {
                    targetDir.mkdirs();
                }

                try {
                    FileUtils.unzip(downloaded, targetDir.getAbsolutePath());
                } catch (Exception ex) {
                    // A failed unzip leaves no folder, so the template is not taken as cached.
                    FileUtils.deleteDirectory(targetDir.getAbsolutePath(), true);
                    throw ex;
                }
                // The zip is removed only after a successful unzip; on any failure it stays in the
                // templates directory.
                downloaded.delete();
                templateDir = targetDir;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return templateDir;
    }

    public static int initFaceEngine(Context context) {
        int result = -1;
        // Init runs only when the model files are already in place or were just unpacked;
        // otherwise -1 is returned, and when it runs its own return value is passed back.
        if (unpackFaceModels(context)) {
            File initDir = FileUtils.getInitDir(context);
            result = FaceChangeInterface.Init(context, initDir.getAbsolutePath());
        }
        return result;
    }

    public static void unpackBundledTemplates(Context context) {
        File rootDir = FileUtils.getTemplatesDir(context);

        //没有任何模版时才释放包内模版
        File[] files = rootDir.listFiles();
        // Seeding happens only when the templates directory is empty or cannot be listed, so once
        // any entry exists, even a single stray file, bundled templates are not copied again.
        if(null == files || files.length == 0) {
            try {
                AssetManager assetManager = context.getAssets();
                String[] templatePaths = assetManager.list("templates");
                if (null != templatePaths && templatePaths.length > 0) {
                    InputStream inStream = null;
                    OutputStream outStream = null;

                    for (String path : templatePaths) {
                        // Only asset names containing .zip are copied; any other entry in the
                        // templates asset folder is skipped.
                        if (!path.contains(".zip")) {
                            continue;
                        }

                        try {
                            // Each zip is first copied byte by byte into the templates directory,
                            // then unpacked from there; the stream variables are shared by all
                            // iterations.
                            inStream = assetManager.open("templates/" + path);

                            File outFile = new File(rootDir, path);
                            outStream = new FileOutputStream(outFile.getAbsolutePath());

                            byte[] buffer = new byte[4096];
                            int length;
                            while ((length = inStream.read(buffer)) != -1) {
                                outStream.write(buffer, 0, length);
                            }
                            outStream.flush();
                            outStream.close();
                            inStream.close();

                            //解压该文件，然后删除
                            int extensionIndex = path.indexOf(".zip");
                            // The folder name is the asset name up to .zip in upper case, for
                            // example abc12.zip unpacks into ABC12; it is not the hashed name used
                            // for downloads.
                            String templateId = path.substring(0, extensionIndex).toUpperCase();
                            File templateDir = new File(rootDir.getAbsolutePath() + "/" + templateId);
                            // An existing folder is left as it is, and in that case the copied zip
                            // is not deleted either.
                            if (!templateDir.exists()) {
                                templateDir.mkdirs();
                                try {
                                    FileUtils.unzip(outFile, templateDir.getAbsolutePath());
                                } catch (Exception ex) {
                                    // As in installDownloaded, a failed unzip leaves no folder.
                                    FileUtils.deleteDirectory(templateDir.getAbsolutePath(), true);
                                    throw ex;
                                }
                                outFile.delete();
                            }
                        } catch (Exception ix) {
                            ix.printStackTrace();
                            // A failed copy closes the streams it left open.
                            try {
                                if (inStream != null) inStream.close();
                                if (outStream != null) outStream.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 释放人脸模型文件
     * @return  返回执行结果，true 表示已经是解压过了或已经成功解压，false 是没有成功解开
     */
    public static boolean unpackFaceModels(Context context) {
        // The init folder counts as ready only when it holds exactly these four names.
        String[] requiredFiles = {
                "haarcascade_eye.xml",
                "haarcascade_frontalface_alt2.xml",
                "haarcascade_frontalface_default.xml",
                "init.jpg"
        };

        //检查需要的文件都存在不，即：
        //      1、文件名存在上面列表中
        //      2、文件数量和上面列表中的数量一样
        boolean resultOk = true, anyMissing = false;
        File initDir = FileUtils.getInitDir(context);
        if (initDir.exists()) {
            File[] exists = initDir.listFiles();
            // Both the count and every name must match; since one folder cannot hold two entries
            // with the same name, this passes only for the exact set.
            if (null != exists && exists.length == requiredFiles.length) {
                boolean fileOk;
                for (File exFile : exists) {
                    fileOk = false;

                    for (String requiredFile : requiredFiles) {
                        if (exFile.getName().equals(requiredFile)) {
                            fileOk = true;
                            break;
                        }
                    }

                    if (!fileOk) {
                        anyMissing = true;
                        break;
                    }
                }

                resultOk = !anyMissing;
            } else {
                anyMissing = true;
                resultOk = false;
            }

            //发现有缺失，删除该目录下的全部内容
            if (anyMissing) {
                // Any mismatch deletes the init folder with all its content before the files are
                // extracted again.
                FileUtils.deleteDirectory(initDir.getAbsolutePath(), true);
            }
        }

        if (!resultOk) {
            try {
                InputStream inStream;
                OutputStream outStream;

                File outFile;

                initDir = FileUtils.getInitDir(context);
                    // The bundled files.zip is copied into the init folder, unpacked in place and
                    // then deleted; any exception on the way leaves resultOk false.
                    inStream = context.getAssets().open("files.zip");
                    outFile = new File(initDir, "files.zip");
                    outStream = new FileOutputStream(outFile.getAbsolutePath());

                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, length);
                    }
                    outStream.flush();
                    outStream.close();
                    inStream.close();

                    //释放出来
                    FileUtils.unzip(outFile, initDir.getAbsolutePath() + "/");
                    outFile.delete();

                    resultOk = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return resultOk;
    }

    public static ArrayList<File> listUnusedFiles(Context context) {
        // Collects the hash of every material URL referenced by the cached men-star, parts, hair,
        // style and kids pages; a missing or invalid page adds nothing, so with every cache empty
        // every entry of the templates directory is returned.
        ArrayList<String> usedFiles = new ArrayList<>();
        ArrayList<TemplateObject> tempObjs;

        //男神的
        {
            StarPageResponse starPageResponse = ResponseCache.getMenStars(context);
            if (ResponseCache.isValidStarPage(starPageResponse)) {
                for (StarObject menStar : starPageResponse.getObj().getStars()) {
                    tempObjs = menStar.getTempVos();
                    // A star may lack a template list and is then skipped; the parts, hair and
                    // style lists are iterated without this check.
                    if (null == tempObjs) {
                        continue;
                    }

                    for (TemplateObject templateObject : tempObjs) {
                        usedFiles.add(Md5Utils.md5String(templateObject.getMaterial().getUrl()));
                    }
                }
            }
        }

        //discover.parts配件
        {
            CommonTemplatePageResponse partsPage = ResponseCache.getPartsPage(context);
            if (ResponseCache.isValidTemplatePage(partsPage)) {
                for (CommonTemplateDataObject part : partsPage.getObj().getListData()) {
                    for (TemplateObject templateObject : part.getTempVos()) {
                        usedFiles.add(Md5Utils.md5String(templateObject.getMaterial().getUrl()));
                    }
                }
            }
        }

        //discover.hair 发型
        {
            CommonTemplatePageResponse hairPage = ResponseCache.getHairPage(context);
            if (ResponseCache.isValidTemplatePage(hairPage)) {
                for (CommonTemplateDataObject part : hairPage.getObj().getListData()) {
                    for (TemplateObject templateObject : part.getTempVos()) {
                        usedFiles.add(Md5Utils.md5String(templateObject.getMaterial().getUrl()));
                    }
                }
            }
        }

        //discover.style
        {
            CommonTemplatePageResponse stylePage = ResponseCache.getStylePage(context);
            if (ResponseCache.isValidTemplatePage(stylePage)) {
                for (CommonTemplateDataObject part : stylePage.getObj().getListData()) {
                    for (TemplateObject templateObject : part.getTempVos()) {
                        usedFiles.add(Md5Utils.md5String(templateObject.getMaterial().getUrl()));
                    }
                }
            }
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        //亲子
        KidsPageResponse kidsResp = ResponseCache.getKidsPage(context);
        if (ResponseCache.isValidKidsPage(kidsResp)) {
            for (StarObject star : kidsResp.getObj().getParents()) {
                // Each parent can add its family template, its parent template and every template
                // in its list.
                TemplateObject familyTemplate = star.getFamilyTemp();
                if (null != familyTemplate) {
                    usedFiles.add(Md5Utils.md5String(familyTemplate.getMaterial().getUrl()));
                }
                TemplateObject parentTemplate = star.getParentTemp();
                if (null != parentTemplate) {
                    usedFiles.add(Md5Utils.md5String(parentTemplate.getMaterial().getUrl()));
                }

                tempObjs = star.getTempVos();
                if (null == tempObjs) {
                    continue;
                }
                for (TemplateObject templateObject : tempObjs) {
                    usedFiles.add(Md5Utils.md5String(templateObject.getMaterial().getUrl()));
                }
            }
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        //所有底图名称都存起来了，下面取出底图缓存目录的文件名列表，返回不在 usedFiles 列表中的
        File[] files = FileUtils.getTemplatesDir(context).listFiles();
        ArrayList<File> result = new ArrayList<>();
        // Matching is by exact, case-sensitive file name, so anything not named like a used hash,
        // including leftover temp zips, is returned.
        if (null != files && files.length > 0) {
            for (File file : files) {
                // ArrayList.contains scans the whole list for each directory entry.
                if (!usedFiles.contains(file.getName())) {
                    result.add(file);
                }
            }
        }

        return result;
    }

    public static Bitmap addWatermarkCopy(Context context, Bitmap src) {
        // A null or recycled source is returned as is; otherwise src stays untouched and a new
        // bitmap of the same size receives src first and the logo on top.
        if (null == src || src.isRecycled()) {
            return src;
        }

        int viewWidth = src.getWidth();
        int viewHeight = src.getHeight();

        Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

        Drawable waterMarker = ResourcesCompat.getDrawable(
                context.getResources(),
                R.mipmap.facewin_logo,
                null);

        //按图片横竖确定 Logo 宽度和边距，Logo 绘制在左下角
        int designWidth, paddingCompensation;
        // Landscape images, wider than tall, get a logo one fifth of the width with a 2% margin;
        // square and portrait images get one quarter with 2.5%. Example: 1000x800 gives width 200
        // and margin 20.
        if(viewWidth > viewHeight) {
            designWidth = viewWidth / 5;
            paddingCompensation = Math.round(0.02f * viewWidth);
        } else {
            designWidth = viewWidth / 4;
            paddingCompensation = Math.round(0.025f * viewWidth);
        }
        int drawLeft = paddingCompensation;
        int drawRight = drawLeft + designWidth;
        int drawWidth = drawRight - drawLeft;

        int oldWidth = waterMarker.getIntrinsicWidth() , oldHeight = waterMarker.getIntrinsicHeight();
        // The height keeps the logo's aspect ratio with integer division: a 300x100 logo drawn 200
        // wide becomes 66 high.
        int drawHeight = drawWidth * oldHeight / oldWidth;

        // The bounds sit one margin above the bottom edge: with a height of 800, margin 20 and
        // logo height 66, top is 714 and bottom 780.
        waterMarker.setBounds(drawLeft, viewHeight - paddingCompensation - drawHeight,
                drawRight, viewHeight - paddingCompensation);

        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        canvas.drawBitmap(src, 0, 0, paint);
        waterMarker.draw(canvas);

        return bmp;
    }

    public static Bitmap addWatermark(Context context, Bitmap src) {
        // Same placement and sizes as addWatermarkCopy, but the logo is drawn into src itself and
        // src is returned, so src must be mutable and the caller's bitmap changes.
        if (null == src || src.isRecycled()) {
            return src;
        }

        int oriWidth = src.getWidth(), oriHeight = src.getHeight();

        Drawable waterMarker = ResourcesCompat.getDrawable(
                context.getResources(),
                R.mipmap.facewin_logo,
                null);
        // When the logo resource cannot be loaded, src is returned unchanged.
        if (null == waterMarker) {
            return src;
        }

        //按图片横竖确定 Logo 宽度和边距，Logo 绘制在左下角
        int designWidth, paddingCompensation;
        if(oriWidth > oriHeight) {
            designWidth = oriWidth / 5;
            paddingCompensation = Math.round(0.02f * oriWidth);
        } else {
            designWidth = oriWidth / 4;
            paddingCompensation = Math.round(0.025f * oriWidth);
        }
        int drawLeft = paddingCompensation;
        int drawRight = drawLeft + designWidth;
        int drawWidth = drawRight - drawLeft;

        int oldWidth = waterMarker.getIntrinsicWidth() , oldHeight = waterMarker.getIntrinsicHeight();
        int drawHeight = drawWidth * oldHeight / oldWidth;

        waterMarker.setBounds(drawLeft, oriHeight - paddingCompensation - drawHeight,
                drawRight, oriHeight - paddingCompensation);

        Canvas canvas = new Canvas(src);
        Paint paint = new Paint();
        canvas.drawBitmap(src, 0, 0, paint);
        waterMarker.draw(canvas);

        return src;
    }

    /**
     * Builds the path only; ensureDefaultImage is what creates the file.
     */
    public static File getDefaultImageFile(Context context) {
        File defaultIni = FileUtils.getInitDir(context);
        defaultIni = new File(defaultIni, "default_image");

        return defaultIni;
    }

    public static void ensureDefaultImage(Context context) {
        File defaultImageFile = getDefaultImageFile(context);
        // The asset is copied only when the file is absent; an existing file is never overwritten.
        if (!defaultImageFile.exists()) {
            try {
                InputStream inStream = context.getAssets().open("pic_none.jpg");
                OutputStream outStream = new FileOutputStream(defaultImageFile.getAbsolutePath());

                byte[] buffer = new byte[4096];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, length);
                }

                outStream.flush();
                outStream.close();
                inStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static File downloadTemplate(Context context, String url, String md5) {
        File downloaded = null;

        // The temp zip goes straight into the templates directory under a unique name, next to the
        // installed folders.
        String downloadTmpName = uniqueCacheName(url) + ".zip";
        File tmpLocation = FileUtils.getTemplatesDir(context);
        downloaded = new File(tmpLocation, downloadTmpName);
        try {
            Response resp = OkHttpUtils.get().url(url).build().execute();
            // A non-2xx reply closes the response and returns null without creating the temp file.
            if (resp.isSuccessful()) {
                InputStream inStream = null;
                FileOutputStream outStream = null;
                try {
                    inStream = resp.body().byteStream();
                    outStream = new FileOutputStream(downloaded);

                    byte[] buffer = new byte[2048];
                    int length;
                    while ((length = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, length);
                    }

                    outStream.flush();

                    // downloaded is replaced by the installed template folder, or by null when the
                    // hash check or unzip fails, so callers get the folder rather than the zip;
                    // this runs before the streams are closed in finally.
                    downloaded = installDownloaded(
                            context, downloaded, url, md5);
                } finally {
                    if (null != inStream) {
                        try {
                            inStream.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }

                    if (null != outStream) {
                        try {
                            outStream.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
            } else {
                resp.close();
                downloaded = null;
            }
        } catch (Exception ex) {
            // Any network or IO exception returns null; a partly written temp zip can remain in
            // the templates directory, where listUnusedFiles will report it.
            ex.printStackTrace();

            downloaded = null;
        }

        return downloaded;
    }
}
