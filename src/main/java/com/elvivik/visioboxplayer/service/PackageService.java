/*
 * Contract for components that accept a sync response as the current package.
 */
package com.elvivik.visioboxplayer.service;

import com.elvivik.visioboxplayer.data.responses.SyncResponse;

public interface PackageService {
    void setPackage(SyncResponse sync);
}
