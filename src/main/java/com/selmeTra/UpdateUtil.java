package com.selmeTra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers for the move of the snapshots after an update and for the report copies. */
public class UpdateUtil {

    /** True when this installation is an update of an earlier one. */
    public static boolean isInstallFromUpdate(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The two times are equal only on a first install. Any later update changes
            // lastUpdateTime.
            return info.firstInstallTime != info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Copies a file, or a directory with all it holds, creating the target's folders. */
    public static void copyDirectoryOneLocationToAnotherLocation(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // An existing target directory is merged into, and files already there are
            // overwritten.
            if (!target.exists() && !target.mkdirs())
                throw new IOException("Cannot create " + target);
            for (String child : source.list())
                copyDirectoryOneLocationToAnotherLocation(new File(source, child), new File(target, child));
            return;
        }
        // For a single file copied to a new place, the missing parent folders are created first.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs())
            throw new IOException("Cannot create " + parent);
        InputStream in = new FileInputStream(source);
        // Nested finally blocks close the output before the input, and still close the input if
        // opening the output throws.
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0)
                    out.write(buffer, 0, length);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Deletes a file, or a directory after all it holds. */
    public static void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete fails on a non-empty directory. A failed delete
        // goes unreported.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }
}
