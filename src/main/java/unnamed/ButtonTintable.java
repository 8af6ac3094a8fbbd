package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * The interface for a button supporting tint list.
 */
public interface ButtonTintable {
    /**
     * Tint list applied to the button drawable; the getter returns it.
     */
    public void setSupportButtonTintList(ColorStateList tintList);

    public ColorStateList getSupportButtonTintList();

    public void setSupportButtonTintMode(PorterDuff.Mode tintMode);
}
