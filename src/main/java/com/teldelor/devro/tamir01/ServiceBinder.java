/*
 * Hands a bound client the very Service instance that created the binder, so its methods are
 * called directly in-process. A client that casts to the wrong service type gets a
 * ClassCastException.
 */
package com.teldelor.devro.tamir01;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder shared by AudioService and AudioCacheService. Clients run in the same process and
 * cast getService() to the service they bound.
 */
public class ServiceBinder extends Binder {

    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
