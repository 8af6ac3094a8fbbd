package unnamed;

public final class EnumValue extends NamedArgument implements EnumArgument {
    public final Enum value;

    public EnumValue(SymbolName enumEntryName, Enum value) {
        super(enumEntryName, null);
        Preconditions.checkNotNullParameter(value, "value");
        this.value = value;
    }

    @Override
    public SymbolName getName() {
        return SymbolName.identifier(value.name());
    }

    @Override
    public ClassIdentifier getClassId() {
        Class enumClass = value.getClass();
        // Constants with their own bodies are anonymous subclasses, so the enum itself is the
        // enclosing class.
        if (!enumClass.isEnum()) {
            enumClass = enumClass.getEnclosingClass();
        }
        Preconditions.checkNotNullExpressionValue(enumClass, "enumClass");
        return ReflectClassUtils.getClassId(enumClass);
    }
}
