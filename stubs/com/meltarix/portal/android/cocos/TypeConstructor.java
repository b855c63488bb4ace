// Stand-in for the maker's remote-configuration client library (not served by any registry):
// makes the type a configuration document is parsed into.
package com.meltarix.portal.android.cocos;

import com.fasterxml.jackson.databind.type.TypeFactory;

public final class TypeConstructor {
    private TypeConstructor() {
    }

    public static <T> CocosType<T> constructType(Class<T> documentClass) {
        return new CocosType<>(TypeFactory.defaultInstance().constructType(documentClass));
    }
}
