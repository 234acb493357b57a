/*
 * Copies an asset folder into SKCore.sourcePath under a locale subfolder, zips that copy next to
 * it as resource.zip and then deletes the unzipped copy. The asset steps read the context that
 * prepareResources stores, so they only work during that call, and the context is cleared again on
 * failure. getZipPath returns the path set by the last prepareResources call, even if that call
 * failed.
 */
package com.dalronia.openpass.interfacelib.fido;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UiResourceHelper {
    private final String logTag = "[MyPass]SKUIResourceHelper";

    private String zipPath;
    private Context context;

    /**
     * Deletes children before their parent, because a directory can only be removed once empty;
     * delete results are ignored.
     */
    private void deleteRecursive(String fileOrDirectory) {
        File fileOrDir = new File(fileOrDirectory);

        if (fileOrDir.isDirectory()) {
            for (File child : fileOrDir.listFiles()) {
                deleteRecursive(child.getPath());
            }
        }

        fileOrDir.delete();
    }

    /**
     * Entry names are the file path with its first rootLength characters removed. For example,
     * with root "/a/b/res", rootLength is 4 (length of "/a/b"), so "/a/b/res/x.png" becomes
     * "/res/x.png". Only files get entries, so empty directories are not stored.
     */
    private void addFilesToZip(ZipOutputStream out, File folder, final int rootLength) throws IOException {
        BufferedInputStream origin = null;
        for (File file : folder.listFiles()) {
            if (!file.isDirectory()) {
                int count;
                byte data[] = new byte[2048];
                try {
                    String path = file.getPath();
                    String entryName = path.substring(rootLength);
                    FileInputStream fi = new FileInputStream(path);
                    origin = new BufferedInputStream(fi, 2048);

                    ZipEntry entry = new ZipEntry(entryName);
                    entry.setTime(file.lastModified());
                    out.putNextEntry(entry);
                    while ((count = origin.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    if(origin!=null) {
                        origin.close();
                    }
                }
            } else {
                addFilesToZip(out, file, rootLength);
            }
        }
    }

    /**
     * destDir is joined to the asset path with no separator added, so it must end in one; the
     * asset's relative path such as "ui/img.png" is kept under destDir.
     */
    private boolean copyAssetFile(String srcFileName, String destDir)  {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;

        String destFileName = destDir + srcFileName;

        try {
            in = assetManager.open(srcFileName);
            out = new FileOutputStream(destFileName);

            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
              out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;

            return true;
        } catch(Exception e) {
            Log.e("tag", e.getMessage());
        }

        return false;
    }


    /**
     * AssetManager.list returns no names for a plain file, so an empty listing is copied as a
     * single file; otherwise the folder is created and each child is handled recursively with the
     * same destDir.
     */
    private boolean copyAssetDir(String srcDir, String destDir) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(srcDir);
        } catch (IOException e) {
            Log.e(logTag, "copyFileOrDir I/O Exception", e);
            return false;
        }

        if(files.length == 0) {
            if(!copyAssetFile(srcDir, destDir)) return false;
        }
        else {
            // Creating the directory first gives the child FileOutputStreams an existing parent
            // folder.
            File dir =  new File(destDir + srcDir + File.separator);
            if (!dir.exists()){
                if (!dir.mkdirs()){
                    Log.d(logTag, "make directory failed: " + destDir);
                }
            }

            for (int i = 0; i < files.length; i++) {
                copyAssetDir(srcDir + File.separator + files[i], destDir);
            }
        }

        return true;
    }

    public String getZipPath() {
        return zipPath;
    }

    public boolean prepareResources(Context context, String locale, String resource) {
        // For example, sourcePath "/x/", locale "ko" and resource "ui" give destDir "/x/ko/", the
        // copy "/x/ko/ui" and the zip "/x/ko/ui.zip".
        String destDir = SKCore.sourcePath + locale + File.separator;
        zipPath = destDir + resource + ".zip";
        this.context = context;
        if(!copyAssetDir(resource, destDir)) {
            this.context = null;
            return false;
        }

        if(!zipTo(destDir + resource, zipPath)) {
            this.context = null;
            return false;
        }

        // Only the zip is kept; the unpacked copy is removed once it has been archived.
        deleteRecursive(destDir + resource);

        return true;
    }

    /**
     * Returns the last segment after "/", so "a/b/c.txt" gives "c.txt"; "/" splits into no parts
     * and gives an empty string.
     */
    public String getFileName(String filePath) {
        String[] tempArray = filePath.split("/");
        if (tempArray.length == 0) return "";

        return tempArray[tempArray.length - 1];
    }

    /**
     * A single file is stored under its bare name, while a folder is stored with names relative to
     * its parent, so the folder's own name appears in each entry.
     */
    public boolean zipTo(String target, String zipPath) {
        File file = new File(target);

        try {
            FileOutputStream dest = new FileOutputStream(zipPath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

            if (!file.isDirectory()) {
                int count;
                byte data[] = new byte[2048];


                FileInputStream fi = new FileInputStream(target);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);

                ZipEntry entry = new ZipEntry(getFileName(target));
                entry.setTime(file.lastModified());
                out.putNextEntry(entry);
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
            } else {
                addFilesToZip(out, file, file.getParent().length());
            }

            // Closing writes the zip's central directory; without it the archive would be
            // unreadable.
            out.close();
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
