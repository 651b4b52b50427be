/*
 * Holds app-wide constants: a preferences name, save-folder paths with surrounding slashes, and a
 * theme style reference.
 */
package com.vellatia.instastorydownloader.utils;

import com.vellatia.instastorydownloader.R;

public class Constants {

    public static final String SHARED_NAME = "StoryDownloader";
    public static final String SAVE_FOLDER_NAME1 = "/Story Downloader/";
    public static final String SAVE_FOLDER_NAME2 = "/Story Downloader/";
    public static final String FOLDER_NAME = "/WhatsApp/";

    /**
     * Not final, so other code can reassign the theme.
     */
    public static int theme1 = R.style.AppTheme1;
}
