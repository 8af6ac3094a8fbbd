package unnamed;

import androidx.core.content.ContextCompat;

/**
 * ContextCompat under the name the screen and the network helpers use (checkSelfPermission, getColor).
 */
public class PermissionUtil2 extends ContextCompat {
}
