package emi.xdsml.serializer.metamodel.utils;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.xbase.lib.Functions;

@SuppressWarnings("all")
class NotReadOnlyPredicate implements Functions.Function1<EStructuralFeature, Boolean> {
  @Override
  public Boolean apply(final EStructuralFeature it) {
    boolean _isReadOnly = SerializerExtensions.isReadOnly(it);
    // True for features without a "ReadOnly" annotation, the same test needStoreField applies
    // inline.
    return Boolean.valueOf((!_isReadOnly));
  }
}
