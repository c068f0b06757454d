package com.qualario.android.poweredbyTCYOnline.listeners;

import com.qualario.android.poweredbyTCYOnline.utils.CommonUtilities;

/**
 * Receives the reply of a CallAddr request on the main thread; an empty response means the
 * request failed.
 */
public interface OnWebServiceResult {
    void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType, boolean status);
}
