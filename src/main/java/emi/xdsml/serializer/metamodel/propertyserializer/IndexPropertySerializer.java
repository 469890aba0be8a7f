/*
 * Emits the identifier field for a metaclass: every struct gets "uint32_t id;" in both layouts,
 * and its default is 0. An object's initializer sets the field to the object's position in the id
 * map's list for the first of its superclasses that has an entry there. No separate declaration is
 * needed, so before returns an empty string.
 */
package emi.xdsml.serializer.metamodel.propertyserializer;

import emi.xdsml.serializer.identifiers.Identifiers;
import emi.xdsml.serializer.metamodel.IStrategy;
import emi.xdsml.serializer.metamodel.Metaclass;
import emi.xdsml.serializer.metamodel.MetamodelTable;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class IndexPropertySerializer extends PropertySerializer {
  private final Identifiers identifiers;
  
  public IndexPropertySerializer(final Identifiers identifiers) {
    this.identifiers = identifiers;
  }
  
  public CharSequence before(final EObject e, final MetamodelTable table, final IStrategy strategy) {
    return "";
  }
  
  public CharSequence inside(final EObject e, final MetamodelTable table, final IStrategy strategy, final boolean inline) {
    CharSequence _xblockexpression = null;
    {
      final Iterable<EClass> superclasses = SerializerExtensions.getSuperclasses(e.eClass());
      // A class qualifies when the identifiers' id map holds a non-null list for it.
      final Functions.Function1<EClass, Boolean> _function = (EClass it) -> {
        List<EObject> _get = this.identifiers.getIdMap().get(it);
        return Boolean.valueOf((_get != null));
      };
      // The search follows the order of getSuperclasses; if no class qualifies, findFirst returns
      // null, and that null becomes the map key used below.
      final EClass eClassId = IterableExtensions.<EClass>findFirst(superclasses, _function);
      StringConcatenation _builder = new StringConcatenation();
      _builder.append(".id = ");
      // indexOf compares with equals and returns -1 when the object is not in the list, which
      // gives ".id = -1"; the third object in the list gives ".id = 2".
      final int indexOf = this.identifiers.getIdMap().get(eClassId).indexOf(e);
      _builder.append(indexOf);
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  public CharSequence type(final EClass e, final Metaclass attributeMetaclass) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("uint32_t id;");
    return _builder;
  }
  
  public CharSequence typeForStore(final EClass e, final Metaclass attributeMetaclass) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("uint32_t id;");
    return _builder;
  }
  
  public CharSequence defaultValue(final EClass e) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append(".id = 0");
    return _builder;
  }
}
