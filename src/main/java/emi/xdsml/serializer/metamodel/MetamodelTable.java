/*
 * Builds a table from EMF classifiers to Metaclass records out of the per-class serializer lists
 * of a MetamodelSubset, then checks and completes it. generate() drives the pipeline.
 * generateMetaclasses fills the table, sending feature-naming serializers through
 * computeAttributeSymbol so each attribute lands on the metaclass of the class that declares the
 * feature. checkTypes reports referenced classes and enums with no serializer list, and
 * checkMultipleInheritances records pairs of unrelated superclasses, which sortSuperclasses then
 * reads. computeAllAttributesSerializer flattens inherited and own serializers. The metaclasses
 * and multipleInheritances maps are state shared by these steps in that order, and progress is
 * printed to standard output.
 */
package emi.xdsml.serializer.metamodel;

import com.google.common.base.Objects;

import emi.xdsml.serializer.metamodel.propertyserializer.DefaultPropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.IndexPropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.InlinePropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.OnlyInlinePropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.PropertySerializer;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Pair;

@SuppressWarnings("all")
public class MetamodelTable {
  /**
   * Source of the per-class serializer lists, read again by checkTypes and by
   * checkMultipleInheritances when the table is empty.
   */
  private final MetamodelSubset subset;
  
  /**
   * Keyed by EClassifier rather than EClass because computeAttributeSymbol also adds entries for
   * feature types, which may be data types or enums.
   */
  private final Map<EClassifier, Metaclass> metaclasses;
  
  /**
   * For each classifier, the pairs of its superclasses where neither inherits from the other; a
   * key is only added together with a non-empty set, and sortSuperclasses relies on that.
   */
  private final Map<EClassifier, Set<Pair<EClass, EClass>>> multipleInheritances;
  
  public MetamodelTable(final MetamodelSubset subset) {
    this.subset = subset;
    HashMap<EClassifier, Metaclass> _hashMap = new HashMap<EClassifier, Metaclass>();
    this.metaclasses = _hashMap;
    HashMap<EClassifier, Set<Pair<EClass, EClass>>> _hashMap_1 = new HashMap<EClassifier, Set<Pair<EClass, EClass>>>();
    this.multipleInheritances = _hashMap_1;
  }
  
  /**
   * The steps depend on this order: sortSuperclasses reads what checkMultipleInheritances
   * recorded, and computeAllAttributesSerializer follows the sorted superclass order. A second
   * call appends the same property serializers and flattened lists again to the existing entries.
   */
  public void generate() {
    this.generateMetaclasses(this.subset.getPropertiesByClass().entrySet());
    // Debug dump per entry: classifier name, attribute keys, superclass names, then the properties
    // list through its toString; the "    " argument of append indents any continuation lines.
    final Consumer<Map.Entry<EClassifier, Metaclass>> _function = (Map.Entry<EClassifier, Metaclass> it) -> {
      StringConcatenation _builder = new StringConcatenation();
      String _name = it.getKey().getName();
      _builder.append(_name);
      InputOutput.<String>println(_builder.toString());
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("    ");
      _builder_1.append("attributes -> [");
      final Function1<Map.Entry<String, PropertySerializer>, String> _function_1 = (Map.Entry<String, PropertySerializer> it_1) -> {
        return it_1.getKey();
      };
      String _join = IterableExtensions.join(IterableExtensions.<Map.Entry<String, PropertySerializer>, String>map(it.getValue().getAttributes().entrySet(), _function_1), ", ");
      _builder_1.append(_join, "    ");
      _builder_1.append("]");
      InputOutput.<String>println(_builder_1.toString());
      StringConcatenation _builder_2 = new StringConcatenation();
      _builder_2.append("    ");
      _builder_2.append("superclasses -> [");
      final Function1<EClass, String> _function_2 = (EClass it_1) -> {
        return it_1.getName();
      };
      String _join_1 = IterableExtensions.join(IterableExtensions.<EClass, String>map(it.getValue().getSuperclasses(), _function_2), ", ");
      _builder_2.append(_join_1, "    ");
      _builder_2.append("]");
      InputOutput.<String>println(_builder_2.toString());
      StringConcatenation _builder_3 = new StringConcatenation();
      _builder_3.append("    ");
      _builder_3.append("properties -> ");
      List<PropertySerializer> _properties = it.getValue().getProperties();
      _builder_3.append(_properties, "    ");
      InputOutput.<String>println(_builder_3.toString());
    };
    this.metaclasses.entrySet().forEach(_function);
    InputOutput.<String>println("\n");
    this.checkTypes();
    InputOutput.<String>println("\n");
    this.checkMultipleInheritances();
    this.displayMultipleInheritances(this.multipleInheritances);
    this.sortSuperclasses();
    this.computeAllAttributesSerializer();
  }
  
  /**
   * Each serializer is routed by its runtime type, so the same class can be visited several times,
   * once per serializer; every visit gets or creates the entry and merges into it, never replacing
   * what earlier visits stored.
   */
  public void generateMetaclasses(final Set<Map.Entry<EClass, List<? extends PropertySerializer>>> properties) {
    final Consumer<Map.Entry<EClass, List<? extends PropertySerializer>>> _function = (Map.Entry<EClass, List<? extends PropertySerializer>> it) -> {
      final EClass eClass = it.getKey();
      // A class with a null or empty serializer list still gets an entry carrying its
      // superclasses, so it can act as a superclass later. An entry already there keeps the
      // attributes that subclasses stored on it.
      if ((((it.getValue() == null) || it.getValue().isEmpty()))) {
        Metaclass ancientMetaclass = this.metaclasses.get(eClass);
        boolean _equals = Objects.equal(ancientMetaclass, null);
        if (_equals) {
          Metaclass _metaclass = new Metaclass();
          ancientMetaclass = _metaclass;
        }
        final Metaclass metaclass = ancientMetaclass;
        metaclass.getSuperclasses().addAll(SerializerExtensions.getSuperclasses(eClass));
        this.metaclasses.put(eClass, metaclass);
      } else {
        final Consumer<PropertySerializer> _function_1 = (PropertySerializer serializer) -> {
          // Default is tested before Inline, so a serializer that is an instance of both takes the
          // Default path, where computeAttributeSymbol asks the serializer for the feature type
          // instead of using the declared one.
          if ((serializer instanceof DefaultPropertySerializer)) {
            this.computeAttributeSymbol(eClass, ((DefaultPropertySerializer) serializer).getPropertyName(), serializer);
          } else {
            if ((serializer instanceof InlinePropertySerializer)) {
              this.computeAttributeSymbol(eClass, ((InlinePropertySerializer) serializer).getPropertyName(), serializer);
            } else {
              // Any other serializer belongs to eClass itself: an OnlyInline one only sets the
              // flag and is not kept, the rest are appended to properties in list order.
              Metaclass ancientThisMetaclass = this.metaclasses.get(eClass);
              boolean _equals = Objects.equal(ancientThisMetaclass, null);
              if (_equals) {
                Metaclass _metaclass_1 = new Metaclass();
                ancientThisMetaclass = _metaclass_1;
              }
              final Metaclass thisMetaclass = ancientThisMetaclass;
              if ((serializer instanceof OnlyInlinePropertySerializer)) {
                thisMetaclass.setOnlyInline(true);
              } else {
                thisMetaclass.getProperties().add(serializer);
              }
              thisMetaclass.getSuperclasses().addAll(SerializerExtensions.getSuperclasses(eClass));
              // The put is needed because the get-or-create above may have made a metaclass not
              // yet in the table.
              this.metaclasses.put(eClass, thisMetaclass);
            }
          }
        };
        it.getValue().forEach(_function_1);
      }
    };
    properties.forEach(_function);
  }
  
  /**
   * The feature is found by name on eClass, which in EMF also finds inherited features, and the
   * serializer is stored under that name on the metaclass of the declaring class, not of eClass.
   * For example, a feature declared on A but serialized for subclass B is stored on A's entry,
   * while B's entry gains A as a superclass, so B reaches it through getAllAttributesSerializer.
   */
  public void computeAttributeSymbol(final EClass eClass, final String attributeName, final PropertySerializer serializer) {
    EStructuralFeature _eStructuralFeature = eClass.getEStructuralFeature(attributeName);
    final EStructuralFeature feature = _eStructuralFeature;
    if ((feature != null)) {
      final EClass container = feature.getEContainingClass();
      EClassifier featureType = null;
      // A default serializer may report a type different from the feature's declared EType.
      if ((serializer instanceof DefaultPropertySerializer)) {
        featureType = ((DefaultPropertySerializer)serializer).getType(feature);
      } else {
        featureType = feature.getEType();
      }
      Metaclass ancientAttributeMetaclass = this.metaclasses.get(container);
      boolean _equals = Objects.equal(ancientAttributeMetaclass, null);
      if (_equals) {
        Metaclass _metaclass = new Metaclass();
        ancientAttributeMetaclass = _metaclass;
      }
      final Metaclass attributeMetaclass = ancientAttributeMetaclass;
      // Unlike the other two lookups, the type's new entry is put at once, so every feature type,
      // including data types and enums, ends up in the table even when no serializer list names
      // it.
      Metaclass ancientTypeMetaclass = this.metaclasses.get(featureType);
      boolean _equals_1 = Objects.equal(ancientTypeMetaclass, null);
      if (_equals_1) {
        Metaclass _metaclass_1 = new Metaclass();
        ancientTypeMetaclass = _metaclass_1;
        this.metaclasses.put(featureType, ancientTypeMetaclass);
      }
      final Metaclass typeMetaclass = ancientTypeMetaclass;
      Metaclass ancientThisMetaclass = this.metaclasses.get(eClass);
      boolean _equals_2 = Objects.equal(ancientThisMetaclass, null);
      if (_equals_2) {
        Metaclass _metaclass_2 = new Metaclass();
        ancientThisMetaclass = _metaclass_2;
      }
      final Metaclass thisMetaclass = ancientThisMetaclass;
      // The container's superclasses are merged too, since the container may never be visited as a
      // key itself.
      attributeMetaclass.getAttributes().put(attributeName, serializer);
      thisMetaclass.getSuperclasses().addAll(SerializerExtensions.getSuperclasses(eClass));
      attributeMetaclass.getSuperclasses().addAll(SerializerExtensions.getSuperclasses(container));
      // When container and eClass are the same class and had no entry, two fresh metaclasses
      // exist; whether they compare equal depends on Metaclass.equals. If not, both puts run on
      // the same key and the second keeps the metaclass holding the attribute.
      final boolean notEqual = (!Objects.equal(attributeMetaclass, thisMetaclass));
      if (notEqual) {
        // Adding the declaring class is what lets eClass reach the attribute through its
        // superclasses.
        thisMetaclass.getSuperclasses().add(container);
        this.metaclasses.put(eClass, thisMetaclass);
        this.metaclasses.put(container, attributeMetaclass);
      } else {
        this.metaclasses.put(container, attributeMetaclass);
      }
    } else {
      // Nothing is stored for an unknown name; only the message is printed.
      InputOutput.<String>println((attributeName + " -> not found"));
    }
  }
  
  /**
   * Serializers other than default and inline ones are not checked. Lookups go against a copy of
   * the subset's map, and a class whose value there is null counts as missing, because get returns
   * null for it just as for an absent key.
   */
  public void checkTypes() {
    Map<EClass, List<? extends PropertySerializer>> _hashMap = new HashMap<EClass, List<? extends PropertySerializer>>();
    final Map<EClass, List<? extends PropertySerializer>> properties = _hashMap;
    Map<EClass, List<? extends PropertySerializer>> _propertiesByClass = this.subset.getPropertiesByClass();
    properties.putAll(_propertiesByClass);
    Map<EClassifier, Set<Pair<String, EClass>>> _hashMap_1 = new HashMap<EClassifier, Set<Pair<String, EClass>>>();
    final Map<EClassifier, Set<Pair<String, EClass>>> unfoundTypes = _hashMap_1;
    final Consumer<Map.Entry<EClass, List<? extends PropertySerializer>>> _function = (Map.Entry<EClass, List<? extends PropertySerializer>> it) -> {
      final EClass eClass = it.getKey();
      final Consumer<PropertySerializer> _function_1 = (PropertySerializer serializer) -> {
        if ((serializer instanceof DefaultPropertySerializer)) {
          this.checkPropertyType(eClass, ((DefaultPropertySerializer) serializer).getPropertyName(), ((DefaultPropertySerializer)serializer).getSimplifiedPropertyType(), properties, unfoundTypes);
        } else {
          if ((serializer instanceof InlinePropertySerializer)) {
            this.checkPropertyType(eClass, ((InlinePropertySerializer) serializer).getPropertyName(), null, properties, unfoundTypes);
          }
        }
      };
      // A null list is skipped, as generateMetaclasses does.
      if ((it.getValue() != null)) {
        it.getValue().forEach(_function_1);
      }
    };
    properties.entrySet().forEach(_function);
    this.displayUnfoundTypes(unfoundTypes);
  }
  
  /**
   * The type comes from the serializer's simplified type when given, else from the feature's
   * EType. Example: feature owner of Task has type Person, and Person has no list, so unfoundTypes
   * maps Person to {(owner, Task)}. Pair compares key and value, so the same name and class
   * reported twice for one type is kept once in the HashSet.
   */
  private void checkPropertyType(final EClass eClass, final String propertyName, final EClassifier simplifiedPropertyType, final Map<EClass, List<? extends PropertySerializer>> properties, final Map<EClassifier, Set<Pair<String, EClass>>> unfoundTypes) {
    EClassifier type = null;
    if ((simplifiedPropertyType != null)) {
      type = simplifiedPropertyType;
    } else {
      EStructuralFeature _eStructuralFeature = eClass.getEStructuralFeature(propertyName);
      // unknown features are already reported as "not found"
      if ((_eStructuralFeature == null)) {
        return;
      }
      type = _eStructuralFeature.getEType();
    }
    // Only classes and enums are reported; other data types never are.
    if ((((type instanceof EClass) || (type instanceof EEnum)) && Objects.equal(properties.get(type), null))) {
      Pair<String, EClass> _pair = new Pair<String, EClass>(propertyName, eClass);
      final Pair<String, EClass> pair = _pair;
      Set<Pair<String, EClass>> ancientList = unfoundTypes.get(type);
      boolean _equals = Objects.equal(ancientList, null);
      if (_equals) {
        HashSet<Pair<String, EClass>> _hashSet = new HashSet<Pair<String, EClass>>();
        ancientList = _hashSet;
      }
      final Set<Pair<String, EClass>> list = ancientList;
      list.add(pair);
      unfoundTypes.put(type, list);
    }
  }
  
  /**
   * Prints a header, then per type a "[Name]:" line followed by one line per attribute and class
   * pair. The "\t" argument of append makes every line of the joined text start with a tab, and
   * entries are joined with nothing because newLineIfNotEmpty already ends each one with a line
   * break.
   */
  private void displayUnfoundTypes(final Map<EClassifier, Set<Pair<String, EClass>>> unfoundTypes) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("List of unfound types (automatically added in the metamodel serialization):");
    _builder.newLine();
    final Function1<Map.Entry<EClassifier, Set<Pair<String, EClass>>>, String> _function = (Map.Entry<EClassifier, Set<Pair<String, EClass>>> it) -> {
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("[");
      String _name = it.getKey().getName();
      _builder_1.append(_name);
      _builder_1.append("]:");
      _builder_1.newLineIfNotEmpty();
      _builder_1.append("\t");
      final Function1<Pair<String, EClass>, String> _function_1 = (Pair<String, EClass> it_1) -> {
        StringConcatenation _builder_2 = new StringConcatenation();
        _builder_2.append("attribute \"");
        String _key = it_1.getKey();
        _builder_2.append(_key);
        _builder_2.append("\" of class \"");
        String _name_1 = it_1.getValue().getName();
        _builder_2.append(_name_1);
        _builder_2.append("\"");
        return _builder_2.toString();
      };
      String _join = IterableExtensions.join(IterableExtensions.<Pair<String, EClass>, String>map(it.getValue(), _function_1), "\n");
      _builder_1.append(_join, "\t");
      _builder_1.newLineIfNotEmpty();
      return _builder_1.toString();
    };
    String _join = IterableExtensions.join(IterableExtensions.<Map.Entry<EClassifier, Set<Pair<String, EClass>>>, String>map(unfoundTypes.entrySet(), _function), "");
    _builder.append(_join);
    _builder.newLineIfNotEmpty();
    final String string = _builder.toString();
    InputOutput.<String>println(string);
  }
  
  /**
   * Example: superclasses {A, B, C} with C extending A give the pairs (A, B) and (B, C), while A
   * and C are skipped as related. A metaclass with fewer than two superclasses never gets a key.
   * The map is not cleared first, so repeated calls only add pairs not yet recorded.
   */
  public void checkMultipleInheritances() {
    int _size = this.metaclasses.size();
    boolean _equals = (_size == 0);
    // When the table is empty, the metaclasses are generated first so there are superclasses to
    // compare. generate() is not called, as it calls this method again.
    if (_equals) {
      this.generateMetaclasses(this.subset.getPropertiesByClass().entrySet());
    }
    final Consumer<Entry<EClassifier, Metaclass>> _function = (Entry<EClassifier, Metaclass> it) -> {
      final Set<EClass> superclasses = it.getValue().getSuperclasses();
      final Consumer<EClass> _function_1 = (EClass superclass) -> {
        final Consumer<EClass> _function_2 = (EClass other) -> {
          // A pair is a conflict only for two distinct classes where neither is in the other's
          // full supertype set.
          boolean _notEquals = (!Objects.equal(other, superclass));
          if (_notEquals) {
            boolean _contains = other.getEAllSuperTypes().contains(superclass);
            boolean _not = (!_contains);
            if (_not) {
              boolean _contains_1 = superclass.getEAllSuperTypes().contains(other);
              boolean _not_1 = (!_contains_1);
              if (_not_1) {
                Set<Pair<EClass, EClass>> ancientList = this.multipleInheritances.get(it.getKey());
                boolean _equals_1 = Objects.equal(ancientList, null);
                if (_equals_1) {
                  HashSet<Pair<EClass, EClass>> _hashSet = new HashSet<Pair<EClass, EClass>>();
                  ancientList = _hashSet;
                }
                final Set<Pair<EClass, EClass>> list = ancientList;
                // Each unordered couple is visited twice, once per order; checking both orders
                // keeps one pair, and the first visit, following set iteration order, decides
                // which order is stored.
                boolean _contains_2 = list.contains(new Pair<EClass, EClass>(superclass, other));
                boolean _not_2 = (!_contains_2);
                if (_not_2) {
                  boolean _contains_3 = list.contains(new Pair<EClass, EClass>(other, superclass));
                  boolean _not_3 = (!_contains_3);
                  if (_not_3) {
                    Pair<EClass, EClass> _pair = new Pair<EClass, EClass>(superclass, other);
                    list.add(_pair);
                    // The put comes only after an add, so keys exist only with non-empty sets.
                    this.multipleInheritances.put(it.getKey(), list);
                  }
                }
              }
            }
          }
        };
        superclasses.forEach(_function_2);
      };
      it.getValue().getSuperclasses().forEach(_function_1);
    };
    this.metaclasses.entrySet().forEach(_function);
  }
  
  /**
   * Same layout as displayUnfoundTypes, but classifier blocks are joined with "\n", which leaves a
   * blank line between them.
   */
  private void displayMultipleInheritances(final Map<EClassifier, Set<Pair<EClass, EClass>>> inheritances) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("List of multiple inheritance conflicts:");
    _builder.newLine();
    final Function1<Entry<EClassifier, Set<Pair<EClass, EClass>>>, String> _function = (Entry<EClassifier, Set<Pair<EClass, EClass>>> it) -> {
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("[");
      String _name = it.getKey().getName();
      _builder_1.append(_name);
      _builder_1.append("]:");
      _builder_1.newLineIfNotEmpty();
      _builder_1.append("\t");
      final Function1<Pair<EClass, EClass>, String> _function_1 = (Pair<EClass, EClass> it_1) -> {
        StringConcatenation _builder_2 = new StringConcatenation();
        _builder_2.append("inherits from both \"");
        String _name_1 = it_1.getKey().getName();
        _builder_2.append(_name_1);
        _builder_2.append("\" and \"");
        String _name_2 = it_1.getValue().getName();
        _builder_2.append(_name_2);
        _builder_2.append("\"");
        return _builder_2.toString();
      };
      String _join = IterableExtensions.join(IterableExtensions.<Pair<EClass, EClass>, String>map(it.getValue(), _function_1), "\n");
      _builder_1.append(_join, "\t");
      _builder_1.newLineIfNotEmpty();
      return _builder_1.toString();
    };
    String _join = IterableExtensions.join(IterableExtensions.<Entry<EClassifier, Set<Pair<EClass, EClass>>>, String>map(inheritances.entrySet(), _function), "\n");
    _builder.append(_join);
    _builder.newLineIfNotEmpty();
    final String string = _builder.toString();
    InputOutput.<String>println(string);
  }
  
  /**
   * Returns the live map, not a copy, so callers' changes show up in later steps.
   */
  public Map<EClassifier, Metaclass> getMetaclasses() {
    return this.metaclasses;
  }
  
  /**
   * Only EClass keys are visited; entries added for data-type or enum feature types are left
   * untouched. A metaclass with recorded conflicts is flagged and keeps its superclass order; the
   * rest are sorted. Run before checkMultipleInheritances, the map is empty and every metaclass
   * would be sorted.
   */
  public void sortSuperclasses() {
    final Function1<Map.Entry<EClassifier, Metaclass>, Boolean> _function = (Map.Entry<EClassifier, Metaclass> it) -> {
      return Boolean.valueOf((it.getKey() instanceof EClass));
    };
    Iterable<Map.Entry<EClassifier, Metaclass>> _filter = IterableExtensions.<Map.Entry<EClassifier, Metaclass>>filter(this.metaclasses.entrySet(), _function);
    final Consumer<Map.Entry<EClassifier, Metaclass>> _function_1 = (Map.Entry<EClassifier, Metaclass> it) -> {
      Set<Pair<EClass, EClass>> _get = this.multipleInheritances.get(it.getKey());
      boolean _equals = Objects.equal(_get, null);
      if (_equals) {
        Metaclass _value = it.getValue();
        _value.setHasMultipleInheritances(false);
        it.getValue().sortSuperclasses();
      } else {
        Metaclass _value_1 = it.getValue();
        _value_1.setHasMultipleInheritances(true);
      }
    };
    _filter.forEach(_function_1);
  }
  
  /**
   * Superclass names come first, in the superclass set's iteration order, then the metaclass's
   * own. Each superclass adds only the names on its own entry, not those of its ancestors, and
   * duplicates are kept. The get result is passed on directly, so each superclass must already
   * have an entry in the table.
   */
  public List<String> getAllAttributesNames(final Metaclass metaclass) {
    List<String> result = null;
    List<String> _arrayList = new ArrayList<String>();
    final List<String> list = _arrayList;
    final Consumer<EClass> _function = (EClass it) -> {
      Metaclass superMetaclass = this.metaclasses.get(it);
      List<String> _list = list;
      List<String> _attributesNames = this.getAttributesNames(superMetaclass);
      _list.addAll(_attributesNames);
    };
    metaclass.getSuperclasses().forEach(_function);
    List<String> _list = list;
    List<String> _attributesNames = this.getAttributesNames(metaclass);
    _list.addAll(_attributesNames);
    result = list;
    return result;
  }
  
  /**
   * Each IndexPropertySerializer among the properties gives one "id", other property serializers
   * give no name, then attribute keys follow. Example: properties [index, other] and attributes
   * {name, size} give [id, name, size].
   */
  public List<String> getAttributesNames(final Metaclass metaclass) {
    List<String> result = null;
    List<String> _arrayList = new ArrayList<String>();
    final List<String> list = _arrayList;
    final Consumer<PropertySerializer> _function = (PropertySerializer it) -> {
      if ((it instanceof IndexPropertySerializer)) {
        list.add("id");
      }
    };
    metaclass.getProperties().forEach(_function);
    final Consumer<Map.Entry<String, PropertySerializer>> _function_1 = (Map.Entry<String, PropertySerializer> it) -> {
      list.add(it.getKey());
    };
    metaclass.getAttributes().entrySet().forEach(_function_1);
    result = list;
    return result;
  }
  
  /**
   * Appends to allAttributes rather than replacing it, for every entry including type-only ones;
   * running after sortSuperclasses makes the superclass part follow the sorted order.
   */
  public void computeAllAttributesSerializer() {
    final Consumer<Map.Entry<EClassifier, Metaclass>> _function = (Map.Entry<EClassifier, Metaclass> it) -> {
      List<PropertySerializer> _allAttributes = it.getValue().getAllAttributes();
      List<PropertySerializer> _allAttributesSerializer = this.getAllAttributesSerializer(it.getValue());
      _allAttributes.addAll(_allAttributesSerializer);
    };
    this.metaclasses.entrySet().forEach(_function);
  }
  
  /**
   * Same walk as getAllAttributesNames but returns serializers, and every property serializer is
   * included, not only index ones. So properties [index, other] with attribute name give names
   * [id, name] but serializers [index, other, name's serializer], and the two lists need not line
   * up.
   */
  public List<PropertySerializer> getAllAttributesSerializer(final Metaclass metaclass) {
    List<PropertySerializer> result = null;
    List<PropertySerializer> _arrayList = new ArrayList<PropertySerializer>();
    final List<PropertySerializer> list = _arrayList;
    final Consumer<EClass> _function = (EClass it) -> {
      Metaclass superMetaclass = this.metaclasses.get(it);
      List<PropertySerializer> _list = list;
      List<PropertySerializer> _attributesSerializer = this.getAttributesSerializer(superMetaclass);
      _list.addAll(_attributesSerializer);
    };
    metaclass.getSuperclasses().forEach(_function);
    List<PropertySerializer> _list = list;
    List<PropertySerializer> _attributesSerializer = this.getAttributesSerializer(metaclass);
    _list.addAll(_attributesSerializer);
    result = list;
    return result;
  }
  
  /**
   * Property serializers come first, then the attribute serializers in the map's iteration order.
   */
  private List<PropertySerializer> getAttributesSerializer(final Metaclass metaclass) {
    List<PropertySerializer> result = null;
    List<PropertySerializer> _arrayList = new ArrayList<PropertySerializer>();
    final List<PropertySerializer> list = _arrayList;
    final Consumer<PropertySerializer> _function = (PropertySerializer it) -> {
      list.add(it);
    };
    metaclass.getProperties().forEach(_function);
    final Consumer<Map.Entry<String, PropertySerializer>> _function_1 = (Map.Entry<String, PropertySerializer> it) -> {
      list.add(it.getValue());
    };
    metaclass.getAttributes().entrySet().forEach(_function_1);
    result = list;
    return result;
  }
}
