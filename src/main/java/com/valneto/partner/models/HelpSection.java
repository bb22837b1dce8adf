package com.valneto.partner.models;

import android.content.res.Resources;

import com.valneto.partner.R;

/**
 * The sections of the help screen; each is fetched from the server by its section key.
 */
public enum HelpSection {
    ABOUT("0", R.string.help_about),
    FAQ("1", R.string.help_faq),
    TERMS("2", R.string.help_terms),
    PRIVACY("3", R.string.help_privacy);

    private final String section;
    private final int nameRes;

    HelpSection(String section, int nameRes) {
        this.section = section;
        this.nameRes = nameRes;
    }

    public String getSection() {
        return section;
    }

    public String getName(Resources resources) {
        return resources.getString(nameRes);
    }
}
