/*
 * A single public field, which is null when created with the no-argument constructor.
 */
package apex.jorje.semantic.util;

/**
 * A mutable box, e.g. for a result written from inside an anonymous class.
 */
public class Holder<T> {
    public T value;

    public Holder() {
    }

    public Holder(T value) {
        this.value = value;
    }
}
