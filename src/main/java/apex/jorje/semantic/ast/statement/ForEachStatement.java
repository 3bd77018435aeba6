/*
 * Models a for-each loop and turns it into JVM bytecode through ASM. The constructor builds child
 * nodes from the parsed loop. validate checks the children, sorts the iterated expression into a
 * ListCreator kind and caches listType, elementType and listCreator. emit reads those cached
 * fields, so it needs a validate run that got past the type checks. emit builds an iterator over
 * either a list or a query locator, in plain or chunked form as chosen by IteratorInfo. It loops
 * with hasNext and next, converts each element and stores it into the loop variable before running
 * the body. For query locators it wraps the loop in a try whose finally releases the cursor.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.VariableLoadExpression;
import apex.jorje.semantic.ast.statement.ForEachInitFactory.ForEachVariable;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.IteratorMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor.Context;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;

import static apex.jorje.data.Loc._SyntheticLoc;
import static apex.jorje.semantic.symbol.type.InternalTypeInfo.DATABASE;
import static apex.jorje.semantic.symbol.type.InternalTypeInfo.DATABASE_QUERY_LOCATOR;
import static apex.jorje.semantic.symbol.type.InternalTypeInfo.SCHEMA_SOBJECT_FIELD;
import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.IFEQ;
import static org.objectweb.asm.Opcodes.NEW;

public class ForEachStatement extends Statement {
    /**
     * The expression being iterated; the constructor sets its isListForEachStatement option before
     * any validation.
     */
    private final Expression list;
    /**
     * Holds the loop variable's declaration plus a store expression, which emit uses to assign
     * each element and to write null after the loop.
     */
    private final ForEachVariable variable;
    private final Statement statement;
    private final LocalVariableScope locals;
    /**
     * True when the parsed loop has a body statement; validate rejects a query-based loop without
     * one.
     */
    private final boolean hasBlock;

    /**
     * These three are set only when validate reaches classification; until then they stay null,
     * and emit and isChunkIterator dereference them.
     */
    private CollectionTypeInfo listType;
    private TypeInfo elementType;
    private ListCreator listCreator;

    public ForEachStatement(Stmnt.ForLoop stmnt, ForControl.EnhancedForControl forControl) {
        this.variable = ForEachInitFactory.create(forControl);
        this.list = AstNodeFactory.create(forControl.init.expr);
        this.statement = AstNodeFactory.createLoopStatement(stmnt.loc,
                stmnt.stmnt);
        this.locals = new LocalVariableScope();

        // An Optional.Some body gives true and None gives false; only the presence of a statement
        // matters here.
        this.hasBlock = stmnt.stmnt.match(new Optional.MatchBlock<Stmnt, Boolean>() {
            @Override
            public Boolean _case(Optional.Some<Stmnt> x) {
                return true;
            }

            @Override
            public Boolean _case(Optional.None<Stmnt> x) {
                return false;
            }
        });

        // Marks the iterated expression as the source of a for-each; the GET_SOBJECTS emit path
        // sets the same option on the receiver of the call.
        list.getOptions().isListForEachStatement = true;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited in the order declaration, store expression, list, body. visitEnd
        // and pop run even when visit declines the children.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            variable.declaration.traverse(visitor, scope);
            variable.expression.traverse(visitor, scope);
            list.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        // The list is validated before the declaration, and the store expression only when the
        // declaration is valid. The body is always validated so that its own errors are still
        // reported.
        try {
            list.validate(symbols, scope);
            variable.declaration.validate(symbols, scope);
            if (!scope.isInvalid(variable.declaration)) {
                variable.expression.validate(symbols, scope);
            }
            statement.validate(symbols, scope);

            // Any invalid child makes the loop invalid without a new message. This returns before
            // the cached fields are set.
            if (scope.isInvalid(variable.declaration, variable.expression, list, statement)) {
                scope.markInvalid(this);
                return;
            }

            // For example, iterating over an Integer expression reports the non-collection type by
            // name.
            if (!(list.getType() instanceof CollectionTypeInfo)) {
                scope.markInvalid(this, I18nSupport.getString("loop.must.iterate.over.collection", list.getType().getApexName()));
                return;
            }

            this.listCreator = ListCreator.get(list);
            // cache these for emitting
            this.listType = (CollectionTypeInfo) list.getType();
            this.elementType = variable.expression.getType();

            // Query-based sources only need an sObject-compatible variable and skip the ordinary
            // assignability check below.
            if (listCreator.isQueryBased()) {
                // where we're looping over a soql, db.query or sobject.getSObjects
                if (!hasBlock) {
                    scope.markInvalid(this, I18nSupport.getString("loop.with.query.requires.statement"));
                }

                // The variable may be a list in chunked form, so its element type is unwrapped
                // first. A query for Account with a Contact variable fails all three tests and is
                // rejected, while an SObject or a generic sObject list variable is accepted.
                if (SObjectTypeInfoUtil.isConcreteSObjectList(listType)) {
                    TypeInfo innerElementType = elementType.getBasicType() == BasicType.LIST
                            ? CollectionTypeInfoUtil.getElementType(elementType)
                            : elementType;
                    if (!innerElementType.equals(ApexTypeInfo.SOBJECT) &&
                            !SObjectTypeInfoUtil.isGenericSObjectList(elementType) &&
                            !CollectionTypeInfoUtil.getElementType(listType).equals(innerElementType)) {
                        scope.markInvalid(this, I18nSupport.getString("loop.variable.mismatch.concrete.sobject.type", CollectionTypeInfoUtil.getElementType(listType)));
                    }
                } else if (elementType.getBasicType() != BasicType.SOBJECT && !SObjectTypeInfoUtil.isSObjectList(elementType)) {
                    scope.markInvalid(this, I18nSupport.getString("loop.variable.mismatch.sobject.type"));
                }
            } else {
                // we're looping over a normal old list<object> or set<object>
                if (!Distance.get().canAssign(symbols, listType.getElementType(), elementType)) {
                    scope.markInvalid(this, I18nSupport.getString("invalid.loop.type", listType.getElementType(), elementType));
                }
            }
        } finally {
            // Runs on every path, including the early returns, so the scope push stays balanced.
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Chunked iteration means each loop pass receives a whole list of elements instead of one;
        // see isChunkIterator.
        boolean isChunkIterator = isChunkIterator(emitter.getSource());
        final LoopStack loopStack = emitter.getLoopStack();
        final LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, getLoc(), list.getLoc());

        // The iteration counter is emitted before the source, then incremented each pass and
        // zeroed after exit.
        loop.emitIterationCounter();

        // some information about the iterator/list/query
        final IteratorInfo iterator;

        boolean isAggregateQuery = false;
        // Each case leaves one value on the operand stack, either the collection to iterate or a
        // query locator, and records how it must be iterated.
        switch (listCreator) {
            // A set is copied into a new list before iterating. The second DUP keeps a reference
            // to the new list for the iterator call after addAll uses the other one.
            case SET:
                iterator = IteratorInfo.builder()
                        .setIsQueryResult(false)
                        .setIsChunkIterator(isChunkIterator)
                        .setListType(listType)
                        .build();

                emitter.emitType(getLoc(),  NEW, iterator.iteratorDefiningType);
                emitter.emit(getLoc(), DUP);
                emitter.emit(getLoc(), ObjectMethods.constructor(iterator.iteratorDefiningType));
                emitter.emit(getLoc(), DUP);
                list.emit(emitter);
                emitter.emit(getLoc(), ListMethods.addAll(ApexTypeInfo.LIST));
                break;
            // Pushes the bind values, then two boxed Boolean flags (a constant true and the chunk
            // flag) as arguments to getQueryLocator. The aggregate flag is kept for the chunk
            // iterator call.
            case SOQL_EXPRESSION: {
                final SoqlExpression soql = (SoqlExpression) list;
                isAggregateQuery = soql.isAggregateQuery();
                soql.getBindExpression().emit(emitter);

                emitter.push(_SyntheticLoc(), true);
                emitter.box(ApexTypeInfo.BOOLEAN);

                emitter.push(_SyntheticLoc(), isChunkIterator);
                emitter.box(ApexTypeInfo.BOOLEAN);

                ProfilingType.SOQL.emit(emitter, getLoc(), soql.getRawQuery());
                emitter.emit(_SyntheticLoc(), DatabaseMethods.getQueryLocator());

                iterator = IteratorInfo.builder()
                        .setIsQueryResult(true)
                        .setIsChunkIterator(isChunkIterator)
                        .build();
                break;
            }
            // Here the expression itself yields the query result, so it is emitted as is. Marking
            // it dotted makes requiresSystemMode false, so no cursor cleanup is set up.
            case SOQL_DOTTED_EXPRESSION:
            case AGGREGATE_FIELD:
                list.emit(emitter);
                iterator = IteratorInfo.builder()
                        .setIsQueryResult(true)
                        .setIsDottedQueryResult(true)
                        .setIsChunkIterator(isChunkIterator)
                        .build();
                break;
            // Only the first argument of the call is emitted. A null fills the slot that holds
            // bind values in the SOQL case, followed by the same two boxed flags.
            case DATABASE_QUERY: {
                final MethodCallExpression queryCall = (MethodCallExpression) list;
                queryCall.getParameters().get(0).emit(emitter);

                emitter.emit(_SyntheticLoc(), ACONST_NULL);
                emitter.push(_SyntheticLoc(), true);
                emitter.box(ApexTypeInfo.BOOLEAN);

                emitter.push(_SyntheticLoc(), isChunkIterator);
                emitter.box(ApexTypeInfo.BOOLEAN);

                ProfilingType.METHOD.emit(emitter, getLoc(), queryCall.getMethod().getProfilingName());

                emitter.emit(_SyntheticLoc(), DatabaseMethods.getQueryLocator());

                iterator = IteratorInfo.builder()
                        .setIsQueryResult(true)
                        .setIsChunkIterator(isChunkIterator)
                        .build();
                break;
            }
            // The single parameter must be a String or an SObjectField. The receiver and the
            // argument are pushed, and the loop overload is chosen by that parameter type.
            case GET_SOBJECTS: {
                MethodCallExpression getSObjectsCall = (MethodCallExpression) list;
                MethodInfo method = getSObjectsCall.getMethod();

                assert method.getParameters().size() == 1;
                assert method.getParameters().get(0).getType().equals(ApexTypeInfo.STRING) ||
                        SCHEMA_SOBJECT_FIELD.equals(method.getParameters().get(0).getType());

                getSObjectsCall.getReferenceExpression().getOptions().isListForEachStatement = true;
                getSObjectsCall.emitReferenceExpression(emitter);
                getSObjectsCall.getParameters().get(0).emit(emitter);

                if (method.getParameters().get(0).getType().equals(ApexTypeInfo.STRING)) {
                    emitter.emit(getLoc(), SObjectMethods.getSObjectsSelectLoop(ApexTypeInfo.STRING));
                } else if (SCHEMA_SOBJECT_FIELD.equals(method.getParameters().get(0).getType())) {
                    emitter.emit(getLoc(), SObjectMethods.getSObjectsSelectLoop(ApexTypeInfo.OBJECT));
                } else {
                    throw new UnreachableCodeException();
                }

                iterator = IteratorInfo.builder()
                        .setIsQueryResult(true)
                        .setIsChunkIterator(isChunkIterator)
                        .build();
                break;
            }
            // A plain list is iterated directly with no copy.
            case LIST:
                list.emit(emitter);
                iterator = IteratorInfo.builder()
                        .setIsQueryResult(false)
                        .setIsChunkIterator(isChunkIterator)
                        .setListType(listType)
                        .build();
                break;
            default:
                throw new UnreachableCodeException();
        }

        // keep the query locator in a local for the finally block
        if (iterator.requiresSystemMode()) {
            final int index = emitter.getMethodStack().peek().getLocalVariables().add();
            emitter.emit(_SyntheticLoc(), DUP);
            emitter.emitVar(getLoc(), ASTORE, index);

            emitter.getTryCatchFinallyStack().push(getFinallyEmitter(index));
            emitter.getTryCatchFinallyStack().startTryBlock();
        }

        // The chunk iterator takes one more boxed Boolean argument, the aggregate flag; it is only
        // set in the SOQL case.
        if (isChunkIterator) {
            emitter.push(getLoc(), isAggregateQuery);
            emitter.box(ApexTypeInfo.BOOLEAN);
            emitter.emit(list.getLoc(), ListMethods.chunkIterator(iterator.iteratorDefiningType, iterator.iteratorReturnType));
        } else {
            emitter.emit(list.getLoc(), ListMethods.iterator(iterator.iteratorDefiningType, iterator.iteratorReturnType));
        }

        // The iterator goes into a fresh local so each pass can reload it.
        final int iteratorVariable = emitter.getMethodStack().peek().getLocalVariables().add();
        emitter.emitVar(list.getLoc(), ASTORE, iteratorVariable);

        // Records the try stack depth after the try block may have been opened, then makes this
        // loop the innermost one for nested break and continue handling.
        loop.setTryStackSize();
        loopStack.push(loop);

        // The start label comes before the continue label, so both a normal pass and a continue
        // reach the hasNext test.
        final Label start = new Label();
        emitter.emit(start);
        loop.emitContinueLabel();

        emitter.emitVar(list.getLoc(), ALOAD, iteratorVariable);
        emitter.emit(_SyntheticLoc(), IteratorMethods.hasNext(iterator.iteratorReturnType));

        // hasNext returns a boxed Boolean; after unboxing, IFEQ jumps to the exit when it is false
        // (zero).
        emitter.unbox(ApexTypeInfo.BOOLEAN);

        final Label exit = new Label();
        emitter.emitJump(_SyntheticLoc(), IFEQ, exit);

        emitter.emitVar(list.getLoc(), ALOAD, iteratorVariable);
        // next returns an Object for list and chunk iterators and an SObject for a plain query
        // locator iterator, as chosen in build.
        emitter.emit(_SyntheticLoc(), IteratorMethods.next(iterator.iteratorReturnType, iterator.elementType));

        // Skipped when the variable is Object. Otherwise the DUP copy is passed to the type check
        // with the variable's bytecode name, and the original is converted to that type before
        // being stored.
        if (!elementType.equals(ApexTypeInfo.OBJECT)) {
            emitter.emit(_SyntheticLoc(), DUP);
            emitter.push(_SyntheticLoc(), elementType.getByteCodeName());
            emitter.emit(_SyntheticLoc(), SystemMethods.validateVariableTypeForSelectLoop());
            emitter.push(_SyntheticLoc(), elementType.getByteCodeName());
            emitter.emit(_SyntheticLoc(), SystemMethods.convert());
        }
        variable.expression.emit(emitter);

        // The counter is incremented after the variable is assigned and before the body runs.
        loop.emitIterationCounterIncrement();

        statement.emit(emitter);

        emitter.emitJump(getLoc(), GOTO, start);

        emitter.emit(exit);

        // Popping must return this same context; a mismatch would mean the body left the loop
        // stack unbalanced.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;

        // After a normal exit, both the iterator local and the loop variable are set to null so
        // they no longer hold references.
        emitter.emit(list.getLoc(), ACONST_NULL);
        emitter.emitVar(list.getLoc(), ASTORE, iteratorVariable);

        emitter.emit(list.getLoc(), ACONST_NULL);
        variable.expression.emit(emitter);

        loop.emitZeroIterationCounter();

        // Closes the try block opened before the iterator was built, matching the push above. NOOP
        // is passed because the finally code was already given when it was pushed.
        if (iterator.requiresSystemMode()) {
            emitter.getTryCatchFinallyStack().endBlock();
            emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
        }
    }

    /**
     * The loop's location is the body's location, and most instructions above are tagged with it.
     */
    @Override
    public Loc getLoc() {
        return statement.getLoc();
    }

    /**
     * Builds the finally code for cursor-backed loops. It reloads the locator saved at index,
     * calls removeKeepAliveCursor on it, then clears the local.
     */
    private Emit getFinallyEmitter(final int index) {
        return new Emit() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(getLoc(), ALOAD, index);
                emitter.emit(_SyntheticLoc(), SystemMethods.removeKeepAliveCursor());

                emitter.emit(getLoc(), ACONST_NULL);
                emitter.emitVar(getLoc(), ASTORE, index);
            }
        };
    }

    /**
     * This is true only when both the source and the variable are lists, and the variable's
     * element type accepts the source's element type. For example, a List<Account> variable over a
     * List<Account> query result chunks, while an Account variable does not.
     */
    private boolean isChunkIterator(SourceFile source) {
        if (listType.getBasicType() == BasicType.LIST &&
                elementType.getBasicType() == BasicType.LIST) {
            TypeInfo elementElementType = ((CollectionTypeInfo) elementType).getElementType();
            // Also accepted is a variable holding a concrete sObject type over a list typed with
            // generic SObject elements.
            return Distance.get().canAssign(source, elementElementType, listType.getElementType()) ||
                    (elementElementType.getBasicType() == BasicType.SOBJECT &&
                            listType.getElementType().equals(ApexTypeInfo.SOBJECT));
        }
        return false;
    }

    /**
     * Says where the iterated value comes from. isQueryBased selects validate's sObject rules, and
     * the constant picks the emit path.
     */
    private enum ListCreator {
        SET(false),
        SOQL_EXPRESSION(true),
        SOQL_DOTTED_EXPRESSION(true),
        DATABASE_QUERY(true),
        GET_SOBJECTS(true),
        AGGREGATE_FIELD(true),
        LIST(false);

        private final boolean isQueryBased;

        private ListCreator(boolean isQueryBased) {
            this.isQueryBased = isQueryBased;
        }

        /**
         * Matches any method named getSObjects, in any case, that is defined on an sObject type.
         */
        private static boolean isGetSObjects(Expression expression) {
            if (expression instanceof MethodCallExpression) {
                MethodInfo method = ((MethodCallExpression) expression).getMethod();

                return method.getDefiningType().getBasicType() == BasicType.SOBJECT &&
                        method.getName().equalsIgnoreCase("getSObjects");
            }
            return false;
        }

        /**
         * Matches a method named query, in any case, whose defining type is the internal Database
         * type.
         */
        private static boolean isDatabaseQuery(Expression expression) {
            if (expression instanceof MethodCallExpression) {
                MethodInfo method = ((MethodCallExpression) expression).getMethod();

                return DATABASE.equals(method.getDefiningType()) &&
                        method.getName().equalsIgnoreCase("query");
            }
            return false;
        }

        /**
         * The order of checks matters. A Set-typed expression is SET even when it comes from a
         * call, SoqlExpression is tested before the dotted and aggregate visitors, and anything
         * else falls to LIST.
         */
        private static ListCreator get(Expression expression) {
            if (expression.getType().getBasicType() == BasicType.SET) {
                return SET;
            } else if (expression instanceof SoqlExpression) {
                return SOQL_EXPRESSION;
            } else if (isSoqlDottedExpression(expression)) {
                return SOQL_DOTTED_EXPRESSION;
            } else if (isDatabaseQuery(expression)) {
                return DATABASE_QUERY;
            } else if (isGetSObjects(expression)) {
                return GET_SOBJECTS;
            } else if (isAggregateField(expression)) {
                return AGGREGATE_FIELD;
            } else {
                return LIST;
            }
        }

        public boolean isQueryBased() {
            return isQueryBased;
        }
    }

    /**
     * The visitor returns false so it does not descend below a variable load. Each load visited
     * overwrites the value, so the last one reached decides, and an expression with no loads
     * yields false.
     */
    private static boolean isSoqlDottedExpression(Expression expression) {
        final ValueScope<Boolean> scope = ValueScope.create(false);
        expression.traverse(new AstVisitor<ValueScope<Boolean>>() {
            @Override
            public boolean visit(VariableLoadExpression node, ValueScope<Boolean> scope) {
                scope.setValue(node.getReferenceExpression().getDottedExpression().isSoqlExpression());
                return false;
            }
        }, scope);

        return scope.getValue();
    }

    /**
     * Same shape as isSoqlDottedExpression. A load counts only when its variable is an sObject
     * field in the AGGREGATE category; any other variable kind gives false.
     */
    private static boolean isAggregateField(Expression expression) {
        final ValueScope<Boolean> scope = ValueScope.create(false);
        expression.traverse(new AstVisitor<ValueScope<Boolean>>() {
            @Override
            public boolean visit(VariableLoadExpression node, ValueScope<Boolean> scope) {
                scope.setValue(node.getVariable().accept(new VariableVisitor.Default<Boolean>() {
                            @Override
                            public Boolean _default(Variable info, Context context) {
                                return false;
                            }

                            @Override
                            public Boolean visit(SObjectFieldInfo info, Context context) {
                                return info.getCategory() == SObjectFieldInfo.Category.AGGREGATE;
                            }
                        }, null
                ));
                return false;
            }
        }, scope);

        return scope.getValue();
    }

    /**
     * The loop's own local variable scope, created empty in the constructor.
     */
    public LocalVariableScope getLocals() {
        return locals;
    }

    /**
     * Holds the decisions build made for one loop. Emit reads iteratorDefiningType and
     * iteratorReturnType for the iterator, hasNext and next calls, and elementType for the next
     * call.
     */
    private static class IteratorInfo {
        // instance data
        private final boolean isQueryResult;
        private final TypeInfo iteratorReturnType;
        private final TypeInfo elementType;
        private final TypeInfo iteratorDefiningType;
        private final boolean isDottedQueryResult;

        public IteratorInfo(Builder builder) {
            this.isQueryResult = builder.isQueryResult;
            this.iteratorReturnType = builder.iteratorReturnType;
            this.elementType = builder.elementType;
            this.iteratorDefiningType = builder.iteratorDefiningType;
            this.isDottedQueryResult = builder.isDottedQueryResult;
        }

        private static Builder builder() {
            return new Builder();
        }

        /**
         * True for SOQL, Database.query and getSObjects sources. It is false for dotted or
         * aggregate results and for lists and sets.
         */
        public boolean requiresSystemMode() {
            return isQueryResult && !isDottedQueryResult;
        }

        /**
         * Only the flags and the list type can be set; the three types are computed in build.
         */
        private static class Builder {
            // instance data
            private boolean isQueryResult;
            private boolean isChunkIterator;
            private TypeInfo iteratorDefiningType;
            private TypeInfo elementType;
            private InternalTypeInfo iteratorReturnType;
            private CollectionTypeInfo oldListType;
            private boolean isDottedQueryResult;

            /**
             * Query results use a locator iterator, chunked (Object elements) or plain (SObject
             * elements). Non-query results use the system iterator with Object elements. A
             * non-query build needs setListType first because oldListType is dereferenced.
             */
            public IteratorInfo build() {
                // Set the iterator return type and element type
                if (isQueryResult) {
                    if (isChunkIterator) {
                        iteratorReturnType = InternalTypeInfo.DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR;
                        elementType = ApexTypeInfo.OBJECT;
                    } else {
                        iteratorReturnType = InternalTypeInfo.DATABASE_QUERY_LOCATOR_ITERATOR;
                        elementType = ApexTypeInfo.SOBJECT;
                    }
                } else {
                    iteratorReturnType = InternalTypeInfo.SYSTEM_ITERATOR;
                    elementType = ApexTypeInfo.OBJECT;
                }

                // Set the iterator defining type
                if (isQueryResult) {
                    iteratorDefiningType =  DATABASE_QUERY_LOCATOR;
                } else {
                    // A set becomes a list type with the same element type, matching the list copy
                    // that the SET emit path builds.
                    if (oldListType.getBasicType() == BasicType.SET) {
                        iteratorDefiningType = TypeInfoFactory.createList(oldListType.getElementType());
                    } else {
                        iteratorDefiningType = oldListType;
                    }
                }

                return new IteratorInfo(this);
            }

            public Builder setIsQueryResult(boolean isQueryResult) {
                this.isQueryResult = isQueryResult;
                return this;
            }

            public Builder setIsChunkIterator(boolean isChunkIterator) {
                this.isChunkIterator = isChunkIterator;
                return this;
            }

            public Builder setListType(CollectionTypeInfo listType) {
                this.oldListType = listType;
                return this;
            }

            public Builder setIsDottedQueryResult(boolean isDottedQueryResult) {
                this.isDottedQueryResult = isDottedQueryResult;
                return this;
            }
        }
    }
}
