/*
 * Pairs an Ecore structural feature with an integer store bound, which is 10 unless given, and
 * builds from the feature's name a macro identifier that starts with SIZE_.
 */
package emi.xdsml.serializer.metamodel.store;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Pure;

@Accessors
public class StoreFeatureBound {
	private final static int DEFAULT_STORE_BOUND = 10;
	private final EStructuralFeature feature;
	private final int bound;
	
	public StoreFeatureBound(EStructuralFeature feature, int bound){
		this.feature = feature;
		this.bound = bound;
	}
	
	public StoreFeatureBound(EStructuralFeature feature){
		this(feature, DEFAULT_STORE_BOUND);
	}
	
	public String getBoundMacroName(){
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("SIZE_");
		// An underscore goes before each capital and the result is upper-cased, so maxValue gives
		// SIZE_MAX_VALUE; a name starting with a capital, such as Count, gives SIZE__COUNT.
		_builder.append(feature.getName().replaceAll("([A-Z])","_$1").toUpperCase());
		return _builder.toString();
	}

	@Pure
	public EStructuralFeature getFeature() {
		return feature;
	}

	@Pure
	public int getBound() {
		return bound;
	}
}
