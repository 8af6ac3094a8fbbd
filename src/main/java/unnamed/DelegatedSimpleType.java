package unnamed;

/**
 * Wrapper marking a type parameter as not-null; it reports itself as non-nullable whatever the
 * delegate is.
 */
public final class DelegatedSimpleType
extends DelegatingTypeBase
implements TypeParameterMarker {
  //#region Variable Block
  public final SimpleTypeNode delegate;
  //#endregion
  //#region Constructors
  public DelegatedSimpleType(SimpleTypeNode delegate) {
    super();
    this.delegate = delegate;
  }//end constructor
  //#endregion
  //#region Public Methods
  @Override public boolean isMarkedNullable() {
    return false;
  }//end isMarkedNullable

  @Override public UnwrappedTypeNode makeNullableAsSpecified(boolean markDynamic) {
    return makeSimpleNullableAsSpecified(markDynamic);
  }//end makeNullableAsSpecified

  @Override
  public SimpleTypeNode makeSimpleNullableAsSpecified(boolean newNullable) {
    // Asking for nullable drops the wrapper and returns the delegate made nullable; asking for
    // not-null keeps this instance.
    return newNullable ? getDelegate().makeSimpleNullableAsSpecified(true)
                       : this;
  }//end makeSimpleNullableAsSpecified

  @Override
  public SimpleTypeNode replaceAttributes(TypeAttributeSet newAttributes) {
    return replaceDelegateAttributes(newAttributes);
  }//end replaceAttributes

  @Override
  public SimpleTypeNode getDelegate() {
    return delegate;
  }//end getDelegate

  @Override public boolean isTypeParameter() {
    return true;
  }//end isTypeParameter

  //Strips the nullability and keeps the not-null wrapper only for nullable types
  public final SimpleTypeNode wrapDelegate(SimpleTypeNode delegate) {
    SimpleTypeNode unwrapped = delegate.makeSimpleNullableAsSpecified(false);
    return (!NullabilityChecks.isNullable(delegate)) ? unwrapped
                                                     : new DelegatedSimpleType(unwrapped);
  }//end wrapDelegate
  
  @Override
  public DelegatedSimpleType replaceDelegateAttributes(TypeAttributeSet newAttributes) {
    return new DelegatedSimpleType(getDelegate().replaceAttributes(newAttributes));
  }//end replaceDelegateAttributes

  @Override
  public DelegatedSimpleType replaceDelegate(SimpleTypeNode newDelegate) {
    return new DelegatedSimpleType(newDelegate);
  }//end replaceDelegate

  @Override public TypeNode substitutionResult(TypeNode replacement) {
    UnwrappedTypeNode believe = replacement.unwrap();
    // Plain non-null types that aren't type variables pass through unchanged.
    if (!NullabilityChecks.isNullable(believe) && !TypeVariableChecks.isTypeVariable(believe))
        return believe;
    UnwrappedTypeNode prophecy = null;
    if (believe instanceof SimpleTypeNode) {
      prophecy = wrapDelegate((SimpleTypeNode) believe);
    } else if (believe instanceof FlexibleTypeNode) {
      FlexibleTypeNode enhancement = (FlexibleTypeNode) believe;
      // Both flexible bounds are wrapped on their own, and the enhancement of the original type is
      // carried over.
      prophecy = EnhancementSupport.wrapEnhancement(
                               TypeFactory.flexibleType(wrapDelegate(enhancement.getLowerBound()),
                                                        wrapDelegate(enhancement.getUpperBound())),
                               EnhancementSupport.getEnhancement(believe)
                               );
    } else {
      // Only simple and flexible unwrapped types are handled here.
      throw new IllegalStateException(("Incorrect type: " + believe).toString());
    }//end if/else
    return prophecy;
  }//end substitutionResult
  //#endregion
}//end class DelegatedSimpleType
