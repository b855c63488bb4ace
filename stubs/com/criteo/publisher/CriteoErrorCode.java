// Stand-in for the Criteo publisher SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.criteo.publisher;

public enum CriteoErrorCode {
    ERROR_CODE_INTERNAL_ERROR,
    ERROR_CODE_NETWORK_ERROR,
    ERROR_CODE_INVALID_REQUEST,
    ERROR_CODE_NO_FILL
}
