// Stand-in for the maker's remote-configuration client library (not served by any registry):
// the type a configuration document is parsed into.
package com.meltarix.portal.android.cocos;

import com.fasterxml.jackson.databind.JavaType;

public final class CocosType<T> {
    final JavaType javaType;

    CocosType(JavaType javaType) {
        this.javaType = javaType;
    }
}
