/*
 * Writes the two bundled sample pictures out of the app's assets as JPEG files, then hands them to
 * the secret manager for encryption. inflateDefaultPic first picks a target folder. Then, for each
 * asset, it decodes the asset, finds an unused file name, saves the picture there, and builds a
 * SecretInfo for each file that saved. The collected batch goes to SecretMasterManager.encrypt
 * with no observer, so no progress or error is reported back.
 */
package com.zenlanor.privacysecurity.secret.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.utils.MLog;
import com.zenlanor.privacysecurity.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SecretDefaultPicInflator {

    /**
     * Asset names are opened exactly as written, with no extension; ".jpg" is added only to the
     * output file names. Array order is processing order.
     */
    private final String[] DEFAULT_ASSETS_NAME = new String[]{
            "photo_sample_3",
            "photo_sample_2"
    };

    public void inflateDefaultPic(final Context context) {
        File defaultPicPathFile = getPicDefaultParentFile(context);
        if (defaultPicPathFile != null) {
            List<SecretInfo> infos = new ArrayList<>();

            for (int i = 0; i < DEFAULT_ASSETS_NAME.length; i++) {
                String fileName = DEFAULT_ASSETS_NAME[i];
                if (!TextUtils.isEmpty(fileName)) {
                    Bitmap bitmap = getSimpleBitmap(context, fileName);
                    File oriFile = getPicDefaultFile(getPicDefaultParentFile(context), fileName);
                    // saveBitmap recycles the bitmap whatever the outcome, so it must not be used
                    // after this call. A null bitmap from a failed decode makes compress throw
                    // inside saveBitmap's try, which returns false, so that asset is skipped.
                    boolean saved = saveBitmap(bitmap, oriFile);
                    if (saved) {
                        // Each saved file becomes an XOR image entry; the factory derives its id
                        // and encrypted path from the absolute path.
                        SecretInfo info = SecretInfoFactory.generateSecretInfo(oriFile.getAbsolutePath(), SecretMasterConstant.ENCRYPT_ARITHMETIC_XOR, SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE);
                        infos.add(info);
                    }
                }
            }

            // Runs even when infos is empty. It may block this thread for about 450 ms while the
            // manager waits for its service binding.
            SecretMasterManager.getInstance().encrypt(infos, null);
        } else {
            MLog.e(getClass().getSimpleName(), "@ERROR IN GET DEFAULT PIC FILE PATH");
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded; exceptions are printed, not thrown.
     */
    private Bitmap getSimpleBitmap(final Context context, String assetName) {
        Bitmap bitmap = null;

        // 读取assets中的文件
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(assetName);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns true only if creating, compressing and flushing all ran without an exception; the
     * stream is closed in finally either way.
     */
    private boolean saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream fileOutputStream = null;

        // write data to fos
        try {
            // Missing parent directories are created first so the FileOutputStream can open the
            // file.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                    fileOutputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // This recycles the caller's bitmap on every path, success included.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        return false;
    }

    /**
     * Probes names until one does not exist. For "photo_sample_3", if "photo_sample_3.jpg" and
     * "photo_sample_3(1).jpg" both exist, the result is "photo_sample_3(2).jpg". Only existence is
     * checked, and the loop has no upper bound.
     */
    private File getPicDefaultFile(File parentFile, String fileName) {
        File file = null;
        boolean renameFlag = false;

        for (int i = 0; !renameFlag; i++) {
            if (i == 0) {
                file = new File(parentFile, fileName + ".jpg");
            } else {
                file = new File(parentFile, fileName + "(" + i + ").jpg");
            }
            renameFlag = !file.exists();
        }

        return file;
    }

    /**
     * A non-empty sdcard path selects the Pictures folder under the external storage root, not the
     * reported path itself; otherwise the app's internal files directory is used.
     */
    private File getPicDefaultParentFile(final Context context) {
        String sdcardPath = StorageUtils.getSdcardPath();
        if (!TextUtils.isEmpty(sdcardPath)) {
            return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        } else {
            return context.getFilesDir();
        }
    }

}
