/*
 * Builds a classic theme object from one JSON object. Scalar fields are read with opt methods, so
 * a missing key gives an empty string or 0 instead of an error. Each preview array is copied into
 * a String array.
 */
package com.zenlanor.privacysecurity.theme.parser;

import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;

import org.json.JSONArray;
import org.json.JSONObject;

/** @Description: the classic theme parser*/
public class ClassicalThemePaser {

    /**
     * Returns null for a null input. Any exception raised while reading array elements passes to
     * the caller through the throws clause.
     */
    public static ClassicalThemeDecorator parseTheme(JSONObject jobj) 
            throws Exception{
        if(jobj == null){
            return null;
        }
        ClassicalThemeDecorator theme = new ClassicalThemeDecorator();
        
        String  id             = jobj.optString("id");
        long    updatetime     = jobj.optLong("updatetime");
        long    size           = jobj.optLong("size");
        long    downloadTimes  = jobj.optLong("download_time");
        int     grade          = jobj.optInt("grade");
        int     type           = jobj.optInt("type");
        String  packageName    = jobj.optString("package_name");
        String  name           = jobj.optString("name");
        String  instruction    = jobj.optString("instruction");
        String  charged        = jobj.optString("charged");
        
        // Stays null when the key is absent or is not an array, so callers may receive null
        // preview lists.
        String[] previewListThumb = null;
        JSONArray array = jobj.optJSONArray("preview_list_thumb");
        if(array != null){
            int length = array.length();
            previewListThumb = new String[length];
            for(int i = 0; i < length; i ++){
                // Unlike the opt reads, getString can throw for an element it cannot return, and
                // that aborts the whole parse.
                previewListThumb[i] = array.getString(i);
            }
        }
        String[] previewList =null;
        array = jobj.optJSONArray("preview_list");
        if(array != null){
            int length = array.length();
            previewList = new String[length];
            for(int i = 0;i < length;i++){
                previewList[i] = array.getString(i);
            }
        }
        String sourceUrl = jobj.optString("source_url");
        String googleSourceUrl = jobj.optString("google_source_url");
        // The creation time is not set here, so a parsed theme keeps 0 until it is saved.
        theme.setId(id);
        theme.setUpdateTime(updatetime);
        theme.setSize(size);
        theme.setDownloadTimes(downloadTimes);
        theme.setGrade(grade);
        theme.setType(type);
        theme.setPackageName(packageName);
        theme.setName(name);
        theme.setInstruction(instruction);
        theme.setCharged(charged);
        theme.setPreviewListThumb(previewListThumb);
        theme.setPreviewList(previewList);
        theme.setSourceUrl(sourceUrl);
        theme.setGooleSourceUrl(googleSourceUrl);
        return theme;
    }
}
