/*
 * Defines the five text-producing operations every property serializer supplies: declarations
 * placed ahead of an object's initializer, the object's designated-initializer fragment, the
 * struct field declaration, its store variant, and the default initializer.
 */
package emi.xdsml.serializer.metamodel.propertyserializer;

import emi.xdsml.serializer.metamodel.IStrategy;
import emi.xdsml.serializer.metamodel.Metaclass;
import emi.xdsml.serializer.metamodel.MetamodelTable;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("all")
public abstract class PropertySerializer {
  public abstract CharSequence before(final EObject e, final MetamodelTable table, final IStrategy strategy);

  public abstract CharSequence inside(final EObject object, final MetamodelTable table, final IStrategy strategy, final boolean inline);

  public abstract CharSequence type(final EClass e, final Metaclass attributeMetaclass);

  public abstract CharSequence typeForStore(final EClass e, final Metaclass attributeMetaclass);

  public abstract CharSequence defaultValue(final EClass e);
}
