/*
 * Holds a package name as a list of Identifier parts; the static factory stores that list as
 * given, without copying it.
 */
package apex.jorje.data.ast;

import java.util.List;

/**
 * Parsed data tree: PackageDecl.
 */
public final class PackageDecl {
    public final List<Identifier> packageName;

    private PackageDecl(List<Identifier> packageName) {
        this.packageName = packageName;
    }

    public static PackageDecl _PackageDecl(List<Identifier> packageName) {
        return new PackageDecl(packageName);
    }
}
