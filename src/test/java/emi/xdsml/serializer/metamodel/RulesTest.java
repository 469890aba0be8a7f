/*
 * Checks the rules generation rests on, each on a metamodel built in memory. Every test instance
 * gets a new package in a new resource, and the constructor makes it the RTD resource, so classes
 * added by one test stay out of the others. generate builds a table over that resource with no
 * identifiers and runs it. The tests cover superclass order, the multiple-inheritance report, the
 * order of the store list, and empty or null inputs.
 */
package emi.xdsml.serializer.metamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emi.xdsml.serializer.metamodel.propertyserializer.PropertySerializer;
import emi.xdsml.serializer.metamodel.store.StoreType;
import emi.xdsml.serializer.metamodel.utils.ResourceManager;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.junit.jupiter.api.Test;

/** The rules that the generation rests on, each on a small metamodel built here. */
class RulesTest {
  private final EPackage pack = EcoreFactory.eINSTANCE.createEPackage();
  private final Resource resource = new ResourceImpl(URI.createURI("memory:/rules.ecore"));

  RulesTest() {
    resource.getContents().add(pack);
    // A static setting; each new test instance replaces the previous resource.
    SerializerExtensions.setRtdResource(resource);
  }

  /**
   * Adds the class to pack, so the order of calls fixes the classifier order.
   */
  private EClass eClass(String name, EClass... superTypes) {
    EClass eClass = EcoreFactory.eINSTANCE.createEClass();
    eClass.setName(name);
    eClass.getESuperTypes().addAll(Arrays.asList(superTypes));
    pack.getEClassifiers().add(eClass);
    return eClass;
  }

  /**
   * Creates a containment reference; callers may turn containment off on the returned reference.
   */
  private EReference contain(EClass owner, String name, EClass type) {
    EReference reference = EcoreFactory.eINSTANCE.createEReference();
    reference.setName(name);
    reference.setEType(type);
    reference.setContainment(true);
    owner.getEStructuralFeatures().add(reference);
    return reference;
  }

  private MetamodelTable generate() {
    // null identifiers: these rules need no model.
    MetamodelTable table = new MetamodelTable(new MetamodelSubset(new ResourceManager(Arrays.asList(resource)), null));
    table.generate();
    return table;
  }

  @Test
  void sortSuperclassesPutsBaseBeforeSubclass() {
    EClass base = eClass("Base");
    EClass middle = eClass("Middle", base);
    // Both insertion orders must give the same result, base before middle.
    for (List<EClass> inserted : Arrays.asList(Arrays.asList(middle, base), Arrays.asList(base, middle))) {
      Metaclass metaclass = new Metaclass();
      metaclass.getSuperclasses().addAll(inserted);
      assertEquals(Arrays.asList(base, middle), metaclass.sortSuperclasses());
    }
  }

  @Test
  void multipleInheritanceIsReportedOnce() {
    EClass left = eClass("Left");
    EClass right = eClass("Right");
    EClass both = eClass("Both", left, right);
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Captures System.out; the finally block restores it even if generate throws, so later output
    // is not lost.
    System.setOut(new PrintStream(out, true));
    MetamodelTable table;
    try {
      table = generate();
    } finally {
      System.setOut(stdout);
    }
    // The report starts at its heading; if the heading is never printed, indexOf gives -1 and
    // substring throws.
    String report = out.toString().substring(out.toString().indexOf("List of multiple inheritance conflicts:"));
    // split with limit -1 keeps trailing empty parts, so the number of parts minus one counts the
    // occurrences: one occurrence gives two parts, hence 1.
    assertEquals(1, report.split("inherits from both", -1).length - 1, report);
    assertTrue(report.contains("[Both]:"), report);
    assertTrue(table.getMetaclasses().get(both).isHasMultipleInheritances());
    assertFalse(table.getMetaclasses().get(left).isHasMultipleInheritances());
  }

  @Test
  void storeListPutsReferencedRuntimeDataFirst() {
    EClass leaf = eClass("Leaf");
    EClass branch = eClass("Branch");
    EClass trunk = eClass("Trunk");
    contain(trunk, "branches", branch);
    contain(branch, "leaves", leaf);
    // Trunk contains Branch, which contains Leaf; contained classes come first, giving leaf,
    // branch, trunk.
    List<Map.Entry<EClassifier, Metaclass>> sorted = new StoreType(generate(), resource).computeRtdList();
    List<EClassifier> order = sorted.stream().map(Map.Entry::getKey).toList();
    assertEquals(Arrays.asList(leaf, branch, trunk), order);
  }

  @Test
  void storeListIsHeldBackByContainmentAlone() {
    EClass frame = eClass("Frame");
    EClass stack = eClass("Stack");
    EClass node = eClass("Node");
    // Frame's self-reference is made non-containment, so it must not hold Frame back, while Node
    // contains itself; the timeout stops the test if that cycle makes the computation loop.
    contain(frame, "caller", frame).setContainment(false);
    contain(stack, "frames", frame);
    contain(node, "children", node);
    List<EClassifier> order = assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> new StoreType(generate(), resource).computeRtdList().stream().map(Map.Entry::getKey).toList());
    // Frame must precede Stack, which contains it; Node's position is not fixed, only its
    // presence.
    assertEquals(Arrays.asList(frame, stack), order.stream().filter(key -> key != node).toList());
    assertTrue(order.contains(node));
  }

  @Test
  void generateCopesWithEmptyTablesAndSerializerLists() {
    // An empty package yields an empty metaclass map.
    assertTrue(generate().getMetaclasses().isEmpty());
    EClass base = eClass("Base");
    EClass derived = eClass("Derived", base);
    contain(base, "parts", derived);
    MetamodelSubset subset = new MetamodelSubset(new ResourceManager(Arrays.asList(resource)), null);
    // Base is given a null serializer list.
    subset.getPropertiesByClass().put(base, null);
    MetamodelTable table = new MetamodelTable(subset);
    // LinkedHashMap keeps insertion order, so Derived is handled before its superclass, with a
    // null list for Base.
    Map<EClass, List<? extends PropertySerializer>> derivedFirst = new LinkedHashMap<>();
    derivedFirst.put(derived, subset.getPropertiesByClass().get(derived));
    derivedFirst.put(base, null);
    table.generateMetaclasses(derivedFirst.entrySet());
    // Base still gets its "parts" attribute despite the null list and the order.
    assertTrue(table.getMetaclasses().get(base).getAttributes().containsKey("parts"));
    table.generate();
    // After the full generate, Derived's attribute names include the inherited "parts".
    assertTrue(table.getAllAttributesNames(table.getMetaclasses().get(derived)).contains("parts"));
  }
}
