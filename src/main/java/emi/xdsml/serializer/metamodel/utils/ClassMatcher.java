package emi.xdsml.serializer.metamodel.utils;

import org.eclipse.xtext.xbase.lib.Functions;

@SuppressWarnings({"hiding", "rawtypes"})
class ClassMatcher implements Functions.Function1<Class<?>, Boolean> {
  final InterfaceFilter outer;

  private final Class c;

  ClassMatcher(final InterfaceFilter o, final Class c) {
    super();
    this.outer = o;
    this.c = c;
  }

  @Override
  public Boolean apply(final Class<?> it) {
    // Compares Class objects by reference, so only c itself matches, never a subtype of c.
    return (it == this.c);
  }
}
