/*
 * Turns a declaration's parsed modifier keywords into one long with a bit per keyword, which
 * getModifiers returns. fromModifiers builds a fresh value, visits each Modifier through its
 * _switch, and calls set with the matching ModifierType for every keyword it knows; set ORs in
 * that type's bit. fromModifiers never sets the getter and setter constants of ModifierType. They
 * are reached only by calling set directly.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.ast.Modifier;

import java.util.List;

/**
 * The older bit-set form of a property's modifiers, kept for the property metadata that
 * PropertyInfo.encode writes. Each ModifierType owns the bit 1 << ordinal, so constants may only
 * be added at the end.
 */
public class OldModifiers {
    /**
     * Starts at 0, so an empty modifier list yields 0. No method here ever clears a bit.
     */
    private long modifiers;

    private OldModifiers() {
    }

    /**
     * Sets one bit per keyword. Annotations and the sharing keywords have no bit and are skipped.
     */
    public static OldModifiers fromModifiers(List<Modifier> modifiers) {
        // A new value for each call, so two results never share bits.
        final OldModifiers result = new OldModifiers();
        for (Modifier modifier : modifiers) {
            // The anonymous block runs the _case that matches the modifier's concrete kind. A kind
            // without an override falls through to _default.
            modifier._switch(new Modifier.SwitchBlockWithDefault() {
                @Override
                public void _case(Modifier.PublicModifier x) {
                    result.set(ModifierType.PublicIdentifier);
                }

                @Override
                public void _case(Modifier.PrivateModifier x) {
                    result.set(ModifierType.PrivateIdentifier);
                }

                @Override
                public void _case(Modifier.ProtectedModifier x) {
                    result.set(ModifierType.ProtectedIdentifier);
                }

                @Override
                public void _case(Modifier.GlobalModifier x) {
                    result.set(ModifierType.GlobalIdentifier);
                }

                @Override
                public void _case(Modifier.StaticModifier x) {
                    result.set(ModifierType.StaticIdentifier);
                }

                @Override
                public void _case(Modifier.FinalModifier x) {
                    result.set(ModifierType.FinalIdentifier);
                }

                @Override
                public void _case(Modifier.AbstractModifier x) {
                    result.set(ModifierType.AbstractIdentifier);
                }

                @Override
                public void _case(Modifier.VirtualModifier x) {
                    result.set(ModifierType.VirtualIdentifier);
                }

                @Override
                public void _case(Modifier.OverrideModifier x) {
                    result.set(ModifierType.OverrideIdentifier);
                }

                @Override
                public void _case(Modifier.TransientModifier x) {
                    result.set(ModifierType.TransientIdentifier);
                }

                @Override
                public void _case(Modifier.TestMethodModifier x) {
                    result.set(ModifierType.TestMethodIdentifier);
                }

                @Override
                public void _case(Modifier.WebServiceModifier x) {
                    result.set(ModifierType.WebServiceIdentifier);
                }

                @Override
                protected void _default(Modifier x) {
                    // no bit
                }
            });
        }
        return result;
    }

    public void set(ModifierType type) {
        // OR makes set idempotent, so a keyword written twice leaves the same bit. Example: public
        // then static sets bit 2 (ordinal 1) and bit 16 (ordinal 4), which gives 18.
        modifiers |= type.bit;
    }

    public long getModifiers() {
        // Returns the bits gathered so far, combined into one number.
        return modifiers;
    }

    /**
     * There are 22 constants, so the highest bit is 1 << 21. That is well inside a long, whose
     * shift wraps once the distance reaches 64.
     */
    public enum ModifierType {
        GlobalIdentifier,
        PublicIdentifier,
        ProtectedIdentifier,
        PrivateIdentifier,
        StaticIdentifier,
        FinalIdentifier,
        AbstractIdentifier,
        VirtualIdentifier,
        OverrideIdentifier,
        TransientIdentifier,
        TestMethodIdentifier,
        WebServiceIdentifier,
        GlobalGetter,
        PublicGetter,
        ProtectedGetter,
        PrivateGetter,
        LegacyDefaultVisibilityGetter,
        GlobalSetter,
        PublicSetter,
        ProtectedSetter,
        PrivateSetter,
        LegacyDefaultVisibilitySetter;

        /**
         * Computed once per constant from ordinal(). For example, GlobalIdentifier gets 1 and
         * WebServiceIdentifier (ordinal 11) gets 2048.
         */
        private final long bit = 1L << ordinal();
    }
}
