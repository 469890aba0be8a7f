/*
 * Loads model files from disk into one EMF resource set kept for the loader's lifetime. The
 * constructor registers parsing factories by file extension before any load, and each load turns
 * the path into a canonical file URI and asks the set for the resource.
 */
package emi.serializer.metamodel.loader;

import java.io.File;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceFactoryImpl;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.InputOutput;

@SuppressWarnings("all")
public class MetamodelLoader {
  /**
   * Shared by every load call, so a file already in the set is returned from it rather than parsed
   * again.
   */
  private final ResourceSet resourceSet;
  
  public MetamodelLoader() {
    ResourceSetImpl _resourceSetImpl = new ResourceSetImpl();
    this.resourceSet = _resourceSetImpl;
    this.registerFactories();
  }
  
  private void registerFactories() {
    Map<String, Object> _extensionToFactoryMap = this.resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap();
    EcoreResourceFactoryImpl _ecoreResourceFactoryImpl = new EcoreResourceFactoryImpl();
    _extensionToFactoryMap.put("ecore", _ecoreResourceFactoryImpl);
    Map<String, Object> _extensionToFactoryMap_1 = this.resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap();
    XMLResourceFactoryImpl _xMLResourceFactoryImpl = new XMLResourceFactoryImpl();
    // The "*" key covers any extension without its own entry, so non-ecore files are read as
    // generic XML.
    _extensionToFactoryMap_1.put("*", _xMLResourceFactoryImpl);
  }
  
  public Resource load(final String metamodel) {
    try {
      Resource _xblockexpression = null;
      {
        Resource result = null;
        File _file = new File(metamodel);
        // Canonicalizing maps spellings such as "./a.ecore" and "a.ecore" to one URI, so the set
        // keeps a single resource per file.
        String _canonicalPath = _file.getCanonicalPath();
        final URI fileURI = URI.createFileURI(_canonicalPath);
        InputOutput.<String>println(("URI=" + fileURI));
        // Passing true loads the resource on demand; a missing or unparsable file raises an
        // exception here.
        final Resource r = this.resourceSet.getResource(fileURI, true);
        result = r;
        _xblockexpression = result;
      }
      return _xblockexpression;
    } catch (Throwable _e) {
      // Rethrows checked exceptions such as the IOException from getCanonicalPath without
      // declaring them on load.
      throw Exceptions.sneakyThrow(_e);
    }
  }
}
