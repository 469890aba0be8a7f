package emi.xdsml.serializer.metamodel.store;

import com.google.common.collect.Iterables;

import emi.xdsml.serializer.metamodel.Metaclass;
import emi.xdsml.serializer.metamodel.MetamodelTable;
import emi.xdsml.serializer.metamodel.propertyserializer.DefaultPropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.PropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.StorePropertySerializer;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

/**
 * This class generates the C Store structure definition and declaration from the RTD metamodels. 
 */
public class StoreType {
	
	/**
	 * The metamodel table.
	 */
	private final MetamodelTable table;
	
	/**
	 * The Runtime Data metaclasses. Sorted from the most independent to the most dependent. 
	 */
	private final List<Map.Entry<EClassifier, Metaclass>> rtdMetaclasses;
	
	/**
	 * The language name. 
	 */
	private final String languageName;
	
	/**
	 * Creates the store type generator.
	 */
	public StoreType(MetamodelTable table, Resource rtdResource) {
		super();
		this.table = table;
		// The table must be assigned before this call, because computeRtdList reads it.
		this.rtdMetaclasses = this.computeRtdList();
		this.languageName = SerializerExtensions.getLanguageName();
	}
	
	/**
	 * Returns the classifiers of RTD sorted by dependency. 
	 */
	public List<Map.Entry<EClassifier, Metaclass>> computeRtdList() {
		// Initialize the return value.
		List<Map.Entry<EClassifier, Metaclass>> result = null;
		// Initialize the sorted list of classifiers. 
		List<Map.Entry<EClassifier, Metaclass>> sortedList = new ArrayList<Map.Entry<EClassifier, Metaclass>>();
		// First, take the list of the runtime data metaclasses. 
		// We assume that an EClass is good to go if it doesn't contain any other classifier of the list. 
		// We iterate over the set of runtime data classifiers to find those which fulfill this condition.
		Functions.Function1<Map.Entry<EClassifier, Metaclass>, Boolean> runtimeDataFilter = new Functions.Function1<Map.Entry<EClassifier, Metaclass>, Boolean>() {
			public Boolean apply(Map.Entry<EClassifier, Metaclass> entry) {
				return (entry.getKey() instanceof EClass) && SerializerExtensions.isRuntimeData(entry.getKey());
			}
		};
		// Keeps only runtime data classes, in the iteration order of the table's metaclass map.
		List<Map.Entry<EClassifier, Metaclass>> unsortedList = IterableExtensions.toList(IterableExtensions.filter(table.getMetaclasses().entrySet(), runtimeDataFilter));
		List<Map.Entry<EClassifier, Metaclass>> unsortedListCopy = null;
		// Snapshot of unsortedList, iterated while the original shrinks. Later entries in this
		// pass are tested against the already reduced list.
		unsortedListCopy = (List<Map.Entry<EClassifier, Metaclass>>) Conversions.doWrapArray(((Map.Entry<EClassifier, Metaclass>[])Conversions.unwrapArray(unsortedList, Map.Entry.class)).clone());
		for (Map.Entry<EClassifier, Metaclass> entry : unsortedListCopy) {
			EClassifier key = entry.getKey();
			
			// The filter to get the list of the contained EStructuralFeature of the current entry that are not typed by an EDataType and are typed in the list of RTD to order. 
			Functions.Function1<EStructuralFeature, Boolean> referenceFilter = new Functions.Function1<EStructuralFeature, Boolean>() {
				public Boolean apply(EStructuralFeature eStructuralFeature) {
					// Only contained references to classes still unsorted block the entry, as only
					// they embed a store struct by value. The EDataType test excludes attributes.
					return SerializerExtensions.isContained(eStructuralFeature) && !(eStructuralFeature.getEType() instanceof EDataType) && ListExtensions.map(unsortedList, new Functions.Function1<Map.Entry<EClassifier, Metaclass>, EClassifier>() {
						public EClassifier apply(Map.Entry<EClassifier, Metaclass> it) {
							return it.getKey();
						}
					}).contains(eStructuralFeature.getEType());
				}
			};

			// Apply the upper filter to the list of EStructuralFeature so that only those which 
			// fulfill the criterion will be in the resulting list. 
			EStructuralFeature firstFeature = IterableExtensions.findFirst(((EClass) key).getEAllStructuralFeatures(), referenceFilter);
			boolean isNull = firstFeature == null;
			// If the resulting list is empty, it means that the current EClass doesn't contain any RTD, 
			// so we add it directly to the ordered list of classifiers. 
			if (isNull) {
				sortedList.add(entry);
				unsortedList.remove(entry);
			}
		}
		// Each pass moves every entry whose contained RTD are all already sorted. A pass that
		// moves nothing leaves containment cycles, which no order can satisfy, so the rest is then
		// moved as it stands and the loop ends. Example: A contains B and B contains nothing, with
		// A seen first; B moves in the first pass, A in this loop, giving [B, A].
		while (!unsortedList.isEmpty()) {
			int unsortedSize = unsortedList.size();
			// Iterate over a snapshot so entries can be removed from unsortedList inside the loop
			// without a ConcurrentModificationException.
			unsortedListCopy = (List<Map.Entry<EClassifier, Metaclass>>) Conversions.doWrapArray(((Map.Entry<EClassifier, Metaclass>[])Conversions.unwrapArray(unsortedList, Map.Entry.class)).clone());
			for (Map.Entry<EClassifier, Metaclass> entry : unsortedListCopy) {
				EClassifier key = entry.getKey();
				
				// The filter to get the list of the contained EStructuralFeature of the current entry that are typed in the list of RTD still to order. 
				Functions.Function1<EStructuralFeature, Boolean> referenceFilter = new Functions.Function1<EStructuralFeature, Boolean>() {
					public Boolean apply(EStructuralFeature eStructuralFeature) {
						return SerializerExtensions.isContained(eStructuralFeature) && ListExtensions.map(unsortedList, new Functions.Function1<Map.Entry<EClassifier, Metaclass>, EClassifier>() {
							public EClassifier apply(Map.Entry<EClassifier, Metaclass> it) {
								return it.getKey();
							}
						}).contains(eStructuralFeature.getEType());
					}
				};
	
				// Apply the upper filter to the list of EStructuralFeature so that only those which 
				// fulfill the criterion will be in the resulting list. 
				EStructuralFeature firstFeature = IterableExtensions.findFirst(((EClass) key).getEAllStructuralFeatures(), referenceFilter);
				boolean isNull = firstFeature == null;
				// If the resulting list is empty, then all the contained fields of the current EClass
				// reference already sorted RTD, so the metaclass is added to the ordered list and removed from the 
				// list of classifiers to sort. 
				if (isNull) {
		    		sortedList.add(entry);
		    		unsortedList.remove(entry);
		    	}
			}
			if (unsortedList.size() == unsortedSize) {
				sortedList.addAll(unsortedList);
				unsortedList.clear();
			}
		}
		result = sortedList;
		return result;
	}

	/**
	 * Returns the C name of the given EClassifier. 
	 */
	public static String getStoreTypeName(EClassifier e) {
		// Example: language "L" and classifier "Foo" give "L_Foo_Store".
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(SerializerExtensions.getLanguageName());
		_builder.append("_");
		_builder.append(e.getName());
		_builder.append("_Store");
		return _builder.toString();
	}

	/**
	 * Typedef of store type.
	 */
	private String typedefToC(final EClass e) {
		// Example: "typedef struct L_Foo_Store L_Foo_Store;". Struct tag and typedef name are the
		// same.
		return (((("typedef struct " + getStoreTypeName(e)) + " ") + getStoreTypeName(e)) + ";");
	}

	/**
	 * Declares the store struct of the given EClass, registering the bounds of its multi-valued references. 
	 */
	private String typeToC(final EClass e, final Metaclass m) {
		String result = null;
		
		List<String> allAttributes = new ArrayList<String>();
		
		Functions.Function1<PropertySerializer, Boolean> storeFilter = new Functions.Function1<PropertySerializer, Boolean>() {
			public Boolean apply(final PropertySerializer it) {
				return !(it instanceof StorePropertySerializer);
			}
		};
		
		Functions.Function1<PropertySerializer, String> propertyTypeFunction = new Functions.Function1<PropertySerializer, String>() {
			public String apply(final PropertySerializer it) {
				StringConcatenation _builder = new StringConcatenation();
				// The metaclass argument is always null for these properties.
				CharSequence _typeForStore = it.typeForStore(e, null);
				_builder.append(_typeForStore);
				return _builder.toString();
			}
		};
		Iterables.addAll(allAttributes, IterableExtensions.map(IterableExtensions.filter(m.getProperties(), storeFilter), propertyTypeFunction));

		Functions.Function1<Map.Entry<String, PropertySerializer>, Boolean> attributeFilter = 
			new Functions.Function1<Map.Entry<String, PropertySerializer>, Boolean>() {

				@Override
				public Boolean apply(Map.Entry<String, PropertySerializer> it) {
					boolean r = false;
					
					EStructuralFeature feature = e.getEStructuralFeature(it.getKey());

					// Equivalent to: not read-only, or contained.
					r = !SerializerExtensions.isReadOnly(feature) || 
						SerializerExtensions.isReadOnly(feature) && SerializerExtensions.isContained(feature);
					return r;
				}
		};
		
		Functions.Function1<Map.Entry<String, PropertySerializer>, String> attributeFunction = 
			new Functions.Function1<Map.Entry<String, PropertySerializer>, String>() {

				@Override
				public String apply(Map.Entry<String, PropertySerializer> it) {
					String r = null;					
				    EStructuralFeature feature = e.getEStructuralFeature(it.getKey());
				    
				    EClassifier featureType = null;
				    PropertySerializer serializer = it.getValue();
				    if (serializer instanceof DefaultPropertySerializer) {
				    	featureType = ((DefaultPropertySerializer) serializer).getType(feature);
				    }
				    else {
				    	featureType = feature.getEType();
				    }
				    Metaclass attributeMetaclass = table.getMetaclasses().get(featureType);
						    
					String fieldDeclaration = null;
					// Read-only features and features typed by a fully changeable RTD class become
					// fields of that class's store type. Non-contained ones are pointers. Example:
					// "L_Item_Store * items[<bound macro>];" for a many-valued, non-contained
					// feature.
					if (SerializerExtensions.isReadOnly(feature) || ((feature.getEType() instanceof EClass) && SerializerExtensions.isFullyChangeableRTD((EClass) feature.getEType()))) {
						String ref = "";
						boolean _isContained = SerializerExtensions.isContained(feature);
						boolean _not = (!_isContained);
						if (_not) {
							ref = "* ";
						}
						
						String storeFieldDeclaration = null;
						boolean _isMany = feature.isMany();
						if (_isMany) {
							StoreFeatureBound bound = new StoreFeatureBound(feature);
							// Side effect: records the bound in the static set. serializeHeaders
							// relies on this, so struct declarations must be generated before the
							// bound macros are emitted.
							getBounds().add(bound);
							StringConcatenation _builder = new StringConcatenation();
							// Uses the type resolved above, which for a DefaultPropertySerializer
							// can differ from the feature's declared EType tested in the
							// condition.
							String _storeTypeName = getStoreTypeName(featureType);
							_builder.append(_storeTypeName);
							_builder.append(" ");
							_builder.append(ref);
							String _name = feature.getName();
							_builder.append(_name);
							_builder.append("[");
							String _boundMacroName = bound.getBoundMacroName();
							_builder.append(_boundMacroName);
							_builder.append("];");
							storeFieldDeclaration = _builder.toString();
						} else {
							StringConcatenation _builder = new StringConcatenation();
							String _storeTypeName = getStoreTypeName(featureType);
							_builder.append(_storeTypeName);
							_builder.append(" ");
							_builder.append(ref);
							String _name = feature.getName();
							_builder.append(_name);
							_builder.append(";");
							storeFieldDeclaration = _builder.toString();
						}
						fieldDeclaration = storeFieldDeclaration;
					} else {
						StringConcatenation _builder = new StringConcatenation();
						CharSequence _typeForStore = (((it.getValue())).typeForStore(e, attributeMetaclass));
						_builder.append(_typeForStore);
						fieldDeclaration = _builder.toString();
					}
					r = fieldDeclaration; 
					return r;
				}			
	    };

		Iterables.addAll(allAttributes, IterableExtensions.map(IterableExtensions.filter(m.getAttributes().entrySet(), attributeFilter), attributeFunction));
		
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("struct ");
		_builder.append(languageName);
		_builder.append("_");
		String _name = e.getName();
		_builder.append(_name);
		_builder.append("_Store {");
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		String _join = IterableExtensions.join(allAttributes, "\n");
		// The tab passed as indentation is repeated after each newline, so every field line, not
		// only the first, is indented.
		_builder.append(_join, "	");
		_builder.newLineIfNotEmpty();
		_builder.append("};");
		_builder.newLine();
		result = _builder.toString();
		return result;
	}

	/**
	 * The set of different bounds encountered in the multi-valued references featured in the store types. 
	 */
	private static final Set<StoreFeatureBound> bounds = new HashSet<StoreFeatureBound>();
	
	/**
	 * Returns the global set of StoreFeatureBound encountered. 
	 */
	public static Set<StoreFeatureBound> getBounds() {
		// The set is static, so it is shared by all StoreType instances and keeps bounds from
		// every earlier typeToC call in the same JVM.
		return bounds;
	}

	/**
	 * Generates definition of macros.
	 */
	private String boundToC(StoreFeatureBound sfb) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("#ifndef ");
		String _boundMacroName = sfb.getBoundMacroName();
		_builder.append(_boundMacroName);
		_builder.newLineIfNotEmpty();
		_builder.append("\t");
		_builder.append("#define ");
		String _boundMacroName_1 = sfb.getBoundMacroName();
		_builder.append(_boundMacroName_1, "	");
		_builder.append("    (");
		int _bound = sfb.getBound();
		_builder.append(_bound, "	");
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append("#endif /* ");
		String _boundMacroName_2 = sfb.getBoundMacroName();
		_builder.append(_boundMacroName_2);
		_builder.append(" */");
		_builder.newLineIfNotEmpty();
		return _builder.toString();
	}

	/** 
	 * Return the typedef of the store types.
	 */
	public String serializeHeadersTypedef() {
		String result = null;
		StringConcatenation builder = new StringConcatenation();
		builder.append("/**");
		builder.newLine();
		builder.append(" ", "");
		builder.append("* Typedef of store types.");
		builder.newLine();
		builder.append(" ", "");
		builder.append("*/");
		builder.newLine();
		Functions.Function1<Map.Entry<EClassifier, Metaclass>, String> typedefFunction = new Functions.Function1<Map.Entry<EClassifier, Metaclass>, String>() {
			public String apply(final Map.Entry<EClassifier, Metaclass> entry) {
				EClassifier key = entry.getKey();
				EClass eClass = (EClass) key;
				return typedefToC(eClass);
			}
		};
		// The typedefs only name incomplete struct types, so they can all be emitted before any
		// struct declaration.
		String join = IterableExtensions.join(ListExtensions.map(this.rtdMetaclasses, typedefFunction), "\n");
		builder.append(join, "");
		builder.newLineIfNotEmpty();
		result = builder.toString();
		return result;
	}

	/**
	 * Return the declaration of the store types, preceded by the bound macros.
	 */
	public String serializeHeaders() {
		// Initialize the return value. 
		String result = null;
		StringConcatenation builder = new StringConcatenation();
		builder.append("/**");
		builder.newLine();
		builder.append(" ", "");
		builder.append("* Declaration of store types.");
		builder.newLine();
		builder.append(" ", "");
		builder.append("*/");
		builder.newLine();
		Functions.Function1<Map.Entry<EClassifier, Metaclass>, String> typeFunction = new Functions.Function1<Map.Entry<EClassifier, Metaclass>, String>() {
			public String apply(final Map.Entry<EClassifier, Metaclass> entry) {
				EClassifier key = entry.getKey();
				EClass eClass = (EClass) key;
				return typeToC(eClass, entry.getValue());
			}
		};
		// Struct declarations follow the dependency order of rtdMetaclasses, because a contained
		// field embeds another store struct by value and C needs its complete type first.
		String join = IterableExtensions.join(ListExtensions.map(this.rtdMetaclasses, typeFunction), "\n");
		builder.append(join, "");
		builder.newLineIfNotEmpty();
		String storeTypes = builder.toString();
		
		// Built after storeTypes, because typeToC fills the bounds set while the declarations are
		// generated.
		builder = new StringConcatenation();
		builder.append("/**");
		builder.newLine();
		builder.append(" ", "");
		builder.append("* Definition of default bounds macros.");
		builder.newLine();
		builder.append(" ", "");
		builder.append("*/");
		builder.newLine();
		Functions.Function1<StoreFeatureBound, String> boundFunction = new Functions.Function1<StoreFeatureBound, String>() {
			public String apply(final StoreFeatureBound it) {
				return boundToC(it);
			}
		};
		// HashSet iteration order is unspecified, so the order of the macros can change between
		// runs.
		String join1 = IterableExtensions.join(IterableExtensions.map(bounds, boundFunction), "\n");
		builder.append(join1, "");
		builder.newLineIfNotEmpty();
		builder.newLine();
		// Bound macros come before the structs, because the array fields use them as sizes.
		builder.append(storeTypes, "");
		builder.newLineIfNotEmpty();
		result = builder.toString();
		return result;
	}

}
