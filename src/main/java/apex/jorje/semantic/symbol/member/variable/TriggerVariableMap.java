/*
 * Supplies the implicit trigger variables (isInsert, size, old, newMap and the rest), typed to the
 * SObject the trigger targets. Tables are built lazily and cached per top-level defining type, so
 * nested types share their top-level type's table. Lookups lowercase the requested name, matching
 * the lowercase keys case-insensitively.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

public class TriggerVariableMap {
  /**
   * Shared table for a generic SObject target, built once when the class loads.
   */
  static final Map<String, TriggerVariable> GENERIC_TABLE = create(ApexTypeInfo.SOBJECT);

  private final Map<TypeInfo, Map<String, TriggerVariable>> map;

  public TriggerVariableMap() {
    this.map = Maps.newHashMap();
  }

  private static Map<String, TriggerVariable> create(TypeInfo targetType) {
    assert targetType != null;

    // For the generic SObject, the existing list and Id-to-SObject map constants are reused. For a
    // concrete target, List and Map of Id to that type are built, so old, new, oldMap and newMap
    // are typed to it.
    TypeInfo sobjectList =
        targetType.equals(ApexTypeInfo.SOBJECT)
            ? CollectionTypeInfo.SOBJECT_LIST
            : TypeInfoFactory.createList(targetType);
    TypeInfo idToSObjectMap =
        targetType.equals(ApexTypeInfo.SOBJECT)
            ? MapTypeInfo.ID_TO_SOBJECT
            : TypeInfoFactory.createMap(ApexTypeInfo.ID, targetType);

    return ImmutableMap.<String, TriggerVariable>builder()
        .put("isexecuting", new TriggerVariable("isExecuting", ApexTypeInfo.BOOLEAN))
        .put("isinsert", new TriggerVariable("isInsert", ApexTypeInfo.BOOLEAN))
        .put("isupdate", new TriggerVariable("isUpdate", ApexTypeInfo.BOOLEAN))
        .put("isdelete", new TriggerVariable("isDelete", ApexTypeInfo.BOOLEAN))
        .put("isundelete", new TriggerVariable("isUndelete", ApexTypeInfo.BOOLEAN))
        .put("isafter", new TriggerVariable("isAfter", ApexTypeInfo.BOOLEAN))
        .put("isbefore", new TriggerVariable("isBefore", ApexTypeInfo.BOOLEAN))
        .put("size", new TriggerVariable("getSize", ApexTypeInfo.INTEGER))
        .put("old", new TriggerVariable("getOld", sobjectList, CollectionTypeInfo.SOBJECT_LIST))
        .put(
            "oldmap",
            new TriggerVariable("getOldMap", idToSObjectMap, MapTypeInfo.STRING_TO_SOBJECT))
        .put("new", new TriggerVariable("getNew", sobjectList, CollectionTypeInfo.SOBJECT_LIST))
        .put(
            "newmap",
            new TriggerVariable("getNewMap", idToSObjectMap, MapTypeInfo.STRING_TO_SOBJECT))
        .build();
  }

  /**
   * Returns only an already cached table, or null if the three-argument get has not yet run for
   * this exact key.
   */
  Map<String, TriggerVariable> get(TypeInfo definingType) {
    return map.get(definingType);
  }

  public TriggerVariable get(TypeInfo definingType, TypeInfo targetType, String name) {
    assert targetType.getBasicType() == BasicType.SOBJECT : "target type not an sobject";

    TypeInfo topLevelType = TypeInfoUtil.getTopLevel(definingType);
    Map<String, TriggerVariable> variableMap = map.get(topLevelType);

    // The first lookup for a top-level type fixes its table; later calls with a different target
    // type reuse that table.
    if (variableMap == null) {
      variableMap = targetType.equals(ApexTypeInfo.SOBJECT) ? GENERIC_TABLE : create(targetType);
      map.put(topLevelType, variableMap);
    }

    // For example, a name of NewMap becomes newmap and returns the getNewMap entry; a name not in
    // the table returns null.
    return variableMap.get(name.toLowerCase());
  }
}
