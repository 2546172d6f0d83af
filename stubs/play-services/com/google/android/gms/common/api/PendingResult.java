/* Stand-in for Google Play services (common.api): a result that arrives later. */
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
