package emi.xdsml.serializer.metamodel.propertyserializer;

import org.eclipse.xtext.xbase.lib.Functions.Function1;

@SuppressWarnings("all")
class InlinePropertySerializer$2 implements Function1<PropertySerializer, Boolean> {
  final InlinePropertySerializer this$0;

  InlinePropertySerializer$2(final InlinePropertySerializer _this) {
    this.this$0 = _this;
  }

  public Boolean apply(final PropertySerializer element) {
    return Boolean.valueOf((!(element instanceof OnlyInlinePropertySerializer)));
  }
}
