package unnamed;

/**
 * Single-method contract that maps one object to another; implementations define the mapping.
 */
public interface ValueConverter {
 
    public Object convert(Object pObject);
    
}
