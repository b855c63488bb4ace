// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.module;

import com.meltarix.portal.android.cocos.CocosConfiguration;
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail;

import java.util.Map;

public interface IAPConfig {
    Map<String, PlayStoreDetail> getFreeProducts();

    CocosConfiguration getCocosConfig();
}
