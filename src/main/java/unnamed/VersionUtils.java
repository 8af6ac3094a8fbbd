package unnamed;

import java.util.regex.Pattern;

public abstract class VersionUtils {

    public final static Pattern SEPARATOR_PATTERN = Pattern.compile("[-_./;:]");

    /**
     * Converte uma String de versão (ex: "1.2.3") em uma instância de VersionInfo.
     * Para String nula ou vazia, retorna a versão vazia.
     */
    public static VersionInfo parseVersion(String version, String qualifierStr, String unknownStr) {
        int major = 0;
        int minor = 0;
        int revision = 0;
        String qualifier = null;

        if (version != null) {
            version = version.trim();
            if (version.length() > 0) {
                // Divide a string em partes usando separadores (., -, _, etc.)
                String[] parts = SEPARATOR_PATTERN.split(version);
                major = parseLeadingInt(parts[0]);    // Primeiro número é a versão principal (major)
                if (parts.length > 1) {
                    minor = parseLeadingInt(parts[1]);  // Segundo número é a versão menor (minor)
                }
                if (parts.length > 2) {
                    revision = parseLeadingInt(parts[2]); // Terceiro número é a revisão
                }
                if (parts.length > 3) {
                    qualifier = parts[3];     // Quarto item é o qualificador (ex.: "alpha", "beta", etc.)
                }
                return new VersionInfo(major, minor, revision, qualifier, qualifierStr, unknownStr);
            }
        }
        return VersionInfo.emptyVersion();
    }

    /**
     * Extrai o inteiro "principal" de uma substring (lida com números concatenados com letras).
     */
    public static int parseLeadingInt(String s) {
        int result = 0;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            if (ch > '9' || ch < '0') { // Para de processar no primeiro caractere não numérico
                break;
            }
            result *= 10;
            result += ch - '0'; // Converte o caractere numérico para inteiro
        }
        return result; // Retorna o número parseado
    }
    public static final void throwInternalError() {
        throw new RuntimeException("Internal error: this code path should never get executed");
    }
}
