// Stand-in for an outside library (the call-centre SDK's JSON module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type through an anonymous subclass: {@code new TypeToken<List<X>>(){}.getType()}.
 * It reads its own generic superclass and is not derived from Gson's type token (Gson refuses a
 * subclass of its token that is not direct, which an anonymous subclass of a subclass would be).
 */
public class TypeToken<T> {

    private final Type type;

    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)
                || ((ParameterizedType) superclass).getRawType() != TypeToken.class) {
            throw new IllegalStateException("Use new TypeToken<...>(){} with a type argument");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return type;
    }
}
