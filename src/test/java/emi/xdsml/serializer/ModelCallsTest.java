/*
 * Checks the pieces a model serializer combines, run on the Fsm example metamodels and the door
 * model: loading, identifier tables and per-property initializers. load runs before each test and
 * rebuilds every field. It also resets the language name and RTD resource through static
 * SerializerExtensions setters, so no test depends on state left by another. The expected strings
 * are exact C text, so any change of spacing or naming in the generated code breaks these
 * assertions.
 */
package emi.xdsml.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emi.serializer.metamodel.loader.MetamodelLoader;
import emi.xdsml.serializer.identifiers.Identifiers;
import emi.xdsml.serializer.loader.ModelLoader;
import emi.xdsml.serializer.metamodel.MetamodelSubset;
import emi.xdsml.serializer.metamodel.MetamodelTable;
import emi.xdsml.serializer.metamodel.OffsetsTableStrategy;
import emi.xdsml.serializer.metamodel.propertyserializer.DefaultPropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.IndexPropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.InlinePropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.KindPropertySerializer;
import emi.xdsml.serializer.metamodel.propertyserializer.StorePropertySerializer;
import emi.xdsml.serializer.metamodel.utils.ResourceManager;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The calls offered to a caller that serializes a model, on the example metamodels and model. */
class ModelCallsTest {
  Resource dsml;
  Resource rtd;
  Resource model;
  EObject door;
  EObject closed;
  EObject opened;
  ResourceManager metamodels;
  Identifiers identifiers;

  @BeforeEach
  void load() {
    ModelLoader loader = new ModelLoader();
    // Both metamodels are loaded and registered before the model; the first test checks that the
    // model's classes then belong to the package read from dsml.
    dsml = loader.loadAndRegister("examples/Fsm.ecore");
    rtd = loader.loadAndRegister("examples/FsmRtd.ecore");
    model = loader.load("examples/door.xmi");
    door = model.getContents().get(0);
    // eGet returns Object, hence the cast; closed and opened are taken by position, first and
    // second in the states list.
    List<?> states = (List<?>) door.eGet(door.eClass().getEStructuralFeature("states"));
    closed = (EObject) states.get(0);
    opened = (EObject) states.get(1);
    // The language name "fsm" shows up upper-cased in generated names such as FSM_Vertex.
    SerializerExtensions.setLanguageName("fsm");
    SerializerExtensions.setRtdResource(rtd);
    metamodels = new ResourceManager(Arrays.asList(dsml, rtd));
    // Identifiers are computed over the metamodels and the model, each in its own ResourceManager.
    identifiers = new Identifiers(metamodels, new ResourceManager(Arrays.asList(model)));
  }

  @Test
  void loadingRegistersThePackagesOfTheModel() {
    assertEquals("FSM", door.eClass().getName());
    assertEquals("closed", closed.eGet(closed.eClass().getEStructuralFeature("name")));
    assertEquals(5, closed.eGet(closed.eClass().getEStructuralFeature("timeout")));
    assertEquals(dsml.getContents().get(0), door.eClass().getEPackage());
    assertEquals(4, door.eContents().size());
    // A second, plain MetamodelLoader reads the same file again and must still give the package
    // with its nsURI and a State class.
    EPackage older = (EPackage) new MetamodelLoader().load("examples/Fsm.ecore").getContents().get(0);
    assertEquals("http://example.org/fsm", older.getNsURI());
    assertTrue(older.getEClassifier("State") instanceof EClass);
  }

  @Test
  void identifierTablesListTheObjectsOfEachIdClass() {
    // The list kept for the Vertex classifier holds both states, closed first, so the Vertex
    // tables below count 2.
    assertEquals(Arrays.asList(closed, opened), identifiers.getIdMap().get(((EPackage) dsml.getContents().get(0)).getEClassifier("Vertex")));
    // NB_VERTEX is that list's size, followed by two spaces.
    assertTrue(identifiers.serializeHeaders().contains(
        "#define NB_VERTEX  2\nextern FSM_Vertex * globalVertexs[NB_VERTEX];\n"));
    assertTrue(identifiers.serialize().contains(
        "FSM_Vertex * globalVertexs[NB_VERTEX] = {\n\t(FSM_Vertex *) &state_closed,\n\t(FSM_Vertex *) &state_opened\n};"));
    String macros = identifiers.serializeIdentifiers();
    // The generated text is passed as the failure message so a mismatch shows it.
    assertTrue(macros.contains("#define VERTEX_STATE_closed    &state_closed\n#define VERTEX_STATE_opened    &state_opened"), macros);
  }

  @Test
  void propertySerializersWriteObjectInitializers() {
    // The table is generated before any serializer reads it through the strategy.
    MetamodelTable table = new MetamodelTable(new MetamodelSubset(metamodels, identifiers));
    table.generate();
    OffsetsTableStrategy strategy = new OffsetsTableStrategy(table);

    DefaultPropertySerializer states = new DefaultPropertySerializer("states", null);
    // before writes a static, NULL-terminated pointer array named from class, object and feature
    // ("fSM_door_states"), which inside then references.
    assertEquals("static FSM_State * fSM_door_states[] = {(FSM_State*)&state_closed, (FSM_State*)&state_opened, NULL};\n",
        states.before(door, table, strategy).toString());
    assertEquals(".states = fSM_door_states", states.inside(door, table, strategy, false).toString());
    assertEquals(".name = \"closed\"", new DefaultPropertySerializer("name", null).inside(closed, table, strategy, false).toString());
    assertEquals(".timeout = 5", new DefaultPropertySerializer("timeout", null).inside(closed, table, strategy, false).toString());
    assertEquals(".initial = &state_closed", new DefaultPropertySerializer("initial", null).inside(door, table, strategy, false).toString());
    // A fresh State named C:\dir\ checks escaping: each backslash is doubled inside the C string
    // literal.
    EObject path = EcoreUtil.create(closed.eClass());
    path.eSet(closed.eClass().getEStructuralFeature("name"), "C:\\dir\\");
    assertEquals(".name = \"C:\\\\dir\\\\\"", new DefaultPropertySerializer("name", null).inside(path, table, strategy, false).toString());

    // Inline embeds the structs themselves instead of pointers: each begins with the strategy's
    // .offsets initializer, and the array ends with C_FSM_STATE_NULL instead of NULL.
    String inline = new InlinePropertySerializer("states").before(door, table, strategy).toString();
    assertTrue(inline.startsWith("static FSM_State fSM_door_states[] = {{.offsets = FSM_State_Offsets, "), inline);
    assertTrue(inline.endsWith("}, C_FSM_STATE_NULL};\n"), inline);
    assertTrue(inline.contains(".id = 1") && inline.contains(".name = \"opened\"") && inline.contains(".final = 1")
        && inline.contains(".outgoing = (FSM_Transition * []) {(FSM_Transition*)&transition_close, NULL}"), inline);

    // opened, second in the Vertex list, gets id 1.
    assertEquals(".id = 1", new IndexPropertySerializer(identifiers).inside(opened, table, strategy, false).toString());
    assertEquals(".c_kind = C_FSM_State", new KindPropertySerializer(closed.eClass()).inside(closed, table, strategy, false).toString());

    EPackage rtdPackage = (EPackage) rtd.getContents().get(0);
    // Runtime objects are created directly, not loaded; adding record to runtime's history gives
    // it a container.
    EObject runtime = EcoreUtil.create((EClass) rtdPackage.getEClassifier("FsmRuntime"));
    EObject record = EcoreUtil.create((EClass) rtdPackage.getEClassifier("StateRecord"));
    ((List<EObject>) runtime.eGet(runtime.eClass().getEStructuralFeature("history"))).add(record);
    // The expected slot name embeds runtime.hashCode(), so it is built from this very object,
    // together with the containing feature "history".
    assertEquals(".store = &store.fsmRuntime_" + runtime.hashCode() + ".history",
        new StorePropertySerializer().inside(record, table, strategy, false).toString());
    assertEquals("FSM_State * current;",
        new InlinePropertySerializer("current").typeForStore(runtime.eClass(), table.getMetaclasses().get(closed.eClass())).toString());
  }
}
