package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Layout of a record class: with inheritSuperFields false, StructRecord.collectFields stops at
 * this class and leaves out the fields of its superclasses (for example the AAP packet header).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FieldLayout {

    /**
     * True by default, so a class without the annotation also takes its inherited fields.
     */
    boolean inheritSuperFields() default true;
}
