package emi.xdsml.serializer.metamodel.utils;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.emf.ecore.EClass;

@SuppressWarnings("all")
class SuperclassCollector implements Consumer<EClass> {
  private final List superclasses;

  SuperclassCollector(final List list) {
    super();
    this.superclasses = list;
  }

  @Override
  public void accept(final EClass it) {
    // Appends the ancestors of it, not it itself. Duplicates are kept.
    this.superclasses.addAll(SerializerExtensions.getSuperclasses(it));
  }
}
