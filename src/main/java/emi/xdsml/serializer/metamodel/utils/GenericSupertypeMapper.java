package emi.xdsml.serializer.metamodel.utils;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EGenericType;
import org.eclipse.xtext.xbase.lib.Functions;

@SuppressWarnings("all")
class GenericSupertypeMapper implements Functions.Function1<EGenericType, EClass> {
  @Override
  public EClass apply(final EGenericType it) {
    EClassifier _eClassifier = it.getEClassifier();
    // Throws ClassCastException if the supertype's classifier is not an EClass. A null classifier
    // is returned as null.
    return ((EClass) _eClassifier);
  }
}
