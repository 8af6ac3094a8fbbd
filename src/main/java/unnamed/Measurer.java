/*
 * Single-method interface that turns an Android RectF into a float, so it can be a lambda.
 */
package unnamed;

import android.graphics.RectF;

public interface Measurer {
   float measure(RectF rect);
}
