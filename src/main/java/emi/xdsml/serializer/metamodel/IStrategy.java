/*
 * Contract for a code-generation strategy that turns metaclasses, classes and objects into header
 * text, body text, and field type and initializer fragments.
 */
package emi.xdsml.serializer.metamodel;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public interface IStrategy {
	public String serializeHeaders();

	public String serialize();

	public String addFieldsTypes(Metaclass metaclass);

	public String addFieldsInitializers(EObject it);

	public String addFieldsInitializers(EClass metaclass);
}
