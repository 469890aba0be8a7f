/*
 * Runs the generator command end to end. The first test calls Main.main in this JVM and then
 * compiles the output with gcc, so it needs gcc on the PATH. The other tests use run to start a
 * child JVM with the same classpath in the JUnit temporary directory, so default output folders
 * land there and exit statuses can be read. Each test gets a fresh directory.
 */
package emi.xdsml.serializer.metamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command as a user runs it: generation in this JVM, and in a child JVM whatever needs its own
 * working directory or ends in System.exit.
 */
class MainTest {
  /**
   * Absolute paths, since child JVMs run in dir, where the relative example paths would not
   * resolve.
   */
  static final String DSML = new File("examples/Fsm.ecore").getAbsolutePath();
  static final String RTD = new File("examples/FsmRtd.ecore").getAbsolutePath();

  @TempDir
  Path dir;

  /** Runs Main in a child JVM in the working directory dir; returns exit status, stdout, stderr. */
  private String[] run(String... args) throws Exception {
    // The runner's own java binary and classpath, so the child finds Main without a separate
    // build.
    List<String> command = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), Main.class.getName()));
    command.addAll(Arrays.asList(args));
    // Output goes to files in dir rather than pipes and is read only after waitFor, so a full pipe
    // buffer cannot stall the child.
    File out = dir.resolve("stdout").toFile();
    File err = dir.resolve("stderr").toFile();
    Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectOutput(out).redirectError(err).start();
    // The status is kept as a string so the tests compare it with "0" or "1".
    int status = process.waitFor();
    return new String[] { String.valueOf(status), Files.readString(out.toPath()), Files.readString(err.toPath()) };
  }

  private static int gcc(Path srcDir) throws IOException, InterruptedException {
    // "-c" compiles without linking, so metamodel.c needs no main; status 0 means it compiled, and
    // inheritIO shows gcc's messages in the test output.
    return new ProcessBuilder("gcc", "-c", "metamodel.c").directory(srcDir.toFile()).inheritIO().start().waitFor();
  }

  @Test
  void generatesCompilableMetamodelAndCopiesBothEcores() throws Exception {
    // Called in this JVM, which works only because a successful generation returns instead of
    // exiting; "-d" keeps the output under dir.
    Main.main(new String[] { "-mmdsml", DSML, "-mmrtd", RTD, "-d", dir.toString() });

    Path src = dir.resolve("src/metamodel");
    String h = Files.readString(src.resolve("metamodel.h"), StandardCharsets.UTF_8);
    String c = Files.readString(src.resolve("metamodel.c"), StandardCharsets.UTF_8);
    assertTrue(h.startsWith("#ifndef METAMODEL_FSM_METAMODEL_H\n#define METAMODEL_FSM_METAMODEL_H\n"), h);
    assertTrue(h.contains("extern const uint32_t FSM_State_Offsets[];"), h);
    assertTrue(h.contains("struct FSM_State {\n\tconst uint32_t * offsets;\n"), h);
    assertTrue(h.contains("#define C_FSM_STATE_NULL  {.offsets = FSM_State_Offsets, .id = 0,"), h);
    assertTrue(h.contains("#define ABSTRACT_FSM_Vertex \\\n\tuint32_t id; \\\n\tFSM_Transition ** outgoing;"), h);
    assertTrue(h.contains("* Declaration of store types."), h);
    assertTrue(h.contains("FSM_StateRecord_Store history[SIZE_HISTORY];"), h);
    // The runtime data's enum is written as an enum and types its store field.
    assertTrue(h.contains("enum FSM_Mode {\n\tFSM_IDLE,\n\tFSM_BUSY\n};"), h);
    assertTrue(h.contains("\tFSM_Mode mode;\n"), h);
    // Only the fields of the structure: for runtime data, its read-only features.
    assertTrue(c.contains("const uint32_t FSM_FsmRuntime_Offsets[] = { offsetof(FSM_FsmRuntime, fsm) };"), c);
    // Two spaces between the braces: no field of StateRecord passes the offsets filter.
    assertTrue(c.contains("const uint32_t FSM_StateRecord_Offsets[] = {  };"), c);
    assertTrue(c.contains("offsetof(FSM_State, id)") && c.contains("offsetof(FSM_State, name)")
        && c.contains("offsetof(FSM_State, timeout)"), c);
    // The generated header and source must compile together.
    assertEquals(0, gcc(src));

    // The copied ecores must match the inputs exactly, as text.
    assertEquals(Files.readString(Path.of(DSML)), Files.readString(dir.resolve("metamodels/Fsm.ecore")));
    assertEquals(Files.readString(Path.of(RTD)), Files.readString(dir.resolve("metamodels/FsmRtd.ecore")));
  }

  @Test
  void languageNameNamesTheTypesAndTheDefaultFolder() throws Exception {
    // Without "-d" the output goes to "Door.metaemi" in the working directory, which is dir.
    String[] result = run("-ln", "Door", "-mmdsml", DSML, "-mmrtd", RTD);
    // stderr is the failure message, so a non-zero status shows the error text.
    assertEquals("0", result[0], result[2]);
    Path src = dir.resolve("Door.metaemi/src/metamodel");
    String h = Files.readString(src.resolve("metamodel.h"));
    assertTrue(h.contains("#ifndef METAMODEL_DOOR_METAMODEL_H") && h.contains("struct DOOR_State {"), h);
    assertTrue(Files.exists(dir.resolve("Door.metaemi/metamodels/FsmRtd.ecore")));
    assertEquals(0, gcc(src));
  }

  @Test
  void helpAndVersionExitZero() throws Exception {
    String[] help = run("--help");
    assertEquals("0", help[0]);
    assertTrue(help[1].startsWith("Usage:\n"), help[1]);
    String[] order = { " -h (--help)", " -v (--version)", " -d (--output-directory)", " -ln (--language-name)",
        " -mmdsml (--metamodel-dsml)", " -mmrtd (--metamodel-rtd)" };
    // Starting at -1 makes a missing first option fail, and a later missing option returns -1,
    // which is below previous, so every option must be present and in this order.
    int previous = -1;
    for (String option : order) {
      int index = help[1].indexOf(option);
      assertTrue(index > previous, option + " out of order in " + help[1]);
      previous = index;
    }
    String[] version = run("-v");
    assertEquals("0", version[0]);
    assertEquals("Version 0.0.1 (under developement) !", version[1].trim());
  }

  @Test
  void checkedMistakesReportAndExit() throws Exception {
    // An empty Fsm.xmi exists so that the extension check is reached rather than the not-a-file
    // check, and so "-d Fsm.xmi" names a file that is not a directory.
    Files.writeString(dir.resolve("Fsm.xmi"), "");
    // Each row holds the expected status, the expected trimmed stderr, and then the arguments; the
    // unknown option is expected to exit with 0.
    String[][] cases = {
        { "1", "error: No DSML metamodel has been given at input.", "-mmrtd", RTD },
        { "1", "error: No RTD metamodel has been given at input.", "-mmdsml", DSML },
        { "1", "error: missing.ecore is not a file", "-mmdsml", "missing.ecore", "-mmrtd", RTD },
        { "1", "error: The input file \"Fsm.xmi\" has not the expected file extension. Extension is .xmi but expected ecore",
            "-mmdsml", "Fsm.xmi", "-mmrtd", RTD },
        { "1", "error: Fsm.xmi is not a directory", "-mmdsml", DSML, "-mmrtd", RTD, "-d", "Fsm.xmi" },
        { "0", "\"-x\" is not a valid option", "-x" } };
    for (String[] mistake : cases) {
      // The arguments start at index 2.
      String[] result = run(Arrays.copyOfRange(mistake, 2, mistake.length));
      assertEquals(mistake[0], result[0], result[2]);
      assertEquals(mistake[1], result[2].trim());
    }
    // An unknown option also prints the usage on stdout.
    assertTrue(run("-x")[1].startsWith("Usage:\n -h (--help)"));
    // None of these runs produced an output folder under either casing of the default name.
    assertTrue(!Files.exists(dir.resolve("FSM.metaemi")) && !Files.exists(dir.resolve("Fsm.metaemi")));
  }
}
