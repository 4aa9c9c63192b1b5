/*
 * Stores and verifies the pattern and PIN passwords as lowercase hex MD5 digests kept in GlobPre,
 * with one shared instance handed out by getInstance. The setters hash the plain input with getMd5
 * and pass the digest to GlobPre. The checkers hash the candidate the same way and compare the two
 * strings, so a match needs the same text encoded the same way. bHavePatternPwd and isHavePinPwd
 * read GlobPre once and remember a positive answer in a flag.
 */
package com.zenlanor.privacysecurity.password;

import android.content.Context;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.utils.GlobPre;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordManager {
    /**
     * Created on the first getInstance call; the Context passed then is the one kept, and later
     * arguments are ignored.
     */
    private static PasswordManager mPasswordManager;
    private Context mContext;
    private GlobPre mGlobPre;
    /**
     * Once set to true these flags are never reset in this class, so a stored password cleared
     * elsewhere still reads as present for this instance.
     */
    private boolean bHavePattern = false;
    private boolean bHavePin = false;

    /**
     * Synchronized so two threads making the first call at the same time cannot build two
     * instances.
     */
    public synchronized static PasswordManager getInstance(Context context) {
        if (null != mPasswordManager) {
            return mPasswordManager;
        }
        mPasswordManager = new PasswordManager(context);
        return mPasswordManager;
    }

    PasswordManager(Context context) {
        mContext = context;
        mGlobPre = GlobPre.getIns(mContext);
    }

    /**
     * 判断是否有 九宫格密码设置
     * 
     * @return true：有设置密码
     * false：没有设置密码
     */
    public boolean bHavePatternPwd() {
        if (bHavePattern) {
            return true;
        }
        // Only emptiness is tested here; the stored value is not checked to be a valid digest.
        String pwd = mGlobPre.getPatternPwd();
        if (TextUtils.isEmpty(pwd)) {
            return false;
        } else {
            bHavePattern = true;
            return true;
        }
    }

    /**
     * 设置九宫格密码
     * 
     * @param pwd 密码
     */
    public void setNinePwd(String pwd) {
        // There is no empty check here, unlike setPinPwd: an empty string still hashes to a
        // 32-character digest, after which bHavePatternPwd reports true. A null pwd throws inside
        // getMd5.
        mGlobPre.setPatternPwd(getMd5(pwd));
    }

    /**
     * 校验九宫格密码
     * 
     * @param pwd pwd
     * @return true 密码正确
     */
    public boolean checkNinePwd(String pwd) {
        boolean success = false;
        // Null or empty input fails at once, which also keeps a null away from getMd5.
        if (!TextUtils.isEmpty(pwd)) {
            String pwd_new_md5 = getMd5(pwd);
            String pwd_md5 = mGlobPre.getPatternPwd();
            // Both digests must be non-empty, so with no stored pattern every input fails. The new
            // digest is null only when MD5 is unavailable.
            if (!TextUtils.isEmpty(pwd_new_md5) && !TextUtils.isEmpty(pwd_md5)
                    && pwd_new_md5.equals(pwd_md5)) {
                success = true;
            }
        }
        return success;
    }

    /**
    * 判断 是否有 PIN 设置
    * @return  true：有设置
    */
    public boolean isHavePinPwd() {
        if (bHavePin) {
            return true;
        }
        String pwd = mGlobPre.getPinPwd();
        if (TextUtils.isEmpty(pwd)) {
            return false;
        } else {
            bHavePin = true;
            return true;
        }
    }

    public void setPinPwd(String pwd) {
        // An empty PIN is ignored and any earlier stored digest is left unchanged.
        if (!TextUtils.isEmpty(pwd)) {
            mGlobPre.setPinPwd(getMd5(pwd));
        }
    }

    /**
     * 校验PIN密码
     * @param pwd  输入密码
     * @return  true：密码正确  false：密码错误
     */
    public boolean checkPinPwd(String pwd) {
        boolean success = false;
        // There is no empty guard here. A null pwd throws in getMd5, and an empty string produces
        // a digest that can never equal a value stored by setPinPwd, which never stores an empty
        // PIN.
        String pwd_new_md5 = getMd5(pwd);
        String pwd_md5 = mGlobPre.getPinPwd();
        if (!TextUtils.isEmpty(pwd_new_md5) && !TextUtils.isEmpty(pwd_md5)
                && pwd_new_md5.equals(pwd_md5)) {
            success = true;
        }
        return success;
    }

    /**
     * 设置密保问题（未启用，始终返回 false）
     */
    public boolean setHelperQuesion(String quesion, String anwser, String tip) {
        return false;
    }

    /**
     * 修改密保问题（未启用，始终返回 false）
     */
    public boolean updateHelperQuesion(String quesion, String anwser, String tip) {
        return false;
    }

    /**
     * 生成密码的MD5值
     * <p/>
     * pwd
     */
    public static String getMd5(String pwd) {
        // Stays null if the platform has no MD5 provider; in that case the method returns null.
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // getBytes uses the platform default charset, so stored and checked digests match only
            // under the same encoding.
            messageDigest.update(pwd.getBytes());
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        if (null != messageDigest) {
            final StringBuffer md5StrBuff = new StringBuffer();
            byte[] byteArray = messageDigest.digest();
            // Each byte is masked to 0..255 and written as two hex digits, with a leading zero for
            // small values: 0x0A gives "a", padded to "0a", and -1 gives 0xFF, written "ff". The
            // 16-byte MD5 digest becomes 32 characters.
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
            return md5StrBuff.toString();
        }
        return null;
    }
}
