/*
 * Generates C source fragments for a many-valued feature whose elements are written out as
 * initializer lists. before declares a static array named after the owning object's variable and
 * the feature. inside either refers to that array or, when called with inline set, writes the same
 * elements in place as a compound literal. Each element is rendered by looking up its metaclass in
 * the table and calling inside with inline true on that metaclass's property serializers, so
 * nested lists always take the compound-literal form. type, typeForStore and defaultValue emit the
 * matching struct field and its default initializer.
 */
package emi.xdsml.serializer.metamodel.propertyserializer;

import emi.xdsml.serializer.metamodel.IStrategy;
import emi.xdsml.serializer.metamodel.Metaclass;
import emi.xdsml.serializer.metamodel.MetamodelTable;
import emi.xdsml.serializer.metamodel.store.StoreFeatureBound;
import emi.xdsml.serializer.metamodel.store.StoreType;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtend.lib.annotations.Data;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

/**
 * Value class whose equality, hash code and string form depend only on propertyName.
 */
@Data
@SuppressWarnings("all")
public class InlinePropertySerializer extends PropertySerializer {
  /**
   * Feature name looked up on every EClass or object passed in; it is also written verbatim as the
   * C field name in type and typeForStore.
   */
  private final String propertyName;

  /**
   * Emits the static array that the non-inline branch of inside refers to by name.
   */
  @Override
  public CharSequence before(final EObject e, final MetamodelTable table, final IStrategy strategy) {
    CharSequence _xblockexpression = null;
    {
      // EMF returns null for an unknown feature name, so the name must exist on the object's class
      // or the next line fails.
      final EStructuralFeature property = e.eClass().getEStructuralFeature(this.propertyName);
      final EClassifier propertyType = property.getEType();
      StringConcatenation _builder = new StringConcatenation();
      // With type name T, variable name v and feature f, the result is "static T v_f[] = {"
      // followed by the elements and "};".
      _builder.append("static ");
      String _typeName = SerializerExtensions.typeName(propertyType);
      _builder.append(_typeName);
      _builder.append(" ");
      String _variableName = SerializerExtensions.variableName(e);
      _builder.append(_variableName);
      _builder.append("_");
      String _name = property.getName();
      _builder.append(_name);
      _builder.append("[] = {");
      {
        final Object eGetValue = e.eGet(property);
        StringConcatenation _builder_1 = new StringConcatenation();
        // The sentinel is "C_" plus the upper-cased type name plus "_NULL", for example
        // "C_ITEM_NULL" for type name "Item"; it is always the last entry, so the array is never
        // empty.
        _builder_1.append("C_");
        String _upperCase = SerializerExtensions.typeName(propertyType).toUpperCase();
        _builder_1.append(_upperCase);
        _builder_1.append("_NULL");
        // The feature value is cast to an Iterable of EObjects, so the feature must hold a list of
        // objects.
        String _cInline = this.toCInline(((Iterable<EObject>) eGetValue), _builder_1.toString(), table, strategy);
        _builder.append(_cInline);
      }
      _builder.append("};");
      _builder.newLineIfNotEmpty();
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }

  /**
   * Only a many-valued feature with inline set gets a compound literal; every other case falls
   * through to the array reference below.
   */
  @Override
  public CharSequence inside(final EObject e, final MetamodelTable table, final IStrategy strategy, final boolean inline) {
    CharSequence _xifexpression = null;
    final EStructuralFeature property = e.eClass().getEStructuralFeature(this.propertyName);
    final EClassifier propertyType = property.getEType();
    CharSequence _switchResult = null;
    boolean _matched = false;
    if (property.isMany()) {
      if (inline) {
        _matched=true;
        StringConcatenation _builder = new StringConcatenation();
        _builder.append(".");
        String _name = property.getName();
        _builder.append(_name);
        _builder.append(" = (");
        String _typeName = SerializerExtensions.typeName(propertyType);
        _builder.append(_typeName);
        // Opens a C compound literal so the list can sit directly inside an enclosing initializer
        // without a separate declaration.
        _builder.append(" * []) {");
        {
          final Object eGetValue = e.eGet(property);
          StringConcatenation _builder_1 = new StringConcatenation();
          _builder_1.append("C_");
          String _upperCase = SerializerExtensions.typeName(propertyType).toUpperCase();
          _builder_1.append(_upperCase);
          _builder_1.append("_NULL");
          String _cInline = this.toCInline(((Iterable<EObject>) eGetValue), _builder_1.toString(), table, strategy);
          _builder.append(_cInline);
        }
        _builder.append("}");
        _switchResult = _builder;
      }
    }
    // Writes ".f = v_f", naming the array declared by before for the same object, so that
    // declaration has to appear earlier in the generated C.
    if (!_matched) {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append(".");
      String _name = property.getName();
      _builder.append(_name);
      _builder.append(" = ");
      String _variableName = SerializerExtensions.variableName(e);
      _builder.append(_variableName);
      _builder.append("_");
      String _name_1 = property.getName();
      _builder.append(_name_1);
      _switchResult = _builder;
    }
    _xifexpression = _switchResult;
    return _xifexpression;
  }

  /**
   * Joins the rendered elements and appends the terminator, for example two elements give "{a},
   * {b}, C_T_NULL" and an empty list gives just "C_T_NULL".
   */
  private String toCInline(final Iterable<EObject> l, final String lastElement, final MetamodelTable table, final IStrategy strategy) {
    StringConcatenation _builder = new StringConcatenation();
    final Function1<EObject, String> _function = (EObject element) -> {
      return this.genericToCInline(element, table, strategy);
    };
    String _join = IterableExtensions.join(IterableExtensions.<EObject, String>map(l, _function), ", ");
    _builder.append(_join);
    String _elvis = null;
    // The separator before the terminator is added only when there is at least one element, which
    // avoids a leading comma.
    boolean _isEmpty = IterableExtensions.isEmpty(l);
    if (_isEmpty) {
      _elvis = "";
    } else {
      _elvis = ", ";
    }
    _builder.append(_elvis);
    _builder.append(lastElement);
    return _builder.toString();
  }

  /**
   * Renders one element as a brace-enclosed designated initializer built from the property
   * serializers of its own metaclass.
   */
  private String genericToCInline(final EObject e, final MetamodelTable table, final IStrategy strategy) {
    String _xifexpression = null;
    List<PropertySerializer> propertySerializers = null;
    final Metaclass metaclass = table.getMetaclasses().get(e.eClass());
    // When the element's EClass has no entry in the table, no serializers are found and the method
    // returns null.
    if (metaclass != null) {
      propertySerializers = metaclass.getAllAttributes();
    }
    String _xifexpression_1 = null;
    if ((propertySerializers != null)) {
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("{");
      // The strategy's field initializers come first, followed by a space and then the
      // comma-joined property initializers.
      String _addFieldsInitializers = strategy.addFieldsInitializers(e);
      _builder.append(_addFieldsInitializers);
      _builder.append(" ");
      // OnlyInlinePropertySerializer entries are skipped because each of their methods throws.
      final Function1<PropertySerializer, Boolean> _function = (PropertySerializer element) -> {
        return Boolean.valueOf((!(element instanceof OnlyInlinePropertySerializer)));
      };
      final Function1<PropertySerializer, CharSequence> _function_1 = (PropertySerializer element) -> {
        // Nested properties are always rendered with inline true, so nested lists become compound
        // literals rather than references to static arrays.
        return element.inside(e, table, strategy, true);
      };
      String _join = IterableExtensions.join(IterableExtensions.<PropertySerializer, CharSequence>map(IterableExtensions.<PropertySerializer>filter(propertySerializers, _function), _function_1), ", ");
      _builder.append(_join);
      _builder.append("}");
      _xifexpression_1 = _builder.toString();
    }
    _xifexpression = _xifexpression_1;
    return _xifexpression;
  }

  /**
   * Builds the struct field declaration "<type> <propertyName>;" for the feature.
   */
  @Override
  public CharSequence type(final EClass e, final Metaclass attributeMetaclass) {
    CharSequence _xblockexpression = null;
    {
      final EStructuralFeature property = e.getEStructuralFeature(this.propertyName);
      final EClassifier propertyType = property.getEType();
      // Starts empty and receives a type name only for EClass and EEnum types.
      String propertyTypeName = new String();
      if (((propertyType instanceof EClass) || (propertyType instanceof EEnum))) {
        String _typeName = SerializerExtensions.typeName(propertyType);
        propertyTypeName = _typeName;
        // Class-typed fields are pointers unless the attribute's metaclass is only-inline, in
        // which case the struct is embedded by value.
        if (((propertyType instanceof EClass) && (!attributeMetaclass.isOnlyInline()))) {
          propertyTypeName = propertyTypeName.concat(" *");
        }
      }
      boolean _isMany = property.isMany();
      if (_isMany) {
        // A many-valued, non-only-inline class type named Foo becomes "Foo **", and an only-inline
        // one becomes "Foo*".
        propertyTypeName = propertyTypeName.concat("*");
      }
      StringConcatenation _builder = new StringConcatenation();
      _builder.append(propertyTypeName);
      _builder.append(" ");
      _builder.append(this.propertyName);
      _builder.append(";");
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }

  /**
   * Builds the field declaration for the store layout, where many-valued features become
   * fixed-size arrays.
   */
  @Override
  public CharSequence typeForStore(final EClass e, final Metaclass attributeMetaclass) {
    CharSequence _xblockexpression = null;
    {
      final EStructuralFeature property = e.getEStructuralFeature(this.propertyName);
      final EClassifier propertyType = property.getEType();
      String propertyTypeName = new String();
      if (((propertyType instanceof EClass) || (propertyType instanceof EEnum))) {
        String _typeName = SerializerExtensions.typeName(propertyType);
        propertyTypeName = _typeName;
        boolean _isRuntimeData = SerializerExtensions.isRuntimeData(propertyType);
        // The runtime-data part reduces to "not runtime data, or not contained", so a contained
        // runtime-data class is stored by value and every other class type that is not only-inline
        // is stored through a pointer.
        if ((((propertyType instanceof EClass) && (!attributeMetaclass.isOnlyInline())) && ((!_isRuntimeData) || (_isRuntimeData && (!SerializerExtensions.isContained(property)))))) {
          propertyTypeName = propertyTypeName.concat(" *");
        }
      }
      CharSequence _xifexpression = null;
      boolean _isMany = property.isMany();
      if (_isMany) {
        CharSequence _xblockexpression_1 = null;
        {
          // Each call on a many-valued feature registers a bound in the shared StoreType
          // collection, so this method has a side effect beyond returning text.
          final StoreFeatureBound bound = new StoreFeatureBound(property);
          StoreType.getBounds().add(bound);
          StringConcatenation _builder = new StringConcatenation();
          _builder.append(propertyTypeName);
          _builder.append(" ");
          _builder.append(this.propertyName);
          // The array length is the bound's macro name, giving for example "Foo *
          // items[<macro>];".
          _builder.append("[");
          String _boundMacroName = bound.getBoundMacroName();
          _builder.append(_boundMacroName);
          _builder.append("];");
          _xblockexpression_1 = _builder;
        }
        _xifexpression = _xblockexpression_1;
      } else {
        StringConcatenation _builder = new StringConcatenation();
        _builder.append(propertyTypeName);
        _builder.append(" ");
        _builder.append(this.propertyName);
        _builder.append(";");
        _xifexpression = _builder;
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }

  /**
   * Many-valued fields default to "NULL" and all others to "0", each as a designated initializer
   * on the feature name.
   */
  @Override
  public CharSequence defaultValue(final EClass e) {
    CharSequence _xblockexpression = null;
    {
      final EStructuralFeature property = e.getEStructuralFeature(this.propertyName);
      CharSequence _xifexpression = null;
      boolean _isMany = property.isMany();
      if (_isMany) {
        StringConcatenation _builder = new StringConcatenation();
        _builder.append(".");
        String _name = property.getName();
        _builder.append(_name);
        _builder.append(" = NULL");
        _xifexpression = _builder;
      } else {
        StringConcatenation _builder_1 = new StringConcatenation();
        _builder_1.append(".");
        String _name_1 = property.getName();
        _builder_1.append(_name_1);
        _builder_1.append(" = 0");
        _xifexpression = _builder_1;
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }

  /**
   * The name is stored as given; it is resolved against a class only when a serializing method
   * runs.
   */
  public InlinePropertySerializer(final String propertyName) {
    super();
    this.propertyName = propertyName;
  }

  @Override
  @Pure
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses the usual prime-31 combination over the single field, with 0 for a null name.
    result = prime * result + ((this.propertyName== null) ? 0 : this.propertyName.hashCode());
    return result;
  }

  @Override
  @Pure
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison, so instances of a subclass never compare equal to instances of this
    // class.
    if (getClass() != obj.getClass())
      return false;
    InlinePropertySerializer other = (InlinePropertySerializer) obj;
    if (this.propertyName == null) {
      if (other.propertyName != null)
        return false;
    } else if (!this.propertyName.equals(other.propertyName))
      return false;
    return true;
  }

  @Override
  @Pure
  public String toString() {
    return new ToStringBuilder(this)
      .addAllFields()
      .toString();
  }

  @Pure
  public String getPropertyName() {
    return this.propertyName;
  }
}
