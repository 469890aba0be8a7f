package emi.xdsml.serializer.metamodel.utils;

import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings({"hiding", "rawtypes"})
class InterfaceFilter implements Functions.Function1<Object, Boolean> {
	private final Class c;

	InterfaceFilter(final Class c) {
		this.c = c;
	}

	@Override
	public Boolean apply(final Object it) {
		Functions.Function1<Class<?>, Boolean> _function = new ClassMatcher(this, this.c);
		// True only when c is among the interfaces declared directly by the runtime class of it.
		// Inherited interfaces and subinterfaces of c are not counted.
		return IterableExtensions.exists((Iterable) Conversions.doWrapArray(it.getClass().getInterfaces()), _function);
	}
}
