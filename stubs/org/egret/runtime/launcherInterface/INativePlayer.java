/*
 * Stand-in for the game engine's launcher interface (org.egret.runtime): only the bridge callback type
 * that MainActivity registers.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A handler the page calls by name with one string message. */
    interface INativeInterface {
        void callback(String message);
    }
}
