/*
 * Hands out Encryptor and Decryptor objects through a process-wide singleton. Each one is built
 * from an arithmetic strategy and a format strategy, chosen by two SecretMasterConstant values.
 * Built executors go into one of two SparseArray caches, keyed by the bitwise OR of the two
 * values, so a later request for the same pair reuses the same instance. The Context given to the
 * first getInstance call is passed to every executor built afterwards. SecretBaseThread calls
 * fetchEncryptor or fetchDecryptor once per item.
 */
package com.zenlanor.privacysecurity.secret.server;

import android.content.Context;
import android.util.SparseArray;

import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticBehead;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticXor;
import com.zenlanor.privacysecurity.secret.server.format.SecretFormatImage;
import com.zenlanor.privacysecurity.secret.server.format.SecretFormatVideo;

/**
 * 执行体统一的工厂类
 * 
 */
public class SecretExecutorFactory {
    /**
     * Keys are arithmetic | format; two pairs whose OR is equal share a single entry.
     */
    private SparseArray<Encryptor> mEncryptorCache;
    private SparseArray<Decryptor> mDecryptorCache;
    private Context mContext;
    /**
     * Created lazily on first use and then kept for the life of the process.
     */
    private static SecretExecutorFactory sSecretExecutorFactory;
    
    /**
     * The null check is repeated inside the lock so that two threads racing here build only one
     * instance; context arguments after the first call are ignored.
     */
    public static SecretExecutorFactory getInstance(Context context) {
        if (sSecretExecutorFactory == null) {
            synchronized (SecretExecutorFactory.class) {
                if (sSecretExecutorFactory == null) {
                    sSecretExecutorFactory = new SecretExecutorFactory(context);
                }
            }
        }
        return sSecretExecutorFactory;
    }
    
    private SecretExecutorFactory(Context context) {
        mContext = context;
        mEncryptorCache = new SparseArray<Encryptor>();
        mDecryptorCache = new SparseArray<Decryptor>();
    }
    
    private Encryptor findEncryptorFromCache(int key) {
        return mEncryptorCache.get(key);
    }
    
    private Decryptor findDecryptorFromCache(int key) {
        return mDecryptorCache.get(key);
    }
    
    /**
     * An arithmetic or format value that no case matches leaves that strategy unset, yet the
     * executor is still cached and returned, so this method always yields an object.
     */
    private Encryptor createEncryptor(int secretArithmetic, int secretFormat) {
        Encryptor encryptor = new Encryptor(mContext);
        switch (secretArithmetic) {
            case SecretMasterConstant.ENCRYPT_ARITHMETIC_XOR:
                encryptor.setSecretArithmetic(new SecretArithmeticXor());
                break;
            case SecretMasterConstant.ENCRYPT_ARITHMETIC_BEHEAD:
                encryptor.setSecretArithmetic(new SecretArithmeticBehead());
                break;
            default:
                break;
        }
        switch (secretFormat) {
            case SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE:
                encryptor.setSecretFormat(new SecretFormatImage());
                break;
            case SecretMasterConstant.ENCRYPT_FILE_FORMAT_VIDEO:
                encryptor.setSecretFormat(new SecretFormatVideo());
                break;
            default:
                break;
        }
        if (encryptor != null) {
            // 算法与格式按位或作为缓存的key
            mEncryptorCache.put(secretArithmetic | secretFormat, encryptor);
        }
        return encryptor;
    }
    
    /**
     * Mirrors createEncryptor, but builds a Decryptor and stores it in the separate decryptor
     * cache under the same OR key.
     */
    private Decryptor createDecyrptor(int secretArithmetic, int secretFormat) {
        Decryptor decryptor = new Decryptor(mContext);
        switch (secretArithmetic) {
            case SecretMasterConstant.ENCRYPT_ARITHMETIC_XOR:
                decryptor.setSecretArithmetic(new SecretArithmeticXor());
                break;
            case SecretMasterConstant.ENCRYPT_ARITHMETIC_BEHEAD:
                decryptor.setSecretArithmetic(new SecretArithmeticBehead());
                break;
            default:
                break;
        }
        switch (secretFormat) {
            case SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE:
                decryptor.setSecretFormat(new SecretFormatImage());
                break;
            case SecretMasterConstant.ENCRYPT_FILE_FORMAT_VIDEO:
                decryptor.setSecretFormat(new SecretFormatVideo());
                break;
            default:
                break;
        }
        if (decryptor != null) {
            mDecryptorCache.put(secretArithmetic | secretFormat, decryptor);
        }
        return decryptor;
    }

    /**
     * 请求可用的加密器
     * @param secretArithmetic 指定使用的加密算法
     * @param secretFormat 指定的加密后格式
     * @return Encryptor 返回的加密器
     */
    public Encryptor fetchEncryptor(int secretArithmetic, int secretFormat) {
        // Looks up the cache first and builds only on a miss; createEncryptor stores the new
        // instance, so a second call with the same pair gets the same object.
        Encryptor encryptor = findEncryptorFromCache(secretArithmetic | secretFormat);
        if (encryptor == null) {
            encryptor = createEncryptor(secretArithmetic, secretFormat);
        }
        return encryptor;
    }

    /**
     * 返回一个可用的解密器
     * @param secretArithmetic 指定解密所需的算法
     * @param secretFormat 指定需要解密的后缀格式
     * @return Decryptor 返回的解密器
     */
    public Decryptor fetchDecryptor(int secretArithmetic, int secretFormat) {
        // Same lookup-then-build order as fetchEncryptor, but against the decryptor cache.
        Decryptor decryptor = findDecryptorFromCache(secretArithmetic | secretFormat);
        if (decryptor == null) {
            decryptor = createDecyrptor(secretArithmetic, secretFormat);
        }
        return decryptor;
    }
}
