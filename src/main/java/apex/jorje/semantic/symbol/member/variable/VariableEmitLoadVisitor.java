/*
 * Emits the bytecode that leaves a variable's value on the operand stack, with one visit method
 * per variable kind. Locals use ALOAD and plain or trigger fields use field instructions.
 * Properties call their getter, or a proxy for it, unless raw property emission is set, and
 * component properties call runtime getter methods. SObject field chains keep state: labels
 * collected on the earlier links are bound once the last link loads, so the visitor must see a
 * chain's links in order.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ComponentMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class VariableEmitLoadVisitor implements VariableVisitor<Void> {

  private final Expression expression;
  private final Emitter emitter;
  /**
   * Null-check jump targets from intermediate SObject fields of the current chain, created on
   * first use and bound together after the final field loads.
   */
  private final LazyInitializer<List<Label>> branches;

  public VariableEmitLoadVisitor(Expression expression, Emitter emitter) {
    this.expression = expression;
    this.emitter = emitter;
    this.branches = LazyInitializerFactory.createLazyList();
  }

  @Override
  public Void visit(LocalInfo info, Context context) {
    emitter.emitVar(context.loc, Opcodes.ALOAD, info.getPosition(emitter));
    return null;
  }

  @Override
  public Void visit(StandardFieldInfo info, Context context) {
    if (info.getModifiers().has(ModifierTypeInfo.STATIC)) {
      emitter.emitField(context.loc, Opcodes.GETSTATIC, info);
    } else {
      // With no preceding identifier, the field belongs to the current object, so slot 0 is pushed
      // as receiver; after a qualifier such as a.field, the receiver is already on the stack.
      if (context.previous == IdentifierContext.NONE) {
        emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
      }

      emitter.emitField(context.loc, Opcodes.GETFIELD, info);
    }

    return null;
  }

  @Override
  public Void visit(StandardPropertyInfo info, Context context) {
    if (context.previous == IdentifierContext.NONE
        && !info.getModifiers().has(ModifierTypeInfo.STATIC)) {
      emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
    }

    if (!emitter.emitRawProperty()) {
      MethodInfo getter = info.getProperty().getGetter();
      // The proxy table may supply a replacement getter for this location; when it returns null,
      // the property's own getter is called.
      MethodInfo proxy = emitter.getProxyMethodTable().get(context.loc, getter);
      AsmMethod asmMethod = proxy != null ? proxy.getAsmMethod() : getter.getAsmMethod();
      emitter.emit(context.loc, asmMethod);
    } else {
      // Raw mode reads the backing field directly instead of calling the getter.
      if (info.getModifiers().has(ModifierTypeInfo.STATIC)) {
        emitter.emitField(context.loc, Opcodes.GETSTATIC, info);
      } else {
        emitter.emitField(context.loc, Opcodes.GETFIELD, info);
      }
    }

    return null;
  }

  @Override
  public Void visit(TriggerFieldInfo info, Context context) {
    // The trigger instance is the receiver regardless of any preceding identifier.
    emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
    emitter.emitField(context.loc, Opcodes.GETFIELD, info);

    return null;
  }

  @Override
  public Void visit(TriggerPropertyInfo info, Context context) {
    if (!emitter.emitRawProperty()) {
      emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
      AsmMethod asmMethod = info.getProperty().getGetter().getAsmMethod();
      emitter.emit(context.loc, asmMethod);
    } else {
      if (info.getModifiers().has(ModifierTypeInfo.STATIC)) {
        emitter.emitField(context.loc, Opcodes.GETSTATIC, info);
      } else {
        // In raw mode the trigger instance is fetched only when nothing precedes the name;
        // otherwise a receiver is already on the stack.
        if (context.previous == IdentifierContext.NONE) {
          emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
        }

        emitter.emitField(context.loc, Opcodes.GETFIELD, info);
      }
    }

    return null;
  }

  @Override
  public Void visit(SObjectFieldInfo info, Context context) {
    // Intermediate link of a chain such as a.b.c: reads the field from the SObject on the stack.
    // With emitLast it duplicates the value and jumps on null to a label bound after the final
    // load, leaving that null as the result.
    if (!context.isLast) {
      emitter.push(context.loc, info.getByteCodeName());
      emitter.emit(context.loc, info.getImpl().getMethodsForEmit().getValueMethod());

      if (context.emitLast) {
        emitter.emit(context.loc, Opcodes.DUP);
        Label branch = new Label();
        emitter.emitJump(context.loc, Opcodes.IFNULL, branch);
        branches.get().add(branch);
      }
      return null;
    }

    // Last link without emitLast: only the field name is pushed, leaving receiver and name on the
    // stack for the caller's own instruction.
    if (context.isLast && !context.emitLast) {
      emitter.push(context.loc, info.getByteCodeName());
      return null;
    }

    switch (info.getCategory()) {
      case REGULAR:
        emitter.push(context.loc, info.getByteCodeName());
        emitter.emit(
            context.loc, info.getImpl().getMethodsForEmit().getRegularValueMethod());
        break;

      case FOREIGN_KEY:
        emitter.push(context.loc, info.getByteCodeName());
        emitter.emit(context.loc, info.getImpl().getMethodsForEmit().getValueMethod());
        break;

      case AGGREGATE:
        // AGGREGATE fields pass the field's name and element type name, and the list for-each
        // option picks the select variant of the aggregate getter.
        assert SObjectTypeInfoUtil.isConcreteSObjectList(info.getType())
            : "this should be a concrete sobject list";
        TypeInfo type = CollectionTypeInfoUtil.getElementType(info.getType());

        emitter.push(context.loc, info.getName());
        emitter.push(context.loc, type.getApexName());

        emitter.emit(
            context.loc,
            expression.getOptions().isListForEachStatement
                ? info.getImpl().getMethodsForEmit().getAggregateForSelectMethod()
                : info.getImpl().getMethodsForEmit().getAggregateMethod());
        break;

      default:
        throw new UnreachableCodeException();
    }

    // The collected labels are bound before the defaults below, so in a.b.c with b null and c a
    // list, the result becomes a newly constructed list rather than null.
    for (Label branch : branches.get()) {
      emitter.emit(branch);
    }

    // A non-null list survives the DUP and IFNONNULL; a null one is popped and replaced by a new
    // instance of the list type.
    if (info.getType().getBasicType() == BasicType.LIST) {
      emitter.emit(context.loc, Opcodes.DUP);

      Label bl = new Label();
      emitter.emitJump(context.loc, Opcodes.IFNONNULL, bl);

      emitter.emit(context.loc, Opcodes.POP);
      emitter.emitType(context.loc, Opcodes.NEW, info.getType());
      emitter.emit(context.loc, Opcodes.DUP);

      AsmMethod constructor = ObjectMethods.constructor(info.getType());
      emitter.emit(context.loc, constructor);

      emitter.emit(bl);
    } else if (info.getType().equals(ApexTypeInfo.BOOLEAN)) {
      emitter.emit(context.loc, Opcodes.DUP);

      Label end = new Label();
      emitter.emitJump(context.loc, Opcodes.IFNONNULL, end);

      emitter.emit(context.loc, Opcodes.POP);
      emitter.push(context.loc, false);
      emitter.emitBox(ApexTypeInfo.BOOLEAN);

      emitter.emit(end);
    }

    return null;
  }

  @Override
  public Void visit(VfComponentPropertyInfo info, Context context) {
    emitter.push(context.loc, info.getApexName());
    emitter.push(context.loc, info.getName());
    emitter.emit(context.loc, ComponentMethods.vfPropGetter(info));
    return null;
  }

  @Override
  public Void visit(FlowInterviewPropertyInfo info, Context context) {
    emitter.emit(Loc._SyntheticLoc(), ComponentMethods.flowInterviewPropGetter(info));
    return null;
  }

  @Override
  public Void visit(AuraComponentPropertyInfo info, Context context) {
    emitter.emit(Loc._SyntheticLoc(), ComponentMethods.auraPropGetter(info));
    return null;
  }

  @Override
  public Void visit(SObjectListPeelInfo info, Context context) {
    // Emits the element type name and the list call that reads the first SObject, then the wrapped
    // variable's own load with the same context and branch state.
    emitter.push(context.loc, info.getElementType().getByteCodeName());
    emitter.emit(context.loc, ListMethods.getFirstSObjectBytecode());

    info.getVariable().accept(this, context);

    return null;
  }

  @Override
  public Void visit(LoadOnlyFieldInfo info, VariableVisitor.Context context) {
    // Kinds with no emitter of their own emit nothing, leaving the stack unchanged.
    if (info.getEmitter() != null) {
      info.getEmitter().emit(emitter, info, context);
    }
    return null;
  }
}
