package unnamed;

public abstract class Defaults {
  public static final DefaultHolderType DEFAULT = new DefaultHolder();
}
