/*
 * Builds the SecretInfo records that describe one file to encrypt or decrypt. The shorter
 * overloads derive what callers omit: a fresh id and a file name taken from the origin path. The
 * first overload also supplies the current time and a hidden encrypted path. All of them end in
 * the seven-argument overload, which copies the values into a new SecretInfo.
 */
package com.zenlanor.privacysecurity.secret.client;

import android.text.TextUtils;

import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.utils.StorageUtils;

import java.io.File;
import java.util.Random;

public class SecretInfoFactory {

    /**
     * One Random shared by every generateId call.
     */
    private static Random sRandom = new Random();
    private static final int DEFAULT_ARITHMETIC = SecretMasterConstant.ENCRYPT_ARITHMETIC_XOR;

    /**
     * Throws on a null originPath. The encrypted path is "<base>/.EncryptedFolder/.enc_<id>" plus
     * an extension. The base is StorageUtils.getInsideeSdcardPath(), or the origin file's parent
     * directory when that is empty. For example, "/x/Pictures/a.jpg" with an empty inside path
     * gives "/x/Pictures/.EncryptedFolder/.enc_<id>.jpg".
     */
    public static SecretInfo generateSecretInfo(String originPath, Integer encyptArithmetic, Integer fileType) {
        if (originPath == null) {
            throw new RuntimeException(
                    "originPath must not be null if you want a origin secret info !");
        }

        File file = new File(originPath);
        String id = generateId();
        String fileName = file.getName();
        long encryptTime = System.currentTimeMillis();
        String encryptPath = StorageUtils.getInsideeSdcardPath();
        if (TextUtils.isEmpty(encryptPath)) {
            encryptPath = file.getParentFile().getAbsolutePath() + File.separator +
                    ".EncryptedFolder" + File.separator +
                    ".enc_" + id;
        } else {
            encryptPath += File.separator +
                    ".EncryptedFolder" + File.separator +
                    ".enc_" + id;
        }

        // The switch unboxes fileType, so a null Integer throws NullPointerException here. Formats
        // other than image and video get no extension.
        switch (fileType) {
            case SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE:
                encryptPath += ".jpg";
                break;

            case SecretMasterConstant.ENCRYPT_FILE_FORMAT_VIDEO:
                encryptPath += ".mp4";
                break;

            default:

        }

        return generateSecretInfo(id, fileName, originPath, encryptPath, encyptArithmetic, fileType, encryptTime);
    }

    /**
     * The caller supplies the encrypted path and time; only the id and the file name are derived
     * here.
     */
    public static SecretInfo generateSecretInfo(String originPath, String encryptPath, Integer encyptArithmetic, Integer fileType, long encryptTime) {

        String id = generateId();
        File file = new File(originPath);
        String fileName = file.getName();
        return generateSecretInfo(id, fileName, originPath, encryptPath, encyptArithmetic, fileType, encryptTime);
    }

    public static SecretInfo generateSecretInfo(String id, String fileName, String originPath,
                                                String encryptPath, Integer encyptArithmetic, Integer fileType, long encryptTime) {
        SecretInfo secretInfo = new SecretInfo();
        secretInfo.id = id;
        secretInfo.fileName = fileName;
        secretInfo.originPath = originPath;
        secretInfo.encryptPath = encryptPath;
        // A null arithmetic falls back to XOR, while fileType is stored as given, null included.
        secretInfo.encryptArithmetic =
                encyptArithmetic != null ? encyptArithmetic : DEFAULT_ARITHMETIC;
        secretInfo.fileFormat = fileType;
        secretInfo.encryptTime = encryptTime;

        return secretInfo;
    }

    /**
     * nextInt(9999) yields 0 to 9998, zero-padded to four digits. Time 1700000000123 with random
     * 42 gives "17000000001230042".
     */
    private static String generateId() {
        return "" + System.currentTimeMillis() + String.format("%04d", sRandom.nextInt(9999));
    }
}
