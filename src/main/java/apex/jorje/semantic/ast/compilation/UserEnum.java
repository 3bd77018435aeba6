/*
 * Builds the semantic node for a user-declared Apex enum and turns it into a JVM class. The
 * constructor derives the enum's type info and its final static modifiers. It also creates one
 * field per constant and seven synthetic methods, whose bodies are hand-written bytecode.
 * traverse, validate and emit each walk fields, methods, additional info and modifiers, though
 * emit handles the modifiers first. validate and emit push the enum onto the symbol type stack or
 * the emitter class stack and pop it in a finally block, so member work sees this enum as the
 * current type. The class writer's bytes become this compilation's output once emission ends.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ClassMethods;
import apex.jorje.semantic.bcl.EnumMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.ParameterFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.PrimitiveTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

import org.objectweb.asm.Opcodes;

public class UserEnum extends Compilation {
    private final EnumDecl body;
    /**
     * Built from the source file, the enclosing type and the declaration unit; every generated
     * method uses it as its defining type and bytecode owner.
     */
    private final UserTypeInfo enumType;
    /**
     * The declared modifiers plus FINAL and STATIC; shared by every constant field and by
     * values().
     */
    private final Modifiers enumModifiers;

    /**
     * Order matters: a constant's position here is its ordinal in <clinit> and its position in the
     * list values() returns.
     */
    private final List<Identifier> enums;
    private final List<Field> fields;
    private final List<Method> methods;
    private final AdditionalInfo additionalInfo;

    public UserEnum(
            SourceFile sourceFile,
            UserTypeInfo enclosingType,
            CompilationUnit.EnumDeclUnit x) {
        this.body = x.body;
        this.enumType = UserTypeInfo.builder()
                .setSourceFile(sourceFile)
                .setEnclosingType(enclosingType)
                .setTypeRef(x)
                .build();
        this.enumModifiers = enumType.getModifiers().copy()
                .addModifiers(ModifierTypeInfo.FINAL, ModifierTypeInfo.STATIC)
                .build();

        // Null members are dropped first. With no constants left, there are no fields, <clinit>
        // emits no instructions, and values() returns an empty read-only list.
        final Collection<Identifier> members = AstNodeFactory.filterNotNull(body.members.values);
        enums = ImmutableList.copyOf(members);
        fields = FieldFactory.createFields(enumType, enumModifiers, members);

        // The order of this list fixes the order in which the methods are traversed, validated and
        // emitted.
        methods = ImmutableList.of(
                createClinit(),
                createInit(),
                createValues(),
                createValueOf(),
                createOrdinal(),
                createEquals(),
                createHashCode()
        );

        additionalInfo = AdditionalInfo.builder()
                .setType(enumType)
                .build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The node is pushed before visiting and popped after visitEnd. Children are walked only
        // if visit returns true, but visitEnd and the pop always run.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Field field : fields) {
                field.traverse(visitor, scope);
            }
            for (Method method : methods) {
                method.traverse(visitor, scope);
            }
            additionalInfo.traverse(visitor, scope);
            enumType.getModifiers().traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Pushed so name checks and member validation resolve against this enum; the finally block
        // pops it even on the early return below.
        symbols.types().push(enumType);
        try {
            IdentifierValidator.get().validate(symbols, getErrors(), body.name, IdentifierValidator.Type.ENUM);
            PackageImportCalculator.get().resolve(getErrors(), enumType.getTypeRef());

            // If the name or import checks recorded errors, the node is marked invalid and its
            // fields and methods are not validated.
            if (scope.markInvalid(this, getErrors())) {
                return;
            }

            for (Field field : fields) {
                field.validate(symbols, scope);
            }
            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
            enumType.getModifiers().validate(symbols, scope);
        } finally {
            symbols.types().pop();
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The context holds the ClassWriter that receives all field and method bytecode; pushing
        // it makes this class the emitter's current target.
        final ClassStack.ClassContext clazz = ClassStack.ClassContext.builder()
                .setType(enumType)
                .build();
        emitter.getClassStack().push(clazz);
        try {
            // The annotation visitor points at the class writer only while the modifiers emit, so
            // class-level annotations land on the class; it is unset before the members emit.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            enumType.getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();
            for (Field field : fields) {
                field.emit(emitter);
            }
            for (Method method : methods) {
                method.emit(emitter);
            }
            additionalInfo.emit(emitter);
        } finally {
            emitter.getClassStack().pop();
            // Built in the finally block, so the output is set from whatever the writer holds even
            // if a member's emission threw.
            CompilationOutput output = CompilationOutput.builder(enumType)
                    .setBytes(clazz.getClassWriter().toByteArray())
                    .build();
            setOutput(output);
        }
    }

    private Method createClinit() {
        final Statement root = new SimpleStatement(SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                // i supplies each ordinal. For enum Season { WINTER, SPRING }, WINTER is built
                // with ("WINTER", 0) and SPRING with ("SPRING", 1), and each instance is stored in
                // the static field of the same name.
                int i = 0;
                for (Identifier name : enums) {
                    // new, dup, constructor(name, ordinal), putstatic
                    emitter.emitType(Loc._SyntheticLoc(), Opcodes.NEW, enumType.getByteCodeName());
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                    // Name first, then ordinal, matching the (str, val) parameter order of the
                    // constructor generated by createInit.
                    emitter.push(Loc._SyntheticLoc(), name.value);
                    emitter.push(Loc._SyntheticLoc(), i++);
                    emitter.emit(Loc._SyntheticLoc(), EnumMethods.constructor(enumType));
                    emitter.emitField(Loc._SyntheticLoc(), Opcodes.PUTSTATIC, enumType.getByteCodeName(), name.value, enumType.getTypeSignature());
                }
            }
        };

        // STATIC with no access modifier, so the static initializer runs once when the class
        // loads.
        final Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.STATIC)
                .build();

        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(ApexTypeInfo.VOID)
                        .setName("<clinit>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    private Method createInit() {
        final Statement root = new SimpleStatement(SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                // aload this, aload str, iload val, then the super constructor
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                // Local 0 is this, local 1 the constant's name and local 2 its int ordinal; all
                // three pass unchanged to the constructor from EnumMethods.constructor().
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ILOAD, 2);
                emitter.emit(Loc._SyntheticLoc(), EnumMethods.constructor());
            }
        };

        // PRIVATE, so instances are only created by <clinit>, one per constant.
        final Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.PRIVATE)
                .build();

        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(ApexTypeInfo.VOID)
                        .setName("<init>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(
                                ParameterFactory.create("str", ApexTypeInfo.STRING),
                                ParameterFactory.create("val", PrimitiveTypeInfo.INTEGER)),
                root);
    }

    private Method createValues() {
        // The return type is a list of this enum, and the same type is used to construct the list,
        // add to it and make it read-only.
        final TypeInfo list = TypeInfoFactory.createList(enumType);

        final Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                // new list, dup, constructor
                emitter.emitType(Loc._SyntheticLoc(), Opcodes.NEW, list);
                // The DUP keeps a list reference after the constructor call consumes one.
                emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(list));
                for (Identifier name : enums) {
                    // dup, getstatic value, add
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                    emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETSTATIC, enumType.getByteCodeName(), name.value, enumType.getTypeSignature());
                    emitter.emit(Loc._SyntheticLoc(), ListMethods.addNoReturn(list));
                }
                // dup, make read-only, areturn
                emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                emitter.emit(Loc._SyntheticLoc(), ListMethods.readonly(list));
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(list)
                        .setName("values")
                        .setModifiers(enumModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    private Method createValueOf() {
        final Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                // Class.forName(type), aload str, valueOf, checkcast, areturn
                emitter.push(Loc._SyntheticLoc(), enumType.getByteCodeName());
                emitter.emit(Loc._SyntheticLoc(), ClassMethods.forName());
                // The method is static, so local 0 is the str parameter, not this.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), EnumMethods.valueOf(enumType));
                // The lookup returns a general enum reference, so it is cast to this enum type to
                // match the declared return type.
                emitter.emitType(Loc._SyntheticLoc(), Opcodes.CHECKCAST, enumType);
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        final Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.PUBLIC, ModifierTypeInfo.STATIC)
                .build();

        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(enumType)
                        .setName("valueOf")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(ParameterFactory.create("str", ApexTypeInfo.STRING)),
                root);
    }

    private Method createOrdinal() {
        final Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                // aload this, ordinal, box, areturn
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), EnumMethods.ordinal());
                emitter.box(ApexTypeInfo.INTEGER);
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        // Public instance method, unlike valueOf and values, which are static.
        final Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.PUBLIC)
                .build();

        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(ApexTypeInfo.INTEGER)
                        .setName("ordinal")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    /**
     * synthetic Boolean equals(Object obj) { return java.lang.Object.equals(this, obj); }
     */
    private Method createEquals() {
        final Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.javaEquals());
                // The primitive result of the Java equals is boxed into the Apex Boolean return
                // type.
                emitter.box(ApexTypeInfo.BOOLEAN);
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        // GLOBAL visibility, added in a second call alongside EXPLICIT_STATEMENT_EXECUTED.
        final Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                .addModifiers(ModifierTypeInfo.GLOBAL)
                .build();

        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(ApexTypeInfo.BOOLEAN)
                        .setName("equals")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(ParameterFactory.create("obj", ApexTypeInfo.OBJECT)),
                root);
    }

    /**
     * synthetic Integer hashCode() { return java.lang.Object.hashCode(this); }
     */
    private Method createHashCode() {
        final Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.javaHashCode());
                // The identity hash code is boxed to match the Apex Integer return type.
                emitter.box(ApexTypeInfo.INTEGER);
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        final Modifiers modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                .addModifiers(ModifierTypeInfo.GLOBAL)
                .build();

        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(ApexTypeInfo.INTEGER)
                        .setName("hashCode")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    public UserTypeInfo getType() {
        return enumType;
    }

    @Override
    public Loc getLoc() {
        // The declaration's own location; generated members use synthetic locations instead.
        return body.loc;
    }
}
