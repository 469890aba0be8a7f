/*
 * Emits the C text for one offsets table per metaclass, plus the struct member and initializer
 * that point each object at its table. classes() keeps only the EClass entries of the table's
 * metaclass map, so other classifiers get no table. serializeHeaders writes one extern declaration
 * per class and serialize writes the matching definitions. Both walk the same filtered map in the
 * same order and build names through offsetsName, so declarations, definitions and the ".offsets"
 * initializers always agree. The table is read on each call, not at construction, so it should
 * already be generated (as the tests do) before serializing.
 */
package emi.xdsml.serializer.metamodel;

import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Gives every metaclass structure a table of the offsets of its fields: the table is declared in
 * metamodel.h, defined in metamodel.c, and each structure points to the table of its class.
 */
@SuppressWarnings("all")
public class OffsetsTableStrategy implements IStrategy {
  /**
   * Shared metaclass table; this strategy only reads it.
   */
  private final MetamodelTable table;

  public OffsetsTableStrategy(final MetamodelTable table) {
    this.table = table;
  }

  /**
   * A lazy filtered view: each iteration re-filters the map as it is then, so headers and
   * definitions list the same classes in the same order while the map is unchanged between the two
   * calls.
   */
  private Iterable<Map.Entry<EClassifier, Metaclass>> classes() {
    final Function1<Map.Entry<EClassifier, Metaclass>, Boolean> _function = (Map.Entry<EClassifier, Metaclass> it) -> {
      return Boolean.valueOf((it.getKey() instanceof EClass));
    };
    return IterableExtensions.<Map.Entry<EClassifier, Metaclass>>filter(this.table.getMetaclasses().entrySet(), _function);
  }

  /**
   * The single source of the table name; a class whose typeName is "FSM_State" gives
   * "FSM_State_Offsets", as MainTest expects.
   */
  private String offsetsName(final EClass eClass) {
    StringConcatenation _builder = new StringConcatenation();
    String _typeName = SerializerExtensions.typeName(eClass);
    _builder.append(_typeName);
    _builder.append("_Offsets");
    return _builder.toString();
  }

  @Override
  public String serializeHeaders() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("/**");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("* Offsets tables of the ");
    String _languageName = SerializerExtensions.getLanguageName();
    // The second argument is the indentation StringConcatenation puts on any line that follows a
    // line break inside the appended value.
    _builder.append(_languageName, " ");
    _builder.append(" types.");
    _builder.newLineIfNotEmpty();
    _builder.append(" ");
    _builder.append("*/");
    _builder.newLine();
    final Function1<Map.Entry<EClassifier, Metaclass>, String> _function = (Map.Entry<EClassifier, Metaclass> it) -> {
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("extern const uint32_t ");
      // This cast holds because classes() let only EClass keys through.
      String _offsetsName = this.offsetsName(((EClass) it.getKey()));
      _builder_1.append(_offsetsName);
      _builder_1.append("[];");
      return _builder_1.toString();
    };
    // One "extern const uint32_t X[];" per class; with no classes the join is empty, only the
    // comment block is written, and newLineIfNotEmpty adds no further break.
    String _join = IterableExtensions.join(IterableExtensions.<Map.Entry<EClassifier, Metaclass>, String>map(this.classes(), _function), "\n");
    _builder.append(_join);
    _builder.newLineIfNotEmpty();
    return _builder.toString();
  }

  @Override
  public String serialize() {
    // Builds one definition line for one class.
    final Function1<Map.Entry<EClassifier, Metaclass>, String> _function = (Map.Entry<EClassifier, Metaclass> it) -> {
      final EClass eClass = ((EClass) it.getKey());
      final String typeName = SerializerExtensions.typeName(eClass);
      // Only the names that are fields of the structure are kept: "id", and the attributes that
      // the ABSTRACT_ macro of their declaring class holds.
      final Function1<String, Boolean> _function_1 = (String name) -> {
        if (name.equals("id")) {
          return Boolean.valueOf(true);
        }
        // For an inherited attribute the containing class is the superclass that declares it, so
        // the check uses that class's metaclass entry and attribute map, not the current class's.
        final EStructuralFeature feature = eClass.getEStructuralFeature(name);
        final EClass container = feature.getEContainingClass();
        return Boolean.valueOf(SerializerExtensions.hasToBeSerialized(container, this.table.getMetaclasses().get(container).getAttributes().get(name)));
      };
      // Turns a member name into a C offsetof expression; "FSM_State" with "timeout" gives
      // "offsetof(FSM_State, timeout)".
      final Function1<String, String> _function_2 = (String name) -> {
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("offsetof(");
        _builder.append(typeName);
        _builder.append(", ");
        _builder.append(name);
        _builder.append(")");
        return _builder.toString();
      };
      // The names, inherited ones included, come in the table's order for this metaclass, and the
      // array entries keep that order.
      List<String> _allAttributesNames = this.table.getAllAttributesNames(it.getValue());
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("const uint32_t ");
      String _offsetsName = this.offsetsName(eClass);
      _builder.append(_offsetsName);
      _builder.append("[] = { ");
      // When the filter drops every name the result is "{  }" with two spaces, as MainTest expects
      // for FSM_StateRecord_Offsets.
      String _join = IterableExtensions.join(IterableExtensions.<String, String>map(IterableExtensions.<String>filter(_allAttributesNames, _function_1), _function_2), ", ");
      _builder.append(_join);
      _builder.append(" };");
      return _builder.toString();
    };
    StringConcatenation _builder = new StringConcatenation();
    // Definitions are joined by newlines in the order classes() gave the declarations.
    String _join = IterableExtensions.join(IterableExtensions.<Map.Entry<EClassifier, Metaclass>, String>map(this.classes(), _function), "\n");
    _builder.append(_join);
    _builder.newLineIfNotEmpty();
    return _builder.toString();
  }

  @Override
  public String addFieldsTypes(final Metaclass metaclass) {
    // The same pointer member for every metaclass; the initializers below set it.
    return "const uint32_t * offsets;";
  }

  @Override
  public String addFieldsInitializers(final EObject it) {
    // An object uses its class's table, so all instances of one class share a single table.
    return this.addFieldsInitializers(it.eClass());
  }

  @Override
  public String addFieldsInitializers(final EClass metaclass) {
    StringConcatenation _builder = new StringConcatenation();
    // The trailing comma lets the caller append more designated initializers; it gives ".offsets =
    // FSM_State_Offsets," at the start of the inline struct that ModelCallsTest checks.
    _builder.append(".offsets = ");
    String _offsetsName = this.offsetsName(metaclass);
    _builder.append(_offsetsName);
    _builder.append(",");
    return _builder.toString();
  }
}
