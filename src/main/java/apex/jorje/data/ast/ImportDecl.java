/*
 * Immutable import node holding its identifiers in the order passed to the factory. The list is
 * kept by reference, not copied.
 */
package apex.jorje.data.ast;

import java.util.List;

/**
 * Parsed data tree: ImportDecl.
 */
public final class ImportDecl {
    public final List<Identifier> names;

    private ImportDecl(List<Identifier> names) {
        this.names = names;
    }

    public static ImportDecl _ImportDecl(List<Identifier> names) {
        return new ImportDecl(names);
    }
}
