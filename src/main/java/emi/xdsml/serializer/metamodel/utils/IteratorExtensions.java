package emi.xdsml.serializer.metamodel.utils;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Utility methods on iterators.
 *
 */
public class IteratorExtensions {
	/** Keeps only the objects whose class directly implements the exact given interface.
	 * @param unfiltered Object set.
	 * @param c The wanted interface.
	 * @return The Iterator with all the filtered objects of type c.
	 */
	public static <T> Iterator<T> filterExact(final Iterator<? super EObject> unfiltered, final Class<T> c) {
		Iterator<? super EObject> filtered = 
		org.eclipse.xtext.xbase.lib.IteratorExtensions.filter(unfiltered, (it) -> {
			Functions.Function1<Class<?>, Boolean> _function = (Class<?> it1) -> {
				return (it1 == c);
			};
			// Looks only at interfaces declared by the object's own runtime class. Interfaces
			// reached through superclasses or through superinterfaces do not match.
			return IterableExtensions.exists((Iterable) Conversions.doWrapArray(it.getClass().getInterfaces()), _function);
		});
		// Unchecked cast. It holds because every kept element's class declares c among its
		// interfaces.
		return (Iterator<T>) filtered;
	}
}
