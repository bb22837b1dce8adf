/*
 * Server answer flags. Screens compare an answer's flag with getOrdinal and sign out on 101.
 */
package com.valneto.partner.models;

public enum ApiResponseFlags {
    INVALID_ACCESS_TOKEN(101);

    private int ordinal;

    ApiResponseFlags(int i) {
        ordinal = i;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
