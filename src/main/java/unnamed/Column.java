package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column; returnOnInsert marks the key that the database generates.
 */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface Column {

    /**
     * The column name in the table, kept apart from the Java field name.
     */
    String name();

    boolean isPrimaryKey() default false;

    boolean returnOnInsert() default false;
}
