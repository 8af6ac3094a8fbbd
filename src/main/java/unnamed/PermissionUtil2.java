package unnamed;

public class PermissionUtil2 extends androidx.core.content.ContextCompat {}
