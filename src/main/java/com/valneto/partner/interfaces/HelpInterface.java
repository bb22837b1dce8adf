package com.valneto.partner.interfaces;

/**
 * Interface to handle selection of a help item
 */
public interface HelpInterface {
    /**
     * position is the index of the clicked entry in the help list.
     */
    void onHelpClicked(int position);
}
