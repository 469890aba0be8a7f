/*
 * Generates C source fragments for one named structural feature of an EMF model. For the metaclass
 * it produces a struct field declaration (type, typeForStore) and a zero or NULL default
 * initializer (defaultValue); for a model object it produces a designated initializer (inside)
 * plus any array declaration that initializer needs (before). Each method looks the feature up by
 * name on the given class. Every method except defaultValue takes the feature's type from getType,
 * so a non-null simplified type replaces the declared one there. For a many-valued feature, before
 * declares a static array named from the object's variable name and the feature name, and inside
 * with inline false refers to that same name, so the before output must come earlier in the
 * generated C. typeForStore also adds a bound to the collection returned by StoreType.getBounds().
 */
package emi.xdsml.serializer.metamodel.propertyserializer;

import com.google.common.base.Objects;

import emi.xdsml.serializer.metamodel.IStrategy;
import emi.xdsml.serializer.metamodel.Metaclass;
import emi.xdsml.serializer.metamodel.MetamodelTable;
import emi.xdsml.serializer.metamodel.store.StoreFeatureBound;
import emi.xdsml.serializer.metamodel.store.StoreType;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtend.lib.annotations.Data;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

/**
 * Serializer configured by a feature name and an optional replacement type. Equality, hash code
 * and string form all depend on both fields, so two instances with the same name and type compare
 * equal.
 */
@Data
@SuppressWarnings("all")
/**
 * A default property serializer.
 */
public class DefaultPropertySerializer extends PropertySerializer {
  /**
   * Looked up with getEStructuralFeature on every call; if the class has no feature of this name,
   * the lookup yields null and the first dereference of the feature throws a NullPointerException.
   */
  private final String propertyName;
  
  /**
   * When non-null, overrides the feature's declared type in every method except defaultValue; null
   * means the declared EType is used.
   */
  private final EClassifier simplifiedPropertyType;
  
  /**
   * Returns the override type if it is set, otherwise the feature's own EType; the feature is not
   * dereferenced when the override is set.
   */
  public EClassifier getType(final EStructuralFeature property) {
    EClassifier _xifexpression = null;
    boolean _notEquals = (!Objects.equal(this.simplifiedPropertyType, null));
    if (_notEquals) {
      _xifexpression = this.simplifiedPropertyType;
    }
    else {
      _xifexpression = property.getEType();
    }
    return _xifexpression;
  }
  
  /**
   * Element type name for the array pointers in before and inside. EEnum is a subtype of
   * EDataType, so enums also take the typeNameToC branch here, unlike in type, where enums are
   * matched first and use typeName. Classes fall through to typeName.
   */
  private CharSequence getTypeName(final EStructuralFeature property) {
    CharSequence _switchResult = null;
    final EClassifier propertyType = this.getType(property);
    boolean matched = false;
    if (!matched) {
      if (propertyType instanceof EDataType) {
        matched=true;
        StringConcatenation _builder = new StringConcatenation();
        String _typeNameToC = SerializerExtensions.typeNameToC(((EDataType)propertyType));
        _builder.append(_typeNameToC);
        _switchResult = _builder;
      }
    }
    if (!matched) {
      matched=true;
      StringConcatenation _builder = new StringConcatenation();
      String _typeName = SerializerExtensions.typeName(propertyType);
      _builder.append(_typeName);
      _switchResult = _builder;
    }
    return _switchResult;
  }
  
  /**
   * Returns an empty string for single-valued features; only many-valued ones need storage
   * declared outside the struct initializer.
   */
  public CharSequence before(final EObject e, final MetamodelTable table, final IStrategy strategy) {
    CharSequence _xblockexpression = null;
    {
      final EStructuralFeature property = e.eClass().getEStructuralFeature(this.propertyName);
      final EClassifier propertyType = this.getType(property);
      CharSequence _xifexpression = null;
      boolean _isMany = property.isMany();
      if (_isMany) {
        // With element name T, variable name n and feature items, this yields "static T *
        // n_items[] = {…};" plus a newline, where the cast prefix given to each element comes from
        // typeName rather than getTypeName.
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("static ");
        CharSequence _typeName = this.getTypeName(property);
        _builder.append(_typeName);
        _builder.append(" * ");
        String _variableName = SerializerExtensions.variableName(e);
        _builder.append(_variableName);
        _builder.append("_");
        String _name = property.getName();
        _builder.append(_name);
        _builder.append("[] = {");
        // The many-valued eGet result is cast to Iterable, and toC renders the element list using
        // the "(T*)" prefix built next.
        Object _eGet = e.eGet(property);
        StringConcatenation _builder_1 = new StringConcatenation();
        _builder_1.append("(");
        String _typeName_1 = SerializerExtensions.typeName(propertyType);
        _builder_1.append(_typeName_1);
        _builder_1.append("*)");
        CharSequence _c = SerializerExtensions.toC(((Iterable) _eGet), _builder_1.toString());
        _builder.append(_c);
        _builder.append("};");
        _builder.newLineIfNotEmpty();
        _xifexpression = _builder;
      } else {
        _xifexpression = "";
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * Builds ".name = value" for a designated C initializer; the value text depends on multiplicity,
   * inline mode and the feature's type.
   */
  public CharSequence inside(final EObject e, final MetamodelTable table, final IStrategy strategy, final boolean inline) {
    CharSequence _xblockexpression = null;
    {
      final EStructuralFeature property = e.eClass().getEStructuralFeature(this.propertyName);
      final EClassifier propertyType = this.getType(property);
      StringConcatenation _builder = new StringConcatenation();
      _builder.append(".");
      String _name = property.getName();
      _builder.append(_name);
      _builder.append(" = ");
      CharSequence _xifexpression = null;
      boolean _isMany = property.isMany();
      // When inline is true, the values are placed in a compound literal "(T * []) {…}". Otherwise
      // the value is the name of the static array declared by before, built the same way (variable
      // name, underscore, feature name), so the two methods must stay in agreement.
      if (_isMany) {
        CharSequence _xifexpression_1 = null;
        if (inline) {
          StringConcatenation _builder_1 = new StringConcatenation();
          _builder_1.append("(");
          CharSequence _typeName = this.getTypeName(property);
          _builder_1.append(_typeName);
          _builder_1.append(" * []) {");
          Object _eGet = e.eGet(property);
          StringConcatenation _builder_2 = new StringConcatenation();
          _builder_2.append("(");
          String _typeName_1 = SerializerExtensions.typeName(propertyType);
          _builder_2.append(_typeName_1);
          _builder_2.append("*)");
          CharSequence _c = SerializerExtensions.toC(((Iterable) _eGet), _builder_2.toString());
          _builder_1.append(_c);
          _builder_1.append("}");
          _xifexpression_1 = _builder_1;
        } else {
          StringConcatenation _builder_3 = new StringConcatenation();
          String _variableName = SerializerExtensions.variableName(e);
          _builder_3.append(_variableName);
          _builder_3.append("_");
          String _name_1 = property.getName();
          _builder_3.append(_name_1);
          _xifexpression_1 = _builder_3;
        }
        _xifexpression = _xifexpression_1;
      } else {
        CharSequence _xifexpression_2 = null;
        // A single-valued class-typed feature is rendered by variableRef as a reference to the
        // target object, with an optional cast prefix.
        if ((propertyType instanceof EClass)) {
          String _xblockexpression_1 = null;
          {
            Object _eGet = e.eGet(property);
            final EObject v = ((EObject) _eGet);
            String _xifexpression_3 = null;
            // The cast "(T*)" to the declared type is added only when the value is non-null and
            // its actual class differs from that type, such as a subclass instance held in a
            // superclass-typed reference. A null value or an exact class match gets an empty
            // prefix.
            if (((!Objects.equal(v, null)) && (!Objects.equal(v.eClass(), propertyType)))) {
              StringConcatenation _builder_4 = new StringConcatenation();
              _builder_4.append("(");
              String _typeName_2 = SerializerExtensions.typeName(propertyType);
              _builder_4.append(_typeName_2);
              _builder_4.append("*)");
              _xifexpression_3 = _builder_4.toString();
            } else {
              _xifexpression_3 = "";
            }
            _xblockexpression_1 = SerializerExtensions.variableRef(v, _xifexpression_3);
          }
          _xifexpression_2 = _xblockexpression_1;
        } else {
          CharSequence _xifexpression_3 = null;
          // For attributes, values whose instance class is String go through toCString, and every
          // other value goes through dataToC.
          final Class<?> instanceClass = propertyType.getInstanceClass();
          boolean _equals = Objects.equal(instanceClass, String.class);
          if (_equals) {
            Object _eGet_1 = e.eGet(property);
            _xifexpression_3 = SerializerExtensions.toCString(((String) _eGet_1));
          } else {
            _xifexpression_3 = SerializerExtensions.dataToC(e.eGet(property));
          }
          _xifexpression_2 = _xifexpression_3;
        }
        _xifexpression = _xifexpression_2;
      }
      _builder.append(_xifexpression);
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Builds the struct field declaration "type name;". Classes and enums use typeName, and " *" is
   * appended for classes unless the attribute metaclass is only inline, in which case the struct
   * is held by value. String becomes "char *", and other data types use typeNameToC.
   */
  public CharSequence type(final EClass e, final Metaclass attributeMetaclass) {
    CharSequence _xblockexpression = null;
    {
      final EStructuralFeature property = e.getEStructuralFeature(this.propertyName);
      final EClassifier propertyType = this.getType(property);
      String propertyTypeName = new String();
      boolean _matched = false;
      boolean _matched_1 = false;
      if (propertyType instanceof EClass) {
        _matched_1=true;
      }
      if (!_matched_1) {
        if (propertyType instanceof EEnum) {
          _matched_1=true;
        }
      }
      if (_matched_1) {
        _matched=true;
        propertyTypeName = SerializerExtensions.typeName(propertyType);
        if (((propertyType instanceof EClass) && (!attributeMetaclass.isOnlyInline()))) {
          String _propertyTypeName = propertyTypeName;
          propertyTypeName = _propertyTypeName.concat(" *");
        }
      }
      if (!_matched) {
        final Class<?> instanceClass = propertyType.getInstanceClass();
        boolean _equals = Objects.equal(instanceClass, String.class);
        if (_equals) {
          _matched=true;
          propertyTypeName = "char *";
        }
        if (!_matched) {
          if (propertyType instanceof EDataType) {
            _matched=true;
            propertyTypeName = SerializerExtensions.typeNameToC(((EDataType)propertyType));
          }
        }
        if (!_matched) {
          propertyTypeName = propertyType.getName();
        }
      }
      // Many-valued features add one more pointer level. For example, a class list becomes "T **
      // name;", a String list becomes "char ** name;", and a data type named X by typeNameToC
      // becomes "X* name;".
      boolean _isMany = property.isMany();
      if (_isMany) {
        String _propertyTypeName_1 = propertyTypeName;
        propertyTypeName = _propertyTypeName_1.concat("*");
      }
      StringConcatenation _builder = new StringConcatenation();
      _builder.append(propertyTypeName);
      _builder.append(" ");
      // Writes propertyName rather than the feature's getName; the two agree because the feature
      // was found by this exact name.
      _builder.append(this.propertyName);
      _builder.append(";");
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Works like type, but for the store layout: the pointer rule also depends on runtime data and
   * containment, and many-valued features become fixed-length arrays instead of pointers.
   */
  public CharSequence typeForStore(final EClass e, final Metaclass attributeMetaclass) {
    CharSequence _xblockexpression = null;
    {
      final EStructuralFeature property = e.getEStructuralFeature(this.propertyName);
      final EClassifier propertyType = this.getType(property);
      String propertyTypeName = new String();
      boolean _matched = false;
      boolean _matched_1 = false;
      if (propertyType instanceof EClass) {
        _matched_1=true;
      }
      if (!_matched_1) {
        if (propertyType instanceof EEnum) {
          _matched_1=true;
        }
      }
      if (_matched_1) {
        _matched=true;
        propertyTypeName = SerializerExtensions.typeName(propertyType);
        boolean _isRuntimeData = SerializerExtensions.isRuntimeData(propertyType);
        // For a class that is not only inline, the nested flags reduce to: append " *" unless the
        // type is runtime data and the feature is contained. A contained runtime-data class is
        // therefore held by value, while a non-runtime class or a non-contained runtime-data
        // reference is held as a pointer.
        if (((propertyType instanceof EClass) && (!attributeMetaclass.isOnlyInline()))) {
          boolean _or = false;
          boolean _or_1 = false;
          if ((!_isRuntimeData)) {
            _or_1 = true;
          } else {
            boolean _and = false;
            if (!_isRuntimeData) {
              _and = false;
            } else {
              boolean _isContained = SerializerExtensions.isContained(property);
              _and = (_isRuntimeData && (!_isContained));
            }
            _or_1 = (_or || _and);
          }
          if (_or_1) {
            String _propertyTypeName = propertyTypeName;
            propertyTypeName = _propertyTypeName.concat(" *");
          }
        }
      }
      if (!_matched) {
        final Class<?> instanceClass = propertyType.getInstanceClass();
        boolean _equals = Objects.equal(instanceClass, String.class);
        if (_equals) {
          _matched=true;
          propertyTypeName = "char *";
        }
        if (!_matched) {
          if (propertyType instanceof EDataType) {
            _matched=true;
            propertyTypeName = SerializerExtensions.typeNameToC(((EDataType)propertyType));
          }
        }
        if (!_matched) {
          propertyTypeName = propertyType.getName();
        }
      }
      CharSequence _xifexpression = null;
      boolean _isMany = property.isMany();
      if (_isMany) {
        CharSequence _xblockexpression_1 = null;
        {
          // Each call on a many-valued feature passes a new StoreFeatureBound to add on the shared
          // bounds collection. The array length is that bound's macro name, so a feature items
          // gives "T items[M];" with M from getBoundMacroName().
          final StoreFeatureBound bound = new StoreFeatureBound(property);
          StoreType.getBounds().add(bound);
          StringConcatenation _builder = new StringConcatenation();
          _builder.append(propertyTypeName);
          _builder.append(" ");
          _builder.append(this.propertyName);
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
   * Default initializer for the struct field; it uses the declared EType directly, so the
   * simplified override has no effect here.
   */
  public CharSequence defaultValue(final EClass e) {
    CharSequence _xblockexpression = null;
    {
      final EStructuralFeature property = e.getEStructuralFeature(this.propertyName);
      final EClassifier propertyType = property.getEType();
      CharSequence _xifexpression = null;
      boolean _or = false;
      boolean _or_1 = false;
      boolean _or_2 = false;
      if ((propertyType instanceof EEnum)) {
        _or_2 = true;
      } else {
        _or_2 = (_or || (propertyType instanceof EClass));
      }
      if (_or_2) {
        _or_1 = true;
      } else {
        boolean _equals = Objects.equal(propertyType.getInstanceClass(), boolean.class);
        _or_1 = (_or || _equals);
      }
      // The chain of flags ends true when the type is an enum, a class, or has instance class
      // boolean or int.
      if (_or_1) {
        _or = true;
      } else {
        boolean _equals_1 = Objects.equal(propertyType.getInstanceClass(), int.class);
        _or = (_or_1 || _equals_1);
      }
      boolean _isMany = property.isMany();
      // Single-valued features of those kinds get "= 0". Many-valued features and all other types,
      // such as String or double, get "= NULL"; for example, a boolean flag gives ".flag = 0" and
      // a list gives ".items = NULL".
      if (!_isMany && _or) {
        StringConcatenation _builder = new StringConcatenation();
        _builder.append(".");
        String _name = property.getName();
        _builder.append(_name);
        _builder.append(" = 0");
        _xifexpression = _builder;
      } else {
        StringConcatenation _builder_1 = new StringConcatenation();
        _builder_1.append(".");
        String _name_1 = property.getName();
        _builder_1.append(_name_1);
        _builder_1.append(" = NULL");
        _xifexpression = _builder_1;
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * Combines both fields with multiplier 31, counting null as 0, so objects that are equal under
   * equals get the same hash.
   */
  @Pure
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (this.propertyName== null ? 0 : this.propertyName.hashCode());
    return prime * result + (this.simplifiedPropertyType== null ? 0 : this.simplifiedPropertyType.hashCode());
  }
  
  /**
   * Returns true only for the same runtime class with an equal name and an equal override type,
   * where a null field matches only null.
   */
  @Pure
  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    DefaultPropertySerializer other = (DefaultPropertySerializer) obj;
    if (this.propertyName == null) {
      if (other.propertyName != null)
        return false;
    } else if (!this.propertyName.equals(other.propertyName))
      return false;
    if (this.simplifiedPropertyType == null) {
      if (other.simplifiedPropertyType != null)
        return false;
    } else if (!this.simplifiedPropertyType.equals(other.simplifiedPropertyType))
      return false;
    return true;
  }
  
  @Pure
  @Override
  public String toString() {
    ToStringBuilder b = new ToStringBuilder(this);
    b.addAllFields();
    return b.toString();
  }
  
  /**
   * Creates a property serializer.
   */
  public DefaultPropertySerializer(final String propertyName, final EClassifier simplifiedPropertyType) {
    super();
    this.propertyName = propertyName;
    this.simplifiedPropertyType = simplifiedPropertyType;
  }
  
  @Pure
  public String getPropertyName() {
    return this.propertyName;
  }
  
  @Pure
  public EClassifier getSimplifiedPropertyType() {
    return this.simplifiedPropertyType;
  }
}
