/*
 * Binder handed to bound clients; getService returns the MusicService passed in at construction.
 */
package com.lordelio.bubblefantasy;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final MusicService service;

    public ServiceBinder(MusicService s) {
        service = s;
    }

    MusicService getService() {
        return service;
    }
}
