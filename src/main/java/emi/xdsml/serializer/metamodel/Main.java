/*
 * Command-line entry point that turns a DSML metamodel and a runtime-data metamodel, both .ecore
 * files, into generated C source. It parses and validates the options, picks a language name and
 * output directory, and loads both metamodels into one shared loader. It then builds a metamodel
 * subset and table, generates the table, and serializes it through an offsets-table strategy and a
 * store type into metamodel.h and metamodel.c. Finally it copies both input metamodels into the
 * output's metamodels directory.
 */
package emi.xdsml.serializer.metamodel;

import emi.xdsml.serializer.loader.ModelLoader;
import emi.xdsml.serializer.metamodel.store.StoreType;
import emi.xdsml.serializer.metamodel.utils.ResourceManager;
import emi.xdsml.serializer.metamodel.utils.SerializerExtensions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.ParserProperties;

public class Main {
  /**
   * Set at the start of main; manageOptions uses this one object both as the parsed bean and as
   * the option sorter.
   */
  private static EMIMetamodelSerializerOptions options;
  private static final int HELP_WIDTH = 150;

  /**
   * Returns false when help or version was requested, so main stops. On a parse error it prints
   * the usage and rethrows the exception.
   */
  private static final boolean manageOptions(String... args) throws CmdLineException, IOException {

    ParserProperties propertiesWithSorter = ParserProperties.defaults().withOptionSorter(options);

    CmdLineParser parser = new CmdLineParser(options, propertiesWithSorter);

    try {

      parser.parseArgument(args);

      if (options.help) {
        printHelp(parser);
      }

      if (options.version) {
        printVersion();
      }

      if (options.help || options.version) {
        return false;
      }

      return true;

    } catch (CmdLineException e) {
      printHelp(parser);
      throw e;
    }
  }

  private static final void printHelp(CmdLineParser parser) {
    System.out.println("Usage:");
    // The parser holds this properties object, so changing its width here affects the printUsage
    // call that follows.
    parser.getProperties().withUsageWidth(HELP_WIDTH);
    parser.printUsage(System.out);
  }

  private static final void printVersion() {
    System.out.println("Version 0.0.1 (under developement) !");
  }

  public static void main(String[] args) {
    options = new EMIMetamodelSerializerOptions();
    boolean exit = false;

    try {
      exit = !manageOptions(args);
    } catch (CmdLineException e) {
      System.err.println(e.getMessage());
      exit = true;
    } catch (IOException e) {
      System.err.println(e.getMessage());
      exit = true;
    } finally {
      // Help, version and parse errors all end the program here with exit status 0.
      if (exit) {
        System.exit(0);
      }
    }

    // Check that metamodels have been given at input
    if (options.dsmlMetamodel != null) {
      checkModelFiles(Arrays.asList(new String[] { options.dsmlMetamodel }), "ecore");
    } else {
      System.err.println("error: No DSML metamodel has been given at input.");
      System.exit(1);
    }

    if (options.rtdMetamodel != null) {
      checkModelFiles(Arrays.asList(new String[] { options.rtdMetamodel }), "ecore");
    } else {
      System.err.println("error: No RTD metamodel has been given at input.");
      System.exit(1);
    }

    String languageName = null;

    if (options.languageName != null) {
      languageName = options.languageName;
    } else {
      // The name is the file's base name up to its first dot; for "models/robot.ecore", stripping
      // through the last "/" gives "robot.ecore" and computeMetamodelName gives "robot".
      if (!options.dsmlMetamodel.isEmpty()) {
        languageName = computeMetamodelName(options.dsmlMetamodel.replaceAll(".*/", ""));
      } else {
        System.err.println("error: No metamodel given at input.");
        System.exit(1);
      }
    }

    // Static state read by the serializer classes, so it must be set before the table is generated
    // and serialized.
    SerializerExtensions.setLanguageName(languageName);

    File emiMetamodelDir = null;

    if (options.outputDirectory != null) {
      String outputDir = options.outputDirectory;

      File outputDirFile = new File(outputDir);

      if (!outputDirFile.exists() || !outputDirFile.isDirectory()) {
        System.err.println("error: " + outputDir + " is not a directory");
        System.exit(1);
      }
      emiMetamodelDir = new File(outputDir);
    } else {
      // With no -d option the output goes to "<languageName>.metaemi" relative to the working
      // directory, created by the mkdirs calls below.
      emiMetamodelDir = new File(languageName + ".metaemi");
    }

    emiMetamodelDir.mkdirs();

    File emiMetamodelSrcDir = new File(emiMetamodelDir + "/src/metamodel");
    emiMetamodelSrcDir.mkdirs();

    File emiModelSrcMetamodelsDir = new File(emiMetamodelDir + "/metamodels");
    emiModelSrcMetamodelsDir.mkdirs();

    String outFileMetamodelH = emiMetamodelSrcDir + "/metamodel.h";
    String outFileMetamodelC = emiMetamodelSrcDir + "/metamodel.c";

    List<String> metamodels = Arrays.asList(new String[] { options.dsmlMetamodel, options.rtdMetamodel });

    ModelLoader metamodelLoader = new ModelLoader();
    // Both metamodels share one ModelLoader and so one ResourceSet.
    Resource dsmlResource = metamodelLoader.load(options.dsmlMetamodel);
    Resource rtdResource = metamodelLoader.load(options.rtdMetamodel);

    SerializerExtensions.setRtdResource(rtdResource);

    List<Resource> resources = Arrays.asList(new Resource[] { dsmlResource, rtdResource });
    ResourceManager metamodelResources = new ResourceManager(resources);

    // The subset is built with null identifiers, and the IndexPropertySerializer instances it
    // creates receive that null.
    MetamodelSubset subset = new MetamodelSubset(metamodelResources, null);
    MetamodelTable metamodelTable = new MetamodelTable(subset);

    // The table is generated before the strategy, store and serializer that receive it are built.
    metamodelTable.generate();

    OffsetsTableStrategy strategy = new OffsetsTableStrategy(metamodelTable);
    StoreType store = new StoreType(metamodelTable, rtdResource);

    MetamodelSerializer metamodelSerializer = new MetamodelSerializer(metamodelTable, strategy, store);

    String sMetamodelC = metamodelSerializer.serialize();
    String sMetamodelH = metamodelSerializer.serializeHeaders();

    writeInFile(outFileMetamodelH, sMetamodelH);
    writeInFile(outFileMetamodelC, sMetamodelC);

    try {
      for (String metamodel : metamodels) {
        File metamodelFile = new File(metamodel);

        // The target keeps only the input file's name, so two inputs with the same name in
        // different directories overwrite each other, because existing files are replaced.
        File targetFile = new File(emiModelSrcMetamodelsDir.getCanonicalPath() + "/" + metamodelFile.getName());

        Files.copy(metamodelFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException e) {
      throw Exceptions.sneakyThrow(e);
    }

  }

  /**
   * Writes s to filename, replacing any existing content. FileNotFoundException, also raised when
   * the file cannot be created, is rethrown unchecked.
   */
  private static void writeInFile(String filename, String s) {
    try {
      FileOutputStream outputStream = new FileOutputStream(filename);
      PrintStream file = new PrintStream(outputStream);
      file.print(s);
      file.close();
    } catch (FileNotFoundException e) {
      throw Exceptions.sneakyThrow(e);
    }
  }

  /**
   * Exits with status 1 on the first entry that is not an existing regular file or whose extension
   * differs from fileExtension.
   */
  private static void checkModelFiles(List<String> modelFiles, String fileExtension) {
    for (String inFile : modelFiles) {
      File modelFile = new File(inFile);

      if (!modelFile.exists() || !modelFile.isFile()) {
        System.err.println("error: " + inFile + " is not a file");
        System.exit(1);
      }

      String model = inFile.replaceAll(".*/", "");

      // The greedy pattern keeps only the text after the last dot, so "dir/a.b.ecore" yields
      // "ecore"; a name with no dot is kept whole and fails the check.
      String modelExtension = model.replaceAll(".*\\.", "");

      if (!modelExtension.equals(fileExtension)) {
        System.err.println("error: The input file \"" + inFile
            + "\" has not the expected file extension. Extension is ." + modelExtension + " but expected "
            + fileExtension);
        System.exit(1);
      }

    }

  }

  private static String computeMetamodelName(String metamodel) {
    // Drops directories up to the last "/" and then everything from the first dot, so
    // "dir/a.b.ecore" becomes "a".
    String metamodelName = metamodel.replaceAll(".*/", "").replaceAll("\\..*", "");

    return metamodelName;
  }

}
