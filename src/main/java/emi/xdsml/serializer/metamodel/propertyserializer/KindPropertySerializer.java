/*
 * Emits the c_kind discriminator that tags a generated C struct with its concrete type. type
 * declares the field with a type named "C_" plus the name of propertyType plus "Kind", and inside
 * and defaultValue set it to "C_" followed by the type name of the object or class being written.
 * No separate declaration is needed, so before returns an empty string, and the store layout
 * reuses the same field declaration.
 */
package emi.xdsml.serializer.metamodel.propertyserializer;

import emi.xdsml.serializer.metamodel.IStrategy;
import emi.xdsml.serializer.metamodel.Metaclass;
import emi.xdsml.serializer.metamodel.MetamodelTable;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend.lib.annotations.Data;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Data
@SuppressWarnings("all")
public class KindPropertySerializer extends PropertySerializer {
  /**
   * Classifier whose type name forms the declared type of c_kind; it is also the only value used
   * by equals and hashCode.
   */
  private final EClassifier propertyType;

  @Override
  public CharSequence before(final EObject e, final MetamodelTable table, final IStrategy strategy) {
    return "";
  }

  @Override
  public CharSequence inside(final EObject e, final MetamodelTable table, final IStrategy strategy, final boolean inline) {
    StringConcatenation _builder = new StringConcatenation();
    // The constant comes from the serialized object itself, so each object is tagged with its own
    // concrete type rather than with propertyType.
    _builder.append(".c_kind = C_");
    String _typeName = SerializerExtensions.typeName(e);
    _builder.append(_typeName);
    return _builder;
  }

  @Override
  public CharSequence type(final EClass e, final Metaclass attributeMetaclass) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("C_");
    String _typeName = SerializerExtensions.typeName(this.propertyType);
    _builder.append(_typeName);
    // With a type name K the result is "C_KKind c_kind;".
    _builder.append("Kind c_kind;");
    return _builder;
  }

  @Override
  public CharSequence typeForStore(final EClass e, final Metaclass attributeMetaclass) {
    // Store structs carry the same discriminator field as the regular struct.
    return this.type(e, attributeMetaclass);
  }

  @Override
  public CharSequence defaultValue(final EClass e) {
    StringConcatenation _builder = new StringConcatenation();
    // Same text as inside, but derived from the class, so defaults are tagged with the class being
    // defaulted.
    _builder.append(".c_kind = C_");
    String _typeName = SerializerExtensions.typeName(e);
    _builder.append(_typeName);
    return _builder;
  }

  public KindPropertySerializer(final EClassifier propertyType) {
    super();
    this.propertyType = propertyType;
  }

  @Override
  @Pure
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.propertyType== null) ? 0 : this.propertyType.hashCode());
    return result;
  }

  @Override
  @Pure
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    // Null-safe comparison of propertyType, matching the fields used by hashCode.
    KindPropertySerializer other = (KindPropertySerializer) obj;
    if (this.propertyType == null) {
      if (other.propertyType != null)
        return false;
    } else if (!this.propertyType.equals(other.propertyType))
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
  public EClassifier getPropertyType() {
    return this.propertyType;
  }
}
