/*
 * Saves bitmaps as PNG files under the app's external Pictures directory, records each saved image
 * in the database, and checks, deletes or tests the existence of files on external storage.
 * snapShot builds a timestamped path with generateImagepath and checks with isSDCardMounted that
 * storage is usable; for write access that check also probes DCIM through checkFsWritable. It then
 * writes the file and inserts the filled-in ScreenshotDetails. Callers tell the outcome apart by
 * the returned string, which is either a file path or one of the ERROR_ constants. deleteFile and
 * fileExists run the same storage check before touching the file.
 */
package com.selmeTra;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.os.EnvironmentCompat;

import com.selmeTra.database.BDDManager;
import com.selmeTra.database.ScreenshotDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SDCardManager {

    private static final String TAG = "SDCardManager";
    private static final boolean DEBUG = false;

    /**
     * Absolute path of the app-specific external files root, refreshed on each snapShot call; it
     * stays empty until then, or when that directory is unavailable.
     */
    public static String DIR_PATH = "";
    /**
     * Returned by snapShot in place of a path, so callers must compare the result with these
     * constants before treating it as a file path.
     */
    public static String ERROR_SDCARD = "sdcard";
    public static String ERROR_DATABASE = "database";

    private static String EXT = ".png";


    /**
     * Formatter used to calculate a formatted date in each method
     **/
    static final SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "yyyy-MM-dd-kk-mm-ss");

   /**
    * Builds "<name> - <timestamp>.png" inside the app's external Pictures directory and creates
    * that directory if it is absent. The hour uses kk, which runs 1 to 24, and two calls with the
    * same name in the same second give the same path. No file is created here. If the directory is
    * null, the name alone is resolved against the process working directory.
    */
   public static String generateImagepath(Context c, String name) {
       Calendar cl = Calendar.getInstance();
       String today = dateFormatter.format(cl.getTime());
       File file = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
       if (file != null && !file.exists()) {
           file.mkdirs();
       }
       String imagename = name + " - " +today + EXT;
       File image = new File(file,imagename);
       return image.getAbsolutePath();
   }

    /**
     * Returns ERROR_SDCARD when storage is not writable. It returns ERROR_DATABASE when the insert
     * id is negative or when any exception occurs, including a failure to create or write the
     * file. Otherwise it returns the saved path. sd is updated with the path and name before it is
     * inserted.
     */
    public static synchronized String snapShot(Context c, String name, ScreenshotDetails sd, Bitmap image) {
        File files = c.getExternalFilesDir(null);
        if (files != null)
            DIR_PATH = files.getAbsolutePath();
        File imageFile = new File(generateImagepath(c, name));
        if (!isSDCardMounted(true, imageFile)) {
            return ERROR_SDCARD;
        }
        try {

            imageFile.createNewFile();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so quality 100 has no effect; the whole image is encoded in memory
            // first and then written in one call.
            image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            FileOutputStream FOS = new FileOutputStream(imageFile);
            FOS.write(bytes.toByteArray());
            bytes.flush();
            bytes.close();
            FOS.flush();
            FOS.close();
            String path = imageFile.getPath();
            sd.setImagepath(path);
            sd.setImagename(imageFile.getName());
            // The file is already on disk at this point, so a database failure leaves the image
            // file in place.
            long uniqueInsertedId = BDDManager.BDD_InsertScreenshot(sd);
            if (uniqueInsertedId < 0) {
                return ERROR_DATABASE;
            } else {
                return path;
            }

        } catch (Exception e) {
            Log.e(TAG,"Exception ",e);
            return ERROR_DATABASE;
        }

    }

    public static boolean isSDCardMounted(boolean writable, File file) {
        String state;
        // From Android 10 (Q), the state of the volume that holds the given file is used; on
        // earlier versions, or with a null file, the primary external storage state is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && file != null) {
            state = EnvironmentCompat.getStorageState(file);
        } else {
            state = Environment.getExternalStorageState();
        }
        // Write access needs MEDIA_MOUNTED plus a successful DCIM probe; read access also accepts
        // MEDIA_MOUNTED_READ_ONLY, and any other state gives false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (writable) {
                return checkFsWritable();
            } else {
                return true;
            }
        } else if (!writable &&
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * @category SDcard checker
     */
    private static boolean checkFsWritable() {
        // Checks that the DCIM directory on external storage exists (or can be
        // created) and is writable.
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return directory.canWrite();
    }

    public static boolean deleteFile(Context c, String fileName) {
        File f = new File(fileName);
        if (!isSDCardMounted(true, f)) {
            return false;
        }

        // The scan is requested whatever delete returned, and its listener only logs the result.
        boolean res = f.delete();
        MediaScannerConnection.scanFile(c,
                new String[] { fileName }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        // False either when storage is not writable or when File.delete fails, which includes a
        // path that does not exist.
        return res;
    }

    public static boolean fileExists(String path) {
        File f = new File(path);

        // Read access is enough here, so files on read-only media are still reported as existing.
        if (isSDCardMounted(false, f)) {
            return f.exists();
        } else
            return false;
    }


    public static void deleteImages(Context context, List<String> imagesPath) {
        // Per-file results are discarded, and a failure on one path does not stop the loop.
        for (String path : imagesPath) {
            deleteFile(context, path);
        }

    }

}
