/*
 * Stores and reads records about encrypted files in one SQLite table, reached through
 * SecretMasterDbHelper. Each method opens its own database handle (readable for queries, writable
 * for changes), runs one parameterized statement, and closes the cursor and database in its
 * finally block, so no handle is kept between calls. Each query maps rows to SecretInfo through
 * readCursor and falls back to an empty list, or null for the single-id lookup, when the database
 * is not open, nothing matches or an exception is thrown. Each write method returns true whenever
 * its statement ran without throwing. The confirm column carries confirmed as 1 or 0.
 */
package com.zenlanor.privacysecurity.secret.server.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlanor.privacysecurity.secret.SecretInfo;

import java.util.ArrayList;
import java.util.List;

public class SecretInfoDaoImpl implements SecretInfoDao
{
    /**
     * Created once per DAO instance; each call below asks it for a fresh database handle and
     * closes that handle before returning.
     */
    private SecretMasterDbHelper dbHelper;
    
    private static final String TABLE_NAME = SecretMasterDbHelper.TABLE_NAME_SECRET_INFO;
    
    public SecretInfoDaoImpl(Context context)
    {
        dbHelper = new SecretMasterDbHelper(context);
    }

    /**
     * Reads only the first matching row, which is enough because id is the table's primary key;
     * returns null when no row matches or on any failure.
     */
    @Override
    public SecretInfo findSecretInfoById(String secretInfoId) 
    {
        SecretInfo retVal = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        String strQuerySQL = "SELECT * FROM " + TABLE_NAME + " WHERE id=?";
        String selectionArgs[] = {secretInfoId};
        try
        {
            db = dbHelper.getReadableDatabase();
            // A handle that is not open makes the method give up with the default result instead
            // of querying it.
            if (!db.isOpen())
            {
                return retVal;
            }
            
            cursor = db.rawQuery(strQuerySQL, selectionArgs);
            if (cursor == null)
            {
                return retVal;
            }
            
            // The cursor starts before the first row, so this step both moves onto the match and
            // detects that there is none.
            if (!cursor.moveToNext()) 
            {
                return retVal;
            }
            
            retVal = readCursor(cursor);
        }
        catch (Exception e)
        {
            // The exception is swallowed, so callers see the same null as for a missing row; if
            // readCursor throws, retVal is never assigned.
            e.printStackTrace();
        }
        finally
        {
            // Also runs on each early return above, so the cursor and database are released on
            // every path.
            if (cursor != null && !cursor.isClosed()) 
            {
                cursor.close();
            }
            if (db != null && db.isOpen()) 
            {
                db.close();
            }
        }
        
        return retVal;
    }
    
    /**
     * Returns matches in whatever order SQLite yields them, not in idList order; ids with no row
     * are simply absent from the result.
     */
    @Override
    public List<SecretInfo> findSecretInfoById(List<String> idList) 
    {
        List<SecretInfo> retVal = new ArrayList<SecretInfo>();
        // Returning here avoids building an empty "IN ()" clause; a null list throws
        // NullPointerException because this check is outside the try.
        if (idList.size() == 0)
        {
            return retVal;
        }
        
        StringBuilder sb = new StringBuilder();
        int size = idList.size();
        // Builds one placeholder per id, separated by commas; for three ids this yields "?, ?, ?".
        for (int i = 0; i < size; i++) 
        {
            if (i == size - 1) 
            {
                sb.append("?");
            } 
            else 
            {
                sb.append("?, ");
            }
        }
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE id IN (" + sb.toString() + ")";
        // The array order matches the placeholders, so each id binds to its own "?"; SQLite caps
        // how many host parameters one statement may carry, so a very long list fails and lands in
        // the catch.
        String[] args = idList.toArray(new String[idList.size()]);
        try 
        {
            db = dbHelper.getReadableDatabase();
            if (!db.isOpen()) 
            {
                return retVal;
            }
            
            cursor = db.rawQuery(sql, args);
            if (cursor == null) 
            {
                return retVal;
            }
            
            while (cursor.moveToNext()) 
            {
                SecretInfo secretInfo = readCursor(cursor);
                retVal.add(secretInfo);
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            // Clearing drops rows read before the failure, so callers never receive a partial
            // list.
            retVal.clear();
        }
        finally 
        {
            if (cursor != null && !cursor.isClosed()) 
            {
                cursor.close();
            }
            
            if (db != null && db.isOpen()) 
            {
                db.close();
            }
        }
        
        return retVal;
    }

    /**
     * Returns only confirmed rows (confirm stored as 1) whose file_format equals the given value.
     */
    @Override
    public List<SecretInfo> findAllInfoByFileFormat(int fileFormat) 
    {
        List<SecretInfo> retVal = new ArrayList<SecretInfo>();
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        String strFindAllInfoByFileExt = "SELECT * FROM " + TABLE_NAME + " WHERE file_format=? AND confirm=?";
        // rawQuery accepts only String arguments, so the int is turned into text, for example 3
        // becomes "3", and SQLite compares it with the integer column.
        String selectionArgs[] = {fileFormat + "", "1"};
        try 
        {
            db = dbHelper.getReadableDatabase();
            if (!db.isOpen()) 
            {
                return retVal;
            }
            
            cursor = db.rawQuery(strFindAllInfoByFileExt, selectionArgs);
            if (cursor == null) 
            {
                return retVal;
            }
            
            while (cursor.moveToNext()) 
            {
                SecretInfo secretInfo = readCursor(cursor);
                retVal.add(secretInfo);
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            retVal.clear();
        }
        finally 
        {
            if (cursor != null && !cursor.isClosed()) 
            {
                cursor.close();
            }
            
            if (db != null && db.isOpen()) 
            {
                db.close();
            }
        }
        
        return retVal;
    }

    /**
     * Returns the rows whose confirm is 0, which is how insertSecretInfo and the update methods
     * store a false confirmed flag.
     */
    @Override
    public List<SecretInfo> findAllInfoWithoutConfirm() 
    {
        List<SecretInfo> retVal = new ArrayList<SecretInfo>();
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        String strFindAllInfoWithoutComfirm = "SELECT * FROM " + TABLE_NAME + " WHERE confirm=?";
        String selectionArgs[] = {"0"};
        try 
        {
            db = dbHelper.getReadableDatabase();
            if (!db.isOpen()) 
            {
                return retVal;
            }
            cursor = db.rawQuery(strFindAllInfoWithoutComfirm, selectionArgs);
            if (cursor == null) 
            {
                return retVal;
            }
            
            while (cursor.moveToNext()) 
            {
                SecretInfo secretInfo = readCursor(cursor);
                retVal.add(secretInfo);
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            retVal.clear();
        }
        finally 
        {
            if (cursor != null && !cursor.isClosed()) 
            {
                cursor.close();
            }
            
            if (db != null && db.isOpen()) 
            {
                db.close();
            }
        }
        
        return retVal;
    }

    @Override
    public List<SecretInfo> findAllSecretInfo() 
    {
        List<SecretInfo> retVal = new ArrayList<SecretInfo>();
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        String strFindAllSecretInfo = "SELECT * FROM " + TABLE_NAME;
        // The statement has no placeholders, so an empty argument array is passed.
        String selectionArgs[] = {};
        try 
        {
            db = dbHelper.getReadableDatabase();
            if (!db.isOpen()) 
            {
                return retVal;
            }
            
            cursor = db.rawQuery(strFindAllSecretInfo, selectionArgs);
            if (cursor == null) 
            {
                return retVal;
            }
            
            while (cursor.moveToNext()) 
            {
                SecretInfo secretInfo = readCursor(cursor);
                retVal.add(secretInfo);
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            retVal.clear();
        }
        finally 
        {
            if (cursor != null && !cursor.isClosed()) 
            {
                cursor.close();
            }
            
            if (db != null && db.isOpen()) 
            {
                db.close();
            }
        }
        
        return retVal;
    }

    @Override
    public boolean deleteSecretInfoById(String infoId)
    {
        boolean retVal = false;
        SQLiteDatabase db = null;
        
        String strDeleteSecretInfoById = "DELETE FROM " + TABLE_NAME + " WHERE id=?;";
        Object objs[] = {infoId};
        
        try 
        {
            db = dbHelper.getWritableDatabase();
            // execSQL does not report how many rows changed, so an id that matches no row still
            // gives true.
            db.execSQL(strDeleteSecretInfoById, objs);
            retVal = true;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
           // The finally block still closes the database before this false reaches the caller.
           return false;
        } 
        finally
        {
            if (db != null && db.isOpen()) 
            {
                db.close();
            }
        }
        
        return retVal;
    }
    
    @Override
    public boolean deleteInfoWithoutConfirm() 
    {
        boolean retVal = false;
        SQLiteDatabase db = null;
        
        String strDeleteInfoWithoutConfirm = "DELETE FROM " + TABLE_NAME + " WHERE confirm=?;";
        // Binds the integer 0, matching the value written for unconfirmed records.
        Object objs[] = {0};
        
        try 
        {
            db = dbHelper.getWritableDatabase();
            db.execSQL(strDeleteInfoWithoutConfirm, objs);
            retVal = true;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
           return false;
        } 
        finally
        {
            if (db != null && db.isOpen()) 
            {
                db.close();
            }
        }
        
        return retVal;
    }

    @Override
    public boolean insertSecretInfo(SecretInfo secretInfo) 
    {
        boolean retVal = false;
        SQLiteDatabase db = null;
        
        String strInsertSecretInfo = "INSERT INTO " + TABLE_NAME + " (id, file_name, password, file_format, arithmetic, origin_path, " + 
                                     "encrypt_path, encrypt_backup_path, encrypt_time, " +
                                     "confirm) " + 
                                     "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        // Values follow the column list one by one; the boolean confirmed is written as 1 or 0,
        // the form that readCursor turns back into a boolean.
        Object objs[] = {secretInfo.id, secretInfo.fileName, secretInfo.password, secretInfo.fileFormat,
                         secretInfo.encryptArithmetic, secretInfo.originPath, secretInfo.encryptPath, secretInfo.encryptBackupPath,
                         secretInfo.encryptTime, secretInfo.confirmed == true ? 1 : 0};
        try 
        {
            db = dbHelper.getWritableDatabase();
            // Inserting an id that already exists breaks the primary key, throws, and ends as
            // false.
            db.execSQL(strInsertSecretInfo, objs);
            retVal = true;
        } 
        catch (Exception e) 
        {
            retVal = false;
            e.printStackTrace();
        } 
        finally
        {
            if (db != null && db.isOpen()) 
            {
                db.close();
            }
        }
        
        return retVal;
    }

    @Override
    public boolean modifySecretInfoById(String secretInfoId, SecretInfo secretInfo) 
    {
        boolean retVal = false;
        SQLiteDatabase db = null;
        
        // Rewrites every column except id, so fields left unset in secretInfo overwrite the stored
        // values.
        String strUpdateSecretInfo = "UPDATE " + TABLE_NAME + " SET " + "file_name=?, password=?, " + 
                                     "file_format=?, arithmetic=?, origin_path=?, encrypt_path=?, " + 
                                     "encrypt_backup_path=?, encrypt_time=?, " + 
                                     "confirm=?" + 
                                     "WHERE id=?;";
        // Values follow the SET list in order, and the given id comes last to fill the WHERE
        // placeholder.
        Object objs[] = {secretInfo.fileName, secretInfo.password, 
                         secretInfo.fileFormat, secretInfo.encryptArithmetic, secretInfo.originPath, secretInfo.encryptPath,
                         secretInfo.encryptBackupPath, secretInfo.encryptTime, secretInfo.confirmed == true ? 1 : 0, secretInfoId};
        try 
        {
            db = dbHelper.getWritableDatabase();
            db.execSQL(strUpdateSecretInfo, objs);
            retVal = true;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            return false;
        } 
        finally
        {
            if (db != null && db.isOpen()) 
            {
                db.close();
            }
        }
        
        return retVal;
    }

    @Override
    public boolean confirmSecretInfoById(String secretInfoId, boolean comfirmed) 
    {
        boolean retVal = false;
        SQLiteDatabase db = null;
        
        String strConfirmSecretInfo = "UPDATE " + TABLE_NAME + " SET confirm=? WHERE id=?;";
        // Only the confirm column changes; true is stored as 1 and false as 0.
        Object objs[] = {comfirmed == true ? 1 : 0, secretInfoId};
        try 
        {
            db = dbHelper.getWritableDatabase();
            db.execSQL(strConfirmSecretInfo, objs);
            retVal = true;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            return false;
        } 
        finally 
        {
            if (db != null && db.isOpen()) 
            {
                db.close();
            }
        }
        
        return retVal;
    }
    
    /**
     * Copies the current row into a new SecretInfo; getColumnIndex returns -1 for a column the
     * result lacks, and that field then keeps its SecretInfo default.
     */
    private SecretInfo readCursor(Cursor cursor) 
    {
        SecretInfo retVal = new SecretInfo();
        int columnIndex = cursor.getColumnIndex("id");
        if (columnIndex >= 0) 
        {
            retVal.id = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("file_name");
        if (columnIndex >= 0) 
        {
            retVal.fileName = cursor.getString(columnIndex);
        }
        
        columnIndex = cursor.getColumnIndex("password");
        if (columnIndex >= 0) 
        {
            retVal.password = cursor.getString(columnIndex);
        }
        
        columnIndex = cursor.getColumnIndex("file_format");
        if (columnIndex >= 0) 
        {
            // getInt is used because file_format is an integer column.
            retVal.fileFormat = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("arithmetic");
        if (columnIndex >= 0) 
        {
            retVal.encryptArithmetic = cursor.getInt(columnIndex);
        }
        
        columnIndex = cursor.getColumnIndex("origin_path");
        if (columnIndex >= 0) 
        {
            retVal.originPath = cursor.getString(columnIndex);
        }
        
        columnIndex = cursor.getColumnIndex("encrypt_path");
        if (columnIndex >= 0) 
        {
            retVal.encryptPath = cursor.getString(columnIndex);
        }
        
        columnIndex = cursor.getColumnIndex("encrypt_backup_path");
        if (columnIndex >= 0) 
        {
            retVal.encryptBackupPath = cursor.getString(columnIndex);
        }
        
        columnIndex = cursor.getColumnIndex("encrypt_time");
        if (columnIndex >= 0) 
        {
            // encrypt_time is read as a long to match the long value written by insert and update.
            retVal.encryptTime = cursor.getLong(columnIndex);
        }
        
        columnIndex = cursor.getColumnIndex("confirm");
        if (columnIndex >= 0) 
        {
            // Only a stored 1 counts as confirmed; 0, any other number or SQL NULL, which getInt
            // reads as 0, all give false.
            retVal.confirmed = cursor.getInt(columnIndex) == 1 ? true : false;
        }
        
        return retVal;
    }
}
