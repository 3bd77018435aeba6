/*
 * Scores how far one Apex type is from another for assignment and overload choice. A score of 0
 * means exact, a larger positive score means a costlier conversion, and -1 means not assignable.
 * getDistance handles equal and null inputs first. Otherwise CalculateDistanceInputTypeVisitor
 * picks a visitor for the input's kind, which is given this Distance and the source file and then
 * visits the target. Those visitors call back into getDistance for element, key, argument and
 * parent types, and map Java-backed types to Apex types through JavaTypeInfoUtil. The per-argument
 * arrays feed isCloser, and canAssign and getCommonType reuse the same scores.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.AuraComponentTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InjectedStaticOnlyTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.RootTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

import java.util.List;
import java.util.Map;

public class Distance {
  /**
   * Shared instance built on JavaTypeInfoUtil.get(); the package-private constructor below lets a
   * different util be supplied instead.
   */
  private static final Distance INSTANCE = new Distance();
  /**
   * Converts Java classes to boxed classes and to Apex TypeInfo, for the Java/Apex helpers and
   * isJavaTypeAssignableToClass.
   */
  private final JavaTypeInfoUtil util;

  private Distance() {
    this(JavaTypeInfoUtil.get());
  }

  Distance(JavaTypeInfoUtil util) {
    this.util = util;
  }

  public static Distance get() {
    return INSTANCE;
  }

  /**
   * Both lists must have the same length, which only the assert checks. The method returns null as
   * soon as one pair is negative, so null means no match, and empty lists give an empty array.
   * Example: inputs [Integer, String] against targets [Long, Id] give [2, 1] from the scalar
   * rules.
   */
  public int[] getDistance(SourceFile source, List<TypeInfo> inputs, List<TypeInfo> targets) {
    assert inputs.size() == targets.size();

    int[] distances = new int[inputs.size()];
    for (int i = 0; i < inputs.size(); i++) {
      distances[i] = getDistance(source, inputs.get(i), targets.get(i));
      if (distances[i] < 0) {
        return null;
      }
    }
    return distances;
  }

  /**
   * A negative result means left is closer, judged by the sum of the array. Example: [2,1] against
   * [0,4] gives 3 - 4 = -1, so left wins. Two nulls tie at 0, and a null right loses to any left.
   * Left may be null only when right is also null.
   */
  public int isCloser(int[] left, int[] right) {
    if (left == null && right == null) {
      return 0;
    }
    assert left != null;
    if (right == null) {
      return -1;
    }

    assert left.length == right.length;
    int leftDistance = 0;
    int rightDistance = 0;
    for (int i = 0; i < left.length; i++) {
      leftDistance += left[i];
      rightDistance += right[i];
    }

    return leftDistance - rightDistance;
  }

  public TypeInfo getCommonType(SymbolResolver symbols, TypeInfo left, TypeInfo right) {
    // The source file of the type currently being resolved decides version-dependent rules such as
    // Decimal to Double.
    SourceFile source = symbols.types().current().getSourceFile();
    return getCommonType(source, left, right);
  }

  /**
   * Finds a type both operands convert to. Equal types give themselves, and any mix of String and
   * Id gives Id. Otherwise the target of whichever direction scores non-negative wins, and null
   * means neither converts. Example: Integer with Long scores getDistance(Integer, Long) = 2, so
   * the result is Long.
   */
  TypeInfo getCommonType(SourceFile source, TypeInfo left, TypeInfo right) {
    if (left.equals(right)) {
      return left;
    } else if ((left.equals(ApexTypeInfo.STRING) || left.equals(ApexTypeInfo.ID))
        && (right.equals(ApexTypeInfo.STRING) || right.equals(ApexTypeInfo.ID))) {
      return ApexTypeInfo.ID;
    } else if (getDistance(source, left, right) >= 0) {
      return right;
    } else if (getDistance(source, right, left) >= 0) {
      return left;
    } else {
      return null;
    }
  }

  public boolean canAssign(SymbolResolver symbols, TypeInfo input, TypeInfo target) {
    SourceFile source = symbols.types().current().getSourceFile();
    return canAssign(source, input, target);
  }

  public boolean canAssign(SourceFile source, TypeInfo input, TypeInfo target) {
    // Decimal to Double counts as assignable here even where the scalar rules give -1, which
    // happens when the source is null or its version is V152 or later.
    return (target.equals(ApexTypeInfo.DOUBLE) && input.equals(ApexTypeInfo.DECIMAL))
        || getDistance(source, input, target) >= 0;
  }

  public int getDistance(SymbolResolver symbols, TypeInfo input, TypeInfo target) {
    SourceFile source = symbols.types().current().getSourceFile();
    return getDistance(source, input, target);
  }

  /**
   * Any negative result means not assignable. The null type scores 0 against every target, just
   * like identical types.
   */
  public int getDistance(SourceFile source, TypeInfo input, TypeInfo target) {
    if (input.equals(target)) {
      return 0;
    }

    if (input.equals(InternalTypeInfo.NULL)) {
      return 0;
    }

    // A fresh visitor is built on each call, and both injections must happen before the target is
    // visited, because the visitor methods read the distance and source fields.
    SecondaryDistanceTypeInfoVisitor innerVisitor = input.accept(CalculateDistanceInputTypeVisitor.INSTANCE);
    innerVisitor.inject(this);
    innerVisitor.inject(source);

    return target.accept(innerVisitor);
  }

  /**
   * Boxes the input's Java class and maps it to an Apex type, then scores that type against the
   * target. When no Apex type is produced, the result is -1.
   */
  private int getDistanceJavaToApex(
      SourceFile source, JavaTypeInfo javaInput, TypeInfo apexTarget) {
    TypeInfo apexInput = util.fromJavaType(util.getBoxedType(javaInput.getJavaType()), true);
    return apexInput == null ? -1 : getDistance(source, apexInput, apexTarget);
  }

  /**
   * Mirror of getDistanceJavaToApex: the Java target is boxed and mapped, and the Apex input is
   * scored against it.
   */
  private int getDistanceApexToJava(
      SourceFile source, TypeInfo apexInput, JavaTypeInfo javaTarget) {
    TypeInfo apexTarget = util.fromJavaType(util.getBoxedType(javaTarget.getJavaType()), true);
    return apexTarget == null ? -1 : getDistance(source, apexInput, apexTarget);
  }

  /**
   * True when the boxed class of typeInfo is the same as, or a supertype of, the boxed clazz.
   */
  private boolean isJavaTypeAssignableToClass(JavaTypeInfo typeInfo, Class<?> clazz) {
    return util.getBoxedType(typeInfo.getJavaType()).isAssignableFrom(util.getBoxedType(clazz));
  }

  /**
   * For an interface target, each interface of input is tried in order and the first non-negative
   * score is returned, which need not be the lowest. Otherwise, or when none match, the supertype
   * is scored, and -1 is returned when there is none. No cost is added per level, so a class whose
   * supertype equals the target scores 0.
   */
  private Integer ancestry(SourceFile source, TypeInfo input, TypeInfo target) {
    if (target.getUnitType() == UnitType.INTERFACE) {
      for (TypeInfo ti : input.parents().interfaces()) {
        int dist = getDistance(source, ti, target);
        if (dist >= 0) {
          return dist;
        }
      }
    }

    return input.parents().superType() == null
        ? -1
        : getDistance(source, input.parents().superType(), target);
  }

  /**
   * Stateless singleton that maps the input type's kind to the visitor holding that kind's
   * conversion rules.
   */
  private static class CalculateDistanceInputTypeVisitor
      implements TypeInfoVisitor<SecondaryDistanceTypeInfoVisitor> {
    private static final CalculateDistanceInputTypeVisitor INSTANCE =
        new CalculateDistanceInputTypeVisitor();

    private CalculateDistanceInputTypeVisitor() {}

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(RootTypeInfo type) {
      return new InputRootVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(StandardTypeInfo type) {
      return new InputStandardVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(CollectionTypeInfo type) {
      return new InputCollectionVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(MapTypeInfo type) {
      return new InputMapVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(ScalarTypeInfo type) {
      return new InputScalarVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(ModifierOrAnnotationTypeInfo type) {
      return new InputAnnotationVisitor();
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(GenericTypeInfo type) {
      return new InputGenericTypeVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(SObjectTypeInfo type) {
      return new InputSObjectVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(InternalTypeInfo type) {
      return new InputInternalTypeVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(JavaTypeInfo type) {
      return new InputJavaTypeVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(AuraComponentTypeInfo type) {
      return new AuraComponentTypeVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(VfComponentTypeInfo type) {
      return new VfComponentTypeVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(FlowInterviewTypeInfo type) {
      return new FlowInterviewTypeVisitor(type);
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(ArgumentTypeInfo type) {
      return new ArgumentTypeInfoVisitor();
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(UnresolvedTypeInfo type) {
      return new UnresolvedTypeVisitor();
    }

    @Override
    public SecondaryDistanceTypeInfoVisitor visit(InjectedStaticOnlyTypeInfo type) {
      return new InjectedStaticOnlyTypeVisitor();
    }
  }

  /**
   * By default every target kind scores -1 except RootTypeInfo, which scores 1, so any input
   * without its own root rule reaches the root at cost 1. The last three overrides are final, so
   * argument, unresolved and injected-static-only targets never match any input.
   */
  private abstract static class SecondaryDistanceTypeInfoVisitor
      implements TypeInfoVisitor<Integer> {
    protected SourceFile source;
    protected Distance distance;

    SecondaryDistanceTypeInfoVisitor() {}

    void inject(SourceFile source) {
      this.source = source;
    }

    void inject(Distance visitor) {
      this.distance = visitor;
    }

    @Override
    public Integer visit(RootTypeInfo type) {
      return 1;
    }

    @Override
    public Integer visit(StandardTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(CollectionTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(MapTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(GenericTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(ScalarTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(ModifierOrAnnotationTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(SObjectTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(InternalTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(JavaTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(AuraComponentTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(VfComponentTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(FlowInterviewTypeInfo type) {
      return -1;
    }

    @Override
    public final Integer visit(ArgumentTypeInfo type) {
      return -1;
    }

    @Override
    public final Integer visit(UnresolvedTypeInfo type) {
      return -1;
    }

    @Override
    public final Integer visit(InjectedStaticOnlyTypeInfo type) {
      return -1;
    }
  }

  /**
   * A root input matches only the root itself (0) or a Java target through mapping.
   */
  private static class InputRootVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final RootTypeInfo inputType;

    InputRootVisitor(RootTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(RootTypeInfo target) {
      return 0;
    }

    @Override
    public Integer visit(JavaTypeInfo target) {
      return distance.getDistanceApexToJava(source, inputType, target);
    }
  }

  private static class InputStandardVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final StandardTypeInfo inputType;

    InputStandardVisitor(StandardTypeInfo inputType) {
      this.inputType = inputType;
    }

    /**
     * Internal, standard and generic targets are all scored by walking the input's interfaces and
     * supertypes.
     */
    @Override
    public Integer visit(InternalTypeInfo target) {
      return distance.ancestry(source, inputType, target);
    }

    @Override
    public Integer visit(StandardTypeInfo target) {
      return distance.ancestry(source, inputType, target);
    }

    @Override
    public Integer visit(GenericTypeInfo target) {
      return distance.ancestry(source, inputType, target);
    }

    @Override
    public Integer visit(JavaTypeInfo target) {
      return distance.getDistanceApexToJava(source, inputType, target);
    }
  }

  private static class InputGenericTypeVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final GenericTypeInfo inputType;

    InputGenericTypeVisitor(GenericTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(StandardTypeInfo target) {
      return distance.ancestry(source, inputType, target);
    }

    @Override
    public Integer visit(GenericTypeInfo target) {
      // The whole generic input is scored against the target's base type, not the input's own base
      // type.
      int typeDistance = distance.getDistance(source, inputType, target.getType());
      if (typeDistance < 0) {
        return typeDistance;
      }

      // Each type argument must score exactly 0, so the result is 0 whatever typeDistance was.
      // Example: argument scores [0, 2] give -1, and empty argument lists pass as an empty array.
      int[] typeArgumentDistances =
          distance.getDistance(source, inputType.getArgumentTypes(), target.getArgumentTypes());
      // A null result means some type argument is not assignable at all
      if (typeArgumentDistances == null) {
        return -1;
      }
      for (int d : typeArgumentDistances) {
        if (d != 0) {
          return -1;
        }
      }
      return 0;
    }
  }

  private static class InputMapVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final MapTypeInfo inputType;

    InputMapVisitor(MapTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(MapTypeInfo target) {
      // Example: Map<String,Integer> to Map<String,Long> has key score 0 and value score 2, so it
      // scores 2. Map<Id,X> to Map<String,X> has key score 1 and fails.
      int key = distance.getDistance(source, inputType.getKeyType(), target.getKeyType());
      if (key != 0) {
        // Require exact match for keys
        return -1;
      }

      return distance.getDistance(source, inputType.getValueType(), target.getValueType());
    }

    @Override
    public Integer visit(JavaTypeInfo target) {
      return distance.getDistanceApexToJava(source, inputType, target);
    }
  }

  private static class InputCollectionVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final CollectionTypeInfo inputType;

    InputCollectionVisitor(CollectionTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(ScalarTypeInfo target) {
      // List<sObject> and List<List<sObject>>
      if (SObjectTypeInfoUtil.isGenericSObjectList(inputType)) {
        // The generic-list check runs first, so a list passing it never reaches the concrete case.
        return 1;
      }

      // List<Account> to List<sObject>
      if (SObjectTypeInfoUtil.isConcreteSObjectList(inputType)) {
        return 2;
      }

      // Scalars must be Lists and must be assignable
      return -1;
    }

    @Override
    public Integer visit(SObjectTypeInfo target) {
      // List<sObject> to sObject
      if (SObjectTypeInfoUtil.isGenericSObjectList(inputType)) {
        return 2;
      }

      // List<Account> to Account
      if (SObjectTypeInfoUtil.isConcreteSObjectList(inputType)
          && CollectionTypeInfoUtil.getElementType(inputType) == target) {
        return 1;
      }

      // Scalars must be Lists and must be assignable
      return -1;
    }

    @Override
    public Integer visit(CollectionTypeInfo target) {
      // Lists and sets never convert into each other.
      if (inputType.getBasicType() != target.getBasicType()) {
        return -1;
      }

      int elementDepth =
          distance.getDistance(source, inputType.getElementType(), target.getElementType());
      // Lists pass the element score through, so List<Integer> to List<Long> scores 2. Other
      // collections need an exact element match.
      if (inputType.getBasicType() == BasicType.LIST) {
        return elementDepth;
      } else {
        return elementDepth == 0 ? 0 : -1;
      }
    }
  }

  private static class InputScalarVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final ScalarTypeInfo inputType;

    InputScalarVisitor(ScalarTypeInfo inputType) {
      this.inputType = inputType;
    }

    /**
     * False for a null source. True only for source versions below V152.
     */
    private static boolean allowDownCastingOfDecimal(SourceFile source) {
      return source != null && !source.getVersion().isGreaterThanOrEqual(Version.V152);
    }

    /**
     * Lower scores mark closer widenings, so isCloser prefers a Long overload (2) over a Decimal
     * one (3) for an Integer argument. Id and String convert into each other at cost 1, because
     * identical types were already scored 0 earlier.
     */
    @Override
    public Integer visit(ScalarTypeInfo target) {
      if (target.getBasicType() == BasicType.ID || target.getBasicType() == BasicType.STRING) {
        if (inputType.getBasicType() == BasicType.ID
            || inputType.getBasicType() == BasicType.STRING) {
          return 1;
        }

        return -1;
      }

      if (target.getBasicType() == BasicType.DECIMAL) {
        if (inputType.getBasicType() == BasicType.INTEGER) {
          return 3;
        }

        if (inputType.getBasicType() == BasicType.LONG) {
          return 2;
        }

        if (inputType.getBasicType() == BasicType.DOUBLE) {
          return 1;
        }

        return -1;
      }

      if (target.getBasicType() == BasicType.DOUBLE) {
        // For older sources Decimal may narrow to Double at 2, and Integer and Long shift up to 4
        // and 3 so that they still rank behind it.
        if (allowDownCastingOfDecimal(source)) {
          if (inputType.getBasicType() == BasicType.INTEGER) {
            return 4;
          }

          if (inputType.getBasicType() == BasicType.LONG) {
            return 3;
          }

          if (inputType.getBasicType() == BasicType.DECIMAL) {
            return 2;
          }

          return -1;
        }

        if (inputType.getBasicType() == BasicType.INTEGER) {
          return 2;
        }

        if (inputType.getBasicType() == BasicType.LONG) {
          return 1;
        }

        return -1;
      }

      if (target.getBasicType() == BasicType.LONG) {
        if (inputType.getBasicType() == BasicType.INTEGER) {
          return 2;
        }

        return -1;
      }

      if (target.getBasicType() == BasicType.DATE_TIME) {
        if (inputType.getBasicType() == BasicType.DATE) {
          return 2;
        }

        return -1;
      }

      return -1;
    }

    @Override
    public Integer visit(SObjectTypeInfo target) {
      // Only the generic SObject scalar converts to a specific sObject type.
      if (inputType.getBasicType() == BasicType.SOBJECT) {
        return 1;
      }

      return -1;
    }

    @Override
    public Integer visit(JavaTypeInfo target) {
      // An Id input scores 1 against any Java target whose Apex form is assignable to String.
      // Other inputs go through the general mapping.
      if (inputType.equals(ApexTypeInfo.ID)
          && distance.getDistanceJavaToApex(source, target, ApexTypeInfo.STRING) >= 0) {
        return 1;
      }
      return distance.getDistanceApexToJava(source, inputType, target);
    }

    @Override
    public Integer visit(CollectionTypeInfo target) {
      // Scores 1 when the scalar's basic type equals the collection's basic type.
      return target.getBasicType() == inputType.getBasicType() ? 1 : -1;
    }
  }

  /**
   * No overrides, so annotation inputs reach only the root, at cost 1.
   */
  private static class InputAnnotationVisitor extends SecondaryDistanceTypeInfoVisitor {}

  private static class InputSObjectVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final SObjectTypeInfo inputType;

    InputSObjectVisitor(SObjectTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(ScalarTypeInfo target) {
      // A specific sObject widens to the generic SObject scalar at cost 1. Between sObject types
      // only equal ones match.
      return target.getBasicType() == BasicType.SOBJECT ? 1 : -1;
    }

    @Override
    public Integer visit(SObjectTypeInfo target) {
      return this.inputType.equals(target) ? 0 : -1;
    }
  }

  private static class InputInternalTypeVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final InternalTypeInfo inputType;

    InputInternalTypeVisitor(InternalTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(StandardTypeInfo target) {
      return distance.ancestry(source, inputType, target);
    }

    @Override
    public Integer visit(SObjectTypeInfo target) {
      // An internal input matches an sObject target only when they are equal.
      return target.equals(inputType) ? 0 : -1;
    }
  }

  private static class InputJavaTypeVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final JavaTypeInfo inputType;

    public InputJavaTypeVisitor(JavaTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(RootTypeInfo target) {
      int dist = distance.getDistanceJavaToApex(source, inputType, target);
      // Never negative: when the mapped type cannot reach the root, the score falls back to 1.
      return dist >= 0 ? dist : 1;
    }

    @Override
    public Integer visit(StandardTypeInfo target) {
      return distance.getDistanceJavaToApex(source, inputType, target);
    }

    @Override
    public Integer visit(ScalarTypeInfo target) {
      // Scores 1 when the Java type's Apex form reaches String, without comparing it with a direct
      // Id score.
      if (target.equals(ApexTypeInfo.ID)
          && distance.getDistanceJavaToApex(source, inputType, ApexTypeInfo.STRING) >= 0) {
        return 1; // TODO we probably want get dist for both and choose min
      }
      return distance.getDistanceJavaToApex(source, inputType, target);
    }

    @Override
    public Integer visit(CollectionTypeInfo target) {
      // For a List or Set target, a Java type passing the assignability check against
      // java.util.List scores 1. Otherwise the mapped type is scored against the target's base
      // type, so element types are not checked.
      if (target.getType().equals(ApexTypeInfo.LIST)
          && distance.isJavaTypeAssignableToClass(inputType, List.class)) {
        return 1;
      } else if (target.getType().equals(ApexTypeInfo.SET)
          && distance.isJavaTypeAssignableToClass(inputType, List.class)) {
        return 1;
      }

      return distance.getDistanceJavaToApex(source, inputType, target.getType());
    }

    @Override
    public Integer visit(MapTypeInfo target) {
      // A Java type passing the check against java.util.Map scores 1 for any Map target, whatever
      // its key and value types.
      if (distance.isJavaTypeAssignableToClass(inputType, Map.class)) {
        return 1;
      }

      return distance.getDistanceJavaToApex(source, inputType, target);
    }

    @Override
    public Integer visit(JavaTypeInfo target) {
      // TODO better distancing to a Java type
      if (distance.isJavaTypeAssignableToClass(target, inputType.getJavaType())) {
        return 1;
      }

      return distance.ancestry(source, inputType, target);
    }
  }

  private static class AuraComponentTypeVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final AuraComponentTypeInfo inputType;

    public AuraComponentTypeVisitor(AuraComponentTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(AuraComponentTypeInfo target) {
      // Scores 1 when the target is an ancestor of the input; equal components already scored 0 in
      // getDistance.
      return target.isAncestorOf(inputType) ? 1 : -1;
    }
  }

  private static class VfComponentTypeVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final VfComponentTypeInfo inputType;

    public VfComponentTypeVisitor(VfComponentTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(StandardTypeInfo target) {
      // Only the direct supertype matches; no deeper parents are walked.
      return inputType.parents().superType().equals(target) ? 1 : -1;
    }

    @Override
    public Integer visit(InternalTypeInfo target) {
      return inputType.parents().superType().equals(target) ? 1 : -1;
    }

    @Override
    public Integer visit(JavaTypeInfo target) {
      // Java targets are scored through the Apex-to-Java mapping.
      return distance.getDistanceApexToJava(source, inputType, target);
    }
  }

  private static class FlowInterviewTypeVisitor extends SecondaryDistanceTypeInfoVisitor {
    private final FlowInterviewTypeInfo inputType;

    public FlowInterviewTypeVisitor(FlowInterviewTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(StandardTypeInfo target) {
      // A flow interview matches only its direct supertype, and has no Java-target rule.
      return inputType.parents().superType().equals(target) ? 1 : -1;
    }

    @Override
    public Integer visit(InternalTypeInfo target) {
      return inputType.parents().superType().equals(target) ? 1 : -1;
    }
  }

  /**
   * Argument, unresolved and injected-static-only inputs keep every default, so they score 1
   * against the root and -1 against every other target.
   */
  private static class ArgumentTypeInfoVisitor extends SecondaryDistanceTypeInfoVisitor {}

  private static class UnresolvedTypeVisitor extends SecondaryDistanceTypeInfoVisitor {}

  private static class InjectedStaticOnlyTypeVisitor extends SecondaryDistanceTypeInfoVisitor {}
}
