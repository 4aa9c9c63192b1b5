/*
 * Contract for a file format: a mark that identifies it, the length of the info once formatted,
 * and writing that info to an output stream, where a nonzero result means failure.
 */
package com.zenlanor.privacysecurity.secret.server;

import com.zenlanor.privacysecurity.secret.SecretInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 格式化文件的抽象接口
 * 
 */

public interface SecretFormat {
    public int getFormatMark();
    
    /**
     * 返回格式化完成后的大小
     * @param info
     * @return
     */
    public int getFormatInfoLength(SecretInfo info);
    /**
     * 业务相关的格式操作
     * @param info
     * @param stream
     * @return 返回非0即操作失败
     * @throws IOException
     */
    public int writeInfoByFormat(SecretInfo info, OutputStream stream) throws IOException;
}
