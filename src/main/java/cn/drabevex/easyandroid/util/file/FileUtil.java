/*
 * Turns an Android Uri into a local File. from first asks the content resolver for the media DATA
 * path. If that path contains the app's package name, it is used directly. Otherwise the content
 * is streamed into a new temp file in the cache tmp directory. getFileName and splitFileName
 * supply the prefix and extension for that temp file.
 */
package cn.drabevex.easyandroid.util.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * 文件工具类
 */
public class FileUtil {

    /**
     * 将Uri转换为File，先查找本地路径换成File，然后从uri获取输入流，并生成输出流到应用默认目录作为缓存
     * @param originalUri uri
     * @param context 上下文
     * @return 生成的本地File
     */
    public static File from(Context context, Uri originalUri) {
        //copy the file to their app folder.
        File file = null;
        InputStream inputStream;
        try {
            //try to grab actual file path
            String realPath = getRealPathFromURI(context, originalUri);
            // The package-name check is a loose test for a path inside the app's own storage. Any
            // other path is copied rather than referenced.
            if (realPath != null && realPath.contains(context.getPackageName())) {
                return new File(realPath);
            }

            inputStream = context.getContentResolver().openInputStream(originalUri);
            String[] names = splitFileName(getFileName(context, originalUri));
            //create the dest folder
            File tmpDir = new File(CacheUtils.getCacheTmpDir(context));
            //copy the content into the dest file
            file = File.createTempFile(names[0].length() < 3 ? names[0] + "___" : names[0], names[1], tmpDir);
            FileOutputStream outputStream = new FileOutputStream(file);
            byte[] buf = new byte[1024 * 16];
            int bytesRead;
            while ((bytesRead = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, bytesRead);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException ex) {
            if (file != null) {
                file.delete();
                file = null;
            }
        }
        return file;
    }

    public static String[] splitFileName(String fileName) {
        String name = fileName;
        String extension = "";
        // Splits at the last dot and keeps the dot in the extension: "a.tar.gz" gives "a.tar" and
        // ".gz". With no dot, the extension is empty.
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }
        return new String[] {name, extension};
    }

    /**
     * 配合Uri使用，从content路径或本地路径找出文件名
     * @param context 上下文
     * @param uri uri
     * @return 文件名
     */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content Uris are queried for DISPLAY_NAME. Other schemes, and failed queries, fall
        // back to the last path segment below.
        if (uri != null && uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws instead of returning -1 when the column is
                    // missing. The empty catch then leaves result null.
                    int col = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                    if (col > -1) {
                        result = cursor.getString(col);
                    }
                }
            } catch(Exception e){
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // The fallback keeps the text after the last separator: "/storage/x/photo.jpg" yields
        // "photo.jpg".
        if(result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * 从Uri获取真实路径
     * @param context 上下文
     * @param contentUri uri
     * @return 本地路径
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String result = null;
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // When the provider has no DATA column, the lookup throws into the empty catch and
                // null is returned, so from() copies the content instead.
                int col = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                if (col > -1) {
                    result = cursor.getString(col);
                }
            }
        } catch(Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
