/*
 * Rebuilds and repairs the secret_info table from the encrypted files found on storage. Both entry
 * points walk the sdcard path breadth first for folders named .EncryptedFolder or .cy_secret_box.
 * They list the files there whose names start with .enc_ or end with .cy_sec, and turn each
 * parseable header into a confirmed SecretInfo. scanSecret2IgnoreDB does this only when the table
 * has no valid rows, and inserts everything. scanSecret2CareDb gathers the files into the inside
 * sdcard's .EncryptedFolder, updates their stored paths, inserts and reports missing rows, and
 * removes folders left holding only marker files.
 */
package com.zenlanor.privacysecurity.secret.client;

import android.content.Context;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.secret.SecretFileBean;
import com.zenlanor.privacysecurity.secret.SecretFileBeanPaser;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.SecretMasterUtil;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticBehead;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 加密文件扫描
 */
public class SecretScaner {
    /**
     * 将加密文件信息导入到空数据库
     */
    public boolean scanSecret2IgnoreDB(Context context) {
        // findAllInfos already deletes broken confirmed rows, so a table holding only broken rows
        // counts as empty and is rebuilt; any surviving row makes this return false without
        // scanning.
        SecretMasterResolver resolver = new SecretMasterResolver(context);
        List<SecretInfo> list = resolver.findAllInfos();
        if (list != null && list.size() > 0) {
            return false;
        }
        String sdcardPath = StorageUtils.getSdcardPath();
        List<File> folders = scanSecretFolderFrom(sdcardPath);
        // numCount counts insert calls, not rows the provider accepted, so true means at least one
        // file was found and offered for insertion.
        int numCount = 0;
        for (int i = 0; i < folders.size(); i++) {
            List<SecretInfo> secretInfoList = sacnSecretInfoFromFolder(folders.get(i));
            for (int j = 0; j < secretInfoList.size(); j++) {
                SecretInfo info = secretInfoList.get(j);
                resolver.insertSecretInfo(info);
                numCount++;
            }
        }
        return numCount > 0;
    }

    /**
     * 将各加密文件夹中的文件移到主文件夹，并把数据库缺少的信息补入数据库
     */
    public void scanSecret2CareDb(Context context) {
        SecretMasterResolver resolver = new SecretMasterResolver(context);
        String sdcardPath = StorageUtils.getSdcardPath();
        List<File> folders = scanSecretFolderFrom(sdcardPath);
        for (int i = 0; i < folders.size(); i++) {
            List<SecretInfo> secretInfoList = sacnSecretInfoFromFolder(folders.get(i));
            for (int j = 0; j < secretInfoList.size(); j++) {
                SecretInfo info = secretInfoList.get(j);
                // The move runs before the lookup: an existing row is repointed inside
                // moveToRootDic, and a missing row is inserted with the already updated
                // encryptPath.
                moveToRootDic(resolver, info);
                // Rows are matched on the original path, not the encrypted one, so a file found
                // again in a new place doesn't get a second row.
                SecretInfo infoInDb = resolver.findSecretInfoByOriPath(info.originPath);
                if(infoInDb == null){
                    resolver.insertSecretInfo(info);
                    File file =new File(info.encryptPath);
                    String detail = "origin_path=" + info.originPath
                            + "; encrypt_path=" + info.encryptPath
                            + "; encryptedFileSize=" + (file.exists() ? (file.length() + "") : "-1")
                            + "; arithmatic=" + info.encryptArithmetic
                            + "; format=" + info.fileFormat
                            + "; parentIsLive=" + file.getParentFile().exists()
                            + "; parent`sParentIsAlive=" + file.getParentFile().getParentFile().exists()
                            + "; brother_live_num=" + (file.getParentFile().listFiles() == null ? "-1" : file.getParentFile().listFiles().length +"");
                            
                            // The report mirrors the broken file report in SecretMasterResolver,
                            // without the content offset.
                            GaHelper.sendEvent(context, "A/B testing", "Lost files V2", detail, null);
                }
            }
            // Runs once per scanned folder after its files were handled; a folder still holding
            // encrypted files is kept.
            removeEmptySecretFolder(folders.get(i));
        }
    }

    /**
     * 从文件夹获取加密信息
     */
    private List<SecretInfo> sacnSecretInfoFromFolder(File folder) {
        List<SecretInfo> result = new ArrayList<SecretInfo>();
        if (folder.isDirectory()) {
            // Only names starting with .enc_ or ending with .cy_sec are taken, so marker files
            // such as DO-NOT-DELETE.txt are skipped.
            File[] files = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith(".enc_") || pathname.getName().endsWith(".cy_sec");
                }
            });
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                SecretInfo info = parseSecretFile(f);
                if (info != null) {
                    result.add(info);
                }
            }
            
        }
        return result;
    }

    /**
     * 解析文件内的信息
     */
    private SecretInfo parseSecretFile(File file) {
        SecretInfo info = null;
        // Missing or zero-length files give null, as does a header that can't be parsed.
        if (file == null || !file.exists() || file.length() == 0) {
            return info;
        }
        SecretFileBean bean = SecretFileBeanPaser.parse(file);
        if (bean != null) {
            // Origin path, algorithm and format come from the file's own header, and its last
            // modified time is used as the encryption time; marking it confirmed means filterInfo
            // checks it against the file on later reads.
            info = SecretInfoFactory.generateSecretInfo(bean.originFilePath, file.getAbsolutePath(), bean.arithmetic, bean.format, file.lastModified());
            info.confirmed = true;
        }
        return info;
    }

    /**
     * 从指定目录获取所有的加密文件的文件夹
     */
    private List<File> scanSecretFolderFrom(String fromPath) {
        // Breadth-first search in which the start folder's own name is never tested, only those
        // below it; matched folders are still descended into, so nested secret folders are found
        // too, shallower ones first.
        LinkedList<File> secretPathList = new LinkedList<File>();
        Queue<File> folderTempQueue = new LinkedList<File>();
        File folder = new File(fromPath);
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f.isDirectory()) {
                        folderTempQueue.offer(f);
                    }
                }
                while (!folderTempQueue.isEmpty()) {
                    File dir = folderTempQueue.poll();
                    if (dir.getName().equals(".EncryptedFolder") || dir.getName().equals(".cy_secret_box")) {
                        secretPathList.offer(dir);
                    }
                    files = dir.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            File f = files[i];
                            if (f.isDirectory()) {
                                folderTempQueue.offer(f);
                            }
                        }
                    }
                }
            }
        }
        return secretPathList;
    }

    /**
     * 移动不在主文件夹中的加密文件到root文件夹
     */
    private void moveToRootDic(SecretMasterResolver resolver, SecretInfo info) {
        if (resolver == null || info == null) {
            return;
        }
        // Without an inside sdcard nothing moves, and files already under its .EncryptedFolder
        // stay where they are.
        String rootPath = StorageUtils.getInsideeSdcardPath();
        //ensure :have inside sdcard
        if (TextUtils.isEmpty(rootPath)) {
            return;
        }
        rootPath = rootPath + File.separator + ".EncryptedFolder";
        if (info.encryptPath != null) {
            if (info.encryptPath.startsWith(rootPath)) {
                return;
            }
        }
        File file = new File(info.encryptPath);
        if (!file.exists()) {
            //file not exist
            return;
        }
        File newFile = null;
        int i = 0 ;
        // Tries the plain name, then inserts (1), (2) and so on before the last dot until a free
        // name is found; e.g. a.jpg.cy_sec becomes a.jpg(1).cy_sec, a name with no dot gets (1) at
        // the end, and .enc_x becomes (1).enc_x because its only dot is at index 0.
        while (newFile == null) {
            String name = file.getName();
            if (TextUtils.isEmpty(name)) {
                //file empty
                return;
            }
            if (i > 0) {
                String[] array = name.split("\\.");
                if (array.length > 1) {
                    name = name.substring(0, name.lastIndexOf(".")) + "(" + i + ")" + name.substring(name.lastIndexOf("."), name.length());
                } else {
                    name = name + "(" + i + ")";
                }
            }
            newFile = new File(rootPath, name);
            if (newFile.exists()) {
                // name already taken, try the next numbered name
                newFile = null;
                i++;
            }
        }
        // A newly made root folder gets its readme and ignore files at once.
        if (!newFile.getParentFile().exists()) {
            File rootFolder = newFile.getParentFile();
            rootFolder.mkdirs();
            SecretMasterUtil.createReadmeFile(rootFolder);
            SecretMasterUtil.createIgnoreFile(rootFolder);
        }
        boolean moved = false;
        // XOR moves only the file. BEHEAD also moves its companion behead file under the same name.
        // Any other value moves nothing and leaves moved false; moved is true when the file has moved.
        switch (info.encryptArithmetic) {
        case SecretMasterConstant.ENCRYPT_ARITHMETIC_XOR:
            moved = file.renameTo(newFile);
            break;
        case SecretMasterConstant.ENCRYPT_ARITHMETIC_BEHEAD:
            // 移动文件
            File beheadFile = SecretArithmeticBehead.getBeheaderFile(info);
            File newBeheadFile = new File(rootPath, beheadFile.getName());
            // A behead file of that name in the root folder belongs to another file hidden from
            // the same path, so this file stays where it is.
            if (newBeheadFile.exists()) {
                return;
            }
            // The behead file follows the file. If it exists but can't move, the file moves back
            // and moved stays true only if that fails too.
            moved = file.renameTo(newFile);
            if (moved && beheadFile.exists() && !beheadFile.renameTo(newBeheadFile)) {
                moved = !newFile.renameTo(file);
            }
            break;
        }
        // The table changes only after a successful move, and only rows whose encrypt_path equals
        // the old absolute path exactly are updated.
        if (moved && newFile.exists()) {
            info.encryptPath = newFile.getAbsolutePath();
            resolver.modifySecretInfoEncryptPath(file.getAbsolutePath(), newFile.getAbsolutePath());
        }
    }

    /**
     * 删除只剩说明文件的空加密文件夹
     */
    private void removeEmptySecretFolder(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // A .cy_secret_box is empty with no entries or only FolderInstruction.txt; an
        // .EncryptedFolder is empty with only DO-NOT-DELETE.txt and/or .nomedia, in either order.
        // Folders with other names are never removed.
        boolean empty = false;
        File[] array = file.listFiles();
        if (".cy_secret_box".equals(file.getName())) {
            if (array.length > 1) {
                empty = false;
            } else if (array.length == 1 && array[0].getName().equals("FolderInstruction.txt")) {
                empty = true;
            } else if (array.length == 0) {
                empty = true;
            }
        } else if (".EncryptedFolder".equals(file.getName())) {
            if (array.length > 2) {
                empty = false;
            } else if (array.length == 2) {
                if (array[0].getName().equals("DO-NOT-DELETE.txt") && array[1].getName().equals(".nomedia")) {
                    empty = true;
                }
                if (array[0].getName().equals(".nomedia") && array[1].getName().equals("DO-NOT-DELETE.txt")) {
                    empty = true;
                }
            } else if (array.length == 1) {
                if (array[0].getName().equals("DO-NOT-DELETE.txt") || array[0].getName().equals(".nomedia")) {
                    empty = true;
                }
            } else if (array.length == 0) {
                empty = true;
            }
        }
        if (empty) {
            // The leftover marker files go first, since a folder must be empty before it can be
            // deleted.
            for (int i = 0; i < array.length; i++) {
                array[i].delete();
            }
            file.delete();
        }
    }
}
