package emi.xdsml.serializer.metamodel.propertyserializer;

import emi.xdsml.serializer.metamodel.IStrategy;
import emi.xdsml.serializer.metamodel.MetamodelTable;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Functions.Function1;

@SuppressWarnings("all")
class InlinePropertySerializer$1 implements Function1<EObject, String> {
  final InlinePropertySerializer this$0;

  private final MetamodelTable _paramTable;

  private final IStrategy _paramStrategy;

  InlinePropertySerializer$1(final InlinePropertySerializer _this_1, final MetamodelTable _paramTable, final IStrategy _paramStrategy) {
    this.this$0 = _this_1;
    this._paramTable = _paramTable;
    this._paramStrategy = _paramStrategy;
  }

  public String apply(final EObject element) {
    return InlinePropertySerializer.accessGenericToCInline(this.this$0, element, this._paramTable, this._paramStrategy);
  }
}
