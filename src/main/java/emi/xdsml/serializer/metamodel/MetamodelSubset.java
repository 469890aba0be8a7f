/*
 * Builds, for every EClass anywhere in the managed resources, the list of property serializers
 * used to serialize it. Each structural feature, inherited ones included, gets a default
 * serializer, followed by a store serializer and then an index serializer when
 * SerializerExtensions says the class needs them. The constructor fills the map once, and callers
 * read it through getPropertiesByClass.
 */
package emi.xdsml.serializer.metamodel;

import com.google.common.collect.Iterators;

import emi.xdsml.serializer.identifiers.Identifiers;
import emi.xdsml.serializer.metamodel.propertyserializer.DefaultPropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.IndexPropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.PropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.StorePropertySerializer;
import emi.xdsml.serializer.metamodel.utils.ResourceManager;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;

public class MetamodelSubset {
  private final ResourceManager metamodelManager;
  private final Map<EClass, List<? extends PropertySerializer>> propertiesByClass;
  private final Identifiers identifiers;

  public MetamodelSubset(ResourceManager metamodelManager, Identifiers identifiers) {
    this.metamodelManager = metamodelManager;
    this.identifiers = identifiers;
    // The map must exist before createWholeMetamodel runs, because that method fills it.
    this.propertiesByClass = new HashMap<EClass, List<? extends PropertySerializer>>();

    createWholeMetamodel();
  }

  public void createWholeMetamodel() {
    // getAllContents walks the whole containment tree, so EClasses inside nested packages are
    // included too.
    Function<Resource, List<EClass>> eclassesOf = it -> IteratorExtensions.toList(Iterators.filter(it.getAllContents(), EClass.class));
    List<EClass> eclasses = metamodelManager.getList(eclassesOf);

    Consumer<EClass> propertiesCollector = it -> {
      List<PropertySerializer> properties = new ArrayList<PropertySerializer>();

      // Features come from getEAllStructuralFeatures, so inherited features appear in the list as
      // well, each with a null simplified type.
      Consumer<EStructuralFeature> featureAdder = t -> properties.add(d(t.getName()));
      it.getEAllStructuralFeatures().forEach(featureAdder);

      if (SerializerExtensions.needStoreField(it)) {
        properties.add(store());
      }

      if (SerializerExtensions.needIdField(it)) {
        properties.add(index());
      }

      // Calling this method again builds fresh lists and replaces the entry for each class.
      propertiesByClass.put(it, properties);
    };

    eclasses.forEach(propertiesCollector);

  }

  private DefaultPropertySerializer d(String s) {
    return d(s, null);
  }

  private DefaultPropertySerializer d(String s, EClassifier simplifiedPropertyType) {
    return new DefaultPropertySerializer(s, simplifiedPropertyType);
  }

  private StorePropertySerializer store() {
    return new StorePropertySerializer();
  }

  private IndexPropertySerializer index() {
    // Every index serializer receives the same identifiers object given to the constructor.
    return new IndexPropertySerializer(identifiers);
  }

  public Map<EClass, List<? extends PropertySerializer>> getPropertiesByClass() {
    return propertiesByClass;
  }

}
