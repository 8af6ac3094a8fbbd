package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes that a field is selected from a foreign table through a join.
 */
@Inherited @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface ForeignKey {

    /**
     *
     * Class of the Table that the annotated field refers to.
     */
    Class foreignTableClass();

    /**
     * The name of the field in the foreign table that will be used to join to the annotated field.
     */
    String joinFieldName() default "";

    /**
     * The name of the field in the foreign table that will be selected from and will be
     * the value of the annotated field in records in the query result.
     */
    String foreignSelectFieldName() default "";

    /**
     * The type of join to apply.
     */
    int joinType() default 2;
}
