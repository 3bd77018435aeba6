/*
 * Derives the simple, Apex and bytecode names of a user-defined type from its compilation unit.
 * The public create matches on the kind of unit. Anonymous blocks get the fixed name "anon", and
 * triggers have a fixed prefix added to their bytecode name. Classes, enums, interfaces and
 * triggers all go through the private create, which builds a dotted Apex name and a slashed
 * bytecode name. A top-level type is prefixed by its package name if it declares one, otherwise by
 * its namespace; an inner type is prefixed by its enclosing type's name plus "." or "$".
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PackageDecl;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterUtil;

import java.util.Collections;
import java.util.List;

/* creates type names based on elements in a type ref */
public class UserTypeNameFactory {
    /**
     * Added only to trigger bytecode names, never to Apex names.
     */
    private static final String TRIGGER_PREFIX = "__sfdc_trigger/";
    static final String ANONYMOUS_BLOCK_NAME = "anon";

    private enum Separator {
        SLASH("/"),
        DOT(".");

        private final String value;

        private Separator(String value) {
            this.value = value;
        }
    }

    /**
     * With no package declaration the list is empty, so getPrefix falls back to the namespace.
     */
    private static List<Identifier> getPackageName(Optional<PackageDecl> packageDecl) {
        return packageDecl.<List<Identifier>>match(new Optional.MatchBlock<PackageDecl, List<Identifier>>() {
            public List<Identifier> _case(final Optional.Some<PackageDecl> x) {
                return x.value.packageName;
            }

            public List<Identifier> _case(final Optional.None<PackageDecl> x) {
                return Collections.emptyList();
            }
        });
    }

    public static UserTypeName create(final SourceFile sourceFile, final TypeInfo enclosingType, final CompilationUnit typeRef) {
        // An enclosing type must be a user type in the same namespace as the source file, because
        // the inner name is built from the enclosing type's names.
        assert enclosingType == null || enclosingType instanceof UserTypeInfo : "outer type should be a user defined type";
        assert enclosingType == null || sourceFile.getNamespace().equals(enclosingType.getNamespace())
                : "namespace mismatch";

        return typeRef.match(new CompilationUnit.MatchBlock<UserTypeName>() {
            public UserTypeName _case(final CompilationUnit.TriggerDeclUnit x) {
                assert enclosingType == null : "triggers cannot be an inner type";

                return create(sourceFile,
                        enclosingType,
                        x.name.value,
                        TRIGGER_PREFIX,
                        x.packageName);
            }

            // Anonymous blocks ignore namespace and package; all three names are "anon".
            public UserTypeName _case(final CompilationUnit.AnonymousBlockUnit ab) {
                assert enclosingType == null : "anonymous cannot be an inner type";

                return UserTypeName.builder()
                        .setName(ANONYMOUS_BLOCK_NAME)
                        .setApexName(ANONYMOUS_BLOCK_NAME)
                        .setByteCodeName(ANONYMOUS_BLOCK_NAME).build();
            }

            public UserTypeName _case(final CompilationUnit.EnumDeclUnit x) {
                return create(sourceFile,
                        enclosingType,
                        x.body.name.value,
                        "",
                        x.packageName);
            }

            public UserTypeName _case(final CompilationUnit.ClassDeclUnit x) {
                return create(sourceFile,
                        enclosingType,
                        x.body.name.value,
                        "",
                        x.packageName);
            }

            public UserTypeName _case(final CompilationUnit.InterfaceDeclUnit x) {
                return create(sourceFile,
                        enclosingType,
                        x.body.name.value,
                        "",
                        x.packageName);
            }

            // Invalid units are not expected to reach name creation.
            public UserTypeName _case(final CompilationUnit.InvalidDeclUnit x) {
                throw new UnreachableCodeException();
            }
        });
    }

    private static UserTypeName create(SourceFile sourceFile,
                                       TypeInfo enclosingType,
                                       String name,
                                       String unitPrefix,
                                       Optional<PackageDecl> packageName) {

        final String apexName = createApexName(sourceFile, enclosingType, name, packageName);
        final String byteCodeName = createByteCodeName(sourceFile, enclosingType, unitPrefix, name, packageName);

        return UserTypeName.builder()
                .setName(name)
                .setApexName(apexName)
                .setByteCodeName(byteCodeName).build();
    }

    private static String createApexName(SourceFile sourceFile,
                                         TypeInfo enclosingType,
                                         String className,
                                         Optional<PackageDecl> packageName) {
        // Examples: Inner inside an enclosing type with Apex name Outer gives "Outer.Inner"; a
        // top-level Foo with no package and no namespace gives just "Foo".
        final String prefix = enclosingType == null ?
                getPrefix(sourceFile, packageName, Separator.DOT) : enclosingType.getApexName() + ".";

        return prefix + className;
    }

    private static String getPrefix(SourceFile sourceFile,
                                    Optional<PackageDecl> packageDecl,
                                    Separator separator) {
        final Printer<Iterable<Identifier>> packagePrinter =
                ListPrinter.create(PrinterUtil.get().getFactory().identifierPrinter(), separator.value,
                        "", separator.value);

        // The declared package identifiers are printed with the same separator that the namespace
        // form uses.
        final String packageName = packagePrinter.print(getPackageName(packageDecl), new PrintContext());
        final Namespace namespace = sourceFile.getNamespace();
        final String namespaceName = Namespace.isEmptyOrNull(namespace) ? "" : namespace.getGlobal() + separator.value;

        // A declared package takes priority over the namespace. The namespace form already ends
        // with the separator, so the class name can be appended directly, as in "<global>/Foo".
        return packageName.isEmpty() ? namespaceName : packageName;
    }

    private static String createByteCodeName(SourceFile sourceFile,
                                             TypeInfo enclosingType,
                                             String unitPrefix,
                                             String className,
                                             Optional<PackageDecl> packageName) {
        // Only top-level units carry a unit prefix, so inner types must pass "".
        assert enclosingType == null || unitPrefix.isEmpty();

        final String prefix = enclosingType == null ?
                getPrefix(sourceFile, packageName, Separator.SLASH) : enclosingType.getByteCodeName() + "$";

        // Examples: trigger T in a namespace gives "__sfdc_trigger/" + "<global>/" + "T"; Inner in
        // an enclosing type with bytecode name Outer gives "Outer$Inner".
        return unitPrefix + prefix + className;
    }
}
