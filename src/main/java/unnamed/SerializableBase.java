/*
 * Abstract base that only makes its subclasses Java-serializable; it declares nothing.
 */
package unnamed;

import java.io.Serializable;

public abstract class SerializableBase implements Serializable {
}
