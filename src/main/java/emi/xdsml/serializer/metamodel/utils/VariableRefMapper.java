package emi.xdsml.serializer.metamodel.utils;

import org.eclipse.xtext.xbase.lib.Functions;

@SuppressWarnings("all")
class VariableRefMapper implements Functions.Function1<Object, String> {
  private final String castTo;

  VariableRefMapper(final String s) {
    super();
    this.castTo = s;
  }

  @Override
  public String apply(final Object it) {
    // The same castTo is applied to every element, and a null element becomes "NULL".
    return SerializerExtensions.variableRef(it, this.castTo);
  }
}
