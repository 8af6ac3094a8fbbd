/*
 * Wraps one shared LogWriter in static methods so the whole program logs through the same levels
 * and outputs. configure sets the logger id and file name, enables both outputs, takes the file
 * and console levels from the settings defaults, and sets the level mask. The logging methods add
 * formatting, stack traces or hex dumps before calling write. The settings listener changes levels
 * and the mask at run time when the matching settings change.
 */
package unnamed;

public abstract class CommLog {

    /**
     * Created when the class loads, so log calls made before configure still go to a logger that
     * has its default setup.
     */
    public static LogWriter logger = new LogWriter();
    public static String lineSeparator = LogWriter.lineSeparator;
    
    public static LogWriter getLogger() {
        return logger;
    }
    
    public static void configure(String pLoggerId) {
        logger.setLoggerId(pLoggerId);
        logger.setFileName("ATMobCommLog");
        logger.enableOutputs(true, true);
        
        Integer level = (Integer)AppSettings.fileLogLevel.getDefaultValue();
        logger.setFileLevel(level.intValue());
        level = (Integer)AppSettings.consoleLogLevel.getDefaultValue();
        logger.setConsoleLevel(level.intValue());
        
        // 63 has the low six bits set.
        logger.setLevelMask(63L);
    }
    
    public static void log(long pLevel, String pMessage) {
        logger.write(pLevel, pMessage);            
    }

    public static void logFormatted(long pLevel, String pFormat, Object... pArgs) {
        logger.writeFormatted(pLevel, pFormat, pArgs);    
    }
    
    public static void logError(long pLevel, Throwable pThrowable, String pMessage) {
        // The stack trace text follows the message on a new line, so both go out in one write at
        // the same level.
        logger.write(pLevel, pMessage + LogWriter.lineSeparator + ConnectionFailedException.getStackTraceText(pThrowable));    
    }

    public static void logErrorFormatted(long pLevel, Throwable pThrowable, String pFormat, Object... pArgs) {
        String str = String.format(pFormat, pArgs) + LogWriter.lineSeparator + ConnectionFailedException.getStackTraceText(pThrowable);
        logger.write(pLevel, str);    
    }
    
    /** logFormatted under the name the message handler uses. */
    public static void logFormat(long pLevel, String pFormat, Object... pArgs) {
        logFormatted(pLevel, pFormat, pArgs);
    }

    /** logErrorFormatted under the name the message handler uses. */
    public static void logException(long pLevel, Throwable pThrowable, String pFormat, Object... pArgs) {
        logErrorFormatted(pLevel, pThrowable, pFormat, pArgs);
    }

    public static void logBytes(long pLevel, String pMessage, byte[] pBytes) {
        StringBuilder sb = new StringBuilder();
        if(pMessage != null) {
            sb.append(pMessage);
        }
        // The hex dump is built only when the level is enabled, but the message is still passed to
        // write either way.
        if(logger.isEnabled(pLevel)) {
            sb.append(CodecUtils.toHexString(pBytes));
        }
        logger.write(pLevel, sb.toString());            
    }
    
    // Applies log level changes made in the settings
    public static AppSettings.SettingsListener logLevelListener = new AppSettings.SettingsListener() {
        @Override
        public void onSettingChanged(int pEvent, int pContext, String pOldValue) {
            switch(pEvent) {            
                case 1:
                    AppSettings.Setting setting = AppSettings.consoleLogLevel;
                int consoleLevel = (int)setting.getValue();
                if (consoleLevel <= 0) {
                consoleLevel = ((Integer)setting.getDefaultValue()).intValue();
                }
                logger.setConsoleLevel(consoleLevel);
                break;
            case 2: 
                int level = (Integer)AppSettings.logMask.getValue(); 
                if (level == 0) {
                    log(1L, "*** Log disabled!");
                }
                logger.setLevelMask(level);
                break;
            case 7:
                setting = AppSettings.fileLogLevel;
                int fileLevel = (int)setting.getValue();
                if (fileLevel <= 0) {
                  fileLevel = ((Integer)setting.getDefaultValue()).intValue();
                }
                logger.setFileLevel(fileLevel);
            }
          }
    };
}
