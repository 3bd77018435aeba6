parser grammar ApexParserImpl;

options {
    tokenVocab = ApexLexerImpl;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.*;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;
import apex.jorje.services.exception.CompilationException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static apex.jorje.parser.impl.ParserHelper.*;
}

@members {
    private static final Map<Integer, String> TOKEN_TEXT = new HashMap<Integer, String>();

    static {
        String[] texts = {"(", ")", "{", "}", "[", "]", ";", ",", ".", "@", "=", "=>", ">", "<", ":"};
        int[] types = {LPAREN, RPAREN, LBRACE, RBRACE, LBRACK, RBRACK, SEMI, COMMA, DOT, AT, ASSIGN,
            ARROW, GT, LT, COLON};
        for (int i = 0; i < types.length; i++) {
            TOKEN_TEXT.put(types[i], texts[i]);
        }
        TOKEN_TEXT.put(IDENT, "identifier");
    }

    private final List<CompilationException> parseErrors = new ArrayList<CompilationException>();
    private final List<CompilationException> internalErrors = new ArrayList<CompilationException>();
    /**
     * Every version parses alike, so the version is not kept.
     */
    public void setVersion(Version version) {
    }

    /**
     * The syntax errors of the lexer and of this parser, in source order.
     */
    public List<CompilationException> getParseErrors() {
        List<CompilationException> errors = new ArrayList<CompilationException>();
        if (input.getTokenSource() instanceof ApexLexerImpl) {
            errors.addAll(((ApexLexerImpl) input.getTokenSource()).getErrors());
        }
        errors.addAll(parseErrors);
        Collections.sort(errors, new Comparator<CompilationException>() {
            @Override
            public int compare(CompilationException a, CompilationException b) {
                return Integer.compare(((Loc.RealLoc) a.getLoc()).startIndex, ((Loc.RealLoc) b.getLoc()).startIndex);
            }
        });
        return errors;
    }

    /**
     * Errors found while building the tree, such as a number out of range.
     */
    public List<CompilationException> getInternalErrors() {
        return internalErrors;
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        String message;
        if (e.token.getType() == EOF) {
            message = I18nSupport.getString("unexpected.eof");
        } else if (e instanceof MissingTokenException && ((MissingTokenException) e).getMissingType() != EOF) {
            int type = ((MissingTokenException) e).getMissingType();
            String text = TOKEN_TEXT.containsKey(type) ? TOKEN_TEXT.get(type) : tokenNames[type].toLowerCase();
            message = I18nSupport.getString("missing.token", text, e.token.getText());
        } else {
            message = I18nSupport.getString("unexpected.token", e.token.getText());
        }
        parseErrors.add(new CompilationException(loc(e.token), message));
    }

    private void internalError(Token t, String key, String arg) {
        internalErrors.add(new CompilationException(loc(t), I18nSupport.getString(key, arg)));
    }

    private boolean next(int i, String text) {
        return input.LT(i).getText() != null && input.LT(i).getText().equalsIgnoreCase(text);
    }

    /**
     * A query colon is a bind after whitespace, an operator, '(' or ',', or after IN.
     */
    private boolean isBindColon() {
        int start = ((CommonToken) input.LT(1)).getStartIndex();
        char before = start > 0 ? input.LT(1).getInputStream().substring(start - 1, start - 1).charAt(0) : ' ';
        return Character.isWhitespace(before) || "=<>!(,".indexOf(before) >= 0
                || input.LT(-1) != null && next(-1, "in");
    }

    /**
     * An expression the grammar's analysis does not see: a query bind, or the second expression
     * of a merge, which would otherwise be read as the continuation of the text before it.
     */
    private Expr nextExpression() throws RecognitionException {
        return expression();
    }

    private Literal number(Token t, Token minus) {
        String text = (minus != null ? "-" : "") + t.getText();
        char last = Character.toLowerCase(text.charAt(text.length() - 1));
        Loc loc = loc(minus != null ? minus : t);
        try {
            if (last == 'l') {
                return Literal._LongLiteral(loc, Long.valueOf(text.substring(0, text.length() - 1)));
            } else if (last == 'd') {
                Double value = Double.valueOf(text.substring(0, text.length() - 1));
                if (!value.isInfinite()) {
                    return Literal._DoubleLiteral(loc, value);
                }
            } else if (text.indexOf('.') >= 0) {
                return Literal._DecimalLiteral(loc, new BigDecimal(text));
            } else {
                return Literal._IntegerLiteral(loc, Integer.valueOf(text));
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        internalError(t, "invalid.number", text);
        return null;
    }

    private Literal string(Token t) {
        String text = t.getText();
        StringBuilder value = new StringBuilder();
        for (int i = 1; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                value.append(c);
                continue;
            }
            char escape = text.charAt(++i);
            int at = "ntbfr'\"\\".indexOf(escape);
            if (at >= 0) {
                value.append("\n\t\b\f\r'\"\\".charAt(at));
            } else if (escape == 'u' && i + 4 < text.length() - 1
                    && text.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
                value.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                internalError(t, "invalid.string.escape", "\\" + escape);
            }
        }
        return Literal._StringLiteral(loc(t), value.toString());
    }

    /**
     * The creator of a new expression, chosen by the created type: List, Set and Map take their
     * type arguments; any other type takes its arguments or, with name=value pairs, its fields.
     */
    private ObjectCreator creator(TypeRef type, Token open, List<Expr> args, List<NameValueParameter> pairs) {
        String kind = collectionKind(type);
        if (pairs != null) {
            return ObjectCreator._NameValueCreator(type, grouped(open, pairs));
        } else if (kind == null) {
            return ObjectCreator._NormalObjectCreator(type, grouped(open, args));
        }
        Optional<Expr> init = opt(args.isEmpty() ? null : args.get(0));
        return kind.equals("list") ? ObjectCreator._ListInitCreator(typeArguments(type), init)
                : kind.equals("set") ? ObjectCreator._SetInitCreator(typeArguments(type), init)
                : ObjectCreator._MapInitCreator(typeArguments(type), init);
    }

    /**
     * The creator of a list, set or map literal; braces after any other type are an error.
     */
    private ObjectCreator literalCreator(TypeRef type, Token open, List<Expr> values, List<MapLiteralKeyValue> pairs) {
        String kind = collectionKind(type);
        if ("map".equals(kind) && values.isEmpty()) {
            return ObjectCreator._MapLiteralCreator(typeArguments(type), grouped(open, pairs));
        } else if ("list".equals(kind) && pairs.isEmpty()) {
            return ObjectCreator._ListLiteralCreator(typeArguments(type), grouped(open, values));
        } else if ("set".equals(kind) && pairs.isEmpty()) {
            return ObjectCreator._SetLiteralCreator(typeArguments(type), grouped(open, values));
        }
        parseErrors.add(new CompilationException(loc(open), I18nSupport.getString("unexpected.token", open.getText())));
        return null;
    }

    /**
     * "list", "set" or "map" for those names with type arguments, else null.
     */
    private static String collectionKind(TypeRef type) {
        if (type instanceof TypeRef.ClassTypeRef) {
            TypeRef.ClassTypeRef ref = (TypeRef.ClassTypeRef) type;
            String name = ref.className.get(0).value.toLowerCase();
            if (ref.className.size() == 1 && ref.typeArguments instanceof Optional.Some
                    && (name.equals("list") || name.equals("set") || name.equals("map"))) {
                return name;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<TypeRef> typeArguments(TypeRef type) {
        return ((Optional.Some<List<TypeRef>>) ((TypeRef.ClassTypeRef) type).typeArguments).value;
    }
}

// ---------------------------------------------------------------- units

// The compiler skips a null expression, statement or member, but not a null name, type, operator
// or argument list: the rules that build those pass their syntax errors up (catch ... throw re).

compilationUnit returns [CompilationUnit unit]
@init {
    unit = CompilationUnit._InvalidDeclUnit();
    List<ImportDecl> imports = Collections.emptyList();
}
    :   (   t=triggerDecl { if (t != null) unit = t; }
        |   m=modifiers
            (   c=classDecl[m]
                { if (c != null) unit = CompilationUnit._ClassDeclUnit(Optional.<PackageDecl>_None(), imports, c); }
            |   i=interfaceDecl[m]
                { if (i != null) unit = CompilationUnit._InterfaceDeclUnit(Optional.<PackageDecl>_None(), imports, i); }
            |   e=enumDecl[m]
                { if (e != null) unit = CompilationUnit._EnumDeclUnit(Optional.<PackageDecl>_None(), imports, e); }
            )
        )
        EOF
    ;

anonymousBlockUnit returns [CompilationUnit unit]
@init {
    List<BlockMember> members = new ArrayList<BlockMember>();
    unit = CompilationUnit._AnonymousBlockUnit(members);
}
    :   (m=blockMember { if (m != null) members.add(m); })* EOF
    ;

triggerDecl returns [CompilationUnit unit]
@init {
    List<TriggerUsage> usages = new ArrayList<TriggerUsage>();
    List<BlockMember> members = new ArrayList<BlockMember>();
}
    :   t=TRIGGER n=identifier ON target=identifier
        lp=LPAREN u=triggerUsage { if (u != null) usages.add(u); }
        (COMMA u=triggerUsage { if (u != null) usages.add(u); })* RPAREN
        lb=LBRACE (m=blockMember { if (m != null) members.add(m); })* RBRACE
        {
            unit = CompilationUnit._TriggerDeclUnit(loc(t), Optional.<PackageDecl>_None(),
                    Collections.<ImportDecl>emptyList(), n, target, grouped(lp, usages), grouped(lb, members));
        }
    ;

triggerUsage returns [TriggerUsage usage]
@init { TriggerWhen when = null; TriggerAction action = null; Token first = input.LT(1); }
    :   (BEFORE { when = TriggerWhen._TriggerBefore(); } | AFTER { when = TriggerWhen._TriggerAfter(); })
        (   INSERT { action = TriggerAction._TriggerInsert(); }
        |   UPDATE { action = TriggerAction._TriggerUpdate(); }
        |   DELETE { action = TriggerAction._TriggerDelete(); }
        |   UNDELETE { action = TriggerAction._TriggerUndelete(); }
        )
        { usage = TriggerUsage._TriggerUsage(loc(first), when, action); }
    ;

// A member of an anonymous block or trigger body: a declaration (a top-level variable declaration
// is a field) or else a statement.
blockMember returns [BlockMember member]
    :   (modifiers (CLASS | INTERFACE | ENUM | typeRef identifier))=> m=modifiers d=memberDecl[m] { member = d; }
    |   s=statement { if (s != null) member = BlockMember._StmntBlockMember(s); }
    |   SEMI
    ;

// ---------------------------------------------------------------- declarations

classDecl[List<Modifier> mods] returns [ClassDecl decl]
@init { List<TypeRef> interfaces = new ArrayList<TypeRef>(); }
    :   c=CLASS n=identifier p=typeParameters?
        (EXTENDS s=typeRef)?
        (IMPLEMENTS i=typeRef { interfaces.add(i); } (COMMA i=typeRef { interfaces.add(i); })*)?
        b=classBody
        { decl = ClassDecl._ClassDecl(loc(c), mods, n, opt(p), opt(s), interfaces, b); }
    ;

classBody returns [GroupedList<BlockMember> members]
@init {
    List<BlockMember> list = new ArrayList<BlockMember>();
    members = grouped(input.LT(1), list);
}
    :   LBRACE (m=classMember { if (m != null) list.add(m); })* RBRACE
    ;

classMember returns [BlockMember member]
    :   m=modifiers
        (   b=block
            {
                boolean isStatic = false;
                for (Modifier mod : m) {
                    isStatic |= mod instanceof Modifier.StaticModifier;
                }
                member = isStatic ? BlockMember._StaticStmntBlockMember(b) : BlockMember._StmntBlockMember(b);
            }
        |   (identifier LPAREN)=> n=identifier p=formalParameters b=block
            { member = BlockMember._MethodMember(MethodDecl._MethodDecl(m, Optional.<TypeRef>_None(), n, p, opt(b))); }
        |   d=memberDecl[m] { member = d; }
        )
    |   SEMI
    ;

// Inner types, methods, properties and fields. An inner type that did not parse is left out.
memberDecl[List<Modifier> mods] returns [BlockMember member]
@init { List<VariableDecl> decls = new ArrayList<VariableDecl>(); }
    :   c=classDecl[mods] { if (c != null) member = BlockMember._InnerClassMember(c); }
    |   i=interfaceDecl[mods] { if (i != null) member = BlockMember._InnerInterfaceMember(i); }
    |   e=enumDecl[mods] { if (e != null) member = BlockMember._InnerEnumMember(e); }
    |   t=typeRef n=identifier
        (   p=formalParameters (b=block | SEMI)
            { member = BlockMember._MethodMember(MethodDecl._MethodDecl(mods, opt(t), n, p, opt(b))); }
        |   pr=propertyBody[mods, t, n] { if (pr != null) member = BlockMember._PropertyMember(pr); }
        |   (ASSIGN x=expression)? { decls.add(VariableDecl._VariableDecl(n, opt(x))); }
            (COMMA d=variableDecl { decls.add(d); })* SEMI
            { member = BlockMember._FieldMember(VariableDecls._VariableDecls(mods, t, decls)); }
        )
    ;

propertyBody[List<Modifier> mods, TypeRef type, Identifier name] returns [PropertyDecl decl]
@init { PropertyGetter getter = null; PropertySetter setter = null; }
    :   LBRACE
        (   m=modifier? g=GET (SEMI | b=block)
            { getter = PropertyGetter._PropertyGetter(loc(g), opt(m), opt(b)); }
        |   m=modifier? s=SET (SEMI | b=block)
            { setter = PropertySetter._PropertySetter(loc(s), opt(m), opt(b)); }
        )*
        RBRACE
        { decl = PropertyDecl._PropertyDecl(mods, type, name, opt(getter), opt(setter)); }
    ;

interfaceDecl[List<Modifier> mods] returns [InterfaceDecl decl]
@init { List<BlockMember> members = new ArrayList<BlockMember>(); }
    :   i=INTERFACE n=identifier p=typeParameters? (EXTENDS s=typeRef)?
        lb=LBRACE
        (   m=modifiers t=typeRef mn=identifier fp=formalParameters SEMI
            {
                members.add(BlockMember._MethodMember(MethodDecl._MethodDecl(m, opt(t), mn, fp,
                        Optional.<Stmnt>_None())));
            }
        )*
        RBRACE
        { decl = InterfaceDecl._InterfaceDecl(loc(i), mods, n, opt(p), opt(s), grouped(lb, members)); }
    ;

enumDecl[List<Modifier> mods] returns [EnumDecl decl]
@init { List<Identifier> values = new ArrayList<Identifier>(); }
    :   e=ENUM n=identifier lb=LBRACE
        (v=identifier { values.add(v); } (COMMA v=identifier { values.add(v); })*)?
        RBRACE
        { decl = EnumDecl._EnumDecl(loc(e), mods, n, grouped(lb, values)); }
    ;

typeParameters returns [GroupedList<Identifier> params]
@init { List<Identifier> list = new ArrayList<Identifier>(); }
    :   l=LT n=identifier { list.add(n); } (COMMA n=identifier { list.add(n); })* GT
        { params = grouped(l, list); }
    ;
    catch [RecognitionException re] { throw re; }

formalParameters returns [GroupedList<FormalParameter> params]
@init {
    List<FormalParameter> list = new ArrayList<FormalParameter>();
    params = grouped(input.LT(1), list);
}
    :   LPAREN (p=formalParameter { list.add(p); } (COMMA p=formalParameter { list.add(p); })*)? RPAREN
    ;

formalParameter returns [FormalParameter param]
    :   m=modifiers t=typeRef n=identifier { param = FormalParameter._FormalParameter(m, t, n); }
    ;
    catch [RecognitionException re] { throw re; }

modifiers returns [List<Modifier> mods]
@init { mods = new ArrayList<Modifier>(); }
    :   (options { greedy = true; } : m=modifier { mods.add(m); })*
    ;

modifier returns [Modifier mod]
    :   t=PUBLIC { mod = Modifier._PublicModifier(loc(t)); }
    |   t=PRIVATE { mod = Modifier._PrivateModifier(loc(t)); }
    |   t=PROTECTED { mod = Modifier._ProtectedModifier(loc(t)); }
    |   t=GLOBAL { mod = Modifier._GlobalModifier(loc(t)); }
    |   t=STATIC { mod = Modifier._StaticModifier(loc(t)); }
    |   t=FINAL { mod = Modifier._FinalModifier(loc(t)); }
    |   t=ABSTRACT { mod = Modifier._AbstractModifier(loc(t)); }
    |   t=VIRTUAL { mod = Modifier._VirtualModifier(loc(t)); }
    |   t=OVERRIDE { mod = Modifier._OverrideModifier(loc(t)); }
    |   t=TRANSIENT { mod = Modifier._TransientModifier(loc(t)); }
    |   t=TESTMETHOD { mod = Modifier._TestMethodModifier(loc(t)); }
    |   t=WEBSERVICE { mod = Modifier._WebServiceModifier(loc(t)); }
    |   t=WITH SHARING { mod = Modifier._WithSharingModifier(loc(t)); }
    |   t=WITHOUT SHARING { mod = Modifier._WithoutSharingModifier(loc(t)); }
    |   t=INHERITED SHARING { mod = Modifier._InheritedSharingModifier(loc(t)); }
    |   a=annotation { mod = a; }
    ;
    catch [RecognitionException re] { throw re; }

annotation returns [Modifier mod]
@init { List<AnnotationKeyValue> params = new ArrayList<AnnotationKeyValue>(); }
    :   t=AT n=identifier
        (   LPAREN
            (k=identifier ASSIGN v=literal { params.add(AnnotationKeyValue._AnnotationKeyValue(k, v)); } COMMA?)*
            RPAREN
        )?
        { mod = Modifier._Annotation(loc(t), n, params); }
    ;
    catch [RecognitionException re] { throw re; }

// ---------------------------------------------------------------- types and names

typeRef returns [TypeRef type]
@init { List<TypeRef> args = null; }
    :   {next(1, "java") && input.LA(2) == COLON}?=> j=IDENT COLON q=qualifiedName
        { type = TypeRef._ClassTypeRef(q, Optional.<List<TypeRef>>_None(), opt(JavaRef._JavaRef(loc(j)))); }
    |   q=qualifiedName ((typeArguments)=> a=typeArguments { args = a; })?
        { type = TypeRef._ClassTypeRef(q, opt(args), Optional.<JavaRef>_None()); }
        (options { greedy = true; } : LBRACK RBRACK { type = TypeRef._ArrayTypeRef(type); })*
    ;
    catch [RecognitionException re] { throw re; }

typeArguments returns [List<TypeRef> types]
@init { types = new ArrayList<TypeRef>(); }
    :   LT t=typeRef { types.add(t); } (COMMA t=typeRef { types.add(t); })* GT
    ;
    catch [RecognitionException re] { throw re; }

qualifiedName returns [List<Identifier> names]
@init { names = new ArrayList<Identifier>(); }
    :   n=identifier { names.add(n); } (options { greedy = true; } : DOT n=identifier { names.add(n); })*
    ;
    catch [RecognitionException re] { throw re; }

// Words that are keywords only where they appear in a declaration may also name things.
identifier returns [Identifier id]
@init { Token t = input.LT(1); }
    :   (IDENT | GET | SET | AFTER | BEFORE | ON | WITH | WITHOUT | SHARING | INHERITED | WHEN)
        { id = id(t); }
    ;
    catch [RecognitionException re] { throw re; }

// A name after a dot may also be one of the DML words (Database.insert) or new (Trigger.new).
memberName returns [Identifier id]
@init { Token t = input.LT(1); }
    :   (   n=identifier { id = n; }
        |   (NEW | INSERT | UPDATE | UPSERT | DELETE | UNDELETE | MERGE) { id = id(t); }
        )
    ;
    catch [RecognitionException re] { throw re; }

// ---------------------------------------------------------------- statements

block returns [Stmnt stmnt]
@init { List<Stmnt> list = new ArrayList<Stmnt>(); }
    :   l=LBRACE (s=blockStatement { if (s != null) list.add(s); })* RBRACE
        { stmnt = Stmnt._BlockStmnt(grouped(l, list)); }
    ;

blockStatement returns [Stmnt stmnt]
    :   (modifiers typeRef identifier)=> d=localVariableDecl SEMI { stmnt = d; }
    |   s=statement { stmnt = s; }
    |   SEMI
    ;

localVariableDecl returns [Stmnt stmnt]
@init { List<VariableDecl> decls = new ArrayList<VariableDecl>(); }
    :   m=modifiers t=typeRef d=variableDecl { decls.add(d); } (COMMA d=variableDecl { decls.add(d); })*
        { stmnt = Stmnt._VariableDeclStmnt(VariableDecls._VariableDecls(m, t, decls)); }
    ;

variableDecl returns [VariableDecl decl]
    :   n=identifier (ASSIGN e=expression)? { decl = VariableDecl._VariableDecl(n, opt(e)); }
    ;
    catch [RecognitionException re] { throw re; }

statement returns [Stmnt stmnt]
@init {
    Token start = input.LT(1);
    List<IfBlock> ifs = new ArrayList<IfBlock>();
    List<CatchBlock> catches = new ArrayList<CatchBlock>();
}
    :   b=block { stmnt = b; }
    |   IF LPAREN c=expression RPAREN s=bodyStatement
        { ifs.add(IfBlock._IfBlock(c, s)); }
        (   (ELSE)=> ELSE e=bodyStatement
            {
                if (e instanceof Stmnt.IfElseBlock) {
                    ifs.addAll(((Stmnt.IfElseBlock) e).ifBlocks);
                }
            }
        )?
        {
            stmnt = e == null ? Stmnt._IfElseBlock(ifs, Optional.<ElseBlock>_None())
                    : e instanceof Stmnt.IfElseBlock ? Stmnt._IfElseBlock(ifs, ((Stmnt.IfElseBlock) e).elseBlock)
                    : Stmnt._IfElseBlock(ifs, opt(ElseBlock._ElseBlock(e)));
        }
    |   WHILE LPAREN c=expression RPAREN l=loopBody { stmnt = Stmnt._WhileLoop(loc(start), c, l); }
    |   DO s=bodyStatement WHILE LPAREN c=expression RPAREN SEMI { stmnt = Stmnt._DoLoop(loc(start), s, c); }
    |   FOR LPAREN f=forControl RPAREN l=loopBody { stmnt = Stmnt._ForLoop(loc(start), f, l); }
    |   TRY b=block
        (CATCH LPAREN p=formalParameter RPAREN cb=block { catches.add(CatchBlock._CatchBlock(p, cb)); })*
        (FINALLY fb=block)?
        { stmnt = Stmnt._TryCatchFinallyBlock(loc(start), b, catches, opt(fb == null ? null : FinallyBlock._FinallyBlock(fb))); }
    |   RETURN x=expression? SEMI { stmnt = Stmnt._ReturnStmnt(loc(start), opt(x)); }
    |   THROW x=expression SEMI { stmnt = Stmnt._ThrowStmnt(loc(start), x); }
    |   BREAK SEMI { stmnt = Stmnt._BreakStmnt(loc(start)); }
    |   CONTINUE SEMI { stmnt = Stmnt._ContinueStmnt(loc(start)); }
    |   INSERT x=expression SEMI { stmnt = Stmnt._DmlInsertStmnt(loc(start), x); }
    |   UPDATE x=expression SEMI { stmnt = Stmnt._DmlUpdateStmnt(loc(start), x); }
    |   UPSERT x=expression q=qualifiedName? SEMI
        { stmnt = Stmnt._DmlUpsertStmnt(loc(start), x, opt(q == null ? null : fieldIdentifier(q))); }
    |   DELETE x=expression SEMI { stmnt = Stmnt._DmlDeleteStmnt(loc(start), x); }
    |   UNDELETE x=expression SEMI { stmnt = Stmnt._DmlUndeleteStmnt(loc(start), x); }
    |   MERGE x=expression { stmnt = Stmnt._DmlMergeStmnt(loc(start), x, nextExpression()); } SEMI
    |   SWITCH ON x=expression LBRACE whenClause* RBRACE { stmnt = Stmnt._SwitchStatement(loc(start), x); }
    |   {next(1, "system") && input.LA(2) == DOT && next(3, "runas") && input.LA(4) == LPAREN}?=>
        IDENT DOT IDENT a=arguments b=block { stmnt = Stmnt._RunAsBlock(loc(start), a, b); }
    |   x=expression SEMI { stmnt = Stmnt._ExpressionStmnt(loc(start), x); }
    ;

// The body of an if, else or do: an empty statement becomes an empty block.
bodyStatement returns [Stmnt stmnt]
    :   s=statement { stmnt = s; }
    |   t=SEMI { stmnt = Stmnt._BlockStmnt(grouped(t, new ArrayList<Stmnt>())); }
    ;

// The body of a while or for loop: an empty statement is no body.
loopBody returns [Optional<Stmnt> stmnt]
@init { stmnt = Optional._None(); }
    :   s=statement { stmnt = opt(s); }
    |   SEMI
    ;

// A switch is kept as its expression only; its when clauses are checked for syntax.
whenClause
    :   WHEN (ELSE | whenValue (COMMA whenValue)*) block
    ;

whenValue
    :   (typeRef identifier)=> typeRef identifier
    |   expression
    ;

forControl returns [ForControl control]
@init { List<Stmnt> inits = new ArrayList<Stmnt>(); }
    :   (typeRef identifier COLON)=> t=typeRef n=identifier COLON x=expression
        { control = ForControl._EnhancedForControl(EnhancedForInit._EnhancedForInit(t, n, x)); }
    |   (   (modifiers typeRef identifier)=> d=localVariableDecl { inits.add(d); }
        |   i=expressionStmnt { inits.add(i); } (COMMA i=expressionStmnt { inits.add(i); })*
        )?
        SEMI c=expression? SEMI u=expression?
        { control = ForControl._CStyleForControl(inits, opt(c), opt(u)); }
    ;

expressionStmnt returns [Stmnt stmnt]
@init { Token start = input.LT(1); }
    :   x=expression { stmnt = Stmnt._ExpressionStmnt(loc(start), x); }
    ;

// ---------------------------------------------------------------- expressions

expression returns [Expr expr]
    :   c=conditional { expr = c; } (options { greedy = true; } : op=assignmentOp r=expression { expr = Expr._AssignmentExpr(c, op, r); })?
    ;

assignmentOp returns [AssignmentOp op]
    :   ASSIGN { op = AssignmentOp._Equals(); }
    |   PLUS_ASSIGN { op = AssignmentOp._OpEquals(BinaryOp._Addition()); }
    |   MINUS_ASSIGN { op = AssignmentOp._OpEquals(BinaryOp._Subtraction()); }
    |   STAR_ASSIGN { op = AssignmentOp._OpEquals(BinaryOp._Multiplication()); }
    |   SLASH_ASSIGN { op = AssignmentOp._OpEquals(BinaryOp._Division()); }
    |   AND_ASSIGN { op = AssignmentOp._OpEquals(BinaryOp._BitwiseAnd()); }
    |   OR_ASSIGN { op = AssignmentOp._OpEquals(BinaryOp._BitwiseOr()); }
    |   XOR_ASSIGN { op = AssignmentOp._OpEquals(BinaryOp._BitwiseXor()); }
    |   LSHIFT_ASSIGN { op = AssignmentOp._OpEquals(BinaryOp._LeftShift()); }
    |   GT GE { op = AssignmentOp._OpEquals(BinaryOp._SignedRightShift()); }
    |   GT GT GE { op = AssignmentOp._OpEquals(BinaryOp._UnsignedRightShift()); }
    ;
    catch [RecognitionException re] { throw re; }

conditional returns [Expr expr]
    :   c=orExpr { expr = c; } (QUESTION t=expression COLON f=conditional { expr = Expr._TernaryExpr(c, t, f); })?
    ;

orExpr returns [Expr expr]
    :   l=andExpr { expr = l; } (o=OR r=andExpr { expr = Expr._BooleanExpr(expr, BooleanOp._Or(loc(o)), r); })*
    ;

andExpr returns [Expr expr]
    :   l=bitOrExpr { expr = l; } (o=AND r=bitOrExpr { expr = Expr._BooleanExpr(expr, BooleanOp._And(loc(o)), r); })*
    ;

bitOrExpr returns [Expr expr]
    :   l=bitXorExpr { expr = l; } (BITOR r=bitXorExpr { expr = Expr._BinaryExpr(expr, BinaryOp._BitwiseOr(), r); })*
    ;

bitXorExpr returns [Expr expr]
    :   l=bitAndExpr { expr = l; } (CARET r=bitAndExpr { expr = Expr._BinaryExpr(expr, BinaryOp._BitwiseXor(), r); })*
    ;

bitAndExpr returns [Expr expr]
    :   l=equalityExpr { expr = l; } (BITAND r=equalityExpr { expr = Expr._BinaryExpr(expr, BinaryOp._BitwiseAnd(), r); })*
    ;

equalityExpr returns [Expr expr]
@init { BooleanOp op = null; }
    :   l=relationalExpr { expr = l; }
        (   (   o=EQ { op = BooleanOp._DoubleEqual(loc(o)); }
            |   o=TRIPLE_EQ { op = BooleanOp._TripleEqual(loc(o)); }
            |   o=NE { op = BooleanOp._NotEqual(loc(o)); }
            |   o=TRIPLE_NE { op = BooleanOp._NotTripleEqual(loc(o)); }
            |   o=ALT_NE { op = BooleanOp._AltNotEqual(loc(o)); }
            )
            r=relationalExpr { expr = Expr._BooleanExpr(expr, op, r); }
        )*
    ;

relationalExpr returns [Expr expr]
@init { Token start = input.LT(1); BooleanOp op = null; }
    :   l=shiftExpr { expr = l; }
        (   (   o=LT { op = BooleanOp._LessThan(loc(o)); }
            |   o=GT { op = BooleanOp._GreaterThan(loc(o)); }
            |   o=LE { op = BooleanOp._LessThanEqual(loc(o)); }
            |   o=GE { op = BooleanOp._GreaterThanEqual(loc(o)); }
            )
            r=shiftExpr { expr = Expr._BooleanExpr(expr, op, r); }
        |   INSTANCEOF t=typeRef { expr = Expr._InstanceOf(loc(start), expr, t); }
        )*
    ;

shiftExpr returns [Expr expr]
@init { BinaryOp op = null; }
    :   l=additiveExpr { expr = l; }
        (   (   LSHIFT { op = BinaryOp._LeftShift(); }
            |   (GT GT GT)=> GT GT GT { op = BinaryOp._UnsignedRightShift(); }
            |   GT GT { op = BinaryOp._SignedRightShift(); }
            )
            r=additiveExpr { expr = Expr._BinaryExpr(expr, op, r); }
        )*
    ;

additiveExpr returns [Expr expr]
@init { BinaryOp op = null; }
    :   l=multiplicativeExpr { expr = l; }
        (   (PLUS { op = BinaryOp._Addition(); } | MINUS { op = BinaryOp._Subtraction(); })
            r=multiplicativeExpr { expr = Expr._BinaryExpr(expr, op, r); }
        )*
    ;

multiplicativeExpr returns [Expr expr]
@init { BinaryOp op = null; }
    :   l=unaryExpr { expr = l; }
        (   (STAR { op = BinaryOp._Multiplication(); } | SLASH { op = BinaryOp._Division(); })
            r=unaryExpr { expr = Expr._BinaryExpr(expr, op, r); }
        )*
    ;

unaryExpr returns [Expr expr]
@init { PrefixOp op = null; }
    :   (MINUS NUMBER)=> m=MINUS n=NUMBER { expr = Expr._LiteralExpr(number(n, m)); }
    |   (   PLUS { op = PrefixOp._Positive(); }
        |   MINUS { op = PrefixOp._Negative(); }
        |   INC { op = PrefixOp._PrefixInc(); }
        |   DEC { op = PrefixOp._PrefixDec(); }
        |   BANG { op = PrefixOp._Not(); }
        |   TILDE { op = PrefixOp._BitwiseComplement(); }
        )
        // an operand lost to a syntax error loses its operator too, which has no location
        u=unaryExpr { if (u != null) expr = Expr._PrefixExpr(op, u); }
    |   (LPAREN typeRef RPAREN castOperandStart)=> LPAREN t=typeRef RPAREN u=unaryExpr
        { if (u != null) expr = Expr._PrefixExpr(PrefixOp._Cast(t), u); }
    |   p=postfixExpr { expr = p; }
    ;

// What may follow a cast; anything else after a parenthesized type is a nested expression.
castOperandStart
    :   IDENT | GET | SET | AFTER | BEFORE | ON | WITH | WITHOUT | SHARING | INHERITED | WHEN
    |   NUMBER | STRING | TRUE | FALSE | NULL | THIS | SUPER | NEW | TRIGGER | LPAREN | BANG | TILDE
    ;

postfixExpr returns [Expr expr]
@init { PostfixOp op = null; }
    :   p=primary { expr = p; }
        (   (INC { op = PostfixOp._PostfixInc(); } | DEC { op = PostfixOp._PostfixDec(); })
            { if (expr != null) expr = Expr._PostfixExpr(expr, op); }
        )*
    ;

// A primary and the selectors after it. Names after a receiver gather in a list: a.b.c is one
// VariableExpr, and a receiver that is not a plain name chain (foo().bar, a[0].b, this.x) becomes
// the DottedExpr before the names that follow it.
primary returns [Expr expr]
@init {
    Token start = input.LT(1);
    Expr receiver = null;
    List<Identifier> names = new ArrayList<Identifier>();
}
    :   (   (typeRef DOT CLASS)=> t=typeRef DOT CLASS { receiver = Expr._ClassRefExpr(loc(start), t); }
        |   {next(1, "java") && input.LA(2) == COLON}?=> IDENT COLON q=qualifiedName
            (   a=arguments { receiver = Expr._JavaMethodCallExpr(loc(start), q, a); }
            |   { receiver = Expr._JavaVariableExpr(loc(start), q); }
            )
        |   {next(1, "package") && input.LA(2) == DOT && next(3, "version") && input.LA(4) == DOT && input.LA(5) == NUMBER}?=>
            IDENT DOT IDENT DOT v=NUMBER
            {
                String[] parts = v.getText().split("\\.");
                if (parts.length == 2 && parts[0].matches("\\d+") && parts[1].matches("\\d+")) {
                    receiver = Expr._PackageVersionExpr(loc(start), Integer.valueOf(parts[0]), Integer.valueOf(parts[1]));
                } else {
                    internalError(v, "invalid.number", v.getText());
                }
            }
        |   n=identifier { names.add(n); }
            (a=arguments { receiver = Expr._MethodCallExpr(dotted(receiver), names, a); names = new ArrayList<Identifier>(); })?
        |   THIS
            (   a=arguments { receiver = Expr._ThisMethodCallExpr(loc(start), a); }
            |   { receiver = Expr._ThisVariableExpr(loc(start)); }
            )
        |   SUPER
            (   a=arguments { receiver = Expr._SuperMethodCallExpr(loc(start), a); }
            |   { receiver = Expr._SuperVariableExpr(loc(start)); }
            )
        |   TRIGGER DOT tv=memberName { receiver = Expr._TriggerVariableExpr(loc(start), tv); }
        |   l=literal { receiver = Expr._LiteralExpr(l); }
        |   LPAREN x=expression RPAREN { receiver = Expr._NestedExpr(x); }
        |   ne=newExpr { receiver = ne; }
        |   qe=query { receiver = qe; }
        )
        (   DOT n=memberName { names.add(n); }
            (a=arguments { receiver = Expr._MethodCallExpr(dotted(receiver), names, a); names = new ArrayList<Identifier>(); })?
        |   LBRACK i=expression RBRACK
            { receiver = Expr._ArrayExpr(loc(start), finish(receiver, names), i); names = new ArrayList<Identifier>(); }
        )*
        { expr = finish(receiver, names); }
    ;

arguments returns [GroupedList<Expr> args]
@init { Token open = input.LT(1); }
    :   LPAREN l=expressionList RPAREN { args = grouped(open, l); }
    ;
    catch [RecognitionException re] { throw re; }

expressionList returns [List<Expr> exprs]
@init { exprs = new ArrayList<Expr>(); }
    :   (e=expression { exprs.add(e); } (COMMA e=expression { exprs.add(e); })*)?
    ;

newExpr returns [Expr expr]
@init {
    Token start = input.LT(1);
    List<TypeRef> args = null;
    List<NameValueParameter> pairs = null;
    List<MapLiteralKeyValue> entries = new ArrayList<MapLiteralKeyValue>();
    ObjectCreator creator = null;
    TypeRef type = null;
}
    :   NEW q=qualifiedName (a=typeArguments { args = a; })?
        { type = TypeRef._ClassTypeRef(q, opt(args), Optional.<JavaRef>_None()); }
        (   LBRACK
            (   RBRACK b=LBRACE l=expressionList RBRACE
                { creator = ObjectCreator._ListLiteralCreator(Collections.singletonList(type), grouped(b, l)); }
            |   s=expression RBRACK
                { creator = ObjectCreator._ListInitCreator(Collections.singletonList(type), opt(s)); }
            )
        |   p=LPAREN
            (   (identifier ASSIGN)=> { pairs = new ArrayList<NameValueParameter>(); }
                k=identifier ASSIGN v=expression { pairs.add(NameValueParameter._NameValueParameter(k, v)); }
                (COMMA? k=identifier ASSIGN v=expression { pairs.add(NameValueParameter._NameValueParameter(k, v)); })*
                RPAREN
            |   l=expressionList RPAREN
            )
            { creator = creator(type, p, l, pairs); }
        |   b=LBRACE
            (   (expression ARROW)=> mk=expression ARROW mv=expression { entries.add(MapLiteralKeyValue._MapLiteralKeyValue(mk, mv)); }
                (COMMA mk=expression ARROW mv=expression { entries.add(MapLiteralKeyValue._MapLiteralKeyValue(mk, mv)); })*
                RBRACE
            |   l=expressionList RBRACE
            )
            { creator = literalCreator(type, b, l == null ? new ArrayList<Expr>() : l, entries); }
        )
        { expr = Expr._NewExpr(loc(start), creator); }
    ;

literal returns [Literal lit]
    :   n=NUMBER { lit = number(n, null); }
    |   s=STRING { lit = string(s); }
    |   t=TRUE { lit = Literal._TrueLiteral(loc(t)); }
    |   t=FALSE { lit = Literal._FalseLiteral(loc(t)); }
    |   t=NULL { lit = Literal._NullLiteral(loc(t)); }
    ;
    catch [RecognitionException re] { throw re; }

// A bracketed SOQL query or SOSL search. Its text is kept as written; each bind colon starts an
// Apex expression, parsed by nextExpression() so that the query text cannot follow an expression
// in the grammar's analysis.
query returns [Expr expr]
@init { QueryBuilder builder = null; }
    :   o=LBRACK { builder = new QueryBuilder(o); }
        (   {isBindColon()}?=> c=COLON { builder.bind(c, nextExpression(), input.LT(-1)); }
        |   t=~RBRACK { builder.text(t); }
        )*
        r=RBRACK
        {
            if (builder.isSearch() || builder.hasFrom()) {
                expr = builder.finish(r);
            } else {
                parseErrors.add(new CompilationException(loc(r), I18nSupport.getString("missing.token", "FROM", "]")));
            }
        }
    ;
