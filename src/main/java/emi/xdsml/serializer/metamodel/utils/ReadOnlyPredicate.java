package emi.xdsml.serializer.metamodel.utils;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.xbase.lib.Functions;

@SuppressWarnings("all")
class ReadOnlyPredicate implements Functions.Function1<EStructuralFeature, Boolean> {
  @Override
  public Boolean apply(final EStructuralFeature it) {
    // True only for features carrying a "ReadOnly" annotation.
    return Boolean.valueOf(SerializerExtensions.isReadOnly(it));
  }
}
