/*
 * Mutable description of one metaclass for serialization: its superclasses, property serializers
 * keyed by name and in a list, an attribute list, and two flags for inline-only and multiple
 * inheritance. sortSuperclasses returns the superclasses ordered so that a class comes after any
 * listed class that is one of its ancestors.
 */
package emi.xdsml.serializer.metamodel;

import emi.xdsml.serializer.metamodel.propertyserializer.PropertySerializer;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

@Accessors
public class Metaclass {
	/**
	 * Insertion-ordered and free of duplicates; sortSuperclasses visits the superclasses in this
	 * order.
	 */
	private final Set<EClass> superclasses;
	private final Map<String, PropertySerializer> attributes;
	private final List<PropertySerializer> properties;
	private final List<PropertySerializer> allAttributes;

	private boolean onlyInline;
	private boolean hasMultipleInheritances;

	public Metaclass() {
		this.superclasses = new LinkedHashSet<>();
		this.attributes = new HashMap<>();
		this.properties = new ArrayList<>();
		this.allAttributes = new ArrayList<>();
		this.hasMultipleInheritances = false;
		this.onlyInline = false;
	}

	/**
	 * Each superclass is inserted before the first list entry that is not its ancestor, otherwise
	 * appended. Example: A added gives [A]; B with ancestor A skips A and is appended, giving [A,
	 * B]; an unrelated C is inserted at 0, giving [C, A, B].
	 */
	public List<EClass> sortSuperclasses() {
		List<EClass> result = null;
		List<EClass> list = new ArrayList<EClass>();

		Consumer<EClass> sorter = superclass -> {
			int size = list.size();
			if (size == 0) {
				list.add(0, superclass);
			} else {
				int i = 0;
				boolean added = false;

				while (i < list.size() && !added) {
					// An entry counts as an ancestor if it appears either in Ecore's full
					// supertype set or in SerializerExtensions.getSuperclasses for this class.
					if (!superclass.getEAllSuperTypes().contains(list.get(i))
							&& !SerializerExtensions.getSuperclasses(superclass).contains(list.get(i))) {
						list.add(i, superclass);
						added = true;

					}
					i++;
				}

				// Every entry was an ancestor, so i equals the list size and the class goes at the
				// end.
				if (!added) {
					list.add(i, superclass);
				}
			}
		};

		superclasses.forEach(sorter);

		result = list;

		return result;
	}

	@Pure
	public Set<EClass> getSuperclasses() {
		return this.superclasses;
	}

	@Pure
	public Map<String, PropertySerializer> getAttributes() {
		return this.attributes;
	}

	@Pure
	public List<PropertySerializer> getProperties() {
		return this.properties;
	}

	@Pure
	public List<PropertySerializer> getAllAttributes() {
		return this.allAttributes;
	}

	@Pure
	public boolean isOnlyInline() {
		return this.onlyInline;
	}

	public void setOnlyInline(boolean onlyInline) {
		this.onlyInline = onlyInline;
	}

	@Pure
	public boolean isHasMultipleInheritances() {
		return this.hasMultipleInheritances;
	}

	public void setHasMultipleInheritances(boolean hasMultipleInheritances) {
		this.hasMultipleInheritances = hasMultipleInheritances;
	}
}
