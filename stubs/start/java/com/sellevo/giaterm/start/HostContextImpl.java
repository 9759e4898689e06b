package com.sellevo.giaterm.start;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.sellevo.giaterm.GiaService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part of the start (not app code): Android's part of binding GiaService, which Robolectric
 * leaves undone. On bindService it builds the service once the caller's onCreate has returned, runs
 * onCreate and onBind, and hands that binder to onServiceConnected; unbindService destroys it.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {
    private static ServiceController<GiaService> service;
    private static ServiceConnection boundConnection;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (!GiaService.class.getName().equals(intent.getComponent().getClassName())) {
            return super.bindService(intent, connection, flags);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            service = Robolectric.buildService(GiaService.class, intent).create();
            boundConnection = connection;
            connection.onServiceConnected(intent.getComponent(), service.get().onBind(intent));
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        if (connection != boundConnection) {
            super.unbindService(connection);
            return;
        }
        service.destroy();
        service = null;
        boundConnection = null;
    }
}
