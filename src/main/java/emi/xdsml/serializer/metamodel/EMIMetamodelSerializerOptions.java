/*
 * Holds the args4j command-line options of the metamodel serializer. The same object is also the
 * option sorter handed to the parser, so the usage text lists options in a fixed order rather than
 * args4j's default order.
 */
package emi.xdsml.serializer.metamodel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.spi.OptionHandler;

public class EMIMetamodelSerializerOptions implements Comparator<OptionHandler> {
  @Option(name = "-h", aliases = "--help", usage = "Print help", help = true)
  public boolean help;

  @Option(name = "-v", aliases = "--version", usage = "Print version", help = true)
  public boolean version;

  @Option(name = "-d", aliases = "--output-directory", metaVar = "OUTPUT_DIR", usage = "Output directory used for serialization")
  public String outputDirectory;

  @Option(name = "-ln", aliases = "--language-name", metaVar = "LANGUAGE_NAME", usage = "Name of the language")
  public String languageName;

  @Option(name = "-mmdsml", aliases = "--metamodel-dsml", metaVar = "METAMODEL_DSML", usage = "Path of the DSML metamodel")
  public String dsmlMetamodel;

  @Option(name = "-mmrtd", aliases = "--metamodel-rtd", metaVar = "METAMODEL_RTD", usage = "Path of the runtime data metamodel")
  public String rtdMetamodel;

  /**
   * Short option names in help order; a handler whose name is not listed gets index -1 and sorts
   * before all listed ones.
   */
  private final List<String> order = Arrays.asList(new String[] { "-h", "-v", "-d", "-ln", "-mmdsml", "-mmrtd" });

  @Override
  public int compare(OptionHandler o1, OptionHandler o2) {
    // getNameAndMeta starts with the option's short name, followed by aliases or meta variable
    // after a space, so the first space-separated token, such as "-d", is the key looked up in
    // order.
    return Integer.compare(this.order.indexOf(o1.getNameAndMeta(null).split(" ")[0]),
        this.order.indexOf(o2.getNameAndMeta(null).split(" ")[0]));
  }

}
