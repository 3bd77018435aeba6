/*
 * Builds global static load-only fields for built-in names: a plain field with no callbacks, a
 * label field, and describe fields for SObject types and SObject fields. Each emitter lambda
 * captures its string arguments. When called, it pushes those strings and invokes a runtime
 * method, so the field's value is computed by generated code rather than stored.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.SObjectTypeMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

public final class LoadOnlyFieldInfoFactory {

  /**
   * Neither validator nor emitter is set, so both stay null. The type is given directly, so build
   * without a resolver is enough.
   */
  public static LoadOnlyFieldInfo createNoValidationOrCodegenNeededField(
      TypeInfo definingType, TypeInfo type, String name) {
    return LoadOnlyFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifiersConstants.GLOBAL_STATIC)
        .setName(name)
        .build();
  }

  public static LoadOnlyFieldInfo createLabelField(
      TypeInfo definingType, String namespace, String name) {
    return LoadOnlyFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(ApexTypeInfo.STRING)
        .setModifiers(ModifiersConstants.GLOBAL_STATIC)
        .setName(name)
        .setEmitter(
            (emitter, variableInfo, context) -> {
              // A null namespace is pushed as the empty string, so the label lookup always
              // receives two strings: the namespace, then the label name.
              emitter.push(context.loc, namespace == null ? "" : namespace);
              // The label looked up carries the same name as the field itself.
              emitter.push(context.loc, variableInfo.getName());
              emitter.emit(context.loc, SystemMethods.getExternalLabel());
            })
        .build();
  }

  public static LoadOnlyFieldInfo createSObjectTypeDescribe(
      TypeInfo definingType, TypeInfo type, String name, String entityReference) {
    return LoadOnlyFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifiersConstants.GLOBAL_STATIC)
        .setName(name)
        .setEmitter(
            (emitter, variableInfo, context) -> {
              emitter.push(context.loc, entityReference);
              // The entity reference string is the argument to the SObject type lookup.
              emitter.emit(context.loc, DatabaseMethods.getSObjectType());
              // 192 is the checkcast opcode
              emitter.emitType(context.loc, Opcodes.CHECKCAST, InternalTypeInfo.SCHEMA_SOBJECT_TYPE);
              // The cast just before this call lets it act on the schema SObject type value left
              // on the operand stack.
              emitter.emit(context.loc, SObjectTypeMethods.getSObjectType());
            })
        .build();
  }

  public static LoadOnlyFieldInfo createSObjectFieldDescribe(
      TypeInfo definingType,
      TypeInfo type,
      String name,
      String entityName,
      String entityFieldName,
      String entityFieldNamespace) {
    return LoadOnlyFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifiersConstants.GLOBAL_STATIC)
        .setName(name)
        .setEmitter(
            (emitter, variableInfo, context) -> {
              // Pushes three strings in the order entity, field, then namespace. Unlike
              // createLabelField, no null namespace is replaced here.
              emitter.push(context.loc, entityName);
              emitter.push(context.loc, entityFieldName);
              emitter.push(context.loc, entityFieldNamespace);
              emitter.emit(context.loc, DatabaseMethods.getApexFieldToken());
            })
        .build();
  }
}
