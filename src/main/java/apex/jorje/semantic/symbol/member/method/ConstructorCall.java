/*
 * Maps a name to the constructor call it denotes: SUPER when StringUtil.isSuper accepts it, else
 * THIS when StringUtil.isThis does, else NONE; a null name is rejected.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.util.StringUtil;

public enum ConstructorCall {
    THIS, SUPER, NONE;

    public static ConstructorCall get(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (StringUtil.isSuper(name)) {
            return SUPER;
        } else if (StringUtil.isThis(name)) {
            return THIS;
        } else {
            return NONE;
        }
    }
}
