/*
 * Checks a compilation unit for a package declaration or imports and reports one error when it has
 * either. Each unit kind is matched twice, once for package names and once for imports. Trigger,
 * class, interface and enum units supply their own, anonymous blocks supply none, and invalid
 * units throw as unreachable. Nothing is returned; the only effect is on the given error
 * collector, and one shared instance is reached through get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.ImportDecl;
import apex.jorje.data.ast.PackageDecl;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.services.Location;

import java.util.Collections;
import java.util.List;

class PackageImportCalculator {

    private static final PackageImportCalculator INSTANCE = new PackageImportCalculator();

    private PackageImportCalculator() {
        // this class is not meant to be instantiated outside this class.
    }

    public static PackageImportCalculator get() {
        return INSTANCE;
    }

    /**
     * An absent package declaration gives an empty list, the same as a present one with no names.
     */
    private static List<Identifier> getPackageNames(final Optional<PackageDecl> packageName) {
        return packageName.match(new Optional.MatchBlock<PackageDecl, List<Identifier>>() {
            @Override
            public List<Identifier> _case(Optional.Some<PackageDecl> x) {
                return x.value.packageName;
            }

            @Override
            public List<Identifier> _case(Optional.None<PackageDecl> x) {
                return Collections.emptyList();
            }
        });
    }

    public void resolve(final ErrorCollector errors, final CompilationUnit typeRef) {
        // InvalidDeclUnit is treated as unreachable in both matches, so callers must not pass
        // invalid units.
        final List<Identifier> packageNames = typeRef.match(new CompilationUnit.MatchBlock<List<Identifier>>() {
            @Override
            public List<Identifier> _case(CompilationUnit.TriggerDeclUnit x) {
                return getPackageNames(x.packageName);
            }

            @Override
            public List<Identifier> _case(CompilationUnit.AnonymousBlockUnit x) {
                return Collections.emptyList();
            }

            @Override
            public List<Identifier> _case(CompilationUnit.EnumDeclUnit x) {
                return getPackageNames(x.packageName);
            }

            @Override
            public List<Identifier> _case(CompilationUnit.ClassDeclUnit x) {
                return getPackageNames(x.packageName);
            }

            @Override
            public List<Identifier> _case(CompilationUnit.InterfaceDeclUnit x) {
                return getPackageNames(x.packageName);
            }

            @Override
            public List<Identifier> _case(CompilationUnit.InvalidDeclUnit x) {
                throw new UnreachableCodeException();
            }
        });

        final List<ImportDecl> imports = typeRef.match(new CompilationUnit.MatchBlock<List<ImportDecl>>() {
            @Override
            public List<ImportDecl> _case(CompilationUnit.TriggerDeclUnit x) {
                return x.imports;
            }

            @Override
            public List<ImportDecl> _case(CompilationUnit.AnonymousBlockUnit x) {
                return Collections.emptyList();
            }

            @Override
            public List<ImportDecl> _case(CompilationUnit.EnumDeclUnit x) {
                return x.imports;
            }

            @Override
            public List<ImportDecl> _case(CompilationUnit.ClassDeclUnit x) {
                return x.imports;
            }

            @Override
            public List<ImportDecl> _case(CompilationUnit.InterfaceDeclUnit x) {
                return x.imports;
            }

            @Override
            public List<ImportDecl> _case(CompilationUnit.InvalidDeclUnit x) {
                throw new UnreachableCodeException();
            }
        });

        // A single error covers both cases: a unit with a package and two imports still gets one
        // "Packages and Imports not allowed." message at the unit's location.
        if (!packageNames.isEmpty() || !imports.isEmpty()) {
            errors.add(new SemanticException(Location.from(typeRef), "Packages and Imports not allowed."));
        }
    }
}
