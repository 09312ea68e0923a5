package com.wa.sdk.csc;

/**
 * Base for the customer service component (platform CSC, module "CSC") created by reflection;
 * subclasses need a no-argument constructor.
 */
public abstract class WAICsc {

    /**
     * Whether the online customer service (AI help) is switched on for this game.
     */
    public abstract boolean isOpenAiHelp();

    /**
     * Opens the customer service page.
     */
    public abstract void openAiHelpV2();
}
