/*
 * Loads EMF models from file paths into one shared ResourceSet, with factories registered so
 * .ecore files parse as Ecore and every other extension parses as XMI. loadAndRegister loads a
 * metamodel and then adds its top-level EPackages to the set's package registry under their
 * namespace URIs. Models loaded later through the same loader can then find those packages.
 */
package emi.xdsml.serializer.loader;

import com.google.common.collect.Iterables;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.InputOutput;

public class ModelLoader {

  private final ResourceSet rs;

  public ModelLoader() {
    this.rs = new ResourceSetImpl();
    registerFactories();
  }

  private void registerFactories() {

    rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ecore", new EcoreResourceFactoryImpl());
    rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
    // The "*" key is the fallback for any extension that has no mapping of its own.
    rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());

  }

  public Resource loadAndRegister(String metamodel) {
    Resource r = load(metamodel);
    Consumer<EPackage> registerPackage = pack -> {
      rs.getPackageRegistry().put(pack.getNsURI(), pack);
    };
    // Only the resource's top-level contents are filtered, so EPackages nested as subpackages are
    // not registered here.
    Iterables.filter(r.getContents(), EPackage.class).forEach(registerPackage);
    return r;
  }

  public Resource load(String model) {
    Resource result = null;

    try {
      // The canonical path gives the same URI for the same file however its path was written, so
      // getResource returns the resource already in the set instead of loading a duplicate.
      URI fileURI = URI.createFileURI(new File(model).getCanonicalPath());
      InputOutput.println("URI=" + fileURI);
      result = rs.getResource(fileURI, true);
    } catch (IOException e) {
      // Rethrows the IOException from getCanonicalPath unchecked, so callers need not declare it.
      throw Exceptions.sneakyThrow(e);
    }

    return result;
  }

}
