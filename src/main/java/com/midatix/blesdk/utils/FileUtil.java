/*
 * Static helpers for the SDK's local files. They place cache and log folders on external storage
 * when it is mounted, or in the app cache otherwise, and they create or empty cache files and read
 * whole files into memory. They also write text lists, bitmaps and raw bytes into a kctools folder
 * under time-stamped names. Folder helpers create missing folders on every call. Each save method
 * rebuilds its own path and name, and reports failure only through printed stack traces or, for
 * saveBytes, a false return.
 */
package com.midatix.blesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.midatix.blesdk.command.KCOtaCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * description：本地文件IO操作
 */
public class FileUtil {

    private static String TAG = FileUtil.class.getSimpleName();

    /**
     * ROOT_DIR is used only on external storage; the app-cache paths put BUFFER_DIR or LOG_DIR
     * straight under the cache folder.
     */
    public static final String ROOT_DIR = "midatix";
    public static final String BUFFER_DIR = "kcpencache";
    public static final String LOG_DIR = "kcpenlog";


    /**
     * 获取文件大小
     *
     * @param file
     * @return
     */
    public static long getFileSize(File file) {
        // Stays 0 when the file is missing or cannot be opened.
        long size = 0;
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                // On a freshly opened local file, available gives the unread byte count, which is
                // the whole length; being an int, it cannot exceed Integer.MAX_VALUE.
                size = fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return size;
    }

    /**
     * 获取缓存文件夹
     *
     * @param context
     * @return
     */
    public static File createCacheDir(Context context) {
        // Path is <external storage>/midatix/kcpencache when external storage is mounted, otherwise
        // <app cache>/kcpencache.
        StringBuilder sb = new StringBuilder();
        if (isSDCardAvailable()) {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator)
                    .append(ROOT_DIR)
                    .append(File.separator)
                    .append(BUFFER_DIR);
        } else {
            sb.append(context.getCacheDir().getAbsolutePath())
                    .append(File.separator)
                    .append(BUFFER_DIR);
        }
        File w = new File(sb.toString());
        // Runs on every call, so a deleted folder is recreated the next time the path is
        // requested; mkdirs also creates a missing parent such as midatix.
        if (!w.exists() && !w.isDirectory()) {
            w.mkdirs();
        }

        return w;
    }

    /**
     * 获取日志文件夹
     *
     * @param context
     * @return
     */
    public static File logDir(Context context) {
        // Same layout as createCacheDir with kcpenlog: <external storage>/midatix/kcpenlog or <app
        // cache>/kcpenlog.
        StringBuilder sb = new StringBuilder();
        if (isSDCardAvailable()) {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator)
                    .append(ROOT_DIR)
                    .append(File.separator)
                    .append(LOG_DIR);
        } else {
            sb.append(context.getCacheDir().getAbsolutePath())
                    .append(File.separator)
                    .append(LOG_DIR);
        }
        File w = new File(sb.toString());
        // Same check as createCacheDir, so each call to logDir recreates a removed log folder.
        if (!w.exists() && !w.isDirectory()) {
            w.mkdirs();
        }

        return w;
    }

    /**
     * 判断SD卡是否挂载。
     *
     * @return 有卡true, 无卡false.
     */
    public static final boolean isSDCardAvailable() {
        // Any exception from the state query counts as not mounted, which sends callers to the app
        // cache.
        boolean mExternalStorageAvailable;
        try {
            // get the state of your external storage
            String state = Environment.getExternalStorageState();
            // Only MEDIA_MOUNTED counts; a read-only mount such as MEDIA_MOUNTED_READ_ONLY gives
            // false.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mExternalStorageAvailable = true;
            } else {
                mExternalStorageAvailable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * 获取缓存文件
     *
     * @return
     */
    public static File genBufferFile(Context context, String name) {
        // Calling createCacheDir also makes sure the cache folder exists before the file is made.
        File wd = FileUtil.createCacheDir(context);
        File batchFile = new File(wd, name);
        // An existing file is returned as it is, contents kept; a new file is created empty. Null
        // comes back only if createNewFile throws, since its false result is not checked.
        if (!batchFile.exists()) {
            try {
                batchFile.createNewFile();
                return batchFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return batchFile;
        }

        return null;
    }

    /**
     * 清理缓存文件夹
     *
     * @param context
     */
    public static void clearHubCache(Context context) {
        // createCacheDir recreates the folder if it is absent, and clearDir then empties it but
        // keeps the folder itself.
        File wd = FileUtil.createCacheDir(context);
        clearDir(wd);
    }

    /**
     * 删除文件夹和文件夹里面的文件
     *
     * @param dir
     */
    public static boolean clearDir(File dir) {
        // A folder that does not exist counts as already clear.
        if (!dir.exists()) {
            return true;
        }

        // Depth-first: each subfolder is emptied before its own delete, because File.delete
        // removes only empty directories. Delete results are ignored, and every path that finishes
        // returns true, even if some entries remain.
        File[] files = dir.listFiles();
        for (File f : files) {
            if (f.isDirectory()) { // 判断是否为文件夹
                clearDir(f);
                f.delete(); //删除该文件夹
            } else {
                if (f.exists()) { // 判断是否存在
                    f.delete(); // 删除该文件
                }
            }
        }
        return true;
    }

    /**
     * 按字符读取文件
     *
     * @param bin
     */
    public static void readFileByChars(String bin) {
        File file = new File(bin);
        // Starts as null so the finally block closes the reader only when it was opened; errors
        // from close are ignored.
        Reader reader = null;
        try {
            int size = KCOtaCommand.getPacketSize();
            char[] tempchars = new char[size];
            int charread = 0;
            // Decodes with the platform default charset, in chunks of KCOtaCommand.getPacketSize()
            // characters.
            reader = new InputStreamReader(new FileInputStream(bin));
            while ((charread = reader.read(tempchars)) != (-1)) {
                if ((charread == size) && (tempchars[size - 1] != '\r')) {
                    continue;
                } else {
                    for (int i = 0; i < charread; i++) {
                        if (tempchars[i] == '\r') {
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * 以字节为单位读取文件，常用于读二进制文件，如图片、声音、影像等文件。
     */
    public static byte[] readFileByBytes(String pathStr) throws IOException {
        // Opened before the try, so a missing or unreadable path throws FileNotFoundException to
        // the caller; read errors after that are caught, and the method then returns null.
        FileInputStream in = new FileInputStream(pathStr);
        byte[] ret = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(KCOtaCommand.getPacketSize());
            byte[] bytes = new byte[KCOtaCommand.getPacketSize()];
            int n = 0;
            // Only the n bytes filled by each read are appended. If the packet size were 256, a
            // 600-byte file would be copied as 256, 256 and 88 bytes.
            while ((n = in.read(bytes)) != (-1)) {
                bos.write(bytes, 0, n);
            }
            in.close();
            ret = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            in.close();
        }
        return ret;
    }

    public static void openFile() {
    }

    /**
     * Returns 0, so the > 29 checks in the save methods are false and their base folder is the
     * external storage root plus kctools.
     */
    private static int getSDKVersionNumber() {
        return 0;
    }

    public static void writeTxt(Context context, List<String> data) {
        try {
            long time = System.currentTimeMillis();
            // hh is the 12-hour field and there are no seconds, so calls in the same minute, or at
            // 2:05 AM and 2:05 PM of one day (both -0205), build the same name and write to one
            // file.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-hhmm");
            String fileName = "MidaTix" + "MacAddrList" + simpleDateFormat.format(new Date(time)) + ".txt";
            StringBuilder sb = new StringBuilder();
            if (getSDKVersionNumber() > 29) {
                sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            } else
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append("kctools");

            File dir = new File(sb.toString());
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            sb.append(File.separator).append(fileName);
            File a = new File(sb.toString());
            if (!a.exists()) {
                a.createNewFile();
            }
            StringBuilder sb1 = new StringBuilder();
            // Every entry is followed by CRLF; an empty list produces an empty file.
            for (String i : data) {
                sb1.append(i + "\r\n");
            }

            String string = sb1.toString();
            // getBytes encodes with the platform default charset.
            byte[] buffer = string.getBytes();
            int nBufferSize = buffer.length;

            FileOutputStream fosFileOutputStream = null;
            // Append set to false truncates any earlier file of the same name.
            fosFileOutputStream = new FileOutputStream(a, false);

            byte[] bLineData = new byte[nBufferSize];
            System.arraycopy(buffer, 0, bLineData, 0, nBufferSize);
            fosFileOutputStream.write(bLineData);
            fosFileOutputStream.flush();
            fosFileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmap(Bitmap img) {
        try {
            long time = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-hhmm");
            String fileName = "MidaTix" + "CameraImg" + simpleDateFormat.format(new Date(time)) + ".bmp";
            StringBuilder sb = new StringBuilder();
            if (getSDKVersionNumber() > 29) {
                sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            } else
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append("kctools");

            File dir = new File(sb.toString());
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            sb.append(File.separator).append(fileName);
            File w = new File(sb.toString());
            if (!w.exists()) {
                w.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(w);
            // Encodes as JPEG at quality 100, the highest setting, into the stream opened above.
            img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the bytes unchanged; returns true only when write, flush and close all finished, and
     * false on a file or I/O error.
     */
    public static boolean saveBytes(byte[] img) {
        try {
            long time = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-hhmm");
            // Same name pattern as saveBitmap, so an image saved in the same minute by either
            // method replaces the other.
            String fileName = "MidaTix" + "CameraImg" + simpleDateFormat.format(new Date(time)) + ".bmp";
            StringBuilder sb = new StringBuilder();
            if (getSDKVersionNumber() > 29) {
                sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            } else
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append("kctools");

            File dir = new File(sb.toString());
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            sb.append(File.separator).append(fileName);
            File w = new File(sb.toString());
            if (!w.exists()) {
                w.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(w);
            fos.write(img);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean saveBytes(byte[] img, String suffix) {
        try {
            long time = System.currentTimeMillis();
            // The timestamp includes seconds, so only calls in the same second (or twelve hours
            // apart, since hh is 12-hour) share a name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-hhmmss");
            // suffix is appended verbatim and must carry its own dot: ".png" gives
            // MidaTixCameraImg<yyyyMMdd-hhmmss>.png, and null gives a name ending in "null".
            String fileName = "MidaTix" + "CameraImg" + simpleDateFormat.format(new Date(time)) + suffix;
            StringBuilder sb = new StringBuilder();
            if (getSDKVersionNumber() > 29) {
                sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            } else
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append("kctools");

            File dir = new File(sb.toString());
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            sb.append(File.separator).append(fileName);
            File w = new File(sb.toString());
            if (!w.exists()) {
                w.createNewFile();
            }
            // Opened without append, so an existing file of that name is truncated before the
            // write.
            FileOutputStream fos = new FileOutputStream(w);
            fos.write(img);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


}
