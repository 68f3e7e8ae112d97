/*
 * File helpers for the app. They ensure a save directory exists under the external files
 * directory, or the internal one when that is unavailable. They read a whole file into memory,
 * delete files and directory trees, write a stream to a file, and derive a file name from a URL's
 * MD5. Reading and saving share the private copy loop, which moves 8 KB at a time. Read and save
 * failures are logged through Logger and reported as null or false rather than thrown.
 */
package com.selnomex.jdb.user.util;

import com.selnomex.jdb.user.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * 应用外部文件目录（不可用时为内部文件目录）下的子目录，每次调用都会确保它存在。
     * 返回的路径末尾不带分隔符
     */
    public static String getSaveDir(String subDir) {
        App app = App.getInstance();
        File base = app.getExternalFilesDir(null);
        if (base == null) base = app.getFilesDir();
        File dir = new File(base, subDir);
        // A failed mkdirs is only logged, and the path is returned anyway.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.e("创建目录失败：" + dir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * 读取整个文件，失败时返回null
     */
    public static byte[] getFileBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            Logger.e("读取文件失败：" + path + " " + e.getMessage());
            return null;
        }
    }

    /**
     * 删除文件，目录连同其内容一起删除
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) return;
        // listFiles gives null for a plain file, which ends the recursion; children go first
        // because File.delete cannot remove a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 把输入流写入文件（会关闭输入流），失败时删除不完整的文件并返回false
     */
    public static boolean saveFile(InputStream in, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // Declaring the caller's stream as a resource closes it whether the copy succeeds or
        // fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            copy(input, out);
            return true;
        } catch (IOException e) {
            Logger.e("保存文件失败：" + path + " " + e.getMessage());
            // Removes the partly written file so no truncated copy stays at the path.
            file.delete();
            return false;
        }
    }

    /**
     * 由url得到可用作文件名的名字：url的MD5，加上原文件的扩展名（如有）
     */
    public static String modifiedFileName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) name = name.substring(0, q);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : "";
        // Only a dot and 1 to 8 letters or digits survive as the extension; for "b.tar.gz" that is
        // ".gz", and ".json~" is dropped.
        if (!ext.matches("\\.[A-Za-z0-9]{1,8}")) ext = "";
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                // The & 0xff keeps negative bytes from printing as long hex, so the 16 digest
                // bytes give exactly 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.append(ext).toString();
        } catch (Exception e) {
            // Reached only if MD5 or UTF-8 is unavailable; the name then keeps letters, digits,
            // '.', '_' and '-', and everything else becomes '_'.
            return url.replaceAll("[^A-Za-z0-9._-]", "_");
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        // read returns -1 only at end of stream, and len may be less than the buffer, so only len
        // bytes are written.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
