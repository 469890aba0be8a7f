package emi.xdsml.serializer.metamodel.utils;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

/**
 * Utility class for advanced resource lists (Handled as {@link List}).
 *
 */
@SuppressWarnings("all")
public class ResourceManager {
  private final List<Resource> resources;
  
  /** Handle the given resource list. */
  public ResourceManager(final List<Resource> resources) {
    // Works on a copy, so later changes to the caller's list are not seen here. A null list throws
    // NullPointerException.
    ArrayList<Resource> _arrayList = new ArrayList<Resource>(resources);
  	this.resources = _arrayList;
  }
  
  /** Get the handles resource list. */
  public List<Resource> getResources() {
    // Returns the internal copy itself, so changes made through it affect every later call on this
    // manager.
    return this.resources;
  }
  
  /** Retrieves all the objects belonging to one of the listed resources, handling them as a List<E>.
   *  @param l Lambda converting each resource into a List<E> of objects.
   */
  public <E> List<E> getList(final Function<? super Resource, ? extends List<E>> l) {
    // Results are concatenated in resource order into a new list, and duplicates across resources
    // are kept. The copy is made once, so l runs once per resource.
    return IterableExtensions.<E>toList(Iterables.<E>concat(ListExtensions.<Resource, List<E>>map(this.resources, 
         new Functions.Function1<Resource, List<E>>() {
            @Override
            public List<E> apply(Resource it) {
              return l.apply(it);
            }
         })));
  }
  
  /** Retrieves all the objects belonging to one of the listed resources, handling them as a Set<E>.
   *  @param l Lambda converting each resource into a Set<E> of objects.
   */
  public <E> Set<E> getSet(final Function<? super Resource, ? extends Set<E>> l) {
    // The same element coming from several resources appears only once.
    return IterableExtensions.<E>toSet(Iterables.<E>concat(ListExtensions.<Resource, Set<E>>map(this.resources,
        new Functions.Function1<Resource,Set<E>>() {
          @Override
          public Set<E> apply(final Resource r) {
            return l.apply(r);
          } })));
  }
  
  /** Run all the resources through l. */
  public <E> void forEach(final Consumer<? super Resource> l) {
  	resources.forEach(l);
  }
  
  /** Map all the resources through l. */
  public <E> List<E> map(final Function<? super Resource, ? extends E> l) {
  	// ListExtensions.map gives a lazy view, so l runs again on each element access rather than
  	// once.
  	return ListExtensions.<Resource, E>map(resources, new Functions.Function1<Resource, E>(){
						@Override
						public E apply(Resource p) {
							return l.apply(p);
						}});
  }
}
