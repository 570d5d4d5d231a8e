package com.cysario.player.permissions;

/**
 * Interface to listen for the result of permission requests
 */
public interface IPermissionsListener {

    /**
     * Called when a permissions request has finished
     */
    void onPermissionsChange();
}
