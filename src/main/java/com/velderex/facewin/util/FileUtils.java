/*
 * Resolves and creates the app's storage folders and provides static helpers to read, write, copy,
 * size, delete and unzip files. Most folder getters append a fixed subfolder to a root chosen by
 * getStorageRoot, and each calls mkdirs every time it is used. The external-cache-first getters
 * fall back to internal storage, while getDataDir always uses internal storage. unzip checks each
 * entry with isInsideDir before writing anything, then builds nested folders through
 * createFileWithParents. Most helpers log failures with printStackTrace and report them through a
 * false, null or empty return. unzip instead throws IOException.
 */
package com.velderex.facewin.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * 获取pictures根目录
     */
    public static final File getPicturesDir() {
        // Uses the public Pictures folder on shared external storage, not an app-private one. The
        // result of mkdirs is not checked, so callers should not assume the folder exists.
        File fileDir = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES), "FaceWin");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * 临时图片存储目录
     */
    public static final File getDocumentsTempDir() {
        // File(parent, child) joins the leading slash in the child as a single separator, so this
        // resolves to the same folder as ShareHelper.getShareTempDir, and the two share its
        // contents.
        File fileDir = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOCUMENTS), "/FacewinTemp");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * 数据文件存放的目录
     */
    public static final File getDataDir(Context context) {
        // Type 1 sends getStorageRoot to getFilesDir, so data files always stay in internal app
        // storage even when external storage is unavailable.
        File fileDir = new File(getStorageRoot(context, 1), "Data");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * 接口数据缓存目录
     */
    public static final File getCacheDir(Context context) {
        // Type 0 prefers the external cache folder and falls back to internal files when that is
        // null.
        File fileDir = new File(getStorageRoot(context, 0), "Cache");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * The Init, CoverAd, image cache, temp and templates folders all use the same
     * external-cache-first root as getCacheDir.
     */
    public static final File getInitDir(Context context) {
        File fileDir = new File(getStorageRoot(context, 0), "Init");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    public static final File getCoverAdDir(Context context) {
        File fileDir = new File(getStorageRoot(context, 0), "CoverAd");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * type 为 0 时优先使用外部缓存目录，否则使用内部文件目录
     */
    private static final File getStorageRoot(Context context, int type) {
        File rootDir = null;
        // Only 0 tries external storage; 1 and any other value take the else branch.
        if (type == 0) {
            try {
                // getExternalCacheDir returns null when shared storage is not available, and the
                // catch also absorbs any exception. In both cases rootDir stays null and the
                // internal fallback below applies.
                rootDir = context.getExternalCacheDir();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rootDir == null) {
                rootDir = context.getFilesDir();
            }
        } else {
            rootDir = context.getFilesDir();
        }
        return rootDir;
    }

    /**
     * 图片缓存目录
     */
    public static final File getImageCacheDir(Context context) {
        // Both path segments are created in one go by the mkdirs call below.
        File fileDir = new File(getStorageRoot(context, 0), "FaceWin/ImageCache");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * 临时文件目录
     */
    public static final File getTempDir(Context context) {
        File fileDir = new File(getStorageRoot(context, 0), "FaceWin/Temp");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    public static final File getTemplatesDir(Context context) {
        File fileDir = new File(getStorageRoot(context, 0), "FaceWinTemplates");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * Reads the whole asset in one read sized by available() and decodes it through CharsetUtils
     * with UTF-8. Returns an empty string if opening, reading or decoding throws.
     */
    public static String readAssetAsString(String fileName, Context context) {
        String text = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            text = CharsetUtils.decode(buffer, "UTF-8");
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


    /**
     * Returns true only when the path existed and File.delete succeeded. A missing path, a
     * non-empty directory, or a null path (which throws inside the try) all yield false.
     */
    public static boolean deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the whole source from offset 0 in one FileChannel.transferTo call and overwrites des
     * if it exists. Any IOException, such as a missing source, returns false.
     */
    public static boolean copyFile(File src, File des) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel channelIn = null;
        FileChannel channelOut = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(des);
            channelIn = fis.getChannel();
            channelOut = fos.getChannel();
            channelIn.transferTo(0, channelIn.size(), channelOut);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes each stream and channel that was opened, whether or not the copy succeeded.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (channelIn != null) {
                    channelIn.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (channelOut != null) {
                    channelOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解压缩压缩包
     */
    public static int unzip(File fromPath, String toPath) throws IOException {
        //获得ZipFile对象
        ZipFile zipFile = new ZipFile(fromPath);
        //获得ZipFile对象的文件中的全部解压目录
        Enumeration<? extends ZipEntry> emu = zipFile.entries();
        // Entry names are appended to toPath by plain string concatenation, so a separator is
        // added when toPath lacks one. Always returns 0, and failures surface as IOException.
        if (!toPath.endsWith(File.separator)) toPath = toPath + File.separator;
        // One 1 KB buffer is reused for every entry in the archive.
        int bufferSize = 1024;
        byte buffer[] = new byte[bufferSize];
        //循环对每一个解压目录进行解压
        while (emu.hasMoreElements()) {
            ZipEntry entry = emu.nextElement();
            // Skips any entry whose name contains MACOSX anywhere, for example "__MACOSX/x.png",
            // including such directory entries.
            if (entry.getName().contains("MACOSX")) {
                continue;
            }
            //当其中一个解压目录为一个目录时，在本地声明一个目录
            if (entry.isDirectory()) {
                String unzipDir = toPath + entry.getName();
                // The full folder path, including toPath, is turned into ISO-8859-1 bytes and read
                // back as UTF-8 before the folder is made.
                String dirDecode = new String(unzipDir.getBytes("8859_1"), "utf8");
                File decode = new File(dirDecode);
                // Rejects a folder that resolves outside toPath, for example "../x/". The archive
                // is closed first because the throw skips the close at the end.
                if (!isInsideDir(toPath, decode)) {
                    zipFile.close();
                    throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
                }
                // mkdir creates only the last level. Any missing parents are built later by
                // createFileWithParents when a file needs them.
                decode.mkdir();
                continue;
            }
            //获得解压命名
            String entryName = entry.getName();
            // The same containment check runs for file entries before any folder or file is
            // created.
            if (!isInsideDir(toPath, new File(toPath + entryName))) {
                zipFile.close();
                throw new IOException("Zip entry is outside of the target dir: " + entryName);
            }
            // Builds the entry's parent folders and returns the target; the FileOutputStream below
            // then creates or truncates it.
            File file = createFileWithParents(toPath, entryName);
            //建立临时变量
            int len;
            //用接口对象获得ZipFile对象的文件中的每一个指定了压缩文件的Enrty对象的输入流
            //声明输入流对象为bis缓冲区对象
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
            // Writes only len bytes per pass, so leftover bytes from an earlier, longer read are
            // never written. Stops when read returns -1.
            while ((len = bis.read(buffer, 0, bufferSize)) != -1) {
                //把其中的数据全部写到对应的bos缓冲对象中
                bos.write(buffer, 0, len);
            }
            //关闭文件流的输入流
            bis.close();
            //关闭文件流的输出流
            bos.close();
        }
        zipFile.close();
        return 0;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symlinks. For example,
     * "/out/a/../b" counts as inside "/out", while "/out2/x" does not, because the prefix carries
     * the trailing separator.
     */
    private static boolean isInsideDir(String baseDir, File target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // The equality test lets the base folder itself count as inside.
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * 根据带子目录的文件名创建子目录
     */
    public static File createFileWithParents(String parent, String fileName) {
        // Splits only on "/", as zip entry names use. For example, parent "/out" with "a/b/c.txt"
        // creates /out/a/ and /out/a/b/ and returns /out/a/b/c.txt.
        String[] dirs = fileName.split("/");
        if (!parent.endsWith("/")) parent = parent + "/";
        File file;
        // A name with no slash gives one element, so the file goes directly in parent and no
        // folders are created.
        if (dirs.length > 1) {
            for (int i=0;i<dirs.length-1;i++) {
                parent = parent + dirs[i] + "/";
                File f = new File(parent);
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
            file = new File(parent, dirs[dirs.length-1]);
        } else {
            file = new File(parent, fileName);
        }
        return file;
    }

    /**
     * Empties path recursively and removes the folder itself only when deleteSelf is true. A
     * missing path does nothing.
     */
    public static void deleteDirectory(String path, boolean deleteSelf) {
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null for a plain file or on an I/O error; then only the deleteSelf
            // step runs.
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteDirectory(f.getAbsolutePath(), true);
                    }
                    // A child directory has already been emptied and removed by the recursive call
                    // (deleteSelf true); files are removed here.
                    f.delete();
                }
            }
            if (deleteSelf) {
                file.delete();
            }
        }
    }

    /**
     * Sums file lengths recursively. For example, a folder with files of 10 and 20 bytes and a
     * subfolder holding 5 bytes gives 35. A missing path gives 0, since it is not a file and
     * listFiles returns null.
     */
    public static long getSize(File f) {
        long size = 0;
        if (f.isFile()) {
            size = f.length();
        } else {
            File[] files = f.listFiles();
            if (files != null) {
                for (File f1 : files) {
                    size += getSize(f1);
                }
            }
        }
        return size;
    }

    /**
     * Encodes the string as UTF-8 and replaces any existing content, since FileOutputStream
     * truncates. Errors such as a missing parent folder are only logged.
     */
    public static void writeStringToFile(String str, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = str.getBytes("utf-8");
            fos.write(buffer);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when file is null or missing, or when opening it fails. Otherwise every line,
     * including the last, comes back followed by "\n", so "a\r\nb" becomes "a\nb\n".
     */
    public static String readFileToString(File file) {
        String result = null;
        if (file != null && file.exists()) {
            try {
                InputStream input = new FileInputStream(file);
                InputStreamReader reader = null;
                try {
                    reader = new InputStreamReader(input, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                BufferedReader br = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder("");
                String line = null;
                try {
                    // If a read fails midway, the lines read so far are still returned.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result = sb.toString();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
