/*
 * Folder names, each ending in a slash so a file name can be appended directly, plus the delete
 * operation shared by both theme services.
 */
package com.zenlanor.privacysecurity.theme.server;

import com.zenlanor.privacysecurity.theme.domain.Theme;

public interface ThemeServer {
    String THUMB = "thumb/";
    String PREVIEW = "preview/";
    String CLASSICAL_PATH = "CyAppLock/cy-download-wallpaper/";
    String CUSTOM_PATH = "CyAppLock/cy-customize-wallpaper/";
    void deleteTheme(Theme info);
}
