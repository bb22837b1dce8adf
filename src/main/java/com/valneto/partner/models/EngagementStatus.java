package com.valneto.partner.models;

/**
 * Engagement statuses with their int values
 */
public enum  EngagementStatus {
    ACCEPTED(1),
    STARTED(2),
    ENDED(3),
    ;
    /**
     * Holds the status value: ACCEPTED gives 1 here but ordinal() gives 0, so use getOrdinal.
     */
    private int ordinal;

    EngagementStatus(int o){
        ordinal = o;
    }
    public int getOrdinal(){
        return ordinal;
    }
}
