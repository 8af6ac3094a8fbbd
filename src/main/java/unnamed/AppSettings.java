package unnamed;

/**
 * ServiceSettings under the name the log configuration uses.
 */
public class AppSettings extends ServiceSettings {

    /** A ParameterListener whose method is named onSettingChanged. */
    public abstract static class SettingsListener extends ParameterListener {

        /**
         * Passes every change on as it comes, so subclasses implement only onSettingChanged.
         */
        @Override
        public void onParameterChanged(int number, int type, String value) {
            onSettingChanged(number, type, value);
        }

        public abstract void onSettingChanged(int number, int type, String value);
    }
}
