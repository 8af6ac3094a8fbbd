package unnamed;

public abstract class ObjectFactory {

    public static Strategy createDefaultStrategy() {
        return new DefaultStrategy();
    }

    public static Strategy createAlternateStrategy() {
        return new AlternateStrategy();
    }

    public static Strategy createThirdStrategy() {
        return new ThirdStrategy();
    }

    public static Strategy createFourthStrategy() {
        return new FourthStrategy();
    }

    public static Strategy createFifthStrategy() {
        return new FifthStrategy();
    }
}
