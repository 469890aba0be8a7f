/*
 * Emits the store pointer field of a generated C struct. type declares "void * store;", and inside
 * initializes it with the address of the object's path in the store, as computed by
 * SerializerExtensions. The remaining methods return empty text, so the store layout gets no such
 * field, no default is written and no declaration precedes the object.
 */
package emi.xdsml.serializer.metamodel.propertyserializer;

import emi.xdsml.serializer.metamodel.IStrategy;
import emi.xdsml.serializer.metamodel.Metaclass;
import emi.xdsml.serializer.metamodel.MetamodelTable;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;

@SuppressWarnings("all")
public class StorePropertySerializer extends PropertySerializer {
  @Override
  public CharSequence before(final EObject e, final MetamodelTable table, final IStrategy strategy) {
    return "";
  }

  @Override
  public CharSequence inside(final EObject e, final MetamodelTable table, final IStrategy strategy, final boolean inline) {
    StringConcatenation _builder = new StringConcatenation();
    // With a computed path p the result is ".store = &p", the address of that location in the
    // store.
    _builder.append(".store = &");
    String _computePathInStore = SerializerExtensions.computePathInStore(e);
    _builder.append(_computePathInStore);
    return _builder;
  }

  @Override
  public CharSequence type(final EClass e, final Metaclass attributeMetaclass) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("void * store;");
    return _builder;
  }

  @Override
  public CharSequence typeForStore(final EClass e, final Metaclass attributeMetaclass) {
    // Returns empty text, so the store structs themselves carry no store field.
    return "";
  }

  @Override
  public CharSequence defaultValue(final EClass e) {
    return "";
  }
}
