package emi.xdsml.serializer.metamodel.propertyserializer;

import emi.xdsml.serializer.metamodel.IStrategy;
import emi.xdsml.serializer.metamodel.MetamodelTable;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Functions.Function1;

@SuppressWarnings("all")
class InlinePropertySerializer$3 implements Function1<PropertySerializer, CharSequence> {
  final InlinePropertySerializer this$0;

  private final EObject _paramE;

  private final MetamodelTable _paramTable;

  private final IStrategy _paramStrategy;

  InlinePropertySerializer$3(final InlinePropertySerializer _this, final EObject _paramE, final MetamodelTable _paramTable, final IStrategy _paramStrategy) {
    this.this$0 = _this;
    this._paramE = _paramE;
    this._paramTable = _paramTable;
    this._paramStrategy = _paramStrategy;
  }

  public CharSequence apply(final PropertySerializer element) {
    return element.inside(this._paramE, this._paramTable, this._paramStrategy, true);
  }
}
