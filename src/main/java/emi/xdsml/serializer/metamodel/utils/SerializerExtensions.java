package emi.xdsml.serializer.metamodel.utils;

import com.google.common.base.Objects;

import emi.xdsml.serializer.metamodel.propertyserializer.DefaultPropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.InlinePropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.PropertySerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EGenericType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

/**
 * Utility class centralizing several functions that are required by the Serialiser's templates
 * during their expansion.
 *
 */
@SuppressWarnings("all")
public class SerializerExtensions {
	
	/** The name to use to composed type names (DSML_*). */
	private static final String DEFAULT_LANGUAGE_NAME = "DSML";
	/** The EAnnotation denoting an EAttribute as read-only. */
	private static final String READ_ONLY_ANNOTATION_NAME = "ReadOnly";
	/** The EAnnotation denoting an EClass as needing an Id field. */
	private static final String ID_ANNOTATION_NAME = "Id";
	
	private static String languageName = DEFAULT_LANGUAGE_NAME;
	public static void setLanguageName(final String language) {
		// Upper-cased here, so "MyLang" yields type names like MYLANG_Sensor. This is static state
		// shared by every generated name, so set it before generating. A null argument throws.
		languageName = language.toUpperCase();
	}
	public static String getLanguageName() { return languageName; }
	
	/**
	 * Static and unset until setRtdResource is called. isRuntimeData dereferences it.
	 */
	private static Resource rtdResource;
	/** Set the resource of the model containing the run-time data classes. */
	public static void setRtdResource(final Resource res){
		rtdResource = res;
	}
	public static Resource getRtdResource(){ return rtdResource; }
	
	/** True iff e is a run-time data, False otherwise (meta-model/model). */
	public static boolean isRuntimeData(final EClassifier e){
		// e must belong to a resource. Resources are compared by URI, not identity.
		URI resourceURI = e.eResource().getURI();
		URI rtdURI = rtdResource.getURI();
		return Objects.equal(resourceURI, rtdURI);
	}
	
	/** Returns True iff e RTD class requires to be stored in a local store.
	 *  This is true iff e does not have only read-only attributes.
	 */
	public static boolean needStoreField(final EClass e){
		boolean result = false;

		// Checks that e has at least one non read-only attribute.
		final Functions.Function1<EStructuralFeature, Boolean> _function_1 = (EStructuralFeature it) -> { return !isReadOnly(it); };
		// Covers inherited features, both attributes and references. A class with no features at
		// all needs no store.
		final boolean hasStore = (IterableExtensions.<EStructuralFeature> findFirst(e.getEAllStructuralFeatures(), _function_1) != null);
		
		result = isRuntimeData(e) && hasStore;
		
		return result;
	}

	/** Returns True iff e RTD class requires an Id field, that is hasID(e). */
	public static boolean needIdField(EClass e) {
		return hasId(e);
	}

	/** Is e an RTD that has only non-read-only attributes (or non at all) ? */
	public static boolean isFullyChangeableRTD(final EClass e) {
		boolean result = false;

		// Checks whether e has any read-only attribute.
		final Functions.Function1<EStructuralFeature, Boolean> _function_1 = (EStructuralFeature it) -> { return isReadOnly(it); };
		// A run-time data class with no features counts as fully changeable.
		final boolean hasReadOnly = (IterableExtensions.<EStructuralFeature>findFirst(e.getEAllStructuralFeatures(), _function_1) != null);
		
		result = isRuntimeData(e) && !hasReadOnly;
		
		return result;
	}

	/** True iff e is not a EReference, of in case of EReference, e is a containment. */
	public static boolean isContained(EStructuralFeature e) {
		boolean result = false;
		// Attributes are treated as contained; only a non-containment reference gives false.
		if (e instanceof EReference) { 
			result = ((EReference)e).isContainment(); 
		} else { result = true; };
		
		return result; 
	}
	
	/** Check if the given EClass (e) must be serialised by the given Property Serialiser (ps):
	 * <ul>
	 * 	<li> If e is not a run-time data, always.
	 * 	<li> If ps is a DefaultPropertySerializer or an InlinePropertySerializer, only if the
	 * 	 	 EStructuralFeature of e it serialises is read-only.
	 * 	<li> Otherwise, always.
	 * </ul>
	 * @param e An EClass.
	 * @param ps The Property Serialiser to test.
	 * @return Is ps applicable to e ?
	 */
	public static boolean hasToBeSerialized(final EClass e, final PropertySerializer ps) {
		boolean result = false;
		
		final boolean runtimeData = isRuntimeData(e);
		if (runtimeData){
			boolean result2 = false;
			if (ps instanceof DefaultPropertySerializer){
				// The named property must exist on e, since isReadOnly dereferences the returned
				// feature.
				EStructuralFeature feature = e.getEStructuralFeature(((DefaultPropertySerializer)ps).getPropertyName());
				result2 = isReadOnly(feature);
			} else {
				boolean result3 = false;
				if (ps instanceof InlinePropertySerializer) {
					EStructuralFeature feature = e.getEStructuralFeature(((InlinePropertySerializer)ps).getPropertyName());
					result3 = isReadOnly(feature);
				} else {
					result3 = true;
				};
				result2 = result3;
			};
			result = result2;
		} else {
			result = true;
		}
		return result;
	}

	/** Is the feature annotated as "read-only" with EAnnotation ? */
	public static boolean isReadOnly(EStructuralFeature f) {
		// Matches by annotation source, so the annotation's source must be exactly "ReadOnly".
		EAnnotation annotation = f.getEAnnotation(READ_ONLY_ANNOTATION_NAME);
		return annotation != null; // Not null only if present.
	}

	public static boolean hasId(EClass e) {
		// Matches by annotation source, which must be exactly "Id".
		EAnnotation annotation = e.getEAnnotation(ID_ANNOTATION_NAME);
		return annotation != null; // Not null only if present.
	}
	
	/** Compute the access path to e in the store, according to its parents:
	 *  store.[variable name of the root container] followed by .[containing feature name]
	 *  for each level down to e.
	 * @param e The object to path in the store.
	 * @return The access path of e.
	 */
	public static String computePathInStore(final EObject e) {
		String result = null;
		
		final List<EObject> containers = new ArrayList<EObject>();
		
		// Collects e and every ancestor except the root, innermost first. The root ends up in
		// previous. If e has no container, the path is just store.<variableName(e)>.
		EObject parent = e.eContainer();
		EObject previous = e;
		while(parent != null){
			containers.add(previous);
			previous = parent;
			parent = parent.eContainer(); 
		}
		
		// Reverses in place so the features are appended from the root down. Example: root r holds
		// a through "items", and a holds e through "child". The result is
		// store.<variableName(r)>.items.child.
		ListExtensions.<EObject>reverse(containers);
		String path = ("store." + SerializerExtensions.variableName(previous));
		
		for (final EObject c : containers) {
			String _path = path;
			StringConcatenation _builder = new StringConcatenation();
			_builder.append(".");
			String _name = c.eContainingFeature().getName();
			_builder.append(_name);
			path = _path.concat(_builder.toString());
		}
		
		result = path;
		return result;
	}

	/** Return the list of all superclasses of e. */
	public static List<EClass> getSuperclasses(final EClass e) {
		List<EClass> result = null;
		List<EClass> superclasses = new ArrayList<EClass>();
		
		Functions.Function1<EGenericType, EClass> _function = (EGenericType it) -> {
			EClassifier _eClassifier = it.getEClassifier();
			return ((EClass) _eClassifier);
		};
		// Direct supertypes come first, then each one's ancestors, depth first. A class reached by
		// several routes appears several times. Each supertype's classifier must be an EClass.
		superclasses.addAll(ListExtensions.<EGenericType, EClass>map(e.getEGenericSuperTypes(), _function));
		
		Functions.Function1<EGenericType, EClass> _function_1 = (EGenericType it) -> {
			EClassifier _eClassifier = it.getEClassifier();
			return ((EClass) _eClassifier);
		};
		final Consumer<EClass> _function_2 = (EClass it) -> {
			superclasses.addAll(SerializerExtensions.getSuperclasses(it));
		};
		ListExtensions.<EGenericType, EClass>map(e.getEGenericSuperTypes(), _function_1).forEach(_function_2);
		
		result = superclasses;		
		return result;
	}
	
	/********** RULE DEFINITION **********/
	
	/** Type name of an object: [language name]_[EClass name]. */
	protected static String _typeName(EObject e) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(languageName);
		_builder.append("_");
		String _name = e.eClass().getName();
		_builder.append(_name);
		return _builder.toString();
	}
	
	/** Type name of a class: [language name]_[class name]. */
	protected static String _typeName(EClass e) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(languageName);
		_builder.append("_");
		String _name = e.getName();
		_builder.append(_name);
		return _builder.toString();
	}
	
	/** Type name of an enumeration: [language name]_[enum name]. */
	protected static String _typeName(EEnum e) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(languageName);
		_builder.append("_");
		String _name = e.getName();
		_builder.append(_name);
		return _builder.toString();
	}

	/** Replace each '-' of s with '_MINUS_'. */
	public static String processString(String s) {
		// Only '-' is replaced. actualName also replaces '.', '@' and '/'.
		return s.replaceAll("-", "_MINUS_");
	}
	
	/** Get the name of an object according to its stored name if it contains one or its hashCode (if no name exist) */
	public static String actualName(EObject e) {
		String actualName = null;
		
		EStructuralFeature _eStructuralFeature = e.eClass().getEStructuralFeature("name");
		boolean _tripleNotEquals = (_eStructuralFeature != null);
		if (_tripleNotEquals) {
			// Use the name.
			EStructuralFeature _eStructuralFeature_1 = e.eClass().getEStructuralFeature("name");
			Object _eGet = e.eGet(_eStructuralFeature_1);
			// The "name" feature must hold a String.
			actualName = ((String) _eGet);
		} else {
			// use the hashcode.
			actualName = Integer.valueOf(e.hashCode()).toString();
		}
		
		// Replace characters that are invalid in C identifiers.
		actualName = actualName.replaceAll("-", "_MINUS_")
			.replaceAll("[.]","_POINT_")
			.replaceAll("@","_AT_")
			.replaceAll("/","_SLASH_") ;
		
		return actualName;
	}

	/** Lowercase first letter. */
	public static String firstToLower(String s) {
		String result = null;
		
		char[] c = s.toCharArray();
		// s must be non-empty, or indexing c[0] throws.
		c[0] = Character.toLowerCase(c[0]);
		result = new String(c);
		
		return result;
	}
	

	/** Generate the c_variable name of the class e.
	 *  If e does not have a name attribute, then use its hashCode as a name.
	 */
	public static String variableName(final EObject e) {
		String nName = null;
		
		StringConcatenation _builder = new StringConcatenation();
		// Example: EClass "Sensor" with name "s-1" gives "sensor_s_MINUS_1".
		String _firstToLower = SerializerExtensions.firstToLower(e.eClass().getName());
		_builder.append(_firstToLower);
		_builder.append("_");
		String _actualName = SerializerExtensions.actualName(e);
		_builder.append(_actualName);
		nName = _builder.toString();
		return nName;
	}
	
	/** Convert a string into a quoted C string, escaping backslashes, newlines and quotes (NULL for null). */
	public static String toCString(final String s) {
		String result = null;
		
		if ((s == null)) {
			result = "NULL";
		} else {
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("\"");
			// Backslashes are doubled first, so the escapes added below stay single.
			// Newlines are replaced before quotes. "\r\n" and "\n" both become the two characters
			// \n. The replacement "\\\\n" is escaped once for Java and once for the regex
			// replacement syntax. Example: say "hi" becomes "say \"hi\"".
			String _replaceAll = s.replace("\\", "\\\\").replaceAll("\r?\n", "\\\\n");
			String _replaceAll_1 = _replaceAll.replaceAll("\"", "\\\\\"");
			_builder.append(_replaceAll_1);
			_builder.append("\"");
			result = _builder.toString();
		}
		return result;
	}

	/* Conversion of primitive types into their C values. */
	
	protected static String _dataToC(Boolean v) {
		String result = null;
		
		// C truth values: 1 for true, 0 for false.
		if ((v).booleanValue()){
			result = "1";
		} else {
			result = "0";
		}
		return result;
	}

	protected static String _dataToC(Integer v) {
		return v.toString();
	}

	protected static String _dataToC(Double v) { return v.toString(); }

	/** Java Enum literal as C: the upper-case literal is appended to the language name.
	 *  E.g., ALIVE --> DSML_ALIVE
	 */
	protected static CharSequence _dataToC(Enum<?> e) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(languageName);
		_builder.append("_");
		String _upperCase = e.toString().toUpperCase();
		_builder.append(_upperCase);
		// Returns the builder itself rather than a String.
		return _builder;
	}

	/* Conversion of references of objects to C (adds the keyword for Null) */
	
	protected static String _variableRef(Void e, String castTo) {
		return "NULL";
	}

	protected static String _variableRef(EObject e, String castTo) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(castTo);
		// castTo is prepended verbatim. "(T *)" gives "(T *)&sensor_s1", and "" gives a plain
		// address.
		_builder.append("&");
		String _variableName = SerializerExtensions.variableName(e);
		_builder.append(_variableName);
		return _builder.toString();
	}
	
	public static String variableRef(EObject e) { return variableRef(e, ""); }
	
	/**
	 * Strings become C string literals; castTo is not applied to them.
	 */
	protected static String _variableRef(String s, String castTo) {  return toCString(s); }

	
	/** Comma-separated references of the objects of l, terminated by NULL. */
	public static CharSequence toC(Iterable<?> l) { return toC(l, ""); }

	/** Comma-separated references of the objects of l, each prefixed with castTo, terminated by NULL. */
	public static CharSequence toC(Iterable<?> l, String castTo) { return toC(l, castTo, "NULL"); }

	public static CharSequence toC(final Iterable<?> l, String castTo, String lastElement) {
		StringConcatenation _builder = new StringConcatenation();
		String _join = IterableExtensions.join(IterableExtensions.map(l,
				(it) -> { 
					return variableRef(it, castTo); }), ", ");
		_builder.append(_join);
		// A separator is added only when l is non-empty. An empty list yields just lastElement,
		// and [a, b] yields "&v_a, &v_b, NULL".
		_builder.append((IterableExtensions.isEmpty(l) ? "" : ", "));
		_builder.append(lastElement);
		return _builder;
	}

	/* Conversion from Ecore primitive types to C values. */
	
	public static String typeNameToC(EDataType t){
		String result = null;
		String typeName = null;
	
		// Both Ecore names and plain names are accepted. Any other name prints an error and
		// returns null.
		if (t.getName().equals("Integer") || t.getName().equals("EInt")){
			typeName = "int32_t";
		} else if(t.getName().equals("EByte")) {
			typeName = "int8_t";
		} else if(t.getName().equals("EShort")){
			typeName = "int16_t";
		} else if(t.getName().equals("ELong")){
			typeName = "int64_t";
		} else if (t.getName().equals("Boolean") || t.getName().equals("EBoolean")){
			typeName = "bool";
		} else if (t.getName().equals("Float") || t.getName().equals("EFloat")){
			typeName = "float";
		} else if (t.getName().equals("Double") || t.getName().equals("EDouble")){ 
			typeName = "double";
		} else if (t.getName().equals("char") || t.getName().equals("EChar")){ 
			typeName = "char";
		} else if (t.getName().equals("String") || t.getName().equals("EString")){
			typeName = "char *";
		} else { System.err.println("Error: type \"" + t.getName() + "\" is unknown."); }
		
		result = typeName;
		return result;
	}
	
	/* Retrieval of C values according to their type (inferred at run-time) 
	 * Retrieval of names specifying the type of a value (inferred at run-time ) */

	/* Dispatch of the variable reference conversion according to the run-time type of s */
	public static String variableRef(Object s, String castTo){
		// Strings are checked before EObjects, and null maps to "NULL". Any other type throws
		// IllegalArgumentException.
		if (s instanceof String) return _variableRef((String)s, castTo);
		else if (s instanceof EObject) return _variableRef((EObject)s, castTo);
		else if (s == null) return _variableRef((Void) null, castTo);
		else throw new IllegalArgumentException("Unhandled parameter types: " +
		Arrays.<Object>asList(s, castTo).toString());
	}

	
	/** Extends the type definition according to their type (inferred at runtime) */
	public static String typeName(EObject e) {
		// EEnum and EClass are checked before the generic EObject case. Otherwise their name would
		// come from eClass(), for example "EClass", instead of the classifier's own name.
		if (e instanceof EEnum) return _typeName((EEnum)e);
		else if (e instanceof EClass) return _typeName((EClass)e);
		else if (e != null) return _typeName(e);
		else throw new IllegalArgumentException("Unhandled parameter types: " +
		Arrays.<Object>asList(e).toString());
	}

	/** Extends the definition of a value into C(inferred at runtime) */
	public static CharSequence dataToC(Object v) {
		// Only Double, Integer, Boolean and Enum are handled. Long, Float, String and null throw
		// IllegalArgumentException.
		if (v instanceof Double) return _dataToC((Double)v);
		else if (v instanceof Integer) return _dataToC((Integer)v);
		else if (v instanceof Boolean) return _dataToC((Boolean)v);
		else if (v instanceof Enum<?>) return _dataToC((Enum<?>)v);
		else throw new IllegalArgumentException("Unhandled parameter types: " +
			Arrays.<Object>asList(v).toString());
	}
}
