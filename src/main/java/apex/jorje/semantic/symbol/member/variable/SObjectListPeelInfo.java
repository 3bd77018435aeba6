/*
 * Wraps another variable whose type is a list of SObjects and stands for taking one element out of
 * it. Every Variable query is forwarded to the wrapped variable, so name, location and type stay
 * those of the list. Only getElementType exposes the element type, which the load visitor pushes
 * before reading the list's first SObject.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

// peeling out an element variable from a list
public class SObjectListPeelInfo implements Variable {
  private final TypeInfo elementType;
  private final Variable variable;

  public SObjectListPeelInfo(TypeInfo listType, Variable variable) {
    // Checked only when assertions are enabled.
    assert SObjectTypeInfoUtil.isSObjectList(listType);
    this.elementType = CollectionTypeInfoUtil.getElementType(listType);
    this.variable = variable;
  }

  @Override
  public String getName() {
    return variable.getName();
  }

  @Override
  public Loc getLoc() {
    return variable.getLoc();
  }

  @Override
  public TypeInfo getDefiningType() {
    return variable.getDefiningType();
  }

  @Override
  public TypeInfo getType() {
    return variable.getType();
  }

  @Override
  public Modifiers getModifiers() {
    return variable.getModifiers();
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  public Variable getVariable() {
    return variable;
  }

  public TypeInfo getElementType() {
    return elementType;
  }
}
