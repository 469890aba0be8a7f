/*
 * Builds a table from a model and its metamodel, then writes it out as C source text. The table
 * maps each metamodel class for which hasId holds to the model objects whose class's
 * getSuperclasses result contains that class. The constructor computes the table once.
 * serializeHeaders writes count macros and extern array declarations, serialize writes the array
 * definitions, and serializeIdentifiers writes a guarded header with one #define per object. All
 * three walk the same map, and getNbMacroName ties each array length to its count macro.
 */
package emi.xdsml.serializer.identifiers;

import com.google.common.collect.Iterators;

import emi.xdsml.serializer.metamodel.utils.ResourceManager;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Consumer;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class Identifiers {
	/**
	 * Keys are identifiable classes. Each list keeps objects in model content order, and one
	 * object sits in several lists when it matches several keys.
	 */
	private final Map<EClass, List<EObject>> identifiersMap;

	public Identifiers(final ResourceManager metamodelManager, final ResourceManager modelManager) {
		// Built once, so later changes to either resource do not show up here. getIdMap hands out
		// this same map, so any edits made through it reach every serializer.
		this.identifiersMap = this.computeIdentifiersMap(metamodelManager, modelManager);
	}

	/**
	 * Computes the association map containing all possible identifiers by
	 * type.
	 * 
	 * @param metamodelManager The manager of the metamodel resource.
	 * @param modelManager The manager of the model resource.
	 * @return The association table.
	 */
	public Map<EClass, List<EObject>> computeIdentifiersMap(final ResourceManager metamodelManager, final ResourceManager modelManager) {
		Map<EClass, List<EObject>> result = null;
		Map<EClass, List<EObject>> map = new HashMap<EClass, List<EObject>>();
		
		/* Get all eobjects */
		final List<EObject> eobjects = IterableExtensions.toList(modelManager.<EObject>getList((Resource it) -> {
			// getAllContents walks each model resource tree, so nested objects are collected along
			// with top-level ones.
			return IteratorExtensions.toList(Iterators.<EObject>filter(it.getAllContents(), EObject.class));
		}));
		
		/* Get all eclasses that are identifiables */
		final List<EClass> eclasses = IterableExtensions.toList(IterableExtensions.<EClass>filter(metamodelManager.<EClass>getList((Resource it) -> {
			// Only EClass instances from the metamodel resources are candidates. The filter below
			// keeps those for which hasId holds.
			return IteratorExtensions.toList(Iterators.<EClass>filter(it.getAllContents(), EClass.class));
		}), (EClass it) -> {
			return SerializerExtensions.hasId(it);
		}));
		
		/* Initialize the map with an empty list for each identifiable. */
		Consumer<EClass> _function = (EClass it) -> {
			// Every identifiable class gets a list even with no instances, so it still appears in
			// the output, for example as "#define NB_STATE  0" with an empty array.
			ArrayList<EObject> list = new ArrayList<EObject>();
			map.put(it, list);
		};
		eclasses.forEach(_function);
		Consumer<EObject> _function_1 = (EObject eobject) -> {
	          Iterable<EClass> _filter = IterableExtensions.<EClass>filter(eclasses, 
	        		  (EClass it) -> {
	        			  // getSuperclasses is called once for each object and class pair, so the
	        			  // cost grows with objects times identifiable classes.
	        			  return SerializerExtensions.getSuperclasses(eobject.eClass()).contains(it);
	        			  });
	          Consumer<EClass> _function_2 = (EClass it) -> {
	            List<EObject> list = map.get(it);
	            if (list != null) {
	              list.add(eobject);
	            }
	          };
	          _filter.forEach(_function_2);
		};
	      eobjects.forEach(_function_1);
		result = map;
		return result;
	}

	public Map<EClass, List<EObject>> getIdMap() {
		return this.identifiersMap;
	}

	/**
	 * Example: for class State with typeName T and objects a and b, this yields "T *
	 * globalStates[NB_STATE] = {", then "\t(T *) &a," and "\t(T *) &b", then "};". The tab passed
	 * to append indents each joined line, not only the first.
	 */
	public String serializeIdentifierTable(final EClass eClass, final List<EObject> objects) {
		StringConcatenation _builder = new StringConcatenation();
		String _typeName = SerializerExtensions.typeName(eClass);
		_builder.append(_typeName);
		_builder.append(" * global");
		String _name = eClass.getName();
		_builder.append(_name);
		_builder.append("s[");
		String _nbMacroName = this.getNbMacroName(eClass);
		_builder.append(_nbMacroName);
		_builder.append("] = {");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		String _join = IterableExtensions.join(ListExtensions.<EObject, String>map(objects, (EObject it) -> {
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("(");
			String _typeName_1 = SerializerExtensions.typeName(eClass);
			_builder_1.append(_typeName_1);
			_builder_1.append(" *) &");
			String _variableName = SerializerExtensions.variableName(it);
			_builder_1.append(_variableName);
			return _builder_1.toString();
		}), ",\n");
		_builder.append(_join, "\t");
		_builder.newLineIfNotEmpty();
		_builder.append("};");
		_builder.newLine();
		return _builder.toString();
	}

	/**
	 * Returns the macro name for a given EClass name.
	 * 
	 * @param e The EClass that we need to get the macro name.
	 * @return The macro name.
	 */
	public String getNbMacroName(final EClass e) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("NB");
		// Puts an underscore before each uppercase letter, then uppercases the whole name.
		// "StateMachine" becomes "_State_Machine", then "NB_STATE_MACHINE". A lowercase start such
		// as "state" gives "NBSTATE" with no separator.
		String _upperCase = e.getName().replaceAll("([A-Z])", "_$1").toUpperCase();
		_builder.append(_upperCase);
		return _builder.toString();
	}

	/**
	 * Produces "#define KEY_CLASS_name    &var". Here KEY is the table class and CLASS is the
	 * object's own class, both uppercased without underscores, so "StateMachine" becomes
	 * "STATEMACHINE", unlike getNbMacroName.
	 */
	public String serializeMacroForIdentifier(final EObject e, final EClass eClass) {
		String result = null;
		final String eClassName = eClass.getName().toUpperCase();
		// The object's concrete class can differ from the key class. The same object is therefore
		// defined again under each key it matches, with a different prefix each time.
		final String eObjectName = e.eClass().getName().toUpperCase();
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("#define ");
		_builder.append(eClassName);
		_builder.append("_");
		_builder.append(eObjectName);
		_builder.append("_");
		String _actualName = SerializerExtensions.actualName(e);
		_builder.append(_actualName);
		_builder.append("    &");
		String _variableName = SerializerExtensions.variableName(e);
		_builder.append(_variableName);
		result = _builder.toString();
		return result;
	}

	public String serializeHeaders() {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("/**");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* Identifiers symbols");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("*/");
		_builder.newLine();
		// Each entry gives a count macro plus an extern declaration. Its size is the same list
		// length that serialize uses for the array, so the two stay in step as long as the map is
		// unchanged between calls.
		String _join = IterableExtensions.join(IterableExtensions.<Entry<EClass, List<EObject>>, String>map(this.identifiersMap.entrySet(), ((Entry<EClass, List<EObject>> it) -> {
			String result = null;
			final EClass eClass = it.getKey();
			final String nb = this.getNbMacroName(eClass);
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append("#define ");
			_builder_1.append(nb);
			_builder_1.append("  ");
			int _size = it.getValue().size();
			_builder_1.append(Integer.valueOf(_size));
			_builder_1.newLineIfNotEmpty();
			_builder_1.append("extern ");
			String _typeName = SerializerExtensions.typeName(eClass);
			_builder_1.append(_typeName);
			_builder_1.append(" * global");
			String _name = eClass.getName();
			_builder_1.append(_name);
			_builder_1.append("s[");
			_builder_1.append(nb);
			_builder_1.append("];");
			_builder_1.newLineIfNotEmpty();
			result = _builder_1.toString();
			return result;
		})), "\n");
		_builder.append(_join);
		_builder.newLineIfNotEmpty();
		return _builder.toString();
	}

	public String serialize() {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("/**");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* Identifiers declarations");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("*/");
		_builder.newLine();
		String _join = IterableExtensions.join(IterableExtensions.<Entry<EClass, List<EObject>>, String>map(this.identifiersMap.entrySet(), 
				(Entry<EClass, List<EObject>> it) -> {
					// Definitions come out in the same map order as the declarations from
					// serializeHeaders.
					return this.serializeIdentifierTable(it.getKey(), it.getValue());
				}), "\n");
		_builder.append(_join);
		_builder.newLineIfNotEmpty();
		return _builder.toString();
	}

	public String serializeIdentifiers() {
		StringConcatenation _builder = new StringConcatenation();
		// The include guard keeps repeated inclusion from redefining the macros.
		_builder.append("#ifndef IDENTIFIERS_H");
		_builder.newLine();
		_builder.append("#define IDENTIFIERS_H");
		_builder.newLine();
		_builder.append("/**");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* @file identifiers.h");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("*");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* Define identifiers for the ");
		String _languageName = SerializerExtensions.getLanguageName();
		// The second argument indents any extra lines in the language name by one space, keeping
		// them inside the comment block.
		_builder.append(_languageName, " ");
		_builder.append(" model.");
		_builder.newLineIfNotEmpty();
		_builder.append(" ");
		_builder.append("*");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* This file is automatically generated by the uml-serializer-c tool.");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* Do not modify manually.");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("*");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* @author Alex Martin (alex.martin@mail.example)");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("* @author Sam Lee (sam.lee@mail.example)");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("*/");
		_builder.newLine();
		_builder.append(" ");
		_builder.newLine();
		_builder.append(" ");
		_builder.append("#include \"model.h\"");
		_builder.newLine();
		_builder.newLine();
		// Inner joins list one macro per object, and outer joins separate classes. A class with no
		// objects contributes an empty string, which leaves an extra blank line between its
		// neighbours.
		String _join = IterableExtensions.join(IterableExtensions.<Entry<EClass, List<EObject>>, String>map(this.identifiersMap.entrySet(), ((Entry<EClass, List<EObject>> it) -> {
			String result = null;
			final EClass eClass = it.getKey();
			result = IterableExtensions.join(ListExtensions.<EObject, String>map(it.getValue(), (EObject eObject) -> {
				return this.serializeMacroForIdentifier(eObject, eClass);
			}), "\n");
			return result;
		})), "\n");
		_builder.append(_join);
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// Closes the guard opened at the top, and it must stay the last directive.
		_builder.append("#endif /* IDENTIFIERS_H */");
		_builder.newLine();
		return _builder.toString();
	}
}
