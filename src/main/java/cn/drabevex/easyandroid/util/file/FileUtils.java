/*
 * Reads and writes text files and assets, copies files and assets, deletes directory trees by age,
 * creates directories, measures sizes and builds view intents. Most methods catch IOException, log
 * it through LogUtils, and report failure as null, false or an empty string instead of throwing.
 * Only copyFile lets IOException through. mkDirs runs before writes that may need new parent
 * directories. deleteDirAndFiles is the deletion step CacheUtils relies on.
 */
package cn.drabevex.easyandroid.util.file;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.drabevex.easyandroid.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * 文件工具类
 */
public class FileUtils {

    /**
     * Appended after every line read. Returned text therefore always ends with this separator, and
     * "\r\n" or "\n" endings are normalised to it.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * 读取文件，存成字符串
     *
     * @param context 上下文
     * @param file    文件路径
     * @return String 读取的字符串
     */
    public static String readTextFile(Context context, File file) {
        // A missing file returns null, while an existing empty file returns an empty string. Text
        // is decoded with the platform default charset.
        try {
            if (file.exists()) {
                StringBuilder sb = new StringBuilder();
                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append(LINE_SEPARATOR);
                }
                reader.close();
                fis.close();
                return sb.toString();
            }
        } catch (IOException ex) {
            LogUtils.e(ex, ex.getMessage());
        }
        return null;
    }

    /**
     * 将字符串写入文件
     *
     * @param context 上下文
     * @param content 字符串内容
     * @param file    文件路径
     * @return true-成功，反之为否
     */
    public static boolean writeTextFile(Context context, String content, File file) {
        return writeTextFile(context, content, file, false);
    }

    /**
     * 将字符串写入文件
     *
     * @param context 上下文
     * @param content 字符串内容
     * @param file    文件路径
     * @param append  是否追加数据
     * @return true-成功，反之为否
     */
    public static boolean writeTextFile(Context context, String content, File file, boolean append) {
        try {
            // Parents are created first because createNewFile fails when the directory does not
            // exist.
            if (!file.exists()) {
                FileUtils.mkDirs(context, file.getParentFile());
                file.createNewFile();
            }
            // With append false the file is truncated, so afterwards it holds exactly content.
            FileWriter fw = new FileWriter(file, append);
            fw.write(content);
            fw.flush();
            fw.close();
            return true;
        } catch (IOException ex) {
            LogUtils.e(ex, ex.getMessage());
        }
        return false;
    }

    /**
     * 判断assets文件是否存在
     *
     * @param context 上下文
     * @param fileUrl 文件地址
     * @return 是否存在
     */
    public static boolean isAssetsFileExists(Context context, String fileUrl) {
        // indexOf > 0 requires a slash after the first character, so "dir/a.txt" splits into
        // directory "dir" and name "a.txt". "/a.txt" matches neither branch and returns false.
        if (!TextUtils.isEmpty(fileUrl) && fileUrl.indexOf("/") > 0) {
            String dirName = fileUrl.substring(0, fileUrl.lastIndexOf("/"));
            String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            try {
                String[] fileNames = context.getAssets().list(dirName);
                for (int i = 0; fileNames != null && i < fileNames.length; i++) {
                    // Only the file name is trimmed; the directory part is listed as given.
                    if (fileNames[i].equals(fileName.trim())) {
                        return true;
                    }
                }
            } catch (IOException ex) {
                LogUtils.e(ex, ex.getMessage());
            }
        }
        // A bare name with no slash is looked up in the assets root.
        if (!TextUtils.isEmpty(fileUrl) && !fileUrl.contains("/")) {
            try {
                String[] fileNames = context.getAssets().list("");
                for (int i = 0; fileNames != null && i < fileNames.length; i++) {
                    if (fileNames[i].equals(fileUrl.trim())) {
                        return true;
                    }
                }
            } catch (IOException ex) {
                LogUtils.e(ex, ex.getMessage());
            }
        }
        return false;
    }

    /**
     * 读取assets文件为字符串内容
     *
     * @param context 上下文
     * @param path    路径
     * @return 字符串内容
     */
    public static String readAssetsFile(Context context, String path) {
        StringBuilder sb = new StringBuilder();
        // A missing asset yields an empty string rather than null, unlike readTextFile.
        if (FileUtils.isAssetsFileExists(context, path)) {
            try {
                InputStream inputReader = context.getAssets().open(path);
                // Assets are decoded as UTF-8, while readTextFile uses the platform default
                // charset.
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputReader, "UTF-8"));
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    sb.append(line);
                    sb.append(LINE_SEPARATOR);
                }
                bufReader.close();
                inputReader.close();
            } catch (IOException ex) {
                LogUtils.e(ex, ex.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * 拷贝文件
     *
     * @param srcFile  本地路径
     * @param destFile 目标文件
     * @throws IOException 拷贝失败或不完整
     */
    public static void copyFile(String srcFile, String destFile) throws IOException {
        copyFile(new File(srcFile), new File(destFile));
    }

    /**
     * 拷贝文件
     *
     * @param srcFile  本地文件
     * @param destFile 目标文件
     * @throws IOException 拷贝失败或不完整
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        // A missing or zero-length source copies nothing, leaves the destination untouched and
        // throws nothing.
        if (srcFile.exists() && srcFile.length() != 0) {
            FileInputStream fis = new FileInputStream(srcFile);
            FileOutputStream fos = new FileOutputStream(destFile);
            byte[] buf = new byte[1024 * 256];
            int st;
            while ((st = fis.read(buf)) != -1) {
                fos.write(buf, 0, st);
            }
            fos.flush();
            fos.close();
            fis.close();
        }
    }

    /**
     * 拷贝assets文件到本地sd卡
     *
     * @param context         上下文
     * @param assetsFileName  资源文件路径
     * @param localSDFileName 本地路径
     * @return true-成功，反之为否
     */
    public static boolean copyAssetsFile(Context context, String assetsFileName, String localSDFileName) {
        // Returns false without creating anything if the asset is not listed by
        // isAssetsFileExists.
        if (FileUtils.isAssetsFileExists(context, assetsFileName)) {
            try {
                File dbFile = new File(localSDFileName);
                // The FileOutputStream below truncates an existing file, so old content is
                // replaced.
                if (!dbFile.exists()) {
                    FileUtils.mkDirs(context, dbFile.getParentFile());
                    dbFile.createNewFile();
                }
                InputStream is = context.getAssets().open(assetsFileName);
                FileOutputStream fos = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024 * 16];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
                fos.close();
                is.close();
                return true;
            } catch (IOException ex) {
                LogUtils.e(ex, ex.getMessage());
            }
        }
        return false;
    }

    /**
     * 删除文件或文件夹内的文件
     *
     * @param context  上下文
     * @param fileFile 文件路径
     * @param seconds  超过某时间戳的删除掉
     */
    public static void deleteDirAndFiles(Context context, File fileFile, int seconds) {
        try {
            // Directories are emptied depth-first and then deleted. File.delete fails on a
            // non-empty directory, so a directory survives whenever one of its files is still too
            // new.
            if (fileFile != null && fileFile.isDirectory()) {
                File[] childFile = fileFile.listFiles();
                for (int i = 0; childFile != null && i < childFile.length; i++) {
                    deleteDirAndFiles(context, childFile[i], seconds);
                }
                fileFile.delete();
            } else if (fileFile != null && fileFile.isFile() && (seconds <= 0 || seconds > 0 && System.currentTimeMillis() - fileFile.lastModified() > seconds * 1000L)) {
                LogUtils.e("delete file " + fileFile.getAbsolutePath());
                fileFile.delete();
            }
        } catch (Exception ex) {
            LogUtils.e(ex, ex.getMessage());
        }
    }

    /**
     * 创建目录
     *
     * @param context 上下文
     * @param file    目录
     */
    public static void mkDirs(Context context, File file) {
        if (file != null) {
            // Recurses up to the first existing ancestor before mkdirs. file must have a parent,
            // because getParentFile is used without a check.
            if (!file.getParentFile().exists()) {
                FileUtils.mkDirs(context, file.getParentFile());
            }
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 取得文件或文件夹的大小
     *
     * @param file 文件夹目录
     * @return 文件夹的大小
     */
    public static long getFileDirSize(File file) {
        long length = 0L;
        if (file != null && file.exists()) {
            // A file returns its own length; a directory sums every file beneath it recursively.
            if (file.isFile()) {
                length = file.length();
            } else {
                try {
                    File[] ff = file.listFiles();
                    // listFiles returns null for an unreadable directory. The resulting exception
                    // is logged, and the size counted so far is returned.
                    for (File ff1 : ff) {
                        if (ff1.isDirectory())
                            length += getFileDirSize(ff1);
                        else
                            length += ff1.length();
                    }
                } catch (Exception ex) {
                    LogUtils.e(ex, ex.getMessage());
                }
            }
        }
        return length;
    }

    /**
     * 得到文件大小描述
     *
     * @param length 文件大小
     * @return 文件大小
     */
    public static String getFileSizeDesc(long length) {
        String fileSize = "";
        // Units are binary: 1073741824 is 1024^3, 1048576 is 1024^2.
        if (length >= 1073741824) {
            // 大于1GB
            float f = length / 1073741824f;
            int index = String.valueOf(f).indexOf(".");
            // The value is cut, not rounded, to two decimals, and "000" ensures there are enough
            // characters. 1536 bytes gives f = 1.5 and index 1, so "1.5000" is cut to "1.50" and
            // becomes "1.50KB".
            fileSize = (f + "000").substring(0, index + 3) + "GB";
        } else if (length >= 1048576) {
            // 大于1MB
            float f = (length / 1048576f);
            int index = String.valueOf(f).indexOf(".");
            fileSize = (f + "000").substring(0, index + 3) + "MB";
        } else if (length >= 1024) {
            // 高于1KB
            float f = length / 1024f;
            int index = String.valueOf(f).indexOf(".");
            fileSize = (f + "000").substring(0, index + 3) + "KB";
        } else if (length < 1024) {
            fileSize = length + "B";
        }
        return fileSize;
    }

    public static String getMimeType(File file) {
        String suffix = file.getName();
        // Anything after "?" is dropped before taking the text after the last dot, so "a.pdf?v=2"
        // gives "pdf". MimeTypeMap returns null for an unknown extension.
        if (suffix.contains("?")) {
            suffix = suffix.substring(0, suffix.indexOf("?"));
        }
        if (suffix.contains(".")) {
            suffix = suffix.substring(suffix.lastIndexOf(".") + 1);
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        return type;
    }

    public static String getFileName(String sourcePath) {
        if (sourcePath.indexOf("?") > 0) {
            sourcePath = sourcePath.substring(0, sourcePath.indexOf("?"));
        }
        return sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
    }

    public static Intent getFileIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProviderUtils.setIntentDataAndType(context, intent, getMimeType(file), file, true);
        return intent;
    }
}
