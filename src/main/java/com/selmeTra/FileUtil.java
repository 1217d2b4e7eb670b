/*
 * Converts a tree URI returned by the document picker into a file-system path. It splits the
 * tree's document id at its first colon into a volume id and a relative path. It then resolves the
 * volume to a directory: "primary" maps to external storage, and on Android R and later any other
 * id is matched against each storage volume's UUID.
 */
package com.selmeTra;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.io.File;

/** Turns a folder picked with ACTION_OPEN_DOCUMENT_TREE into its path on the file system. */
public class FileUtil {

    /**
     * "content://…/tree/primary%3ADocuments" gives "<primary storage>/Documents". Returns null for a
     * null uri or a volume that is not mounted.
     */
    public static String getFullPathFromTreeUri(Uri treeUri, Context con) {
        if (treeUri == null)
            return null;
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        int colon = documentId.indexOf(':');
        // An id without a colon is a whole volume, so the relative path is left empty.
        String volumeId = colon < 0 ? documentId : documentId.substring(0, colon);
        String documentPath = colon < 0 ? "" : documentId.substring(colon + 1);
        File volume = getVolumeDirectory(volumeId, con);
        if (volume == null)
            return null;
        return documentPath.isEmpty() ? volume.getPath() : new File(volume, documentPath).getPath();
    }

    private static File getVolumeDirectory(String volumeId, Context con) {
        // Before Android R only the primary volume can be resolved, since
        // StorageVolume.getDirectory is not available there.
        if ("primary".equals(volumeId) || Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return "primary".equals(volumeId) ? Environment.getExternalStorageDirectory() : null;
        StorageManager storageManager = (StorageManager) con.getSystemService(Context.STORAGE_SERVICE);
        // Compares against each volume's UUID; the primary volume is handled above and never
        // reaches this loop.
        for (StorageVolume volume : storageManager.getStorageVolumes())
            if (volumeId.equals(volume.getUuid()))
                return volume.getDirectory();
        return null;
    }
}
