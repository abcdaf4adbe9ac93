/*
 * Loads each native library by name, skipping any name already recorded, in one of two ways. The
 * first is System.loadLibrary; when that throws, or when a custom path is set, the library is
 * copied as lib/<ABI>/<mapped name> out of a zip archive into the app's files/libs directory and
 * loaded by absolute path. The archive is the app's own package file unless init was given a
 * custom path, which is then opened as a zip. init must run before any load, because extraction
 * reads context. extractLibrary passes the extracted file to loadFromPath through
 * loadedLibraryPath.
 */
package com.lk.mapsdk.base.platform.mapapi.initializer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Native so 库加载器，用于在某些厂商系统定制时，Java VM无法加载 So 库时，强制加载 So 库
 */
public class NativeLoader {
    public Context context;
    public boolean useCustomPath = false;
    public String customLibraryPath = null;
    /**
     * Written by extractLibrary, both after a copy and when a usable file already exists, and read
     * by loadFromPath; it holds the last extracted file.
     */
    public String loadedLibraryPath;
    /**
     * Static, so it is shared by every instance; it is keyed by the name as passed (e.g. "foo",
     * not "libfoo.so"), and every read or write synchronizes on the set itself.
     */
    public static final Set<String> loadedLibraries = new HashSet<>();

    public NativeLoader() {

    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    public static class SingletonHolder {
        public static final NativeLoader instance = new NativeLoader();
    }

    public static NativeLoader getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context) {
        this.init(context, false, null);
    }

    /**
     * Only stores the values; nothing is loaded here, and a later call replaces all three.
     */
    public void init(Context context, boolean useCustomPath, String customLibraryPath) {
        this.context = context;
        this.useCustomPath = useCustomPath;
        this.customLibraryPath = customLibraryPath;
    }

    /**
     * Synchronized on the loader, so two threads cannot extract the same file at once. An empty
     * name, or useCustomPath with an empty path, is only logged and nothing is loaded.
     */
    public synchronized void loadLibrary(String libName) {
        if (TextUtils.isEmpty(libName)) {
            LKMapSDKLog.dforce("NativeLoader", "So file name is null, please check!");
            return;
        }

        if (!useCustomPath) {
            loadFromDefaultPath(libName);
        } else if (!TextUtils.isEmpty(customLibraryPath)) {
            loadFromCustomPath(libName);
        } else {
            LKMapSDKLog.dforce("NativeLoader", "The given custom so file path is null, please check!");
        }

    }

    public final void loadFromCustomPath(String libName) {
        // On Android this turns "foo" into "libfoo.so", the file name inside the archive and on
        // disk.
        String mappedLibName = System.mapLibraryName(libName);

        synchronized (loadedLibraries) {
            if (loadedLibraries.contains(libName)) {
                return;
            }
        }

        String defaultCPUABI;
        // From API 23 the choice follows whether this process runs as 64-bit; below that it
        // follows whether the device lists any 64-bit ABI. The first entry is the most preferred
        // ABI, and the archive entry path is built from it.
        if (Build.VERSION.SDK_INT >= 23 ? android.os.Process.is64Bit() : Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            defaultCPUABI = Build.SUPPORTED_64_BIT_ABIS[0];
        } else {
            defaultCPUABI = Build.SUPPORTED_32_BIT_ABIS[0];
        }
        if (TextUtils.isEmpty(defaultCPUABI)) {
            defaultCPUABI = "armeabi";
        }
        boolean isSuccess = extractLibrary(mappedLibName, defaultCPUABI);
        if (!isSuccess) {
            LKMapSDKLog.dforce("NativeLoader", "Copy native library failed");
            return;
        }
        // loadFromPath reads loadedLibraryPath, which extractLibrary sets both when it copies and
        // when the file is already on disk.
        loadFromPath(libName);
    }

    //  抽出 So 文件为文件
    public final boolean extractLibrary(String libName, String defaultCPUABI) {
        // Extraction target is <files dir>/libs; mkdirs failure is not checked here and would show
        // up later as a failed copy.
        File libsDir = new File(context.getFilesDir(), "libs");
        if (!libsDir.exists()) {
            libsDir.mkdirs();
        }

        String libPath = libsDir.getAbsolutePath();
        File libFile = new File(libPath, libName);
        // A non-empty file already in place is reused without opening the archive again, so a
        // second run does no copying.
        if (libFile.exists() && libFile.length() > 0) {
            loadedLibraryPath = libFile.getAbsolutePath();
            return true;
        }

        // loadFromDefaultPath also falls back here with useCustomPath false, and then the app's
        // package file is the archive.
        String sourcePath = useCustomPath ? customLibraryPath : context.getPackageCodePath();
        if (TextUtils.isEmpty(sourcePath)) {
            LKMapSDKLog.dforce("NativeLoader", "Source so fille path is null");
            return false;
        }

        ZipFile sourceZip = null;

        try {
            sourceZip = new ZipFile(sourcePath);
            // Entry name example: ABI "arm64-v8a" and name "libfoo.so" give
            // "lib/arm64-v8a/libfoo.so".
            ZipEntry zipEntry = sourceZip.getEntry(("lib" + "/" + defaultCPUABI) + "/" + libName);
            if (zipEntry == null) {
                LKMapSDKLog.dforce("NativeLoader", "Source so zip fille is null");
                return false;
            }

            InputStream is = sourceZip.getInputStream(zipEntry);
            // copyStream closes both streams itself, so only the ZipFile is left for the finally
            // block.
            copyStream(is, new FileOutputStream(libFile));

            loadedLibraryPath = libFile.getAbsolutePath();

            return true;
        } catch (Exception e) {
            LKMapSDKLog.dforce("NativeLoader", "Copy library file error", e);
            return false;
        } finally {
            if (sourceZip != null) {
                try {
                    sourceZip.close();
                } catch (IOException e) {
                    LKMapSDKLog.dforce("NativeLoader", "Release file failed", e);
                }
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then flushes; the finally closes both
     * streams even when a read or write throws, so callers must not use them afterwards.
     */
    public final void copyStream(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int bytesRead;

        try {
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Any Throwable from System.loadLibrary, such as UnsatisfiedLinkError, sends the same name on
     * to extraction from the archive.
     */
    public final void loadFromDefaultPath(String libName) {
        try {
            synchronized (loadedLibraries) {
                // so library had been loaded, return
                if (loadedLibraries.contains(libName)) {
                    return;
                }
            }
            System.loadLibrary(libName);
            synchronized (loadedLibraries) {
                // mark this library has been loaded to avoid load repeatedly
                loadedLibraries.add(libName);
            }
        } catch (Throwable error) {
            LKMapSDKLog.dforce("NativeLoader", "Load libray failed from default so file path, try load from custom file path");
            loadFromCustomPath(libName);
        }
    }

    // load so library from specified path
    public final void loadFromPath(String libName) {
        // Empty when no extraction has succeeded on this instance.
        if (TextUtils.isEmpty(loadedLibraryPath)) {
            LKMapSDKLog.dforce("NativeLoader", "So file is null");
            return;
        }

        try {
            System.load(loadedLibraryPath);
            synchronized (loadedLibraries) {
                // The unmapped name is recorded, so a later loadLibrary with the same name returns
                // early on either path. A load failure is only logged and leaves the name
                // unrecorded.
                loadedLibraries.add(libName);
            }
        } catch (Throwable error) {
            LKMapSDKLog.dforce("NativeLoader", libName + " Failed to load.");
        }

    }
}
