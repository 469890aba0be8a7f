/*
 * Marker serializer whose five methods all throw UnsupportedOperationException, so its instances
 * must never be asked to produce text. It appears in a metaclass's attribute list only as a flag,
 * and callers must filter it out by type before calling any method, as InlinePropertySerializer
 * does when rendering nested elements.
 */
package emi.xdsml.serializer.metamodel.propertyserializer;

import emi.xdsml.serializer.metamodel.IStrategy;
import emi.xdsml.serializer.metamodel.Metaclass;
import emi.xdsml.serializer.metamodel.MetamodelTable;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("all")
public class OnlyInlinePropertySerializer extends PropertySerializer {
  @Override
  public CharSequence before(final EObject e, final MetamodelTable table, final IStrategy strategy) {
    throw new UnsupportedOperationException("Methods of the OnlyInline marker class should not be called");
  }

  @Override
  public CharSequence inside(final EObject e, final MetamodelTable table, final IStrategy strategy, final boolean inline) {
    throw new UnsupportedOperationException("Methods of the OnlyInline marker class should not be called");
  }

  @Override
  public CharSequence type(final EClass e, final Metaclass attributeMetaclass) {
    throw new UnsupportedOperationException("Methods of the OnlyInline marker class should not be called");
  }

  @Override
  public CharSequence typeForStore(final EClass e, final Metaclass attributeMetaclass) {
    throw new UnsupportedOperationException("Methods of the OnlyInline marker class should not be called");
  }

  @Override
  public CharSequence defaultValue(final EClass e) {
    throw new UnsupportedOperationException("Methods of the OnlyInline marker class should not be called");
  }
}
